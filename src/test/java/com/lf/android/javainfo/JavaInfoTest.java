/*
 * Robolectric tests of the launcher activity. They check its title, the system-property XML it
 * shows, the About dialog opened from both the button and the menu, and a Submit with no upload
 * service running. The shared assertSubmit helper is also used by SubmitIT.
 */
package com.lf.android.javainfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The launcher screen, as the manifest starts it. */
@RunWith(RobolectricTestRunner.class)
public class JavaInfoTest {

  /**
   * JUnit makes a new test instance for each test method, so every test gets its own activity.
   * That activity has been driven through setup, which runs create, start and resume.
   */
  private final JavaInfo activity = Robolectric.buildActivity(JavaInfo.class).setup().get();

  @Test
  public void showsTitleAndData() {
    assertEquals("JavaInfo 3.2", activity.getTitle().toString());
    String text = ((TextView) activity.findViewById(R.id.javainfo_text)).getText().toString();
    // The shown text is the Properties XML, whose comment carries the application name.
    assertTrue(text.contains("<comment>JavaInfo</comment>"));
    assertTrue(text.contains("<entry key=\"java.version\">"));
  }

  @Test
  public void aboutFromButton() {
    activity.findViewById(R.id.javainfo_button_about).performClick();
    assertAbout(ShadowDialog.getLatestDialog());
  }

  @Test
  public void aboutFromMenu() {
    shadowOf(activity).clickMenuItem(R.id.menu_about);
    assertAbout(ShadowDialog.getLatestDialog());
  }

  private static void assertAbout(Dialog dialog) {
    assertTrue(dialog.isShowing());
    // The top text starts with a line break and puts the version on one line and the build on the
    // next.
    assertEquals("\nJavaInfo 3.2\nBuild 412 (2026-12-15)",
        ((TextView) dialog.findViewById(R.id.about_top)).getText().toString());
    assertTrue(((TextView) dialog.findViewById(R.id.about_bottom)).getText().toString().contains("2005-2026"));
  }

  @Test
  public void submitWithoutServiceShowsRedError() throws Exception {
    // No service runs under the unit tests, so the upload fails and the status shows the submit
    // error in red.
    assertSubmit(activity, R.string.javainfo_error_submit, R.color.red);
  }

  /** Clicks Submit and waits for the status that the upload thread posts back. */
  static void assertSubmit(android.app.Activity activity, int text, int color) throws InterruptedException {
    activity.findViewById(R.id.javainfo_button_submit).performClick();
    TextView status = activity.findViewById(R.id.javainfo_status);
    // Polls for at most 150 × 100 ms = 15 s while the status is blank. Each pass idles the main
    // looper so that the status posted by the upload thread can run.
    for (int i = 0; i < 150 && status.getText().toString().trim().isEmpty(); i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(activity.getString(text), status.getText().toString());
    assertEquals(activity.getResources().getColor(color), status.getCurrentTextColor());
  }
}
