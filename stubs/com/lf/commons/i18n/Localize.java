/*
 * Stand-in for the maker's library com.lf.commons, which can't be had: a small working replacement
 * with only the members that JavaInfo calls.
 */
package com.lf.commons.i18n;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Declares the texts that a class looks up in webtexts.conf, with their English values. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Localize {

	Variable[] value();

	@Retention(RetentionPolicy.RUNTIME)
	@interface Variable {

		String name();

		String value();
	}
}
