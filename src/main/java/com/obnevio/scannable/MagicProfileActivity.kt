/*
 * Shows the signed-in user's profile screen: avatar and name, membership label, mobile, email and
 * registration date, plus rows for account management, activation code and logout. Because
 * initView runs from onResume, every return to the screen re-reads the active account and rebinds
 * all views and listeners, while the logout receiver is registered once and released in onDestroy.
 * Logout takes two steps: confirming enqueues a LOG_OUT intent to EvernoteService and shows a
 * progress dialog, then LogoutReceiver closes the dialog and the screen when LOGOUT_DONE.V2
 * arrives and no account is active. Five quick taps on the screen toast the account's diagnostic
 * info.
 */
package com.obnevio.scannable

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceActivity
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.app.AlertDialog
import avatar.AvatarNameBinder
import com.evernote.android.multishotcamera.R
import com.evernote.client.EvernoteService
import com.evernote.client.tracker.Tracker
import com.evernote.ui.AccountInfoPreferenceFragment
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.FeatureConfig
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.scanlibrary.ProgressDialogFragment
import com.obnevio.library.ocr.bean.ScannerUser
import com.obnevio.library.ocr.bean.ScannerUserLevel
import com.obnevio.rxbus.RxBusSubscribe
import java.text.SimpleDateFormat
import java.util.Locale
import app.logging.LogForest
import app.user.ProfileManager
import scannable.access.RedeemLauncher
import scanner.user.ScannerUserManager
import com.evernote.android.multishotcamera.R.id as ViewId

class MagicProfileActivity : ProfileBaseActivity(), ProfileManager.AvatarListener {
    /**
     * Non-null only while registered, so registerReceiver and cleanup use it as the registration
     * flag.
     */
    private var receiver: BroadcastReceiver? = null
    /**
     * Taps counted toward the diagnostic toast; set back to 0 by resetClickCountTask or on
     * reaching clickThreshold.
     */
    private var clickCount: Int = 0
    /**
     * Replaced by each showProgressDialog call and dismissed through hideProgressDialog once
     * LogoutReceiver sees the logout finish.
     */
    private var progressDialog: ProgressDialogFragment? = null
    private val resetClickCountTask: Runnable = Runnable { resetClickCount() }
    /**
     * Window in milliseconds, started by the first tap of a series, within which clickThreshold
     * taps must land.
     */
    private val clickResetDelay: Long = 3000L
    private val clickThreshold: Int = 5

    private fun hideProgressDialog() {
        // The isAdded check skips a dialog that never attached; dismissAllowingStateLoss lets it
        // close even after instance state was saved, since the logout broadcast may arrive while
        // the screen is in the background.
        if (progressDialog != null && (progressDialog!!.isAdded)) {
            progressDialog!!.dismissAllowingStateLoss()
        }
    }

    private fun initView() {
        findViewById<ImageView>(ViewId.amsc_profile_back)?.setOnClickListener {
            TrackingHelper.trackEvent("my_account", "click_return", "")
            finish()
        }

        updateAvatar()
        // When getScannerUser returns null the membership label is left unchanged here.
        ScannerUserManager.getInstance().getScannerUser()?.let { populateData(it) }
        populateMobile()
        populateEmail()
        populateRegisterDate()

        findViewById<TextView>(ViewId.amsc_settings_logout).setOnClickListener {
            showLogoutDialog(this@MagicProfileActivity)
        }

        findViewById<RelativeLayout>(ViewId.amsc_profile_manage_account)?.setOnClickListener {
            openAccountInfo()
        }

        findViewById<RelativeLayout>(ViewId.amsc_profile_activate_code)?.setOnClickListener {
            TrackingHelper.trackEvent("my_account", "click_activationcode", "")
            RedeemLauncher.openRedeem(this@MagicProfileActivity)
        }

        // The click listener is set first, but the row is hidden entirely when the feature flag is
        // off.
        findViewById<RelativeLayout>(ViewId.amsc_profile_activate_code).visibility =
            if (FeatureConfig.isActivateCodeShown()) View.VISIBLE else View.GONE

        // Runs on every resume, but only the first call registers because registerReceiver returns
        // early while receiver is set.
        registerReceiver()
    }

    override fun isNeedCheckLogin() = true

    override fun onAvatarLoaded(avatar: String?) {
        // The listener set in onCreate can call back while the screen is closing, so view updates
        // are skipped then.
        if (!isDestroyed && !isFinishing) {
            updateAvatar()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_activity_profile)
        ProfileManager.getInstance().setAvatarListener(this)

        TrackingHelper.trackEvent("my_account", "show", "")
    }

    override fun onDestroy() {
        // Drops a pending counter reset so it cannot run after destruction, and unregisters the
        // receiver before the superclass tears down.
        mHandler.removeCallbacks(resetClickCountTask)
        cleanup()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        initView()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Reaching the threshold of taps before the delayed reset shows the account details
                if (clickCount == 0) {
                    // Only the first tap schedules the reset. Example: taps at 0, 1, 2, 2.5 and
                    // 2.9 seconds reach 5 before the reset at 3 seconds and show the toast; with
                    // only four taps by then, the count returns to 0 and the next tap starts a new
                    // window.
                    mHandler.postDelayed(resetClickCountTask, clickResetDelay)
                }
                clickCount++
                if (clickCount == clickThreshold) {
                    // Cancels the pending reset so it cannot clear a new series that starts right
                    // after the toast.
                    mHandler.removeCallbacks(resetClickCountTask)
                    clickCount = 0
                    ToastUtils.showLongText(ServiceLocator.accountManager().activeOrDefault.accountInfo.diagnosticInfo())
                }
                // Up and cancel events are counted but reported as not consumed.
                return false
            }

            else -> {
                return super.onTouchEvent(event)
            }
        }
    }

    private fun showProgressDialog() {
        // Showing a fragment on a finishing or destroyed activity would fail, so no dialog is
        // created.
        if (isFinishing || isDestroyed) {
            return
        }

        // show can throw when the fragment manager has already saved its state; the error is only
        // printed and no dialog appears.
        try {
            progressDialog = ProgressDialogFragment(
                resources.getString(R.string.amsc_processing)
            )
            progressDialog?.show(
                supportFragmentManager,
                ProgressDialogFragment::class.java.toString()
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Keep
    @RxBusSubscribe(sticky = true)
    fun populateData(scannerUser: ScannerUser) {
        // Posting to the main looper moves the label update onto the UI thread whatever thread
        // delivers the user, after a 100 ms delay.
        Handler(Looper.getMainLooper()).postDelayed({
            setAccountLabel(scannerUser, this@MagicProfileActivity)
        }, 100)
    }

    fun cleanup() {
        // Unregistering a receiver that is not registered throws; receiver is set to null only
        // when unregistering succeeds.
        if (receiver != null) try {
            unregisterReceiver(receiver)
            receiver = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateAvatar() {
        try {
            // Any failure binding avatar or name falls back to the default photo and is logged at
            // Log.ERROR.
            AvatarNameBinder.apply {
                bindAvatar(findViewById(ViewId.amsc_profile_photo))
                bindName(findViewById(ViewId.amsc_profile_username))
            }
        } catch (e: Exception) {
            findViewById<AvatarImageView>(ViewId.amsc_profile_photo)
                ?.setImageResource(R.drawable.amsc_user_photo_login)

            // Checking isLoggable first avoids building the message when ERROR output is filtered
            // out.
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(
                    Log.ERROR,
                    null,
                    null,
                    "updateAvatar exception: ${e}"
                )
            }
        }
    }

    private fun registerReceiver() {
        if (receiver != null) return

        receiver = LogoutReceiver()

        val intentFilter = IntentFilter()
        // This action string has to match the one LogoutReceiver checks in onReceive.
        intentFilter.addAction("com.obnevio.scannable.action.LOGOUT_DONE.V2")
        registerReceiver(receiver, intentFilter)
    }

    private fun populateRegisterDate() {
        val account = ServiceLocator.accountManager().activeOrDefault

        findViewById<TextView>(ViewId.amsc_profile_register)?.let {
            // Renders the account creation date as year-month-day digits in the device's default
            // locale.
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            it.text = format.format(account.accountInfo.accountCreatedDate)
        }
    }

    private fun populateMobile() {
        val account = ServiceLocator.accountManager().activeOrDefault

        // A null mobile number shows as empty text.
        val mobile = account.accountInfo.userMobile ?: ""
        findViewById<TextView>(ViewId.amsc_profile_mobile)?.let { it.text = mobile }
    }

    private fun populateEmail() {
        val account = ServiceLocator.accountManager().activeOrDefault

        var email = account.accountInfo.email
        // The alternate address replaces the primary one only when it exists and is marked
        // preferred.
        if (account.accountInfo.hasAlternateEmail() && account.accountInfo.isAlternateEmailPreferred()) {
            email = account.accountInfo.alternateEmail()
        }

        if (!email.isNullOrEmpty() && account.accountInfo.isEmailAvailable()) {
            findViewById<TextView>(ViewId.amsc_profile_email)?.let { it.text = email }
        } else {
            // Clearing the text stops an address bound on an earlier resume from staying visible
            // once no usable email remains.
            findViewById<TextView>(ViewId.amsc_profile_email)?.let { it.text = "" }
        }
    }

    private fun resetClickCount() {
        clickCount = 0
    }

    private fun openAccountInfo() {
        val intent = Intent()
        // EXTRA_SHOW_FRAGMENT opens the preference activity straight on the account info fragment;
        // CLEAR_TOP reuses an existing instance in the task and drops activities above it.
        intent.setClass(this, EvernotePreferenceActivity::class.java)
        intent.putExtra(
            PreferenceActivity.EXTRA_SHOW_FRAGMENT,
            AccountInfoPreferenceFragment::class.java.name
        )
        ServiceLocator.accountManager().putAccountIntentExtra(intent, account)
        Tracker.trackEvent("internal_android_click", "NoteListFragment", "accountInfo", 0L)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    private fun showLogoutDialog(hostActivity: Activity) {
        val dialogView = LayoutInflater.from(hostActivity)
            .inflate(R.layout.amsc_dialog_logout, null)

        val logoutDialog = AlertDialog.Builder(hostActivity)
            .apply {
                // Not cancelable, so only the confirm or cancel button closes the dialog.
                setCancelable(false)
                setView(dialogView)
            }.create()

        dialogView.findViewById<View>(R.id.logout_dialog_confirm).setOnClickListener {
            logoutDialog.dismiss()
            // Without an active account, confirming only dismisses the dialog: no progress dialog
            // and no logout request.
            if (ServiceLocator.accountManager().hasActiveAccount()) {
                showProgressDialog()
                val intent = Intent()
                intent.action = "com.obnevio.scannable.action.LOG_OUT"
                ServiceLocator.accountManager().putAccountIntentExtra(
                    intent,
                    ServiceLocator.accountManager().activeOrDefault
                )
                EvernoteService.enqueueIntent(intent)
            }
        }

        dialogView.findViewById<View>(R.id.logout_dialog_cancel).setOnClickListener {
            logoutDialog.dismiss()
        }

        logoutDialog.show()
    }

    private inner class LogoutReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action ?: ""
            // Both conditions must hold, so a done broadcast that arrives while an account is
            // still active leaves the screen and its progress dialog open.
            if ("com.obnevio.scannable.action.LOGOUT_DONE.V2" == action &&
                !ServiceLocator.accountManager().hasActiveAccount()
            ) {
                hideProgressDialog()
                finish()
                // Zero animation resources make the screen close without a transition.
                overridePendingTransition(0, 0)
            }
        }
    }

    companion object {
        private fun setAccountLabel(scannerUser: ScannerUser, hostActivity: MagicProfileActivity) {
            // Any level other than the ADVANCED level, including unknown values, shows the free
            // label.
            if (scannerUser.level == ScannerUserLevel.ADVANCED.level) {
                hostActivity.findViewById<TextView>(ViewId.amsc_profile_account)?.text =
                    hostActivity.resources.getString(
                        R.string.amsc_account_premium
                    )
            } else {
                hostActivity.findViewById<TextView>(ViewId.amsc_profile_account)?.text =
                    hostActivity.resources.getString(
                        R.string.amsc_account_free
                    )
            }
        }
    }
}
