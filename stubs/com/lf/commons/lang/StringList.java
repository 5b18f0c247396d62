/*
 * Stand-in for the maker's library com.lf.commons, which can't be had: a small working replacement
 * with only the members that JavaInfo calls.
 */
package com.lf.commons.lang;

import java.util.Vector;

/** Strings joined by a separator. */
public class StringList {

	private String separator;

	private Vector<String> items = new Vector<String>();

	public StringList(String separator) {
		this.separator = separator;
	}

	public void add(String item) {
		this.items.addElement(item);
	}

	@Override
	public String toString() {
		return String.join(this.separator, this.items);
	}
}
