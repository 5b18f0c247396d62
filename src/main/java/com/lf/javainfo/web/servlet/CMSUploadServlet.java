/*
 * Receives an uploaded message as the "attachment" part of a multipart form and passes it to a
 * JavaInfoResponder. It answers with an HTML page that immediately redirects the browser to either
 * the success or the error link. doPost reads the whole request body, and extractProps splits the
 * form data and parses the attachment into a ParameterMessage. The responder's reply counts as
 * success only when it is a ParameterMessage whose XML checks out with status "OK".
 */
package com.lf.javainfo.web.servlet;

import com.lf.commons.io.IOUtils;
import com.lf.commons.web.AbstractMessage;
import com.lf.commons.web.WebUtils;
import com.lf.commons.web.msg.ParameterMessage;
import com.lf.javainfo.gui.JavaInfoUtils;
import com.lf.javainfo.web.responder.JavaInfoResponder;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>The Content Management System upload servlet for JavaInfo web service</p>
 *<p>Expects the message as a multipart form attachment.</p>  
 */
public class CMSUploadServlet extends HttpServlet {

	/**
	 * The multipart form attachment field name.
	 */
	public static final String formAttachment = "attachment";

	/**
	 * The success link 
	 */
	public static final String linkSuccess = "http://www.vendor.example/javainfouploadsuccess";
	
	/**
	 * The error link 
	 */
	public static final String linkError = "http://www.vendor.example/javainfouploadfailed";
	
	
	/**
	 * Handle get request.
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// A GET is handled exactly like an upload, so its body is read and parsed the same way.
		doPost(request, response);
	}

	/**
	 * Handle file upload.
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		ParameterMessage pmessage;
		boolean valid;
		
		// Stays false unless every step below succeeds, and it alone picks the redirect target.
		valid = false;
		try {
			InputStream bistream;
			ParameterMessage message;
			
			bistream = new BufferedInputStream(request.getInputStream());
			// A null result means no Content-Type header, an unreadable attachment or a message
			// that is not armed, and the page then redirects to the error link.
			message = extractProps(request, bistream);
			if (message != null) {
				JavaInfoResponder responder = new JavaInfoResponder();
				AbstractMessage rmessage = responder.respond(request, message);
				if (rmessage instanceof ParameterMessage) {
					/*
					 * Verify Response
					 */
					pmessage = (ParameterMessage) rmessage;
					// The reply is turned back into UTF-8 bytes because checkResponse takes raw
					// XML data.
					byte[] xmldata = pmessage.getContents("UTF-8").getBytes("UTF-8");
					String status = JavaInfoUtils.checkResponse(xmldata);
					// Any status other than exactly "OK", including null, leaves valid false.
					if ((status != null) && (status.equals("OK"))) {
						/*
						 * Success
						 */
						valid = true;
					}
				}
			}
		} catch (Exception e) {
			/*
			 * Error - Post Response
			 */
			response.setContentType("text/html");
			// valid is set only as the last step of the try block, so reaching this handler always
			// leads to the error link.
			PrintWriter out = response.getWriter();
			String link;
			if (valid) {
				link = linkSuccess;
			} else {
				link = linkError;
			} 
			out.println("<html><head><meta http-equiv='refresh' content='0; URL=" + link + "'></head></html>");
			return;
		} catch (Throwable t) {
			/*
			 * Error - Post Response
			 */
			String link;
			
			response.setContentType("text/html");
			PrintWriter out = response.getWriter();
			link = valid ? linkSuccess : linkError;
			out.println("<html><head><meta http-equiv='refresh' content='0; URL=" + link + "'></head></html>");
			throw t;
		}

		/*
		 * Post Response
		 */
		
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		String link = valid ? linkSuccess : linkError;
		// A refresh delay of 0 makes the browser follow the link at once.
		out.println("<html><head><meta http-equiv='refresh' content='0; URL=" + link + "'></head></html>");
	}

	/**
	 * Returns the parsed message, or null when the request has no Content-Type header, the
	 * attachment part cannot be read, or the message reports itself not armed.
	 */
	private static ParameterMessage extractProps(HttpServletRequest request, InputStream istream) {
		ParameterMessage message;				
		String	contenttype;
		
		contenttype = request.getHeader("Content-Type");
		if (contenttype == null) {
			message = null;
		} else {
			byte[] formdata;
			Hashtable<String, byte[]> parts;
			
			/* read form data, extract attachment */
			formdata = null;
			try {
				// A read failure is printed and leaves formdata null, which is still passed to
				// extractFormData.
				formdata = IOUtils.readData(istream);
			} catch (Exception x) {
				x.printStackTrace();
			}
			parts = WebUtils.extractFormData(contenttype, formdata);

			message = new ParameterMessage();
			try {
				byte[] xmldata = parts.get(formAttachment);
				message.read(xmldata);
				// A message that read without error but is not armed is treated like a parse
				// failure.
				if (!message.isArmed()) {
					message = null;
				}
			} catch (Exception e) {
				message = null;
			}
			parts.clear();
		}
		return message;
	}
	
	
}
