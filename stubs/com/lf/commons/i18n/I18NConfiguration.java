/*
 * Stand-in for the maker's library com.lf.commons, which can't be had: a small working replacement
 * with only the members that JavaInfo calls.
 */
package com.lf.commons.i18n;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * The texts of one locale, read from a webtexts.conf: UTF-8 lines "name = value", '#' starting a
 * comment line. A name holds a colon ("class:variable"), so the value starts after the first '='.
 */
public class I18NConfiguration {

	private Hashtable<String, String> texts = new Hashtable<String, String>();

	public void read(InputStream istream) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(istream, StandardCharsets.UTF_8));
		String line;
		while ((line = reader.readLine()) != null) {
			int split = line.indexOf('=');
			if (line.trim().startsWith("#") || split < 0) continue;
			this.texts.put(line.substring(0, split).trim(), line.substring(split + 1).trim());
		}
	}

	/** The named text as the given type, or null when it is missing. */
	public <T> T getObject(String name, Class<T> type) {
		return type.cast(this.texts.get(name));
	}
}
