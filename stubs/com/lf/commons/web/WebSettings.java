/*
 * Stand-in for the maker's library com.lf.commons, which can't be had: a small working replacement
 * with only the members that JavaInfo calls.
 */
package com.lf.commons.web;

import java.io.File;

/** Settings of the web container. */
public class WebSettings {

	private static WebSettings sharedInstance = null;

	public synchronized static WebSettings getSharedInstance() {
		if (sharedInstance == null) sharedInstance = new WebSettings();
		return sharedInstance;
	}

	/** Tomcat's console log, where standard out and the stack traces go. */
	public String getLogFile() {
		return new File(System.getProperty("catalina.base", "."), "logs/catalina.out").getPath();
	}
}
