/*
 * Shows a business-card screen over a captured image, offering an upgrade or free trial, a
 * LinkedIn sign-in, and a way to treat the image as a plain document. create stores only the image
 * id in the arguments, and getImage looks the image up again in mImageContainer, so the fragment
 * survives recreation without holding the image itself. The back press and the not-a-business-card
 * button both go through changeMode, which switches the image to DOCUMENT and asks the activity to
 * hide this screen. Upsell tracking fires on first creation and again when the premium or LinkedIn
 * button is chosen.
 */
package com.evernote.android.multishotcamera.magic.fragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.magic.image.ImageType
import com.evernote.android.multishotcamera.magic.image.MagicImage
import com.evernote.android.multishotcamera.util.TrackingHelper
import com.evernote.messages.InterstitialActivity
import com.evernote.messages.freetrial.FreeTrialInterstitialActivity
import com.evernote.ui.LinkedInAuthActivity
import com.evernote.util.ServiceLocator
import scannable.access.ScannerActions

class FleBusinessCardFragment : BaseMagicFragment(), View.OnClickListener {
    fun getImage(): MagicImage? {
        // This throws if the fragment was built without arguments. If the arguments lack the key,
        // the id reads as 0.
        val args = arguments!!
        val imageId = args.getLong(EXTRA_IMAGE_ID)
        return mImageContainer.getImageById(imageId)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity.onPreviewHidden(true)
    }

    /**
     * Returning true reports the press as handled; the screen is dismissed by changeMode.
     */
    override fun onBackPressed(): Boolean {
        changeMode()
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.amsc_fragment_fle_business_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val linkedIn = view.findViewById<View>(R.id.amsc_textView_linked_in)
        val goPremium = view.findViewById<TextView>(R.id.amsc_textView_go_premium)
        goPremium.setOnClickListener(this)
        view.findViewById<View>(R.id.amsc_textView_not_a_business_card)
            .setOnClickListener(this)
        // When an incentive is on, the premium button offers a free trial, and onClick opens the
        // interstitial instead of the payment screen.
        if (mActivity.evernoteAppHelper!!.showIncentive()) {
            goPremium.setText(R.string.amsc_start_free_trial)
        }
        // INVISIBLE keeps the LinkedIn view's layout space. A hidden view gets no click listener,
        // so it never reaches signInToLinkedIn.
        if (mActivity.evernoteAppHelper!!.hideLinkedIn() || mActivity.evernoteAppHelper!!
                .showIncentive() || mActivity.evernoteAppHelper!!.isLinkedInSignedIn()
        ) {
            linkedIn.visibility = View.INVISIBLE
        } else {
            linkedIn.setOnClickListener(this)
        }
    }

    override fun onClick(view: View) {
        val id = view.id
        if (id == R.id.amsc_textView_go_premium) {
            if (mActivity.evernoteAppHelper!!.showIncentive()) {
                showFreeTrialInterstitial()
            } else {
                goPremium()
            }
        } else if (id == R.id.amsc_textView_linked_in) {
            signInToLinkedIn()
        } else if (id == R.id.amsc_textView_not_a_business_card) {
            changeMode()
        }
    }

    /**
     * The acceptance is tracked before the upgrade screen opens with the event label as its offer
     * code.
     */
    private fun goPremium() {
        val event = TrackingHelper.UpSellEvent.ACCEPTED_UPSELL
        mActivity.evernoteAppHelper!!.trackingHelper.trackUpSell(event)
        ScannerActions.openPaymentWithOffer(mActivity, event.label)
    }

    /**
     * The click is tracked first, then the LinkedIn sign-in opens with CONNECT_WITH_LINKED_IN as its
     * request code.
     */
    private fun signInToLinkedIn() {
        mActivity.evernoteAppHelper!!.trackingHelper
            .trackUpSell(TrackingHelper.UpSellEvent.CLICKED_LINKEDIN)
        mActivity.startActivityForResult(
            LinkedInAuthActivity.createIntent(ServiceLocator.accountManager().activeOrDefault),
            CONNECT_WITH_LINKED_IN
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun changeMode() {
        // A null image is only logged; the screen is hidden either way.
        val image = getImage()
        if (image != null) {
            mActivity.onModeChanged(image, ImageType.DOCUMENT)
        } else {
            Log.i(TAG, "magic - Image is null")
        }
        mActivity.hideBusinessCardFle(true)
    }

    private fun showFreeTrialInterstitial() {
        // the stateless adapter must be present before the interstitial is opened
        if (mActivity.statelessAdapter == null) {
            throw NullPointerException()
        }
        // The context string and the two null extras go directly to
        // InterstitialActivity.createIntent, which is built from the activity's base context.
        val intent = InterstitialActivity.createIntent(
            mActivity.baseContext,
            FreeTrialInterstitialActivity::class.java,
            "ctxt_businesscard_overlay_modal",
            null,
            null
        )
        mActivity.startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null saved state means the fragment is being recreated, so SAW_UPSELL is tracked
        // only on its first creation.
        if (savedInstanceState == null) {
            mActivity.evernoteAppHelper!!.trackingHelper
                .trackUpSell(TrackingHelper.UpSellEvent.SAW_UPSELL)
        }
    }

    companion object {
        /**
         * This is the request code for the LinkedIn sign-in. Because mActivity starts that
         * activity, the result arrives in the activity's onActivityResult, not the fragment's.
         */
        const val CONNECT_WITH_LINKED_IN = 849
        const val EXTRA_IMAGE_ID = "EXTRA_IMAGE_ID"

        const val TAG = "FleBusinessCardFragment"

        @JvmStatic
        fun create(image: MagicImage): FleBusinessCardFragment {
            val args = Bundle()
            args.putLong(EXTRA_IMAGE_ID, image.id)
            val fragment = FleBusinessCardFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
