/*
 * Stand-in for the maker's library com.lf.commons, which can't be had: a small working replacement
 * with only the members that JavaInfo calls.
 */
package com.lf.commons.web;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.commons.fileupload.ParameterParser;

public class WebUtils {

	/** True inside Tomcat, which sets catalina.base. */
	public static boolean isTomcatJVM() {
		return System.getProperty("catalina.base") != null;
	}

	/**
	 * The fields of a multipart form by name; empty when the content type names no boundary, and
	 * only the fields before the fault when the form is broken.
	 */
	public static Hashtable<String, byte[]> extractFormData(String contentType, byte[] data) {
		Hashtable<String, byte[]> parts = new Hashtable<String, byte[]>();
		ParameterParser parser = new ParameterParser();
		parser.setLowerCaseNames(true);
		String boundary = parser.parse(contentType, new char[] {';', ','}).get("boundary");
		if (boundary == null || data == null) return parts;
		MultipartStream stream = new MultipartStream(new ByteArrayInputStream(data),
				boundary.getBytes(StandardCharsets.ISO_8859_1), 4096, null);
		try {
			boolean next = stream.skipPreamble();
			while (next) {
				Map<String, String> disposition = null;
				for (String header : stream.readHeaders().split("\r\n")) {
					if (header.toLowerCase().startsWith("content-disposition:")) {
						disposition = parser.parse(header.substring(header.indexOf(':') + 1), ';');
					}
				}
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				stream.readBodyData(body);
				if (disposition != null && disposition.get("name") != null) {
					parts.put(disposition.get("name"), body.toByteArray());
				}
				next = stream.readBoundary();
			}
		}
		catch (IOException e) {}
		return parts;
	}
}
