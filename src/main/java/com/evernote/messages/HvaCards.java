/*
 * Runs a short series of three message cards for existing users and supplies their text, icons,
 * actions and custom view to the message card system. showCardExistingUser is the entry point: it
 * decides once, in the background, whether the user qualifies, then starts a 28-day series by
 * stamping a start time. Each later call checks what the card holder currently shows, may dismiss
 * the last HVA card, and walks a stored sequence position to the next card whose use condition
 * still holds. The position, last-seen time and start time live in PrefKeys, and per-card counts,
 * times and states live in MessageManager.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.evernote.PrefKeys;
import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.card.CardActionsUtil;
import com.evernote.ui.skittles.SkittleType;
import com.evernote.util.DateUtil2;
import com.evernote.util.UpsellPrefs;

import exceptions.UnsupportedCardException;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.concurrent.Callable;

import io.reactivex.observers.DisposableSingleObserver;

public class HvaCards implements MessageCardProvider
{
    /**
     * Results of getHvaCardState, switched on in showCard; INVALID_STATE falls to the default
     * branch there and shows nothing.
     */
    private static final int HVA_CARD_VISIBLE = 0;
    private static final int NO_CARD_VISIBLE = 1;
    private static final int OTHER_CARDS_VISIBLE = 2;
    private static final int INVALID_STATE = 3;

    /**
     * Sequence order of the series: positions 0, 1 and 2 map to these cards in turn.
     */
    private static final MessageCards.MessageCard[] HVA_CARDS = new MessageCards.MessageCard[]
            { MessageCards.MessageCard.HVA_DESKTOP_CARD_EXISTING,
              MessageCards.MessageCard.HVA_CAMERA_CARD_EXISTING,
              MessageCards.MessageCard.HVA_PHOTOS_LIBRARY_CARD_EXISTING };

    /**
     * Lazily built set of the ids of HVA_CARDS, used to spot HVA cards among the holder's child
     * views; resetPrefs sets it back to null so it is rebuilt.
     */
    private static HashSet<String> sMessageCardIds;

    /**
     * One more than HVA_CARDS holds, so position 3 maps to no card in getCard and the walk in
     * getEligibleCard passes over it.
     */
    public static final int TOTAL_NUMBER_OF_CARDS = 4;

    /**
     * Upper bound for the sequence position: getEligibleCard stops walking once the position
     * reaches 4.
     */
    private static int getNumCardImpressions()
    {
        return TOTAL_NUMBER_OF_CARDS;
    }

    /**
     * A card may be shown only if MessageManager has counted it fewer than 2 times and at least 7
     * days have passed since its stored time, which showCard(card, account) sets to now on each
     * display.
     */
    private static boolean canShowCard(@NonNull final MessageCards.MessageCard card)
    {
        final MessageManager messageManager = MessageManager.getInstance2();
        int messageCount = messageManager.getCount(card);
        long lastSeen = messageManager.getTime(card);

        boolean hasElapsed = DateUtil2.hasElapsed(lastSeen, DateUtil2.daysToMillis(7));
        return messageCount < 2 && hasElapsed;
    }

    private static void dismissCard(@NonNull MessageCards.MessageCard card, Account2 account)
    {
        final MessageManager messageManager = MessageManager.getInstance2();
        messageManager.dismissCardAndRefresh(account, card, false);
    }

    /**
     * currentCardIndex is the stored position, which getEligibleCard leaves one past the card it
     * last returned, so index - 1 names the card shown last.
     */
    private static void dismissPreviousCard(int currentCardIndex, Account2 account)
    {
        MessageCards.MessageCard prevCard;

        // Outside an active series, positions 1 to 4 dismiss the previous card unconditionally.
        if (!isCardSeriesActive() && currentCardIndex > 0 && currentCardIndex <= getNumCardImpressions())
        {
            // For index 4 this gives position 3, which getCard maps to null, so nothing is
            // dismissed.
            int prevCardPos = (currentCardIndex -1)%TOTAL_NUMBER_OF_CARDS;
            prevCard = getCard(prevCardPos);
            if (prevCard != null)
            {
                dismissCard(prevCard, account);
            }
        }
        else
        {
            // Inside an active series the previous card is dismissed only after 24 hours since the
            // last HVA display, only for positions 1 to 3, and only if MessageManager holds it as
            // FORCE_SHOWN.
            if (isCardSeriesActive() && PrefKeys.hvaCardLastSeenTime.isOlderThan(DateUtil2.hoursToMillis(24)))
            {
                if (currentCardIndex < getNumCardImpressions() && currentCardIndex > 0)
                {
                    int prevCardPos = (currentCardIndex - 1) % TOTAL_NUMBER_OF_CARDS;
                    prevCard = getCard(prevCardPos);
                    if (prevCard != null && MessageManager.getInstance2().getState(prevCard) == MessageCards.CardState.FORCE_SHOWN)
                    {
                        dismissCard(prevCard, account);
                    }
                }
            }
        }
    }

    /**
     * Returns null for position 3, the slot past the last card, as well as for out-of-range
     * positions.
     */
    private static MessageCards.MessageCard getCard(int pos)
    {
        // Positions past the last card have no card
        if (pos < 0 || pos >= HVA_CARDS.length)
        {
            return null;
        }
        return HVA_CARDS[pos];
    }

    private static MessageCards.MessageCard[] getCards()
    {
        return HVA_CARDS;
    }

    /**
     * Walks the HVA cards from the given sequence position and returns the first card that meets the
     * requirements to be shown and may be shown again.
     * It also updates the sequence number pref value, unless an eligible card may not be shown yet.
     *
     * @param cardPosition HVA card show sequence position pref value.
     * @param account Account
     * @return Eligible `MessageCards.MessageCard` or `null` if none is available at the moment.
     */
    @VisibleForTesting
    protected static @Nullable MessageCards.MessageCard getEligibleCard(int cardPosition, Account2 account)
    {
        MessageCards.MessageCard eligibleCard = null;
        // The walk runs only once at least 24 hours have passed since an HVA card was last seen;
        // otherwise the position is left unchanged and null is returned.
        boolean sessionActive = (PrefKeys.hvaCardLastSeenTime.isOlderThan(DateUtil2.hoursToMillis(24)));

        if (sessionActive)
        {
            int numCardImpressions = getNumCardImpressions();
            // Example from position 0 when the user already uses desktop: the desktop card is
            // skipped, the camera card at position 1 is eligible and showable, the loop ends with
            // position 2 and returns the camera card.
            while (cardPosition < numCardImpressions)
            {
                int indexCurrentCard = cardPosition % TOTAL_NUMBER_OF_CARDS;
                MessageCards.MessageCard currentCard = getCard(indexCurrentCard);
                // Incremented before the checks, so the saved position points past the card
                // returned and past every card skipped.
                cardPosition++;

                if (currentCard != null && isCardEligibleToBeShown(currentCard, account))
                {
                    if (canShowCard(currentCard))
                    {
                        eligibleCard = currentCard;
                        break;
                    }
                    else
                    {
                        // An eligible card that may not be shown yet blocks the series
                        return null;
                    }
                }
            }

            // Saved both after a break and after running out of cards; at 4 or above the loop does
            // not run and 4 is simply saved again.
            PrefKeys.hvaCardPosition.setValue(cardPosition);
        }

        return eligibleCard;
    }

    /**
     * The holder view is built through MessageManager and its children are checked for a view
     * tagged with an HVA card.
     */
    private static int getHvaCardState(Activity activity, Account2 account, MessageManager.CardHolder cardHolder)
    {
        final MessageCards.MessageCard[] cards = HvaCards.getCards();

        if (cards == null)
        {
            return INVALID_STATE;
        }

        if (sMessageCardIds == null)
        {
            sMessageCardIds = new HashSet<>();
            for (MessageCards.MessageCard card : cards)
            {
                sMessageCardIds.add(card.getId());
            }
        }

        // A null container means the holder has no cards to show at all.
        ViewGroup cardContainer = MessageManager.getInstance2().createCardHolderView(activity, account, cardHolder);

        if (cardContainer != null)
        {
            for (int i = 0; i < cardContainer.getChildCount(); i++)
            {
                View cardView = cardContainer.getChildAt(i);
                if (cardView.getTag() instanceof MessageCards.MessageCard && sMessageCardIds.contains(((MessageCards.MessageCard) cardView.getTag()).getId()))
                {
                    return HVA_CARD_VISIBLE;
                }
            }

            // Also the result when the container exists but has no children.
            return OTHER_CARDS_VISIBLE;
        }

        return NO_CARD_VISIBLE;
    }

    // Determine the user's eligibility for the card based on card type requirements
    @VisibleForTesting
    protected static Single<Boolean> getUserEligibility(Account2 account)
    {

        // The check runs on the io scheduler and the result is delivered on the main thread.
        return Single.<Boolean>fromCallable(new Callable<Boolean>()
        {
            @Override
            public Boolean call() throws Exception
            {
                MessageCards.MessageCard[] hvaCards = getCards();

                boolean hasEligibleCards = false;

                // Every card is checked with no early exit, so each one gets its own eligible or
                // ineligible event.
                for (MessageCards.MessageCard hvaCard : hvaCards)
                {
                    if (isCardEligibleToBeShown(hvaCard, account))
                    {
                        // Log eligible for the card type
                        logEvent(hvaCard.getGaEventTag(), "eligible");

                        hasEligibleCards = true;
                    }
                    else
                    {
                        // Log ineligible for the hva card
                        logEvent(hvaCard.getGaEventTag(), "ineligible");
                    }
                }

                return hasEligibleCards;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A card is eligible while the user has not yet done what the card suggests; cards outside the
     * series are never eligible.
     */
    private static boolean isCardEligibleToBeShown(@NonNull MessageCards.MessageCard card, Account2 account)
    {
        switch (card)
        {
            case HVA_DESKTOP_CARD_EXISTING:
                try
                {
                    return !UpsellPrefs.isUsingDesktop(account);
                }
                catch (Exception e)
                {
                    // When desktop use cannot be determined, the desktop card is treated as
                    // eligible.
                    return true;
                }
            case HVA_CAMERA_CARD_EXISTING:
                return !PrefKeys.hvaCameraLastUsedTimestamp.exists();
            case HVA_PHOTOS_LIBRARY_CARD_EXISTING:
                return !PrefKeys.hvaPhotosLibraryUsedTimestamp.exists();
            default:
                return false;
        }
    }

    public static boolean isCardSeriesActive()
    {
        // return true if start timestamp has been set and hasn't expired yet
        PrefKeys.TimestampPref startTimestamp = PrefKeys.hvaExistingUserStartTimestamp;
        // The 28 days count from the markNow call in showCardIfUserEligible.
        return startTimestamp.exists() && !startTimestamp.isOlderThan(DateUtil2.daysToMillis(28));
    }

    /**
     * Every event is tracked under the category hva_card, with the card's tag as action and the
     * given string as label.
     */
    public static void logEvent(String hvaCardType, String action)
    {
        Tracker.trackEvent("hva_card", hvaCardType, action);
    }

    public static void resetCardsUsedPrefs()
    {
        // Reset interactions with HVA cards
        PrefKeys.hvaCameraLastUsedTimestamp.clear();
        PrefKeys.hvaPhotosLibraryUsedTimestamp.clear();
    }

    /**
     * Clearing the position restarts the walk at the first card, and clearing the last-seen time
     * lets getEligibleCard run on the next attempt.
     */
    public static void resetPrefs()
    {
        PrefKeys.hvaCardLastSeenTime.clear();
        PrefKeys.hvaCardPosition.clear();
        sMessageCardIds = null;
    }

    /**
     * The position is read before dismissPreviousCard and is handed unchanged to
     * showNewCardIfEligible, which saves its own updated value.
     */
    private static void showCard(Activity activity, Account2 account, MessageManager.CardHolder cardHolder)
    {
        int cardPosition = PrefKeys.hvaCardPosition.getValue();
        int state = getHvaCardState(activity, account, cardHolder);

        switch (state)
        {
            case HVA_CARD_VISIBLE:
                // Falls through: after dismissing the previous HVA card the next one is looked for
                // as if no card were visible.
                dismissPreviousCard(cardPosition, account);
                // deliberately fall-through to show the next card
            case NO_CARD_VISIBLE:
                showNewCardIfEligible(cardPosition, account);
                break;
            // When only non-HVA cards are on screen, no HVA card is added.
            case OTHER_CARDS_VISIBLE:
            default:
                return;
        }
    }

    public static void showCardExistingUser(Activity activity, Account2 account, MessageManager.CardHolder cardHolder)
    {
        PrefKeys.BooleanPref isEligiblePref = PrefKeys.existingUserEligibleForHva;
        // Once the user is marked eligible and the series has started, each call goes straight to
        // showCard.
        if (isEligiblePref.getValue() && PrefKeys.hvaExistingUserStartTimestamp.exists())
        {
            showCard(activity, account, cardHolder);
        }
        else if (!isEligiblePref.exists())
        {
            showCardIfUserEligible(activity, account, cardHolder);
        }
    }

    /**
     * Users whose last message interaction is unknown or less than 30 days old are not checked and
     * stay undecided, so the check is tried again on a later call.
     */
    private static void showCardIfUserEligible(final Activity activity, final Account2 account, final MessageManager.CardHolder cardHolder)
    {
        long messagesLastInteractionTime = account.getAccountInfo().getMessagesLastInteractionTime();

        // A zero interaction time counts as unknown and skips the check.
        if (messagesLastInteractionTime != 0 && DateUtil2.hasElapsed(messagesLastInteractionTime, DateUtil2.daysToMillis(30)))
        {
            getUserEligibility(account).subscribe(new DisposableSingleObserver<Boolean>()
            {
                @Override
                public void onSuccess(Boolean isEligible)
                {
                    if (isEligible)
                    {
                        // Prefs are reset before the start time is stamped so the new series
                        // begins at position 0 with no 24-hour wait, then the first card is shown
                        // at once.
                        resetPrefs();
                        PrefKeys.hvaExistingUserStartTimestamp.markNow();
                        showCard(activity, account, cardHolder);
                    }
                    // Written for both outcomes, so showCardExistingUser never runs the
                    // eligibility check again after success.
                    PrefKeys.existingUserEligibleForHva.setValue(isEligible);
                }

                @Override
                public void onError(Throwable e)
                {
                    // Do nothing
                }
            });
        }
    }


    private static void showNewCardIfEligible(int cardPosition, final Account2 account)
    {
        // getEligibleCard, which reads and writes prefs, runs on the io scheduler and the chosen
        // card is shown on the main thread.
        Single.<MessageCards.MessageCard>fromCallable(new Callable<MessageCards.MessageCard>()
        {
            @Override
            public MessageCards.MessageCard call() throws Exception
            {
                return getEligibleCard(cardPosition, account);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<MessageCards.MessageCard>()
                {
                    @Override
                    public void onSubscribe(Disposable d)
                    {
                        // no-op
                    }

                    @Override
                    public void onSuccess(MessageCards.MessageCard card)
                    {
                        // Only reached with a card; a null result from getEligibleCard is
                        // delivered by RxJava 2 to onError, so no card is shown then.
                        showCard(card, account);
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        //no-op
                    }
                });
    }

    @Override
    public String getHighlightableBodyText(Context context, Account2 account, MessageCards.MessageCard card)
    {
        // HVA cards have no highlightable body text.
        return null;
    }

    /**
     * Body strings for the three series cards; any other card gets null.
     */
    @Override
    public String getBody(Context context, Account2 account, MessageCards.MessageCard card)
    {
        switch (card)
        {
            case HVA_DESKTOP_CARD_EXISTING:
                return context.getResources().getString(R.string.hva_desktop_card_body);
            case HVA_CAMERA_CARD_EXISTING:
                return context.getResources().getString(R.string.hva_camera_card_body);
            case HVA_PHOTOS_LIBRARY_CARD_EXISTING:
                return context.getResources().getString(R.string.hva_library_card_body);
            default:
                return null;
        }
    }

    @Override
    public CardViewProvider.CardActions getCardActions(final Activity activity, final Account2 account, final MessageCards.MessageCard card)
    {
        // This is created on every call with that activity and account, so each card's actions
        // use the activity and account they were requested with.
        final CardActionsUtil cardActionsUtil = new CardActionsUtil(activity, account);
        // Each card gets exactly one action; handleClick ignores the index and returns true, which
        // makes HvaCustomCard log acceptance and dismiss the card.
        switch (card)
        {
            case HVA_DESKTOP_CARD_EXISTING:
                return new CardViewProvider.CardActions()
                {
                    @Override
                    public boolean handleClick(int index)
                    {
                        cardActionsUtil.startDesktopAction();
                        return true;
                    }

                    @Override
                    public String getText(int index)
                    {
                        return activity.getResources().getString(R.string.hva_desktop_card_action);
                    }

                    @Override
                    public int size()
                    {
                        return 1;
                    }
                };
            case HVA_CAMERA_CARD_EXISTING:
                return new CardViewProvider.CardActions()
                {
                    @Override
                    public boolean handleClick(int index)
                    {
                        cardActionsUtil.startSkittleAction(SkittleType.CAMERA, R.string.tutorial_prompt_camera);
                        return true;
                    }

                    @Override
                    public String getText(int index)
                    {
                        return activity.getResources().getString(R.string.hva_camera_card_action);
                    }

                    @Override
                    public int size()
                    {
                        return 1;
                    }
                };
            case HVA_PHOTOS_LIBRARY_CARD_EXISTING:
                return new CardViewProvider.CardActions()
                {
                    @Override
                    public boolean handleClick(int index)
                    {
                        cardActionsUtil.startSkittleAction(SkittleType.ATTACHMENT, R.string.tutorial_prompt_attachment);
                        return true;
                    }

                    @Override
                    public String getText(int index)
                    {
                        return activity.getResources().getString(R.string.hva_library_card_action);
                    }

                    @Override
                    public int size()
                    {
                        return 1;
                    }
                };
            default:
                return null;
        }
    }

    @Override
    public CardViewProvider getCustomCard(final Activity activity, final Account2 account, final MessageCards.MessageCard card) throws Exception
    {
        // Every card from this provider is drawn by HvaCustomCard.
        return new HvaCustomCard(activity, account, card);
    }

    /**
     * Displays are recorded in showCard(card, account) instead, so nothing is done here.
     */
    @Override
    public void shown(Context context, Account2 account, MessageCards.MessageCard card)
    {
    }

    /**
     * Dismissals are logged by HvaCustomCard's click handlers, so nothing is done here.
     */
    @Override
    public void dismissed(Context context, Account2 account, MessageCards.MessageCard card, boolean userDismiss)
    {
    }

    @Override
    public boolean wantToShow(Context context, Account2 account, MessageCards.MessageCard card)
    {
        // Returns false for every card; the cards in this file are put on screen by the static
        // showCard(card, account) instead.
        return false;
    }

    @Override
    public void updateStatus(MessageManager messageManager, Account2 account, MessageCards.MessageDefinition def, Context context)
    {
    }

    /**
     * Title strings for the three series cards; any other card gets null.
     */
    @Override
    public String getTitle(Context context, Account2 account, MessageCards.MessageCard card)
    {
        switch (card)
        {
            case HVA_DESKTOP_CARD_EXISTING:
                return context.getString(R.string.hva_desktop_card_title);
            case HVA_CAMERA_CARD_EXISTING:
                return context.getString(R.string.hva_camera_card_title);
            case HVA_PHOTOS_LIBRARY_CARD_EXISTING:
                return context.getString(R.string.hva_library_card_title);
            default:
                return null;
        }
    }

    @Override
    public int getIcon(Context context, Account2 account, MessageCards.MessageCard card)
    {
        // Unlike the title and body lookups, an unknown card throws UnsupportedCardException.
        switch (card)
        {
            case HVA_DESKTOP_CARD_EXISTING:
                return R.drawable.vd_hva_desktop;
            case HVA_CAMERA_CARD_EXISTING:
                return R.drawable.vd_hva_camera;
            case HVA_PHOTOS_LIBRARY_CARD_EXISTING:
                return R.drawable.vd_hva_library;
            default:
                throw new UnsupportedCardException();
        }
    }

    /**
     * Puts a chosen card on screen and records it for the timing checks.
     */
    private static void showCard(MessageCards.MessageCard card, Account2 account)
    {
        MessageManager messageManager = MessageManager.getInstance2();
        // The state is set to NOT_SHOWN before MessageManager is asked to show the card.
        messageManager.setState(card, MessageCards.CardState.NOT_SHOWN);
        messageManager.showCard(card, account);
        messageManager.setCardsVisible(true);
        // This time is what canShowCard reads through getTime for its 7-day gap.
        messageManager.setTime(card, System.currentTimeMillis());
        // This time is what getEligibleCard and dismissPreviousCard compare against the 24-hour
        // gap.
        PrefKeys.hvaCardLastSeenTime.markNow();

        logEvent(card.getGaEventTag(), "saw");
    }

    /**
     * Custom view for HVA cards; it fills the stacked small card layout from the provider's title,
     * body, icon and the single action.
     */
    class HvaCustomCard extends PromoCardView
    {
        HvaCustomCard(Activity activity, Account2 account, MessageCards.MessageCard card) throws Exception
        {
            super(activity, account, card);
        }

        @Override
        public View bindView(final Context context, final AppAccountInfo appAccountInfo, View view, ViewGroup parent)
        {
            // A recycled view is reused as is; only a fresh inflate sets the background.
            if (view == null)
            {
                view = View.inflate(context, R.layout.stacked_small_card_layout, null);
                view.setBackgroundResource(R.drawable.message_card_bg);
            }

            // Without a card producer the view is returned unfilled.
            if (cardProducer != null)
            {
                final TextView title = view.findViewById(R.id.title);
                TextView text = view.findViewById(R.id.text);

                // The dimensions are already resolved to pixels, so the size is set in pixel units
                // to avoid scaling it twice.
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.hva_card_title_small));
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.hva_card_body_small));

                title.setVisibility(View.VISIBLE);
                title.setText(cardProducer.getTitle(context, appAccountInfo.getAccount(), card));

                text.setVisibility(View.VISIBLE);
                text.setText(cardProducer.getBody(context, appAccountInfo.getAccount(), card));

                TextView button = view.findViewById(R.id.button);
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Acceptance is logged and the card dismissed only when the action reports
                        // it handled the click.
                        if (actions.handleClick(0))
                        {
                            logEvent(card.getGaEventTag(), "accepted");
                            dismissCard(card, account);
                        }
                    }
                });
                button.setText(actions.getText(0));
                // The button is placed below the body text and aligned to the right edge of its
                // parent.
                RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeLayout.addRule(RelativeLayout.BELOW, R.id.text);
                relativeLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                button.setLayoutParams(relativeLayout);

                // The cancel control logs a dismissal and dismisses the card through
                // MessageManager.
                view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        logEvent(card.getGaEventTag(), "dismissed");
                        dismissCard(card, account);
                    }
                });

                ImageView imageView = view.findViewById(R.id.icon);

                // The icon is set from getIcon and made visible when the icon view has an id.
                if (imageView.getId() != View.NO_ID)
                {
                    imageView.setImageResource(cardProducer.getIcon(context, appAccountInfo.getAccount(), card));
                    imageView.setVisibility(View.VISIBLE);
                }
            }

            return view;
        }
    }
}
