/*
 * Stores one uploaded ParameterMessage and answers the client. Every parameter becomes one row of
 * JAVAINFOPROPS, holding its name and value, and all rows of the upload share one random UUID as
 * JPREF. The rows are sent as a single batch inside one transaction. The reply is a
 * ParameterMessage whose STATUS is "OK" after the commit, or the MSG_STORE_ERROR text after any
 * exception. That text is in the supported locale that best fits the request, falling back to
 * eng_US.
 */
package com.lf.javainfo.web.responder;

import com.lf.commons.db.DBUtils;
import com.lf.commons.i18n.I18NUtils;
import com.lf.commons.i18n.Locale;
import com.lf.commons.i18n.Localize;
import com.lf.commons.web.AbstractMessage;
import com.lf.commons.web.AbstractResponder;
import com.lf.commons.web.msg.ParameterMessage;
import com.lf.javainfo.core.JavaInfoSettings;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Stores an uploaded message, one JAVAINFOPROPS row per parameter under a new JPREF, and
 * replies STATUS "OK", or an error text in the client's locale.</p>
 */
public class JavaInfoResponder extends AbstractResponder {

	/**
	 * Constructor.
	 */
	@Localize({@Localize.Variable(name = "MSG_STORE_ERROR", value = "The data could not be stored!")})
	public JavaInfoResponder() {
		super();
	}

	@Override
	public AbstractMessage respond(HttpServletRequest request, AbstractMessage message) {
		// This cast sits outside the try, so a message of another type ends the call with a
		// ClassCastException instead of an error reply.
		ParameterMessage pmessage = (ParameterMessage) message;
		ParameterMessage reply = new ParameterMessage();
		String ref = UUID.randomUUID().toString();
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = JavaInfoSettings.getConnection();
			// With auto-commit off, no row counts until the commit below. A failure in any insert
			// skips that commit.
			conn.setAutoCommit(false);
			stmt = conn.prepareStatement("insert into JAVAINFOPROPS (JPREF, JPPROPERTY, JPVALUE) values (?, ?, ?)");
			for (String name : pmessage.getParameterNames()) {
				stmt.setString(1, ref);
				stmt.setString(2, name);
				stmt.setString(3, pmessage.getParameter(name));
				stmt.addBatch();
			}
			// Sends every row in one round trip. A message without parameters gives an empty
			// batch, and the reply is still OK.
			stmt.executeBatch();
			conn.commit();
			JavaInfoSettings.log("Stored upload " + ref);
			reply.setParameter("STATUS", "OK");
		}
		catch (Exception e) {
			e.printStackTrace();
			JavaInfoSettings settings = JavaInfoSettings.getSharedInstance();
			// Passing true includes synonym locales such as ger_DE, so those clients also get a
			// translated text.
			Locale locale = I18NUtils.getBestLocaleWeb(request, settings.getSupportedLocales(true), new Locale("eng", "US"));
			reply.setParameter("STATUS", JavaInfoSettings.getUserText(JavaInfoResponder.class, "MSG_STORE_ERROR", locale));
		}
		finally {
			// The statement is closed before its connection. This runs after success and after
			// failure alike.
			DBUtils.closeStatement(stmt);
			DBUtils.closeConnection(conn);
		}
		return reply;
	}
}
