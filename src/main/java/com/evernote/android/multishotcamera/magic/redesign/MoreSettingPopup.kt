/*
 * Shows a settings popup with switches for magic mode, grid lines and auto crop. Each switch
 * starts from the current state, and every toggle is reported as an ON or OFF MoreSettingType.
 * Magic mode's starting state comes from the caller, while auto crop and grid lines are read from
 * PrefKeys. The popup never writes any of them itself and leaves that to the click callback. Row
 * visibility depends on the camera facing and on what PreviewInfo allows for the current scan file
 * type. No toggle dismisses the popup, so it stays open while switches are flipped.
 */
package com.evernote.android.multishotcamera.magic.redesign

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.appcompat.widget.SwitchCompat
import com.evernote.PrefKeys
import com.evernote.android.camera.CameraController
import com.evernote.android.multishotcamera.PreviewInfo
import com.obnevio.scannable.TrackingHelper

class MoreSettingPopup: PopupWindow {

    /**
     * Each switch maps to an ON/OFF pair, so the callback receives the new state rather than a
     * request to toggle.
     */
    enum class MoreSettingType {
        MAGIC_MODE_ON,
        MAGIC_MODE_OFF,
        GRID_LINE_ON,
        GRID_LINE_OFF,
        AUTO_CROP_ON,
        AUTO_CROP_OFF
    }

    private var clickCallback: ((MoreSettingType) -> Unit)? = null
    private var dismissCallback: (() -> Unit)? = null

    /**
     * magicModeEnabled only sets the magic switch's starting position.
     */
    constructor(context: Context, magicModeEnabled: Boolean) : super(context) {
        val view = LayoutInflater.from(context).inflate(R.layout.more_setting_popup, null)
        contentView = view
        setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setBackgroundDrawable(null)
        val magicRow = view.findViewById<View>(R.id.row_magic_mode)
        val openMagic = view.findViewById<SwitchCompat>(R.id.sw_switch_magic)
        val autoCropRow = view.findViewById<View>(R.id.row_auto_crop)
        val autoCrop = view.findViewById<SwitchCompat>(R.id.sw_switch_auto_crop)
        val gridLine = view.findViewById<SwitchCompat>(R.id.sw_switch_grid_line)

        if (CameraController.getInstance() != null && CameraController.getInstance().getCameraFacing() == CameraController.CameraFacing.FRONT) {
            magicRow.visibility = View.GONE
        } else {
            magicRow.visibility = View.VISIBLE
        }

        val previewInfo = PreviewInfo
        if (previewInfo.notSupportAuto(previewInfo.scanFileType)) {
            magicRow.visibility = View.GONE
        } else {
            magicRow.visibility = View.VISIBLE;
        }
        // The auto crop row is shown only when the current scan file type supports auto crop.
        if (previewInfo.supportAutoCrop(previewInfo.scanFileType)) {
            autoCropRow.visibility = View.VISIBLE
        } else {
            autoCropRow.visibility = View.GONE
        }

        // Checked states are set before the listeners are attached, so these assignments fire
        // neither the callback nor tracking.
        openMagic.isChecked = magicModeEnabled
        val openAutoCrop = PrefKeys.cameraHomeAutoCrop.value
        autoCrop.isChecked = openAutoCrop
        val gridLineOpen = PrefKeys.cameraHomeGridGuideline.value
        gridLine.isChecked = gridLineOpen


        // Each change is tracked before the callback is invoked, so tracking happens even when no
        // click callback is set.
        openMagic.setOnCheckedChangeListener { _, isChecked ->
            TrackingHelper.trackEvent(TrackingHelper.getCameraPageName(), "click_auto",
                if (isChecked) "on" else "off")
            if (isChecked) {
                this.clickCallback?.invoke(MoreSettingType.MAGIC_MODE_ON)
            } else {
                this.clickCallback?.invoke(MoreSettingType.MAGIC_MODE_OFF)
            }

        }


        autoCrop.setOnCheckedChangeListener { _, isChecked ->
            TrackingHelper.trackEvent(TrackingHelper.getCameraPageName(), "click_gridlines",
                    if (isChecked) "on" else "off")
            if (isChecked) {
                this.clickCallback?.invoke(MoreSettingType.AUTO_CROP_ON)
            } else {
                this.clickCallback?.invoke(MoreSettingType.AUTO_CROP_OFF)
            }
        }
        gridLine.setOnCheckedChangeListener { _, isChecked ->
            TrackingHelper.trackEvent(TrackingHelper.getCameraPageName(), "click_gridlines",
                    if (isChecked) "on" else "off")
            if (isChecked) {
                this.clickCallback?.invoke(MoreSettingType.GRID_LINE_ON)
            } else {
                this.clickCallback?.invoke(MoreSettingType.GRID_LINE_OFF)
            }
        }

        // Measuring happens after the row visibilities are set, so rows marked GONE take no space
        // in the popup's size.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        setWidth(view.measuredWidth)
        setHeight(view.measuredHeight)
        isFocusable = true
        isOutsideTouchable = true

        view.bringToFront()
        update()

    }

    /**
     * Runs the dismiss callback only after the window has closed.
     */
    override fun dismiss() {
        super.dismiss()
        dismissCallback?.invoke()
    }

    fun setClickCallback(callback: (MoreSettingType) -> Unit) {
        this.clickCallback = callback
    }

    fun setDismissCallback(callback: () -> Unit) {
        this.dismissCallback = callback
    }

}
