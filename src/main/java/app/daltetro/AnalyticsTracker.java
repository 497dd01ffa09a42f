/*
 * Offers tracking entry points for views, pages, events and the activity lifecycle, but every one
 * of these methods has an empty body, so calls record nothing. The only state is the account-type
 * string that the two tier methods change.
 */
package app.daltetro;

import android.app.Activity;
import android.content.Context;

public class AnalyticsTracker {
    /**
     * Starts as "non". Once premium is set, applyFreeTier cannot replace it, so a premium account
     * ends as premium in either call order. Passing false to either tier method changes nothing.
     */
    protected String accountType = "non";

    public AnalyticsTracker(Context context, String api) {
        this.init(context, null, api);
    }

    public void applyFreeTier(boolean isFree) {
        if (isFree && !accountType.equalsIgnoreCase("premium")) accountType = "free";
    }

    public void applyPremiumTier(boolean isPremium) {
        if (isPremium) accountType = "premium";
    }

    public void trackView(LoadEvent view) {
        // No-op
    }

    public void trackPage(PageView2 page) {
        // No-op
    }

    public void trackEvent(AnalyticsEvent event) {
        // No-op
    }

    private void init(Context context, Boolean dryRun, String api) {
        // No-op
    }

    public void onActivityAttached(Activity activity) {
    }

    public void onStart() {
    }

    public void release() {
        // No-op: nothing is held
    }
}
