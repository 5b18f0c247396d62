/*
 * Builds a single window that shows a block of generated report data. It lets the user save that
 * data to a file or, after ticking an agreement box, POST it to a web service, and reports
 * outcomes in a status label. The constructor only builds the widget tree through initComponents.
 * showWindow must then be called to localize texts, size and center the frame, generate the data
 * and wire the listeners, and it ends by making the window visible. The one byte array made in
 * showWindow feeds the text area, the save handler and the submit handler.
 */
package com.lf.javainfo.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.URL;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class JavaInfoView extends JFrame {
    private JToolBar toolBar1;
    private JButton btnPolicy;
    private JTextArea taProps;
    private JButton btnSubmit;
    private JButton btnSave;
    private JButton btnExit;
    private JCheckBox chkAgree;
    protected Properties props;
    private JLabel lblStatus;
    private JLabel lblCopyright;
    private JPanel pnlMain;
    private JLabel lblWest;
    private JLabel lblEast;
    private JLabel lblNorth;
    private JPanel panel5;

    /**
     * Only builds and nests the components; nothing is localized, wired or shown until showWindow
     * runs.
     */
    public JavaInfoView(Properties props) {
        this.props = props;
        initComponents();
    }

    /**
     * Meant to run once after construction: it replaces the placeholder texts from initComponents
     * and adds listeners, so a second call would register every listener twice.
     */
    protected void showWindow(String title) {
        chkAgree.setText(JavaInfo.getLocalizedText("JavaInfo.agree"));
        btnPolicy.setText(JavaInfo.getLocalizedText("JavaInfo.policy"));
        btnSubmit.setText(JavaInfo.getLocalizedText("JavaInfo.submit"));
        btnSave.setText(JavaInfo.getLocalizedText("JavaInfo.saveas"));
        btnExit.setText(JavaInfo.getLocalizedText("JavaInfo.exit"));

        setTitle(title);

        URL imgURL = JavaInfo.class.getResource("/com/lf/javainfo/resource/cup_32.png");
        Image img = Toolkit.getDefaultToolkit().getImage(imgURL);
        setIconImage(img);

        setContentPane(pnlMain);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);


        // pack lays out the content first; the fixed 580x420 size set just below then overrides
        // the packed size.
        pack();

        Dimension screenSize = getToolkit().getScreenSize();
        // Centers the fixed 580x420 frame on the screen, shifted 10 pixels up; on a 1920x1080
        // screen left = (1920-580)/2 = 670 and top = (1080-420)/2 - 10 = 320.
        int left = (int) ((screenSize.width - 580) / 2.0);
        int top = (int) ((screenSize.height - 420) / 2.0) - 10;
        setSize(580, 420);
        setLocation(left, top);

        // An empty message padded to 60 spaces, cleared again after 1 ms, starts the status label
        // in its blank state.
        setMessage(lblStatus, "", true, 0x01);

        String s = "JavaInfo (c) 2005-2026 Example Vendor Co. All rights reserved.";
        s = s.replaceFirst("([(]c[)])", "&copy;");
        lblCopyright.setText("<html>&nbsp;<i><font size='2'>" + s + "</font></i></html>");

        // Generated once, so the text shown, the file saved and the request body always hold the
        // same bytes.
        byte[] data = JavaInfoUtils.generateData(JavaInfo.JAVAINFO_APP_NAME);

        try {
            // If decoding throws, the text area keeps its previous, empty text.
            taProps.setText(new String(data, "UTF-8"));
        } catch (Exception ex) {}


        // Closing the window ends the whole JVM, which also stops any submitter or message thread
        // still running.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });

        btnExit.addActionListener(e -> {
            System.exit(0);
        });

        btnSave.addActionListener(e -> {
            // Saving is queued on the event thread, so the button handler returns immediately and
            // the dialog is built and shown where Swing expects it.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Single-file save dialog, preset to props.xml in the chooser's default
                    // directory.
                    JFileChooser fc = new JFileChooser();
                    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                    fc.setMultiSelectionEnabled(false);
                    fc.setSelectedFile(new File("props.xml"));
                    fc.setDialogTitle(JavaInfo.getLocalizedText("JavaInfo.saveas"));

                    Dimension sz = fc.getSize();
                    fc.setLocation(centerForWindow(JavaInfoView.this, sz.width, sz.height));

                    // Cancel, close or error returns without writing and leaves the status label
                    // unchanged.
                    if (fc.showSaveDialog(JavaInfoView.this) != JFileChooser.APPROVE_OPTION) return;
                    File selectedFile = fc.getSelectedFile();

                    FileOutputStream fos = null;
                    try {
                        // An existing file at the chosen path is overwritten without asking.
                        fos = new FileOutputStream(selectedFile);
                        fos.write(data);
                        fos.flush();
                        fos.close();

                        // Green text for 10 seconds on success; any exception while opening or
                        // writing shows a red error for the same time instead.
                        setMessage(lblStatus, JavaInfo.getLocalizedText("JavaInfo.ok_write"), true, 10000);
                    } catch (Exception x) {
                        setMessage(lblStatus, JavaInfo.getLocalizedText("JavaInfo.error_write"), false, 10000);
                    } finally {
                        try {
                            fos.close();
                        } catch (Exception x) {}
                    }
                }
            });
        });

        btnSubmit.addActionListener(e -> {
            // The request runs on its own thread so the event thread is not blocked; a second
            // monitor thread started below enforces a time limit.
            Thread t = new Thread(() -> {
                // Both buttons stay disabled while a request is in flight and are re-enabled on
                // every exit path below, Submit only while the agreement box is ticked.
                btnSubmit.setEnabled(false);
                btnSave.setEnabled(false);
                String result;
                try {
                    URL url = new URL(JavaInfo.SERVLET_URL + "?locale=" + JavaInfoUtils.LF_LOCALE);
                    // An exact "OK" from checkResponse counts as success, any other non-null text
                    // is shown as is in red, and null falls back to the generic error.
                    result = JavaInfoUtils.checkResponse(JavaInfoUtils.callWebServiceByPOST(url, data));
                } catch (Exception ex) {
                    // An InterruptedException, as produced when the monitor interrupts a blocking
                    // call, becomes the localized timeout text; any other exception becomes null.
                    if (ex instanceof InterruptedException) {
                        result = JavaInfo.getLocalizedText("JavaInfo.timeout");
                    } else {
                        result = null;
                    }
                } catch (Throwable th) {
                    // For throwables that are not exceptions, buttons and status are restored
                    // before rethrowing, so the UI is not left disabled.
                    btnSubmit.setEnabled(chkAgree.isSelected());
                    btnSave.setEnabled(true);
                    setMessage(lblStatus, JavaInfo.getLocalizedText("JavaInfo.error_submit"), false, 10000);
                    throw th;
                }
                // Submit comes back only if the box is still ticked, since the user may have
                // unticked it during the request.
                btnSubmit.setEnabled(chkAgree.isSelected());
                btnSave.setEnabled(true);
                if (result != null && result.equals("OK")) {
                    setMessage(lblStatus, JavaInfo.getLocalizedText("JavaInfo.ok_submit"), true, 10000);
                } else if (result != null) {
                    setMessage(lblStatus, result, false, 10000);
                } else {
                    setMessage(lblStatus, JavaInfo.getLocalizedText("JavaInfo.error_submit"), false, 10000);
                }
            }, "[javainfo] Submitter");
            t.start();

            // Interrupt the submitter if it has not finished within 10 seconds
            new Thread(() -> {
                try {
                    // Waits at most 10 seconds; if the submitter is still alive after that it is
                    // interrupted, otherwise this thread just ends.
                    t.join(10000);
                } catch (Exception x) {}

                try {
                    if (t.isAlive()) {
                        t.interrupt();
                    }
                } catch (Exception x) {}
            }, "[javainfo] Submitter Monitor").start();
        });

        btnPolicy.addActionListener(e -> {
            try {
                // Without desktop support, or if opening the browser fails, the button does
                // nothing.
                if (Desktop.isDesktopSupported()) {
                    Desktop.getDesktop().browse(new URI(JavaInfo.POLICY_URL));
                }
            } catch (Exception x) {}
        });

        // Submit is usable only while the box is ticked; it starts disabled in initComponents.
        chkAgree.addActionListener(e -> {
            btnSubmit.setEnabled(chkAgree.isSelected());
        });


        setVisible(true);
    }

    /**
     * Returns the top-left corner that centers a width x height box over the window, or over the
     * screen when window is null. For a window at (100,50) sized 580x420 and a 400x300 box, x =
     * 290+100-200 = 190 and y = 210+50-150 = 110.
     */
    public static Point centerForWindow(Window window, int width, int height) {
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension sz = (window != null)? window.getSize() : tk.getScreenSize();
        Point location = (window != null)? window.getLocation() : new Point(0, 0);
        int x = sz.width / 2 + location.x;
        int y = sz.height / 2 + location.y;
        // Clamping stops a box larger than the area from starting left of or above the origin.
        x = Math.max(0, x - width / 2);
        y = Math.max(0, y - height / 2);
        return new Point(x, y);
    }

    /**
     * Colors the label green on success and red otherwise, and pads the text with spaces to at
     * least 60 characters. A background thread then blanks it after ms milliseconds, or at once
     * when ms is negative.
     */
    private static void setMessage(final JLabel lbl, final String msg, final boolean success, final int ms) {
        if (success) lbl.setForeground(Color.GREEN.darker());
        else lbl.setForeground(Color.RED);
        StringBuilder sb = new StringBuilder(msg);
        while (sb.length() < 60) sb.append(" ");
        final String text = sb.toString();
        lbl.setText(text);
        // Blank the label again after the given delay, unless a newer message replaced this one
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ms >= 0) Thread.sleep(ms);
                    sb.setLength(0);
                    while (sb.length() < 60) sb.append(" ");
                    // Blanking to 60 spaces happens only if the label still shows this exact text,
                    // so a newer message set meanwhile is left alone.
                    if (lbl.getText().equals(text)) lbl.setText(sb.toString());
                } catch (Exception x) {}
            }
        }, "[javainfo] Message Setter").start();
    }

    private void initComponents() {
        pnlMain = new JPanel();
        JScrollPane scrollPane1 = new JScrollPane();
        taProps = new JTextArea();
        JPanel panel4 = new JPanel();
        JPanel panel2 = new JPanel();
        lblCopyright = new JLabel();
        panel5 = new JPanel();
        chkAgree = new JCheckBox();
        toolBar1 = new JToolBar();
        btnPolicy = new JButton();
        JPanel panel1 = new JPanel();
        lblStatus = new JLabel();
        JPanel panel3 = new JPanel();
        btnSubmit = new JButton();
        btnSave = new JButton();
        btnExit = new JButton();
        lblWest = new JLabel();
        lblEast = new JLabel();
        lblNorth = new JLabel();

        {
            pnlMain.setLayout(new BorderLayout(5, 0));

            {

                // Enabled but not editable keeps the text selectable and copyable while blocking
                // edits.
                taProps.setEnabled(true);
                taProps.setEditable(false);
                scrollPane1.setViewportView(taProps);
            }
            pnlMain.add(scrollPane1, BorderLayout.CENTER);

            {
                panel4.setBorder(new EmptyBorder(0, 5, 5, 0));
                panel4.setLayout(new BorderLayout());

                {
                    panel2.setLayout(new BorderLayout());

                    lblCopyright.setText("Copyright");
                    lblCopyright.setVerticalAlignment(SwingConstants.TOP);
                    panel2.add(lblCopyright, BorderLayout.NORTH);

                    {
                        panel5.setLayout(new FlowLayout(FlowLayout.RIGHT));

                        chkAgree.setText("I have read and accept the Privacy Policy");
                        panel5.add(chkAgree);

                        {
                            // Not floatable, so the policy button cannot be dragged out of the
                            // panel.
                            toolBar1.setFloatable(false);

                            btnPolicy.setText("Open...");
                            toolBar1.add(btnPolicy);
                        }
                        panel5.add(toolBar1);
                    }
                    panel2.add(panel5, BorderLayout.CENTER);
                }
                panel4.add(panel2, BorderLayout.CENTER);

                {
                    panel1.setLayout(new BorderLayout());
                    panel1.add(lblStatus, BorderLayout.CENTER);

                    {
                        panel3.setLayout(new FlowLayout());

                        btnSubmit.setText("Submit");
                        btnSubmit.setVerticalAlignment(SwingConstants.BOTTOM);
                        btnSubmit.setEnabled(false);
                        panel3.add(btnSubmit);

                        btnSave.setText("Save As...");
                        btnSave.setVerticalAlignment(SwingConstants.BOTTOM);
                        panel3.add(btnSave);

                        btnExit.setText("Exit");
                        btnExit.setVerticalAlignment(SwingConstants.BOTTOM);
                        panel3.add(btnExit);
                    }
                    panel1.add(panel3, BorderLayout.EAST);
                }
                panel4.add(panel1, BorderLayout.SOUTH);
            }
            pnlMain.add(panel4, BorderLayout.SOUTH);
            // These labels have no text and only take up the west, east and north regions.
            pnlMain.add(lblWest, BorderLayout.WEST);
            pnlMain.add(lblEast, BorderLayout.EAST);
            pnlMain.add(lblNorth, BorderLayout.NORTH);
        }
    }
}
