package com.evernote.client;

import androidx.annotation.Nullable;

import com.evernote.Evernote;

/**
 * Starts a sync that brings in the account's messages and the notes and notebooks shared in them.
 * It goes through SyncService as a manual sync of that one account.
 */
public final class MessageSyncService {

    private MessageSyncService() {
    }

    /**
     * A null account syncs every logged-in account, as SyncService does.
     */
    public static boolean requestSync(@Nullable Account2 account) {
        return SyncService.requestSync(Evernote.getAppContext(),
                new SyncService.SyncOptions(account, false, SyncService.SyncReason.MANUAL, false),
                "message sync, " + MessageSyncService.class.getName());
    }
}
