/*
 * Builds a report with JavaInfoUtils.generateData, shows it as UTF-8 text, and offers two actions
 * on the same bytes: posting them to the SERVLET_URL from the raw deploy properties, or saving
 * them to a file picked in FileChooser. deployProps, loaded in onCreate, also supplies the title,
 * the upload URL and the about dialog's text. Saving runs through showFileChooser, then
 * onActivityResult, and then either the overwrite dialog, which reads storeTarget, or saveProps
 * directly. Both actions report through setStatus, which colours a status line and clears it after
 * a delay.
 */
package com.lf.android.javainfo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lf.android.javainfo.R;
import com.lf.javainfo.gui.JavaInfoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

public class JavaInfo 
    extends Activity
{
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    super.setContentView(R.layout.javainfo);
    InputStream is = null;

    // The Properties object is created before loading, so if the resource fails it stays empty and
    // later getProperty calls return null instead of failing on a null object.
    this.deployProps = new Properties();
    try
    {
      is = super.getResources().openRawResource(R.raw.deploy);
      this.deployProps.load(is);
      super.setTitle(this.deployProps.getProperty("APPLICATION") + " " 
          + this.deployProps.getProperty("VERSION"));
    }
    catch (Exception ex)
    {
      // ignored             
    }
    finally
    {
      try
      {
        is.close();
      }
      catch (Exception ex)
      {
        // ignored             
      }
    }

    Locale locale = Locale.getDefault();
    // Only a German default language changes LF_LOCALE; other languages keep the value
    // JavaInfoUtils already holds. This value is appended to the upload URL in submit.
    if (locale.getLanguage().equals("de")) JavaInfoUtils.LF_LOCALE = "ger_DE";
    
    boolean ready = false;
    try
    {
      this.data = JavaInfoUtils.generateData();
      TextView tv = (TextView)findViewById(R.id.javainfo_text);
      try
      {
        // A decoding failure only leaves the text view empty; it does not affect whether the
        // buttons are enabled.
        tv.setText(new String(this.data, "UTF-8"));
      }
      catch (Exception ex)
      {
        // ignore further processing
      }
      // Both actions need non-empty data. If generateData throws, ready stays false and both
      // buttons stay disabled.
      ready = this.data != null && this.data.length >= 1;
    }
    catch(Exception ex)
    { 
      // ignore exception      
    }
    
    Button button = (Button)findViewById(R.id.javainfo_button_submit);
    button.setEnabled(ready);
    button.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        submit();
      }
    });

    button = (Button)findViewById(R.id.javainfo_button_saveas);
    button.setEnabled(ready);
    button.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        showFileChooser();
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.javainfo, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean value = false;
    if (item.getItemId() == R.id.menu_about)
    {
      // showDialog builds the dialog through onCreateDialog on first use and reuses the cached
      // instance afterwards.
      super.showDialog(ID_DIALOG_ABOUT);
      value = true;
    }
    else value = super.onOptionsItemSelected(item);
    return value;
  }

  @Override
  protected Dialog onCreateDialog(int dialogId)
  {
    Dialog dialog = null;
    
    if (dialogId == ID_DIALOG_ABOUT)
    {
      dialog = new Dialog(this);
      dialog.setContentView(R.layout.about);
      dialog.setTitle(R.string.javainfo_about);

      String application = this.deployProps.getProperty("APPLICATION");
      String version = this.deployProps.getProperty("VERSION");
      String build = this.deployProps.getProperty("BUILD");
      String date = this.deployProps.getProperty("DATE");
      String datePattern = this.deployProps.getProperty("DATE_PATTERN");
      String dateLocale = this.deployProps.getProperty("DATE_LOCALE");
      String dateFmt = null;
      try
      {
        // drop the time zone part of the date before parsing
        String pattern = "EEE MMM dd HH:mm:ss yyyy";
        // Keeps characters 0 to 18 (weekday, month, day and time) and everything from index 24 on
        // (the year). It drops a three-letter zone and its spaces, as laid out in the output of
        // Date.toString.
        String trimmed = date.substring(0, 19) + " " + date.substring(24);
        Date parsed = new SimpleDateFormat(pattern, new Locale(dateLocale, "")).parse(trimmed);
        dateFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(parsed);
      }
      catch (Exception ex)
      {
        // A missing DATE, a string that is too short, or a parse error leaves dateFmt null, so the
        // build line is shown without a date.
        ex.printStackTrace();
      }
      StringBuilder text = new StringBuilder();
      text.append(application).append(' ')
          .append(version).append('\n')
          .append("Build ").append(build);
      if (dateFmt != null) text.append(" (").append(dateFmt).append(')');
      
      TextView tv = (TextView)dialog.findViewById(R.id.about_top);
      try
      {
        tv.setText(text.toString());
      }
      catch (Exception ex)
      {
        // ignore further processing
      }

      String line1 = "© 2005-2013 Example Vendor\nAll rights reserved.";
      text = new StringBuilder();
      text.append(line1);
      
      tv = (TextView)dialog.findViewById(R.id.about_bottom);
      try
      {
        tv.setText(text.toString());
      }
      catch (Exception ex)
      {
        // ignore further processing
      }
    }
    else if (dialogId == ID_DIALOG_OVERWRITE)
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      String msg = super.getString(R.string.javainfo_chooser_askoverwrite);
      // Only the file's name, not its full path, replaces the %FILE% placeholder.
      msg = msg.replace("%FILE%", this.storeTarget.getName());
      builder.setMessage(msg);

      // The dialog can't be dismissed with the back key, so the user must choose apply or cancel.
      builder.setCancelable(false);
      builder.setPositiveButton(R.string.javainfo_chooser_apply, 
          new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int id)
        {
          JavaInfo.this.saveProps(JavaInfo.this.storeTarget);
        }
      });
      builder.setNegativeButton(R.string.javainfo_chooser_cancel, 
          new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int id)
        {
          dialog.cancel();
        }
      });
      AlertDialog alert = builder.create();

      dialog = alert;
    }

    return dialog;
  }

  private void submit()
  {
    String title = super.getString(R.string.javainfo_submit_title);
    String msg = super.getString(R.string.javainfo_submit_msg);
    // The progress dialog is indeterminate and cancelable. Cancelling it only hides it; the upload
    // thread keeps running.
    final ProgressDialog progress = ProgressDialog.show(this, title, msg, true, true);
    
    final Thread thread = new Thread(new Runnable()
    {
      public void run()
      {
        String str = null;
        try
        {
          URL url = new URL(JavaInfo.this.deployProps.getProperty("SERVLET_URL")
              + "?locale=" + JavaInfoUtils.LF_LOCALE);
          byte[] reply = JavaInfoUtils.callWebServiceByPOST(url, JavaInfo.this.data);
          // A checked response of "OK" counts as success. Any other non-null string is shown to
          // the user as the message.
          str = JavaInfoUtils.checkResponse(reply);
        }
        catch (Exception ex)
        {
          // Only an InterruptedException, such as the one the watchdog below can cause, gets the
          // timeout text. Any other failure leaves str null, which later shows the generic error.
          if (ex instanceof InterruptedException) str = JavaInfo.this.getString(R.string.javainfo_timeout);
        }
        finally
        {
          // Dismissing in finally closes the progress dialog on success and on failure alike.
          progress.dismiss();
          final String final_str = str;
          // The status view is changed only on the UI thread, because this code runs on the worker
          // thread.
          JavaInfo.this.runOnUiThread(new Runnable()
          {
            public void run()
            {
              boolean ok = final_str != null && final_str.equals("OK");
              String text;
              if (ok) text = JavaInfo.this.getString(R.string.javainfo_ok_submit);
              else
              {
                if (final_str != null) text = final_str;
                else text = JavaInfo.this.getString(R.string.javainfo_error_submit);
              }
              JavaInfo.this.setStatus(text, ok, 10);
            }
          });
        }
      }
    });
    thread.start();
    
    // interrupt the upload if it takes longer than 10 seconds
    (new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          // Waits at most 10000 ms for the upload. The interrupt below only helps if the upload
          // code responds to interrupts.
          thread.join(10000);
        }
        catch (Exception ex)
        {
          // ignore & continue 
        }
        try
        {
          if (thread.isAlive()) thread.interrupt();
        }
        catch (Exception ex)
        {
          // ignore & continue 
        }
      }
    })).start();
  }

  private void setStatus(final String text, final boolean ok, final int seconds)
  {
    final TextView tv = (TextView)findViewById(R.id.javainfo_status);
    if (ok) tv.setTextColor(super.getResources().getColor(R.color.green));
    else tv.setTextColor(super.getResources().getColor(R.color.red));
    tv.setText(text);

    new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          // With the value 10 passed by every caller, this sleeps 10000 ms.
          Thread.sleep(seconds * 1000);
          JavaInfo.this.runOnUiThread(new Runnable()
          {
            public void run()
            {
              // The status is cleared only if it still shows this text, so a newer message from a
              // later call is not wiped by an older timer.
              if (tv.getText().equals(text)) tv.setText(" ");
            }
          });
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
    }).start();
  }
  
  private void showFileChooser()
  {
    Intent intent = new Intent();
    intent.setClass(this, FileChooser.class);
    File initDir = new File("/mnt/sdcard");
    // Falls back to the second location when the first one does not exist.
    if (!initDir.exists()) initDir = new File("/sdcard");
    Bundle data = new Bundle();
    data.putString(FileChooser.KEY_INITIAL_DIR, initDir.toString());
    intent.putExtras(data);
    super.startActivityForResult(intent, ID_FILE_CHOOSER);
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // 1 is FileChooser's success code; backing out of the chooser gives another code. requestCode
    // is not checked.
    if (resultCode == 1)
    {
      Bundle bundle = data.getExtras();
      if (bundle != null && bundle.containsKey(FileChooser.KEY_SELECTION))
      {
        File target = null;
        String selection = bundle.getString(FileChooser.KEY_SELECTION);
        if (selection != null)
        {
          target = new File(selection);
          this.storeTarget = target;
          // A dialog kept from an earlier question would still name that file.
          this.removeDialog(ID_DIALOG_OVERWRITE);
          // An existing file first needs confirmation in the overwrite dialog; a new file is
          // written at once.
          if (target.exists()) this.showDialog(ID_DIALOG_OVERWRITE);
          else this.saveProps(target);
        }
      }
    }
  }

  private void saveProps(File file)
  {
    FileOutputStream fos = null;
    try
    {
      // Opening without append truncates an existing file, which is why the overwrite dialog asks
      // first.
      fos = new FileOutputStream(file);
      fos.write(this.data);
      fos.flush();
      fos.close();
      this.setStatus(this.getString(R.string.javainfo_ok_write), true, 10);
    }
    catch (Exception ex)
    {
      this.setStatus(this.getString(R.string.javainfo_error_write), false, 10);
    }
    finally
    {
      try
      {
        fos.close();
      }
      catch (Exception ex)
      {
        // ignored             
      }
    }
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    
    TextView tv = (TextView)findViewById(R.id.javainfo_status);
    // Clearing the status here also means any pending timer in setStatus finds the text changed
    // and leaves it alone.
    tv.setText("");
  }
  
  /**
   * The generated report bytes, shared by the upload and by saving to a file.
   */
  private byte[] data = null;
  private Properties deployProps = null;
  /**
   * The file chosen in FileChooser, kept so the overwrite dialog's apply button can save to it
   * later.
   */
  private File storeTarget = null;
  
  public static final int ID_DIALOG_ABOUT = 0;
  /**
   * Used as the startActivityForResult request code, not as a dialog id.
   */
  public static final int ID_FILE_CHOOSER = 1;
  public static final int ID_DIALOG_OVERWRITE = 2;
}
