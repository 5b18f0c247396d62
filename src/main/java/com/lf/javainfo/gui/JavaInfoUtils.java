package com.lf.javainfo.gui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Helpers shared by the desktop program, the Android screens and the web service. It uses no AWT,
 * so that Android can load it.
 */
public class JavaInfoUtils {

  /** The locale sent with a submit, as the upload service names it. */
  public static String LF_LOCALE = "eng_US";

  /** The data with the default application name. */
  public static byte[] generateData() {
    return generateData(JavaInfo.JAVAINFO_APP_NAME);
  }

  /**
   * The JVM's system properties as a Properties XML document in UTF-8, with the application name
   * as its comment.
   */
  public static byte[] generateData(String appName) {
    ByteArrayOutputStream bstream = new ByteArrayOutputStream();
    try {
      Properties props = new Properties();
      props.putAll(System.getProperties());
      props.storeToXML(bstream, appName, "UTF-8");
    }
    catch (IOException ex) { }
    return bstream.toByteArray();
  }

  /**
   * POSTs the data and returns the reply's body, or null when the service can't be reached or
   * fails. The exchange runs on its own thread, so an interrupt of the calling thread ends the wait
   * with an InterruptedException.
   */
  public static byte[] callWebServiceByPOST(URL url, byte[] data) throws InterruptedException {
    FutureTask<byte[]> task = new FutureTask<byte[]>(() -> {
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      try {
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
        try (OutputStream ostream = conn.getOutputStream()) {
          ostream.write(data);
        }
        try (InputStream istream = conn.getInputStream()) {
          return istream.readAllBytes();
        }
      }
      finally {
        conn.disconnect();
      }
    });
    new Thread(task, "[javainfo] Web Service Call").start();
    try {
      return task.get();
    }
    catch (ExecutionException ex) {
      return null;
    }
    finally {
      task.cancel(true);
    }
  }

  /** The reply's STATUS parameter, or null when the bytes are no Properties XML document. */
  public static String checkResponse(byte[] response) {
    try {
      Properties props = new Properties();
      props.loadFromXML(new ByteArrayInputStream(response));
      return props.getProperty("STATUS");
    }
    catch (Exception ex) {
      return null;
    }
  }

  /** Replaces every occurrence of pattern in text. */
  public static char[] replace(char[] text, String pattern, String replacement) {
    return new String(text).replace(pattern, replacement).toCharArray();
  }

  /** The keys of the properties in their natural order. */
  public static Vector<String> sort(Properties props) {
    Vector<String> keys = new Vector<String>();
    for (Object key : props.keySet()) keys.addElement((String) key);
    Collections.sort(keys);
    return keys;
  }
}
