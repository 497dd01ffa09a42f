/*
 * Ties the shared create-note control to whichever fragment should show it during fragment
 * transitions. It attaches the control to that fragment's container and remembers the fragment
 * until a transition leaves none to show.
 */
package com.evernote.ui.skittles;

import android.app.Activity;
import android.view.ViewGroup;

import com.evernote.ui.EvernoteFragment;

public class FragmentSkittles extends BaseSkittles {

    private EvernoteFragment mFragment;

    public EvernoteFragment getFragment() {
        return mFragment;
    }

    /**
     * On enter with both fragments present: if only the old fragment wants the control, it stays
     * on the old container; if the new one wants it, it moves to the new container. On exit, it
     * attaches only for a new fragment that wants it. Any path that attaches nothing clears the
     * stored fragment. Example: from wants it and to does not, so it attaches to from_container.
     */
    public boolean onFragmentsChanged(Activity activity, boolean enter, EvernoteFragment from, EvernoteFragment to,
                                      ViewGroup from_container, ViewGroup to_container) {
        boolean shown = false;

        if (enter) {
            if (from != null && to != null) {
                boolean hide = from.shouldShowSkittle() && !to.shouldShowSkittle();
                boolean show = !from.shouldShowSkittle() && to.shouldShowSkittle();
                boolean refresh = from.shouldShowSkittle() && to.shouldShowSkittle();
                if (hide) {
                    shown = showFor(activity, from_container, from);
                } else if (show || refresh) {
                    shown = showFor(activity, to_container, to);
                }
            }
        } else {
            if (to != null && to.shouldShowSkittle()) {
                shown = showFor(activity, to_container, to);
            }
        }

        if (!shown) {
            mFragment = null;
        }

        return shown;
    }

    /**
     * Needs a non-null activity, container and fragment. It attaches, turns off the background
     * entrance animation, lets subclasses restore, then hands the skittle to the fragment.
     * attachTo returns this object, so with valid inputs the result is true.
     */
    protected boolean showFor(Activity activity, ViewGroup container, EvernoteFragment fragment) {
        boolean shown = false;
        if (activity != null && container != null && fragment != null) {
            Skittle skittle = attachTo(activity, container);
            if (getCreateNoteView() != null) {
                // no entrance animation for the skittles
                getCreateNoteView().setBackgroundAnimationHidden(true);
                onRestore();
            }
            mFragment = fragment;
            if (skittle != null) {
                fragment.onSkittleReady(skittle);
            }
            shown = skittle != null;
        }

        return shown;
    }
}
