/*
 * Full-screen screen that shows one message by hosting CommEngineMessageFragment. The intent
 * carries the placement as an int and the HTML, which onCreate decodes and hands to a fragment
 * added once under a fixed tag. The activity finishes either on a local DISMISS_FULLSCREEN_MESSAGE
 * broadcast, registered from onCreate to onDestroy, or when the manager asks the PlacementHandler
 * to dismiss the FULLSCREEN placement. That handler is registered in every onStart. Back presses
 * go to CommEngineManager first.
 */
package com.evernote.engine.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.ui.EvernoteFragmentActivity;

import app.analytics.Placement;
import app.analytics.SyncTiming;
import app.comm.CommEngineManager;
import app.comm.PlacementHandler;

import logging2.TagLogger;

public class CommEngineMessageActivity extends EvernoteFragmentActivity {
    protected static final TagLogger LOG = TagLogger.forClass(CommEngineMessageActivity.class);

    /**
     * The placement travels as its int value, and onCreate turns it back with findByValue, falling
     * back to FULLSCREEN when the extra is missing.
     */
    public static Intent createIntent(Context context, Placement placement, String htmlContent) {
        final Intent intent = new Intent(context, CommEngineMessageActivity.class);
        intent.putExtra(CommEngineMessageFragment.EXTRA_HTML_CONTENT, htmlContent);
        intent.putExtra(CommEngineMessageFragment.EXTRA_PLACEMENT, placement.getValue());
        return intent;
    }

    @Override
    public String getGAName() {
        return "CommEngineMessageActivity";
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // When the manager reports the back press as handled, the activity stays open.
        if (CommEngineManager.getInstance().onBackPressed()) {
            LOG.debug("onBackPressed - CommEngine consumed onBackPressed; returning");
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_engine_message_activity);
        final Intent intent = getIntent();
        final Placement placement = Placement.findByValue(
                intent.getIntExtra(CommEngineMessageFragment.EXTRA_PLACEMENT,
                        Placement.FULLSCREEN.getValue()));
        final String htmlContent = intent.getStringExtra(CommEngineMessageFragment.EXTRA_HTML_CONTENT);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager restores the existing fragment under this tag, so
        // the check keeps a second copy from being added.
        if (null == fragmentManager.findFragmentByTag(CommEngineMessageFragment.FRAGMENT_TAG)) {
            LOG.debug("onCreate - adding a new CommEngineMessageFragment");
            CommEngineMessageFragment fragment = CommEngineMessageFragment.newInstance(placement, htmlContent);
            fragmentManager.beginTransaction().add(R.id.comm_engine_message_container, fragment,
                    CommEngineMessageFragment.FRAGMENT_TAG).commitAllowingStateLoss();
        }  else {
            LOG.debug("onCreate - not adding CommEngineMessageFragment since it already exists");
        }

        final IntentFilter dismissFilter = new IntentFilter();
        dismissFilter.addAction(CommEngineMessageFragment.DISMISS_FULLSCREEN_MESSAGE);
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(Evernote.getAppContext());
        // The application context's manager is used both here and in onDestroy, so the same
        // instance that registered the receiver also unregisters it.
        localBroadcastManager.registerReceiver(dismissReceiver, dismissFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(Evernote.getAppContext());
        localBroadcastManager.unregisterReceiver(dismissReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The handler is registered under the class's simple name in each onStart. Its show always
        // returns false, so it never displays messages itself.
        CommEngineManager.getInstance().addHandler(CommEngineMessageActivity.class.getSimpleName(), new PlacementHandler() {
            @Override
            public boolean show(Placement placement, String htmlContent, SyncTiming syncTiming) {
                return false;
            }

            @Override
            public boolean dismissMessage(Placement placement) {
                // Only a FULLSCREEN dismissal closes this activity; any other placement is logged
                // and refused.
                if (placement.equals(Placement.FULLSCREEN)) {
                    finish();
                    return true;
                }
                LOG.warn("onStart/dismissMessage - received dismissMessage called with unsupported placement = " + placement);
                return false;
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Passes to dispatchStatus the same key that onStart used for addHandler.
        CommEngineManager.getInstance().dispatchStatus(CommEngineMessageActivity.class.getSimpleName());
    }

    /**
     * Created once with the activity, so the receiver registered in onCreate is the one
     * unregistered in onDestroy.
     */
    private BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LOG.debug("onReceive - called");
            finish();
        }
    };
}
