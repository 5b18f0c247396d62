/*
 * Tests the desktop program's command line by starting it in a separate JVM in a temporary folder.
 * The tests feed it typed input and read back everything it prints. They cover -stdout, -version,
 * -help in two locales, the headless menu's save and overwrite dialogue, and the end of input. A
 * few direct calls also check JavaInfoUtils and JavaInfo.normalizeProps.
 */
package com.lf.javainfo.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The desktop program's command line, run as the README starts it. */
public class JavaInfoTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** Runs the program in the folder with the input typed in, and returns what it printed. */
  static String run(File dir, String input, String... args) throws Exception {
    // Runs the same java executable as the tests, with target/classes as the class path.
    List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
        "-cp", new File("target/classes").getAbsolutePath(), JavaInfo.class.getName()));
    cmd.addAll(Arrays.asList(args));
    // The folder is the working directory, so relative file names such as props.xml land there.
    // Error output is merged into the captured text.
    Process process = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
    process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
    // Closing standard input gives the program end of input after the typed lines.
    process.getOutputStream().close();
    // the output fits in the pipe, which stops a program that prints on and on
    if (!process.waitFor(60, TimeUnit.SECONDS)) {
      // Kills a process still running after 60 s and fails the test instead of hanging it.
      process.destroyForcibly();
      throw new AssertionError("still running");
    }
    return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
  }

  private String run(String input, String... args) throws Exception {
    return run(folder.getRoot(), input, args);
  }

  private static int count(String text, String part) {
    // A limit of -1 keeps trailing empty strings, so each occurrence is counted. For example,
    // "aXbX" split on X gives ["a", "b", ""], so 3 - 1 = 2.
    return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
  }

  private static Properties data(byte[] xml) throws Exception {
    Properties props = new Properties();
    props.loadFromXML(new ByteArrayInputStream(xml));
    return props;
  }

  @Test
  public void stdoutPrintsTheData() throws Exception {
    String out = run("", "-stdout");
    assertTrue(out.contains("<comment>JavaInfo</comment>"));
    // The printed output parses as Properties XML and carries the test JVM's java.version.
    assertEquals(System.getProperty("java.version"), data(out.getBytes(StandardCharsets.UTF_8)).getProperty("java.version"));
  }

  @Test
  public void versionPrintsVersionBuildAndDate() throws Exception {
    String out = run("", "-version");
    assertTrue(out.contains("JavaInfo 3.2 Build 412 (2026-12-15)"));
    assertTrue(out.contains("Copyright (c)"));
  }

  @Test
  public void helpPrintsLocalizedUsage() throws Exception {
    String out = run("", "-help");
    assertTrue(out.startsWith("Usage: javainfo [options]"));
    assertTrue(out.contains("-headless") && out.contains("Copyright (c)"));
    // -locale de switches the usage text to German, and -? prints the help just as -help does.
    assertTrue(run("", "-locale", "de", "-?").startsWith("Aufruf: javainfo [Optionen]"));
  }

  @Test
  public void headlessSavesToNewFileAfterAskingAgain() throws Exception {
    // The input answers "4", then "2", then a blank name, then props.xml. The test expects two
    // menu prompts and two name prompts, with the blank name followed by a second name prompt.
    String out = run("4\n2\n \nprops.xml\n", "-headless");
    assertEquals(2, count(out, "Your choice:"));
    assertEquals(2, count(out, "File name:"));
    assertTrue(out.contains("The data was saved."));
    byte[] saved = Files.readAllBytes(new File(folder.getRoot(), "props.xml").toPath());
    // The output starts with the saved bytes, so the data is printed before the menu.
    assertTrue(out.startsWith(new String(saved, StandardCharsets.UTF_8)));
  }

  @Test
  public void headlessAsksBeforeOverwriting() throws Exception {
    File file = folder.newFile("props.xml");
    // "maybe" is neither answer, so the question comes twice, and "no" leaves the empty file as it
    // was.
    String out = run("2\nprops.xml\nmaybe\nno\n", "-headless");
    assertEquals(2, count(out, "The file " + file.getPath() + " exists. Overwrite it? (yes/no)"));
    assertTrue(out.contains("The file was not overwritten."));
    assertEquals(0, file.length());
    // Under the German locale "ja" confirms. The saved data's comment still reads JavaInfo.
    out = run("2\nprops.xml\nja\n", "-locale", "de", "-headless");
    assertTrue(out.contains("Die Daten wurden gespeichert."));
    assertEquals("JavaInfo", new String(Files.readAllBytes(file.toPath())).replaceAll("(?s).*<comment>(.*)</comment>.*", "$1"));
  }

  @Test
  public void headlessEndsAtEndOfInput() throws Exception {
    // With no input at all, the menu prompt appears once and the program ends.
    assertEquals(1, count(run("", "-headless"), "Your choice:"));
  }

  @Test
  public void headlessSubmitWithoutServiceReportsError() throws Exception {
    // No service runs here, so choice 1 prints the submit error.
    assertTrue(run("1\n", "-headless").contains("The data could not be submitted."));
  }

  @Test
  public void checkResponseReadsStatus() throws Exception {
    Properties reply = new Properties();
    reply.setProperty("STATUS", "OK");
    java.io.ByteArrayOutputStream xml = new java.io.ByteArrayOutputStream();
    reply.storeToXML(xml, null, "UTF-8");
    assertEquals("OK", JavaInfoUtils.checkResponse(xml.toByteArray()));
    // Text that is not Properties XML, and an empty array, both give null.
    assertNull(JavaInfoUtils.checkResponse("<html>error</html>".getBytes()));
    assertNull(JavaInfoUtils.checkResponse(new byte[0]));
  }

  @Test
  public void interruptedCallEndsWithInterruptedException() throws Exception {
    // With the interrupt flag already set, task.get throws at once. FutureTask clears the flag as
    // it throws, which the assertion below checks.
    Thread.currentThread().interrupt();
    try {
      JavaInfoUtils.callWebServiceByPOST(new URL(JavaInfo.SERVLET_URL), new byte[0]);
      throw new AssertionError("not interrupted");
    }
    catch (InterruptedException expected) {
      assertFalse(Thread.currentThread().isInterrupted());
    }
  }

  @Test
  public void replaceAndSort() {
    assertArrayEquals("a-b-".toCharArray(), JavaInfoUtils.replace("a%X%b%X%".toCharArray(), "%X%", "-"));
    Properties props = new Properties();
    props.setProperty("os.name", "Linux");
    props.setProperty("java.version", "17");
    props.setProperty("a", "");
    assertEquals(Arrays.asList("a", "java.version", "os.name"), JavaInfoUtils.sort(props));
    props.setProperty("java.vm.compressedOopsMode", "Zero based");
    // Keys come out lower-cased and values upper-cased, as sorted key=value lines. For example,
    // java.vm.compressedOopsMode=Zero based becomes java.vm.compressedoopsmode=ZERO BASED.
    assertEquals("a=\njava.version=17\njava.vm.compressedoopsmode=ZERO BASED\nos.name=LINUX\n",
        new String(JavaInfo.normalizeProps(props), StandardCharsets.UTF_8));
  }
}
