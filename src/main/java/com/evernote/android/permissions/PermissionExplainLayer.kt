/*
 * Shows a layer over the activity's content view explaining why a permission is needed, and
 * removes it afterwards. showExplainLayer finds the android.R.id.content FrameLayout and posts to
 * the UI thread. There it inflates a layout whose text and title depend on the Permission, tags it
 * and adds it. For a ComponentActivity, a lifecycle observer removes the layer on the first resume
 * that isn't the one right after creation. Every step is wrapped in runCatching, so any failure
 * just leaves the layer missing or in place, without throwing to the caller.
 */
package com.evernote.android.permissions

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.annotation.StringRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.evernote.android.permission.Permission
import com.evernote.android.permission.R

object PermissionExplainLayer {

    private fun removeExplainLayer(activity: Activity) {
        // Without a content parent there is nothing to remove, and the call does nothing.
        val contentParent = findContentParent(activity) ?: return
        activity.runOnUiThread {
            removeLayerView(activity, contentParent)
        }
    }

    private fun removeLayerView(activity: Activity, contentParent: FrameLayout) {
        kotlin.runCatching {
            // findViewWithTag returns only the first match, so each call removes at most one
            // layer. Any exception, such as when no tagged view exists, is swallowed.
            contentParent.removeView(contentParent.findViewWithTag("PermissionExplainLayer"))
        }
    }

    /**
     * Yields null both when the lookup throws and when no view has that id.
     */
    private fun findContentParent(activity: Activity): FrameLayout? = kotlin.runCatching {
        activity.findViewById<FrameLayout>(android.R.id.content)
    }.getOrNull()

    private fun inflateExplainLayer(
        activity: Activity,
        @StringRes textRes: Int,
        @StringRes titleRes: Int
    ): View? = kotlin.runCatching {
        // The lambda is inline, so this return leaves inflateExplainLayer itself with null.
        val contentParent = findContentParent(activity) ?: return null
        // attachToRoot is false, so the parent only supplies layout params, and addExplainLayer
        // adds the view itself.
        activity.layoutInflater.inflate(
            R.layout.layout_permission_explain_layer,
            contentParent,
            false
        ).apply {
            findViewById<TextView>(R.id.tv_permission_explain)?.setText(textRes)
            findViewById<TextView>(R.id.tv_permission_title)?.setText(titleRes)
            // removeLayerView finds the view by this tag, so the two strings must stay identical.
            tag = "PermissionExplainLayer"
        }
    }.getOrNull()

    /**
     * The nesting amounts to a flat mapping: STORAGE, CAMERA and LOCATION get specific text, and
     * any other permission gets the generic string.
     */
    private fun getExplainTextRes(permission: Permission): Int = when (permission) {
        Permission.STORAGE -> R.string.permission_explain_storage
        else -> when (permission) {
            Permission.CAMERA -> R.string.permission_explain_camera
            else -> when (permission) {
                Permission.LOCATION -> R.string.permission_explain_location
                else -> R.string.permission_explain
            }
        }
    }

    private fun getExplainTitleRes(permission: Permission): Int = when (permission) {
        Permission.STORAGE -> R.string.permission_explain_storage_title
        Permission.CAMERA -> R.string.permission_explain_camera_title
        Permission.LOCATION -> R.string.permission_explain_location_title
        else -> R.string.permission_explain_title
    }

    @JvmStatic
    fun showExplainLayer(activity: Activity?, permission: Permission) {
        // A null activity is ignored silently.
        if (null == activity) return
        val contentParent = findContentParent(activity) ?: return
        activity.runOnUiThread {
            addExplainLayer(activity, permission, contentParent)
        }
    }

    private fun addExplainLayer(
        activity: Activity,
        permission: Permission,
        contentParent: FrameLayout
    ) {
        kotlin.runCatching {
            val explainLayer = inflateExplainLayer(
                activity,
                getExplainTextRes(permission),
                getExplainTitleRes(permission)
            ) ?: return

            contentParent.addView(explainLayer)

            // For other activity types the layer is added but never removed by this code.
            val componentActivity = activity as? ComponentActivity ?: return

            // Removes the layer on the first resume that does not directly follow ON_CREATE.
            componentActivity.lifecycle.addObserver(object : LifecycleEventObserver {

                // addObserver replays missed events, so an already-resumed activity delivers
                // ON_CREATE, ON_START and ON_RESUME at once. ON_CREATE sets this flag, and that
                // first ON_RESUME keeps the layer and clears it. The next ON_RESUME, for example
                // after a permission dialog pauses the activity, removes the layer.
                private var isStartAfterCreate = false

                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    kotlin.runCatching {
                        if (event == Lifecycle.Event.ON_CREATE) {
                            isStartAfterCreate = true
                        }
                        if (event == Lifecycle.Event.ON_RESUME) {
                            if (!isStartAfterCreate) {
                                removeExplainLayer(activity)
                                componentActivity.lifecycle.removeObserver(this)
                            }
                            // Cleared on every resume, so only the resume directly after ON_CREATE
                            // is skipped.
                            isStartAfterCreate = false
                        }
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            // On destroy the observer unregisters without touching the view, which
                            // goes away with the activity.
                            componentActivity.lifecycle.removeObserver(this)
                        }
                    }.onFailure {
                        // Any error inside the handler unregisters the observer, so the layer then
                        // stays until the activity ends.
                        componentActivity.lifecycle.removeObserver(this)
                    }
                }
            })
        }
    }
}
