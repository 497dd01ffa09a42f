package kotlinx.android.synthetic.main.fragment_scanner_nux_abtest_indicator.view

import android.view.View
import com.evernote.R
import android.widget.CheckBox
import android.widget.TextView
import com.obnevio.widget.AutoLoopViewPager
import com.obnevio.widget.IndicatorView

/**
 * The views of layout fragment_scanner_nux_abtest_indicator, looked up by id under a view that holds it.
 */
val View.cb_purchase: CheckBox
    get() = findViewById<CheckBox>(R.id.cb_purchase) as CheckBox

val View.tv_price_des: TextView
    get() = findViewById<TextView>(R.id.tv_price_des) as TextView

val View.tv_price_tip: TextView
    get() = findViewById<TextView>(R.id.tv_price_tip) as TextView

val View.tv_quit_trial: TextView
    get() = findViewById<TextView>(R.id.tv_quit_trial) as TextView

val View.tv_upgrade: TextView
    get() = findViewById<TextView>(R.id.tv_upgrade) as TextView

val View.viewpager: AutoLoopViewPager
    get() = findViewById<AutoLoopViewPager>(R.id.viewpager) as AutoLoopViewPager

val View.indicator: IndicatorView
    get() = findViewById<IndicatorView>(R.id.indicator) as IndicatorView
