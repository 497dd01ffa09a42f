/*
 * Shows a full-screen retention dialog that offers a discounted price for an offer code and
 * reports the user's choice through Listener. onCreate inflates the layout and stretches the
 * window. bindViews then fills the three price fields and wires the close and get-it buttons. Each
 * button dismisses the dialog and then calls its Listener method; only get-it also logs a click
 * event.
 */
package retain

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper
import java.math.RoundingMode
import java.text.DecimalFormat

class DiscountRetainDialog(activity: Activity, offerCode: String, discountPrice: Double, realPrice: Double, salePrice: Double, listener: Listener) : AlertDialog(activity, R.style.amsc_free_trial_Dialog) {
    /**
     * 当前打折的商品名
     */
    private val offerCode: String

    /**
     * 折扣价格
     */
    private val discountPrice: Double

    /**
     * 真实价格
     */
    private val realPrice: Double

    /**
     * 促销价格
     */
    private val salePrice: Double

    private val activity: Activity

    private val listener: Listener
    private val decimalFormat = DecimalFormat("#0.00")
    /**
     * Whole numbers drop the decimals: 12.0 gives "12". Any other value goes through the
     * two-decimal pattern: 9.5 gives "9.50".
     */
    private fun formatPrice(price: Double): String {
        val intPrice = price.toInt()
        if (intPrice.toDouble().compareTo(price) == 0) {
            return intPrice.toString()
        }
        return decimalFormat.format(price)
    }

    private fun bindViews() {
        // Set before the first formatPrice call so the format rounds half up; otherwise
        // DecimalFormat would use its HALF_EVEN default.
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP)
        findViewById<TextView>(R.id.tv_discount_price).setText(formatPrice(discountPrice))
        findViewById<TextView>(R.id.tv_original_price).setText(activity.getString(R.string.discount_retain_original_price, formatPrice(salePrice)))
        // Shows the saving, which is real price minus discount price: real 30 and discount 20
        // display "10".
        findViewById<TextView>(R.id.tv_list_price).setText(formatPrice(realPrice - discountPrice))
        // Adds a strikethrough to the original-price text, which shows salePrice, and keeps the
        // existing paint flags.
        findViewById<TextView>(R.id.tv_original_price).setPaintFlags(findViewById<TextView>(R.id.tv_original_price).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(View.OnClickListener({ v: View ->
            dismiss()
            listener.onClose()
        }))
        findViewById<TextView>(R.id.tv_get_it).setOnClickListener(View.OnClickListener({ v: View? ->
            TrackingHelper.trackEvent("payment_retain_coupon", "click_pay", offerCode)
            dismiss()
            listener.onGetIt()
        }))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.scanner_payment_retain_discount_dialog)
        val window: Window? = getWindow()
        if (window != null) {
            val lp = window.getAttributes()
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            window.setAttributes(lp)
            window.setStatusBarColor(Color.TRANSPARENT)
        }
        // With both outside touch and back disabled, only the close and get-it buttons can end the
        // dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        bindViews()
        TrackingHelper.trackEvent("payment_retain_coupon", "show", offerCode)
    }

    interface Listener {
        /**
         * 点击关闭
         */
        fun onClose()

        /**
         * 点击Get it
         */
        fun onGetIt()
    }

    init {
        this.activity = activity
        this.offerCode = offerCode
        this.discountPrice = discountPrice
        this.realPrice = realPrice
        this.salePrice = salePrice
        this.listener = listener
    }
}
