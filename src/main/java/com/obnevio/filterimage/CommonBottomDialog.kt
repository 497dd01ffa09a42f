/*
 * Builds a full-width dialog pinned to the bottom of the screen from its constructor arguments. It
 * has two layouts: a title, content text and cancel/confirm buttons, or a larger form with a
 * subtitle and content/action buttons that is used when either of those button texts is non-empty.
 * The layout is inflated lazily through data binding. onCreate sets it as the content view and
 * sizes the window before calling initView, which copies the arguments into the views and wires
 * the clicks. Subclasses reach the views through the protected binding.
 */
package com.obnevio.filterimage

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.obnevio.filterimage.databinding.FilterImageCommonDialogBinding
import app.selroria.ViewStyleUtils

open class CommonBottomDialog(
    val activity: Activity,
    val title: String = "",
    val content: String = "",
    private val contentTextIsBold: Boolean = false,
    val cancelText: String = "",
    val confirmText: String = "",
    private val contentTextSize: Float = 16F,
    private val btnTextSize: Float = 16F,
    private val contentPadding: Float = 0f,
    @ColorRes val cancelTextColor: Int = R.color.filter_image_color_6A6A6A,
    @ColorRes val confirmTextColor: Int = R.color.filter_image_white,
    @DrawableRes val confirmDrawable: Int? = null,
    val cancelAction: (() -> Unit)? = null,
    val confirmAction: (() -> Unit)? = null,
    @DrawableRes val cancelDrawable: Int? = null,
    val cancelable: Boolean = false,
    val subTitle: String = "",
    val contentBtnText: String = "",
    val actionBtnText: String = "",
    @DrawableRes val actionBtnBgResId: Int? = null
) : AlertDialog(activity, R.style.filter_image_dialog_style) {

    /**
     * Inflated on first access with no parent, so the root gets no layout params from a container;
     * in this class the first access is setContentView in onCreate.
     */
    protected val binding: FilterImageCommonDialogBinding by lazy {
        DataBindingUtil.inflate<FilterImageCommonDialogBinding>(
            LayoutInflater.from(context),
            R.layout.filter_image_common_dialog,
            null, false
        )
    }

    /**
     * Must run after setContentView in onCreate because it reads the bound views. Each cancel or
     * confirm click runs its optional callback first and then dismisses, so a callback still sees
     * the dialog showing.
     */
    private fun initView() {
        binding.apply {

            tvContent.apply {
                text = content
                textSize = contentTextSize
                if (contentTextIsBold) {
                    typeface = Typeface.DEFAULT_BOLD
                }
                // Only the left and right padding come from contentPadding, converted by
                // ViewStyleUtils.dpToPx; top and bottom keep the layout's values, and the default
                // 0f gives zero on both sides.
                setPadding(
                    ViewStyleUtils.dpToPx(activity, contentPadding),
                    paddingTop,
                    ViewStyleUtils.dpToPx(activity, contentPadding),
                    paddingBottom
                )
            }

            tvTitle.apply {
                // title is a non-null String, so only the empty string hides the view; the text is
                // set only when the view is visible.
                if (title.isNullOrEmpty()) {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                    text = title
                }
            }

            tvConfirm.apply {
                text = confirmText
                textSize = btnTextSize
                setTextColor(
                    ContextCompat.getColor(context, confirmTextColor)
                )
                // The drawable goes on the left edge at its intrinsic size; when it is null,
                // whatever the layout declares stays in place.
                if (confirmDrawable != null) {
                    setCompoundDrawablesWithIntrinsicBounds(confirmDrawable, 0, 0, 0)
                }
                setOnClickListener {
                    confirmAction?.invoke()
                    dismiss()
                }
            }

            // The larger variant: a subtitle under the title and two buttons (content and action)
            // in place of cancel and confirm. Subclasses set their own click listeners after
            // onCreate; by default both buttons only dismiss.
            val largeVariant = contentBtnText.isNotEmpty() || actionBtnText.isNotEmpty()
            tvSubTitle.apply {
                visibility = if (subTitle.isEmpty()) View.GONE else View.VISIBLE
                text = subTitle
            }
            // Visibility depends only on this button's own text, so in the larger variant either
            // button can appear alone.
            btnContent.apply {
                visibility = if (contentBtnText.isEmpty()) View.GONE else View.VISIBLE
                text = contentBtnText
                setOnClickListener { dismiss() }
            }
            btnAction.apply {
                visibility = if (actionBtnText.isEmpty()) View.GONE else View.VISIBLE
                text = actionBtnText
                if (actionBtnBgResId != null) {
                    setBackgroundResource(actionBtnBgResId)
                }
                setOnClickListener { dismiss() }
            }
            // The tvCancel block below never touches visibility, so cancel stays hidden even
            // though it is configured after this point.
            if (largeVariant) {
                tvCancel.visibility = View.GONE
                tvConfirm.visibility = View.GONE
            }

            tvCancel.apply {
                text = cancelText
                setTextColor(
                    ContextCompat.getColor(context, cancelTextColor)
                )
                textSize = btnTextSize
                if (cancelDrawable != null) {
                    setCompoundDrawablesWithIntrinsicBounds(cancelDrawable, 0, 0, 0)
                }
                setOnClickListener {
                    cancelAction?.invoke()
                    dismiss()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // The attributes are changed and then reassigned so that the window applies them: width
        // fills the screen, height wraps the content, and gravity pins it to the bottom edge.
        window?.apply {
            val lp = attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes = lp
            setGravity(Gravity.BOTTOM)
        }
        // One flag governs both tapping outside and the back key; with the default false, only the
        // buttons or code calling dismiss can close the dialog.
        setCanceledOnTouchOutside(cancelable)
        setCancelable(cancelable)
        initView()
    }
}
