package kotlinx.android.synthetic.main.fragment_scanner_nux_abtest_indicator

import android.app.Activity
import android.app.Dialog
import androidx.fragment.app.Fragment
import com.evernote.R
import android.widget.CheckBox
import android.widget.TextView
import com.obnevio.widget.AutoLoopViewPager
import com.obnevio.widget.IndicatorView

/**
 * The views of layout fragment_scanner_nux_abtest_indicator, looked up by id on an activity, a fragment's view or a dialog.
 */
val Activity.cb_purchase: CheckBox
    get() = findViewById<CheckBox>(R.id.cb_purchase) as CheckBox

val Fragment.cb_purchase: CheckBox
    get() = view?.findViewById<CheckBox>(R.id.cb_purchase) as CheckBox

val Dialog.cb_purchase: CheckBox
    get() = findViewById<CheckBox>(R.id.cb_purchase) as CheckBox

val Activity.tv_price_des: TextView
    get() = findViewById<TextView>(R.id.tv_price_des) as TextView

val Fragment.tv_price_des: TextView
    get() = view?.findViewById<TextView>(R.id.tv_price_des) as TextView

val Dialog.tv_price_des: TextView
    get() = findViewById<TextView>(R.id.tv_price_des) as TextView

val Activity.tv_price_tip: TextView
    get() = findViewById<TextView>(R.id.tv_price_tip) as TextView

val Fragment.tv_price_tip: TextView
    get() = view?.findViewById<TextView>(R.id.tv_price_tip) as TextView

val Dialog.tv_price_tip: TextView
    get() = findViewById<TextView>(R.id.tv_price_tip) as TextView

val Activity.tv_quit_trial: TextView
    get() = findViewById<TextView>(R.id.tv_quit_trial) as TextView

val Fragment.tv_quit_trial: TextView
    get() = view?.findViewById<TextView>(R.id.tv_quit_trial) as TextView

val Dialog.tv_quit_trial: TextView
    get() = findViewById<TextView>(R.id.tv_quit_trial) as TextView

val Activity.tv_upgrade: TextView
    get() = findViewById<TextView>(R.id.tv_upgrade) as TextView

val Fragment.tv_upgrade: TextView
    get() = view?.findViewById<TextView>(R.id.tv_upgrade) as TextView

val Dialog.tv_upgrade: TextView
    get() = findViewById<TextView>(R.id.tv_upgrade) as TextView

val Activity.viewpager: AutoLoopViewPager
    get() = findViewById<AutoLoopViewPager>(R.id.viewpager) as AutoLoopViewPager

val Fragment.viewpager: AutoLoopViewPager
    get() = view?.findViewById<AutoLoopViewPager>(R.id.viewpager) as AutoLoopViewPager

val Dialog.viewpager: AutoLoopViewPager
    get() = findViewById<AutoLoopViewPager>(R.id.viewpager) as AutoLoopViewPager

val Activity.indicator: IndicatorView
    get() = findViewById<IndicatorView>(R.id.indicator) as IndicatorView

val Fragment.indicator: IndicatorView
    get() = view?.findViewById<IndicatorView>(R.id.indicator) as IndicatorView

val Dialog.indicator: IndicatorView
    get() = findViewById<IndicatorView>(R.id.indicator) as IndicatorView
