/*
 * Stand-in for the maker's library com.lf.commons, which can't be had: a small working replacement
 * with only the members that JavaInfo calls.
 */
package com.lf.commons.i18n;

import java.util.Vector;

/** A locale of an ISO 639-2 three-letter language and a country, written as "eng_US". */
public class Locale {

	/** The ISO 639-2 languages with two codes, each bibliographic code beside its terminology code. */
	private static final String[][] SYNONYMS = {
		{"alb", "sqi"}, {"arm", "hye"}, {"baq", "eus"}, {"bur", "mya"}, {"chi", "zho"},
		{"cze", "ces"}, {"dut", "nld"}, {"fre", "fra"}, {"geo", "kat"}, {"ger", "deu"},
		{"gre", "ell"}, {"ice", "isl"}, {"mac", "mkd"}, {"mao", "mri"}, {"may", "msa"},
		{"per", "fas"}, {"rum", "ron"}, {"slo", "slk"}, {"tib", "bod"}, {"wel", "cym"}};

	private String language;

	private String country;

	public Locale(String language, String country) {
		this.language = language;
		this.country = country;
	}

	public String getLanguage() {
		return this.language;
	}

	public String getCountry() {
		return this.country;
	}

	/** The same locale under the language's other ISO 639-2 code; empty when it has only one. */
	public static Vector<Locale> getLocaleSynonyms(Locale locale) {
		Vector<Locale> synonyms = new Vector<Locale>(1);
		for (String[] pair : SYNONYMS) {
			if (pair[0].equals(locale.language)) synonyms.add(new Locale(pair[1], locale.country));
			else if (pair[1].equals(locale.language)) synonyms.add(new Locale(pair[0], locale.country));
		}
		return synonyms;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Locale && obj.toString().equals(this.toString());
	}

	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	@Override
	public String toString() {
		return this.language + "_" + this.country;
	}
}
