/*
 * Supplies visibility checks, state updates and button handlers for a set of educational and
 * upsell message cards. The message manager calls updateStatus to move the business-card and
 * share-notebook cards to NOT_SHOWN or BLOCKED. It calls wantToShow to filter cards by a user
 * preference, the account and feature gates, and getCardActions to get handlers that launch
 * activities and set card states. The three offline-notebook upsell cards form a group: showing or
 * dismissing one marks the other two dismissed. mShareNotebookClicked is shared with
 * ShareNotebookCard and ShareNotebookTask to throttle the share action.
 */
package com.evernote.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.PreferenceStore;
import com.evernote.PrefKeys;
import com.evernote.R;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.tracker.Tracker;
import com.evernote.context.RelatedContentManager;
import com.evernote.messages.CardViewProvider;
import com.evernote.messages.MessageCardProvider;
import com.evernote.messages.MessageCards;
import com.evernote.messages.MessageManager;
import com.evernote.messages.OfflineNotebooksUpsellNotificationProducer;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.notebook.NotebookListDao;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.securitypreference.SecurityPreferenceFragment;
import com.evernote.util.ChinaNetworkUtils;
import com.evernote.util.PremiumFeatureGate.PremiumFeature;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import account2.ServiceLevel;
import logging2.TagLogger;
import alnemex.ContentClass;
import paywall2.PayWallDiscountManager;

public class EducationalCards implements MessageCardProvider {

    protected static final TagLogger LOGGER = TagLogger.forClass(EducationalCards.class);

    /**
     * Time in milliseconds of the last accepted share-notebook click, or 0 once the share screen
     * has been launched. It is set by ShareNotebookCard and reset by ShareNotebookTask, and it is
     * volatile so each read sees the latest write from any thread.
     */
    protected volatile long mShareNotebookClicked;

    /**
     * Scans the rows of getNotebookByTypeFull(4, false, true, false) in cursor order. It returns
     * the guid (column 2) and name (column 1) of the first row whose note count (column 3) is
     * above zero and which is not the default notebook. With rows default(5 notes), A(0), B(2) it
     * returns B. With no such row, or if any exception is thrown while querying or scanning, it
     * falls back to the default notebook's guid and name.
     */
    protected static Pair<String, String> getMostRecentNotebookWithNotes(final Context context,
                                                                         @NonNull final AppAccountInfo accountInfo) {
        String nbGuid = accountInfo.getDefaultNotebookGuid();
        NotebookListDao.NotebookListResult lres = null;
        try {
            lres = accountInfo.getAccount().getNotebookProvider().getNotebookByTypeFull(4, false, true, false);

            if (lres.cursor.moveToFirst()) {
                do {
                    int count = lres.cursor.getInt(3);
                    String guid = lres.cursor.getString(2);
                    if (count > 0 && !nbGuid.equals(guid)) {
                        return Pair.create(guid,
                                                lres.cursor.getString(1));
                    }
                } while (lres.cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            // Runs on the early return as well as the exception path, so the cursor is closed
            // whenever the query produced a result.
            if (lres != null) {
                lres.cursor.close();
            }
        }

        // if we did not find any other notebook with > 0 notes return the default notebook
        return Pair.create(nbGuid,
                accountInfo.getAccount().getNotebookProvider().getNotebookName(nbGuid, false));
    }

    /**
     * Returns the offline-upsell cards other than the given one; for a card outside that group it
     * returns all three.
     */
    private List<MessageCards.MessageCard> getOtherOfflineNotebookCards(MessageCards.MessageCard card) {
        List<MessageCards.MessageCard> list = new ArrayList<>(2);

        if (card != MessageCards.MessageCard.OFFLINE_NOTEBOOK_UPSELL) {
            list.add(MessageCards.MessageCard.OFFLINE_NOTEBOOK_UPSELL);
        }
        if (card != MessageCards.MessageCard.OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER) {
            list.add(MessageCards.MessageCard.OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER);
        }
        if (card != MessageCards.MessageCard.OFFLINE_NOTEBOOK_UPSELL_REMINDER) {
            list.add(MessageCards.MessageCard.OFFLINE_NOTEBOOK_UPSELL_REMINDER);
        }
        return list;
    }

    private boolean isOfflineNotebookCard(MessageCards.MessageCard card) {
        return card == MessageCards.MessageCard.OFFLINE_NOTEBOOK_UPSELL
                || card == MessageCards.MessageCard.OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER
                || card == MessageCards.MessageCard.OFFLINE_NOTEBOOK_UPSELL_REMINDER;
    }

    /**
     * Only offline-upsell cards trigger this; each sibling is marked dismissed, so only the given
     * card of the group stays active.
     */
    protected void dismissOtherOfflineNbCards(final Account2 account, final MessageCards.MessageCard card) {
        if (isOfflineNotebookCard(card)) {
            List<MessageCards.MessageCard> otherCards = getOtherOfflineNotebookCards(card);

            for (MessageCards.MessageCard card2 : otherCards) {
                MessageManager.getInstance2().markCardDismissed(account, card2, false, true);
            }
        }
    }

    /**
     * dismissed and shown do the same work, so the offline group is collapsed to one card as soon
     * as any of them is shown.
     */
    @Override
    public void dismissed(Context context, Account2 account, MessageCards.MessageCard card, boolean user_driven) {
        dismissOtherOfflineNbCards(account, card);

        // reset stored notebookGuid for offline notebook upsell card
        if (card == MessageCards.MessageCard.OFFLINE_NOTEBOOK_UPSELL_REMINDER) {
            // Clearing the stored guid makes wantToShow reject the reminder card afterwards, since
            // that check needs a non-null value.
            PrefKeys.nbGuidForOfflineNbUpsell.setValue(null);
        }
    }

    @Override
    public CardViewProvider.CardActions getCardActions(final Activity activity, final Account2 account, final MessageCards.MessageCard cardType) {

        // Without an account no actions are returned; card types not handled below also fall
        // through to null.
        if (account == null) {
            return null;
        }

        switch (cardType) {
            case BUSINESS_CARD:
                return new CardViewProvider.CardActions() {

                    @Override
                    public boolean handleClick(int index) {
                        // Opens the camera flow forcing a new note, and asks for location
                        // permission only when the GPS/network preference is on. The card is
                        // marked COMPLETE before the launch.
                        Intent intent= new MagicIntent.Builder()
                                .setAskForLocationPermission(PrefKeys.gpsAndOrNetworkUseEnabled.getValue())
                                .setForceStartNewNoteIntent(true)
                                .build()
                                .createIntent(activity);

                        MessageManager.getInstance2().setState(cardType, MessageCards.CardState.COMPLETE);

                        ServiceLocator.accountManager().putAccountIntentExtra(intent, account);
                        activity.startActivity(intent);
                        return false;
                    }

                    @Override
                    public String getText(int index) {
                        return activity.getString(R.string.tip_take_picture_of_business_cards);
                    }

                    @Override
                    public int size() {
                        return 1;
                    }
                };
            case EMAIL_TO_EVERNOTE:
                return new CardViewProvider.CardActions() {

                    @Override
                    public String getText(int index) {
                        return activity.getString(R.string.tip_forward_emails_to_evernote_txt);
                    }

                    @Override
                    public boolean handleClick(int index) {
                        // Prefills a new-contact form with the brand name and the account's email.
                        // The negative request code means Android delivers no result, so this acts
                        // like startActivity.
                        String toEmail = account.getAccountInfo().getEmail();
                        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                        intent.putExtra(ContactsContract.Intents.Insert.NAME, ChinaNetworkUtils.getBrandName(account));
                        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, toEmail);
                        ServiceLocator.accountManager().putAccountIntentExtra(intent, account);
                        activity.startActivityForResult(intent, -1);
                        MessageManager.getInstance2().setState(cardType, MessageCards.CardState.COMPLETE);
                        return false;
                    }

                    @Override
                    public int size() {
                        return 1;
                    }
                };
            case PIN_LOCK_FINGERPRINT:
                return new CardViewProvider.CardActions() {

                    @Override
                    public boolean handleClick(int index) {
                        // Opens the preferences screen directly at the security fragment through
                        // the ":android:show_fragment" extra; the card's state is left unchanged.
                        Intent intent = new Intent(activity, EvernotePreferenceActivity.class);
                        intent.putExtra(":android:show_fragment", SecurityPreferenceFragment.class.getName());
                        activity.startActivity(intent);
                        return false;
                    }

                    @Override
                    public String getText(int index) {
                        return activity.getString(R.string.tip_fingerprint_unlock_txt);
                    }

                    @Override
                    public int size() {
                        return 1;
                    }
                };
            case CONTEXT_INTRO:
            case CONTEXT_INTRO_JP:
                return new CardViewProvider.CardActions() {

                    @Override
                    public String getText(int index) {
                        // Index 1 shows the disable label; index 0 and any other index show the
                        // learn-more label.
                        switch (index) {
                            case 0:
                                return activity.getString(R.string.tip_context_learn_more);
                            case 1:
                                return activity.getString(R.string.tip_context_disable);
                        }
                        return activity.getString(R.string.tip_context_learn_more);
                    }

                    @Override
                    public int size() {
                        return 2;
                    }

                    @Override
                    public boolean handleClick(int index) {
                        // Index 0 opens the account's help URL and leaves the card as it is. Index
                        // 1 marks it USER_DISMISSED. Other indexes change nothing and return true.
                        switch (index) {
                            case 0:
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(RelatedContentManager.getInstance().getHelpUrl(account)));
                                ServiceLocator.accountManager().putAccountIntentExtra(intent, account);
                                activity.startActivity(intent);
                                return false;
                            case 1:
                                MessageManager.getInstance2().setState(cardType, MessageCards.CardState.USER_DISMISSED);
                                return true;
                        }
                        return true;
                    }

                };

            case SHARE_NB:
                // The share card's handler lives in its own class; it gets this provider so it can
                // reach the shared click timestamp.
                return new ShareNotebookCard(this, activity, cardType, account);
            case OFFLINE_NOTEBOOK_UPSELL_REMINDER:
            case OFFLINE_NOTEBOOK_UPSELL:
                // Both cards share the same buttons, but only the plain upsell card records a
                // "saw_upsell" event, and it does so each time its actions are built.
                if (cardType == MessageCards.MessageCard.OFFLINE_NOTEBOOK_UPSELL) {
                    Tracker.trackEvent(Tracker.getCategory(), "saw_upsell", "rglr_offline_card_intro");
                }

                return new CardViewProvider.CardActions() {
                    @Override
                    public boolean handleClick(int index) {
                        // Both buttons dismiss the card. Button 1 also opens the tier carousel at
                        // the PLUS level with the OFFLINE feature highlighted.
                        switch (index){

                            case 0:
                                MessageManager.getInstance2().setState(cardType, MessageCards.CardState.USER_DISMISSED);
                                break;
                            case 1:
                                if (cardType == MessageCards.MessageCard.OFFLINE_NOTEBOOK_UPSELL) {
                                    Tracker.trackEvent(Tracker.getCategory(), "accepted_upsell", "rglr_offline_card_intro");
                                }

                                String source = PayWallDiscountManager.INSTANCE.getPromotionCode("paywall_discount_offline_notebook");
                                // A non-empty promotion code becomes the carousel source;
                                // otherwise the default label is sent.
                                source = TextUtils.isEmpty(source) ? "rglr_offline_card_intro" : source;
                                Intent intent = NewTierCarouselActivity.newIntent(account, activity, true, ServiceLevel.PLUS, source);
                                NewTierCarouselActivity.putHighlightedFeature(intent, "OFFLINE");
                                activity.startActivity(intent);
                                MessageManager.getInstance2().setState(cardType, MessageCards.CardState.USER_DISMISSED);
                                break;
                        }
                        return true;
                    }

                    @Override
                    public String getText(int index) {
                        switch (index) {
                            case 0:
                                return activity.getString(R.string.not_now);
                            case 1:
                                String offlineCardBtnText = activity.getString(R.string.offline_card_button);
                                String discountText = PayWallDiscountManager.INSTANCE.getPayWallText("paywall_discount_offline_notebook");
                                // A non-empty discount text replaces the standard upgrade label.
                                return !TextUtils.isEmpty(discountText) ? discountText : offlineCardBtnText;
                        }

                        // Indexes other than 0 and 1 have no label.
                        return null;
                    }

                    @Override
                    public int size() {
                        return 2;
                    }
                };
            case OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER:
                // Recorded each time actions are requested for this card, not only on first
                // display.
                Tracker.trackEvent(Tracker.getCategory(), "saw_upsell", "ctxt_offline_card_isOffline");
                return new CardViewProvider.CardActions() {
                    @Override
                    public boolean handleClick(int index) {
                        switch (index) {

                            case 0:
                                MessageManager.getInstance2().setState(cardType, MessageCards.CardState.USER_DISMISSED);
                                break;

                            case 1:
                                Tracker.trackEvent(Tracker.getCategory(), "accepted_reminder", "ctxt_offline_card_isOffline");
                                // Button 1 turns on offline-notebook notifications and confirms
                                // with a toast; both buttons then dismiss the card.
                                OfflineNotebooksUpsellNotificationProducer.setWantToShowNotifications(true);
                                ToastUtils.show(R.string.sit_tight_reminder_enabled, Toast.LENGTH_LONG);
                                MessageManager.getInstance2().setState(cardType, MessageCards.CardState.USER_DISMISSED);
                                break;
                        }

                        return true;
                    }

                    @Override
                    public String getText(int index) {
                        switch (index) {
                            case 0:
                                return activity.getString(R.string.undo);
                            case 1:
                                return activity.getString(R.string.set_reminder);
                        }

                        return activity.getString(R.string.set_reminder);
                    }

                    @Override
                    public int size() {
                        return 2;
                    }
                };

        }
        return null;
    }

    @Override
    public void shown(Context context, Account2 account, MessageCards.MessageCard card) {
        dismissOtherOfflineNbCards(account, card);

        // reset stored notebookGuid for offline notebook upsell card
        if (card == MessageCards.MessageCard.OFFLINE_NOTEBOOK_UPSELL_REMINDER) {
            PrefKeys.nbGuidForOfflineNbUpsell.setValue(null);
        }
    }

    /**
     * Only the business-card and share-notebook cards are re-evaluated here; other cards keep
     * whatever state they have.
     */
    @Override
    public void updateStatus(MessageManager messageManager, Account2 account, MessageCards.MessageDefinition definition, Context context) {
        if (account == null) {
            return;
        }

        if (definition instanceof MessageCards.MessageCard) {

            MessageCards.MessageCard card = (MessageCards.MessageCard) definition;
            MessageCards.CardState prevState = messageManager.getState(definition);
            // COMPLETE is final: a card finished through its action is never re-evaluated.
            if (prevState == MessageCards.CardState.COMPLETE) {
                return;
            }
            //Don't show card if we have reached the max show number already
            if (prevState == MessageCards.CardState.DISMISSED
                    || prevState == MessageCards.CardState.USER_DISMISSED) {
                // A dismissed card is left alone once its show count reaches its maximum. For
                // example, with a max of 3 a count of 3 returns here, while a count of 2 lets the
                // card be re-evaluated.
                if (messageManager.getCount(definition) >= card.getMaxCount()) {
                    return;
                }
            }

            switch (card) {
                case BUSINESS_CARD:
                    long oldestContact = account.getSearchHelper().getLatestNoteTimestamp(ContentClass.CONTACT);
                    // The card is NOT_SHOWN when no contact note exists (timestamp 0 or less) or
                    // the newest one is over 30 days old. A contact note 45 days old gives
                    // NOT_SHOWN; one 10 days old gives BLOCKED.
                    boolean needContact = oldestContact <= 0
                            || oldestContact < System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30);
                    messageManager.setState(card, needContact ? MessageCards.CardState.NOT_SHOWN : MessageCards.CardState.BLOCKED);
                    break;
                case SHARE_NB:
                    // The card needs at least two notebooks and fewer than three owned shared
                    // notebooks, the same rule wantToShow uses. With 4 notebooks and 2 shared it
                    // becomes NOT_SHOWN; with 3 shared it becomes BLOCKED.
                    messageManager.setState(card, account.getAccountInfo().getNotebookCount() > 1
                            && account.getNotebookProvider().getOwnedSharedNotebookCount() < 3
                            ? MessageCards.CardState.NOT_SHOWN : MessageCards.CardState.BLOCKED);
                    break;
            }
        }
    }

    @Override
    public boolean wantToShow(Context context, Account2 account, MessageCards.MessageCard card) {

        // if user turned off context tips then do not show them at all
        if (PreferenceStore.getPreferences(context).getBoolean("USER_EDUCATION_TIPS_OFF", false)) {
            return false;
        }

        if (account == null) {
            return false;
        }

        switch (card) {
            case CONTEXT_INTRO:
            case CONTEXT_INTRO_JP:
                // Most cards are gated on a premium feature being allowed for the account; the
                // offline upsells require the opposite.
                return ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeature.CONTEXT, account);
            case BUSINESS_CARD:
                return ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeature.BUSINESS_CARD_CAMERA, account);
            case SHARE_NB:
                return account.getAccountInfo().getNotebookCount() > 1
                        && account.getNotebookProvider().getOwnedSharedNotebookCount() < 3;
            case TUTORIAL_PIN_LOCK:
                // Shown only while no PIN is set.
                return !PinLockHelper.isPinSet(context);
            case PIN_LOCK_FINGERPRINT:
                return ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeature.FINGERPRINT, account)
                        && !PrefKeys.pinLockFingerprintEnabled.getValue();
            case OFFLINE_NOTEBOOK_UPSELL_REMINDER:
                // Besides the feature gate, the reminder needs a reachable network and a stored
                // notebook guid, which shown and dismissed clear. The offline-version card instead
                // needs the network to be unreachable, so network state decides which of the two
                // can show.
                return !ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeature.OFFLINE_NOTEBOOK, account)
                        && !AppHelper.isNetworkUnreachable(context)
                        && PrefKeys.nbGuidForOfflineNbUpsell.getValue() != null;
            case OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER:
                return !ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeature.OFFLINE_NOTEBOOK, account)
                        && AppHelper.isNetworkUnreachable(context);
            case OFFLINE_NOTEBOOK_UPSELL:
                return !ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeature.OFFLINE_NOTEBOOK, account);
            default:
                // Cards not listed, such as EMAIL_TO_EVERNOTE, are always allowed once the
                // preference and account checks pass.
                return true;
        }
    }

    @Override
    public String getTitle(Context context, Account2 account, MessageCards.MessageCard card) {
        // This provider supplies no title, body, highlighted text, custom view or icon (0) for any
        // card; only the button handlers carry content.
        return null;
    }

    @Override
    public String getBody(Context context, Account2 account, MessageCards.MessageCard card) {
        return null;
    }

    @Override
    public String getHighlightableBodyText(Context context, Account2 account, MessageCards.MessageCard card) {
        return null;
    }

    @Override
    public CardViewProvider getCustomCard(Activity activity, Account2 account, MessageCards.MessageCard card) throws Exception {
        return null;
    }

    @Override
    public int getIcon(Context context, Account2 account, MessageCards.MessageCard card) {
        return 0;
    }

}
