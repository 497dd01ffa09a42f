/*
 * Shows the app's log text, which ShowLogTask loads on the thread pool, and lets the user copy it,
 * reload it or email the log file. self() writes the task's current content into the log view and
 * returns this activity. isExited reports the flag that onDestroy sets, and onDestroy also cancels
 * any running task. Copying and display read from whichever task the field holds last.
 */
package com.obnevio.scannable

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.component.ComponentFinder
import app.sharing.SharingUriResolver
import com.bun.miitmdid.R as BunR
import com.evernote.EvernoteComponent
import com.evernote.android.multishotcamera.R
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ShowLogTask
import com.evernote.util.ToastUtils
import java.io.File

open class MagicLogActivity : BetterFragmentActivity() {

    /**
     * Replaced on each refresh, so copying uses the content of the newest task.
     */
    private var logTask: ShowLogTask? = null

    /**
     * 通过邮件发送日志
     */
    private fun sendLogByEmail() {
        // The attachment is a share URI for filesDir/logs/log_main.txt, and it is null if no
        // resolver is found.
        val emailIntent = Intent(Intent.ACTION_SEND, Uri.parse("mailto:"))
        emailIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        emailIntent.type = "application/octet-stream"
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(BunR.string.app_name))
        emailIntent.putExtra(
            Intent.EXTRA_TEXT,
            getString(R.string.amsc_log_share_msg)
        ) // 正文
        val componentInterface = resolveLogFile()
        // 获取要发送的文件路径
        emailIntent.putExtra(
            Intent.EXTRA_STREAM, componentInterface?.getShareUri(
                File(filesDir.path + "/logs/log_main.txt")
            )
        )
        startActivityForResult(Intent.createChooser(emailIntent, "Send Email"), 1001)
    }

    private fun resolveLogFile(): SharingUriResolver? {
        // The component's pinLockManager serves as the SharingUriResolver for the log file.
        return ComponentFinder.getFromContext(this, EvernoteComponent::class.java).pinLockManager
    }

    private fun onBackClick(){
        finish()
        overridePendingTransition(0, R.anim.amsc_slide_out_bottom)
    }

    private fun copyLogToClipboard(){
        // With no task or no content yet, an empty string is copied.
        val content = logTask?.content ?: ""
        if (AppHelper.copyToClipboard(this, content)) {
            ToastUtils.showLong(R.string.ocr_toast_copy_success)
        } else {
            ToastUtils.showLong(R.string.ocr_toast_copy_fail)
        }
    }

    private fun refreshLog(){
        // The field now points to the new task.
        logTask = ShowLogTask(this)
        logTask!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun isExited(): Boolean {
        return mbIsExited
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_activity_log)

        findViewById<ImageView>(R.id.amsc_log_back)?.setOnClickListener { onBackClick() }
        logTask = ShowLogTask(this)
        // The activity is attached before the task starts.
        logTask!!.attachActivity(this)
        logTask!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        findViewById<TextView>(R.id.amsc_log_copy)?.setOnClickListener { copyLogToClipboard() }
        findViewById<ImageView>(R.id.amsc_log_refresh)?.setOnClickListener { refreshLog() }
        findViewById<TextView>(R.id.amsc_log_mail)?.setOnClickListener { sendLogByEmail() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelled with interrupt, then dropped, so no further content is read from it.
        logTask?.cancel(true)
        logTask = null
        // The flag is set after super.onDestroy, and from then on isExited returns true.
        mbIsExited = true
    }

    override fun self(): Activity {
        val logView = findViewById<TextView>(R.id.amsc_log_content)
        // A null content leaves the view empty.
        logView?.text = logTask?.content
        return this
    }
}
