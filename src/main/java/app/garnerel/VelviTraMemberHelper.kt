/*
 * Drives joining a shared space. joinSpace checks the network, the active account and that
 * account's flag and restriction, then shows the shared loading dialog and asks the server for the
 * space's join state. The listener's report branches on that state: it sends a signed join request
 * whose result VelviTraJoinCallback handles, offers a permission-request dialog, or shows a locked
 * dialog. Each error handler first shows code 11017 as already joined and sends other codes to
 * handleJoinError, which code outside the class reaches through the companion's onJoinError.
 */
package app.garnerel

import android.app.AlertDialog
import android.text.TextUtils
import android.widget.Toast
import com.evernote.Evernote
import com.evernote.android.multishotcamera.R
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.obnevio.velvitra.request.VelviTraRequest
import com.obnevio.retrofit.error.ApiErrorHandler
import errorhandling.ErrorCallback
import errorhandling.ErrorListener
import org.jetbrains.anko.AnkoLogger
import share.roles.ErrorToaster

/**
 * Helper for Velvitra member management, like join, join request etc
 *
 */
class VelviTraMemberHelper {

    /**
     * These are the values report receives in args[0]: 0 means join directly, 1 means joining
     * needs a permission request, and 2 means the space is locked.
     */
    private val joinState = 0
    private val requestState = 1
    private val lockedState = 2

    /**
     * timestamp and key are passed unchanged to requestWithSignature. channel is only handed to
     * VelviTraJoinCallback for tracking.
     */
    fun joinSpace(spaceId: String, timestamp: String, key: String, channel: String) {
        val context = Evernote.getAppContext()
        if (AppHelper.isNetworkUnreachable(context)) {
            ToastUtils.showText(context.resources.getString(R.string.no_network_found), Toast.LENGTH_LONG)
            return
        }

        // Without an active account the call ends silently, with no toast or dialog.
        if (!ServiceLocator.accountManager().hasActiveAccount()) {
            return
        }

        if(!ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().isVelviTraEnabled()) {
            // The dialog is built on the currently visible activity rather than the app context,
            // because an AlertDialog needs an activity window.
            val builder = AlertDialog.Builder(ServiceLocator.visibility().activity, R.style.Base_Theme_Evernote_Light_Dialog)
                .setPositiveButton(R.string.got_it) { dialog, _ ->
                    dialog.dismiss()
                }
                .setMessage(R.string.dialog_en_account_message_velvitra)
                .setCancelable(false)
            builder.create().show()
            return
        }

        // Restricted accounts get a toast and no request is sent.
        if (ServiceLocator.accountManager().getActiveOrDefault().isVelviTraRestricted()) {
            ToastUtils.showLong(R.string.co_space_share_error_shard)
            return
        }

        // With null, a newly built dialog attaches to the currently visible activity. An existing
        // dialog is simply reused.
        LoadingDialogHelper.show(null)
        VelviTraRequest.getInstance().joinSpace(spaceId, object : ErrorListener {
            override fun onError(e: ApiErrorHandler.ApiException) {
                LoadingDialogHelper.dismiss()
                // Code 11017 is shown to the user as already joined rather than passed on as an
                // error.
                if( e != null && e.code == 11017) {
                    showAlreadyJoinedToast(spaceId)
                } else {
                    // The listener stops here whenever handleJoinError takes the code. It returns
                    // false only for code 0.
                    if(onJoinError(this@VelviTraMemberHelper, e?.code!!)) {
                        return
                    }
                    if(!TextUtils.isEmpty(e.message)) {
                    }
                }
            }

            override fun report(vararg args: Any?) {
                // args[0] carries the join state of the space
                try {
                    // A missing or non-Int args[0] throws here, and the empty catch ignores it, so
                    // no dialog or request follows. A state other than 0, 1 or 2 matches no branch
                    // either.
                    val state = args[0] as Int
                    if (state == joinState) {
                        // The loading dialog stays up during the signed request, and
                        // VelviTraJoinCallback handles the result.
                        VelviTraRequest.getInstance().requestWithSignature(spaceId, timestamp, key, VelviTraJoinCallback(this@VelviTraMemberHelper, spaceId, channel))
                    } else if(state == requestState) {
                        LoadingDialogHelper.dismiss()
                        showPermissionRequestDialog(spaceId, timestamp, key)
                    } else if(state == lockedState) {
                        LoadingDialogHelper.dismiss()
                        val builder = AlertDialog.Builder(ServiceLocator.visibility().activity, R.style.Base_Theme_Evernote_Light_Dialog)
                                .setPositiveButton(R.string.got_it) { dialog, _ ->
                                    dialog.dismiss()
                                }
                                .setTitle(R.string.co_space_locked)
                                .setMessage(R.string.co_space_no_premission)
                                .setCancelable(false)
                        builder.create().show()
                    }
                } catch (e: Exception) {
                }

            }
        })
    }

    fun showAlreadyJoinedToast(spaceId: String) {
        ToastUtils.showLong(R.string.velvitra_already_joined)
    }

    // returns true if the error code was handled
    private fun handleJoinError(code: Int) :Boolean {
        // The loading dialog is dismissed first for every code, including 0, so callers do not
        // need to dismiss it themselves.
        LoadingDialogHelper.dismiss()
        when(code) {
            // Code 0 returns false so the caller may act on it. Every other code returns true.
            0 -> return false
            11041 -> {
                ToastUtils.showLong(R.string.velvitra_not_allow_join_third_space)
                return true
            }
            11016 , 11037->{
                ToastUtils.showLong(R.string.velvitra_join_error)
                return true
            }
            11010, 11018->{
                val builder = AlertDialog.Builder(ServiceLocator.visibility().activity, R.style.Base_Theme_Evernote_Light_Dialog)
                        .setPositiveButton(R.string.got_it) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .setTitle(R.string.co_space_locked)
                        .setMessage(R.string.co_space_no_premission)
                        .setCancelable(false)
                builder.create().show()
                return true
            }
            else -> {
                // ErrorToaster gets the first chance at codes not listed here. If it shows
                // nothing, a generic toast is shown instead, and the result is true either way.
                if(ErrorToaster.showErrorToast(code)) {
                    return true
                }
                ToastUtils.showLong(R.string.unproper_operation)
                return true
            }
        }
    }


    /**
     * Asks the user to apply for permission. On confirm, it shows the loading dialog again and
     * sends the signed request with the same timestamp and key. onRetry then shows the sent
     * dialog, while errors are routed the same way as in the join flow.
     */
    private fun showPermissionRequestDialog(spaceId: String, timestamp: String, key: String) {
        val builder = AlertDialog.Builder(ServiceLocator.visibility().activity, R.style.Base_Theme_Evernote_Light_Dialog)
                .setPositiveButton(R.string.dialog_apply_permission_btn_ok) { _, _ ->
                    LoadingDialogHelper.show(null)
                    VelviTraRequest.getInstance().requestWithSignature(spaceId, timestamp, key, object : ErrorCallback {
                        override fun onRetry() {
                            LoadingDialogHelper.dismiss()
                            showPermissionSentDialog()
                        }

                        override fun onError(e: ApiErrorHandler.ApiException) {
                            LoadingDialogHelper.dismiss()
                            if( e.code == 11017) {
                                showAlreadyJoinedToast(spaceId)
                            } else {
                                onJoinError(this@VelviTraMemberHelper, e.code)
                            }
                        }

                    })
                }
                .setNegativeButton(R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                }
                .setTitle(R.string.dialog_apply_permission_btn_ok)
                .setMessage(R.string.co_space_request_permission_content)
                .setCancelable(false)
        builder.create().show()
    }

    private fun showPermissionSentDialog() {
        val builder = AlertDialog.Builder(ServiceLocator.visibility().activity, R.style.Base_Theme_Evernote_Light_Dialog)
                .setPositiveButton(R.string.got_it) { dialog, _ ->
                    dialog.dismiss()
                }
                .setTitle(R.string.co_space_sent_successfully)
                .setMessage(R.string.co_space_request_approved)
                .setCancelable(false)
        builder.create().show()
    }



    companion object : AnkoLogger {
        @Volatile  private var instance: VelviTraMemberHelper? = null
        fun getInstance(): VelviTraMemberHelper {
            if(instance == null) {
                synchronized(VelviTraMemberHelper::class.java) {
                    if(instance == null) {
                        instance = VelviTraMemberHelper()
                    }
                }
            }
            return instance!!
        }

        /**
         * Gives the listener and VelviTraJoinCallback access to the private handleJoinError.
         */
        internal fun onJoinError(helper: VelviTraMemberHelper, code: Int): Boolean {
            return helper.handleJoinError(code)
        }
    }
}
