/*
 * Triggers a refresh of the shared JavaInfoSettings in the user's locale. It then either redirects
 * the browser straight back to the service's index page or, when the refresh returns a message,
 * shows that message as a heading. GET and POST behave the same.
 */
package com.lf.javainfo.web.servlet;

import com.lf.commons.i18n.I18NUtils;
import com.lf.commons.i18n.Locale;
import com.lf.javainfo.core.JavaInfoSettings;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Refresh Service</p>
 */
public class RefreshServlet extends HttpServlet {

	/**
	 * Handle Get Requests.
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		response.setContentType("text/html");
		PrintWriter out = response.getWriter();

		String javainfourl = request.getRequestURL().toString().replaceFirst("(/refresh[\\?]?.*$)", "");

		JavaInfoSettings settings = JavaInfoSettings.getSharedInstance();
		Vector<Locale> locales = settings.getSupportedLocales(true);
		Locale userLocale = I18NUtils.getBestLocaleWeb(request, locales, new Locale("eng", "US"));
		String msg = settings.refresh(userLocale);
		// A null result from refresh leads to the redirect, and any other text is shown to the
		// user instead.
		if (msg == null) {
			out.println("<html><head><meta http-equiv='refresh' content='0; URL=" + escapeAttribute(javainfourl) + "'></head></html>");
		} else {
			out.println("<html><h2><p/>" + msg + "</h2></html>");
		}
	}

	/**
	 * Handle Post Requests.
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		doGet(request, response);
	}

	/**
	 * Applies the same five-character HTML escaping as IndexServlet, here to the redirect URL
	 * placed inside the quoted content attribute.
	 */
	private static String escapeAttribute(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
