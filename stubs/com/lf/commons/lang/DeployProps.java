/*
 * Stand-in for the maker's library com.lf.commons, which can't be had: a small working replacement
 * with only the members that JavaInfo calls.
 */
package com.lf.commons.lang;

import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

/** The deployment properties: VERSION, BUILD, COPYRIGHT, and DATE as DATE_PATTERN in DATE_LOCALE. */
public class DeployProps {

	private Properties props = new Properties();

	public DeployProps(InputStream istream) {
		try {
			this.props.load(istream);
			istream.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getVersion() {
		return this.props.getProperty("VERSION");
	}

	public String getBuild() {
		return this.props.getProperty("BUILD");
	}

	public String getCopyright() {
		return this.props.getProperty("COPYRIGHT");
	}

	/** The build date, or null when DATE does not match DATE_PATTERN. */
	public Date getDate() {
		Locale locale = new Locale(this.props.getProperty("DATE_LOCALE", "en"));
		SimpleDateFormat format = new SimpleDateFormat(this.props.getProperty("DATE_PATTERN"), locale);
		return format.parse(this.props.getProperty("DATE"), new ParsePosition(0));
	}
}
