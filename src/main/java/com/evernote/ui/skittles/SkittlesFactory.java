package com.evernote.ui.skittles;

import android.app.Activity;
import android.view.ViewGroup;

public class SkittlesFactory {

    /**
     *
     * @param activity      The activity hosting the skittle
     * @param layoutId      The id of a ViewGroup in the passed-in activity to attach the skittle to
     * @return              A <code>Skittle</code> representing the big fab.
     */
    public static Skittle createSkittles(Activity activity, int layoutId) {
        // layoutId must name a ViewGroup in the activity's current layout.
        ViewGroup container = activity.findViewById(layoutId);
        return attachSkittles(activity, container);
    }

    public static Skittle attachSkittles(Activity activity, ViewGroup container) {
        // Each call creates and attaches a new instance; nothing is reused.
        return new BaseSkittles().attachTo(activity, container);
    }

}
