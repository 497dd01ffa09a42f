/*
 * Shows the account settings screen: a notebook picker entry and switches for ADD_SCANNABLE_TAG,
 * ASK_FOR_LOCATION_PERMISSION, SAVE_TO_YXBJ and RECOMMEND, each stored in MagicPref. initView
 * needs the shared connector in IAppCameraConnector.Holder, which it creates from the
 * application's factory when it is absent. The connector's logged-in state sets the notebook title
 * color, decides whether the picker opens and decides whether the save switch can be changed.
 * Turning location on without the permission starts a runtime request, and
 * onRequestPermissionsResult starts location updates once it is granted. onCreate sets the layout
 * before the toolbar and views are looked up.
 */
package com.evernote.android.multishotcamera.setting

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.evernote.android.camera.util.LocationHelper
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.android.multishotcamera.setting.view.ItemWithArrowRight
import com.evernote.android.multishotcamera.setting.view.ItemWithSwitch
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.android.permission.PermissionManager.PermissionState
import config.ConfigManager
import com.evernote.ui.NotebookPickerActivity
import com.evernote.util.ServiceLocator
import com.obnevio.scannable.connector.IAppCameraConnector

import com.evernote.Evernote

class SettingYXActivity : AppCompatActivity() {
    private fun initToolbar() {
        // The toolbar's navigation icon closes the screen.
        findViewById<Toolbar>(R.id.yx_item_toolbar).setNavigationOnClickListener {
            finish()
        }
    }

    private fun initView() {
        // Lazily create the connector through the application's factory
        if (IAppCameraConnector.Holder.connector == null) {
            IAppCameraConnector.Holder.connector = (Evernote.getInstance() as IAppCameraConnector.Factory).createConnector()
        }
        // Declared as var because it is read from the holder again before the save and recommend
        // sections.
        var connector = IAppCameraConnector.Holder.connector
        // If the factory returned null, no listener is attached and setup ends in the
        // NullPointerException of the final else branch.
        if (connector != null) {
            // The logged-in state here only picks the title color; the click handler checks login
            // again when tapped.
            if (connector.isLoggedIn()) {
                findViewById<ItemWithArrowRight>(R.id.yx_item_notebook)?.also {
                    it.setTitleTextColor(resources.getColor(R.color.amsc_item_arrow_title_selected))
                }
            } else {
                findViewById<ItemWithArrowRight>(R.id.yx_item_notebook)?.also {
                    it.setTitleTextColor(resources.getColor(R.color.amsc_item_arrow_title_unselected))
                }
            }

            // The handler reads the holder again on each click, so it uses the connector in place
            // at tap time rather than at setup.
            findViewById<ItemWithArrowRight>(R.id.yx_item_notebook)
                    .setOnItemClickListener(object : ItemWithArrowRight.OnItemClickListener {
                        override fun onClick() {
                            if (IAppCameraConnector.Holder.connector == null) {
                                IAppCameraConnector.Holder.connector = (Evernote.getInstance() as IAppCameraConnector.Factory).createConnector()
                            }
                            val connector = IAppCameraConnector.Holder.connector
                            if (connector != null) {
                                // When the user is not logged in, the tap does nothing.
                                if (connector.isLoggedIn()) {
                                    if (IAppCameraConnector.Holder.connector == null) {
                                        IAppCameraConnector.Holder.connector = (Evernote.getInstance() as IAppCameraConnector.Factory).createConnector()
                                    }
                                    if (IAppCameraConnector.Holder.connector != null) {
                                        // The active or default account supplies the business flag
                                        // and the default notebook guid for the picker extras.
                                        val accountInfo =
                                                ServiceLocator.accountManager().activeOrDefault.getAccountInfo()
                                        val intent = Intent()
                                        intent.setClass(this@SettingYXActivity,
                                                NotebookPickerActivity::class.java)
                                        // The picker is opened with account switching disabled and
                                        // joined notebooks excluded.
                                        intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED",
                                                false)
                                        intent.putExtra("EXTRA_EXCLUDE_JOINED_NB", true)
                                        // The EXTRA_PICK_DEFAULT_BIZ_NB extra is added only for
                                        // business accounts.
                                        if (accountInfo.isBusinessUser()) {
                                            intent.putExtra("EXTRA_PICK_DEFAULT_BIZ_NB", false)
                                        }
                                        val selectedNbGuid = accountInfo.getDefaultNotebookGuid()
                                        // TextUtils.isEmpty is true for both null and an empty
                                        // guid, so a notebook is preselected only when a real guid
                                        // exists.
                                        if (!TextUtils.isEmpty(selectedNbGuid)) {
                                            intent.putExtra("EXTRA_SELECTED_NB_GUID",
                                                    selectedNbGuid)
                                        }
                                        startActivity(intent)
                                    } else {
                                        throw NullPointerException()
                                    }
                                }
                            } else {
                                throw NullPointerException()
                            }
                        }
                    })
            // When never set, the tag switch starts off.
            findViewById<ItemWithSwitch>(R.id.yx_item_add_scannable_tag)
                    .setSwitchOn(MagicPref.getBoolean(this@SettingYXActivity,
                            "ADD_SCANNABLE_TAG",
                            false))
            findViewById<ItemWithSwitch>(R.id.yx_item_add_scannable_tag)
                    .setOnCheckedChangeListener(object :
                            ItemWithSwitch.OnCheckedChangeListener {
                        override fun onCheckedChanged(isChecked: Boolean) {
                            MagicPref.setBoolean(this@SettingYXActivity,
                                    "ADD_SCANNABLE_TAG",
                                    isChecked)
                        }
                    })
            // Location
            findViewById<ItemWithSwitch>(R.id.yx_item_add_location)
                    .setSwitchOn(MagicPref.getBoolean(this@SettingYXActivity,
                            "ASK_FOR_LOCATION_PERMISSION",
                            false))
            // The pref is written before the permission check, so the switch stays on even if the
            // user later denies the request.
            findViewById<ItemWithSwitch>(R.id.yx_item_add_location)
                    .setOnCheckedChangeListener(object :
                            ItemWithSwitch.OnCheckedChangeListener {
                        override fun onCheckedChanged(isChecked: Boolean) {
                            MagicPref.setBoolean(this@SettingYXActivity,
                                    "ASK_FOR_LOCATION_PERMISSION",
                                    isChecked)
                            //If the switch is on but the permission isn't granted, ask for permission
                            if (isChecked &&
                                    !PermissionManager.get().hasPermission(Permission.LOCATION)) {
                                // The outcome of this request is delivered to
                                // onRequestPermissionsResult of this activity.
                                PermissionManager
                                        .get()
                                        .requestPermissionAsyncInActivity(Permission.LOCATION,
                                                this@SettingYXActivity)
                            }
                        }
                    })
            // save to YX
            if (IAppCameraConnector.Holder.connector == null) {
                IAppCameraConnector.Holder.connector = (Evernote.getInstance() as IAppCameraConnector.Factory).createConnector()
            }
            connector = IAppCameraConnector.Holder.connector
            if (connector != null) {
                // When logged in, SAVE_TO_YXBJ defaults to on and follows every toggle.
                if (connector.isLoggedIn()) {
                    findViewById<ItemWithSwitch>(R.id.yx_item_save_to_yx)
                            .setSwitchOn(MagicPref.getBoolean(this@SettingYXActivity,
                                    "SAVE_TO_YXBJ",
                                    true))
                    findViewById<ItemWithSwitch>(R.id.yx_item_save_to_yx)
                            .setOnCheckedChangeListener(object :
                                    ItemWithSwitch.OnCheckedChangeListener {
                                override fun onCheckedChanged(isChecked: Boolean) {
                                    MagicPref.setBoolean(this@SettingYXActivity,
                                            "SAVE_TO_YXBJ",
                                            isChecked)
                                }
                            })
                } else {
                    // When logged out, the switch is shown off and each toggle is forced back off
                    // without writing the pref, so the stored choice survives for a later
                    // logged-in visit.
                    findViewById<ItemWithSwitch>(R.id.yx_item_save_to_yx)
                            .setSwitchOn(false)
                    findViewById<ItemWithSwitch>(R.id.yx_item_save_to_yx)
                            .setOnCheckedChangeListener(object :
                                    ItemWithSwitch.OnCheckedChangeListener {
                                override fun onCheckedChanged(isChecked: Boolean) {
                                    findViewById<ItemWithSwitch>(R.id.yx_item_save_to_yx)
                                            ?.setSwitchOn(false)
                                }
                            })
                }
                // The safe call skips the recommend switch when the layout has no such view.
                findViewById<ItemWithSwitch>(R.id.yx_item_recommend)?.also {
                    it.setSwitchOn(MagicPref.getBoolean(this, "RECOMMEND", false))
                    it.setOnCheckedChangeListener(object : ItemWithSwitch.OnCheckedChangeListener {
                        override fun onCheckedChanged(isChecked: Boolean) {
                            MagicPref.setBoolean(this@SettingYXActivity, "RECOMMEND", isChecked)
                        }
                    })
                }
                if (IAppCameraConnector.Holder.connector == null) {
                    IAppCameraConnector.Holder.connector = (Evernote.getInstance() as IAppCameraConnector.Factory).createConnector()
                }
                connector = IAppCameraConnector.Holder.connector
                if (connector != null) {
                    // The config flag defaults to false, which hides the recommend switch; its
                    // listener is attached either way.
                    if (ConfigManager.getInstance().getValue("isShowRecommendSwitch", false)) {
                        findViewById<ItemWithSwitch>(R.id.yx_item_recommend)?.visibility = View.VISIBLE
                    } else {
                        findViewById<ItemWithSwitch>(R.id.yx_item_recommend)?.visibility = View.GONE
                    }
                } else {
                    throw NullPointerException()
                }
            } else {
                throw NullPointerException()
            }
        } else {
            throw NullPointerException()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_activity_setting_account)
        initToolbar()
        initView()
    }

    /**
     * The result is handled only for the location permission, whichever request code arrives.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val result: PermissionState? = PermissionManager
                .get()
                .resolveResult(Permission.LOCATION, permissions, grantResults)
        // A null result is ignored; of the non-null states only GRANTED starts location updates,
        // and all others do nothing.
        if (null != result) {
            when (result) {
                PermissionState.GRANTED -> {
                    LocationHelper.requestLocationUpdates(this@SettingYXActivity)
                }
                else -> {
                }
            }
        }
    }
}
