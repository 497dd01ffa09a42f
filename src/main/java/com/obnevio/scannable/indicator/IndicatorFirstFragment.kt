/*
 * First onboarding page, shown as pager position 0 by MagicIndicatorPlanBActivity. It inflates its
 * layout, sets the dot indicator to page 0, and wires the next button. Each show and click is sent
 * to Tracker under one category, with label "1" and the AB test parameters. The click also asks
 * the host activity to advance the pager.
 */
package com.obnevio.scannable.indicator

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.evernote.client.tracker.Tracker
import com.viewpagerindicator.MagicPageIndicator
import com.obnevio.scannable.R

class IndicatorFirstFragment : Fragment(){

    /**
     * Set in onAttach only when the host is MagicIndicatorPlanBActivity, otherwise null; in that
     * case the next button logs the click but does not navigate.
     */
    private var activity: MagicIndicatorPlanBActivity? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.activity = context as? MagicIndicatorPlanBActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_plan_b_indicator_first, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // this.view is the same view passed in here, since onCreateView has already returned it.
        val pageIndicator = this.view?.findViewById<MagicPageIndicator>(R.id.indicator_circle)
        pageIndicator?.setSnap(true)
        pageIndicator?.setCurrentPage(0)
        this.view?.findViewById<ImageView>(R.id.amsc_indicator_next)?.setOnClickListener(::handleNextClick)
    }


    /**
     * A show event is logged each time the fragment is reported visible, so paging back to this
     * page logs it again.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            trackEvent("show")
        }
    }

    private fun handleNextClick(v: View) {
        trackEvent("click_nextpage")
        activity?.goToNextPage()
    }

    fun trackEvent(action: String) {
        // The label "1" marks this page's events apart from the second page, which sends "2".
        Tracker.trackEventWithParams(CATEGORY, action, "1", null, AbTestManager.getTrackingParams())
    }

    companion object {
        private final val CATEGORY = "nux_introduce"

        fun newInstance(): IndicatorFirstFragment {
            val fragment = IndicatorFirstFragment()

            return fragment
        }

    }
}
