/*
 * Shows a text report built by JavaInfoUtils and lets the user post it to a servlet. onCreate
 * fills deployProps from a raw properties resource and fills data, and both the about dialog and
 * submit read them later, so onCreate must run first. A submit runs the POST on a worker thread
 * while a second thread waits up to SECONDS seconds and interrupts the worker if it is still
 * alive. The outcome goes back to the UI thread as a colored status line, which a third thread
 * blanks after the same delay.
 */
package com.lf.android.javainfo

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import com.lf.javainfo.gui.JavaInfoUtils
import java.io.InputStream
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Properties

class JavaInfo : Activity() {

    /**
     * Stays empty if the deploy resource can't be read, so every later getProperty returns null
     * and the title reads "null null".
     */
    private lateinit var deployProps: Properties
    /**
     * Payload built once in onCreate and posted unchanged by submit; it is null if generateData
     * throws.
     */
    private var data: ByteArray? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.javainfo)
        deployProps = Properties()
        var inputStream: InputStream? = null
        try {
            inputStream = this.resources.openRawResource(R.raw.deploy)
            deployProps.load(inputStream)
            val appName = deployProps.getProperty("APPLICATION")
            val version = deployProps.getProperty("VERSION")
            this.title = "$appName $version"
        } catch (ignored: Exception) {}
        finally {
            try {
                inputStream?.close()
            } catch (ignored: Exception) {}
        }

        // Only a German default locale changes LF_LOCALE; submit later appends it to the servlet
        // URL as the locale parameter.
        if (Locale.getDefault().language == "de") {
            JavaInfoUtils.LF_LOCALE = "ger_DE"
        }

        // Both buttons stay disabled unless generateData returns a non-empty array, although the
        // menu can still open the about dialog.
        var enableButtons = false
        try {
            data = JavaInfoUtils.generateData(deployProps.getProperty("APPLICATION"))
            val textView = findViewById<TextView>(R.id.javainfo_text)
            try {
                // If data is null, the !! throws here and the inner catch swallows it, leaving the
                // text view unchanged.
                textView.text = String(data!!, charset("UTF-8"))
            } catch (ignored: Exception) {}
            if (data?.isNotEmpty() == true) {
                enableButtons = true
            }
        } catch (ignored: Exception) {}

        val buttonSubmit = findViewById<Button>(R.id.javainfo_button_submit)
        buttonSubmit.isEnabled = enableButtons
        buttonSubmit.setOnClickListener { submit() }

        val buttonAbout = findViewById<Button>(R.id.javainfo_button_about)
        buttonAbout.isEnabled = enableButtons
        buttonAbout.setOnClickListener { showDialog(ID_DIALOG_ABOUT) }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.javainfo, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.menu_about) {
            showDialog(ID_DIALOG_ABOUT)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    @Deprecated("Deprecated in Java")
    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    override fun onCreateDialog(id : Int): Dialog {
        var dialog: Dialog? = null
        // Only ID_DIALOG_ABOUT builds a dialog; any other id leaves dialog null and the final !!
        // throws.
        if (id == ID_DIALOG_ABOUT) {
            dialog = Dialog(this)
            dialog.setContentView(R.layout.about)
            dialog.setTitle(R.string.javainfo_about)

            val appName = deployProps.getProperty("APPLICATION")
            val version = deployProps.getProperty("VERSION")
            val build = deployProps.getProperty("BUILD")
            val date = deployProps.getProperty("DATE")
            val dateLocale = deployProps.getProperty("DATE_LOCALE")
            var buildDate: String? = null
            try {
                val sb = StringBuilder()
                // Removes characters 19 to 23 so the pattern below can parse it. For example, "Mon
                // Jan 05 14:30:00 CET 2024" becomes "Mon Jan 05 14:30:00 2024", which is then
                // formatted as "2024-01-05".
                sb.append(date.substring(0, 19))
                sb.append(" ")
                sb.append(date.substring(24))
                // DATE_LOCALE chooses the language of the day and month names. A parse failure, or
                // a null or too-short DATE, lands in the catch and leaves buildDate null, so the
                // date is simply left out of the text.
                val d: Date? = SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy",
                    Locale(dateLocale, "")).parse(sb.toString())
                val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                if (d != null) {
                    buildDate = dateFormat.format(d)
                }
            } catch (e1: Exception) {
                e1.printStackTrace()
            }

            var text = "\n$appName $version\nBuild $build"
            if (buildDate != null) {
                text += " ($buildDate)"
            }

            val textViewTop = dialog.findViewById<TextView>(R.id.about_top)
            try {
                textViewTop.text = text
            } catch (ignored: Exception) {}

            val copyright = "\u00A9 2005-2026 Example Software Ltd.\nAll rights reserved."
            val textViewBottom = dialog.findViewById<TextView>(R.id.about_bottom)
            try {
                textViewBottom.text = copyright
            } catch (ignored: Exception) {}
        }

        return dialog!!
    }

    private fun submit() {
        // The progress dialog is indeterminate and cancelable, and the worker's finally block
        // dismisses it.
        val progress = ProgressDialog.show(this, getString(R.string.javainfo_submit_title),
            getString(R.string.javainfo_submit_msg), true, true)

        val outThread = Thread({
            var result: String? = null
            try {
                // For example, a servlet URL with LF_LOCALE "ger_DE" gives
                // "<SERVLET_URL>?locale=ger_DE".
                val url = deployProps.getProperty("SERVLET_URL") +
                        "?locale=" + JavaInfoUtils.LF_LOCALE
                val response = JavaInfoUtils.callWebServiceByPOST(URL(url), data)
                result = JavaInfoUtils.checkResponse(response)
            } catch (e : Exception) {
                // Only an interrupt, as the monitor sends on timeout, gets the timeout message.
                // Any other failure leaves result null, which submitResult reports as a generic
                // error.
                if (e is InterruptedException) {
                    result = getString(R.string.javainfo_timeout)
                }
            } finally {
                // Runs on every path, so the dialog always closes and the UI always gets a result.
                // The value is copied into a val so the posted lambda sees a fixed snapshot.
                progress.dismiss()
                val finalResult = result
                runOnUiThread { submitResult(finalResult) }
            }
        }, "[javainfo] Submitter")
        outThread.start()

        // Interrupts the submitter if it has not finished in time
        val monitor = Thread({
            try {
                // Waits at most SECONDS * 1000 = 10000 ms, then interrupts the worker only if it
                // is still alive.
                outThread.join(SECONDS * 1000L)
            } catch (ignored: Exception) {}
            try {
                if (outThread.isAlive) {
                    outThread.interrupt()
                }
            } catch (ignored: Exception) {}
        }, "[javainfo] Submit Monitor")
        monitor.start()
    }

    private fun submitResult(result: String?) {
        // Only the exact string "OK" counts as success. Any other non-null response text is shown
        // as-is in red.
        val okToServlet = (result != null && result == "OK")
        val msg = when {
            okToServlet -> getString(R.string.javainfo_ok_submit)
            result == null -> getString(R.string.javainfo_error_submit)
            else -> result
        }
        setStatus(msg, okToServlet)
    }

    private fun setStatus(text: String, success: Boolean) {
        val statusLabel = findViewById<TextView>(R.id.javainfo_status)
        if (success) {
            statusLabel.setTextColor(resources.getColor(R.color.green))
        } else {
            statusLabel.setTextColor(resources.getColor(R.color.red))
        }
        statusLabel.text = text

        val cleanup = Thread({
            try {
                Thread.sleep(SECONDS * 1000L)
                // The label is blanked only if it still holds this text, so a newer status set
                // within the delay is not wiped.
                runOnUiThread {
                    if (statusLabel.text == text) {
                        statusLabel.text = " "
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, "[javainfo] Status Setter")
        cleanup.start()
    }

    override fun onPause() {
        super.onPause()
        val statusLabel = findViewById<TextView>(R.id.javainfo_status)
        // Clears any status when the activity is paused.
        statusLabel.text = ""
    }

    companion object {
        const val ID_DIALOG_ABOUT = 0
        const val SECONDS = 10
        const val THREAD_PREFIX = "[javainfo] "
    }
}
