/*
 * Provides the welcome message cards: it wants to show every card and supplies no title, body,
 * icon or custom view, so cards differ only in their actions. WELCOME_CAMERA gets a camera button,
 * WELCOME_USE_NOTEBOOKS an open-drawer button, and other cards get no actions.
 */
package com.evernote.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.messages.CardViewProvider;
import com.evernote.messages.MessageCardProvider;
import com.evernote.messages.MessageCards.CardState;
import com.evernote.messages.MessageCards.MessageCard;
import com.evernote.messages.MessageCards.MessageDefinition;
import com.evernote.messages.MessageManager;
import com.evernote.note.composer.NewNoteActivity;

import logging2.TagLogger;

public class WelcomeCards implements MessageCardProvider {
    protected static final TagLogger LOGGER = TagLogger.forClass(WelcomeCards.class);

    @Override
    public void updateStatus(MessageManager manager, Account2 account, MessageDefinition message, Context activity) {
    }

    /**
     * True for every card and account.
     */
    @Override
    public boolean wantToShow(Context context, Account2 account, MessageCard message) {
        return true;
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
    public String getHighlightableBodyText(Context context, Account2 account, MessageCard message) {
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
            case WELCOME_CAMERA:
                return new CardViewProvider.CardActions() {
                    @Override
                    public String getText(int position) {
                        // Only position 0 has a label; other positions give null.
                        switch (position) {
                            case 0:
                                return activity.getString(R.string.camera);
                            default:
                                return null;
                        }
                    }

                    @Override
                    public boolean handleClick(int position) {
                        switch (position) {
                            case 0:
                                // Starts the CreateSnapshot tutorial, opens NewNoteActivity with
                                // NOTE_TYPE 1 and ACTION_CAUSE 3, then marks the card COMPLETE;
                                // returns false, unlike the notebooks action.
                                TutorialManager.INSTANCE.startTutorial(account, TutorialManager.TutorialId.CreateSnapshot);
                                Intent intent = new Intent(activity, NewNoteActivity.class);
                                intent.putExtra("NOTE_TYPE", 1);
                                intent.putExtra("ACTION_CAUSE", 3);
                                activity.startActivity(intent);
                                MessageManager.getInstance2().setState(MessageCard.WELCOME_CAMERA, CardState.COMPLETE);
                                return false;
                            default:
                                return false;
                        }
                    }

                    @Override
                    public int size() {
                        return 1;
                    }
                };
            case WELCOME_USE_NOTEBOOKS :
                return new CardViewProvider.CardActions() {
                    @Override
                    public String getText(int position) {
                        return activity.getString(R.string.open_navigation_drawer);
                    }

                    @Override
                    public boolean handleClick(int position) {
                        // Same flow as the tutorial card: the open-drawer step runs and the card
                        // completes only if the step loads.
                        Tutorial.TutorialStep tutorialStep = TutorialManager.INSTANCE.loadStep(Tutorial.TutorialStepId.OPEN_DRAWER);
                        if (tutorialStep != null) {
                            tutorialStep.execute();
                            MessageManager.getInstance2().setState(message, CardState.COMPLETE);
                        }
                        return true;

                    }

                    @Override
                    public int size() {
                        return 1;
                    }
                };
            default:
        }

        // Cards without a case get no actions.
        return null;
    }
}
