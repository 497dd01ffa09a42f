/*
 * Promo card that advertises a free trial and logs each user interaction under one split-test
 * event name. createView inflates the layout, fills the title and body text, and wires the
 * learn-more and close controls to the two private handlers. Learn-more opens the free-trial
 * interstitial activity from the card's activity. Close marks the card BLOCKED in the shared
 * MessageManager and then dismisses it for the given account.
 */
package app.freetrial

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import account2.ServiceLevel
import com.evernote.PreferenceStore
import com.evernote.client.Account2
import com.evernote.client.AppAccountInfo
import com.evernote.client.tracker.EventTracker
import com.evernote.messages.InterstitialActivity
import com.evernote.messages.MessageCards
import com.evernote.messages.MessageManager
import com.evernote.messages.PromoCardView
import com.evernote.messages.freetrial.FreeTrialInterstitialActivity
import com.obnevio.scannable.R

class FreeTrialCard(
        activity: Activity,
        account: Account2,
        card: MessageCards.MessageCard,
        val messageManager: MessageManager,
        val tracker: EventTracker
) : PromoCardView(activity, account, card) {

    /**
     * The shown event is logged on every call, so it fires each time a view is built rather than
     * once per card.
     */
    override fun createView(context: Context, account: AppAccountInfo, parent: ViewGroup): View {
        tracker.trackDataWarehouseEvent(
                "split_test_action",
                "DRDNOTE_29978_NewUserFreeTrialContinueWithBasic",
                "notelist_card_shown")
        // Inflated with attachToRoot false, so parent only supplies layout params and the view is
        // returned unattached.
        val view = LayoutInflater.from(activity)
                .inflate(R.layout.free_trials_card, parent, false)
        view.findViewById<TextView>(R.id.learn_more).setOnClickListener {
            onLearnMoreClicked(parent, it)
        }
        view.findViewById<ImageView>(R.id.close_icon).setOnClickListener {
            onDismissClicked(account, it)
        }
        view.findViewById<TextView>(R.id.title).setText(R.string.free_trial_card_title)
        // The body string's placeholder is filled with the PREMIUM upload limit text from the
        // account limits cache.
        view.findViewById<TextView>(R.id.body).text = activity.getString(
                R.string.free_trial_card_body,
                PreferenceStore.AccountLimitsCache.getUploadLimitText(ServiceLevel.PREMIUM)
        )
        return view
    }

    private fun onLearnMoreClicked(parent: ViewGroup, v: View) {
        tracker.trackDataWarehouseEvent(
                "split_test_action",
                "DRDNOTE_29978_NewUserFreeTrialContinueWithBasic",
                "notelist_card_learn_clicked")
        val context = parent.context
        // The intent targets FreeTrialInterstitialActivity and carries the "ctxt_free_trial_card"
        // string tag.
        val intent = InterstitialActivity.createIntent(
                context,
                FreeTrialInterstitialActivity::class.java,
                "ctxt_free_trial_card"
        )
        activity.startActivity(intent)
    }

    private fun onDismissClicked(account: AppAccountInfo, v: View) {
        tracker.trackDataWarehouseEvent(
                "split_test_action",
                "DRDNOTE_29978_NewUserFreeTrialContinueWithBasic",
                "notelist_card_dismissed")
        // The card is set to BLOCKED before it is dismissed for this account.
        messageManager.setState(card, MessageCards.CardState.BLOCKED)
        messageManager.dismissCard(account.account, card)
    }

}
