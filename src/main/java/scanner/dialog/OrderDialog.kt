/*
 * Shows a dialog at the bottom of the screen for choosing how documents are sorted: by creation or
 * update time, ascending or descending. The caller passes the current OrderType and an
 * OrderListener. onCreate inflates the layout and sizes the window, then updateOrderIcons marks
 * the current order and wires up the rows. Picking a row dismisses the dialog and reports the
 * chosen OrderType. The close icon and outside touches report nothing.
 */
package scanner.dialog

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.evernote.android.multishotcamera.OrderType
import com.obnevio.scannable.R

class OrderDialog(
    private val activity: Activity,
    private val orderType: OrderType,
    private val clickListener: OrderListener
) : AlertDialog(activity, com.evernote.android.multishotcamera.R.style.cmn_free_trial_Dialog) {

    interface OrderListener {
        fun onOrderSelected(orderType: OrderType)
    }

    /**
     * Must run after setContentView, because before that findViewById returns null and the safe
     * calls would silently skip every icon and listener. For example, with UPDATE_DESC only
     * iv_update_time_desc stays visible. A value none of the four branches match keeps the
     * visibility the layout declares.
     */
    private fun updateOrderIcons() {
        // Show only the icon of the current order
        when(orderType) {
            OrderType.CREATE_DESC -> {
                findViewById<ImageView>(R.id.iv_create_time_asc)?.visibility = View.GONE
                findViewById<ImageView>(R.id.iv_create_time_desc)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_update_time_asc)?.visibility = View.GONE
                findViewById<ImageView>(R.id.iv_update_time_desc)?.visibility = View.GONE
            }
            OrderType.CREATE_ASC ->{
                findViewById<ImageView>(R.id.iv_create_time_asc)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_create_time_desc)?.visibility = View.GONE
                findViewById<ImageView>(R.id.iv_update_time_asc)?.visibility = View.GONE
                findViewById<ImageView>(R.id.iv_update_time_desc)?.visibility = View.GONE
            }
            OrderType.UPDATE_DESC ->{
                findViewById<ImageView>(R.id.iv_create_time_asc)?.visibility = View.GONE
                findViewById<ImageView>(R.id.iv_create_time_desc)?.visibility = View.GONE
                findViewById<ImageView>(R.id.iv_update_time_asc)?.visibility = View.GONE
                findViewById<ImageView>(R.id.iv_update_time_desc)?.visibility = View.VISIBLE
            }
            OrderType.UPDATE_ASC ->{
                findViewById<ImageView>(R.id.iv_create_time_asc)?.visibility = View.GONE
                findViewById<ImageView>(R.id.iv_create_time_desc)?.visibility = View.GONE
                findViewById<ImageView>(R.id.iv_update_time_asc)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_update_time_desc)?.visibility = View.GONE
            }
            else ->{}
        }


        // The close icon only dismisses the dialog and never calls the listener.
        findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
            dismiss()
        }
        // Each row dismisses first and then passes its own fixed OrderType, even when it equals
        // the current one, so picking the current order again still notifies the listener.
        findViewById<RelativeLayout>(R.id.order_create_time_desc)?.setOnClickListener {
            dismiss()
            clickListener.onOrderSelected(OrderType.CREATE_DESC)
        }
        findViewById<RelativeLayout>(R.id.order_create_time_asc)?.setOnClickListener {
            dismiss()
            clickListener.onOrderSelected(OrderType.CREATE_ASC)
        }
        findViewById<RelativeLayout>(R.id.order_update_time_desc)?.setOnClickListener {
            dismiss()
            clickListener.onOrderSelected(OrderType.UPDATE_DESC)
        }
        findViewById<RelativeLayout>(R.id.order_update_time_asc)?.setOnClickListener {
            dismiss()
            clickListener.onOrderSelected(OrderType.UPDATE_ASC)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_dialog_document_sort_order)

        // Set dialog window properties
        window?.apply {
            setGravity(Gravity.BOTTOM)
            // Swaps the theme's window background for transparent, so only what the layout draws
            // is visible.
            setBackgroundDrawableResource(android.R.color.transparent)
        }

        // Get window attributes
        val layoutParams = window?.attributes
        layoutParams?.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // Assigning the attributes back applies the full width and the content height.
        window?.attributes = layoutParams

        // Unlike LoadingDialog, touching outside or pressing back cancels this dialog without
        // calling the listener.
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        updateOrderIcons()
    }
}
