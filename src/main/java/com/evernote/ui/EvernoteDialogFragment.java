package com.evernote.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import logging2.TagLogger;

/**
 * Base class for an Evernote Dialog fragment.  It keeps track of
 * the fragment's lifecycle state.
 */
public abstract class EvernoteDialogFragment extends EnDialogFragment<BetterFragmentActivity> implements DialogInterface.OnClickListener {
    protected static final TagLogger log = TagLogger.forTag(EvernoteFragment.class.getSimpleName());

    /**
     * 0 after onStop, 1 after onStart or onPause, 2 after onResume.
     */
    protected int lifecycleState = 0;

    protected int resultCode = 0;
    protected Intent resultIntent = null;

    public boolean destroyed = false;

    public String getDialogTitle() {
        return null;
    }

    protected boolean hasClickListener() {
        return (getParentFragment() instanceof DialogClickListener ||
                activity instanceof DialogClickListener);
    }

    /**
     * The parent fragment takes precedence over the activity. If neither listens, the click is
     * only logged.
     */
    protected void dispatchClick(DialogInterface dialog, int which) {
        if (getParentFragment() instanceof DialogClickListener) {
            ((DialogClickListener) getParentFragment()).onDialogClick(dialog, which, this);
        } else if (activity instanceof DialogClickListener) {
            ((DialogClickListener) activity).onDialogClick(dialog, which, this);
        } else {
            log.debug("Parent activity or fragment don't implement EvernoteDialogFragment.OnClickListener.");
        }
    }

    /**
     * Calls into the managing activity to show a dialog
     */
    public void betterShowDialog(int which) {
        activity.betterShowDialog(which);
    }

    protected void finishActivity() {
        activity.finish();
    }

    /**
     * Lifecycle check for this fragment.
     *
     * @return <code>true</code> if the Fragment is attached to an Activity.
     */
    public boolean isAttachedToActivity() {
        // destroyed is set in onDestroy and cleared in onActivityCreated, so a recreated fragment
        // counts as attached again.
        return !isRemoving() && getHostActivity() != null && !destroyed && activity != null;
    }


    public interface DialogClickListener {
        /**
         * Called when a button is clicked.
         *
         * @param dialog dialog clicked
         * @param which  which button was clicked
         * @param frag   dialog fragment containing button
         */
        void onDialogClick(DialogInterface dialog, int which, EvernoteDialogFragment frag);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        destroyed = false;
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy so checks made during teardown already see it.
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycleState = 1;
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleState = 2;
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleState = 1;
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycleState = 0;
    }
}
