/*
 * Centred dialog that cannot be cancelled; it shows a terms notice with two tappable orange
 * phrases and asks the user to agree or refuse. onCreate inflates the layout, binds both buttons
 * to this class's onClick, and then builds the spanned text. Agreeing dismisses the dialog, logs a
 * confirm event and calls the callback's onDismiss. Refusing logs a cancel event and dismisses
 * without calling the callback.
 */
package payment

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.evernote.client.tracker.Tracker
import com.obnevio.scannable.R
import com.obnevio.scannable.indicator.ScannerOfferCallback
import scannable.access.ScannerActions

class TermsDialog(private val activity: Activity, private val listener: ScannerOfferCallback) :
    AlertDialog(activity, R.style.AlertDialog), View.OnClickListener {
    /**
     * Tapping the auto-renewal phrase passes the activity to ScannerActions to open that terms
     * page.
     */
    private fun createAutoRenewalSpan(): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                ScannerActions.openAutoRenewalTerms(activity)
            }
        }
    }

    private fun createBusinessTermsSpan(): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                ScannerActions.openCommercialTerms(activity)
            }
        }
    }

    /**
     * Finds each term's first occurrence in the comm_privacy_bind string. Where it is found past
     * index 0, it adds a ClickableSpan and an orange ForegroundColorSpan over that text. A term
     * that is missing (index -1) or starts at index 0 gets no styling. Example: a business term
     * starting at 20 and 6 chars long gets spans covering 20 up to 26, end exclusive.
     */
    private fun setupTermsText() {
        val builder = SpannableStringBuilder()
        builder.append(getContext().resources.getString(R.string.comm_privacy_bind))
        val businessTerms = getContext().resources.getString(R.string.terms_of_business)
        val broadcastReceiver = getContext().resources.getString(R.string.terms_of_auto_renewal)
        val businessIdx = builder.indexOf(businessTerms, 0)
        val boardIdx = builder.indexOf(broadcastReceiver, 0)
        // This span object is used for the business term only. The auto-renewal range gets a new
        // instance, because setting the same span object again on a Spannable moves it rather than
        // adding a second copy.
        val foregroundColorSpan =
            ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.color_text_orange))
        if (businessIdx > 0) {
            builder.setSpan(
                createBusinessTermsSpan(),
                businessIdx,
                businessIdx + businessTerms.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.setSpan(
                foregroundColorSpan,
                businessIdx,
                businessIdx + businessTerms.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        if (boardIdx > 0) {
            builder.setSpan(
                createAutoRenewalSpan(),
                boardIdx,
                boardIdx + broadcastReceiver.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.color_text_orange)),
                boardIdx,
                boardIdx + broadcastReceiver.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        findViewById<TextView>(R.id.tip_dialog_content)?.setTextSize(12f)
        findViewById<TextView>(R.id.tip_dialog_content)?.setTextColor(
            ContextCompat.getColor(
                getContext(),
                R.color.color_text_login_desc
            )
        )
        findViewById<TextView>(R.id.tip_dialog_content)?.text = builder
        // LinkMovementMethod is needed for taps on the ClickableSpans to reach their onClick.
        findViewById<TextView>(R.id.tip_dialog_content)?.movementMethod =
            LinkMovementMethod.getInstance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_tips_dialog)
        val dialogWindow: Window? = window
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER)
            val lp: WindowManager.LayoutParams = dialogWindow.getAttributes()
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialogWindow.setAttributes(lp)
        }
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        bindButtons()
        // setupTermsText runs after setContentView because it looks up tip_dialog_content in the
        // inflated layout.
        setupTermsText()
    }

    private fun bindButtons() {
        // The !! makes creation throw if the layout lacks either of these two ids.
        findViewById<TextView>(R.id.tip_dialog_refuse)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tip_dialog_agree)!!.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view or any other id falls through and does nothing.
        when (v?.id) {
            R.id.tip_dialog_agree -> {
                dismiss()
                Tracker.trackEvent(
                    "payment",
                    "click_upgrade",
                    "nux_huawei_confirm"
                )
                listener.onDismiss()
            }
            R.id.tip_dialog_refuse -> {
                Tracker.trackEvent(
                    "payment",
                    "click_close",
                    "nux_huawei_cancel"
                )
                dismiss()
            }
        }
    }
}
