/*
 * Runs a LinkedIn sign-in for the account carried in the launching intent and reports the outcome
 * to the caller as an activity result. The embedded fragment reports either an auth code or a
 * callback URL it could not handle. A non-empty code starts a social search for the account, whose
 * callback finishes the activity with OK on success. Every other path finishes with CANCELED.
 */
package com.evernote.ui;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.cardscan.CardscanManagerHelper;
import com.evernote.cardscan.linkedin.LinkedInAuthFragment;
import com.evernote.cardscan.socialsearch.SocialSearchManager;
import com.evernote.client.Account2;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.obnevio.scannable.R;

import linkedinapi.LinkedInError;
import logging2.TagLogger;

/**
 * Handles showing the LinkedInAuthFragment and receiving the result.
 */
public class LinkedInAuthActivity extends BetterFragmentActivity
        implements LinkedInAuthFragment.Callback, SocialSearchManager.AuthCallback {

    protected final static TagLogger logger = TagLogger.forTag("LinkedInAuthActivity");

    /**
     * Builds the launching intent, with the account attached as an extra by the account manager.
     */
    public static Intent createIntent(Account2 account) {
        Intent intent = new Intent(Evernote.getAppContext(), LinkedInAuthActivity.class);
        return ServiceLocator.accountManager().putAccountIntentExtra(intent, account);
    }

    @Override
    public void onAuthResult(boolean success, LinkedInError result) {
        if (success) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onAuthCodeReceived(@Nullable String authCode) {
        // A null or empty code counts as a failure, and the activity ends as cancelled without
        // starting a search.
        if (!TextUtils.isEmpty(authCode)) {
            CardscanManagerHelper.searchSocial(this, getAccount(), authCode, this);
        } else {
            onAuthResult(false, null);
        }
    }

    @Override
    public void onUnhandledUrl(@NonNull String url) {
        ToastUtils.show(R.string.login_failed, Toast.LENGTH_SHORT);
        logger.error("Authentication failed, callback URL is " + url);
        onAuthResult(false, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.linkedin_auth_activity);
        //noinspection AndroidLintCommitTransaction
        FragmentManager fm = getFragmentManager();
        // The fragment is added only when the container is empty. After recreation the restored
        // fragment is reused, so no second copy is stacked on top.
        if (fm.findFragmentById(R.id.fragment_container) == null) {
            LinkedInAuthFragment fragment = new LinkedInAuthFragment();
            fm.beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    @Override
    public String getGAName() {
        return "LinkedInAuthActivity";
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
