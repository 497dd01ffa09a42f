/*
 * Shows a centered, wrap-sized promotional popup whose image Glide loads from imgUrl, with one tap
 * target that opens the promotion and one that closes it. onCreate sets the content view, sizes
 * the window and makes it cancelable before setupViews looks up the views, because findViewById
 * finds nothing until a content view exists. Both click handlers dismiss first, then log a
 * homepage_popup event tagged with promotionId, then run their optional callback. Cancelling with
 * back or an outside touch runs neither tracking nor a callback.
 */
package app.dialog

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper

class PromotionDialog(
        private val activity: Activity,
        private val imgUrl: String,
        private val promotionId: String,
        private val openUrl: (() -> Unit)?,
        private val closeDialog: (() -> Unit)?
) : AlertDialog(activity, R.style.CustomDialogTheme) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ads_dialog)
        window?.run {
            setGravity(Gravity.CENTER)
            attributes = attributes.apply {
                width = WindowManager.LayoutParams.WRAP_CONTENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
        }
        setCanceledOnTouchOutside(true)
        // 设置点击按钮外可以取消  
        setCancelable(true)
        setupViews()
    }

    private fun setupViews() {
        findViewById<ImageView>(R.id.iv_promotion)?.let {
            // Skipping Glide's memory cache makes each showing load the image again instead of
            // reusing an in-memory copy.
            Glide.with(it).load(imgUrl).apply(RequestOptions().skipMemoryCache(true)).into(it)
        }
        findViewById<ImageView>(R.id.iv_promotion)?.setOnClickListener(this::onOpenClick)
        findViewById<ImageView>(R.id.iv_promotion_close)?.setOnClickListener(this::onCloseClick)
    }

    private fun onOpenClick(view: View) {
        dismiss()
        TrackingHelper.trackEvent("homepage_popup", "click_open", promotionId)
        openUrl?.invoke()
    }

    private fun onCloseClick(view: View) {
        dismiss()
        TrackingHelper.trackEvent("homepage_popup", "click_close", promotionId)
        closeDialog?.invoke()
    }
}
