/*
 * Stand-in for the maker's library com.lf.commons, which can't be had: a small working replacement
 * with only the members that JavaInfo calls.
 */
package com.lf.commons.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/** Quiet closing of JDBC resources: null and failures are ignored. */
public class DBUtils {

	public static void closeConnection(Connection conn) {
		try {
			if (conn != null) conn.close();
		}
		catch (Exception e) {}
	}

	public static void closeStatement(Statement stmt) {
		try {
			if (stmt != null) stmt.close();
		}
		catch (Exception e) {}
	}

	public static void closeRS(ResultSet rs) {
		try {
			if (rs != null) rs.close();
		}
		catch (Exception e) {}
	}
}
