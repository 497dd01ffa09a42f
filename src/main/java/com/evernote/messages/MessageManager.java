/*
 * Decides which in-app message cards, dialogs and system notifications to show, keeping each
 * message's state, display count and timestamp in a private SharedPreferences file under the
 * preference names each definition supplies. A lazily created singleton reads and writes that
 * state through getState, writeState and the setState helpers. The show paths (showDialogFor,
 * showEligibleNotifications, and getBestCards2 via createCardHolderView) walk the enum
 * definitions, apply state, delay and count rules, and then ask each definition's producer whether
 * it wants to show. Registered card holders are cached so refreshCards can refresh them on the
 * main thread, and RefreshTask lets producers update their status on an io thread before that
 * refresh.
 */
package com.evernote.messages;

import static com.evernote.messages.MessageCards.CardState.BLOCKED;
import static com.evernote.messages.MessageCards.CardState.COMPLETE;
import static com.evernote.messages.MessageCards.CardState.DISMISSED;
import static com.evernote.messages.MessageCards.CardState.FORCE_SHOWN;
import static com.evernote.messages.MessageCards.CardState.NOT_SHOWN;
import static com.evernote.messages.MessageCards.CardState.SHOWING;
import static com.evernote.messages.MessageCards.CardState.SHOWN;
import static com.evernote.messages.MessageCards.CardState.USER_DISMISSED;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.PreferenceStore;
import com.evernote.R;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.TutorialManager;
import com.evernote.messages.CardTriggerHandler.Trigger;
import com.evernote.messages.MessageCards.CardState;
import com.evernote.messages.MessageCards.CardType;
import com.evernote.messages.MessageCards.DialogType;
import com.evernote.messages.MessageCards.MessageCard;
import com.evernote.messages.MessageCards.MessageDefinition;
import com.evernote.messages.MessageCards.NotificationType;
import com.evernote.messages.promo.PromotionsProducer;
import com.evernote.messages.promo.TSDProducer;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.CollectionUtils;
import com.evernote.util.DateUtil2;
import com.evernote.util.Log2;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SnackbarHelper;
import com.evernote.util.SneakyThrow;
import com.evernote.util.SystemServices;
import com.evernote.util.SystemUtils;

import app.diagnostics2.DebugTrace;
import io.reactivex.disposables.Disposable;
import logging2.TagLogger;
import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import promotion.PromotionUtils;
import api.rpc.TierSelectionDisplayEligibilityResult;
import api.rpc.TsdPhase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import io.reactivex.schedulers.Schedulers;

/**
 * General class which determines whether a given message should be shown in the UI.
 */
public class MessageManager implements DialogType.DialogTypeMarker {

    protected static final TagLogger LOG = TagLogger.forClass(MessageManager.class);

    /**
     * Kind of note list a CardHolder displays; createCardHolderView builds cards only for
     * ALL_NOTES, ALL_BUSINESS_NOTES and ALL_LINKED_NOTES and returns null for every other value.
     */
    public enum NoteListType {
        ALL_NOTES,
        ALL_LINKED_NOTES,
        ALL_BUSINESS_NOTES,
        NOTEBOOKS,
        NOTEBOOK_NOTE_LIST,
        TAGS,
        TAG_NOTE_LIST,
        SEARCH,
        UNKNOWN
    }

    /**
     * Implemented by a note list that hosts cards; refreshCardHolders calls refresh on the main
     * thread, and getListType decides whether createCardHolderView builds anything for it.
     */
    public interface CardHolder {
        void refresh();

        NoteListType getListType();
    }

    protected Context appContext;
    /**
     * Backing store for every per-message state, count and time, plus the global keys
     * LAST_TIME_CARD_DISMISSED, CardDelayUntil and dialog_last_shown_to_prevent_dupes; clearPrefs
     * wipes all of them at once.
     */
    private SharedPreferences prefs;

    // Caches all note lists which are currently showing this card. Allows for easy refresh of all visible cards when
    // an app-wide refresh is called.
    private LinkedHashMap<CardHolder, LinearLayout> cardHolders = new LinkedHashMap();

    /**
     * Applied as VISIBLE or GONE to each holder view built by createCardHolderView;
     * setCardsVisible refreshes the holders only when this value actually changes.
     */
    private boolean cardsVisible = true;

    /**
     * Volatile so the double-checked locking in getInstance2 hands a fully constructed manager to
     * other threads.
     */
    private static volatile MessageManager instance;

    /**
     * Set when tryShowDialog2 shows a dialog and cleared by setDialogState; while it is true,
     * showDialogFor only relaunches a dialog already in SHOWING state or tries the tier selection
     * dialog.
     */
    private boolean dialogShowing;

    /**
     * Subscription of the latest asynchronous RefreshTask; each refreshFromOutsideEvent call
     * disposes it first, and RefreshTask checks for disposal between producers and stops early.
     */
    private Disposable refreshDisposable;

    /**
     * Private constructor
     */
    private MessageManager() {
        appContext = Evernote.getAppContext();
        prefs = appContext.getSharedPreferences("message_manager.pref", Context.MODE_PRIVATE);
        // In debug builds the enum definitions are verified on the main thread, posted there when
        // the singleton is first created from another thread; verifyDefinitions rethrows any
        // failure.
        if (ServiceLocator.features().isDebug()) {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                verifyDefinitions();
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        verifyDefinitions();
                    }
                });
            }
        }
    }

    /**
     * Stamps SHOWN with the current time and increments the display count, which tryShowDialog2
     * compares against getMaxCount.
     */
    private void markShown(MessageDefinition message) {
        setStateNow(message, SHOWN, true);
    }

    /**
     * Demotes a SHOWN card to DISMISSED with time 0 and one fewer display, clamped at 0, so a card
     * pushed out of the stack does not use up a showing: a count of 3 becomes 2, a count of 0
     * stays 0. Any other state is left as it is.
     */
    private void dismissIfShown(MessageCard queryCard) {
        if (getState(queryCard) == SHOWN) {
            writeState(queryCard, DISMISSED, Math.max(0, getCount(queryCard) - 1), 0);
        }
    }

    /**
     * This is the primary public entry-point to setting the enabled state of a given card.
     * Enable=FALSE blocks the card.
     * Enable=TRUE sets the card back to 'NOT_SHOWN' if it is currently blocked, complete or dismissed.
     */
    public static void setMessageEnabled(MessageDefinition message, boolean enable) {
        // Not forced, so enabling takes effect only from the states accepted in
        // setMessageStateEnabled.
        setMessageStateEnabled(message, enable, false);
    }

    /**
     * Looks at the current state, and conditionally abandons the request for 'enable'.
     * If force == TRUE, the request will never be preempted.
     */
    public static void setMessageStateEnabled(MessageDefinition message, boolean enable, boolean force) {
        if (message == null) {
            LOG.warn("setMessageStateEnabled - message param is null; aborting");
            return;
        }
        MessageManager instance = getInstance2();
        if (instance == null) {
            LOG.warn("setMessageStateEnabled - MessageManager getInstance() returned null; aborting");
            return;
        }
        CardState state = instance.getState(message);
        if (state == null) {
            LOG.warn("setMessageStateEnabled - getState returned null; aborting");
            return;
        }
        // Unless forced, enabling resets to NOT_SHOWN only from BLOCKED, COMPLETE,
        // DISMISSED_FOREVER or USER_DISMISSED; a SHOWN, DELAYED or plain DISMISSED message keeps
        // its state and schedule, and the count is not touched.
        if (enable) {
            if (force ||
                    state == CardState.BLOCKED ||
                    state == CardState.COMPLETE ||
                    state == CardState.DISMISSED_FOREVER ||
                    state == CardState.USER_DISMISSED) {
                instance.setState(message, CardState.NOT_SHOWN);
            } else {
                LOG.warn("setMessageStateEnabled - requested enable, but other conditions not met!");
            }
        } else {
            // Disabling refreshes the visible card holders straight away so a blocked card drops
            // out of them; the enable path does not refresh.
            instance.setState(message, CardState.BLOCKED);
            instance.setCount(message, 0); // make sure its ready to show again if ever toggled to NOT_SHOWN
            instance.refreshCards();
        }
    }

    /**
     * Shows background notifications unless one of them is already showing.
     */
    public void showBackgroundNotifications(Context context) {
        // Only one re-engagement notification at a time: when one is still SHOWN within its
        // three-day window, nothing new is posted.
        Log2.logIfDebug(LOG, "Checking if we need to show background notifications");
        if (hasShowingNotification()) {
            return;
        }
        showEligibleNotifications(context, Arrays.asList(MessageCards.REENGAGEMENT_NOTIFICATIONS));
    }

    /**
     * Shows the first eligible notification of the given types
     */
    private void showEligibleNotifications(Context context, Collection<NotificationType> notificationTypes) {
        // Walks the types in the given order and stops at the first one actually posted or
        // scheduled; a type whose producer throws is logged and the loop moves on to the next
        // type.
        final Account2 account = ServiceLocator.accountManager().getActiveOrDefault();
        for (NotificationType type : notificationTypes) {
            boolean shouldShow = false;
            CardState state = getState(type);
            // DISMISSED and SHOWN types qualify only when they have a positive delay, meaning they
            // may repeat; DELAYED types qualify once their stored time has passed; NOT_SHOWN
            // always qualifies; ACTION_TAKEN and every unlisted state never do.
            switch (state) {
                case DISMISSED:
                    if (type.getDelay() > 0) {
                        shouldShow = true;
                    }
                    break;
                case SHOWN:
                    if (type.getDelay() > 0) {
                        shouldShow = true;
                    }
                    break;
                case DELAYED:
                    if (getTime(type) <= System.currentTimeMillis()) {
                        shouldShow = true;
                    }
                    break;
                case NOT_SHOWN:
                    shouldShow = true;
                    break;
                case ACTION_TAKEN:
                    // No matter what, if the action is already taken, we should not show again
                    break;
            }

            // The stored time is the last show or dismissal time, so with a delay of 86400000 ms a
            // type stamped at T qualifies again from T + 86400000; types with a delay of 0 or less
            // skip this gap check.
            if (shouldShow) {
                // only show if if enough time since the last show
                if (type.getDelay() <= 0 || System.currentTimeMillis() - getTime(type) >= type.getDelay()) {
                    // Allow producers to override whether or not the notification appears
                    try {
                        // The producer has the final say and can veto even when state and timing
                        // allow the notification.
                        CardNotificationHandler producer = type.getNotificationProducer();
                        if (producer.wantToShow(context, account, type)) {
                            DebugTrace.logNotificationShown(type.name());
                            // The loop breaks only when showNotification returns true, so a type
                            // that is refused, for example because another notification is already
                            // showing, lets the next type be tried.
                            if (showNotification(account, type)) {
                                LOG.debug("Showing notification: " + type.name());
                                break;
                            }
                        }
                    } catch (Throwable e) {
                        LOG.error("Couldn't show notification: " + type.name(), e);
                    }
                }
            }
        }
    }

    /**
     * Sets the state, either with the current time or with the previously stored time.
     *
     * @param newTime true to store the current time, false to keep the stored time
     */
    public void setStateMaybeTime(MessageDefinition definition, CardState state,
                                  boolean incrementCount, boolean newTime) {
        // With newTime false the previously stored time is written back, so a dismissal does not
        // restart the delay measured from the last show.
        long setTime;
        if (newTime) {
            setTime = System.currentTimeMillis();
        } else {
            setTime = prefs.getLong(definition.getTimePref(), 0);
        }
        setStateWithTime(definition, state, incrementCount, setTime);
    }

    public void setDialogState(DialogType type, CardState state) {
        // Called when a dialog finishes; clearing dialogShowing lets showDialogFor pick a new
        // dialog on the next trigger.
        setState(type, state);
        dialogShowing = false;
    }

    /**
     * Tries to show an eligible dialog for the given trigger.
     */
    public boolean showDialog(Context activity, Account2 account, Trigger trigger) {
        // A null dialog type makes showDialogFor try every DialogType in declaration order.
        return showDialogFor(activity, account, null, trigger);
    }

    /**
     * Tries to show the given dialog (forced), or the first eligible dialog if dialogType is null.
     */
    public boolean showDialogFor(Context context, Account2 account, DialogType dialogType, Trigger trigger) {
        // Every path returns false, so the result never tells the caller whether a dialog
        // appeared.
        if (account == null) {
            return false;
        }
        // While a dialog is flagged as showing, in the foreground and not from a background
        // trigger, the first dialog in SHOWING state whose producer still wants to show is
        // relaunched instead of a new one being picked; promotions producers are asked with an
        // extra true argument.
        if (dialogShowing) {
            if (Tracker.isInForeground() && !trigger.equals(Trigger.FROM_BACKGROUND)) {
                for (DialogType showingType : DialogType.values()) {
                    if (SHOWING.equals(getState(showingType))) {
                        try {
                            CardTriggerHandler producer = showingType.getDialogProducer();
                            if (producer instanceof PromotionsProducer
                                    && ((PromotionsProducer) producer).wantToShow(context, account, trigger, true)) {
                                LOG.debug("showDialog - attempt to relaunch SHOWING dialog: " + showingType.name());
                                DebugTrace.logDialogShown(showingType.name());
                                // Returning right after a relaunch ends the scan, so the tier
                                // selection attempt below runs only when nothing was relaunched.
                                producer.showDialog(context, account, this);
                            } else {
                                if (producer == null || !producer.wantToShow(context, account, trigger)) {
                                    continue;
                                }
                                LOG.debug("showDialog - attempt to relaunch SHOWING dialog: " + showingType.name());
                                DebugTrace.logDialogShown(showingType.name());
                                producer.showDialog(context, account, this);
                            }
                            return false;
                        } catch (Exception e) {
                            // A failing producer is reported and the scan continues with the next
                            // SHOWING dialog.
                            SystemUtils.reportException(e);
                            LOG.error("showDialog - couldn't show dialog: " + showingType.name(), e);
                        }
                    }
                }
            }
            // Falls back to the tier selection dialog, which may appear even while another dialog
            // is flagged as showing.
            tryShowTsdDialog(context, account, trigger, false);
            LOG.debug("showDialog - reached end of mDialogShowing branch/block; returning false");
            return false;
        }

        // During a tutorial only the tier selection dialog can appear, and only when its timing
        // includes IMMEDIATELY; all other dialogs wait.
        if (TutorialManager.INSTANCE.isInTutorial()) {
            if (tryShowTsdDialog(context, account, trigger, true)) {
                LOG.debug("showDialog - in tutorial is true, showing TSD as requested");
            } else {
                LOG.debug("showDialog - in tutorial is true");
            }
            return false;
        }

        // This test preference suppresses dialogs only after the tutorial branch, so the tier
        // selection dialog can still appear during a tutorial.
        if (PrefKeys.TestPrefKeys.disableDialogs.getValue()) {
            LOG.debug("showDialog - DISABLE_DIALOGS test option is on; returning false");
            return false;
        }

        // A pending-changes snackbar flagged by SHOW_PENDING_SNACKBAR appears on the main activity
        // trigger; the flag is cleared before showing so it appears once.
        Activity activity = ServiceLocator.visibility().getActivity();
        if (activity instanceof BetterFragmentActivity && trigger.equals(Trigger.MAIN_ACTIVITY)) {
            PrefKeys.BooleanPref snackbarPref = PrefKeys.SHOW_PENDING_SNACKBAR;
            if (snackbarPref.getValue()) {
                snackbarPref.setValue(Boolean.FALSE);
                SnackbarHelper.showSnackbarResOn(((BetterFragmentActivity) activity).getRootView(), R.string.pending_changes_snackbar_message, 0);
            }
        }

        // A named dialog is forced past the state, count and delay checks, though its producer can
        // still decline; otherwise the first DialogType in declaration order that actually shows
        // ends the loop.
        if (dialogType != null) {
            tryShowDialog2(context, dialogType, true, account, trigger);
        } else {
            for (DialogType type : DialogType.values()) {
                if (tryShowDialog2(context, type, false, account, trigger)) {
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Only SHOWN moves to DISMISSED, stamped with the current time, so a repeating type measures
     * its next gap from the dismissal.
     */
    public void notificationDismissed(NotificationType card) {
        LOG.info("notificationDismissed");
        if (getState(card) == SHOWN) {
            LOG.info("marking notification " + card.name() + " as dismissed");
            setState(card, DISMISSED);
        }
    }

    /**
     * Marks the card as dismissed by the user and optionally notifies its producer.
     */
    public void markCardDismissed(Account2 account, MessageCard card, boolean notifyProducer, boolean newTime) {
        // The count is not incremented here; when a card first enters USER_DISMISSED, writeState
        // also stamps LAST_TIME_CARD_DISMISSED, which holds back regular cards in getBestCards2
        // for 72 hours.
        if (account == null) {
            return;
        }

        Tracker.trackEvent("app_communication", card.getId(), "message_dismissed", 0);
        setStateMaybeTime(card, USER_DISMISSED, false, newTime);

        if (notifyProducer) {
            try {
                // The last argument is false for a user dismissal, while getBestCards2 passes true
                // when it expires a card after 48 hours.
                card.getCardProducer().dismissed(appContext, account, card, false);
            } catch (Exception e) {
                LOG.error("Couldn't get card producer", e);
            }
        }
    }

    /**
     * Shows the welcome notification unless it is already showing.
     */
    public void showWelcomeNotifications(Context context) {
        Log2.logIfDebug(LOG, "Checking if we need to show welcome notifications");
        // Skips only when WELCOME_CAMERA itself is the notification found showing;
        // showNotification still refuses later if any other notification is showing.
        if (isWelcomeNotificationShowing()) {
            return;
        }
        showEligibleNotifications(context, Collections.singletonList(NotificationType.WELCOME_CAMERA));
    }

    /**
     * Shows the tier selection dialog if its producer wants to and its timing is IMMEDIATELY.
     *
     * @return true if the dialog was shown
     */
    private boolean tryShowTsdDialog(Context context, Account2 account, Trigger trigger, boolean isInTutorial) {
        // Once the tier selection dialog is COMPLETE it is never offered again through this path.
        DialogType tsdDialog = DialogType.TIER_SELECTION_DIALOG;
        if (COMPLETE.equals(getState(tsdDialog)))
            return false;

        // A failed producer lookup is logged and leaves producer null, so nothing is shown.
        CardTriggerHandler producer = null;
        try {
            producer = tsdDialog.getDialogProducer();
        } catch (Exception e) {
            LOG.error("Failed to get TSDProducer");
        }

        if (producer != null && producer.wantToShow(context, account, trigger)) {
            // Eligibility comes from the stored TSDProducer result; a null result or a null timing
            // set means neither branch below runs.
            TierSelectionDisplayEligibilityResult tsdResult = TSDProducer.getTSDEligibilityResult();
            Set<TsdPhase> tsdTiemings = null;
            if (tsdResult != null) {
                tsdTiemings = tsdResult.getTsdTiming();
            }
            SharedPreferences pref = PreferenceStore.getPreferencesFile(Evernote.getAppContext(), "GATrackerTSDSharedPreferences");
            // IMMEDIATELY timing shows the dialog and records a tracking event whose label says
            // whether a tutorial was running. Unlike tryShowDialog2, this neither marks the dialog
            // SHOWN nor sets dialogShowing; it only stamps the dupe-prevention time.
            if (tsdTiemings != null && tsdTiemings.contains(TsdPhase.IMMEDIATELY)) {
                if (isInTutorial) {
                    Tracker.trackPrefEvent(pref, "upgrade_basic", "blocked_immediate", "tutorial_" + TutorialManager.INSTANCE.getCurrentTutorial().getHost().toString());
                } else {
                    Tracker.trackPrefEvent(pref, "upgrade_basic", "blocked_immediate", "message_manager");
                }

                LOG.info("showDialog TSD: " + tsdDialog.name());
                DebugTrace.logDialogShown("tsd");
                producer.showDialog(context, account, this);
                prefs.edit().putLong("dialog_last_shown_to_prevent_dupes", System.currentTimeMillis()).apply();
                return true;
            } else if (tsdTiemings != null && tsdTiemings.contains(TsdPhase.SUITABLE) &&
                    (account.getSyncLimitHelper().getGlobalSessionCount() - TSDProducer.TsdStorage.getLaunchCountAtWhichUpdateIsPerformed()) >= 2) {
                // SUITABLE timing never shows the dialog here; it only records a blocked event,
                // and only when at least 2 sessions have passed since the stored update launch
                // count: a session count of 7 against 5 gives 2 and is tracked, against 6 gives 1
                // and is not.
                if (isInTutorial) {
                    Tracker.trackPrefEvent(pref, "upgrade_basic", "blocked_suitable", "tutorial_" + TutorialManager.INSTANCE.getCurrentTutorial().getHost().toString());
                } else {
                    Tracker.trackPrefEvent(pref, "upgrade_basic", "blocked_suitable", "message_manager");
                }
            }
        }

        return false;
    }

    /**
     * Returns true when a dialog was shown, and also whenever showForced is true even if the
     * producer declined or threw; showDialogFor's loop therefore stops at the first dialog that
     * reports true.
     */
    private boolean tryShowDialog2(Context context, DialogType dialogType, boolean showForced, Account2 account, Trigger trigger) {
        boolean result = false;
        boolean showOnCriteria = false;
        CardState state = getState(dialogType);
        if (showForced) {
            showOnCriteria = true;
        } else {
            // NOT_SHOWN qualifies; DISMISSED and SHOWN need a positive delay; DELAYED returns
            // early until its stored time arrives; ACTION_TAKEN never qualifies; any other state
            // returns false at once.
            switch (state) {
                case NOT_SHOWN:
                    showOnCriteria = true;
                    break;
                case DISMISSED:
                    // Once a positive frequency window has elapsed since the stored time, the
                    // dialog is written as BLOCKED with its old time kept, while the local state
                    // stays DISMISSED, so a positive delay can still make it qualify in this same
                    // call.
                    if (dialogType.getFrequency() > 0 && DateUtil2.hasElapsed(getTime(dialogType), dialogType.getFrequency())) {
                        setStateWithTime(dialogType, BLOCKED, false, getTime(dialogType));
                    }

                    if (dialogType.getDelay() > 0) {
                        showOnCriteria = true;
                    }
                    break;
                case ACTION_TAKEN:
                    break;
                case SHOWN:
                    if (dialogType.getDelay() > 0) {
                        showOnCriteria = true;
                    }
                    break;
                case DELAYED:
                    if (getTime(dialogType) > System.currentTimeMillis()) {
                        return result;
                    }
                    showOnCriteria = true;
                    break;
                default:
                    return result;
            }
        }

        // Unforced dialogs also need a count below getMaxCount and, with a positive delay, at
        // least that much time since the stored time; && binds tighter than ||, so showForced
        // skips both checks. With max count 3, a dialog at count 3 never shows again unforced.
        if (showOnCriteria) {
            // only show if we haven't shown too many times or if enough time since the last show
            if (showForced || getCount(dialogType) < dialogType.getMaxCount() && (dialogType.getDelay() <= 0 || System.currentTimeMillis() - getTime(dialogType) >= dialogType.getDelay())) {
                CardTriggerHandler producer = null;
                try {
                    producer = dialogType.getDialogProducer();
                    // markShown and dialogShowing are set only after showDialog returns, so a
                    // throwing producer leaves the state untouched; dialogShowing then blocks new
                    // picks until setDialogState clears it.
                    if (producer != null && producer.wantToShow(context, account, trigger)) {
                        long tdime = System.currentTimeMillis();
                        LOG.info("tryShowDialog()::name = " + dialogType.name() + "; lastShown = " + tdime);
                        DebugTrace.logDialogShown(dialogType.name());
                        producer.showDialog(context, account, this);
                        markShown(dialogType);
                        dialogShowing = true;
                        prefs.edit().putLong("dialog_last_shown_to_prevent_dupes", tdime).apply();
                        result = true;
                    }
                    // Returns from inside the try whether or not the producer wanted to show, so
                    // in this branch only an exception reaches the showForced fallback below.
                    return result;
                } catch (Exception e) {
                    SystemUtils.reportException(e);
                    LOG.error("tryShowDialog()::couldn't show dialog with name = " + dialogType.name(), e);
                }
            }
        }

        // Forced requests always report success, which ends the caller's search.
        if (showForced) {
            return true;
        }
        return result;
    }

    /**
     * Produces a stack of FORCE_SHOWN cards and priority cards, followed by a number of regular cards.
     *
     * @param context
     * @param account
     * @param maxPriorityCards Desired limit of the whole stack
     * @param maxRegularCards  Desired limit of regular cards added after the priority cards
     * @return the cards to show, or null if there is no account
     */
    private List<MessageCard> getBestCards2(final Context context, Account2 account, int maxPriorityCards, int maxRegularCards) {
        // Works in two passes: the first puts FORCE_SHOWN cards at the front of priorityCards and
        // keeps SHOWN cards younger than 48 hours (172800000 ms) that their producer still wants,
        // split by priority 5; the second adds newly eligible cards in order.
        if (account == null)
            return null;
        List<MessageCard> result = new ArrayList();
        List<MessageCard> normalCards = new ArrayList();
        List<MessageCard> priorityCards = new ArrayList();
        for (MessageCard card : MessageCard.getShowableCards(account)) {
            CardState state = getState(card);
            if (state == FORCE_SHOWN) {
                // result collects the cards kept from this first pass; the ordering rule in the
                // second pass consults it.
                result.add(card);
                priorityCards.add(0, card); // prioritized cards go at 0.
            } else if (state == SHOWN) {
                final long showTime = getTime(card);
                // A SHOWN card expires 48 hours after its show time: it becomes DISMISSED dated
                // exactly showTime + 172800000 and its producer is told, so a card shown at T and
                // checked at T + 50 hours is stamped T + 48 hours.
                if (System.currentTimeMillis() - showTime < 172800000L) {
                    try {
                        if (card.getCardProducer().wantToShow(context, account, card)) {
                            result.add(card);
                            if (card.getPriority() == 5) {
                                priorityCards.add(card);
                            } else {
                                normalCards.add(card);
                            }
                        }
                    } catch (Exception e) {
                        LOG.error("Couldn't get card producer for card: " + card.name(), e);
                    }
                } else {
                    setStateWithTime(card, CardState.DISMISSED, false, showTime + 172800000L);
                    try {
                        card.getCardProducer().dismissed(appContext, account, card, true);
                    } catch (Exception e) {
                        LOG.error("getBestCards(): Failed to get producer", e);
                    }
                }
            }
        }

        // Handle priority cards first
        if (priorityCards.size() >= maxPriorityCards) {
            // When the first pass already fills the stack, no regular cards are considered; with
            // maxPriorityCards 1 and one FORCE_SHOWN card, that card is returned alone.
            return priorityCards.subList(0, maxPriorityCards);
        }

        // Handle limiting regular cards due to user action
        boolean limitRegularCards;
        // Regular cards are held back for 72 hours after the last user dismissal, or while a
        // non-zero CardDelayUntil lies in the future; priority 5 and FORCE_SHOWN cards ignore this
        // hold.
        limitRegularCards = !DateUtil2.hasElapsed(prefs.getLong("LAST_TIME_CARD_DISMISSED", 0), 72 * 60 * 60 * 1000) ||
                (getCardDelayUntil() != 0 && getCardDelayUntil() >= System.currentTimeMillis());

        // Find all the eligible regular cards
        for (MessageCard card : MessageCard.getShowableCards(account)) {
            CardState state = getState(card);

            if (state == CardState.FORCE_SHOWN) {
                // FORCE_SHOWN cards always bypass limiting
            } else {
                // Handle limiting regular cards due to user action
                if (limitRegularCards && card.getPriority() != 5) {
                    continue;
                }

                // Non-forced cards also wait until the account is older than the card's delay from
                // account creation: a delay of 86400000 ms hides the card during the account's
                // first day.
                if (card.getDelayFromAccountCreation() > 0 && System.currentTimeMillis() - account.getAccountInfo().getAccountCreatedDate() < card.getDelayFromAccountCreation()) {
                    continue;
                }
            }
            boolean shouldShowCard = false;
            switch (state) {
                // A dismissed card returns only when it allows scheduling, has a non-negative
                // delay, and strictly more than that delay has passed since its stored time; the
                // time 0 written by dismissIfShown makes a bumped card eligible again right away.
                case DISMISSED:
                case USER_DISMISSED:
                    // note: only pay attention to the delay if they are allowed to show again
                    if (card.shouldSchedule() && card.getDelay() >= 0 && System.currentTimeMillis() - getTime(card) > card.getDelay()) {
                        shouldShowCard = true;
                    }
                    break;
                case SHOWN:
                    // Cards still SHOWN were younger than 48 hours in the first pass; those
                    // already accepted there are skipped by the contains check below, the rest are
                    // asked again. An expiry caught here is dated with the current time.
                    if (System.currentTimeMillis() - getTime(card) < 172800000L)
                        shouldShowCard = true;
                    else {
                        setStateWithTime(card, CardState.DISMISSED, false, System.currentTimeMillis());
                        try {
                            card.getCardProducer().dismissed(appContext, account, card, true);
                        } catch (Exception e) {
                            LOG.error("getBestCards(): Failed to get producer", e);
                        }
                    }
                    break;
                case ACTION_TAKEN:
                    break;
                case NOT_SHOWN:
                    // NOT_SHOWN cards enter only when their definition allows scheduling, and
                    // DELAYED cards once their stored time is reached.
                    shouldShowCard = card.shouldSchedule();
                    break;
                case DELAYED:
                    shouldShowCard = getTime(card) <= System.currentTimeMillis();
                    break;
                case FORCE_SHOWN:
                    shouldShowCard = true;
            }

            if (!shouldShowCard)
                continue;

            // FORCE_SHOWN cards bypass both the max-count limit and the producer's wantToShow
            // check.
            if (state == CardState.FORCE_SHOWN || getCount(card) < card.getMaxCount()) {
                try {
                    if (state == CardState.FORCE_SHOWN ||
                            card.getCardProducer().wantToShow(context, account, card)) {
                        // Cards kept by the first pass are already in one of the lists and are
                        // skipped, so no card is added twice.
                        if (!normalCards.contains(card) && !priorityCards.contains(card)) {
                            boolean isEducational = card.isEducational();
                            // Educational cards are dropped while the user has education tips
                            // turned off.
                            boolean offEducationalTips = PreferenceStore.getBoolean2("USER_EDUCATION_TIPS_OFF", false);
                            if (isEducational && offEducationalTips) {
                                // Don't show any educational cards if they are turned off
                            } else {
                                int maxInsertPosition = 0;
                                if (state != CardState.FORCE_SHOWN) {
                                    // Priority 5 cards are appended to priorityCards without a
                                    // slot search.
                                    if (card.getPriority() == 5) {
                                        priorityCards.add(card);
                                        continue;
                                    }
                                    // Figure out where the card goes in priority
                                    for (MessageCard otherCard : normalCards) {
                                        if (getState(otherCard) == CardState.FORCE_SHOWN) {
                                            continue;
                                        }
                                        // Insert above lower-priority cards OR cards of the same priority that were
                                        // scheduled later, UNLESS otherCard is already in result
                                        if (otherCard.getPriority() < card.getPriority() ||
                                                (otherCard.getPriority() == card.getPriority() &&
                                                        getTime(card) < getTime(otherCard) && !result.contains(otherCard))) {
                                            break;
                                        }
                                        maxInsertPosition++;
                                    }
                                }

                                // Cards that would land at or beyond maxPriorityCards are not
                                // added; when the list overflows, its last card is removed and, if
                                // SHOWN, demoted by dismissIfShown. With maxPriorityCards 1,
                                // normalCards never holds more than one card.
                                if (maxInsertPosition < maxPriorityCards) {
                                    normalCards.add(maxInsertPosition, card);
                                    // We've added the new card, so there might be too many cards. Remove the last one
                                    // and mark it as DISMISSED if it was shown
                                    if (normalCards.size() > maxPriorityCards) {
                                        dismissIfShown(normalCards.remove(normalCards.size() - 1));
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    LOG.error("Couldn't add card: " + card.name(), e);
                }
            }
        }

        // Flatten back to a list of appropriate cards.
        // First add all priority cards, then fill with the best regular cards
        priorityCards.addAll(normalCards.subList(0, Math.min(normalCards.size(), maxRegularCards)));
        // Priority cards come first, followed by at most maxRegularCards regular ones, and the
        // whole list is cut to maxPriorityCards; the returned list may be a subList view of
        // priorityCards.
        if (priorityCards.size() > maxPriorityCards) {
            return priorityCards.subList(0, maxPriorityCards);
        }

        return priorityCards;
    }

    /**
     * Get instance of MessageManager
     *
     * @return the singleton instance
     */
    public static MessageManager getInstance2() {
        // Double-checked locking: the unsynchronized read skips the lock after creation, and the
        // second check under the class lock keeps two threads from both constructing a manager.
        if (instance == null) {
            synchronized (MessageManager.class) {
                if (instance == null) {
                    instance = new MessageManager();
                }
            }
        }
        return instance;
    }

    /**
     * A notification counts as showing only while SHOWN and less than three days past its stored
     * time, so a stale SHOWN state stops blocking new notifications after three days; the first
     * match in enum order is returned.
     */
    private NotificationType getNotificationShowing() {
        for (NotificationType type : NotificationType.values()) {
            if (getState(type) == SHOWN && System.currentTimeMillis() - getTime(type) < DateUtil2.daysToMillis(3)) {
                LOG.debug("getNotificationShowing - returning " + type.name());
                return type;
            }
        }
        LOG.debug("getNotificationShowing - returning null");
        return null;
    }

    /**
     * Lets createSingleCardView rebuild a card that is SHOWN because it was presented through a
     * notification.
     */
    private boolean isShownOnNotification2(MessageCard card) {
        return card != null && card.isShownOnNotification() && getState(card) == SHOWN;
    }

    private static boolean isWelcomeCamera(NotificationType type) {
        return NotificationType.WELCOME_CAMERA.equals(type);
    }

    private boolean isWelcomeNotificationShowing() {
        NotificationType showingType = getNotificationShowing();
        boolean isWelcome = false;
        if (showingType != null && isWelcomeCamera(showingType)) {
            isWelcome = true;
        }

        if (isWelcome) {
            Log2.logIfDebug(LOG, "Showing welcome notification " + showingType);
        }

        return isWelcome;
    }

    /**
     * Marks all SHOWN and FORCE_SHOWN notifications as dismissed.
     */
    public void markAllDismissed() {
        LOG.info("Marking all notifications as dismissed");
        // Only notification types change; cards and dialogs keep their states, and each DISMISSED
        // entry is stamped with the current time.
        for (NotificationType notificationType : NotificationType.values()) {
            CardState state = getState(notificationType);
            if (state == SHOWN || state == FORCE_SHOWN)
                setState(notificationType, DISMISSED);
        }
    }

    /**
     * Copies the holders under the map lock so the main-thread loop never iterates the live map
     * while holders register or unregister; the refresh then runs inline on the main thread or is
     * posted to it.
     */
    public void refreshCards() {
        if (cardHolders.isEmpty()) {
            LOG.info("refreshCards - no card holders visible");
            return;
        }

        final Set<Map.Entry<CardHolder, LinearLayout>> cardHolderSet;
        synchronized (cardHolders) {
            cardHolderSet = new LinkedHashSet<Map.Entry<CardHolder, LinearLayout>>(cardHolders.entrySet());
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            refreshCardHolders(cardHolderSet);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshCardHolders(cardHolderSet);
                }
            });
        }
    }

    /**
     * Main-thread only, since each CardHolder refresh works on views; the snapshot keeps
     * registration order, with re-registered holders moved to the end.
     */
    protected void refreshCardHolders(Set<Map.Entry<CardHolder, LinearLayout>> holderSet) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Call from main Looper");
        }

        if (holderSet == null || holderSet.isEmpty()) {
            LOG.info("refreshCardsInCardHolders - no card holders visible");
            return;
        }
        for (Map.Entry<CardHolder, LinearLayout> cardHolderEntry : holderSet) {
            cardHolderEntry.getKey().refresh();
        }
    }

    /**
     * Refresh handler that may be called from outside.
     *
     * @param callback Pass true if this should be run asynchronously
     */
    public void refreshFromOutside(boolean callback) {
        refreshFromOutsideEvent(callback, false);
    }

    /**
     * Refreshes all producers and cards.
     *
     * @param onlyProductsFromBackgroundTask if true, only promotions producers that want to be updated from the
     *                                       background task are updated
     * @see #refreshFromOutside
     */
    public void refreshFromOutsideEvent(boolean callback, final boolean onlyProductsFromBackgroundTask) {
        LOG.info("refreshFromOutsideEvent async=" + callback);
        // Always kill an existing subscription
        if (refreshDisposable != null) {
            refreshDisposable.dispose();
        }
        // onErrorComplete turns any failure into completion and subscribeOn moves the work to the
        // io scheduler, so even the blocking path runs RefreshTask off the calling thread while
        // the caller waits.
        Completable completable = Completable.create(new RefreshTask(onlyProductsFromBackgroundTask))
                .onErrorComplete()
                .subscribeOn(Schedulers.io());
        // Running inline on the main loop is not allowed, so force it onto a background thread
        if (!callback && AppHelper.isOnMainThread()) {
            LOG.warn("refreshFromOutsideEvent - async is false but we're on the main thread; forcing onto background thread");
            callback = true;
        }
        // Only the asynchronous path stores its Disposable, so only that subscription can be
        // disposed by a later call.
        if (callback) {
            // Run asynchronously
            refreshDisposable = completable.subscribe();
        } else {
            // Just execute inline
            completable.blockingAwait();
        }
    }

    /**
     * Set count of displays of this card/dialog
     *
     * @param message
     * @param count
     */
    public void setCount(MessageDefinition message, int count) {
        // Writes the count alone, leaving state and time as they are; setMessageStateEnabled uses
        // it to reset the count to 0 when blocking.
        prefs.edit().putInt(message.getCountPref(), count).apply();
    }

    /**
     * Completable source that, for each account whose isInvalidated returns true, syncs card
     * promotions and lets each showable card's and each notification type's producer update state,
     * then updates promotions dialog producers for the active account and refreshes the holders.
     * onComplete sits in finally, so the Completable completes even after an early return or an
     * exception.
     */
    private class RefreshTask implements CompletableOnSubscribe {
        private final boolean backgroundOnly;

        private RefreshTask(boolean backgroundOnly) {
            this.backgroundOnly = backgroundOnly;
        }

        @Override
        public void subscribe(CompletableEmitter emitter) throws Exception {
            try {
                for (Account2 account : ServiceLocator.accountManager().getAllAccounts()) {
                    // Accounts for which isInvalidated returns false are skipped entirely.
                    if (account != null && account.isInvalidated()) {
                        CardPromoSync.syncCardPromotionStatus(account);

                        // Allow all producers to update themselves in batch
                        for (MessageCard card : MessageCard.getShowableCards(account)) {
                            if (emitter.isDisposed()) {
                                return;
                            }
                            try {
                                MessageCardProvider producer = card.getCardProducer();
                                if (producer != null) {
                                    producer.updateStatus(MessageManager.this, account, card, appContext);
                                }
                            } catch (Exception e) {
                                LOG.warn("Couldn't get producer instance " + card, e);
                            }
                        }

                        for (NotificationType card : NotificationType.values()) {
                            if (emitter.isDisposed()) {
                                return;
                            }
                            try {
                                CardNotificationHandler producer = card.getNotificationProducer();
                                producer.updateStatus(MessageManager.this, account, card, appContext);
                            } catch (Exception e) {
                                LOG.warn("Couldn't get producer instance " + card, e);
                            }
                        }
                    }
                }

                Account2 account = ServiceLocator.accountManager().getActiveOrDefault();

                // Dialog producers are updated for the active or default account only; with
                // backgroundOnly set, just the promotions producers whose
                // shouldUpdateFromBackgroundTask returns true are included.
                if (account.isInvalidated()) {
                    for (DialogType dialogType : DialogType.values()) {
                        if (emitter.isDisposed()) {
                            return;
                        }
                        try {
                            CardTriggerHandler producer = dialogType.getDialogProducer();
                            // Only promotions producers are updated here
                            if (producer instanceof PromotionsProducer &&
                                    (!backgroundOnly || ((PromotionsProducer) producer).shouldUpdateFromBackgroundTask())) {
                                producer.updateStatus(MessageManager.this, account, dialogType, appContext);
                                CardState dialogState = getInstance2().getState(dialogType);

                                // A dialog left NOT_SHOWN or FORCE_SHOWN after its update is shown
                                // straight away through a forced showDialogFor, but only while the
                                // app is in the foreground and the producer accepts the
                                // FROM_BACKGROUND trigger.
                                if (CardState.NOT_SHOWN.equals(dialogState)
                                        || CardState.FORCE_SHOWN.equals(dialogState)) {
                                    if (Tracker.isInForeground()) {
                                        if (producer.wantToShow(appContext, account, Trigger.FROM_BACKGROUND)) {
                                            showDialogFor(appContext, account, dialogType, Trigger.FROM_BACKGROUND);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            LOG.warn("Couldn't get producer instance " + dialogType, e);
                            SystemUtils.reportException(e);
                        }
                    }
                }

                // Refresh the cards
                refreshCards();
            } finally {
                emitter.onComplete();
            }
        }
    }

    /**
     * Equal values return without work, sparing a refresh of every registered holder.
     */
    public void setCardsVisible(boolean visible) {
        if (visible != cardsVisible) {
            cardsVisible = visible;
            refreshCards();
        }
    }

    /**
     * Set the state of this notification.
     *
     * @param message The card or dialog to set the state for
     * @param state   The state to set
     */
    public void setState(MessageDefinition message, CardState state) {
        // Stamps the current time without changing the count; writeState persists that time only
        // for DISMISSED, USER_DISMISSED and SHOWN.
        setStateNow(message, state, false);
    }

    /**
     * Synchronized together with getState, so the previous-state read and the new write are not
     * interleaved with another writeState call. State and count are always written, the time only
     * for DISMISSED, USER_DISMISSED and SHOWN; apply updates the in-memory preferences at once and
     * writes to disk asynchronously.
     */
    synchronized public void writeState(MessageDefinition definition, CardState state, int count, long newTime) {
        // save old state
        CardState prevState = getState(definition);

        // get new info
        SharedPreferences.Editor prefsPut = prefs.edit();
        prefsPut.putInt(definition.getStatePref(), state.getPrefValue());
        if (state == DISMISSED || state == USER_DISMISSED || state == SHOWN) {
            prefsPut.putLong(definition.getTimePref(), newTime);
        }

        // handle first 'DISMISSED' time for cards
        if (definition instanceof MessageCard &&
                prevState != state &&
                state == CardState.USER_DISMISSED) {
            // Stamped only on a transition into USER_DISMISSED for a card, so dismissing an
            // already dismissed card again does not extend the 72-hour hold in getBestCards2.
            prefsPut.putLong("LAST_TIME_CARD_DISMISSED", newTime);
        }

        prefsPut.putInt(definition.getCountPref(), count);
        prefsPut.apply();
    }

    /**
     * Set the state of this notification with the given time.
     *
     * @param definition The card or dialog to set the state for
     * @param state      The state to set
     */
    public void setStateWithTime(MessageDefinition definition, CardState state, boolean incrementCount, long newTime) {
        // The count is read from prefs and written back with the new state: a stored 2 becomes 3
        // with incrementCount and stays 2 without it.
        int count = prefs.getInt(definition.getCountPref(), 0);
        if (incrementCount) {
            ++count;
        }
        writeState(definition, state, count, newTime);
    }

    public void setStateNow(MessageDefinition definition, CardState state, boolean incrementCount) {
        setStateWithTime(definition, state, incrementCount, System.currentTimeMillis());
    }

    /**
     * An unset preference falls back to the definition's start state, or NOT_SHOWN when it has
     * none, so a message never written reports its initial state; the stored int is mapped back
     * through getStateFromInt.
     */
    public synchronized CardState getState(MessageDefinition definition) {
        CardState fallbackState = definition.getStartState();
        if (fallbackState == null)
            fallbackState = CardState.NOT_SHOWN;

        return CardState.getStateFromInt(prefs.getInt(definition.getStatePref(), fallbackState.getPrefValue()));
    }

    /**
     * Sets the date of this notification.
     *
     * @param message
     * @param time
     */
    public void setTime(MessageDefinition message, long time) {
        // Since writeState never stores a time for DELAYED, a DELAYED message is compared against
        // whatever time was last saved, whether by this method or by an earlier state.
        prefs.edit().putLong(message.getTimePref(), time).apply();
    }

    public long getTime(MessageDefinition message) {
        // Returns 0 when no time is stored, so checks such as now minus this time against a delay
        // pass at once.
        return prefs.getLong(message.getTimePref(), 0);
    }

    /**
     * With more than one account and this account created over seven days ago, all inspirational
     * cards are blocked; the refresh that follows runs in the background when called on the main
     * thread and blocks the caller elsewhere.
     */
    public void onAccountChanged(@NonNull Account2 account) {
        int numAccounts = ServiceLocator.accountManager().getAccountList(true).size();

        if (numAccounts > 1 && DateUtil2.hasElapsed(account.getAccountInfo().getAccountCreatedDate(),
                TimeUnit.DAYS.toMillis(7))) {
            InspirationalCards.blockAllCards();
        }
        refreshFromOutside(false);
    }

    /**
     * True only when the first showing notification found is one of REENGAGEMENT_NOTIFICATIONS.
     */
    public boolean hasShowingNotification() {
        NotificationType showingNotification = getNotificationShowing();
        return showingNotification != null && CollectionUtils.containsObject(showingNotification, MessageCards.REENGAGEMENT_NOTIFICATIONS);
    }

    /**
     * A holder registered through setCardHolderRegistered without a view maps to null and so still
     * reads as unregistered here.
     */
    public boolean isCardHolderUnregistered(@NonNull CardHolder holder) {
        return cardHolders.get(holder) == null;
    }

    /**
     * Active means FORCE_SHOWN, SHOWING or SHOWN; a DELAYED or NOT_SHOWN card is not active even
     * when it is eligible.
     */
    public boolean isCardActive(MessageCard card) {
        CardState state = getState(card);

        return state == FORCE_SHOWN || state == SHOWING || state == CardState.SHOWN;
    }

    public boolean isNotificationShowing() {
        return getNotificationShowing() != null;
    }

    /**
     * Returns the number of times this card/dialog has been shown
     */
    public int getCount(MessageDefinition object) {
        return prefs.getInt(object.getCountPref(), 0);
    }

    /**
     * Force-shows the card, dismisses the other shown cards and refreshes the card holders.
     */
    public void showCard(MessageCard card, Account2 account) {
        // Forcing one card demotes every other SHOWN card of the account through dismissIfShown,
        // lowering their counts, so the forced card leads the stack on the next refresh; its own
        // count is incremented.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Call from main Looper");
        }
        LOG.info("showCard: " + card);
        setStateNow(card, FORCE_SHOWN, true);
        for (MessageCard otherCard : MessageCard.getShowableCards(account)) {
            dismissIfShown(otherCard);
        }
        // STACK cards skip the message_shown tracking event.
        if (card.getType() != CardType.STACK) {
            Tracker.trackEvent("app_communication", card.getId(), "message_shown", 0);
        }
        refreshCards();
    }

    /**
     * Shows the notification now, or schedules it if it has a preferred delay.
     * Does nothing if another notification is showing.
     */
    public boolean showNotification(Account2 account, NotificationType type) throws Exception {
        // Refuses while any notification is showing. A positive preferred delay schedules a job
        // carrying the type's ordinal and marks the type SHOWN at once; otherwise the notification
        // is posted now and marked SHOWN only when posting succeeds. Any Throwable returns false.
        if (isNotificationShowing()) {
            return false;
        }
        try {
            if (type.getPreferredDelayToShowFromCurrentTime() > 0) {
                long delay = type.getPreferredDelayToShowFromCurrentTime();
                PersistableBundleCompat extras = NotificationUtil.createJobBundle(account, 40);
                extras.putInt("notificationOrdinal", type.ordinal());
                // Equal start and end values ask the job to run as close as possible to delay
                // milliseconds from now.
                NotificationUtil.createNotificationJob(account, extras, 40).setExecutionWindow(delay, delay).build().schedule();
                LOG.error("showNotification - scheduled for display notification: " + type.name());
            } else if (!postNotification(account, type)) {
                return false;
            }
            markShown(type);
            return true;
        } catch (Throwable e) {
            LOG.error("showNotification - couldn't show notification: " + type.name(), e);
            return false;
        }
    }

    /**
     * Builds the notification and posts it to the notification manager.
     */
    public boolean postNotification(Account2 account, NotificationType type) throws Exception {
        // A producer returning null aborts without posting; FLAG_AUTO_CANCEL removes the
        // notification when tapped, and NotificationManager replaces any notification already
        // posted under the same id.
        if (account == null) {
            return false;
        }
        NotificationManager manager = SystemServices.getNotificationManager(appContext);
        Notification notification = type.getNotificationProducer().buildNotification(appContext, account, type);
        if (notification == null) {
            LOG.error("showNotification - received a null notification for notification: " + type.name() + " so skipping");
            return false;
        }
        int notificationId = NotificationUtil.getNotificationId(account, type.getNotificationId());
        NotificationUtil.setNotificationIntents(appContext, account, notificationId, notification);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        manager.notify(notificationId, notification);
        LOG.error("showNotification - displayed notification: " + type.name() + " id: " + notificationId);
        return true;
    }

    /**
     * Registers the card holder (moving it to the end if already registered) or unregisters it.
     */
    public void setCardHolderRegistered(CardHolder holder, boolean registered) {
        // Re-registering removes and reinserts the entry so it moves to the end of the
        // insertion-ordered map while keeping its view; a new holder starts with a null view until
        // createCardHolderView or createSingleCardView stores one.
        synchronized (cardHolders) {
            if (registered) {
                if (cardHolders.containsKey(holder)) {
                    LinearLayout holderView = cardHolders.get(holder);
                    cardHolders.remove(holder);
                    cardHolders.put(holder, holderView);
                } else {
                    cardHolders.put(holder, null);
                }
            } else {
                cardHolders.remove(holder);
            }
        }
    }

    public ViewGroup createCardHolderView(Activity activity, Account2 account,
                                          CardHolder cardHolder) {
        // Main-thread only. Builds at most one card (limits 1 and 1) for the three all-notes list
        // types and registers the holder with the new view before building; no view is made when
        // there are no cards or the account's isInvalidated returns false.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Call from main Looper");
        }

        if (cardHolder.getListType() != NoteListType.ALL_NOTES &&
                cardHolder.getListType() != NoteListType.ALL_BUSINESS_NOTES &&
                cardHolder.getListType() != NoteListType.ALL_LINKED_NOTES)
            return null;

        // Show only one for this case.
        List<MessageCard> cards = getBestCards2(activity, account,  1, 1);

        LinearLayout newHolderView = null;
        if (cards == null || cards.size() == 0 || !account.isInvalidated())
            return newHolderView;

        newHolderView = new LinearLayout(appContext);
        newHolderView.setOrientation(LinearLayout.VERTICAL);
        int margin = (int) appContext.getResources().getDimension(R.dimen.cards_margin);

        synchronized (cardHolders) {
            cardHolders.put(cardHolder, newHolderView);
        }
        for (MessageCard card : cards) {
            try {
                // Build the main content view
                View v;
                // STACK cards use FrameCardView, CUSTOM cards ask the producer for a view provider
                // and are skipped when it returns null, and every other type uses PromoCardView.
                if (card.getType() == CardType.STACK) {
                    FrameCardView framedCardView = new FrameCardView(activity, account, card);
                    v = framedCardView.createView(appContext, account.getAccountInfo(), newHolderView);
                } else if (card.getType() == CardType.CUSTOM) {
                    CardViewProvider viewProvider = card.getCardProducer().getCustomCard(activity, account, card);
                    if (viewProvider == null) {
                        LOG.debug("skip null custom card:" + card);
                        continue;
                    }
                    v = viewProvider.createView(appContext, account.getAccountInfo(), newHolderView);
                } else {
                    PromoCardView promoCard = new PromoCardView(activity, account, card);
                    v = promoCard.createView(appContext, account.getAccountInfo(), newHolderView);
                }
                newHolderView.addView(v, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ((LinearLayout.LayoutParams) v.getLayoutParams()).setMargins(margin, 0, margin, 0);

                // Prevent card shadow from getting clipped.
                newHolderView.setClipChildren(false);

                // The card is kept as the view tag so it can be read back from the view.
                v.setTag(card);

                // Mark as seen
                if (getState(card) != SHOWN && getState(card) != FORCE_SHOWN) {
                    // Cards already SHOWN or FORCE_SHOWN are not marked again, so rebuilding a
                    // holder neither increments the count nor resets the 48-hour expiry.
                    markCardShown(account, card);
                }
            } catch (Exception e) {
                LOG.error("Error building card " + card.name(), e);
            }
        }
        // The view is built and registered even while cards are hidden; only its visibility
        // depends on cardsVisible.
        newHolderView.setVisibility(cardsVisible ? View.VISIBLE : View.GONE);
        return newHolderView;
    }

    public ViewGroup createSingleCardView(Activity activity, Account2 account,
                                          CardHolder cardHolder, MessageCard card) {
        // Builds the card only when it is NOT_SHOWN or was SHOWN on a notification, otherwise
        // returns null without registering the holder; when building throws, the holder is still
        // registered with an empty view.
        if (getInstance2().getState(card) != NOT_SHOWN && !isShownOnNotification2(card)) {
            return null;
        }

        LinearLayout newHolderView = new LinearLayout(activity);
        newHolderView.setOrientation(LinearLayout.VERTICAL);

        try {
            PromoCardView promoCard = new PromoCardView(activity, account, card);
            View v = promoCard.createView(appContext, account.getAccountInfo(), newHolderView);
            newHolderView.addView(v, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ((LinearLayout.LayoutParams) v.getLayoutParams()).setMargins(0, 0, 0, 0);

            v.setTag(card);

            // Mark as seen
            if (getState(card) != CardState.SHOWN) {
                // Given the check above, only a NOT_SHOWN card reaches this marking; a card shown
                // on a notification keeps its count and time.
                markCardShown(account, card);
            }

        } catch (Exception e) {
            LOG.error("Error building card " + card.name(), e);
        }

        synchronized (cardHolders) {
            cardHolders.put(cardHolder, newHolderView);
        }

        return newHolderView;
    }

    /**
     * Dismisses a card
     * <p>
     * Marks as dismissed with the current time, then refreshes visible cards
     */
    public void dismissCard(Account2 account, MessageCard card) {
        // Uses a fresh dismissal time; dismissCardAndRefresh with false keeps the previously
        // stored time instead.
        dismissCardAndRefresh(account, card, true);
    }

    /**
     * Dismisses a card
     *
     * Marks as dismissed and refreshes the visible cards
     *
     * @param account
     * @param card
     * @param refresh true to store the current time as the dismissal time
     */
    public void dismissCardAndRefresh(Account2 account, MessageCard card, boolean refresh) {
        // Main-thread only, since refreshCards then refreshes the holders inline.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Call from main Looper");
        }
        markCardDismissed(account, card, true, refresh);
        refreshCards();
    }

    /**
     * Dismisses all cards for a given producer.
     */
    public void dismissCardsByProducer(Account2 account, Class<? extends MessageCardProvider> producerClass) {
        // Scans every MessageCard, not just showable ones, and matches by isInstance, so
        // subclasses of producerClass also count; cards whose producer lookup throws are skipped.
        // Each match goes through dismissCard, so this must run on the main thread and refreshes
        // once per matched card.
        if (producerClass == null) {
            return;
        }

        for (MessageCard card : MessageCard.values()) {
            try {
                if (producerClass.isInstance(card.getCardProducer())) {
                    dismissCard(account, card);
                }
            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    /**
     * Stamps SHOWN now and increments the count, then notifies the producer and PromotionUtils; a
     * producer failure is logged without stopping the promotion record, and a null account skips
     * everything including the state change.
     */
    public void markCardShown(Account2 account, MessageCard card) {
        if (account == null) {
            return;
        }

        Tracker.trackEvent("app_communication", card.getId(), "message_shown", 0);
        setStateNow(card, SHOWN, true);
        DebugTrace.logCardShown(card.getId());

        try {
            card.getCardProducer().shown(appContext, account, card);
        } catch (Exception e) {
            LOG.error("Couldn't get card producer", e);
        }
        PromotionUtils.promotionShown(account, card.getId());
    }

    /**
     * Get delay until timestamp from prefs. Return 0 if it doesn't exist
     *
     * @return delayUntil
     */
    public long getCardDelayUntil() {
        // getBestCards2 holds back regular cards until this time; a stored 0 means no hold.
        return prefs.getLong("CardDelayUntil", 0);
    }

    /**
     * A failure is logged and rethrown unchecked through SneakyThrow, so a bad definition crashes
     * a debug build when the singleton is created.
     */
    protected void verifyDefinitions() {
        try {
            DialogType.verify();
            NotificationType.verify();
            MessageCard.verify();
        } catch (Exception e) {
            LOG.error("INVALID CLASS NAME IN MESSAGE DEFINITION", e);
            SneakyThrow.sneak(e);
        }
    }

    /**
     * purge preferences in this file
     */
    public void clearPrefs() {
        // Uses commit, so the wipe is written synchronously, unlike the apply calls elsewhere;
        // every message then reads as its start state with count and time 0.
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.commit();
        }
    }

    /**
     * Reset lastTimeCardDismissed and the time used to prevent duplicate dialogs
     */
    public void resetDismissTimes(boolean resetGlobalCardDismissed, boolean resetDialogShownToPreventDupes) {
        // Each flag resets one global timestamp to 0; per-message states, counts and times are
        // left untouched.
        if (resetGlobalCardDismissed) {
            prefs.edit().putLong("LAST_TIME_CARD_DISMISSED", 0).apply();
        }
        if (resetDialogShownToPreventDupes) {
            prefs.edit().putLong("dialog_last_shown_to_prevent_dupes", 0).apply();
        }
    }
}
