package com.lf.javainfo.gui;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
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
      
      // getInput keeps prompting until the user enters exactly "1", "2" or "3".
      String input = getInput(JavaInfo.getLocalizedText("JavaInfo.choose") + ' ', new String[] { "1", "2", "3" });

      if (input.equals("1")) {
        String path = "http://jws.example/javainfo/upload?locale=" + JavaInfoUtils.LF_LOCALE; 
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
          String workdir = (String) System.getProperties().getProperty("user.dir");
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
        try {
          FileOutputStream fstream = new FileOutputStream(target);
          fstream.write(data); 
          fstream.flush();
          fstream.close();
          System.out.println('\n' + JavaInfo.getLocalizedText("JavaInfo.ok_write") + '\n');
        }
        catch (Exception ex) {
          // Write errors are reported to the user and not rethrown, so the menu ends normally.
          System.out.println('\n' + JavaInfo.getLocalizedText("JavaInfo.error_write") + '\n');
        }
      }
    }
    catch (Exception ex) {
    }
  }
  
  
  /**
   * Prints the prompt and reads one line, repeating until the line equals one of the expected
   * values. A null or empty array accepts any line.
   */
  private static String getInput(String output, String[] expected) {
    while (true) {
      System.out.print(output);
      
      BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
      try {
        String input = br.readLine();
        
        if (expected == null || expected.length < 1) return input;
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
    if (javaInfoClass == null) {
           c = classForName("com.lf.javainfo.gui.JavaInfo");
           javaInfoClass = c;
    }
        else
            c = javaInfoClass;
      props.load(c.getResourceAsStream(PROPSPATH));
      title = props.getProperty("APPLICATION") + ' ' + props.getProperty("VERSION");
    }
    catch (Exception ex) { } 
    
    // 1. create and layout frame
    Frame frame = new Frame(title);
    frame.setLayout(new BorderLayout(5, 5));
    
    // Empty panels fill the NORTH, WEST and EAST regions so the frame's 5-pixel gaps keep the text
    // area off those edges.
    Panel dummy = new Panel();
    dummy.setLayout(new BorderLayout(0, 0));
    frame.add(dummy, BorderLayout.NORTH);

    dummy = new Panel();
    dummy.setLayout(new BorderLayout(0, 0));
    frame.add(dummy, BorderLayout.WEST);
    
    dummy = new Panel();
    dummy.setLayout(new BorderLayout(0, 0));
    frame.add(dummy, BorderLayout.EAST);
    
    // center the frame ...
    Toolkit toolkit = frame.getToolkit();
    // The screen size is used below to center the window.
    Dimension dims = toolkit.getScreenSize(); // get current screen size

    // load application icon image
    if (javaInfoClass == null) {
           c = classForName("com.lf.javainfo.gui.JavaInfo");
           javaInfoClass = c;
    }
        else
            c = javaInfoClass;
    URL url = c.getResource(ICONPATH);
    Image image = Toolkit.getDefaultToolkit().getImage(url);
    frame.setIconImage(image);
      
    // JavaInfo text area
    TextArea textarea = new TextArea();
    // On Mac OS X the text area is added without a scroll pane
    if ((System.getProperty("os.name", "")).equals("Mac OS X")) { 
      textarea.setEditable(false);
      frame.add(textarea, BorderLayout.CENTER);
    }
    else {
      ScrollPane scroller = new ScrollPane();
      textarea.setEditable(false);
      scroller.add(textarea, BorderLayout.CENTER);
      
      frame.add(scroller, BorderLayout.CENTER);
    }
    
    // Button panel
    Panel bottom = new Panel(new BorderLayout(0, 0));
    Panel bottomright = new Panel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
    
    Button buttonSubmit = new Button(JavaInfo.getLocalizedText("JavaInfo.submit"));
    bottomright.add(buttonSubmit);
    
    Button buttonSave = new Button(JavaInfo.getLocalizedText("JavaInfo.saveas"));
    bottomright.add(buttonSave);
    
    Button buttonExit = new Button(JavaInfo.getLocalizedText("JavaInfo.exit"));
    bottomright.add(buttonExit);
    buttonExit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        System.exit(0);
      }
    } );

    bottom.add(bottomright, BorderLayout.EAST);
    
    Panel bottomleft = new Panel(new FlowLayout(FlowLayout.LEFT, 10, 10));
    Label copylabel = new Label("  Copyright (c) 2005-2013 Example Software. All rights reserved.");
    // The blank label reserves width so later status messages have room without relaying out the
    // row.
    Label msglabel = new Label("                                                  ");
    bottomleft.add(msglabel);
    bottom.add(copylabel, BorderLayout.NORTH);
    bottom.add(bottomleft, BorderLayout.WEST);
    
    frame.add(bottom, BorderLayout.SOUTH);
    
    // frame size and position
    frame.pack();
    int defaultWidth = 580;
    int defaultHeight = 420;
    int defaultX =  (int) ((dims.width - defaultWidth) / 2.0);
    // Centers the window and lifts it 10 pixels. For example, a 1920x1080 screen gives x =
    // (1920-580)/2 = 670 and y = (1080-420)/2 - 10 = 320.
    int defaultY =  (int) ((dims.height - defaultHeight) / 2.0) - 10;
    frame.setSize(defaultWidth, defaultHeight);
    frame.setLocation(defaultX, defaultY);
    
    // add closing listener
    WindowAdapter adapter = new WindowAdapter() {
      public void windowClosing(WindowEvent event) {
        System.exit(0);
      }
    };
    frame.addWindowListener(adapter);

    // collect info and display
    final byte[] data = JavaInfoUtils.generateData();
    // The text is decoded as UTF-8; if decoding fails, the area stays empty.
    try { textarea.setText( new String(data, "UTF-8") ); } catch (Exception ex) { }
    
    // layout done; add listeners ...
    buttonSave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        FileDialog dialog = new FileDialog(frame, JavaInfo.getLocalizedText("JavaInfo.saveas"), FileDialog.SAVE);
        dialog.setFile("props.xml");
        dialog.setVisible(true);
        // A null file name means the dialog was cancelled.
        if (dialog.getFile() == null) return;
        
        try { // write file 
          String sep = (String) System.getProperties().getProperty("file.separator");
          if (sep == null) sep = "/";
          File target = new File(dialog.getDirectory() + sep + dialog.getFile());
          FileOutputStream fstream = new FileOutputStream(target);
          fstream.write(data); 
          fstream.flush();
          fstream.close();
          setMessage(frame, msglabel, JavaInfo.getLocalizedText("JavaInfo.ok_write"), true, 10000);
        }
        catch (Exception ex) {
          setMessage(frame, msglabel, JavaInfo.getLocalizedText("JavaInfo.error_write"), false, 10000);
        }
      }
    } );

    buttonSubmit.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent event) {
        // The upload runs on its own thread so the AWT event thread stays responsive while waiting
        // for the server.
        final Thread thread = new Thread(new Runnable() { 
          public void run() {
            String err = null;
            try {
              // Both buttons stay disabled while the upload runs, so no second submit or save can
              // start. The finally block re-enables them on every path.
              buttonSubmit.setEnabled(false);
              buttonSave.setEnabled(false);
              URL url = new URL("http://jws.example/javainfo/upload?locale=" + JavaInfoUtils.LF_LOCALE);
              byte[] result = JavaInfoUtils.callWebServiceByPOST(url, data);
              err = JavaInfoUtils.checkResponse(result);
            }
            catch (Exception ex) {
              // interrupted by the watchdog thread
              if (ex instanceof InterruptedException) err = JavaInfo.getLocalizedText("JavaInfo.timeout");
            }
            finally {
              buttonSubmit.setEnabled(true);
              buttonSave.setEnabled(true);
              
              if (err != null && err.equals("OK")) {
                err = JavaInfo.getLocalizedText("JavaInfo.ok_submit");
                setMessage(frame, msglabel, err, true, 10000);
              }
              else if (err != null) {
                setMessage(frame, msglabel, err, false, 10000); // server message
              }
              else {
                err = JavaInfo.getLocalizedText("JavaInfo.error_submit");
                setMessage(frame, msglabel, err, false, 10000);
              }
            }
          }
        } );
        
        // call and start processing
        thread.start();
        
        // Watchdog: waits up to 10 seconds for the upload thread, then interrupts it if it is
        // still running.
        new Thread(new Runnable() {
          public void run() {
            try {
              thread.join(10000); // wait max. 10 seconds
            }
            catch (Exception ex) { }
            
            try { // cancel hanging process
              if (thread.isAlive()) thread.interrupt();
            }
            catch (Exception ex) { }
          }    
        } ).start();
      }
    } );

    frame.setVisible(true);
  }
  
  /**
   * Shows a status message in green on success and red otherwise. A background thread blanks it
   * after millis milliseconds, or at once if millis is negative.
   */
  private static void setMessage(final Frame frame, final Label label, String text, boolean success, final int millis) {
    if (success) label.setForeground(Color.green.darker());
    else label.setForeground(Color.red);
    
    // pad text to a fixed width
    while (text.length() < 60) text = text + " ";
    label.setText(text);
    if (!(System.getProperty("os.name", "")).equals("Mac OS X")) {
      frame.pack();
    }
    
    new Thread(new Runnable() {
      public void run() {
        try { 
          if (millis >= 0) Thread.sleep(millis); 
          
          // clear the message, keeping the fixed width
          String text = "";
          while (text.length() < 60) text = text + " ";
          label.setText(text); 
        }
        catch (Exception ex) { }
      }
    } ).start();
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
      Vector sorter = JavaInfoUtils.sort(props);
      int size = props.size();
      // The loop runs props.size() times, so the sorted vector must hold at least that many keys.
      for (int i=0;i<size;i++) {
        String key = ((String) sorter.elementAt(i)).toLowerCase();
        
        byte[] binaryline = (
            key + '=' + 
            (props.getProperty(key, "")).toUpperCase() + '\n'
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
    String sep = (String) System.getProperties().getProperty("line.separator");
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
      String sep = (String) System.getProperties().getProperty("line.separator");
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
      
      if (javaInfoClass == null) {
             c = classForName("com.lf.javainfo.gui.JavaInfo");
             javaInfoClass = c;
      }
          else
              c = javaInfoClass;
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
    ResourceBundle bundle = ResourceBundle.getBundle(c.getName());
    return bundle.getString(name);
  }
}
