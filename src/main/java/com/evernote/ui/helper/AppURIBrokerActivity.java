/*
 * Accepts a URI-carrying intent and forwards only web links whose path is a single ViewMessage
 * segment to the note info screen, reporting the deep link. Each path through onCreate ends in
 * finish, so the activity only relays the link.
 */
package com.evernote.ui.helper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evernote.Evernote;
import com.evernote.ui.ENActivity;
import com.evernote.util.UsageSessionTracker;

import app.notes.nav.CeNavigation;
import logging2.TagLogger;

import java.util.List;

public class AppURIBrokerActivity extends ENActivity {
    protected static final TagLogger LOGGER = TagLogger.forClass(AppURIBrokerActivity.class);

    private void prepareViewMessage() {
    }

    /**
     * Opening the target and reporting the deep link for the current account happen together.
     */
    private void launchIntent(Intent intent) {
        startActivity(intent);
        Evernote.onDeepLink(getAccount());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LOGGER.debug("App URI broker invoked:" + intent);

        if (intent != null) {
            // parse the URI
            Uri uri = intent.getData();
            if (uri == null) {
                finish();
                return;
            }
            // A path of just /ViewMessage, in any letter case, over http or https is forwarded;
            // /a/ViewMessage has two segments and is not.
            if (uri.toString().startsWith("https://") || uri.toString().startsWith("http://")) {
                List<String> args = uri.getPathSegments();
                if (args != null && args.size() == 1 && "ViewMessage".equalsIgnoreCase(args.get(0))) {
                    prepareViewMessage();

                    LOGGER.debug("URIBrokerActivity:onCreate: ViewMessageUri = " + uri);
                    intent = CeNavigation.buildNoteInfoIntent(this);
                    // A fixed action string is set only when the built intent has none, so an
                    // existing action is left unchanged.
                    if (null == intent.getAction()) {
                        intent.setAction("com.obnevio.scannable.action.DUMMY_ACTION");
                    }

                    launchIntent(intent);
                    finish();
                    return;
                } // else not a link to forward
            }// else not a link to forward
        }// else dont forward
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume records login activity for the current account.
        UsageSessionTracker.getInstance().recordLoginActivity(getAccount());
    }
}
