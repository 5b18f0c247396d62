/*
 * Stand-in for the maker's library com.lf.commons, which can't be had: a small working replacement
 * with only the members that JavaInfo calls.
 */
package com.lf.commons.web;

import javax.servlet.http.HttpServletRequest;

/** Answers the messages that a service receives. */
public abstract class AbstractResponder {

	/** The reply to the message, or null to leave it to the next responder. */
	public abstract AbstractMessage respond(HttpServletRequest request, AbstractMessage message);
}
