package com.lf.javainfo.gui;

import java.applet.Applet;
import java.beans.Beans;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.Collator;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Main class for the JavaInfo application.
 * <p>
 * It can run in all three modes by calling the static main( String[] ) method. If the class 
 * is used within a Java Bean container, use the constructor to prevent initialization.  
 * <p>
 * Command line options:<br>
 * <b>-headless</b><br> 
 * If set, a command line user interface is provided.<br>
 * <b>-locale &lt;language&gt;</b><br>
 * Define the locale to use for resource bundles (cmd and gui). A value
 * of <i>en</i> enables English locale, a value of <i>de</i> enables German
 * locale. All other values are ignored.<br>
 * <b>-version</b><br>
 * Prints program version and exits.<br>
 * <b>-help</b>, <b>-?</b><br>
 * Prints help and exit.<br>
 * <b>-stdout</b><br>
 * Dumps the collected data to standard out and exits.<br>
 */
public class JavaInfo extends Applet {

  /** Path to the application icon (image). */
  public static final String ICONPATH = "/com/lf/javainfo/resource/cup_16.png";
  /** Application properties. */
  public static final String PROPSPATH = "/com/lf/javainfo/resource/deploy.properties";
  /** Name of the status property. */
  public static final String STATUSPROP = "com.lf.javainfo.gui.JavaInfo.status";
  /** Application name, the comment of the generated data. */
  public static final String JAVAINFO_APP_NAME = "JavaInfo";
  /** URL of the upload service. */
  public static final String SERVLET_URL = "http://localhost:8080/javainfo/upload";
  /** URL of the privacy policy. */
  public static final String POLICY_URL = "http://www.vendor.example/javainfoprivacy";
  
  
  /** 
   * Default constructor. <p>
   *  
   * This constructor must not be used, except in design time (i.e. in a Bean
   * container).
   * 
   * @throws InstantiationException If this class is NOT running in design-time.
   */
  public JavaInfo() throws InstantiationException {
    // Direct construction is refused outside a Bean builder; the application is started through
    // the static main method instead.
    if (!Beans.isDesignTime()) {
      throw new InstantiationException("Do not use this constructor!");
    }
  }
  
  /**
   * This method is invoked for mode "headless=true".
   * 
   * <p>
   * It provides a line-oriented command prompt to submit information to the upload service.
   */
  private static void processCLI() {
    
    try {
      byte[] data;
      data = JavaInfoUtils.generateData();
      
      // The collected data is written to stdout as raw bytes, before the menu is shown.
      System.out.write(data); // to stdout
      
      System.out.println("\n1 - " + JavaInfo.getLocalizedText("JavaInfo.submit"));
      System.out.println("2 - " + JavaInfo.getLocalizedText("JavaInfo.saveas"));
      System.out.println("3 - " + JavaInfo.getLocalizedText("JavaInfo.exit") + '\n');
      
      // getInput keeps prompting until the user enters exactly "1", "2" or "3". The null it
      // returns at the end of input ends the menu through the catch below.
      String input = getInput(JavaInfo.getLocalizedText("JavaInfo.choose") + ' ', new String[] { "1", "2", "3" });

      if (input.equals("1")) {
        String path = SERVLET_URL + "?locale=" + JavaInfoUtils.LF_LOCALE; 
        URL url = new URL(path); 
        byte[] result = JavaInfoUtils.callWebServiceByPOST(url, data);
        
        String err = JavaInfoUtils.checkResponse(result);
        // checkResponse result: "OK" means success, any other non-null string is a server message
        // shown as is, and null means the upload failed.
        if (err != null && err.equals("OK")) {
          System.out.println('\n' + JavaInfo.getLocalizedText("JavaInfo.ok_submit") + '\n');
        }
        else if (err != null) {
          System.out.println('\n' + err + '\n'); // server message
        }
        else {
          System.out.println('\n' + JavaInfo.getLocalizedText("JavaInfo.error_submit") + '\n');
        }
      }
      else if (input.equals("2")) {
        System.out.println("");
        String filename = null;
        while (filename == null) {
          filename = getInput(JavaInfo.getLocalizedText("JavaInfo.filename") + ' ', new String[0]);
          // A blank or all-whitespace name is rejected and the prompt repeats.
          if (filename.trim().length() == 0) filename = null;
        }
        
        File target = new File(filename);
        // Relative names are resolved against the working directory (user.dir).
        if (!target.isAbsolute()) {
          String workdir = System.getProperty("user.dir");
          target = new File(workdir + File.separator + filename);
        }
        
        if (target.exists()) {
          String text = JavaInfo.getLocalizedText("JavaInfo.askoverwrite");
          text = new String(JavaInfoUtils.replace(text.toCharArray(), "%FILE%", target.toString()));
          
          String yes = JavaInfo.getLocalizedText("JavaInfo.askyes");
          String no  = JavaInfo.getLocalizedText("JavaInfo.askno");
          
          input = getInput('\n' + text + ' ', new String[] { yes, no });
          // Only an answer equal to the localized "no" text keeps the existing file; the other
          // accepted answer overwrites it.
          if (input.toLowerCase().equals(no)) {
            System.out.println('\n' + JavaInfo.getLocalizedText("JavaInfo.notoverwritten"));
            return;
          }
        }
        
        // overwrite or create file ...
        FileOutputStream fstream = null;
        try {
          fstream = new FileOutputStream(target);
          fstream.write(data); 
          fstream.flush();
          fstream.close();
          System.out.println('\n' + JavaInfo.getLocalizedText("JavaInfo.ok_write") + '\n');
        }
        catch (Exception ex) {
          // Write errors are reported to the user and not rethrown, so the menu ends normally.
          System.out.println('\n' + JavaInfo.getLocalizedText("JavaInfo.error_write") + '\n');
        }
        finally {
          try {
            fstream.close();
          }
          catch (Exception ex) { }
        }
      }
    }
    catch (Exception ex) {
    }
  }
  
  
  /** One reader for all prompts, so that lines typed ahead stay buffered for the next prompt. */
  private static final BufferedReader br = new BufferedReader(new InputStreamReader(System.in));

  /**
   * Prints the prompt and reads one line, repeating until the line equals one of the expected
   * values. A null or empty array accepts any line. At the end of input it returns null.
   */
  private static String getInput(String output, String[] expected) {
    while (true) {
      System.out.print(output);
      
      try {
        String input = br.readLine();
        
        if (input == null || expected == null || expected.length < 1) return input;
        for (int i=0;i<expected.length;i++) {
          if (input.equals(expected[i])) return input;
        }
      }
      catch (Exception ex) { }
    }
  }
  
  /**
   * Lazily filled by the null checks below, so the class is looked up by name at most once.
   */
  static Class javaInfoClass;

  /** Same semantics as the ".class" syntax. */
  static Class classForName(String className)  {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class surfaces as an Error, matching what a ".class" literal would throw.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
  
  
  /** Invoked for mode "headless=false". */
  private static void processGUI() {
    // get application name and version information
    Class c;
    if (javaInfoClass == null) {
           c = classForName("com.lf.javainfo.gui.JavaInfo");
           javaInfoClass = c;
    }
        else
            c = javaInfoClass;

    String name = c.getName();
    // Keeps the simple name, e.g. "com.lf.javainfo.gui.JavaInfo" becomes "JavaInfo". It is the
    // window title if the properties cannot be loaded.
    name = name.substring( name.lastIndexOf('.') + 1 );

    String title = name;
    Properties props = new Properties();
    try {
      props.load(c.getResourceAsStream(PROPSPATH));
      title = props.getProperty("APPLICATION") + ' ' + props.getProperty("VERSION");
    }
    catch (Exception ex) { } 
    
    new JavaInfoView(props).showWindow(title);
  }
  
  /**
   * Produces one "key=VALUE\n" line per property in UTF-8: the key in lower case, the value in
   * upper case. For example, os.name=Linux becomes "os.name=LINUX\n". The order comes from
   * JavaInfoUtils.sort. Any exception makes the method return null.
   */
  public static byte[] normalizeProps(Properties props) {
    ByteArrayOutputStream bstream = new ByteArrayOutputStream();
    Collator collator = Collator.getInstance(Locale.US);
    collator.setStrength(Collator.PRIMARY);
    
    byte[] bs = null;
    try {
      Vector<String> sorter = JavaInfoUtils.sort(props);
      int size = props.size();
      // The loop runs props.size() times, so the sorted vector must hold at least that many keys.
      for (int i=0;i<size;i++) {
        String key = sorter.elementAt(i).toLowerCase();
        
        byte[] binaryline = (
            key + '=' + 
            (props.getProperty(sorter.elementAt(i), "")).toUpperCase() + '\n'
        ).getBytes("UTF-8");
        
        bstream.write(binaryline);
      }
      
      bstream.flush();
      bs = bstream.toByteArray();
    }
    catch (Exception ex) { }
    
    return bs;
  }
  
  
  /**
   * Prints usage information to standard out, using the language rules as specified
   * in the <i>-locale</i> option.
   */
  public static void printUsage() {
    // application name as application start command
    Class c;
    if (javaInfoClass == null) {
           c = classForName("com.lf.javainfo.gui.JavaInfo");
           javaInfoClass = c;
    }
        else
            c = javaInfoClass;
    String name = c.getName();
    // The lowercased simple name ("javainfo") is the command name substituted for %NAME% in the
    // usage text.
    name = (name.substring( name.lastIndexOf('.') + 1 )).toLowerCase();
    
    // line separator
    String sep = System.getProperty("line.separator");
    if (sep == null) sep = "\n";
    
    // localized usage text
    String msg = JavaInfo.getLocalizedText("JavaInfo.usage");
    msg = new String(JavaInfoUtils.replace(msg.toCharArray(), "%NAME%", name));
    // Newlines in the resource text are converted to the platform line separator.
    msg = new String(JavaInfoUtils.replace(msg.toCharArray(), "\n", sep));
    
    // print
    System.out.println(msg);
    printCopyright();
  }
  
  /** 
   * Prints copyright information to standard out.
   */
  public static void printCopyright() {
    System.out.println("Copyright (c) 2005-2013 Example Software. All rights reserved.");
  }
  
  private static void printVersion() {
    try {
      // read properties
      Properties props = new Properties();
      Class c;
      if (javaInfoClass == null) {
             c = classForName("com.lf.javainfo.gui.JavaInfo");
             javaInfoClass = c;
      }
          else
              c = javaInfoClass;
      // Any failure here, such as a missing resource, property or unparsable date, ends the method
      // silently with nothing printed.
      props.load(c.getResourceAsStream(PROPSPATH));

      // line separator
      String sep = System.getProperty("line.separator");
      if (sep == null) sep = "\n";
      
      String version = props.getProperty("VERSION");
      String build = props.getProperty("BUILD");
      String date  = props.getProperty("DATE");
      String pattern = props.getProperty("DATE_PATTERN");
      String locale = props.getProperty("DATE_LOCALE");
      
      // DATE is parsed with DATE_PATTERN in the DATE_LOCALE language and then reformatted as ISO
      // yyyy-MM-dd. The output reads "JavaInfo <VERSION> Build <BUILD> (yyyy-MM-dd)".
      SimpleDateFormat formatter = new SimpleDateFormat(pattern, new Locale(locale, ""));
      Date date1 = formatter.parse(date, new ParsePosition(0));
      
      formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
      String isodate = formatter.format(date1);
      
      String name = c.getName();
      name = name.substring( name.lastIndexOf('.') + 1 );
      
      String fullversion = name + ' ' + version + " Build " + build + " (" + isodate + ')';
      // print
      System.out.println(sep + fullversion + sep);
      printCopyright();
    }
    catch (Exception ex) { }
  }
  
  
  /** 
   * The main method, used for all user interfaces.
   *  
   * @param args The command line arguments.
   */
  public static void main(String[] args) throws IOException {
    boolean headless = false;
    try {
      // find locale option (-> output locale) 
      for (int i=0;i<args.length;i++) {
        // -locale is handled in a first pass so that usage and version text printed in the second
        // pass are already localized. An unknown value, or -locale given last with no value, is
        // ignored.
        if (args[i].equals("-locale")) {
          if (i+1 < args.length) {
            String locale = args[i+1];
            if (locale.equals("en")) Locale.setDefault(Locale.ENGLISH);
            else if (locale.equals("de")) {
              Locale.setDefault(Locale.GERMAN);
              // LF_LOCALE is sent to the upload service as its locale parameter.
              JavaInfoUtils.LF_LOCALE = "ger_DE";
            }
          }
        }
      }

      // default locale (override ...)
      if (Locale.getDefault().getLanguage().equals("de"))
        JavaInfoUtils.LF_LOCALE = "ger_DE";
      
      // the usual parameter dance
      for (int i=0;i<args.length;i++) {
        // Options are checked in argument order. The first of -help, -version or -stdout exits, so
        // any later options, including -headless, have no effect.
        if (args[i].equals("-help") || args[i].equals("-?")) {
          printUsage();
          System.exit(0);
        }
        else if (args[i].equals("-version")) {
          printVersion();
          System.exit(0);
        }
        else if (args[i].equals("-stdout")) {
          byte[] data;
          data = JavaInfoUtils.generateData();
          
          System.out.write(data); // to stdout
          System.exit(0);
        }
        else if (args[i].equals("-headless")) {
          headless = true;
        }
      }
      
      if (headless) processCLI();
      else processGUI();
    }
    catch (Exception ex) {
      // Any exception that escapes ends the process with status 1.
      System.exit(1);
    }
    
    // Headless mode exits explicitly. In GUI mode main returns and the AWT threads keep the
    // process alive until the window is closed.
    if (headless) System.exit(0);
  }

  /**
   * Delivery of resource string, according to current locale.
   * 
   * @param name  Name of the resource string.
   * @return the requested string value.
   */
  public static String getLocalizedText(String name) {
    // load resource bundle locale specific
    Class c;

    if (JavaInfo.javaInfoClass == null) {
           c = classForName("com.lf.javainfo.gui.JavaInfo");
           javaInfoClass = c;
    }
        else
            c = JavaInfo.javaInfoClass;

    // The bundle base name is the fully qualified class name, resolved for the current default
    // locale as set by -locale. A missing key throws MissingResourceException.
    ResourceBundle bundle = ResourceBundle.getBundle(c.getName(), new UTF8Control());
    return bundle.getString(name);
  }
}
