/*
 * Shows a full-screen, non-cancelable pager of member feature cards that opens at a chosen feature
 * and shows an "n/total" page counter. The feature list is built once in init from all
 * MemberFeature values minus two excluded entries, and the adapter and the counter both read that
 * same list. onCreate sizes the window and then wires the views. The close button dismisses the
 * dialog, and the show-all link passes the activity to FeatureCatalog.openEquityPage.
 */
package com.obnevio.scannable.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ActionBarUtils
import com.evernote.widget.BaseViewPager
import com.obnevio.scannable.R
import com.obnevio.scannable.bean.MemberFeature
import payment.FeatureCatalog

/**
 * 功能指引对话框
 */
@SuppressLint("InflateParams")
class MineFeaturesDialog(private val activity: Activity, private val selectMemberFeature: MemberFeature) : AlertDialog(activity, R.style.bottom_dialog) {

    /**
     * Holds the pages in display order. The adapter's count, each page's content and the counter
     * total all come from this list, so it must not change once the pager has its adapter.
     */
    private val features = ArrayList<MemberFeature>()

    /**
     * Runs at construction, before onCreate, so the list is complete when initViews looks up the
     * start index.
     */
    init {
        features.addAll(MemberFeature.values())
        // 移除待更新项
        features.remove(MemberFeature.MEMBER_FEATURE_UPDATING)
        // 移除无广告项
        if (features.contains(MemberFeature.MEMBER_FEATURE_NO_AD)) {
            features.remove(MemberFeature.MEMBER_FEATURE_NO_AD)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_mine_features)
        // The window is stretched to match the parent in both directions, which makes the dialog
        // cover the whole screen instead of using the style's default size.
        window?.let {
            val lp = it.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            it.attributes = lp
            ActionBarUtils.clearStatusBarFlags(it)
        }
        // With both flags off, the back key and outside taps do nothing, and the close button is
        // the only way to dismiss the dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initViews()
    }

    private fun initViews() {
        // Each listener forwards to a companion function along with the dialog, which gives the
        // function access to the private activity.
        findViewById<TextView>(R.id.tv_show_all_feature)?.setOnClickListener { onShowAllFeaturesClick(this, it) }
        findViewById<ImageView>(R.id.equity_tv_cancel)?.setOnClickListener { onCancelClick(this, it) }
        findViewById<BaseViewPager>(R.id.equity_viewpager)?.apply {
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                // The position is zero-based, so the counter shows position + 1. For example, the
                // third of 8 pages reads 3/8.
                override fun onPageSelected(position: Int) {
                    this@MineFeaturesDialog.findViewById<TextView>(R.id.equity_current_select)?.text = "${position + 1}/${features.size}"
                }
            })
            adapter = FeaturePagerAdapter()
            // Up to three pages on each side of the current one stay attached, so nearby cards are
            // not inflated again while swiping.
            offscreenPageLimit = 3
            pageMargin = AppHelper.dpToPx(20f)
        }
        // If selectMemberFeature is one of the entries removed in init, indexOf returns -1 and the
        // counter text becomes 0/size.
        val index = features.indexOf(selectMemberFeature)
        findViewById<BaseViewPager>(R.id.equity_viewpager)?.currentItem = index
        // Sets the counter for the starting page directly instead of relying on the page listener.
        findViewById<TextView>(R.id.equity_current_select)?.text = "${index + 1}/${features.size}"
    }

    private companion object {

        fun onShowAllFeaturesClick(dialog: MineFeaturesDialog, view: View) {
            FeatureCatalog.openEquityPage(dialog.activity)
        }

        fun onCancelClick(dialog: MineFeaturesDialog, view: View) {
            dialog.dismiss()
        }
    }

    /**
     * Each page is a newly inflated view that also serves as its own key object. That is why
     * isViewFromObject compares by equality and destroyItem casts the key back to a View.
     */
    inner class FeaturePagerAdapter : PagerAdapter() {

        override fun getCount(): Int = features.size

        override fun isViewFromObject(view: View, key: Any) = view == key

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = newView(container, position)
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, o: Any) {
            container.removeView(o as View)
        }

        /**
         * Inflates the page without a parent, then fills it with the intro image, full title and
         * description resources of the feature at the given position.
         */
        private fun newView(container: ViewGroup, position: Int): View {
            val view = View.inflate(container.context, R.layout.layout_mine_feature_pager_item, null)
            (view.findViewById(R.id.feature_iv_intro) as ImageView).setImageResource(features[position].introduceImg)
            (view.findViewById(R.id.feature_tv_name) as TextView).setText(features[position].fullTitle)
            (view.findViewById(R.id.feature_tv_des) as TextView).setText(features[position].featureDes)
            return view
        }
    }
}
