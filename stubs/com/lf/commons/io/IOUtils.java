/*
 * Stand-in for the maker's library com.lf.commons, which can't be had: a small working replacement
 * with only the members that JavaInfo calls.
 */
package com.lf.commons.io;

import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

	/** All the bytes of the stream, read to its end. */
	public static byte[] readData(InputStream istream) throws IOException {
		return istream.readAllBytes();
	}
}
