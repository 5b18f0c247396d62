/*
 * Answers GET with an HTML page that has the log file's path as its heading and the file's whole
 * text as preformatted content.
 */
package com.lf.javainfo.web.servlet;

import com.lf.commons.web.WebSettings;
import com.lf.javainfo.core.JavaInfoSettings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Shows the service log that WebSettings names</p>
 */
public class LogServlet extends HttpServlet {

	/**
	 * Handle Get Requests.
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/html; charset=UTF-8");
		Path logfile = Paths.get(WebSettings.getSharedInstance().getLogFile());
		// A log file that does not exist yet shows as an empty body rather than an error.
		String text = Files.exists(logfile) ? new String(Files.readAllBytes(logfile), StandardCharsets.UTF_8) : "";
		// Both the path and the log text are escaped, so any markup in the log shows as plain text
		// inside the pre block.
		response.getWriter().println("<html><h3>" + JavaInfoSettings.escapeHTML(logfile.toString()) + "</h3><pre>"
				+ JavaInfoSettings.escapeHTML(text) + "</pre></html>");
	}
}
