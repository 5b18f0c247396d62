/*
 * Integration tests that drive the deployed javainfo web application over HTTP on localhost port
 * 8080 and check its effects in the JAVAINFOPROPS table through the connection from
 * JavaInfoSettings. Helper methods send GET requests, XML uploads by POST and multipart form
 * posts. Tests that store data count uploads at their start and compare against that count
 * afterwards, so rows left by earlier runs don't matter. The server and the database must both be
 * running before any test starts.
 */
package com.lf.javainfo.web.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lf.javainfo.core.JavaInfoSettings;
import com.lf.javainfo.gui.JavaInfoUtils;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.Test;

/** The war in Tomcat 9, as the README starts it, with the real database. */
public class WebServiceIT {

  /**
   * The trailing slash lets paths be appended directly, and an empty path yields the index page.
   */
  static final String BASE = "http://localhost:8080/javainfo/";

  /** The number of uploads that the database holds, or with rows, of its rows. */
  static int uploads(boolean rows) throws Exception {
    // With rows false this counts distinct JPREF values, taken as one per upload; with true it
    // counts every property row. For example, two uploads of five properties each would give 2 and
    // 10.
    try (Connection conn = JavaInfoSettings.getConnection(); ResultSet rs = conn.createStatement().executeQuery(
        "select count(" + (rows ? "*" : "distinct JPREF") + ") from JAVAINFOPROPS")) {
      // A count query always yields exactly one row, so the result of next() needs no check.
      rs.next();
      return rs.getInt(1);
    }
  }

  public static int uploads() throws Exception {
    return uploads(false);
  }

  private static String get(String path, String language) throws Exception {
    HttpURLConnection conn = (HttpURLConnection) new URL(BASE + path).openConnection();
    // With a null language no Accept-Language header is set.
    if (language != null) conn.setRequestProperty("Accept-Language", language);
    // getInputStream throws on an error status, so a failing page fails the test instead of
    // returning text.
    return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
  }

  private static String upload(String query, byte[] data) throws Exception {
    // The query goes straight after "upload", so it must be empty or start with "?".
    return JavaInfoUtils.checkResponse(JavaInfoUtils.callWebServiceByPOST(new URL(BASE + "upload" + query), data));
  }

  private static String cmsUpload(String field) throws Exception {
    HttpURLConnection conn = (HttpURLConnection) new URL(BASE + "cmsupload").openConnection();
    conn.setDoOutput(true);
    // The boundary XyZ must match the delimiters written into the body, which holds a plain "note"
    // field before the file field named by the caller.
    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\nhello\r\n--XyZ\r\n"
        + "Content-Disposition: form-data; name=\"" + field + "\"; filename=\"props.xml\"\r\n"
        + "Content-Type: text/xml\r\n\r\n").getBytes(StandardCharsets.UTF_8));
    body.write(JavaInfoUtils.generateData());
    body.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
    conn.getOutputStream().write(body.toByteArray());
    return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
  }

  @Test
  public void indexShowsServiceInBrowserLanguage() throws Exception {
    String page = get("", null);
    assertTrue(page.contains("<h2>JavaInfo Web Service 3.2 Build 412 (2026-12-15)</h2>"));
    assertTrue(page.contains("&copy; 2005-2026"));
    assertTrue(page.contains("<b>Supported locales</b></td><td>&nbsp;&nbsp;</td><td colspan=\"5\" nowrap>deu_DE eng_US<"));
    assertTrue(page.contains("/tomcat/logs/catalina.out<") && page.contains("<a href=\"/manager/html\">Tomcat</a>"));
    assertTrue(get("", "de-DE,de;q=0.9").contains("<a href=\"log\">Protokoll</a>"));
  }

  @Test
  public void uploadStoresOneReferenceAndAnswersOk() throws Exception {
    int before = uploads();
    int rows = uploads(true);
    byte[] data = JavaInfoUtils.generateData();
    // One valid upload adds one distinct reference.
    assertEquals("OK", upload("?locale=eng_US", data));
    assertEquals(before + 1, uploads());
    Properties sent = new Properties();
    sent.loadFromXML(new java.io.ByteArrayInputStream(data));
    // Each property sent becomes one row.
    assertEquals(rows + sent.size(), uploads(true));
    // A body that is no Properties XML is refused, and the unchanged count below confirms nothing
    // was stored.
    assertNotEquals("OK", upload("", "no message".getBytes()));
    assertEquals(before + 1, uploads());
  }

  @Test
  public void uploadThatCannotBeStoredAnswersInClientLanguage() throws Exception {
    int before = uploads();
    Properties props = new Properties();
    // The 300-character key is meant not to fit its column, so storing fails and the reply comes
    // back in the language of the locale parameter.
    props.setProperty("x".repeat(300), "too long a name for JPPROPERTY");
    ByteArrayOutputStream xml = new ByteArrayOutputStream();
    props.storeToXML(xml, "JavaInfo", "UTF-8");
    assertEquals("Die Daten konnten nicht gespeichert werden!", upload("?locale=ger_DE", xml.toByteArray()));
    assertEquals(before, uploads());
  }

  @Test
  public void cmsUploadRedirectsToSuccessOrErrorLink() throws Exception {
    int before = uploads();
    // Only a file in the "attachment" field is stored; the same form under "file" stores nothing
    // and redirects to the error link.
    assertTrue(cmsUpload("attachment").contains("URL=" + CMSUploadServlet.linkSuccess + "'"));
    assertEquals(before + 1, uploads());
    assertTrue(cmsUpload("file").contains("URL=" + CMSUploadServlet.linkError + "'"));
    assertEquals(before + 1, uploads());
  }

  @Test
  public void refreshWritesTablesAndReturnsToIndex() throws Exception {
    assertEquals("OK", upload("", JavaInfoUtils.generateData()));
    assertTrue(get("refresh", null).contains("content='0; URL=http://localhost:8080/javainfo'"));
    String table = get("cache/java_version.html", null);
    assertTrue(table.contains("<th align='left'>java.version</th><th align='left'>java.vendor</th>"));
    assertTrue(table.contains("<td align='left'>" + System.getProperty("java.version") + "</td>"));
    for (String name : new String[] {"java_vendor", "os_name", "os_arch"}) {
      // An underscored name maps to a system property, so os_arch is checked against os.arch. The
      // values come from this JVM, so the server must run on the same Java and system.
      assertTrue(get("cache/" + name + ".html", null).contains("<td align='left'>" + System.getProperty(name.replace('_', '.')) + "</td>"));
    }
  }

  @Test
  public void logShowsTheServiceLog() throws Exception {
    assertEquals("OK", upload("", JavaInfoUtils.generateData()));
    String log = get("log", null);
    assertTrue(log.contains("[javainfo] Stored upload "));
    // The log page escapes the apostrophe as &#39;.
    assertTrue(log.contains("Loading class `com.mysql.jdbc.Driver&#39;"));
  }
}
