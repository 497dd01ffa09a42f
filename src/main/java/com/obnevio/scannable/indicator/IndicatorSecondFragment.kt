/*
 * Second onboarding page, shown as pager position 1. It works like the first page but marks dot 1
 * as current, and it adds a skip text that opens the camera directly. Each show, next and skip
 * event goes to Tracker under the shared category, with label "2" and the AB test parameters.
 * Navigation goes through the host activity reference taken in onAttach.
 */
package com.obnevio.scannable.indicator

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.evernote.client.tracker.Tracker
import com.viewpagerindicator.MagicPageIndicator
import com.obnevio.scannable.R

class IndicatorSecondFragment : Fragment() {
    /**
     * Null unless attached to MagicIndicatorPlanBActivity; both click handlers then log without
     * navigating.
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
        return inflater.inflate(R.layout.fragment_plan_b_indicator_second, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pageIndicator = this.view?.findViewById<MagicPageIndicator>(R.id.indicator_circle)
        pageIndicator?.setSnap(true)
        pageIndicator?.setCurrentPage(1)
        this.view?.findViewById<ImageView>(R.id.amsc_indicator_next)?.setOnClickListener(::handleNextClick)
        // Skip is wired only on this page, not on the first.
        this.view?.findViewById<TextView>(R.id.indicator_skip)?.setOnClickListener(::handleSkipClick)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            trackEvent("show")
        }
    }

    /**
     * openCamera starts the camera and finishes the host activity, so skipping ends the whole
     * onboarding flow.
     */
    private fun handleSkipClick(v: View) {
        trackEvent("click_skip")
        activity?.openCamera()
    }

    private fun handleNextClick(v: View) {
        trackEvent("click_nextpage")
        activity?.goToNextPage()
    }

    fun trackEvent(action: String) {
        // The label "2" separates this page's events from the first page's under the same
        // category.
        Tracker.trackEventWithParams(CATEGORY, action, "2", null, AbTestManager.getTrackingParams())
    }

    companion object {
        private final val CATEGORY = "nux_introduce"

        fun newInstance(): IndicatorSecondFragment {
            val fragment = IndicatorSecondFragment()

            return fragment
        }

    }
}
