/*
 * Stand-in for the maker's library com.lf.commons, which can't be had: a small working replacement
 * with only the members that JavaInfo calls.
 */
package com.lf.commons.i18n;

import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.VFS;

/**
 * Locale folders below a base package: one folder per locale, named as Locale writes it
 * ("eng_US"), found through the caller's class loader.
 */
public class I18NUtils {

	/** The locales that have a folder under the base package, each followed by its synonyms when asked. */
	public static Vector<Locale> getSupportedLocales(String base, Object caller, boolean synonyms) throws FileSystemException {
		Vector<String> names = new Vector<String>();
		for (FileObject child : getFolder(base, caller).getChildren()) {
			String name = child.getName().getBaseName();
			if (child.isFolder() && name.matches("[a-z]{3}_[A-Z]{2}")) names.add(name);
		}
		Collections.sort(names);
		Vector<Locale> locales = new Vector<Locale>();
		for (String name : names) {
			Locale locale = new Locale(name.substring(0, 3), name.substring(4));
			locales.add(locale);
			if (synonyms) locales.addAll(Locale.getLocaleSynonyms(locale));
		}
		return locales;
	}

	/** The folder of the locale under the base package. */
	public static FileObject getLocalizationVFS(String base, Locale locale, Object caller) throws FileSystemException {
		return getFolder(base, caller).resolveFile(locale.toString());
	}

	private static FileObject getFolder(String base, Object caller) throws FileSystemException {
		URL url = caller.getClass().getClassLoader().getResource(base.replace('.', '/'));
		if (url == null) throw new FileSystemException("No folder for " + base);
		return VFS.getManager().resolveFile(url);
	}

	/**
	 * The request's "locale" parameter ("ger_DE") where it is supported, else the first supported
	 * locale that matches a language of the request (Accept-Language), else the fallback.
	 */
	public static Locale getBestLocaleWeb(HttpServletRequest request, Vector<Locale> supported, Locale fallback) {
		String param = request.getParameter("locale");
		if (param != null && param.matches("[a-z]{3}_[A-Z]{2}")) {
			Locale locale = new Locale(param.substring(0, 3), param.substring(4));
			if (supported.contains(locale)) return locale;
		}
		Enumeration<java.util.Locale> accepted = request.getLocales();
		while (accepted.hasMoreElements()) {
			java.util.Locale next = accepted.nextElement();
			for (Locale locale : supported) {
				try {
					if (locale.getLanguage().equals(next.getISO3Language())
							&& (next.getCountry().isEmpty() || locale.getCountry().equals(next.getCountry()))) {
						return locale;
					}
				}
				catch (Exception e) {}
			}
		}
		return fallback;
	}
}
