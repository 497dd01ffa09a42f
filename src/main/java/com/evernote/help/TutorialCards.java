/*
 * Provides the tutorial message cards and static helpers for per-feature counters and "used" flags
 * kept in a private SharedPreferences file. Keys come from the enum name, as FeatureCount_<NAME>
 * and FeaturePref_<NAME>. Only TUTORIAL_USE_NOTEBOOKS can be wanted or get an action, and a global
 * tips-off preference suppresses it. Title, body, icon and custom card are empty.
 */
package com.evernote.help;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.PreferenceStore;
import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.messages.CardViewProvider;
import com.evernote.messages.MessageCardProvider;
import com.evernote.messages.MessageCards.CardState;
import com.evernote.messages.MessageCards.MessageCard;
import com.evernote.messages.MessageCards.MessageDefinition;
import com.evernote.messages.MessageManager;

import logging2.TagLogger;

public class TutorialCards implements MessageCardProvider {
    public static final String PREF_FILE = "TutorialCards.pref";
    protected static final TagLogger LOGGER = TagLogger.forClass(TutorialCards.class);

    /**
     * Returns 0 when the feature has no stored count.
     */
    public static int getCount(Context context, TutorialFeature feature) {
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.getInt(feature.getCountPref(), 0);
    }

    public static boolean isFeatureUsed(Context context, TutorialFeature feature) {
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.getBoolean(feature.getPref(), false);
    }

    public static void setCount(Context context, TutorialFeature feature, int count) {
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        pref.edit().putInt(feature.getCountPref(), count).apply();
    }

    /**
     * Enabling moves only blocked, complete or dismissed-forever cards back to NOT_SHOWN and
     * leaves other states as they are; disabling blocks the card and zeroes its count.
     */
    private void setEnabled(MessageDefinition card, boolean enabled) {
        MessageManager manager = MessageManager.getInstance2();
        CardState state = manager.getState(card);

        if (enabled) {
            // enable this card now if it was blocked
            if (state == CardState.BLOCKED || state == CardState.COMPLETE || state == CardState.DISMISSED_FOREVER) {
                manager.setState(card, CardState.NOT_SHOWN);
            }
        } else {
            manager.setState(card, CardState.BLOCKED);
            manager.setCount(card, 0);
        }

    }

    /**
     * Writes only when the stored flag (default false) differs from the requested one.
     */
    public static void updateFeatureUsed(Context context, TutorialFeature feature, boolean used) {
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        boolean usedResult = pref.getBoolean(feature.getPref(), false);
        if (usedResult != used) {
            pref.edit().putBoolean(feature.getPref(), used).apply();
        }
    }

    /**
     * Only SHOW_NEW_NOTE_TIP sets a max count (5); the no-argument constructor leaves mCount at 0
     * for the rest.
     */
    public enum TutorialFeature {
        SHOW_NEW_NOTE_TIP(5), SHOW_LONG_PRESS_TIP, NEW_NOTE_FROM_PLUS, SNAPSHOT, PAGECAMERA, CHECKLIST, NOTE_EDIT;

        private int mCount;
        private TutorialFeature() {}

        private TutorialFeature(int count) {
            mCount = count;
        }

        /**
         * e.g. SNAPSHOT gives "FeatureCount_SNAPSHOT".
         */
        public String getCountPref() {
            return "FeatureCount_" + name();
        }

        public int getMaxCount() {
            return mCount;
        }

        public String getPref() {
            return "FeaturePref_" + name();
        }
    }

    @Override
    public void updateStatus(MessageManager manager, Account2 account, MessageDefinition message, Context activity) {
        // Without an account the card is blocked outright.
        if (account == null) {
            manager.setState(message, CardState.BLOCKED);
            return;
        }

        if (message instanceof MessageCard) {
            MessageCard card = (MessageCard) message;
            CardState state = manager.getState(message);
            if (state != CardState.COMPLETE) {
                state = CardState.BLOCKED;
            }
        }
    }

    @Override
    public boolean wantToShow(Context context, Account2 account, MessageCard message) {
        SharedPreferences p = PreferenceStore.getPreferences(context);
        if (p.getBoolean("USER_EDUCATION_TIPS_OFF", false)) {
            return false;
        }

        // The notebooks card shows only with at most 4 notebooks, e.g. 4 shows and 5 does not;
        // every other card is refused.
        switch (message) {
            case TUTORIAL_USE_NOTEBOOKS:
                return account.getAccountInfo().getNotebookCount() <= 4;
            default:
                break;
        }
        return false;
    }

    @Override
    public void shown(Context context, Account2 account, MessageCard message) {
    }

    @Override
    public void dismissed(Context context, Account2 account, MessageCard message, boolean swipeAway) {
    }

    @Override
    public String getTitle(Context context, Account2 account, MessageCard message) {
        return null;
    }

    @Override
    public String getHighlightableBodyText(Context activity, Account2 account, MessageCard message) {
        return null;
    }

    @Override
    public String getBody(Context context, Account2 account, MessageCard message) {
        return null;
    }

    @Override
    public CardViewProvider getCustomCard(Activity activity, Account2 account, MessageCard message) throws Exception {
        return null;
    }

    @Override
    public int getIcon(Context context, Account2 account, MessageCard message) {
        return 0;
    }

    @Override
    public CardViewProvider.CardActions getCardActions(final Activity activity, final Account2 account, final MessageCard message) {
        switch (message) {
            case TUTORIAL_USE_NOTEBOOKS: {
                return new CardViewProvider.CardActions() {
                    @Override
                    public String getText(int position) {
                        return activity.getString(R.string.open_navigation_drawer);
                    }

                    @Override
                    public boolean handleClick(int position) {
                        // Runs the open-drawer step and marks the card COMPLETE only when the step
                        // loads; returns true either way.
                        Tutorial.TutorialStep tutorialStep = TutorialManager.INSTANCE.loadStep(Tutorial.TutorialStepId.OPEN_DRAWER);
                        if (tutorialStep != null) {
                            tutorialStep.execute();
                            MessageManager.getInstance2().setState(message, CardState.COMPLETE);
                        }
                        return true;

                    }

                    @Override
                    public int size() {
                        // A single action whose label ignores the position.
                        return 1;
                    }
                };
            }
            default:
                break;
        }

        return null;
    }
}
