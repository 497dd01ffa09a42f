/*
 * Shows the detail screen for one permission, built from three intent extras. initViews sets the
 * title by appending a fixed string to the name and picks a description by matching the type
 * string against Permission constant names. It also wires a back button that closes the screen
 * with a slide-down exit. A settings button calls openSystemSettings, which tries up to three ways
 * of opening the system settings.
 */
package com.evernote.android.multishotcamera.setting

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.evernote.android.multishotcamera.R
import com.evernote.android.permission.Permission
import com.evernote.ui.BetterFragmentActivity
import com.evernote.util.SystemUtils
import com.obnevio.scannable.R.id

class PermissionDetailActivity : BetterFragmentActivity() {

    companion object {
        const val EXTRA_PERMISSION_TYPE = "permission_type"
        const val EXTRA_PERMISSION_NAME = "permission_name"
        const val EXTRA_PERMISSION_GRANTED = "permission_granted"
    }

    override fun isPinLockable(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_activity_permission_detail)

        // A missing string extra becomes an empty string, which matches neither constant name
        // below and so gets the general description.
        val permissionType = intent.getStringExtra(EXTRA_PERMISSION_TYPE) ?: ""
        val permissionName = intent.getStringExtra(EXTRA_PERMISSION_NAME) ?: ""
        val isGranted = intent.getBooleanExtra(EXTRA_PERMISSION_GRANTED, false)

        initViews(permissionName, permissionType, isGranted)
    }

    private fun initViews(permissionName: String, permissionType: String, isGranted: Boolean) {
        findViewById<TextView>(id.amsc_permission_detail_title).text =
            permissionName + getString(R.string.amsc_setting_permission_access)

        // 设置描述
        val description = when (permissionType) {
            Permission.CAMERA.name -> getString(R.string.amsc_permission_camera_detail)
            Permission.STORAGE.name -> getString(R.string.amsc_permission_storage_detail)
            else -> getString(R.string.amsc_permission_general_detail)
        }
        findViewById<TextView>(id.amsc_permission_detail_description).text = description

        // 返回按钮
        findViewById<ImageView>(id.amsc_legal_back).setOnClickListener {
            finish()
            // This must follow finish: exit animation R.anim.amsc_slide_out_bottom, and 0 means no
            // enter animation for the screen underneath.
            overridePendingTransition(0, R.anim.amsc_slide_out_bottom)
        }

        // 去系统设置按钮
        findViewById<TextView>(id.amsc_permission_detail_go_settings).setOnClickListener {
            openSystemSettings()
        }
    }

    /**
     * The first try opens this app's own details page through a "package:" URI. If startActivity
     * throws, for example when no activity handles that intent, it opens the general app list
     * instead. Only if that also throws does it call SystemUtils.openAppSettings.
     */
    private fun openSystemSettings() {
        try {
            val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.parse("package:$packageName")
            startActivity(intent)
        } catch (e: Exception) {
            try {
                startActivity(Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS))
            } catch (e: Exception) {
                SystemUtils.openAppSettings(this)
            }
        }
    }
}
