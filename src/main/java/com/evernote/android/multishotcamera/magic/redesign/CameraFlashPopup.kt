/*
 * Shows a small popup with on, off and auto flash entries, highlights the entry that matches the
 * flash mode passed in, and reports the user's pick through a click callback. The constructor
 * inflates and sizes the content, while the init block takes the camera settings from the shared
 * CameraController. onClick uses those settings to turn a tapped entry into a mode the camera
 * supports. Each tap first dismisses the popup, which fires the dismiss callback, and only then
 * hands over the chosen mode.
 */
package com.evernote.android.multishotcamera.magic.redesign

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.evernote.android.camera.CameraController
import com.evernote.android.camera.CameraSettings

class CameraFlashPopup : PopupWindow, View.OnClickListener {

    /**
     * Receives the resolved flash mode, or null when neither candidate for the tapped entry is
     * supported; while unset, a tap only closes the popup.
     */
    private var clickCallback: ((CameraSettings.FlashMode?) -> Unit)? = null
    private var dismissCallback: (() -> Unit)? = null

    /**
     * flashMode only chooses which entry is highlighted; it does not change the camera.
     */
    constructor(context: Context, flashMode: CameraSettings.FlashMode = CameraSettings.FlashMode.OFF) : super(context) {
        val view = LayoutInflater.from(context).inflate(R.layout.camera_flash_popup, null)
        contentView = view
        setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setBackgroundDrawable(null)
        val onFlash = view.findViewById<TextView>(R.id.tv_flash_on)
        val offFlash = view.findViewById<TextView>(R.id.tv_flash_off)
        val autoFlash = view.findViewById<TextView>(R.id.tv_flash_auto)

        onFlash.setOnClickListener(this)
        offFlash.setOnClickListener(this)
        autoFlash.setOnClickListener(this)

        // Highlight the entry matching the current flash mode
        when (flashMode) {
            // TORCH is grouped with ALWAYS_FLASH because tapping on yields TORCH where supported,
            // so the current mode shows as on in both cases.
            CameraSettings.FlashMode.ALWAYS_FLASH, CameraSettings.FlashMode.TORCH -> {
                (onFlash as TextView).setTextColor(context.resources.getColor(R.color.theme_tint))
                onFlash.background = context.resources.getDrawable(R.drawable.camera_flash_bg_selected)
            }
            // RED_EYE has no entry of its own and is shown as auto.
            CameraSettings.FlashMode.AUTO, CameraSettings.FlashMode.RED_EYE -> {
                (autoFlash as TextView).setTextColor(context.resources.getColor(R.color.theme_tint))
                autoFlash.background = context.resources.getDrawable(R.drawable.camera_flash_bg_selected)
            }
            CameraSettings.FlashMode.OFF -> (offFlash as TextView).apply {
                setTextColor(context.resources.getColor(R.color.theme_tint))
                background = context.resources.getDrawable(R.drawable.camera_flash_bg_selected)
            }
        }

        // Unspecified measure specs let the content report its natural size, which then becomes
        // the popup's fixed width and height.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        setWidth(view.measuredWidth)
        setHeight(view.measuredHeight)
        isFocusable = true
        isOutsideTouchable = true

        view.bringToFront()
        update()

    }

    /**
     * Assigned in the init block, which runs before the secondary constructor body, so it is set
     * before any click can arrive.
     */
    private val cameraSettings: CameraSettings

    init {
        val cameraController = CameraController.getInstance()
        cameraSettings = cameraController.getCameraSettings()
    }

    override fun dismiss() {
        super.dismiss()
        dismissCallback?.invoke()
    }

    override fun onClick(view: View?) {
        // Each entry falls back to another supported mode, or null if neither is supported
        when (view?.id) {
            R.id.tv_flash_on -> {
                // Dismissing first means the dismiss callback runs before the click callback
                // receives the mode.
                dismiss()
                // Example: on a device that supports OFF but not TORCH, tapping on reports OFF
                // rather than null.
                this.clickCallback?.invoke(
                    if (cameraSettings.isFlashModeSupported(CameraSettings.FlashMode.TORCH)) {
                        CameraSettings.FlashMode.TORCH
                    } else if (cameraSettings.isFlashModeSupported(CameraSettings.FlashMode.OFF)) {
                        CameraSettings.FlashMode.OFF
                    } else {
                        null
                    }
                )
            }
            R.id.tv_flash_off -> {
                dismiss()
                this.clickCallback?.invoke(
                    if (cameraSettings.isFlashModeSupported(CameraSettings.FlashMode.OFF)) {
                        CameraSettings.FlashMode.OFF
                    } else if (cameraSettings.isFlashModeSupported(CameraSettings.FlashMode.AUTO)) {
                        CameraSettings.FlashMode.AUTO
                    } else {
                        null
                    }
                )
            }
            // Auto falls back to TORCH, so on a device without AUTO, tapping auto reports a
            // constant light.
            R.id.tv_flash_auto -> {
                dismiss()
                this.clickCallback?.invoke(
                    if (cameraSettings.isFlashModeSupported(CameraSettings.FlashMode.AUTO)) {
                        CameraSettings.FlashMode.AUTO
                    } else if (cameraSettings.isFlashModeSupported(CameraSettings.FlashMode.TORCH)) {
                        CameraSettings.FlashMode.TORCH
                    } else {
                        null
                    }
                )
            }
        }
    }

    fun setClickCallback(callback: (CameraSettings.FlashMode?) -> Unit) {
        this.clickCallback = callback
    }

    fun setDismissCallback(callback: () -> Unit) {
        this.dismissCallback = callback
    }

}
