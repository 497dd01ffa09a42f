/*
 * Builds the intent that opens the tier carousel, filling in a default tier when none is given.
 */
package tier.launch;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import account2.ServiceLevel;

import com.evernote.client.Account2;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.util.ServiceLocator;

public class TierCarouselLauncher {

    public static ServiceLevel getDefaultTier() {
        // The default is chosen from the active-or-default account, not from the account given to
        // createCarouselIntent, so the two checks can disagree.
        if (ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().usesNewTierCarousel()) {
            return ServiceLevel.PRO;
        } else {
            return ServiceLevel.PREMIUM;
        }
    }

    public static Intent createCarouselIntent(Account2 account, Activity activity, @Nullable ServiceLevel initialTier, String paySource) {
        if (initialTier == null) {
            initialTier = getDefaultTier();
        }

        // Both branches open the same activity; for accounts without the new carousel, PRO is
        // replaced by PREMIUM, while every other tier passes through unchanged.
        return account.getAccountInfo().usesNewTierCarousel()
                ? NewTierCarouselActivity.newIntent(account, activity, true, initialTier, paySource)
                : NewTierCarouselActivity.newIntent(account, activity, true, initialTier == ServiceLevel.PRO ? ServiceLevel.PREMIUM : initialTier, paySource);
    }
}
