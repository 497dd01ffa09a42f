/*
 * Plugs the internal-app dialog into the card trigger flow: wantToShow decides eligibility,
 * showDialog launches the activity, and updateStatus records nothing.
 */
package com.evernote.messages;

import android.content.Context;
import android.content.Intent;

import com.evernote.Evernote;
import com.evernote.client.Account2;

/**
 * Offers the employee dialog only when Evernote.isRestrictedBuild() is true and the account is marked
 * internal.
 */
public class EvernoteEmployeeDialogProducer implements CardTriggerHandler {

    @Override
    public boolean wantToShow(Context context, Account2 account, Trigger trigger) {
        if (!Evernote.isRestrictedBuild()) {
            return false;
        }

        // Uses this account's own internal mark rather than the any-account flag.
        final boolean internalUser = account.getAccountInfo().isInternalUser();

        return internalUser;
    }

    @Override
    public boolean showDialog(Context context, Account2 account, MessageCards.DialogType.DialogTypeMarker dialogKey) {
        Intent intent = new Intent(context, EvernoteEmployeeDialogActivity.class);
        context.startActivity(intent);
        // Reports success as soon as the activity is started and ignores the dialog key.
        return true;
    }

    @Override
    public void updateStatus(MessageManager mm, Account2 mAccountInfo, MessageCards.MessageDefinition def, Context context) {
    }
}
