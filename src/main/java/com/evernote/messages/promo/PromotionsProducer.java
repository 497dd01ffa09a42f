package com.evernote.messages.promo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evernote.PreferenceStore;
import com.evernote.client.Account2;
import com.evernote.messages.CardTriggerHandler;
import com.evernote.messages.MessageCards;
import com.evernote.messages.MessageManager;
import com.evernote.util.ServiceLocator;

/**
 * Keeps status in two preferences: mPref holds the last update time in milliseconds and the
 * freshness key holds how long that status stays valid.
 */
public abstract class PromotionsProducer implements CardTriggerHandler {

    public static String MOCK_REORDER_TO_FRONT = "MOCK_REORDER_TO_FRONT";
    // Preference key storing the time at which the promotion status was last updated.
    protected String mPref;
    // Preference key storing the length of time our status should be valid.
    protected String mPrefFreshness;

    protected Intent mIntent = null;
    protected DialogCallback mCallback = null;

    /**
     * A subclass returns this when its check fails. Nothing is written, so the next updateStatus
     * call retries.
     */
    protected static final long STATUS_INVALID = -2;

    protected PromotionsProducer(final String prefString) {
        mPref = prefString;
        // For example, a key "a" gives "a_freshness".
        mPrefFreshness = mPref + "_freshness";
    }

    /**
     * A way to get a callback when the promotion screen is shown.
     */
    public interface DialogCallback {
        /**
         * Will be called when dialog is launched
         */
        void onDialogShown();
    }

    /**
     * @return How long a stored status stays valid.
     */
    private long getStatusFreshnessLength() {
        // Defaults to 0 when never written. An update time then counts as stale once any time has
        // passed.
        return PreferenceStore.getLong2(mPrefFreshness, 0L);
    }

    @Override
    public final boolean showDialog(Context c, final Account2 account, MessageCards.DialogType.DialogTypeMarker d) {
        if (mIntent != null) {
            // Without an activity there is nothing to launch from, so nothing is shown.
            if (!(c instanceof Activity)) {
                c = ServiceLocator.visibility().getActivity();
                if (c == null) {
                    return false;
                }
            }
            mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mIntent.putExtra(MOCK_REORDER_TO_FRONT, true);
            c.startActivity(mIntent);
            if (mCallback != null) {
                mCallback.onDialogShown();
            }

            // Clearing both makes each prepared intent launch once. Later calls return false until
            // a subclass sets a new intent.
            mIntent = null;
            mCallback = null;
            return true;
        }
        return false;
    }

    /**
     * Return false to not update from a background task.
     */
    public abstract boolean shouldUpdateFromBackgroundTask();

    @Override
    public final void updateStatus(MessageManager messageManager, Account2 account, MessageCards.MessageDefinition messageDefinition, Context context){
        // -1 means no status was ever written.
        long lastUpdate = PreferenceStore.getLong2(mPref, -1L);
        // Only update if the stored status is missing or older than the freshness length
        if (lastUpdate == -1 || System.currentTimeMillis() - lastUpdate > getStatusFreshnessLength()) {
            // With lastUpdate 1,000 and freshness 5,000, the subclass is asked again once the
            // clock passes 6,000 ms.
            long statusExpiry = updateStatus(context, account);
            // Only write status if it is non-erroneous
            if (statusExpiry != STATUS_INVALID) {
                // Both keys are written together so the freshness length applies to this update
                // time.
                PreferenceStore.writeLong(mPref, System.currentTimeMillis());
                // Store how long this status stays valid
                PreferenceStore.writeLong(mPrefFreshness, statusExpiry);
            }
        }
    }

    protected abstract long updateStatus(Context context, final Account2 account);

    /**
     * A missing or stale status hides the promotion. This method never refreshes it; only
     * updateStatus writes the preferences.
     */
    public final boolean wantToShow(Context context, Account2 account, Trigger trigger, boolean canUpdate){
        // A freshness length of -1 skips the freshness check
        if (getStatusFreshnessLength() == -1) {
            return wantToShowInternal(context, account, trigger, canUpdate);
        } else {
            long lastUpdate = PreferenceStore.getLong2(mPref, -1L);
            // Status is missing or stale
            if (lastUpdate == -1 || System.currentTimeMillis() - lastUpdate > getStatusFreshnessLength()) {
                return false;
            }
            else {
                return wantToShowInternal(context, account, trigger, canUpdate);
            }
        }
    }

    /**
     * Decides whether this promotion wants to show for the given trigger.
     */
    public abstract boolean wantToShowInternal(Context context, Account2 account, Trigger trigger, boolean canUpdate);

    @Override
    public final boolean wantToShow(Context context, Account2 account, Trigger trigger){
        // canUpdate defaults to false.
        return wantToShow(context, account, trigger, false);
    }
}
