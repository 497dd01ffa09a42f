/*
 * Pops up a three-option flash mode chooser and reports the chosen mode as an integer: 0 is auto,
 * 1 is on and 2 is off. The current mode passed to the constructor highlights the matching option,
 * and any other value highlights none. Callers register callbacks after construction. Any dismiss,
 * including the one after a pick, runs the dismiss callback before the select callback fires.
 */
package com.obnevio.scannable.idscan

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.obnevio.scannable.R

/**
 * 闪光灯模式功能弹窗
 */
class FlashModePopup(context: Context, flashMode: Int) : PopupWindow(context), View.OnClickListener {

    /**
     * Both callbacks stay null until set, so a pick made before setSelectCallback only dismisses
     * the popup.
     */
    private var selectCallback: ((Int) -> Unit)? = null
    private var dismissCallback: (() -> Unit)? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_flash_mode_pop, null)
        contentView = view
        setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setBackgroundDrawable(null)
        val tvOn = view.findViewById<TextView>(R.id.tv_on)
        val tvOff = view.findViewById<TextView>(R.id.tv_off)
        val tvAuto = view.findViewById<TextView>(R.id.tv_auto)
        // Highlighting uses the same codes that onClick reports, so reopening the popup with the
        // last picked value marks that option again.
        when (flashMode) {
            0 -> {
                tvAuto.setTextColor(context.resources.getColor(R.color.accent_color))
                tvAuto.background = context.resources.getDrawable(R.drawable.dot)
            }
            1 -> {
                tvOn.setTextColor(context.resources.getColor(R.color.accent_color))
                tvOn.background = context.resources.getDrawable(R.drawable.dot)
            }
            2 -> {
                tvOff.setTextColor(context.resources.getColor(R.color.accent_color))
                tvOff.background = context.resources.getDrawable(R.drawable.dot)
            }
        }
        tvOn.setOnClickListener(this)
        tvOff.setOnClickListener(this)
        tvAuto.setOnClickListener(this)
        // Measuring with unspecified constraints gives the content's natural size, which becomes
        // the popup's fixed width and height.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        width = view.measuredWidth
        height = view.measuredHeight
        // Being focusable and outside-touchable lets a tap outside the popup close it.
        isFocusable = true
        isOutsideTouchable = true
        view.bringToFront()
        update()
    }

    fun setSelectCallback(callback: (Int) -> Unit) {
        selectCallback = callback
    }

    fun setDismissCallback(callback: () -> Unit) {
        dismissCallback = callback
    }

    /**
     * Every close goes through this override, so dismissCallback fires once per dismiss call,
     * including after each option click.
     */
    override fun dismiss() {
        super.dismiss()
        dismissCallback?.invoke()
    }

    /**
     * Each option dismisses first, so the dismiss callback runs before selectCallback receives the
     * mode.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_on -> {
                dismiss()
                selectCallback?.invoke(1)
            }
            R.id.tv_off -> {
                dismiss()
                selectCallback?.invoke(2)
            }
            R.id.tv_auto -> {
                dismiss()
                selectCallback?.invoke(0)
            }
        }
    }
}
