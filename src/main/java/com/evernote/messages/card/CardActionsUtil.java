package com.evernote.messages.card;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.evernote.client.Account2;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.skittles.SkittleTutorialPrompt;
import com.evernote.ui.skittles.SkittleType;
import com.evernote.ui.upsell.UpsellActivity;
import com.evernote.util.ServiceLocator;

import logging2.TagLogger;

/**
 * The actions behind the buttons of the message cards, run in the card's activity for its
 * account.
 */
public class CardActionsUtil {

    protected static final TagLogger LOGGER = TagLogger.forTag(CardActionsUtil.class.getSimpleName());

    private final Activity activity;
    private final Account2 account;

    public CardActionsUtil(@NonNull Activity activity, @NonNull Account2 account) {
        this.activity = activity;
        this.account = account;
    }

    /**
     * Opens the screen that offers the desktop apps.
     */
    public void startDesktopAction() {
        Intent intent = new Intent(activity, UpsellActivity.class);
        intent.setAction("com.evernote.upsell.desktop");
        ServiceLocator.accountManager().putAccountIntentExtra(intent, account);
        activity.startActivity(intent);
    }

    /**
     * Points at the given skittle with a prompt showing the message.
     */
    public void startSkittleAction(@NonNull SkittleType skittle, @StringRes int messageResId) {
        if (!(activity instanceof BetterFragmentActivity)) {
            LOGGER.warn("startSkittleAction - activity is not a BetterFragmentActivity: " + activity);
            return;
        }
        SkittleTutorialPrompt.showPrompt((BetterFragmentActivity) activity, skittle, 1, 1, true, messageResId);
    }
}
