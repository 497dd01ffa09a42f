package com.evernote.help;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.Evernote;
import com.evernote.util.ServiceLocator;

import java.util.HashSet;
import java.util.Set;

/**
 * A single place to track which tutorials have been shown.
 */
public enum TutorialShownTracker {
    ACCOUNT_SWITCH_SHOWN("AccountSwitch");

    private String mPref;
    private static SharedPreferences prefs = null;

    // validate that there are no non-unique prefs
    static {
        if (ServiceLocator.features().isPrefValidationEnabled()) {
            Set<String> prefNames = new HashSet<>();
            for (TutorialShownTracker tracker : TutorialShownTracker.values()) {
                if (!prefNames.add(tracker.mPref)) {
                    throw new IllegalArgumentException("Pref for tracker: "
                            + tracker + " is not unique!");
                }
            }
        }
    }

    TutorialShownTracker(String preferenceKey) {
        mPref = preferenceKey;
    }

    /**
     * Marks all tutorials as "shown", for automated testing.
     */
    public static void disableAllTutorialsForAutomation() {
        // All trackers are written through one editor and applied together.
        SharedPreferences.Editor editor = getPrefs().edit();
        for (TutorialShownTracker tracker : TutorialShownTracker.values()) {
            editor.putBoolean(tracker.mPref, true);
        }
        editor.apply();
    }

    /**
     * Created lazily on first use; synchronized so concurrent callers share a single instance.
     */
    protected static synchronized SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = Evernote.getAppContext().getSharedPreferences("tutorials.pref", Context.MODE_PRIVATE);
        }

        return prefs;
    }

    /**
     * Clears the mark that this tutorial has been shown
     */
    public void clearShown() {
        getPrefs().edit().putBoolean(mPref, false).apply();
    }

    /**
     * Track that this tutorial has been shown
     */
    public void markShown() {
        getPrefs().edit().putBoolean(mPref, true).apply();
    }

    /**
     * Determines if the tutorial was shown previously
     *
     * @return True if the tutorial has been shown before
     */
    public boolean wasShown() {
        // A tracker never written counts as not shown.
        return getPrefs().getBoolean(mPref, false);
    }
}
