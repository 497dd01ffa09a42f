/*
 * Shows the passcode-lock settings screen. It offers a toggle to turn the lock on or off, entries
 * to change the code and pick a timeout, and a fingerprint switch that appears only when the
 * account feature check allows it. Each entry starts another activity for a result, and
 * onActivityResult branches on the request code to update titles, the fingerprint preference or
 * the stored timeout. The fingerprint state lives in a preference that onResume,
 * syncFingerprintSwitch and the switch listener all read and write. The lock state is re-read from
 * PinLockHelper every time it is needed.
 */
package com.obnevio.scannable

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.evernote.Evernote
import com.evernote.PrefKeys
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.setting.view.ItemWithArrowRight
import com.evernote.android.multishotcamera.setting.view.ItemWithSwitch
import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator
import com.evernote.client.tracker.Tracker
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.pinlock.LockedActivityHider
import com.evernote.ui.pinlock.PinLockActivity
import com.evernote.ui.pinlock.PinLockHelper
import com.evernote.util.PremiumFeatureGate
import com.evernote.util.ServiceLocator
import com.evernote.util.SnackbarHelper
import app.component.ComponentFinder

class MagicPassCodeActivity : BetterFragmentActivity() {
    /**
     * These five request codes are how onActivityResult tells the child activities apart, so each
     * value must stay distinct.
     */
    private val turnOnRequestCode = 1
    private val turnOffRequestCode = 2
    private val changePassCodeRequestCode = 3
    private val fingerprintSettingsRequestCode = 4
    private val timeIntervalRequestCode = 5
    private lateinit var lockedActivityHider: LockedActivityHider
    /**
     * Set by the injector in onCreate. onResume and the fingerprint listener dereference it with
     * !!, so they throw if injection has not filled it.
     */
    var biometricHelper: BiometricsAuthenticator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_activity_convenient_privacy)
        // Injection runs before initView, so biometricHelper is already set when the listeners are
        // attached.
        ComponentFinder
            .getFromContext(this, MagicPassCodeActivityInjector::class.java)
            .inject(this)
        lockedActivityHider = LockedActivityHider(this)
        initView()

    }

    override fun onResume() {
        super.onResume()
        // Re-evaluated on every resume because the lock can be turned on or off in PinLockActivity
        // while this screen is paused.
        refreshItemsEnabled()
        // When the helper no longer reports biometrics as set up but the preference still says
        // enabled, both the preference and the switch are turned off to match.
        if (!biometricHelper!!.isSetup() && PrefKeys.pinLockFingerprintEnabled.getValue()) {
            PrefKeys.pinLockFingerprintEnabled.setValue(false)
            findViewById<ItemWithSwitch>(R.id.amsc_finger_print).setSwitchOn(false)
        }
    }

    /**
     * Returning true marks this screen as one that the pin lock guards.
     */
    override fun isPinLockable(): Boolean {
        return true
    }

    private fun refreshItemsEnabled() {
        // The change, timeout and fingerprint items are usable only while the lock is on.
        // Otherwise all three are disabled together.
        if (PinLockHelper.isEnabled("MagicPassCodeActivity/refreshActiveState", true)) {
            findViewById<ItemWithArrowRight>(R.id.amsc_change_pass_code).setItemEnabled(true)
            findViewById<ItemWithArrowRight>(R.id.amsc_time_interval).setItemEnabled(true)
            findViewById<ItemWithSwitch>(R.id.amsc_finger_print).setSwitchEnabled(true)
        } else {
            findViewById<ItemWithArrowRight>(R.id.amsc_change_pass_code).setItemEnabled(false)
            findViewById<ItemWithArrowRight>(R.id.amsc_time_interval).setItemEnabled(false)
            findViewById<ItemWithSwitch>(R.id.amsc_finger_print).setSwitchEnabled(false)
        }
    }

    /**
     * This only ever turns the switch on. When biometrics are not set up, the preference and the
     * switch stay as they were.
     */
    private fun syncFingerprintSwitch() {
        if (biometricHelper?.isSetup() == true) {
            PrefKeys.pinLockFingerprintEnabled.setValue(true)
            val iws: ItemWithSwitch? = findViewById(R.id.amsc_finger_print)
            iws?.setSwitchOn(true)
        }
    }

    /**
     * The back arrow, the back press and finishAndReturn all end here. Calling
     * overridePendingTransition after finish plays no enter animation and slides this screen out
     * downward.
     */
    private fun exit() {
        val intent = Intent()
        // RESULT_OK is returned for every exit, including back.
        setResult(RESULT_OK, intent)
        finish()
        overridePendingTransition(0, R.anim.amsc_slide_out_bottom)
    }

    private fun initView() {
        val iv: ImageView? = findViewById(R.id.amsc_pass_code_back)
        iv?.setOnClickListener {
            // 顶部返回按钮
            Tracker.trackEvent("setting", "click_return", "return_superior_menu")
            exit()
        }
        // The title shows the action that is available. When the lock is on it offers to close it,
        // and when the lock is off it offers to open it.
        if (PinLockHelper.isEnabled("MagicPassCodeActivity/initView", true)){
            findViewById<ItemWithArrowRight>(R.id.amsc_setup_pass_code).title = getString(R.string.amsc_close_pass_code_title)
        } else {
            findViewById<ItemWithArrowRight>(R.id.amsc_setup_pass_code).title = getString(R.string.amsc_open_pass_code_title)
        }

        findViewById<ItemWithArrowRight>(R.id.amsc_setup_pass_code)?.setOnItemClickListener(object : ItemWithArrowRight.OnItemClickListener {
            override fun onClick() {
                // The lock state is read at click time rather than at initView, so the same item
                // keeps working after the lock changes.
                if (PinLockHelper.isEnabled("MagicPassCodeActivity/onCreate", true)) {
                    Tracker.trackEvent("passcode_lock", "click_turn_off", "")
                    val intent = Intent()
                    intent.setClass(Evernote.getAppContext(), PinLockActivity::class.java)
                    intent.putExtra("MODE", 1)//关闭密码锁
                    startActivityForResult(intent,turnOffRequestCode)//关闭密码锁
                } else {// 开启密码锁
                    Tracker.trackEvent("passcode_lock", "click_turn_on", "")
                    val intent = Intent()
                    intent.setClass(Evernote.getAppContext(), PinLockActivity::class.java)
                    intent.putExtra("MODE", 2)//打开密码锁
                    startActivityForResult(intent, turnOnRequestCode)//打开密码锁
                }
            }
        })

        findViewById<ItemWithArrowRight>(R.id.amsc_change_pass_code)?.setOnItemClickListener(object : ItemWithArrowRight.OnItemClickListener{
            override fun onClick() {
                // 修改密码
                val intent = Intent()
                intent.setClass(Evernote.getAppContext(), PinLockActivity::class.java)
                // If this flow is not cancelled, onActivityResult follows it with a second
                // PinLockActivity in MODE 3.
                intent.putExtra("MODE", 4)
                startActivityForResult(intent, changePassCodeRequestCode)
            }
        })

        val timeDesc = resources.getStringArray(R.array.pin_lock_timeout_entry)
        val timevalues = resources.getStringArray(R.array.pin_lock_timeout_value)
        // The entry and value arrays are parallel. For example, if the current timeout equals the
        // third value, the third entry becomes the label.
        val tindex = timevalues.indexOf(PinLockHelper.getTimeOut())
        findViewById<ItemWithArrowRight>(R.id.amsc_time_interval)?.rightTitle = timeDesc[tindex]

        findViewById<ItemWithArrowRight>(R.id.amsc_time_interval)?.setOnItemClickListener(object : ItemWithArrowRight.OnItemClickListener {
            override fun onClick() {
                val intent = Intent(this@MagicPassCodeActivity, MagicIntervalActivity::class.java)
                startActivityForResult(intent,timeIntervalRequestCode)
            }
        })

        // When the account lacks the fingerprint feature, the switch is hidden and no listener is
        // attached.
        if (!ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.FINGERPRINT, account)) {
            findViewById<ItemWithSwitch>(R.id.amsc_finger_print).visibility = View.GONE
        } else {
            // 指纹识别
            findViewById<ItemWithSwitch>(R.id.amsc_finger_print)?.setSwitchOn(
                PrefKeys.pinLockFingerprintEnabled.getValue())
            findViewById<ItemWithSwitch>(R.id.amsc_finger_print)?.setOnCheckedChangeListener(object : ItemWithSwitch.OnCheckedChangeListener{
                override fun onCheckedChanged(isChecked: Boolean) {
                    // The preference is written before the requirement checks run, so it already
                    // holds isChecked even when a snackbar below reports a missing requirement.
                    PrefKeys.pinLockFingerprintEnabled.setValueNow(isChecked)
                    val msg: String?
                    if (isChecked && !biometricHelper!!.hasSecureLockScreen()) {
                        msg = getString(R.string.fingerprint_error_no_screen_lock)
                    } else if (isChecked && !biometricHelper!!.hasEnrolledFingerprints2()) {
                        msg = getString(R.string.fingerprint_error_no_fingerprints)
                    } else {
                        msg = null
                    }
                    if (msg != null) {
                        // The snackbar action opens the system security settings. The result
                        // returns under fingerprintSettingsRequestCode, which re-syncs the switch.
                        SnackbarHelper.showSnackbarWithAction(
                            rootView, msg, getString(R.string.settings)
                        ) {
                            startActivityForResult(
                                Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS),
                                fingerprintSettingsRequestCode
                            )
                        }
                        Tracker.trackEvent(
                            "fingerprint",
                            "missing_requirement",
                            "blank"
                        )
                        // Returning here skips the confirmation snackbar, the key creation and the
                        // enabled/disabled tracking.
                        return
                    } else {
                        SnackbarHelper.showSnackbarResOn(
                            rootView,
                            if (isChecked) R.string.fingerprint_enabled else R.string.fingerprint_disabled,
                            -1
                        )
                    }

                    if (isChecked) {
                        // A new secret key is created on every enable. Errors are dropped by
                        // onErrorComplete, and the subscription is not kept.
                        biometricHelper!!.createNewSecretKey().onErrorComplete().subscribe()
                        Tracker.trackEvent(
                            "fingerprint",
                            "enabled",
                            "manually"
                        )
                    } else {
                        Tracker.trackEvent(
                            "fingerprint",
                            "disabled",
                            "manually"
                        )
                    }
                }
            })
        }
    }

    /**
     * Kept as a separate name for the result paths, but it behaves exactly like exit.
     */
    private fun finishAndReturn() {
        exit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == turnOffRequestCode) { // 关闭密码锁
            // Cancelling leaves this screen. Any other result only
            // finishes when the extra confirms the lock was deactivated.
            if (resultCode == RESULT_CANCELED) {
                finishAndReturn()
            } else if (data != null && data.getBooleanExtra(
                    "RESULT_PINLOCK_DEACTIVATED",
                    false
                )
            ) {
                // Success is recorded only when the extra confirms deactivation. A non-cancel
                // result without the extra keeps this screen open.
                Tracker.trackEvent("passcode_lock", "turn_off_success", "")
                finishAndReturn()
            }
        } else if (requestCode == turnOnRequestCode) { // 打开密码锁
            // Cancelling the turn-on flow also leaves the screen, just like cancelling turn-off.
            if (resultCode == RESULT_CANCELED) {
                finishAndReturn()
            } else {
                Tracker.trackEvent("passcode_lock", "turn_on_success", "")
                // The title is updated here because initView does not run again. The click handler
                // re-reads the lock state anyway.
                findViewById<ItemWithArrowRight>(R.id.amsc_setup_pass_code)?.title = getString(R.string.amsc_close_pass_code_title)
                // Turning the lock on also turns fingerprint on when biometrics are set up. The
                // automatic event fires whenever the preference is true afterwards, including when
                // it was already true before.
                syncFingerprintSwitch()
                if (PrefKeys.pinLockFingerprintEnabled.getValue()) {
                    Tracker.trackEvent(
                        "fingerprint",
                        "enabled",
                        "automatically"
                    )
                }
            }
        } else if (requestCode == changePassCodeRequestCode) { // 修改密码锁
            if (resultCode == RESULT_CANCELED) {
                finishAndReturn()
            } else {
                // The MODE 3 activity is started without a request code, so its outcome never
                // returns to this method.
                val intent = Intent()
                intent.setClass(Evernote.getAppContext(), PinLockActivity::class.java)
                intent.putExtra("MODE", 3)
                startActivity(intent)
            }
        } else if (requestCode == fingerprintSettingsRequestCode) {
            // Whatever result code the settings screen returns, the switch is turned on if
            // biometrics are now set up.
            syncFingerprintSwitch()
            if (PrefKeys.pinLockFingerprintEnabled.getValue()) {
                Tracker.trackEvent(
                    "fingerprint",
                    "enabled",
                    "manually_after_settings"
                )
            }
        } else if (requestCode == timeIntervalRequestCode && data != null && data.hasExtra("pin_time_out")) {
            val timeDesc: ItemWithArrowRight? = findViewById(R.id.amsc_time_interval)
            // The label shown comes straight from the child's pin_time_desc extra, not from the
            // local arrays used in initView.
            timeDesc?.rightTitle = data.getStringExtra("pin_time_desc")
            val timeOut = data.getIntExtra("pin_time_out", 0)
            // The new timeout is stored through PinLockHelper, which initView reads the next time
            // the screen is built.
            PinLockHelper.setTimeOut(applicationContext, timeOut)
        }
        // super runs last for every request code, so the base class sees each result only after
        // the handling above.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * super.onBackPressed is not called. exit finishes the activity with RESULT_OK and the
     * slide-out animation instead.
     */
    override fun onBackPressed() {
        exit()
    }
}
