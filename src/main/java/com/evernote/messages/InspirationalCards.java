/*
 * Decides when the tutorial and inspiration cards count as finished, and queues the intro cards.
 * The static helpers read and write flags in the "TutorialCards.pref" shared preferences file: the
 * first-check time, the FLE-skipped flag and the explore-dialog shown and completed flags. They
 * combine these with the card states held by MessageManager.getInstance2(). The instance side is
 * the card provider: it supplies action buttons for the collect and no-cover cards, and custom
 * views for the carousel and free-trial cards. When a card is auto-dismissed and
 * areUseCaseCardStacksDone() reports true, it shows the AFTER_FLE dialog.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.gallery.CollectGalleryActivity;
import com.evernote.client.Account2;
import com.evernote.client.AccountUtils;
import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment;
import com.evernote.client.gtm.tests.HvaCarouselExperiment;
import com.evernote.messages.MessageCards.CardState;
import com.evernote.messages.MessageCards.MessageDefinition;
import com.evernote.messages.MessageCards.MessageCard;
import com.evernote.messages.card.HvaCarouselCard;
import com.evernote.util.DateUtil2;
import com.evernote.util.ServiceLocator;
import com.evernote.util.UpsellPrefs;

import app.freetrial.FreeTrialCard;
import app.notes.nav.CeNavigation;
import analytics2.CollectAnalyticsEvent;
import com.evernote.R;
import logging2.TagLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class InspirationalCards implements MessageCardProvider, CardStackProvider {
    protected static final TagLogger LOGGER = TagLogger.forTag(InspirationalCards.class.getSimpleName());

    /**
     * One day in milliseconds, counted from the first call to hasThresholdPassed rather than from
     * any install or sign-in time.
     */
    private static final long INSPIRATIONAL_CARDS_THRESHOLD = DateUtil2.daysToMillis(1);

    /**
     * Every key below lives in the "TutorialCards.pref" file, which each method opens by its
     * literal name.
     */
    private static final String PREF_FIRST_USE_CASE_CHECK_TIME = "PREF_FIRST_USE_CASE_CHECK_TIME";
    private static final String PREF_CARD_FLE_SKIPPED = "PREF_CARD_FLE_SKIPPED";
    private static final String PREF_EXPLORE_EVERNOTE_DIALOG_SHOWN = "EE_Dialog_Shown";
    private static final String PREF_EXPLORE_EVERNOTE_DIALOG_COMPLETED = "EE_Dialog_Completed";

    /**
     * Time of the last logged "shown" event for the collect FLE card. It is reset to 0 after a
     * dismissal or an accept, the earliest possible timestamp, so the next display is compared
     * against an old time.
     */
    private long mCollectCardShownTrackedTime;

    /**
     * Returns whether the user has disabled or completed the inspirational cards.
     *
     * @return True if the threshold has passed, the FLE card was skipped, or all of the use case cards have been
     * completed, blocked or dismissed and the explore dialog has been shown and completed.
     */
    public static boolean areUseCaseCardStacksDone() {
        Context context = Evernote.getAppContext();
        SharedPreferences preferences = context.getSharedPreferences("TutorialCards.pref", Context.MODE_PRIVATE);
        // If the threshold has passed since the first check, consider this done.
        if (hasThresholdPassed()) {
            LOGGER.debug("areUseCaseCardStacksDone(): Threshold passed, consider use case cards done.");
            return true;
        }
        // If they skipped the FLE card, then consider done
        if (preferences.getBoolean(PREF_CARD_FLE_SKIPPED, false)) {
            return true;
        }
        // Else base it on state of the tutorial cards
        MessageManager manager = MessageManager.getInstance2();
        // Six cards are checked: the three covered INSPIRE cards and the three NO_COVER_INSPIRE
        // cards.
        CardState[] states = {
                manager.getState(MessageCard.INSPIRE_1),
                manager.getState(MessageCard.INSPIRE_2),
                manager.getState(MessageCard.INSPIRE_3),
                manager.getState(MessageCard.NO_COVER_INSPIRE_1),
                manager.getState(MessageCard.NO_COVER_INSPIRE_2),
                manager.getState(MessageCard.NO_COVER_INSPIRE_3)
        };
        int blocked = 0;
        // Any state other than BLOCKED, COMPLETE, DISMISSED or USER_DISMISSED (for example
        // NOT_SHOWN) ends the check at once with false; BLOCKED states are only counted.
        for (CardState state : states) {
            if (state.equals(CardState.BLOCKED)) {
                blocked++;
            } else if (!(state.equals(CardState.COMPLETE) || state.equals(CardState.DISMISSED) || state.equals(CardState.USER_DISMISSED))) {
                return false;
            }
        }
        // Return false unless the explore dialog has been shown and completed
        boolean dialog = preferences.getBoolean(PREF_EXPLORE_EVERNOTE_DIALOG_SHOWN, false) && preferences.getBoolean(PREF_EXPLORE_EVERNOTE_DIALOG_COMPLETED, false);

        // If all six cards are BLOCKED, the result is false even when both dialog flags are set.
        // Example: blockAllCards blocks only INSPIRE_1 to INSPIRE_3, so with the three no-cover
        // cards COMPLETE, blocked is 3, and the dialog flags decide.
        return dialog && blocked < 6;
    }

    /**
     * Blocks the INSPIRE_1 to INSPIRE_3 cards
     */
    public static void blockAllCards() {
        LOGGER.debug("blockAllCards()::");
        MessageManager manager = MessageManager.getInstance2();
        // The NO_COVER_INSPIRE cards are left untouched, so areUseCaseCardStacksDone still waits
        // on their states.
        MessageCard[] cards = {MessageCard.INSPIRE_1, MessageCard.INSPIRE_2, MessageCard.INSPIRE_3};

        for (MessageCard card : cards) {
            manager.writeState(card, CardState.BLOCKED, 0, 0L);
        }
    }

    /**
     * Sets only the "completed" half of the dialog check; areUseCaseCardStacksDone also needs the
     * "shown" flag, which the no-cover card click handler writes.
     */
    public static void completeExploreEvernoteDialog(Activity activity) {
        activity.getSharedPreferences("TutorialCards.pref", Context.MODE_PRIVATE)
                .edit()
                .putBoolean(PREF_EXPLORE_EVERNOTE_DIALOG_COMPLETED, true)
                .apply();
    }

    public static void setPrefCardFleSkipped(Activity activity) {
        SharedPreferences pref = activity.getSharedPreferences("TutorialCards.pref",
                Context.MODE_PRIVATE);
        // Once set, this flag makes areUseCaseCardStacksDone return true whatever the card states
        // are; nothing in this class clears it.
        pref.edit().putBoolean(PREF_CARD_FLE_SKIPPED, true).apply();
    }

    /*
     * Returns true if the time threshold for showing dashboard cards has been reached.
     * The first check time is recorded on the first call.
     */
    public static boolean hasThresholdPassed() {
        Context context = Evernote.getAppContext();
        SharedPreferences preferences = context.getSharedPreferences("TutorialCards.pref", Context.MODE_PRIVATE);
        // -1 marks that no check has been recorded yet.
        long firstUseCaseCheckTime = preferences.getLong(PREF_FIRST_USE_CASE_CHECK_TIME, -1);
        if (firstUseCaseCheckTime == -1) {
            LOGGER.debug("hasThresholdPassed(): Setting first check time");
            // The first call stores the current time, so it measures against a zero-length wait.
            // Example: first call at time T stores T; a call 25 hours later lies past the one-day
            // window and returns true.
            firstUseCaseCheckTime = System.currentTimeMillis();
            preferences.edit()
                    .putLong(PREF_FIRST_USE_CASE_CHECK_TIME, firstUseCaseCheckTime)
                    .apply();
        }

        if (DateUtil2.hasElapsed(firstUseCaseCheckTime, INSPIRATIONAL_CARDS_THRESHOLD)) {
            LOGGER.debug("hasThresholdPassed(): Threshold passed, consider use case cards done.");
            return true;
        }
        return false;
    }

    public static void showIntroCards(Account2 account) {
        // Cards are added in a fixed order, free trial, then collect FLE, then carousel, and
        // showCards shows them in that order.
        List<MessageCard> cards = new ArrayList<>();

        if (!FreeTrialPlacementWithBasicExperiment.isControl()) {
            cards.add(MessageCard.FREE_TRIAL_CARD);
        }

        if (ServiceLocator.features().isCollectEnabled()) {
            // The collect FLE card is queued at most once per stored preference: the flag is
            // written here, before the card is shown, so later calls skip it even if it never
            // appeared.
            if (AccountUtils.wasSyncedRecently(account) && !PrefKeys.collectFleCardAddedToShow.exists()) {
                cards.add(MessageCard.COLLECT_FLE_CARD);
                PrefKeys.collectFleCardAddedToShow.setValue(true);
            }
        }

        if (HvaCarouselExperiment.Companion.isHvaCarouselEnabled()) {
            cards.add(MessageCard.HVA_CAROUSEL_INTRO_CARD);
        }

        showCards(cards, account);
    }

    private static void showCards(List<MessageCard> cards, Account2 account) {
        // An empty list returns before the cards are made visible.
        if (cards.isEmpty()) {
            return;
        }

        MessageManager manager = MessageManager.getInstance2();
        manager.setCardsVisible(true);

        for (MessageCard card : cards) {
            // Resetting to NOT_SHOWN before showCard lets a card that was earlier dismissed or
            // blocked be shown again.
            manager.writeState(card, CardState.NOT_SHOWN, 0, 0L);
            manager.showCard(card, account);
        }
    }

    public static void hideFreeTrialsCard(Account2 account) {
        MessageManager manager = MessageManager.getInstance2();
        MessageCard card = MessageCard.FREE_TRIAL_CARD;
        // Only an active free-trial card is changed; it is blocked first, then dismissed from
        // view.
        if (manager.isCardActive(card)) {
            manager.setState(card, CardState.BLOCKED);
            manager.dismissCard(account, card);
        }
    }

    private void trackCollectCardShown() {
        // getCardActions calls this every time the collect card's buttons are built, so the
        // elapsed check keeps the "shown" event to one per day.
        if (DateUtil2.hasElapsed(mCollectCardShownTrackedTime, TimeUnit.DAYS.toMillis(1))) {
            mCollectCardShownTrackedTime = System.currentTimeMillis();
            CollectManager.getInstance().logEvent(new CollectAnalyticsEvent("fle_promo_card", "shown"));
        }
    }

    @Override
    public void dismissed(Context context, Account2 account, MessageCard messageCard, boolean wasAutoDismissed) {
        // Only auto-dismissals can open the AFTER_FLE dialog; a dismissal by the user never does.
        if (wasAutoDismissed && areUseCaseCardStacksDone()) {
            MessageManager.getInstance2().showDialog(context, account, CardTriggerHandler.Trigger.AFTER_FLE);
        }

        if (messageCard == MessageCard.COLLECT_FLE_CARD) {
            // Records the dismissal, logs it and resets the shown-tracking time so a later display
            // logs "shown" again.
            PrefKeys.collectFleCardDismissed.setValue(true);
            CollectManager.getInstance().logEvent(new CollectAnalyticsEvent("fle_promo_card", "dismiss"));
            mCollectCardShownTrackedTime = 0L;
        }
    }

    public void dismissed(Context context, Account2 account, CardStack.Options options, boolean wasAutoDismissed) {
        // Same dialog rule as the single-card overload, without the collect-card handling.
        if (wasAutoDismissed && areUseCaseCardStacksDone()) {
            MessageManager.getInstance2().showDialog(context, account, CardTriggerHandler.Trigger.AFTER_FLE);
        }
    }

    @Override
    public boolean wantToShow(Context context, Account2 account, MessageCard messageCard) {
        // This provider accepts every card it is asked about.
        return true;
    }

    @Override
    public CardStack getCardStack(Activity activity, Account2 account, MessageCard messageCard) { return null; }

    public boolean allowMovingToPreviousCards() { return false; }

    @Override
    public void shown(Context context, Account2 account, MessageCard messageCard) {

    }

    @Override
    public void updateStatus(MessageManager manager, Account2 account, MessageDefinition message, Context context) {
        // Refreshes the upsell preferences for the account; the manager, message and context
        // arguments are not used.
        UpsellPrefs.updateDesktopUpsellState(account);
        UpsellPrefs.checkUpsell(account);
    }

    @Override
    public String getTitle(Context context, Account2 account, MessageCard messageCard) { return null; }

    public String getTitle(Context context, Account2 account, CardStack.Options options) { return null; }

    @Override
    public String getBody(Context context, Account2 account, MessageCard messageCard) { return null; }

    @Nullable
    public String getBody(Context context, @NonNull Account2 account, CardStack.Options options) { return null; }

    @Override
    public String getHighlightableBodyText(Context context, Account2 account, MessageCard messageCard) { return null; }

    @Nullable
    public String getHighlightableBodyText(Context context, Account2 account, CardStack.Options options) { return null; }

    @Override
    public int getIcon(Context context, Account2 account, MessageCard messageCard) { return 0; }

    public int getIcon(Context context, Account2 account, CardStack.Options options) { return 0; }

    @Override
    public CardViewProvider.CardActions getCardActions(final Activity activity, final Account2 account, final MessageCard card) {
        switch (card) {
            case COLLECT_FLE_CARD: {
                // Logged when the actions are built, which can happen each time the card is
                // displayed.
                trackCollectCardShown();
                return new CardViewProvider.CardActions() {
                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getText(int position) {
                        return activity.getString(R.string.card_collect_try_it);
                    }

                    @Override
                    public boolean handleClick(int position) {
                        // Marks the collect popover as seen, so accepting here counts as that
                        // introduction too.
                        PrefKeys.collectPopoverShown.setValue(true);
                        final Intent intent = new CollectGalleryActivity.IntentBuilder(activity, "promo_card").build();
                        // CLEAR_TOP brings an existing gallery activity to the top instead of
                        // stacking a second one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);

                        CollectManager.getInstance().logEvent(new CollectAnalyticsEvent("fle_promo_card", "accept"));
                        mCollectCardShownTrackedTime = 0L;
                        return false;
                    }
                };
            }
            // The three no-cover cards share one handler; the captured card parameter tells them
            // apart when the state is written.
            case NO_COVER_INSPIRE_1:
            case NO_COVER_INSPIRE_2:
            case NO_COVER_INSPIRE_3:
                return new CardViewProvider.CardActions() {
                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getText(int position) {
                        return activity.getString(R.string.inspiration_card_create_note);
                    }

                    @Override
                    public boolean handleClick(int position) {
                        // Marks the card complete before opening a new note.
                        MessageManager.getInstance2().setState(card, CardState.COMPLETE);
                        activity.startActivity(CeNavigation.buildNoteIntent(activity));
                        // Mark the explore dialog as shown
                        activity.getSharedPreferences("TutorialCards.pref", Context.MODE_PRIVATE)
                                .edit()
                                .putBoolean(PREF_EXPLORE_EVERNOTE_DIALOG_SHOWN, true)
                                .apply();
                        return false;
                    }
                };
            // Every other card, including the free-trial and carousel cards, gets no action
            // buttons from here.
            default:
                return null;
        }
    }

    /**
     * Card stacks get no action buttons.
     */
    public CardViewProvider.CardActions getCardActions(Activity activity, Account2 account, CardStack.Options options) { return null; }

    @Override
    public CardViewProvider getCustomCard(Activity activity, Account2 account, MessageCard messageCard) throws Exception {
        // Only the carousel and free-trial cards get custom views; any other card falls through to
        // null.
        switch (messageCard) {
            case HVA_CAROUSEL_INTRO_CARD: {
                return new HvaCarouselCard(activity, account, messageCard);
            }
            case FREE_TRIAL_CARD: {
                return new FreeTrialCard(activity, account, messageCard, MessageManager.getInstance2(), ServiceLocator.tracker());
            }
        }
        return null;
    }
}
