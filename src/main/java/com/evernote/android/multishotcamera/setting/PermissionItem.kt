/*
 * Immutable value pairing a permission with its display name and grant state.
 */
package com.evernote.android.multishotcamera.setting

import com.evernote.android.permission.Permission

data class PermissionItem(
    val permission: Permission,
    val name: String,
    val isGranted: Boolean
)
