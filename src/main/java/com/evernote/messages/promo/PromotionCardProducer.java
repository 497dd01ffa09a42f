/*
 * Supplies the promotion message card: getCustomCard builds a PromotionCard only when the account
 * is perk eligible, the requested card is PROMOTION_CARD and the session's user name string is
 * non-empty. The card's createView inflates a layout, loads a bundled placeholder and then a
 * remote image from the session's service URL, and wires a close button and an image tap. Both
 * taps call dismissPromotionCard, which dismisses and blocks the card and records the session's
 * user id as the dismissed promotion id. The static shouldShown flag is written by getCustomCard,
 * the card constructor and dismissPromotionCard, but nothing in this class reads it.
 */
package com.evernote.messages.promo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.PrefKeys;
import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.ClientSession;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.CardViewProvider;
import com.evernote.messages.MessageCardProvider;
import com.evernote.messages.MessageCards;
import com.evernote.messages.MessageManager;
import com.evernote.messages.PromoCardView;
import com.evernote.ui.WebActivity;
import com.evernote.util.DimensionUtil;
import deeplink.DeepLinkHandler;
import logging2.TagLogger;

public class PromotionCardProducer implements MessageCardProvider {

    protected static final TagLogger LOGGER = TagLogger.forClass(PromotionCardProducer.class);
    public static final String PROMOTION_CARD_CN = "promotion_card_cn";
    /**
     * Static, so every producer instance shares it, and whichever of getCustomCard, the
     * constructor or dismissPromotionCard ran last decides its value.
     */
    public static boolean shouldShown = false;

    private class PromotionCard extends PromoCardView {

        private Context context;

        /**
         * After the superclass constructor runs, the flag becomes true only when the account
         * exists, has a session client and the session user id is nonzero; only then is the
         * "show_perk_card" event tracked, labelled with the note store URL.
         */
        public PromotionCard(Activity activity, Account2 account, MessageCards.MessageCard card) throws Exception {
            super(activity, account, card);
            LOGGER.info("PROMOTION produce");
            if (account == null) {
                shouldShown = false;
            } else if (account.getSessionClient() == null) {
                shouldShown = false;
            } else if (ClientSession.getInstance().getUserId() == 0) {
                shouldShown = false;
            } else {
                shouldShown = true;
                LOGGER.info("PromotionCard produce successfully");
                LOGGER.info("Promotion pid is " + ClientSession.getInstance().getUserId());
                Tracker.trackEvent("perk_card", "show_perk_card", ClientSession.getInstance().getNoteStoreUrl());
            }
        }

        @Override
        public View createView(final Context context, final AppAccountInfo accountInfo, ViewGroup viewGroup) {
            // The field takes the inherited activity, not the inflating context parameter; the
            // Glide loads and both click handlers use this field.
            this.context = activity;
            View v = View.inflate(context, R.layout.promotion_card_layout, null);
            try {
                // Shows the bundled image first, then the promotion image with rounded corners
                com.bumptech.glide.Glide.with(this.context)
                        .asBitmap()
                        .load(R.raw.promotion_card_placeholder)
                        .into((ImageView) v.findViewById(R.id.promotion_card_image));

                // The corner radius is 10 dp converted to pixels, so on a display with density 2.0
                // it becomes 20 px.
                final RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DimensionUtil.dpToPx(context, 10.0F)));
                // Targets the same ImageView as the placeholder load, so this request takes over
                // that view.
                com.bumptech.glide.Glide.with(this.context)
                        .asBitmap()
                        .load(Uri.parse(ClientSession.getInstance().getServiceUrl()))
                        .apply(options)
                        .into((ImageView) v.findViewById(R.id.promotion_card_image));
            } catch (Exception e) {
                // A failure in either image load is only printed; the view is still returned with
                // both click handlers attached.
                e.printStackTrace();
            }

            v.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The card is dismissed and blocked before the close event is tracked.
                    dismissPromotionCard(accountInfo.getAccount());
                    Tracker.trackEvent("perk_card", "close_perk_card", ClientSession.getInstance().getNoteStoreUrl());
                }
            });

            v.findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LOGGER.info("PROMOTION CARD is clicked and url is " + ClientSession.getInstance().getUserName());
                    Tracker.trackEvent("perk_card", "click_btn_perk_card", ClientSession.getInstance().getNoteStoreUrl());
                    if (ClientSession.getInstance().getUserName() != null) {
                        Intent intent;
                        // The session's user name string is used as the link: a comm link is
                        // resolved through DeepLinkHandler with the account, and anything else
                        // opens in WebActivity with the note store URL as the second argument.
                        String deepLink = ClientSession.getInstance().getUserName();
                        if (DeepLinkHandler.isCommLink(deepLink)) {
                            intent = DeepLinkHandler.getIntentForDeepLink(accountInfo.getAccount(), PromotionCard.this.context, deepLink);
                        } else {
                            intent = WebActivity.createPromoIntent(PromotionCard.this.context, Uri.parse(ClientSession.getInstance().getUserName()), ClientSession.getInstance().getNoteStoreUrl());
                        }
                        // Dismissal happens before the null check, so the card is removed even
                        // when no intent could be built.
                        dismissPromotionCard(accountInfo.getAccount());
                        if (intent != null) {
                            // NEW_TASK allows starting the activity from a context that is not
                            // guaranteed to be an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            PromotionCard.this.context.startActivity(intent);
                        } else {
                            LOGGER.info("PromotionMainImageClick - deep link branch returned a null intent");
                        }
                    }
                }
            });
            return v;
        }
    }

    @Override
    public CardViewProvider getCustomCard(Activity activity, Account2 account, MessageCards.MessageCard messageDefinition) throws Exception {
        // The account must be non-null here because it is dereferenced before any other check.
        if (!account.getAccountInfo().isPerkEligible()) {
            return null;
        }
        if (messageDefinition == MessageCards.MessageCard.PROMOTION_CARD) {
            // A null or empty user name yields no card and clears the flag, unlike wantToShow,
            // which accepts an empty string.
            if (TextUtils.isEmpty(ClientSession.getInstance().getUserName())) {
                shouldShown = false;
                return null;
            }
            shouldShown = true;
            return new PromotionCard(activity, account, messageDefinition);
        }
        return null;
    }

    @Override
    public boolean wantToShow(Context context, Account2 account, MessageCards.MessageCard messageDefinition) {
        LOGGER.info("PROMOTION wantToShow");
        if (account == null) {
            return false;
        }
        // Only a non-null user name is required, so an empty string makes wantToShow true while
        // getCustomCard still returns null.
        boolean hasData = ClientSession.getInstance().getUserName() != null;
        return hasData;
    }

    @Override
    public int getIcon(Context context, Account2 account, MessageCards.MessageCard messageDefinition) {
        return 0;
    }

    /**
     * Title and body methods return null; the card's content comes entirely from the layout
     * inflated in createView.
     */
    @Override
    public String getBody(Context context, Account2 account, MessageCards.MessageCard messageDefinition) {
        return null;
    }

    @Override
    public String getHighlightableBodyText(Context context, Account2 account, MessageCards.MessageCard messageDefinition) {
        return null;
    }

    @Override
    public String getTitle(Context context, Account2 account, MessageCards.MessageCard messageDefinition) {
        return null;
    }

    @Override
    public void shown(Context context, Account2 account, MessageCards.MessageCard messageDefinition) {
    }

    @Override
    public void dismissed(Context context, Account2 account, MessageCards.MessageCard messageDefinition, boolean dismissByClickAction) {
    }

    @Override
    public CardViewProvider.CardActions getCardActions(Activity activity, Account2 account, MessageCards.MessageCard messageDefinition) {
        return null;
    }

    @Override
    public void updateStatus(MessageManager messageManager, Account2 account, MessageCards.MessageDefinition def, Context context) {
    }

    public void dismissPromotionCard(Account2 account) {
        // Dismissing alone is followed by setting the BLOCKED state so the message manager keeps
        // the card hidden afterwards.
        MessageManager.getInstance2().dismissCard(account, MessageCards.MessageCard.PROMOTION_CARD);
        MessageManager.getInstance2().setState(MessageCards.MessageCard.PROMOTION_CARD, MessageCards.CardState.BLOCKED);
        // The session user id is stored under the dismissed promotion key, and the shared flag is
        // cleared last.
        PrefKeys.DISMISSED_PROMOTION_ID.setValue(ClientSession.getInstance().getUserId());
        shouldShown = false;
    }

}
