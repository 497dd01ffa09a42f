/*
 * Exports a note or material, identified by a guid, to a remote business service. Type 3 means
 * material and 1 or 2 means note. startExport checks the activity, the network and the service
 * level, then checkConnection asks the server whether a connection is bound. A confirm dialog then
 * leads to startSyncImport, whose response goes through handleExportResponse to a toast, a dialog
 * on the visible activity, or a notification when no activity is usable. The single field
 * currentExportDialog holds the progress dialog, so its hide button and both request callbacks can
 * close it.
 */
package com.obnevio.c2t

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.widget.TextView
import androidx.annotation.IntRange
import androidx.annotation.StringRes
import com.evernote.Evernote
import com.evernote.R
import com.evernote.client.tracker.Tracker
import com.evernote.notifications.ENNotificationsBuilder
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.AppHelper
import com.evernote.util.NotificationUtil
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.obnevio.c2t.bean.C2tCheckConnectionResponseBean
import com.obnevio.library.ocr.bean.CommonResponseBean
import account2.ServiceLevel
import tier.launch.TierCarouselLauncher
import http.HttpClient
import callback.ResponseCallback
import org.jetbrains.anko.alert

internal object C2tExportController {

    /**
     * Set only by showExportingDialog and cleared by dismissExportingDialog; a second exporting
     * dialog overwrites it, so only the latest one can be dismissed through this reference.
     */
    private var currentExportDialog: DialogInterface? = null

    /**
     * Resolves a string resource id through the application context, so it works without an
     * activity, for example when building notifications.
     */
    fun Int.resToString(): String = Evernote.getAppContext().getString(this)

    fun startExport(activity: Activity?, @IntRange(from = 1, to = 3) type: Int, guid: String?) {
        // A null or finishing activity, or a null or empty guid, ends the export silently with no
        // toast or dialog.
        activity ?: return
        if (activity.isFinishing || guid.isNullOrEmpty()) return

        if (AppHelper.isNetworkUnreachable(activity)) {
            ToastUtils.showLong(R.string.no_connectivity)
            return
        }

        // Only paying users get past this point; everyone else sees the upsell dialog and no
        // request is sent.
        if (isFreeUser()) {
            showUpsellDialog(activity, type)
            return
        }

        checkConnectionAndExport(activity, type, guid)
    }

    /**
     * Passes true when no connection is bound, false when one is, and null when the check fails.
     */
    fun checkConnection(block: (connection: Boolean?) -> Unit) {
        // Sends the auth token as a query parameter, falling back to an empty string when it is
        // null; the callback may run after the starting activity has gone.
        HttpClient.getInstance().newRequest()
            .url(ServiceLocator.accountManager().activeOrDefault.accountInfo.serviceUrl + "/third/businessService/business/getConnection")
            .addParam("type", "2")
            .addParam("source", "1")
            .addParam("personalAuthToken", ServiceLocator.accountManager().activeOrDefault.accountInfo.authToken ?: "")
            .execute(object : ResponseCallback {
                override fun onFailure(code: Int, msg: String?) {
                    block(null)
                }

                override fun onSuccess(code: Int, response: String?) {
                    if (response == null) {
                        block(null)
                        return
                    }

                    val c2tCheckConnectionResponseBean =
                        Gson().fromJson(response, C2tCheckConnectionResponseBean::class.java)

                    // A missing bean, a missing data object or a null flag all give null, which
                    // callers treat as a failed check rather than as an answer.
                    val hasConnection = c2tCheckConnectionResponseBean?.data?.hasConnection

                    block(
                        if (hasConnection != null) {
                            // Inverted on purpose: a server value of hasConnection = false reaches
                            // the block as true, which checkConnectionAndExport reads as unbound.
                            !c2tCheckConnectionResponseBean.data.hasConnection
                        } else null
                    )
                }
            })
    }

    /**
     * Only 3 counts as material, so types 1 and 2 both take the note titles, tags and tracking
     * actions.
     */
    private fun isMaterialType(@IntRange(from = 1, to = 3) type: Int) = type == 3

    private fun showConfirmExportDialog(activity: Activity, type: Int, guid: String?) {
        val isMaterial = isMaterialType(type)
        val tag = if (isMaterial) {
            "material_confirm_export_prompt"
        } else {
            "note_confirm_export_prompt"
        }
        C2tUtils.track(tag, "show")
        activity.alert {
            isCancelable = false
            titleResource = if (isMaterial) R.string.c2t_export_confirm_material else R.string.c2t_export_confirm_note
            // The export request starts before the click is tracked; cancel only records a
            // tracking event and does nothing else.
            positiveButton(R.string.apply) {
                startSyncImport(
                    activity,
                    type,
                    guid
                )
                C2tUtils.track(tag, "click_ok")
            }
            negativeButton(R.string.dialog_cancel_label) { C2tUtils.track(tag, "click_cancel") }
        }.show()
    }

    private fun showUnboundDialog(activity: Activity) {
        C2tUtils.track("unbound_prompt", "show")
        activity.alert {
            isCancelable = false
            titleResource = R.string.c2t_export_un_bound_title
            messageResource = R.string.c2t_export_un_bound
            positiveButton(R.string.dialog_button_got_it) { }
        }.show()
    }

    /**
     * A null titleRes leaves the dialog without a title; showDefaultExportError relies on this to
     * show only the failure text.
     */
    private fun showMessageDialog(
        activity: Activity,
        @StringRes titleRes: Int? = R.string.c2t_export_failed,
        @StringRes textRes: Int
    ) {
        activity.alert {
            isCancelable = false
            if (titleRes != null) {
                titleResource = titleRes
            }
            messageResource = textRes
            positiveButton(R.string.common_ok_button) { }
        }.show()
    }

    @SuppressLint("InflateParams")
    private fun showExportingDialog(@IntRange(from = 1, to = 3) type: Int, activity: Activity) {
        val tag = if (isMaterialType(type)) {
            "material_exporting_prompt"
        } else {
            "note_exporting_prompt"
        }
        C2tUtils.track(tag, "show")
        // The shown dialog is kept so that the hide button below, or the request callbacks, can
        // dismiss it later; hiding only closes the dialog and the request keeps running.
        currentExportDialog = activity.alert {
            isCancelable = false

            customView = activity.layoutInflater.inflate(
                R.layout.dialog_c2t_exporting,
                null
            ).apply {
                findViewById<TextView>(R.id.tv_hide).setOnClickListener {
                    dismissExportingDialog()
                    C2tUtils.track(tag, "click_hide")
                }
                findViewById<TextView>(com.evernote.android.multishotcamera.R.id.tv_content).text =
                    Evernote.getAppContext().getString(R.string.exporting_to_et)
                findViewById<TextView>(R.id.tv_num).text =
                    Evernote.getAppContext().getString(R.string.one_in_total)
            }
        }.show()
    }

    private fun showUpsellDialog(activity: Activity, type: Int) {
        trackUpsellEvent(type, "saw_upsell")
        activity.alert {
            isCancelable = false
            titleResource = R.string.c2t_export_not_pro_title
            messageResource = R.string.c2t_export_not_pro_message
            // Opens the tier carousel aimed at PRO, passing the same tracking action used for the
            // upsell events.
            positiveButton(R.string.upsell_upgrade_button) {
                trackUpsellEvent(type, "accepted_upsell")
                activity.startActivity(
                    TierCarouselLauncher.createCarouselIntent(
                        ServiceLocator.accountManager().activeOrDefault,
                        activity,
                        ServiceLevel.PRO,
                        getTrackAction(type)
                    )
                )
            }
            negativeButton(R.string.upsell_not_now_button) { trackUpsellEvent(type, "dismissed_upsell") }
        }.show()
    }

    private fun trackUpsellEvent(type: Int, tag: String) {
        Tracker.trackEvent(Tracker.getDefaultCategory(), tag, getTrackAction(type))
    }

    private fun getTrackAction(@IntRange(from = 1, to = 3) type: Int) =
        if (isMaterialType(type)) {
            "ctxt_c2t_dialog_exportMaterialToEverTeam"
        } else {
            "ctxt_c2t_dialog_exportNoteToEverTeam"
        }

    /**
     * Any service level other than PRO or PREMIUM counts as free, so each lower tier is sent to
     * the upsell dialog.
     */
    private fun isFreeUser(): Boolean {
        return ServiceLocator.accountManager().activeOrDefault.accountInfo.serviceLevel != ServiceLevel.PRO &&
                ServiceLocator.accountManager().activeOrDefault.accountInfo.serviceLevel != ServiceLevel.PREMIUM
    }

    private fun checkConnectionAndExport(activity: Activity, type: Int, guid: String?) {
        // 828 is the id of the dialog shown while the connection is checked
        runIfActivityAlive(activity) { betterShowDialog(828) }
        // The progress dialog is removed first in every outcome, so it never outlives the check.
        checkConnection {
            runIfActivityAlive(activity) { betterRemoveDialog(828) }
            when (it) {
                // When the activity has finished, a true or false result is dropped silently,
                // while a null result still shows the toast because it needs no activity.
                true -> if (!activity.isFinishing && !activity.isDestroyed) showUnboundDialog(activity)
                false -> if (!activity.isFinishing && !activity.isDestroyed) showConfirmExportDialog(activity, type, guid)
                else -> ToastUtils.showLong(R.string.something_went_wrong)
            }
        }
    }

    /**
     * Does nothing unless the activity is an EvernoteFragmentActivity that is not finishing, so
     * the show and remove calls can both be skipped together.
     */
    private fun runIfActivityAlive(activity: Activity?, block: EvernoteFragmentActivity.() -> Unit) {
        if (activity is EvernoteFragmentActivity && !activity.isFinishing) {
            activity.block()
        }
    }

    private fun startSyncImport(
        activity: Activity,
        @IntRange(from = 1, to = 3) type: Int, guid: String?
    ) {
        // The progress dialog is shown before the request so that both callbacks can close it
        // through cancelDialogs before reporting the outcome.
        showExportingDialog(type, activity)
        HttpClient.getInstance().newRequest()
            .url(ServiceLocator.accountManager().activeOrDefault.accountInfo.serviceUrl + "/third/businessService/syncImport")
            .addParam("type", type.toString())
            .addParam("guid", guid)
            .addHeader("auth", ServiceLocator.accountManager().activeOrDefault.accountInfo.authToken ?: "")
            .execute(object : ResponseCallback {
                override fun onFailure(code: Int, msg: String?) {
                    cancelDialogs()
                    showDefaultExportError(type)
                }

                override fun onSuccess(code: Int, response: String?) {
                    cancelDialogs()
                    handleExportResponse(response, type)
                }
            })
    }

    private fun dismissExportingDialog() {
        // Dismissing fails with IllegalArgumentException when the owning window is already gone,
        // which can happen because the callback arrives after the user left.
        try {
            currentExportDialog?.dismiss()
        } catch (e: IllegalArgumentException) {
            // The owning window is already gone.
        }
        // Cleared even when dismissing failed, so a repeat call is a no-op.
        currentExportDialog = null
    }

    private fun handleExportResponse(response: String?, @IntRange(from = 1, to = 3) type: Int) {
        // A null or empty body and a body that Gson cannot parse both end in the default error,
        // the second through the else branch.
        if (response.isNullOrEmpty()) {
            showDefaultExportError(type)
            return
        }
        val c2tResponseBean = try {
            Gson().fromJson(response, CommonResponseBean::class.java)
        } catch (e: JsonParseException) {
            null
        }
        when (c2tResponseBean?.commonResponse?.status) {
            // Status 0 shows a success toast and also a success notification, whether or not an
            // activity is visible.
            0 -> {
                val tag = if (isMaterialType(type)) {
                    "material_export_success"
                } else {
                    "note_export_success"
                }
                C2tUtils.track(tag, "show")
                ToastUtils.showLong(R.string.c2t_export_success)
                showExportNotification(isSuccess = true, type = type)
            }

            // Status 13015 shows the unbound dialog on a live activity, or otherwise a
            // notification with the failed title and unbound text.
            13015 -> {
                runWithExportActivity(type, R.string.c2t_export_failed, R.string.c2t_export_un_bound) {
                    showUnboundDialog(this)
                }
            }

            13019 -> {
                runWithExportActivity(type, R.string.c2t_export_failed, R.string.c2t_export_fail_et_paywall) {
                    showMessageDialog(this, R.string.c2t_export_failed, R.string.c2t_export_fail_et_paywall)
                    val tag = if (isMaterialType(type)) {
                        "material_export_failed_et_paywall"
                    } else {
                        "note_export_failed_et_paywall"
                    }
                    C2tUtils.track(tag, "show")
                }
            }

            else -> showDefaultExportError(type)
        }
    }

    /**
     * Passing a null title means the fallback notification carries only the failure text, and the
     * dialog has no title either.
     */
    private fun showDefaultExportError(@IntRange(from = 1, to = 3) type: Int) {
        runWithExportActivity(
            type = type,
            contentTileRes = null,
            contentTextRes = R.string.c2t_export_failed
        ) {
            showMessageDialog(this, null, R.string.c2t_export_failed)
        }
    }

    private fun runWithExportActivity(
        @IntRange(from = 1, to = 3) type: Int,
        @StringRes contentTileRes: Int? = R.string.c2t_export_failed,
        @StringRes contentTextRes: Int,
        exportAction: Activity.() -> Unit
    ) {
        val tag = if (isMaterialType(type)) {
            "material_export_failed"
        } else {
            "note_export_failed"
        }
        // The failure event is tracked before choosing between dialog and notification, so it is
        // recorded in both cases.
        C2tUtils.track(tag, "show")

        // Uses whichever activity is currently visible rather than the one that started the
        // export, since the export may finish after that one is gone.
        val mActivity: Activity? = ServiceLocator.visibility().activity

        if (mActivity != null && !mActivity.isFinishing) {
            mActivity.exportAction()
        } else {
            showExportNotification(
                type = type,
                contentTileRes = contentTileRes,
                contentTextRes = contentTextRes
            )
        }
    }

    /**
     * Default arguments are worked out in order, so the title and text defaults can read type and
     * isSuccess; for example, isSuccess true with type 3 gives the material tip title and the
     * material success text. An explicit null title skips the default and leaves the title off.
     */
    private fun showExportNotification(
        context: Context = Evernote.getAppContext(),
        isSuccess: Boolean = false,
        @IntRange(from = 1, to = 3) type: Int,
        @StringRes contentTileRes: Int? = if (isMaterialType(type)) R.string.c2t_material_export_tip else R.string.c2t_note_export_tip,
        @StringRes contentTextRes: Int = if (isSuccess) {
            if (isMaterialType(type)) R.string.c2t_material_export_tip_success else R.string.c2t_note_export_tip_success
        } else {
            R.string.c2t_export_failed
        }
    ) {
        val notification =
            ENNotificationsBuilder(context).withErrorChannel()
                .setContentText(contentTextRes.resToString()).apply {
                    // setContentTitle is called only for a non-null title, so the title stays
                    // unset rather than being set to an empty string.
                    contentTileRes?.let { setContentTitle(contentTileRes.resToString()) }
                }

        NotificationUtil.showNotification(
            context,
            ServiceLocator.accountManager().activeOrDefault,
            81,
            notification.build()
        )
    }

    /**
     * At present only the exporting dialog is closed here, through dismissExportingDialog.
     */
    private fun cancelDialogs() {
        dismissExportingDialog()
    }
}
