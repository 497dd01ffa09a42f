/*
 * Shows a full-screen, non-cancelable dialog with a three-column grid filled by
 * PaymentRetainAdapter and two buttons, leave and continue. Each button logs a payment_retain
 * click event with the offer code and then dismisses the dialog. Only leaving notifies Listener;
 * continuing just closes the dialog.
 */
package retain

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper
import com.obnevio.scanner.retain.PaymentRetainAdapter

class PaymentRetainDialog(activity: Activity, offerCode: String, listener: Listener) : AlertDialog(activity, R.style.amsc_free_trial_Dialog) {
    private val activity: Activity
    private val listener: Listener
    private val offerCode: String
    private fun bindViews() {
        // The grid has three columns; PaymentRetainAdapter supplies the items.
        findViewById<RecyclerView>(R.id.rv_equity).setLayoutManager(GridLayoutManager(activity, 3))
        findViewById<RecyclerView>(R.id.rv_equity).setAdapter(PaymentRetainAdapter(activity))
        findViewById<TextView>(R.id.tv_exit).setOnClickListener(View.OnClickListener({ v: View ->
            TrackingHelper.trackEvent("payment_retain", "click_leave", offerCode)
            dismiss()
            listener.onLeave()
        }))
        // Continue logs its event and dismisses without calling the listener, so onLeave is the
        // only callback the caller receives.
        findViewById<TextView>(R.id.tv_continue).setOnClickListener(View.OnClickListener({ v: View ->
            TrackingHelper.trackEvent("payment_retain", "click_pay", offerCode)
            dismiss()
        }))
    }

    /**
     * setContentView must run before bindViews, because findViewById finds nothing until the
     * layout is inflated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.scanner_payment_retain_dialog)
        val window: Window? = getWindow()
        if (window != null) {
            val lp = window.getAttributes()
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            window.setAttributes(lp)
            window.setStatusBarColor(Color.TRANSPARENT)
        }
        // With these two calls, the only way out is tapping exit or continue.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        bindViews()
        TrackingHelper.trackEvent("payment_retain", "show", offerCode)
    }

    /** 点击离开 */
    interface Listener {
        fun onLeave()
    }

    /**
     * Stores the constructor arguments; bindViews and the click handlers read them later.
     */
    init {
        this.activity = activity
        this.offerCode = offerCode
        this.listener = listener
    }
}
