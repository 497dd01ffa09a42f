/*
 * Keeps one shared indeterminate progress dialog for the whole process. show() builds it lazily,
 * using the given activity or else the currently visible one, and then displays it if it is
 * hidden. dismiss() hides it and drops the reference, so the next show() builds a fresh dialog on
 * whatever activity is current then. Any exception thrown by either method is caught.
 */
package app.garnerel

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.util.Log
import com.evernote.Evernote
import com.evernote.android.multishotcamera.R
import com.evernote.util.ServiceLocator
import org.jetbrains.anko.AnkoLogger

object LoadingDialogHelper : AnkoLogger {
    private var dialog: ProgressDialog? = null

    private fun onCancel(di: DialogInterface) {
        // do nothing
    }

    fun isShowing(): Boolean {
        return dialog != null && dialog!!.isShowing
    }

    fun dismiss() {
        try {
            if(isShowing()) {
                dialog?.dismiss()
            }
            // The reference is cleared even when the dialog was not showing, so the next show()
            // always builds a new dialog.
            dialog = null
        } catch (e:Exception) {
            e.printStackTrace()
        }

    }

    fun show(activity: Activity? = null) {
        try {
            if(dialog == null) {
                val theActivity = activity ?: ServiceLocator.visibility().activity
                dialog = ProgressDialog(theActivity, R.style.Base_Theme_Evernote_Light_Dialog)
                dialog?.setMessage(Evernote.getAppContext().getString(R.string.loading_text))
                dialog?.isIndeterminate = true
                dialog?.setCanceledOnTouchOutside(false)
                dialog?.setOnCancelListener { di ->
                    onCancel(di)
                }
            }
            if(!isShowing()) {
                dialog?.show()
            }
        } catch (e: Exception) {
            val tag = loggerTag
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, e.toString())
            }
        }

    }
}
