/*
 * Supplies the rich-links message card, as a MessageCardProvider. updateStatus ties the card's
 * state to whether the RICH_LINKS premium feature is allowed for the account. wantToShow hides the
 * card while the network is unreachable, and getCardActions gives it a single View action. The
 * text, icon and custom-card methods return null or 0.
 */
package com.evernote.messages;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.ServiceLocator;

import logging2.TagLogger;

public class RichLinkMessages
        implements MessageCardProvider
{
    protected static final TagLogger LOGGER = TagLogger.forClass(RichLinkMessages.class);

    /**
     * Shared by every action object this provider creates, so a new click replaces the dialog from
     * an earlier one.
     */
    protected ProgressDialog mProgressDialog;

    public RichLinkMessages()
    {

    }

    /**
     * Blocks the card when the feature is not allowed. Once allowed, a BLOCKED card returns to
     * NOT_SHOWN so it can be offered again; any other state is left as is.
     */
    @Override
    public void updateStatus(MessageManager manager, Account2 account,
                             MessageCards.MessageDefinition card, Context context)
    {
        if (!ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.RICH_LINKS, account))
        {
            LOGGER.debug("updateStatus - RICH_LINKS feature is not enabled; setting card status to BLOCKED");
            manager.setState(card, MessageCards.CardState.BLOCKED);
        }
        else if (manager.getState(card) == MessageCards.CardState.BLOCKED)
        {
            LOGGER.debug("updateStatus - for RICH_LINKS card setting state to NOT_SHOWN");
            manager.setState(card, MessageCards.CardState.NOT_SHOWN);
        }
    }

    /**
     * Network reachability is the only condition checked; the card id is used just for logging.
     */
    @Override
    public boolean wantToShow(Context context, Account2 account, MessageCards.MessageCard card)
    {
        boolean showCard = true;

        if (AppHelper.isNetworkUnreachable(context))
        {
            LOGGER.debug("wantToShow - network unreachabled for card id = " + card.getId());
            showCard = false;
        }

        return showCard;
    }

    @Override
    public String getTitle(Context context, Account2 account, MessageCards.MessageCard card)
    {
        return null;
    }

    @Override
    public String getBody(Context context, Account2 account, MessageCards.MessageCard card)
    {
        return null;
    }

    @Override
    public String getHighlightableBodyText(Context context, Account2 account, MessageCards.MessageCard card)
    {
        return null;
    }

    @Override
    public int getIcon(Context context, Account2 account, MessageCards.MessageCard card)
    {
        return 0;
    }

    @Override
    public CardViewProvider getCustomCard(Activity activity, Account2 account, MessageCards.MessageCard card) throws Exception
    {
        return null;
    }

    @Override
    public void shown(Context context, Account2 account, MessageCards.MessageCard card)
    {
        LOGGER.debug("shown - called for card = " + card.getId());
    }

    @Override
    public void dismissed(Context context, Account2 account, MessageCards.MessageCard card, boolean neverShowThisCardAgain)
    {
        LOGGER.debug("dismissed - called for card = " + card.getId());
    }

    @Override
    public CardViewProvider.CardActions getCardActions(final Activity activity, Account2 account, MessageCards.MessageCard card)
    {
        // One row, index 0, labelled View; getText returns null for any other row.
        CardViewProvider.CardActions rv = new CardViewProvider.CardActions()
        {
            @Override
            public int size()
            {
                return 1;
            }

            @Override
            public String getText(int row)
            {
                switch (row)
                {
                    case 0:
                    {
                        return activity.getString(R.string.view);
                    }
                }

                return null;
            }

            // Dismisses a still-visible earlier dialog before showing a new loading dialog, then
            // reports the click as handled by returning true.
            @Override
            public boolean handleClick(int row)
            {
                if (mProgressDialog != null && mProgressDialog.isShowing())
                {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = new ProgressDialog(activity);
                mProgressDialog.setMessage(activity.getResources().getString(R.string.loading));
                mProgressDialog.show();

                LOGGER.debug("getCardActions/actionTaken - called");
                return true;
            }
        };

        return rv;
    }
}
