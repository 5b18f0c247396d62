/*
 * Stand-in for the maker's library com.lf.commons, which can't be had: a small working replacement
 * with only the members that JavaInfo calls.
 */
package com.lf.commons.web;

import com.lf.commons.io.IOUtils;
import com.lf.commons.web.msg.ParameterMessage;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service that reads a POST's body as a ParameterMessage, hands it to its responders in turn and
 * writes the first reply back as text/xml. A body that is no message is refused.
 */
public abstract class AbstractService extends HttpServlet {

	private Vector<AbstractResponder> responders = new Vector<AbstractResponder>();

	public void addResponder(AbstractResponder responder) {
		this.responders.add(responder);
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ParameterMessage message = new ParameterMessage();
		try {
			message.read(IOUtils.readData(request.getInputStream()));
		}
		catch (IOException e) {
			// read keeps the message empty when the body is no document
		}
		if (!message.isArmed()) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "No message");
			return;
		}
		for (AbstractResponder responder : this.responders) {
			AbstractMessage reply = responder.respond(request, message);
			if (reply != null) {
				response.setContentType("text/xml; charset=UTF-8");
				response.getOutputStream().write(reply.getContents("UTF-8").getBytes("UTF-8"));
				return;
			}
		}
		response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, "No responder");
	}
}
