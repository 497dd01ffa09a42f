/*
 * Shows a centered, non-cancelable confirm dialog whose title, body text, button labels, sizes and
 * colors all come from constructor arguments. onCreate inflates the layout and logs a show event,
 * then initView applies those arguments to the views and wires the buttons. Each button click logs
 * an analytics event, runs its optional callback and then dismisses the dialog. Empty strings act
 * as switches: an empty title hides the title view, and an empty cancelText hides the whole cancel
 * group.
 */
package com.obnevio.selroria.dialog

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.obnevio.selroria.R
import app.selroria.AnalyticsHelper
import app.selroria.ViewStyleUtils

/**
 * Text sizes are applied through TextView.textSize, which takes sp, while contentPadding is in dp
 * and is converted to pixels through ViewStyleUtils.
 */
class CommonDialog(
    val activity: Activity,
    val title: String = "",
    val content: String = "",
    val contentTextIsBold: Boolean = false,
    private val cancelText: String = "",
    val confirmText: String = "",
    val contentTextSize: Float = 13f,
    val btnTextSize: Float = 15f,
    val contentPadding: Float = 16f,
    @ColorRes private val cancelTextColor: Int = R.color.bg_secondary_dark,
    @ColorRes val confirmTextColor: Int = R.color.accent_green_dark,
    @ColorRes private val dividerColor: Int = R.color.identity_color_1a000000,
    val cancelAction: (() -> Unit)? = null,
    val confirmAction: (() -> Unit)? = null
) : AlertDialog(activity, R.style.identity_dialog_style) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.identity_common_dialog)

        window?.setGravity(Gravity.CENTER)
        // Outside touches and the back key are both blocked, so the dialog closes only through one
        // of its buttons.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        // The show event is logged on every onCreate, before the views are bound.
        trackEvent("show")
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_content)?.apply {
            text = content
            textSize = contentTextSize
            if (contentTextIsBold) {
                typeface = Typeface.DEFAULT_BOLD
            }
            // Only horizontal padding changes, and top and bottom keep the layout's values. For
            // example, a contentPadding of 16 becomes 16dp on each side, converted to pixels for
            // the activity's density.
            setPadding(
                ViewStyleUtils.dpToPx(activity, contentPadding),
                paddingTop,
                ViewStyleUtils.dpToPx(activity, contentPadding),
                paddingBottom
            )
        }
        findViewById<TextView>(R.id.tv_title)?.apply {
            if (title.isEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                text = title
            }
        }
        findViewById<TextView>(R.id.tv_confirm)?.apply {
            text = confirmText
            textSize = btnTextSize
            setTextColor(ContextCompat.getColor(context, confirmTextColor))
            // The callback runs before dismiss, so it executes while the dialog is still showing.
            setOnClickListener {
                trackEvent("click_no")
                confirmAction?.invoke()
                dismiss()
            }
        }
        // The cancel views are styled and wired only when cancelText is non-empty. Otherwise the
        // group is hidden and cancelAction can never be reached.
        if (cancelText.isEmpty()) {
            findViewById<Group>(R.id.cancel_group)?.visibility = View.GONE
        } else {
            findViewById<Group>(R.id.cancel_group)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_cancel)?.text = cancelText
            findViewById<TextView>(R.id.tv_cancel)?.setTextColor(
                ContextCompat.getColor(context, cancelTextColor)
            )
            findViewById<TextView>(R.id.tv_cancel)?.textSize = btnTextSize
            findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
                trackEvent("click_yes")
                cancelAction?.invoke()
                dismiss()
            }
        }

        // Both divider views share dividerColor, which is resolved from a color resource.
        findViewById<View>(R.id.line_des)?.setBackgroundColor(ContextCompat.getColor(context, dividerColor))
        findViewById<View>(R.id.line_choose_divider)?.setBackgroundColor(ContextCompat.getColor(context, dividerColor))
    }

    /**
     * Every event from this dialog is logged under the same fixed category string, with the event
     * name as the action.
     */
    private fun trackEvent(event: String) {
        AnalyticsHelper.trackEvent("id_photo_editimage_backconfirm", event)
    }
}
