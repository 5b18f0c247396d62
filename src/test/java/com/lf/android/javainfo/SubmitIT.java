/*
 * Integration tests that need the upload service to be running. Both the launcher screen and the
 * older screen in the activity package must show the green OK after Submit, which the shared
 * assertSubmit checks.
 */
package com.lf.android.javainfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher's Submit against the running upload service. */
@RunWith(RobolectricTestRunner.class)
public class SubmitIT {

  @Test
  public void submitShowsGreenOk() throws Exception {
    JavaInfoTest.assertSubmit(Robolectric.buildActivity(JavaInfo.class).setup().get(),
        R.string.javainfo_ok_submit, R.color.green);
  }

  @Test
  public void olderScreenSubmitShowsGreenOk() throws Exception {
    // This is the older activity with the same simple name, so it is named in full.
    JavaInfoTest.assertSubmit(Robolectric.buildActivity(com.lf.android.javainfo.activity.JavaInfo.class).setup().get(),
        R.string.javainfo_ok_submit, R.color.green);
  }
}
