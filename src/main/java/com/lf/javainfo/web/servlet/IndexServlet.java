/*
 * Renders a status page for the service: a heading with version, build and build date, links to
 * the log, the refresh action and the server manager, and a table of runtime and configuration
 * values. Settings come from the shared JavaInfoSettings and WebSettings instances. Every label is
 * looked up per request in the user's best-matching locale, using the keys declared in the
 * constructor's Localize annotation. POST is answered the same as GET.
 */
package com.lf.javainfo.web.servlet;

import com.lf.commons.i18n.I18NUtils;
import com.lf.commons.i18n.Locale;
import com.lf.commons.i18n.Localize;
import com.lf.commons.lang.DeployProps;
import com.lf.commons.lang.StringList;
import com.lf.commons.web.WebSettings;
import com.lf.javainfo.core.JavaInfoSettings;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>The index servlet for JavaInfo web service</p>
 */
public class IndexServlet extends HttpServlet {

	/**
	 * Constructor.
	 */
	@Localize({
			// Each name matches a key that doGet passes with IndexServlet.class to
			// JavaInfoSettings.getUserText, and the value beside it is the English wording of that
			// label.
			@Localize.Variable(name = "LOG", value = "Log"),
			@Localize.Variable(name = "REFRESH", value = "Refresh"),
			@Localize.Variable(name = "TOMCAT", value = "Tomcat"),
			@Localize.Variable(name = "SERVICE_START", value = "Service start"),
			@Localize.Variable(name = "SERVICE_REFRESH", value = "Service refresh"),
			@Localize.Variable(name = "SUPPORTED_LOCALES", value = "Supported locales"),
			@Localize.Variable(name = "DEPLOYMENT_ROOT", value = "Deployment root"),
			@Localize.Variable(name = "DEPLOYMENT_DESCRIPTOR", value = "Deployment descriptor"),
			@Localize.Variable(name = "XML_ENCODING", value = "XML encoding"),
			@Localize.Variable(name = "LOG_DATE_FORMAT", value = "Log date format"),
			@Localize.Variable(name = "LOG_PREFIX", value = "Log prefix"),
			@Localize.Variable(name = "BASE_URL", value = "Base URL"),
			@Localize.Variable(name = "LOG_FILE", value = "Log file"),
			@Localize.Variable(name = "LOG_LOCALE", value = "Log locale"),
	})
	public IndexServlet() {
		super();
	}

	/**
	 * Handle Get Requests.
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		response.setContentType("text/html");

		JavaInfoSettings settings = JavaInfoSettings.getSharedInstance();
		WebSettings wsettings = WebSettings.getSharedInstance();
		
		DeployProps version = settings.getVersion();
		// Only the date part of the build time is shown, in yyyy-MM-dd form.
		String datestring = new SimpleDateFormat("yyyy-MM-dd").format(version.getDate());
		String versionstring = version.getVersion();
		String buildstring = version.getBuild();
		String copyright = version.getCopyright().replaceAll("(Copyright [\\(]c[\\)])", "&copy;");
		// Builds the manager link from this page's own path by swapping a trailing /javainfo or
		// /javainfo/ for /manager/html, so /javainfo/ becomes /manager/html; any other path is
		// left unchanged.
		String tomcat = request.getRequestURI().replaceFirst("(/javainfo[/]?$)", "/manager/html");

		PrintWriter out = response.getWriter();
		StringBuilder	buffer = new StringBuilder(0);

		Vector<Locale> locales = settings.getSupportedLocales(true);
		// Label texts follow the request's preferred languages among the supported locales, with
		// eng/US supplied as the default.
		Locale userLocale = I18NUtils.getBestLocaleWeb(request, locales, new Locale("eng", "US"));
		buffer.append("<html><p/>");
		buffer.append("<h2>JavaInfo Web Service " + versionstring + " Build " + buildstring + " (" + datestring + ")" + "</h2>");
		buffer.append("<i>" + copyright + "</i>" + "&nbsp;</br>&nbsp;</p>");
		buffer.append("<a href=\"log\">" + JavaInfoSettings.getUserText(IndexServlet.class, "LOG", userLocale) + "</a>");
		buffer.append(" | <a href=\"refresh\">" + JavaInfoSettings.getUserText(IndexServlet.class, "REFRESH", userLocale) + "</a>");
		// The manager link is derived from the request URI, so it is escaped before going into the
		// href attribute.
		buffer.append(" | <a href=\"" + escapeAttribute(tomcat) + "\">" + JavaInfoSettings.getUserText(IndexServlet.class, "TOMCAT", userLocale) + "</a>" );
		buffer.append("<br>&nbsp;<p><table>");
		buffer.append("<tr><td colspan='2'>&nbsp;</td></tr>");

		// The English locale keeps the start and refresh times independent of the server's default
		// locale; note the two spaces between date and time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", new java.util.Locale("en"));
		
		datestring = formatter.format(settings.getStartDate());
		String text = JavaInfoSettings.getUserText(IndexServlet.class, "SERVICE_START", userLocale);
		buffer.append("<tr><td><b>" + text + "</b></td><td>&nbsp;&nbsp;</td><td colspan=\"5\" nowrap>" + datestring + "</td></tr>");
		Date refreshed = settings.getRefreshDate();
		// A null refresh date gives an empty cell instead of a formatting error.
		if (refreshed != null) {
			datestring = formatter.format(refreshed);
		} else {
			datestring = "";
		}
		text = JavaInfoSettings.getUserText(IndexServlet.class, "SERVICE_REFRESH", userLocale);
		buffer.append("<tr><td><b>" + text + "</b></td><td>&nbsp;&nbsp;</td><td colspan=\"5\" nowrap>" + datestring + "</td></tr>");
		buffer.append("<tr><td colspan='2'>&nbsp;</td></tr>");


		// This list is fetched with false, not the true used for picking the user's locale, so the
		// two lists may differ.
		locales = settings.getSupportedLocales(false);
		// Locale names are joined with single spaces into one cell.
		StringList list = new StringList(" ");
		for (Locale next : locales) {
			list.add(next.toString());
		}
		text = JavaInfoSettings.getUserText(IndexServlet.class, "SUPPORTED_LOCALES", userLocale);
		buffer.append("<tr><td><b>" + text + "</b></td><td>&nbsp;&nbsp;</td><td colspan=\"5\" nowrap>" + list.toString() + "</td></tr>");
		// Each row below has the same shape: a bold label, a spacer cell, then the value spanning
		// five columns.
		String value = settings.getDeploymentRoot();				
		text = JavaInfoSettings.getUserText(IndexServlet.class, "DEPLOYMENT_ROOT", userLocale);
		buffer.append("<tr><td><b>" + text + "</b></td><td>&nbsp;&nbsp;</td><td colspan=\"5\" nowrap>" + value + "</td></tr>");
		value = settings.getDeploymentDescriptor();				
		text = JavaInfoSettings.getUserText(IndexServlet.class, "DEPLOYMENT_DESCRIPTOR", userLocale);
		buffer.append("<tr><td><b>" + text + "</b></td><td>&nbsp;&nbsp;</td><td colspan=\"5\" nowrap>" + value + "</td></tr>");
		value = settings.getXMLEncoding();				
		text = JavaInfoSettings.getUserText(IndexServlet.class, "XML_ENCODING", userLocale);
		buffer.append("<tr><td><b>" + text + "</b></td><td>&nbsp;&nbsp;</td><td colspan=\"5\" nowrap>" + value + "</td></tr>");
		value = settings.getLogDateFormat();				
		text = JavaInfoSettings.getUserText(IndexServlet.class, "LOG_DATE_FORMAT", userLocale);
		buffer.append("<tr><td><b>" + text + "</b></td><td>&nbsp;&nbsp;</td><td colspan=\"5\" nowrap>" + value + "</td></tr>");
		value = settings.getLogPrefix();				
		text = JavaInfoSettings.getUserText(IndexServlet.class, "LOG_PREFIX", userLocale);
		buffer.append("<tr><td><b>" + text + "</b></td><td>&nbsp;&nbsp;</td><td colspan=\"5\" nowrap>" + value + "</td></tr>");
		value = settings.getBaseURL();				
		text = JavaInfoSettings.getUserText(IndexServlet.class, "BASE_URL", userLocale);
		buffer.append("<tr><td><b>" + text + "</b></td><td>&nbsp;&nbsp;</td><td colspan=\"5\" nowrap>" + value + "</td></tr>");
		// The log file comes from the web-layer settings, unlike the other rows, which read
		// JavaInfoSettings.
		String logfile = wsettings.getLogFile();
		text = JavaInfoSettings.getUserText(IndexServlet.class, "LOG_FILE", userLocale);
		buffer.append("<tr><td><b>" + text + "</b></td><td>&nbsp;&nbsp;</td><td colspan=\"5\" nowrap>" + logfile + "</td></tr>");
		Locale locale = settings.getLogLocale();
		text = JavaInfoSettings.getUserText(IndexServlet.class, "LOG_LOCALE", userLocale);
		buffer.append("<tr><td><b>" + text + "</b></td><td>&nbsp;&nbsp;</td><td colspan=\"5\" nowrap>" + locale.toString() + "</td></tr>");

		buffer.append("</table>");
		buffer.append("</html>");
		// The page is built completely in the buffer and written in one println, so a failure
		// while reading settings leaves the response body empty.
		out.println(buffer.toString());
	}

	/**
	 * Handle Post Requests.
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// POST carries no parameters of its own here and gets the same page as GET.
		doGet(request, response);
	}

	/**
	 * Escapes the five characters that could end or break a quoted HTML attribute, e.g. a&"b
	 * becomes a&amp;&quot;b.
	 */
	private static String escapeAttribute(String value) {
		// Capacity starts at the input length and grows with each escaped character; a single
		// quote, for instance, adds four characters as &#39;.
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
