/*
 * Lets the user pick a file to write to by combining the directory shown in a FileList view with a
 * file name typed into a text field. The selected file is always that directory joined with the
 * field's text. When the list reports a change through a property change event, the chosen entry's
 * name is copied into the field, and the button state and status line are refreshed. The text
 * field listens for edits only while it has focus. Pressing the button returns the path under
 * KEY_SELECTION with result code 1 and finishes the activity.
 */
package com.lf.android.javainfo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lf.android.javainfo.R;
import com.lf.android.javainfo.view.FileList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

public class FileChooser 
    extends Activity 
    implements PropertyChangeListener, TextWatcher, View.OnFocusChangeListener
{
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    super.setContentView(R.layout.filechooser);
    super.setTitle(super.getString(R.string.javainfo_chooser_title));

    FileList fl = (FileList)findViewById(R.id.filechooser_list);
    Button button = (Button)findViewById(R.id.filechooser_button);
    button.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        Intent intent = new Intent();
        Bundle data = new Bundle();
        // updateComps disables this button while getSelectedFile returns null, so a click normally
        // sends a real path rather than the text "null".
        data.putString(KEY_SELECTION, String.valueOf(getSelectedFile()));
        intent.putExtras(data);
        // Result code 1 is the value JavaInfo.onActivityResult tests before it reads the
        // selection.
        setResult(1, intent);
        finish();
      }
    });
    this.updateComps();

    File initialFile = null;
    Bundle data = super.getIntent().getExtras();
    if (data != null)
    {
      initialFile = new File(data.getString(KEY_INITIAL_DIR));
      // A missing path or a path that is not a directory falls back to the file system root below.
      if (!initialFile.exists() || !initialFile.isDirectory()) initialFile = null;
    }
    if (initialFile == null) initialFile = new File("/");
    
    // The listener is registered before setDirectory, so any event fired for the initial directory
    // already reaches propertyChange.
    fl.addPropertyChangeListener(this);
    fl.setDirectory(initialFile);

    TextView tv = (TextView)findViewById(R.id.filechooser_file);
    tv.setOnFocusChangeListener(this);
    tv.setText("props.xml");
    // This second refresh runs once both a directory and a default name are set, so the button and
    // status line reflect them.
    this.updateComps();
  }

  private void updateComps()
  {
    FileList fl = (FileList)findViewById(R.id.filechooser_list);
    TextView tv = (TextView)findViewById(R.id.filechooser_status);

    File file = this.getSelectedFile();

    Button button = (Button)findViewById(R.id.filechooser_button);
    if (file != null)
    {
      // An existing name enables the button only if it is a writable regular file, so a name that
      // matches a subdirectory disables it. A name that does not exist yet is always allowed.
      if (file.exists()) button.setEnabled(file.isFile() && file.canWrite());
      else button.setEnabled(true);
    }
    else button.setEnabled(false);

    File dir = fl.getDirectory();
    if (dir != null)
    {
      File[] files = dir.listFiles();
      // listFiles returns null for an unreadable directory or on an I/O error, and this is counted
      // as zero entries.
      if (files == null) files = new File[0];
      String text = super.getString(R.string.javainfo_chooser_type);
      text += " " + dir.getAbsolutePath();
      text += " (" + files.length + " ";
      // The singular text is used only for exactly one entry, and the plural text for 0 or for 2
      // and more.
      if (files.length == 1) text += super.getString(R.string.javainfo_chooser_entries_single) + ")";
      else text += super.getString(R.string.javainfo_chooser_entries_multi) + ")";
      tv.setText(text);
    }
    else tv.setText("");
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt)
  {
    TextView tvFile = (TextView)findViewById(R.id.filechooser_file);
    if (evt.getPropertyName().equals("SELECTION_CHANGED"))
    {
      File file = (File)evt.getNewValue();
      if (file != null) tvFile.setText(file.getName());
      else tvFile.setText("");
    }
    this.updateComps();
  }

  @Override
  public void onFocusChange(View view, boolean gains)
  {
    TextView tv = (TextView)view;
    // While the field is unfocused, setText from propertyChange does not reach afterTextChanged;
    // propertyChange refreshes by itself instead.
    if (gains) tv.addTextChangedListener(this);
    else tv.removeTextChangedListener(this);
  }

  @Override
  public void afterTextChanged(Editable s)
  {
    this.updateComps();
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
  }

  public File getSelectedFile()
  {
    TextView tv = (TextView)findViewById(R.id.filechooser_file);
    FileList fl = (FileList)findViewById(R.id.filechooser_list);
    File dir = fl.getDirectory();
    File file = null;
    if (dir != null)
    {
      String path = dir.getAbsolutePath();
      // The separator is added only when it is missing. For example, root "/" plus "props.xml"
      // gives "/props.xml", and "/sdcard" gives "/sdcard/props.xml".
      if (!path.endsWith(File.separator)) path += File.separator;
      file = new File(path + tv.getText());
    }
    return file;
  }

  public void onPause()
  {
    super.onPause();
    // Any pause ends the chooser, and no result is set, so JavaInfo sees no selection.
    super.finish();
  }

  public static final String KEY_INITIAL_DIR = "INITIAL_DIR";
  public static final String KEY_SELECTION = "SELECTION";
}
