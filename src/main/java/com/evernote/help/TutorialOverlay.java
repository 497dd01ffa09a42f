/*
 * A SpotlightDialog whose constructors pass their arguments straight to the parent; its only
 * change is the layout resource it reports.
 */
package com.evernote.help;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.evernote.R;

public class TutorialOverlay extends SpotlightDialog {

    public TutorialOverlay(Activity activity, Fragment fragment) {
        super(activity, fragment);
    }

    public TutorialOverlay(Activity activity, Fragment fragment, boolean hasMask) {
        super(activity, fragment, hasMask);
    }

    public TutorialOverlay(Activity activity, Fragment fragment, Tutorial.TutorialStep tutorialStep) {
        super(activity, fragment, tutorialStep);
    }

    /**
     * Returns one_time_help_overlay as this dialog's layout resource.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.one_time_help_overlay;
    }
}
