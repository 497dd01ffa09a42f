/*
 * Lists which of the camera and storage permissions the app currently holds, and links to the
 * system settings page where they can be changed. onCreate wires the buttons and an empty
 * RecyclerView, then loadPermissions checks both permissions and shows either the empty container
 * or the list container. Tapping a row opens PermissionDetailActivity with that row's data as
 * extras.
 */
package com.evernote.android.multishotcamera.setting

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.ui.BetterFragmentActivity
import com.evernote.util.SystemUtils
import com.obnevio.scannable.R

/**
 * 权限管理Activity
 * 
 * 功能：
 * 1. 显示已授予的权限列表
 * 2. 提供跳转到系统权限设置的入口
 * 3. 支持点击查看权限详情
 */
class ManagePermissionActivity : BetterFragmentActivity() {

    /**
     * Set in initViews and replaced by showPermissionList whenever the list is shown; the first
     * instance holds an empty list.
     */
    private lateinit var permissionAdapter: PermissionAdapter
    private val permissionManager = PermissionManager.get()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_permission)
        
        // initViews runs first so the layout manager and a placeholder adapter exist before
        // loadPermissions may swap in real data.
        initViews()
        loadPermissions()
    }

    private fun initViews() {
        // 返回按钮
        findViewById<ImageView>(R.id.amsc_legal_back).setOnClickListener { 
            finish() 
            overridePendingTransition(0, R.anim.amsc_slide_out_bottom)
        }

        // 跳转到系统设置按钮（空状态）
        findViewById<TextView>(R.id.amsc_permission_go_settings).setOnClickListener {
            openSystemSettings()
        }

        // 跳转到系统设置按钮（列表状态）
        findViewById<TextView>(R.id.amsc_permission_go_settings_list).setOnClickListener {
            openSystemSettings()
        }

        // 设置RecyclerView
        findViewById<RecyclerView>(R.id.amsc_permission_recycler_view).apply {
            layoutManager = LinearLayoutManager(this@ManagePermissionActivity)
            // Attached with an empty list so the RecyclerView has an adapter before any data is
            // loaded.
            permissionAdapter = PermissionAdapter(emptyList()) { permissionItem ->
                // 点击权限项跳转到详情页面
                openPermissionDetail(permissionItem)
            }
            adapter = permissionAdapter
        }
    }

    /**
     * Runs once, from onCreate, so the screen reflects the permission state at creation time.
     */
    private fun loadPermissions() {
        // 获取所有权限的状态
        val allPermissions = listOf(
            PermissionItem(
                permission = Permission.CAMERA,
                name = getString(R.string.amsc_permission_camera),
                isGranted = permissionManager.hasPermission(Permission.CAMERA)
            ),
            PermissionItem(
                permission = Permission.STORAGE,
                name = getString(R.string.amsc_permission_storage),
                isGranted = permissionManager.hasPermission(Permission.STORAGE)
            )
        )

        // 过滤出已授予的权限
        val grantedPermissions = allPermissions.filter { it.isGranted }

        // With camera granted and storage denied, the list has one row. With neither granted, the
        // empty state is shown instead of an empty list. Denied permissions never appear as rows.
        if (grantedPermissions.isEmpty()) {
            showEmptyState()
        } else {
            showPermissionList(grantedPermissions)
        }
    }

    private fun openPermissionDetail(permissionItem: PermissionItem) {
        // 跳转到权限详情页面
        val intent = Intent(this, PermissionDetailActivity::class.java).apply {
            // Rows come only from the granted list, so permission_granted is true for every row
            // that can be tapped.
            putExtra("permission_type", permissionItem.permission.name)
            putExtra("permission_name", permissionItem.name)
            putExtra("permission_granted", permissionItem.isGranted)
        }
        startActivity(intent)
        // 设置页面切换动画
        overridePendingTransition(R.anim.amsc_slide_in_bottom, 0)
    }

    private fun openSystemSettings() {
        // Tries three targets in turn, each used only if starting the previous one throws: this
        // app's details page, then the general applications list, then
        // SystemUtils.openAppSettings.
        try {
            // 尝试跳转到应用详情页面
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                // The package: scheme with this app's package name selects its own details page.
                data = Uri.parse("package:$packageName")
            }
            startActivity(intent)
        } catch (e: Exception) {
            try {
                // 如果应用详情页面不可用，跳转到应用管理页面
                val intent = Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)
                startActivity(intent)
            } catch (e: Exception) {
                // 如果都不可用，使用工具类跳转
                SystemUtils.openAppSettings(this)
            }
        }
    }

    private fun showEmptyState() {
        findViewById<LinearLayout>(R.id.amsc_permission_empty_container).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.amsc_permission_list_container).visibility = View.GONE
    }

    private fun showPermissionList(permissions: List<PermissionItem>) {
        findViewById<LinearLayout>(R.id.amsc_permission_empty_container).visibility = View.GONE
        findViewById<LinearLayout>(R.id.amsc_permission_list_container).visibility = View.VISIBLE
        
        // A new adapter is built instead of updating the existing one; its click handler matches
        // the one set in initViews.
        permissionAdapter = PermissionAdapter(permissions) { permissionItem ->
            // 点击权限项跳转到详情页面
            openPermissionDetail(permissionItem)
        }
        findViewById<RecyclerView>(R.id.amsc_permission_recycler_view).adapter = permissionAdapter
    }

    override fun isPinLockable(): Boolean = true
}
