/*
 * Note store client that borrows an existing EvernoteSession. Its constructors copy the session's
 * URLs, user and token into the BaseSession fields, and its logged-in account comes from that
 * session. emailNote looks the note up in the account's local note table, then sends it through
 * the session's sync connection. Authentication is never refreshed: needReauthentication reports
 * false and refreshAuthentication does nothing.
 */
package com.evernote.client;

import android.content.Context;
import android.database.Cursor;

import account3.Note;
import androidx.annotation.Nullable;
import com.evernote.client.ClientVersionChecker.UnsupportedClientVersionException;
import com.evernote.thrift.TException;
import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;
import app.notestore.NoteEmailParameters;
import app.notestore.NoteStoreClient;
import logging2.TagLogger;

import java.util.List;

/**
 * Note store client that works on top of an existing {@link EvernoteSession}, using its sync
 * connection and logged-in account. It never needs re-authentication.
 */
public class SessionNoteClient extends BaseSession {

    protected static final TagLogger LOGGER = TagLogger.forTag(LinkedNoteStoreClient.class.getSimpleName());
    protected EvernoteSession mEvernoteSession;
    protected Context mContext;

    /**
     * Uses the session's own authentication token; the four-argument constructor does the work.
     */
    public SessionNoteClient(Context context, String noteStoreUrl, EvernoteSession session)
            throws TException, UnsupportedClientVersionException, AccountLimitsException, UserInfo, AuthInfo {
        this(context, noteStoreUrl, session, session.getAuthenticationToken());
    }

    /**
     * Returns the note built from the first local row whose guid matches. It returns null when
     * there is no logged-in account, no row matches, or the query or conversion throws; failures
     * are logged, not rethrown, and the cursor is closed in every case.
     */
    private Note findLinkedNote(String linkedNoteGuid) {
        Account2 account = getLoggedInAccount();
        if (account == null) {
            return null;
        }
        Cursor cursor = null;
        Note note = null;
        try {
            cursor = account.getTagProvider().query(com.evernote.publicinterface.ScannableUris.Notes.notesUri,
                    null, "guid=?",
                    new String[]{linkedNoteGuid}, null);
            if (cursor != null && cursor.moveToFirst()) {
                note = SyncService.noteFromCursor(account, cursor, true);
            } else {
                LOGGER.error("linked note not found: " + linkedNoteGuid);
            }
        } catch (Exception e) {
            LOGGER.error("Unable to load linked note: " + linkedNoteGuid, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return note;
    }

    @Override
    public void emailNote(
            String linkedNoteContentHash, List<String> toAddress, List<String> ccAddress,
            String title, String message) throws AccountLimitsException, UserInfo, AuthInfo, TException {
        // The first argument is passed as the guid; if no note is found, the parameters carry a
        // null note and the request is still sent.
        Note note = findLinkedNote(linkedNoteContentHash);
        NoteEmailParameters p = new NoteEmailParameters();
        p.setNote(note);
        p.setToAddresses(toAddress);
        p.setCcAddresses(ccAddress);
        p.setSubject(title);
        p.setMessage(message);
        ThriftClientHolder<NoteStoreClient> holder = null;
        try {
            // Sends with the session's token rather than mAuthToken. The holder is released in
            // finally, so the connection closes even when the call throws; the null check covers
            // getSyncConnection itself failing.
            holder = mEvernoteSession.getSyncConnection();
            holder.getClient().emailNote(mEvernoteSession.getAuthenticationToken(), p);
        } finally {
            if (holder != null) {
                holder.release();
            }
        }
    }

    @Nullable
    @Override
    protected Account2 getLoggedInAccount() {
        return mEvernoteSession.getLoggedInAccount();
    }

    public SessionNoteClient(
            Context context, String noteStoreUrl, EvernoteSession session, String authToken)
            throws TException, UnsupportedClientVersionException, AccountLimitsException, UserInfo, AuthInfo {
        super(session.getServiceUrl(), session.getUserStoreUrl());
        mEvernoteSession = session;
        mNoteStoreUrl = noteStoreUrl;
        // noteStoreUrl must contain "notestore", since indexOf returns -1 otherwise and substring
        // throws. For a URL ending in /shard/s1/notestore, the prefix is everything up to and
        // including /shard/s1/.
        mWebPrefixUrl = noteStoreUrl.substring(0, noteStoreUrl.indexOf("notestore"));
        mUser = mEvernoteSession.getUser();
        mAuthToken = authToken;
        mUtilityUrl = mEvernoteSession.mUtilityUrl;
        mContext = context;
    }

    @Override
    public boolean needReauthentication() {
        return false;
    }

    @Override
    public void refreshAuthentication() throws AccountLimitsException, UserInfo, TException, AuthInfo {
        // Intentionally left empty, no refreshing necessary for instances of this class.
    }

}
