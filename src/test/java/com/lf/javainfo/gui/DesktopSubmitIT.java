/*
 * Integration tests that submit to the running web service from the desktop program, once headless
 * from the command line and once through the window. The headless test also checks that the stored
 * upload count grows by exactly one.
 */
package com.lf.javainfo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lf.javainfo.web.servlet.WebServiceIT;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Submits from the desktop program to the running web service. */
public class DesktopSubmitIT {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void headlessSubmitIsStored() throws Exception {
    // Counts stored uploads before and after, so the test holds even when the database already has
    // rows.
    int before = WebServiceIT.uploads();
    // Menu choice 1 submits. The program runs as a separate process in the temporary folder.
    assertTrue(JavaInfoTest.run(folder.getRoot(), "1\n", "-headless").contains("The data was submitted. Thank you!"));
    assertEquals(before + 1, WebServiceIT.uploads());
  }

  @Test
  public void windowSubmitShowsOk() throws Exception {
    JavaInfoView view = JavaInfoViewTest.openWindow();
    // The checkbox must be ticked first, because Submit is enabled only while it is ticked.
    SwingUtilities.invokeAndWait(JavaInfoViewTest.find(view, JCheckBox.class, null)::doClick);
    SwingUtilities.invokeAndWait(JavaInfoViewTest.find(view, AbstractButton.class, "Submit")::doClick);
    JavaInfoViewTest.awaitStatus(view, "The data was submitted. Thank you!");
  }
}
