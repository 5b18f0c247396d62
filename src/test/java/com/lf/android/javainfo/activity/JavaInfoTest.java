/*
 * Robolectric tests of the older screen's Save As. Saving starts FileChooser for a result, and the
 * test builds that chooser itself, names the file, and hands its result back. A new file is
 * written at once. An existing file is written only after the overwrite question is confirmed, and
 * the written bytes must equal the shown text.
 */
package com.lf.android.javainfo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lf.android.javainfo.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The older screen: Save As through FileChooser. */
@RunWith(RobolectricTestRunner.class)
public class JavaInfoTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private final JavaInfo activity = Robolectric.buildActivity(JavaInfo.class).setup().get();

  /** Clicks Save As and picks the file in FileChooser, which starts in the folder. */
  private void saveAs(File target) {
    // The click only requests FileChooser, so the intent is captured and the chooser is built by
    // hand.
    activity.findViewById(R.id.javainfo_button_saveas).performClick();
    Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(FileChooser.class.getName(), started.getComponent().getClassName());
    // Keeps the started intent's extras but starts the chooser in the target's folder.
    Intent intent = new Intent(started).putExtra(FileChooser.KEY_INITIAL_DIR, target.getParent());
    FileChooser chooser = Robolectric.buildActivity(FileChooser.class, intent).setup().get();
    ((TextView) chooser.findViewById(R.id.filechooser_file)).setText(target.getName());
    chooser.findViewById(R.id.filechooser_button).performClick();
    // Hands the chooser's result code and intent to the activity as if the chooser had finished.
    // Idling the looper then lets the write or the question appear.
    shadowOf(activity).receiveResult(started, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    shadowOf(Looper.getMainLooper()).idle();
  }

  private byte[] shownData() {
    // Uses the platform default charset to compare against the saved bytes.
    return ((TextView) activity.findViewById(R.id.javainfo_text)).getText().toString().getBytes();
  }

  @Test
  public void savesToNewFile() throws Exception {
    // A file that does not exist yet is written without a question, and the status shows the write
    // OK text.
    File target = new File(folder.getRoot(), "props.xml");
    saveAs(target);
    assertArrayEquals(shownData(), Files.readAllBytes(target.toPath()));
    assertEquals(activity.getString(R.string.javainfo_ok_write),
        ((TextView) activity.findViewById(R.id.javainfo_status)).getText().toString());
  }

  @Test
  public void asksBeforeOverwritingAndWritesOnApply() throws Exception {
    // newFile makes an existing, empty file. Its length staying 0 below proves nothing was written
    // before the confirmation.
    File target = folder.newFile("old.xml");
    saveAs(target);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(shadowOf(dialog).getMessage().toString().contains("old.xml"));
    assertEquals(0, target.length());
    // Only the positive button leads to the write, which runs once the looper is idled.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertArrayEquals(shownData(), Files.readAllBytes(target.toPath()));
    // a later question names the file then chosen, whatever its characters
    File other = folder.newFile("a$b.xml");
    saveAs(other);
    dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(shadowOf(dialog).getMessage().toString().contains("a$b.xml"));
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertArrayEquals(shownData(), Files.readAllBytes(other.toPath()));
  }
}
