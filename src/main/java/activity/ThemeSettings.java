package activity;

import com.evernote.util.PremiumFeatureGate;

/**
 * App-wide objects that the screens read when they are set up: the tracker of visible
 * activities and the app's lock settings.
 */
public interface ThemeSettings {
    ActivityHost getActivityHost();

    PremiumFeatureGate getSecurityHelper();
}
