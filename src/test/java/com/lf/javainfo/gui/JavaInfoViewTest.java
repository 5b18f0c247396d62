/*
 * Swing tests of the main window that JavaInfo.main opens without options, which needs a display.
 * The window is opened once for the class and shared by its tests. The static helpers find
 * components by type and button text and wait for a status label, and DesktopSubmitIT uses them
 * too. Clicks and file-chooser steps run on the event thread through invokeAndWait.
 */
package com.lf.javainfo.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The main window as main opens it, under an X server. */
public class JavaInfoViewTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Shared by every test here, so a test that changes the window's state affects the tests after
   * it.
   */
  static JavaInfoView view;

  @BeforeClass
  public static void open() throws Exception {
    view = openWindow();
  }

  /** Starts the program without options and returns its window. */
  static JavaInfoView openWindow() throws Exception {
    JavaInfo.main(new String[0]);
    for (Frame frame : Frame.getFrames()) {
      // Takes the first visible JavaInfoView among all frames of the JVM.
      if (frame instanceof JavaInfoView && frame.isVisible()) return (JavaInfoView) frame;
    }
    throw new AssertionError("no window");
  }

  /** The first component of the type, and with the text where one is given. */
  static <T extends Component> T find(Container container, Class<T> type, String text) {
    for (Component child : container.getComponents()) {
      // A text is compared through AbstractButton, so a text may only be given when searching for
      // button types.
      if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
        return type.cast(child);
      }
      if (child instanceof Container) {
        // The search is depth-first: a nested match is returned before later siblings are checked.
        T found = find((Container) child, type, text);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** Waits up to 15 s for a label of the window to show the text. */
  static void awaitStatus(Container window, String text) throws InterruptedException {
    // Waits at most 150 × 100 ms = 15 s.
    for (int i = 0; i < 150; i++) {
      if (hasLabel(window, text)) return;
      Thread.sleep(100);
    }
    throw new AssertionError("no status " + text);
  }

  private static boolean hasLabel(Container container, String text) {
    for (Component child : container.getComponents()) {
      // Label text is trimmed before comparing, so padded status text still matches.
      if (child instanceof JLabel && text.equals(((JLabel) child).getText().trim())) return true;
      if (child instanceof Container && hasLabel((Container) child, text)) return true;
    }
    return false;
  }

  @Test
  public void showsDataAndEnablesSubmitOnlyWhileTicked() throws Exception {
    assertEquals("JavaInfo 3.2", view.getTitle());
    JTextArea text = find(view, JTextArea.class, null);
    assertTrue(text.getText().contains("<comment>JavaInfo</comment>"));
    assertFalse(text.isEditable());
    AbstractButton submit = find(view, AbstractButton.class, "Submit");
    JCheckBox agree = find(view, JCheckBox.class, null);
    // Submit starts disabled. The first click on the checkbox enables it, and the second disables
    // it again.
    assertFalse(submit.isEnabled());
    SwingUtilities.invokeAndWait(agree::doClick);
    assertTrue(submit.isEnabled());
    SwingUtilities.invokeAndWait(agree::doClick);
    assertFalse(submit.isEnabled());
  }

  @Test
  public void savesThroughSaveAs() throws Exception {
    SwingUtilities.invokeAndWait(find(view, AbstractButton.class, "Save As...")::doClick);
    JFileChooser chooser = null;
    // Polls for up to 15 s for another showing window that holds a JFileChooser.
    for (int i = 0; i < 150 && chooser == null; i++) {
      Thread.sleep(100);
      for (Window window : Window.getWindows()) {
        if (window.isShowing() && window != view) chooser = find(window, JFileChooser.class, null);
      }
    }
    // The chooser opens with props.xml as its proposed file name.
    assertEquals("props.xml", chooser.getSelectedFile().getName());
    File target = new File(folder.getRoot(), "props.xml");
    JFileChooser dialog = chooser;
    // Selecting and approving run on the event thread, as Swing requires.
    SwingUtilities.invokeAndWait(() -> {
      dialog.setSelectedFile(target);
      dialog.approveSelection();
    });
    awaitStatus(view, "The data was saved.");
    // The saved bytes must equal the text area's content encoded as UTF-8.
    assertArrayEquals(find(view, JTextArea.class, null).getText().getBytes(StandardCharsets.UTF_8),
        Files.readAllBytes(target.toPath()));
  }
}
