/*
 * Decides when the app-update dialog appears and prepares state before starting it. wantToShow
 * answers yes only for activity triggers, and only when the update prompt is not disabled, the app
 * is not initializing, the version threshold has changed and the installed version is below it.
 * showDialog stores the split-test threshold, resets the UPDATE_TO_LATEST card, then starts
 * AppUpdateDialogActivity; updateStatus does nothing.
 */
package com.evernote.messages;

import android.content.Context;
import android.content.Intent;

import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.client.Account2;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.SplitTestManager;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.ServiceLocator;

/**
 * Shows an update dialog; the APP_VERSION_THRESHOLD split test value is stored in preferences.
 */
public class AppUpdateDialogProducer implements CardTriggerHandler {

    @Override
    public boolean wantToShow(Context context, Account2 acct, Trigger type) {
        if (CardTriggerHandler.activityTriggers.contains(type) && !ServiceLocator.features().isUpdatePromptDisabled()
                && !Evernote.isInitializing() && AppHelper.hasVersionThresholdChanged()) {
            return AppHelper.isBelowVersionThreshold(context);
        }
        return false;
    }

    @Override
    public void updateStatus(MessageManager messageManager, Account2 account, MessageCards.MessageDefinition state, Context context) {
    }

    @Override
    public boolean showDialog(Context context, Account2 account, MessageCards.DialogType.DialogTypeMarker msg) {
        String versionThreshold = SplitTestManager.getSplitTest()
                .getValueInternal(GtmExperiment.APP_VERSION_THRESHOLD, true, false);
        // The threshold fetched from the split test is written to preferences before the dialog
        // starts.
        PreferenceStore.writeString("APP_VERSION_THRESHOLD", versionThreshold);

        MessageManager messageManager = MessageManager.getInstance2();
        MessageCards.MessageCard card = MessageCards.MessageCard.UPDATE_TO_LATEST;
        // Resetting both the state and the count re-arms the update card, so it can be shown again
        // up to its max count after this dialog.
        messageManager.setState(card, MessageCards.CardState.NOT_SHOWN);
        messageManager.setCount(card, 0);

        Intent intent = new Intent(context, AppUpdateDialogActivity.class);
        context.startActivity(intent);

        return true;
    }
}
