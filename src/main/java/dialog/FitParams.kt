/*
 * Builds a themed alert dialog on the currently visible activity that reports sharing errors, asks
 * the user whether to send feedback, and manages one reusable progress spinner. showProgress
 * creates the spinner once and reuses it. Cancelling the spinner goes through onProgressCancelled,
 * which asks the shared HTTP client to cancel work tagged with this dialog. showFeedbackPrompt and
 * showError both reconfigure this same dialog's title, message and buttons before calling show, so
 * settings from an earlier call can carry over.
 */
package dialog

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Looper
import com.evernote.Evernote
import com.evernote.android.multishotcamera.R
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.google.gson.JsonArray
import http.HttpClient
import sharing.ShareManager

/**
 * The context is the activity that the service locator reports as visible when the instance is
 * constructed.
 */
open class FitParams :
        AlertDialog(ServiceLocator.visibility().activity, R.style.Base_Theme_Evernote_Light_Dialog) {
    enum class ErrorCode {
        NOT_LOGIN,
        EN_ACCOUNT,
        NET_ERROR,
        NOTE_LOCK,
        NOTE_SHARE_COUNT_LIMIT,
        PUBLIC_LINK_NOT_EXIST
    }

    /**
     * Null until the first showProgress call, then kept and reused for the life of this dialog.
     */
    private var progressDialog: ProgressDialog? = null

    val defaultMessage = ""
    val primaryCode = 4011
    val secondaryCode = 4001

    val guidKey = "guid"
    val shardIdKey = "shardId"
    val ownerIdKey = "ownerId"
    val spaceOwnerIdKey = "spaceOwnerId"

    fun showProgress() {
        // Any exception from building or showing the spinner is printed and swallowed, so callers
        // get no failure signal.
        try {
            if (progressDialog == null) {
                progressDialog = ProgressDialog(context).apply {
                    setMessage(context.getString(R.string.private_link_loading))
                    // Show an infinite progress spinner
                    isIndeterminate = true
                    setCanceledOnTouchOutside(false)
                    // The outer dialog, not the spinner, is passed on, so it becomes the tag
                    // handed to the HTTP client's cancel.
                    setOnCancelListener { onProgressCancelled(this@FitParams) }
                }
            }

            if (progressDialog!!.isShowing.not()) {
                progressDialog!!.show()
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    fun dismissProgress() {
        try {
            // Dismissal happens only on the main thread; a call from any other thread does
            // nothing.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (progressDialog != null && progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    private fun onProgressCancelled(dialog: DialogInterface) {
        val httpClient = HttpClient.getInstance()
        httpClient.cancel(dialog)
        progressDialog!!.dismiss()
    }

    /**
     * Both buttons are replaced each time, so repeated calls do not stack listeners.
     */
    fun showFeedbackPrompt(guid: String?, promptMessage: String?) {
        setTitle(context.resources.getString(R.string.share_boot_feedback_alert_title))
        setMessage(context.resources.getString(R.string.share_boot_feedback_alert_message))

        setButton(
                DialogInterface.BUTTON_POSITIVE,
                context.resources.getString(R.string.share_boot_feedback_alert_positive_button)
        ) { dialogInterface, which ->
            sendFeedbackReport(promptMessage, guid, dialogInterface, which)
        }

        setButton(
                DialogInterface.BUTTON_NEGATIVE,
                context.resources.getString(R.string.share_boot_feedback_alert_negative_button)
        ) { dialog, which -> dismissOnNegative(dialog, which) }

        show()
    }

    private fun sendFeedbackReport(
            promptMessage: String?,
            guid: String?,
            dialog: DialogInterface,
            which: Int
    ) {
        val userEmail = ServiceLocator.accountManager().activeOrDefault.getAccountInfo().email
        // The array holds the prompt message when it is non-null and is otherwise sent empty.
        val notification = JsonArray()
        if (promptMessage != null) {
            notification.add(promptMessage)
        }
        val urlName = guid
        // With a null guid nothing is sent and the dialog simply stays as it is.
        if (urlName != null) {
            // The active or default account's numeric user id is passed as a string.
            val noteDeliver = ServiceLocator.accountManager().activeOrDefault.getAccountInfo().userId.toString()
            ShareManager.getInstance().sendNotification(notification, userEmail, 6, urlName, noteDeliver)
        }
    }

    private fun dismissOnNegative(dialog: DialogInterface, which: Int) {
        dismiss()
    }

    fun showError(error: ErrorCode) {
        // Errors without a dialog message are only shown as a toast
        if (error != ErrorCode.NOT_LOGIN && error != ErrorCode.EN_ACCOUNT && error != ErrorCode.NOTE_LOCK &&
                error != ErrorCode.NOTE_SHARE_COUNT_LIMIT && error != ErrorCode.PUBLIC_LINK_NOT_EXIST) {
            ToastUtils.showText(Evernote.getAppContext().resources.getString(R.string.error_network_unavailable), 1)
            return
        }

        // Only NOTE_LOCK sets a title; for the other codes the dialog keeps whatever title it
        // already had, for example the feedback title from showFeedbackPrompt.
        val title = when (error) {
            ErrorCode.NOTE_LOCK -> R.string.share_locked_title
            else -> -1
        }

        val message = when (error) {
            ErrorCode.NOT_LOGIN -> R.string.bootstrap_err_not_auth
            ErrorCode.EN_ACCOUNT -> R.string.share_bad_en
            ErrorCode.NOTE_LOCK -> R.string.share_locked_message
            ErrorCode.NOTE_SHARE_COUNT_LIMIT -> R.string.share_count_limit
            ErrorCode.PUBLIC_LINK_NOT_EXIST -> R.string.view_shared_note_fail
            else -> -1
        }
        if (title != -1) {
            setTitle(context.resources.getString(title))
        }

        val showMessage = when (message) {
            -1 -> defaultMessage
            else -> {
                context.resources.getString(message)
            }
        }
        setMessage(showMessage)

        // This replaces only the positive button, so a negative button added earlier by
        // showFeedbackPrompt stays on the dialog.
        setButton(DialogInterface.BUTTON_POSITIVE, context.resources.getString(R.string.button_ok)) {
            dialog, which -> dismissOnPositive(dialog, which)
        }

        show()
    }

    private fun dismissOnPositive(dialog: DialogInterface, which: Int) {
        dismiss()
    }
}
