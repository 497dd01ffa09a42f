/*
 * Shows a full-screen, non-cancelable pager of upgrade feature cards that loops in both
 * directions. It opens on a given feature and carries a k/n position counter. initList builds a
 * padded copy of the feature list for the adapter to page through. The page-change listener keeps
 * currentPosition up to date and jumps off padding pages without animation, and
 * updateCurrentSelect maps the padded position back to a real index. The close icon dismisses the
 * dialog and reports the feature passed in at construction, not the one on screen.
 */
package com.evernote.android.multishotcamera.magic.towrod.dialog

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.evernote.ui.helper.AppHelper
import com.evernote.util.ActionBarUtils
import com.evernote.widget.BaseViewPager
import com.obnevio.scannable.R
import com.obnevio.widget.ScaleInTransformer

import payment.FeatureCatalog
import payment.UpgradeFeature

class PaymentEquityDialogV2(
    activity: Activity,
    private val equity: UpgradeFeature,
    private val cancelListener: OnCancelListener
) : AlertDialog(activity, R.style.amsc_free_trial_Dialog) {

    private val equityList = mutableListOf<UpgradeFeature>()
    /**
     * Indexes into equityList, not equityListV2; the padding shifts every real feature up by two.
     */
    private var currentPosition = 0
    private var equityListV2 = mutableListOf<UpgradeFeature>()

    // Pads the real list with two items on each side so the pager can wrap around.
    private fun initList () {
        // With n real features the result has n + 4 entries. For n = 4 it reads V2[2], V2[3],
        // V2[0..3], V2[0], V2[1]. At least two features are needed, or the lastIndex-1 and index-1
        // lookups fail.
        equityListV2 = FeatureCatalog.getVisibleV2Features()
        equityList.add(equityListV2[equityListV2.lastIndex-1])
        equityList.add(equityListV2[equityListV2.lastIndex])
        equityList.addAll(equityListV2)
        equityList.add(equityListV2[0])
        equityList.add(equityListV2[1])
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.payment_equity_dialog_v2)
        window?.let {
            val lp = it.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.MATCH_PARENT
            it.attributes = lp
            ActionBarUtils.clearStatusBarFlags(it)
        }
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initList()
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.equity_tv_cancel)?.setOnClickListener {
            dismiss()
            cancelListener.onCancelClick(equity)
        }
        findViewById<BaseViewPager>(R.id.equity_viewpager)?.let {
            it.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                    // On drag start, jump from a padding page to its real counterpart.
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        // Position 1 holds a copy of the last feature, whose real page is n + 1.
                        // Position n + 2 holds a copy of the first feature, whose real page is 2.
                        // Jumping there without animation when a drag starts lets the swipe go on
                        // past either end.
                        if (currentPosition == 1) {
                            findViewById<BaseViewPager>(R.id.equity_viewpager)?.setCurrentItem(equityListV2.size+1, false)
                        } else if (currentPosition == equityList.size - 2) {
                            findViewById<BaseViewPager>(R.id.equity_viewpager)?.setCurrentItem(2, false)
                        }
                    }
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                override fun onPageSelected(position: Int) {
                    currentPosition = position
                    updateCurrentSelect()
                }

            })
        }
        findViewById<BaseViewPager>(R.id.equity_viewpager)?.adapter = EquityPagerAdapter()
        findViewById<BaseViewPager>(R.id.equity_viewpager)?.offscreenPageLimit = 2
        findViewById<BaseViewPager>(R.id.equity_viewpager)?.pageMargin = AppHelper.dpToPx(20.0f)
        findViewById<BaseViewPager>(R.id.equity_viewpager)?.setPageTransformer(true, ScaleInTransformer(0.835f))

        // indexOf returns -1 for a feature that is not in the list, which gives position 1, the
        // copy of the last feature, shown as n/n.
        currentPosition = equityListV2.indexOf(equity) + 2
        findViewById<BaseViewPager>(R.id.equity_viewpager)?.currentItem = currentPosition
        updateCurrentSelect()
    }

    private fun updateCurrentSelect() {
        val realSize = equityListV2.size
        // Example with n = 5: position 2 gives 1/5, and position 7, the copy of the first feature,
        // also gives 1/5. Position 0 gives -2 % 5 = -2, raised to 3 and shown as 4/5. The negative
        // fix is needed because Kotlin's % keeps the sign of the dividend.
        var selected = (currentPosition - 2) % realSize
        if (selected < 0) {
            selected += realSize
        }
        selected += 1
        findViewById<TextView>(R.id.equity_current_select)?.text = "$selected/$realSize"
    }

    private inner class EquityPagerAdapter : PagerAdapter() {

        override fun getCount(): Int {
            return equityList.size
        }

        override fun isViewFromObject(view: View, any: Any): Boolean {
            return view === any
        }

        /**
         * Each page is inflated fresh and added to the container, and the view itself is returned
         * as the key object, which matches the identity check in isViewFromObject.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = newView(container, position)
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
            container.removeView(view as View)
        }

        private fun newView(container: ViewGroup, position: Int): View {
            val view = View.inflate(container.context, R.layout.item_equity_detail_desc, null)
            val imageView = view.findViewById<ImageView>(R.id.equity_image)
            imageView.setImageResource(equityList[position].detailId)
            val detailTitle = view.findViewById<TextView>(R.id.detail_title)
            detailTitle.setText(equityList[position].stringId)
            val detailDesc = view.findViewById<TextView>(R.id.detail_desc)
            detailDesc.setText(equityList[position].detailDesc)
            return view
        }


    }

    interface OnCancelListener {
        fun onCancelClick(feature: UpgradeFeature)
    }
}
