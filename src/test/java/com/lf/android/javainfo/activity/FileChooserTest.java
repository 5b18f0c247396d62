/*
 * Robolectric tests of FileChooser started in a temporary folder. They cover the order of the
 * list, opening and leaving a folder, returning a tapped file, the button's tie to the name field,
 * and FileList's static helpers for sorting, permission strings, sizes and null-aware equality.
 */
package com.lf.android.javainfo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lf.android.javainfo.R;
import com.lf.android.javainfo.view.FileList;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** FileChooser with its FileList, and FileList's rules. */
@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private FileChooser chooser;
  private FileList list;
  private TextView name;

  @Before
  public void open() throws Exception {
    // Entries are created out of name order, so the expected rows can only come from the list's
    // own sorting.
    folder.newFile("b.txt");
    folder.newFolder("z");
    folder.newFile("a.txt");
    // KEY_INITIAL_DIR makes the chooser open on the temporary folder instead of its default
    // folder.
    Intent intent = new Intent().putExtra(FileChooser.KEY_INITIAL_DIR, folder.getRoot().getPath());
    chooser = Robolectric.buildActivity(FileChooser.class, intent).setup().get();
    list = chooser.findViewById(R.id.filechooser_list);
    name = chooser.findViewById(R.id.filechooser_file);
  }

  private String rows() {
    ListAdapter adapter = list.getAdapter();
    StringBuilder rows = new StringBuilder();
    // Joins each adapter item's file name with spaces. The parent row's name is "..".
    for (int i = 0; i < adapter.getCount(); i++) rows.append(((File) adapter.getItem(i)).getName()).append(' ');
    return rows.toString().trim();
  }

  @Test
  public void listsParentThenFoldersThenFiles() {
    // The parent row comes first, then folders, then files by name. The status counts 3 entries,
    // so the parent row is left out of the count.
    assertEquals(".. z a.txt b.txt", rows());
    assertEquals("Folder " + folder.getRoot().getAbsolutePath() + " (3 entries)",
        ((TextView) chooser.findViewById(R.id.filechooser_status)).getText().toString());
    // Before any tap, the name field holds the default props.xml, and so the button is on.
    assertEquals("props.xml", name.getText().toString());
    assertTrue(chooser.findViewById(R.id.filechooser_button).isEnabled());
  }

  @Test
  public void opensFolderAndClimbsBack() {
    // Position 1 is folder z. It is empty, so only the parent row remains, and position 0 climbs
    // back to the root.
    list.performItemClick(null, 1, 1);
    assertEquals(new File(folder.getRoot(), "z"), list.getDirectory());
    assertEquals("..", rows());
    list.performItemClick(null, 0, 0);
    assertEquals(folder.getRoot(), list.getDirectory());
  }

  @Test
  public void tappedFileNamesTheFieldAndIsReturned() {
    // Position 3 is b.txt, after "..", z and a.txt.
    list.performItemClick(null, 3, 3);
    assertEquals("b.txt", name.getText().toString());
    chooser.findViewById(R.id.filechooser_button).performClick();
    // Code 1 equals Activity.RESULT_FIRST_USER. The chosen path comes back under KEY_SELECTION.
    assertEquals(1, shadowOf(chooser).getResultCode());
    assertEquals(new File(folder.getRoot(), "b.txt").getPath(),
        shadowOf(chooser).getResultIntent().getStringExtra(FileChooser.KEY_SELECTION));
    assertTrue(chooser.isFinishing());
  }

  @Test
  public void buttonOffForEmptyName() {
    name.requestFocus();
    name.setText("");
    // The button follows the field's text: off while it is empty, on again once a name is typed.
    assertFalse(chooser.findViewById(R.id.filechooser_button).isEnabled());
    name.setText("new.xml");
    assertTrue(chooser.findViewById(R.id.filechooser_button).isEnabled());
  }

  @Test
  public void fileListRules() throws Exception {
    File dir = folder.newFolder("d");
    // With true, the folder d sorts ahead of the files, and the files sort by name.
    File[] sorted = FileList.sortFilesWindows(new File[] {new File(folder.getRoot(), "b.txt"), dir,
        new File(folder.getRoot(), "a.txt")}, true);
    assertEquals("d a.txt b.txt", sorted[0].getName() + " " + sorted[1].getName() + " " + sorted[2].getName());
    // A folder gives drwx, a readable and writable file gives -rwx, and a missing file gives ---x.
    assertEquals("drwx", FileList.getDRWX(dir));
    assertEquals("---x", FileList.getDRWX(new File(dir, "missing")));
    assertEquals("-rwx", FileList.getDRWX(new File(folder.getRoot(), "a.txt")));
    // Zero bytes still shows as 1 KB, and 3000 bytes shows as 2 KB.
    assertEquals("1 KB", FileList.generateShortKB(0));
    assertEquals("2 KB", FileList.generateShortKB(3000));
    // True when both are null or both are equal files, false when only one side is null.
    assertTrue(FileList.equalsNull(null, null));
    assertTrue(FileList.equalsNull(dir, new File(dir.getPath())));
    assertFalse(FileList.equalsNull(dir, null));
    assertFalse(FileList.equalsNull(null, dir));
  }
}
