/*
 * Stand-in for the maker's library com.lf.commons, which can't be had: a small working replacement
 * with only the members that JavaInfo calls.
 */
package com.lf.commons.web;

import java.io.IOException;

/** A message that a service reads from a request and writes as its reply. */
public abstract class AbstractMessage {

	public abstract void read(byte[] data) throws IOException;

	/** True when the message holds content. */
	public abstract boolean isArmed();

	public abstract String getContents(String encoding) throws IOException;
}
