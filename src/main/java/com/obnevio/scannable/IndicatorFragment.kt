/*
 * Shows one of three animated indicator pages, chosen by the "CURRENT_PAGE" argument. onCreateView
 * inflates the page's layout and sets the inflated flag. Page 0 animates as soon as its view is
 * created, and every page restarts or resets its animations in setUserVisibleHint. Pages 1 and 2
 * post runnables on their views with 300 ms and 600 ms delays, and hiding the page removes those
 * runnables and puts the views back to their starting visibility. Each animation is loaded on
 * first use and cached in a field, either inline or through companion getters that the runnables
 * call.
 */
package com.obnevio.scannable

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView

import androidx.fragment.app.Fragment

class IndicatorFragment : Fragment() {
    /**
     * setUserVisibleHint does nothing until this is true, so visibility changes that arrive before
     * the layout is inflated are ignored.
     */
    private var inflated = false

    /**
     * Page index from the arguments. Values 0 to 2 select a layout, and it is 0 when there are no
     * arguments or the key is absent.
     */
    private var currentPage: Int = 0

    /**
     * Each getter loads its animation at most once per fragment, stores it in that fragment's
     * private field and returns it. It returns null when nothing is cached yet and the fragment
     * has no context. The runnables below reach the cached fields only through these getters.
     */
    companion object {
        @JvmStatic
        fun getRotateAnimation(fragment: IndicatorFragment): Animation? {
            // For example, the first call with an attached fragment loads and stores the
            // animation, and a later call returns the same instance even if the context is gone by
            // then.
            if (fragment.rotateAnimation == null && fragment.context != null) {
                fragment.rotateAnimation = AnimationUtils.loadAnimation(fragment.context, R.anim.amsc_indicator_two_rotate)
            }
            return fragment.rotateAnimation
        }

        @JvmStatic
        fun getStarAnimation(fragment: IndicatorFragment): Animation? {
            if (fragment.starAnimation == null && fragment.context != null) {
                fragment.starAnimation = AnimationUtils.loadAnimation(fragment.context, R.anim.amsc_indicator_two_star)
            }
            return fragment.starAnimation
        }

        @JvmStatic
        fun getReceiptAnimation(fragment: IndicatorFragment): Animation? {
            if (fragment.receiptAnimation == null && fragment.context != null) {
                fragment.receiptAnimation = AnimationUtils.loadAnimation(fragment.context, R.anim.amsc_indicator_three_receipt)
            }
            return fragment.receiptAnimation
        }

        @JvmStatic
        fun getShareAnimation(fragment: IndicatorFragment): Animation? {
            if (fragment.shareAnimation == null && fragment.context != null) {
                fragment.shareAnimation = AnimationUtils.loadAnimation(fragment.context, R.anim.amsc_indicator_three_share)
            }
            return fragment.shareAnimation
        }

        @JvmStatic
        fun getQqAnimation(fragment: IndicatorFragment): Animation? {
            if (fragment.qqAnimation == null && fragment.context != null) {
                fragment.qqAnimation = AnimationUtils.loadAnimation(fragment.context, R.anim.amsc_indicator_three_qq)
            }
            return fragment.qqAnimation
        }

        @JvmStatic
        fun getWechatAnimation(fragment: IndicatorFragment): Animation? {
            if (fragment.wechatAnimation == null && fragment.context != null) {
                fragment.wechatAnimation = AnimationUtils.loadAnimation(fragment.context, R.anim.amsc_indicator_three_wechat)
            }
            return fragment.wechatAnimation
        }

        @JvmStatic
        fun getMailAnimation(fragment: IndicatorFragment): Animation? {
            if (fragment.mailAnimation == null && fragment.context != null) {
                fragment.mailAnimation = AnimationUtils.loadAnimation(fragment.context, R.anim.amsc_indicator_three_mail)
            }
            return fragment.mailAnimation
        }

        @JvmStatic
        fun getCloudAnimation(fragment: IndicatorFragment): Animation? {
            if (fragment.cloudAnimation == null && fragment.context != null) {
                fragment.cloudAnimation = AnimationUtils.loadAnimation(fragment.context, R.anim.amsc_indicator_three_cloud)
            }
            return fragment.cloudAnimation
        }
    }

    /**
     * Animation cache, null until first loaded. oneInAnimation is shared by all four icons of page
     * 0.
     */
    private var oneInAnimation: Animation? = null
    private var handAnimation: Animation? = null
    private var rotateAnimation: Animation? = null
    private var starAnimation: Animation? = null
    private var loadingAnimation: Animation? = null
    private var receiptAnimation: Animation? = null
    private var shareAnimation: Animation? = null
    private var qqAnimation: Animation? = null
    private var wechatAnimation: Animation? = null
    private var mailAnimation: Animation? = null
    private var cloudAnimation: Animation? = null

    /**
     * These runnables are created once per fragment, so removeCallbacks in the hidden branch
     * receives the same instances that postDelayed was given. Fresh instances there would not
     * match, and the pending steps would still run.
     */
    private val maskStepZero = DelayedMaskRunnable(0, this)
    private val maskStepOne = DelayedMaskRunnable(1, this)
    private val receiptStep = DelayedAnimationRunnable(0, this)
    private val shareStep = DelayedAnimationRunnable(1, this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Bundle.getInt returns 0 for a missing key, and a null bundle also gives 0 here.
        this.currentPage = arguments?.getInt("CURRENT_PAGE") ?: 0
        val layoutId = when(this.currentPage) {
            0 -> R.layout.amsc_fragment_indicator_one
            1 -> R.layout.amsc_fragment_indicator_two
            2 -> R.layout.amsc_fragment_indicator_three
            else -> 0
        }
        val root = inflater.inflate(layoutId, container, false)
        inflated = true
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only page 0 animates at view creation. Pages 1 and 2 start only when
        // setUserVisibleHint(true) arrives after inflation.
        if (currentPage == 0) {
            startFirstPageAnimation()
        }
    }

    /**
     * When the page becomes visible, its animations start and its delayed steps are scheduled.
     * When it is hidden, pending steps are cancelled and views return to the state the next
     * showing expects.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!inflated) return
        if (isVisibleToUser) {
            when (this.currentPage) {
                0 -> {
                    startFirstPageAnimation()
                }
                1 -> {
                    view?.findViewById<ImageView>(R.id.amsc_indicator_two_hand)?.visibility = View.VISIBLE
                    // The hand animation is loaded once and reused on each later showing.
                    view?.findViewById<ImageView>(R.id.amsc_indicator_two_hand)?.startAnimation(
                        handAnimation ?: context?.let { AnimationUtils.loadAnimation(it, R.anim.amsc_indicator_two_hand).also { a -> handAnimation = a } }
                    )
                    // Mask step 0 (star animation) runs 300 ms after this call and step 1 (loading
                    // icon, rotate animation) runs 600 ms after it. Both are posted on the mask
                    // view, the same view they are later removed from.
                    view?.findViewById<View>(R.id.amsc_indicator_two_mask)?.apply {
                        postDelayed(maskStepZero, 300L)
                    }
                    view?.findViewById<View>(R.id.amsc_indicator_two_mask)?.apply {
                        postDelayed(maskStepOne, 600L)
                    }
                }
                2 -> {
                    // The loading animation starts at once. The receipt replay follows at 300 ms,
                    // and the share icon and its targets at 600 ms.
                    view?.findViewById<ImageView>(R.id.amsc_indicator_three_loading)?.startAnimation(
                        loadingAnimation ?: context?.let { AnimationUtils.loadAnimation(it, R.anim.amsc_indicator_three_loading).also { a -> loadingAnimation = a } }
                    )
                    view?.findViewById<ImageView>(R.id.amsc_indicator_three_receipt)?.apply {
                        postDelayed(receiptStep, 300L)
                    }
                    view?.findViewById<ImageView>(R.id.amsc_indicator_three_share)?.apply {
                        postDelayed(shareStep, 600L)
                    }
                }
            }
        } else {
            when (this.currentPage) {
                0 -> {
                    // The four icons are hidden so that startFirstPageAnimation reveals them again
                    // from a hidden state.
                    view?.findViewById<ImageView>(R.id.amsc_indicator_one_file)?.visibility = View.GONE
                    view?.findViewById<ImageView>(R.id.amsc_indicator_one_note)?.visibility = View.GONE
                    view?.findViewById<ImageView>(R.id.amsc_indicator_one_invoice)?.visibility = View.GONE
                    view?.findViewById<ImageView>(R.id.amsc_indicator_one_card)?.visibility = View.GONE

                }
                1 -> {
                    // This cancels steps that have not run yet, so they cannot reveal the mask or
                    // loading icon after the page is hidden.
                    view?.findViewById<View>(R.id.amsc_indicator_two_mask)?.removeCallbacks(maskStepZero)
                    view?.findViewById<View>(R.id.amsc_indicator_two_mask)?.removeCallbacks(maskStepOne)
                    view?.findViewById<ImageView>(R.id.amsc_indicator_two_hand)?.visibility = View.GONE
                    view?.findViewById<View>(R.id.amsc_indicator_two_mask)?.visibility = View.GONE
                    view?.findViewById<ImageView>(R.id.amsc_indicator_two_loading)?.visibility = View.GONE

                    // Each bringToFront moves the view to the top of its parent's drawing order,
                    // so the last call wins. Order after these lines, top first: loading, mask,
                    // receipt, hand.
                    view?.findViewById<ImageView>(R.id.amsc_indicator_two_hand)?.bringToFront()
                    view?.findViewById<ImageView>(R.id.amsc_indicator_two_receipt)?.bringToFront()
                    view?.findViewById<View>(R.id.amsc_indicator_two_mask)?.bringToFront()
                    view?.findViewById<ImageView>(R.id.amsc_indicator_two_loading)?.bringToFront()
                }
                2 -> {
                    // Both removals use the view each runnable was posted on. If the share step
                    // were left pending, it would show the share targets that are hidden just
                    // below.
                    view?.findViewById<ImageView>(R.id.amsc_indicator_three_receipt)?.removeCallbacks(receiptStep)
                    view?.findViewById<ImageView>(R.id.amsc_indicator_three_share)?.removeCallbacks(shareStep)
                    // The receipt is the only page-2 icon left visible. Stacking order, top first,
                    // ends as share, pressed, loading, receipt.
                    view?.findViewById<ImageView>(R.id.amsc_indicator_three_receipt)?.visibility = View.VISIBLE
                    view?.findViewById<ImageView>(R.id.amsc_indicator_three_receipt)?.bringToFront()
                    view?.findViewById<ImageView>(R.id.amsc_indicator_three_loading)?.bringToFront()
                    view?.findViewById<ImageView>(R.id.amsc_indicator_three_pressed)?.bringToFront()
                    view?.findViewById<ImageView>(R.id.amsc_indicator_three_share)?.bringToFront()

                    view?.findViewById<ImageView>(R.id.amsc_indicator_three_share)?.visibility = View.GONE
                    view?.findViewById<ImageView>(R.id.amsc_indicator_three_qq)?.visibility = View.GONE
                    view?.findViewById<ImageView>(R.id.amsc_indicator_three_wechat)?.visibility = View.GONE
                    view?.findViewById<ImageView>(R.id.amsc_indicator_three_mail)?.visibility = View.GONE
                    view?.findViewById<ImageView>(R.id.amsc_indicator_three_cloud)?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * The single cached animation instance is started on all four icons, so they move together.
     * Each icon is made visible first because hiding page 0 sets them GONE. The lookups do nothing
     * when the fragment has no view.
     */
    private fun startFirstPageAnimation() {
        val animation = oneInAnimation ?: context?.let { AnimationUtils.loadAnimation(it, R.anim.amsc_indicator_one_in).also { a -> oneInAnimation = a } }
        view?.findViewById<ImageView>(R.id.amsc_indicator_one_file)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.amsc_indicator_one_file)?.startAnimation(animation)

        view?.findViewById<ImageView>(R.id.amsc_indicator_one_note)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.amsc_indicator_one_note)?.startAnimation(animation)

        view?.findViewById<ImageView>(R.id.amsc_indicator_one_invoice)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.amsc_indicator_one_invoice)?.startAnimation(animation)

        view?.findViewById<ImageView>(R.id.amsc_indicator_one_card)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.amsc_indicator_one_card)?.startAnimation(animation)
    }

}


/**
 * A delayed step of the second indicator page. Step 0 reveals the mask with the star animation,
 * step 1 reveals the loading icon with the rotate animation. Does nothing once the fragment has
 * no view.
 */
class DelayedMaskRunnable(private val step: Int, private val fragment: IndicatorFragment) : Runnable {
    /**
     * The fragment's view is null once it has been destroyed, and in that case the step does
     * nothing.
     */
    override fun run() {
        val root = fragment.view ?: return
        // Step 0 targets the mask. Any other step value targets the loading icon.
        val target = when (step) {
            0 -> root.findViewById<View>(R.id.amsc_indicator_two_mask)
            else -> root.findViewById<View>(R.id.amsc_indicator_two_loading)
        } ?: return
        target.visibility = View.VISIBLE
        // A null animation, which happens when the fragment has no context and nothing is cached,
        // still leaves the target visible, just without motion.
        val animation = if (step == 0) IndicatorFragment.getStarAnimation(fragment) else IndicatorFragment.getRotateAnimation(fragment)
        animation?.let { target.startAnimation(it) }
    }
}

/**
 * A delayed step of the third indicator page. Step 0 replays the receipt animation, step 1 shows
 * the share icon and then the four share targets, each with its own animation. Does nothing once
 * the fragment has no view.
 */
class DelayedAnimationRunnable(private val step: Int, private val fragment: IndicatorFragment) : Runnable {
    override fun run() {
        val root = fragment.view ?: return
        if (step == 0) {
            show(root.findViewById(R.id.amsc_indicator_three_receipt), IndicatorFragment.getReceiptAnimation(fragment))
        } else {
            // The five views are shown in this order, and each one is handled on its own, so a
            // missing view skips only itself.
            show(root.findViewById(R.id.amsc_indicator_three_share), IndicatorFragment.getShareAnimation(fragment))
            show(root.findViewById(R.id.amsc_indicator_three_qq), IndicatorFragment.getQqAnimation(fragment))
            show(root.findViewById(R.id.amsc_indicator_three_wechat), IndicatorFragment.getWechatAnimation(fragment))
            show(root.findViewById(R.id.amsc_indicator_three_mail), IndicatorFragment.getMailAnimation(fragment))
            show(root.findViewById(R.id.amsc_indicator_three_cloud), IndicatorFragment.getCloudAnimation(fragment))
        }
    }

    /**
     * The view is made visible before the animation starts, and a null animation only skips the
     * start.
     */
    private fun show(view: View?, animation: android.view.animation.Animation?) {
        view ?: return
        view.visibility = View.VISIBLE
        animation?.let { view.startAnimation(it) }
    }
}
