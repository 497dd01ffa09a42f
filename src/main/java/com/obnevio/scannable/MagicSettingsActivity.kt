/*
 * Shows the scanning settings screen: default-notebook row, toggles stored in MagicPref for the
 * scannable tag, SAVE_TO_YXBJ and personalized recommendations, a push-notification toggle and the
 * output file-type picker. onCreate builds everything once through initView, and onResume only
 * refreshes the notebook title, so a notebook chosen in NotebookPickerActivity appears on return.
 * Each toggle writes its new value straight to preferences and sends a tracking event. The
 * SAVE_TO_YXBJ toggle works only if an account was signed in when the view was set up.
 */
package com.obnevio.scannable

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.evernote.PrefKeys
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.android.multishotcamera.setting.view.ItemWithArrowRight
import com.evernote.android.multishotcamera.setting.view.ItemWithSwitch
import com.evernote.android.multishotcamera.view.FileType
import com.evernote.android.multishotcamera.view.FileTypeDialog
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.NotebookPickerActivity
import com.evernote.util.FeatureConfig
import com.evernote.util.ServiceLocator
import com.evernote.android.multishotcamera.R.id as ViewId

class MagicSettingsActivity : BetterFragmentActivity() {
    /**
     * Built anew each time showFileTypeDialog opens it; kept so a second tap while it is visible
     * can be ignored.
     */
    private var fileTypeDialog: FileTypeDialog? = null
    /**
     * Mirrors the stored file type and is passed to the dialog as the current choice.
     */
    private var selectedFileType: FileType? = null

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_activity_settings)
        setupToolbar()
        initView()

        TrackingHelper.trackEvent("settings", "show", "")
    }

    override fun onResume() {
        super.onResume()
        updateNotebookTitle()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Recomputed on every read from the active account's default notebook GUID.
     */
    private val defaultNotebookName: String
        get() {
            val account = ServiceLocator.accountManager().activeOrDefault
            val linkedNotebookGuid = account.accountInfo.defaultNotebookGuid
            // The result tells getNotebookName whether to look the GUID up among remote notebooks.
            val isLinked = account.notebookProvider.existsRemoteNotebook(linkedNotebookGuid)
            val notebook = account.notebookProvider.getNotebookName(linkedNotebookGuid, isLinked)
            // A missing name becomes an empty string, which updateNotebookTitle treats as keeping
            // the current title.
            return notebook ?: ""
        }

    private fun initView() {
        updateNotebookTitle()

        findViewById<ItemWithArrowRight>(ViewId.yx_item_notebook)
            .setOnItemClickListener(object : ItemWithArrowRight.OnItemClickListener {
                override fun onClick() {
                    TrackingHelper.trackEvent("settings", "click_default_notebook", "")
                    // Without an active account, a tap on the row is tracked but opens nothing.
                    if (ServiceLocator.accountManager().hasActiveAccount()) {
                        launchNotebookPicker(this@MagicSettingsActivity)
                    }
                }
            })


        // The tag switch starts off when the preference has never been written.
        findViewById<ItemWithSwitch>(ViewId.yx_item_add_scannable_tag).setSwitchOn(
            MagicPref.getBoolean(this, "ADD_SCANNABLE_TAG", false)
        )
        findViewById<ItemWithSwitch>(ViewId.yx_item_add_scannable_tag)
            .setOnCheckedChangeListener(object : ItemWithSwitch.OnCheckedChangeListener {
                override fun onCheckedChanged(isChecked: Boolean) {
                    TrackingHelper.trackEvent(
                        "settings", "add_scannable_tag", if (isChecked) "on" else "off"
                    )
                    MagicPref.setBoolean(
                        this@MagicSettingsActivity, "ADD_SCANNABLE_TAG", isChecked
                    )
                }
            })

        // The account check runs only during onCreate; onResume does not redo it.
        if (ServiceLocator.accountManager().hasActiveAccount()) {
            findViewById<ItemWithSwitch>(ViewId.yx_item_save_to_yx).setSwitchEnabled(true)
            findViewById<ItemWithSwitch>(ViewId.yx_item_save_to_yx).setSwitchOn(
                MagicPref.getBoolean(this, "SAVE_TO_YXBJ", true) // default true
            )
            findViewById<ItemWithSwitch>(ViewId.yx_item_save_to_yx)
                .setOnCheckedChangeListener(object : ItemWithSwitch.OnCheckedChangeListener {
                    override fun onCheckedChanged(isChecked: Boolean) {
                        TrackingHelper.trackEvent(
                            "settings", "always_save_to_yxbj", if (isChecked) "on" else "off"
                        )
                        MagicPref.setBoolean(
                            this@MagicSettingsActivity, "SAVE_TO_YXBJ", isChecked
                        )
                    }
                })
        } else {
            // Signed-out users get a disabled switch forced off, and the listener below sets it
            // back to off if a change still comes through.
            findViewById<ItemWithSwitch>(ViewId.yx_item_save_to_yx).setSwitchEnabled(false)
            findViewById<ItemWithSwitch>(ViewId.yx_item_save_to_yx).setSwitchOn(false)
            findViewById<ItemWithSwitch>(ViewId.yx_item_save_to_yx)
                .setOnCheckedChangeListener(object : ItemWithSwitch.OnCheckedChangeListener {
                    override fun onCheckedChanged(isChecked: Boolean) {
                        findViewById<ItemWithSwitch>(ViewId.yx_item_save_to_yx)?.setSwitchOn(false)
                    }
                })
        }

        // The label shows the string resource of the stored file type.
        selectedFileType = PreviewInfo.loadFileType(this)
        findViewById<TextView>(ViewId.amsc_settings_type_tv).setText(
            selectedFileType!!.resId
        )
        findViewById<RelativeLayout>(ViewId.amsc_settings_file_type)
            .setOnClickListener { showFileTypeDialog() }

        val pushSwitch = findViewById<ItemWithSwitch>(ViewId.yx_item_xg_push)
        // Push state lives in PrefKeys rather than MagicPref; the shared listener also registers
        // or unregisters push.
        pushSwitch?.setSwitchOn(PrefKeys.xgMessageNotificationEnabled.value)
        pushSwitch?.setOnCheckedChangeListener(PushNotificationListener())

        val recommendSwitch = findViewById<ItemWithSwitch>(ViewId.yx_item_recommend)
        recommendSwitch?.apply {
            // Recommendations default to on when the preference has never been written.
            setSwitchOn(MagicPref.getBoolean(this@MagicSettingsActivity, "RECOMMEND", true))
            setOnCheckedChangeListener(object : ItemWithSwitch.OnCheckedChangeListener {
                override fun onCheckedChanged(isChecked: Boolean) {
                    TrackingHelper.trackEvent(
                        "settings", "personalized_rec", if (isChecked) "on" else "off"
                    )
                    MagicPref.setBoolean(this@MagicSettingsActivity, "RECOMMEND", isChecked)
                }
            })

            // The listener is attached even when the feature flag hides the row.
            when (FeatureConfig.isRecommendSwitchShown()) {
                true -> visibility = View.VISIBLE
                else -> visibility = View.GONE
            }
        }

    }

    private fun showFileTypeDialog() {
        // Returns early so a repeated tap does not stack a second dialog on the visible one.
        if (fileTypeDialog?.isShowing == true) return
        fileTypeDialog =
            FileTypeDialog(this, selectedFileType!!, object : FileTypeDialog.OnItemClickListener {
                // On a pick, the label, stored preference and selectedFileType are updated
                // together, so the next dialog opens on the new type.
                override fun onItemClick(type: FileType) {
                    findViewById<TextView>(ViewId.amsc_settings_type_tv).setText(type.resId)

                    PreviewInfo.saveFileType(this@MagicSettingsActivity, type)
                    selectedFileType = type

                    trackFileType(type)
                }
            })

        if (!fileTypeDialog!!.isShowing) {
            fileTypeDialog!!.show()
        }
    }

    private fun trackFileType(type: FileType) {
        // Maps the type to a tracking label, e.g. IMAGE becomes "images"; any type not listed
        // sends an empty label.
        val extra = when (type) {
            FileType.AUTO -> "auto"
            FileType.PDF -> "pdf"
            FileType.IMAGE -> "images"
            else -> ""
        }
        TrackingHelper.trackEvent("settings", "file_type", extra)
    }

    private fun updateNotebookTitle() {
        // The title colour marks whether notebook selection is available, since only signed-in
        // users can open the picker.
        if (ServiceLocator.accountManager().hasActiveAccount()) {
            findViewById<ItemWithArrowRight>(ViewId.yx_item_notebook)
                ?.setTitleTextColor(resources.getColor(R.color.amsc_item_arrow_title_selected))

            val defaultName = defaultNotebookName

            // A blank name keeps the previous title, although the colour has already changed to
            // the selected style.
            if (!defaultName.isBlank()) {
                findViewById<ItemWithArrowRight>(ViewId.yx_item_notebook)
                    ?.title = defaultName
            }
        } else {
            findViewById<ItemWithArrowRight>(ViewId.yx_item_notebook)
                ?.setTitleTextColor(resources.getColor(R.color.amsc_item_arrow_title_unselected))
        }
    }

    private fun setupToolbar() {
        findViewById<Toolbar>(ViewId.yx_item_toolbar).apply {
            // The toolbar's navigation icon closes the screen.
            setNavigationOnClickListener {
                finish()
            }
        }
    }

    private fun launchNotebookPicker(activity: Activity) {
        val account = ServiceLocator.accountManager().activeOrDefault
        val accountInfo = account.accountInfo

        val picker = Intent()
        picker.setClass(activity, NotebookPickerActivity::class.java)
        // The picker is opened with account switching off and joined notebooks excluded.
        picker.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false)
        picker.putExtra("EXTRA_EXCLUDE_JOINED_NB", true)
        // PICK_DEFAULT_BIZ_NB is set to false only for business users; other accounts get no value
        // for this extra.
        if (accountInfo.isBusinessUser()) {
            picker.putExtra("EXTRA_PICK_DEFAULT_BIZ_NB", false)
        }
        // The preselected GUID comes from notebookGuid, while the row title comes from
        // defaultNotebookGuid; an empty GUID adds no selection extra.
        val currentNotebookGuid = accountInfo.notebookGuid
        if (!TextUtils.isEmpty(currentNotebookGuid)) {
            picker.putExtra("EXTRA_SELECTED_NB_GUID", currentNotebookGuid)
        }
        activity.startActivity(picker)
    }
}
