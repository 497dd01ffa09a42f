/*
 * Keeps an authenticated connection to the note store that holds a notebook shared from another
 * account, acting for the logged-in session. The constructor takes the store and web URLs from the
 * linked notebook, derives the utility URL, and then authenticates. refreshAuthentication swaps
 * the owner session's token for one scoped to the shared notebook, and replaces the user, URLs and
 * token together under mUserStoreLock. emailNote reads the note from the local linked-notes table
 * and sends it through the owner session's connection. getLinkInfo finds the notebook guid
 * locally, or else through the shared notebook, and then fetches that notebook.
 */
package com.evernote.client;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.publicinterface.ScannableUris;
import com.evernote.thrift.TException;

import account3.LinkedNotebook;
import account3.Note;
import api.auth.AuthTokenResult;
import app.notestore.NoteEmailParameters;
import app.notestore.NoteStoreClient;
import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;
import logging2.TagLogger;

import java.io.IOException;
import java.util.List;

public class LinkedNoteStoreClient extends BaseSession {
    protected static final TagLogger LOGGER = TagLogger.forTag(LinkedNoteStoreClient.class.getSimpleName());

    /**
     * The shared notebook this client serves; its shared-notebook global id and URI decide what
     * refreshAuthentication does, and its guid scopes the local note lookup in emailNote.
     */
    private LinkedNotebook mLinkedNotebook;
    protected Context mContext;
    protected EvernoteSession mEvernoteSession;

    /**
     * Store URLs start as the owner session's and are replaced by the linked notebook's own when
     * one is given, so authentication goes to the notebook's store. refreshAuthentication runs
     * last because it reads mLinkedNotebook, and any exception it throws escapes the constructor.
     */
    public LinkedNoteStoreClient(Context context, LinkedNotebook linkedNotebook, EvernoteSession session) throws TException, ClientVersionChecker.UnsupportedClientVersionException, AccountLimitsException, UserInfo, AuthInfo {
        super(session.getServiceUrl(), session.getUserStoreUrl());
        mLinkedNotebook = linkedNotebook;
        mEvernoteSession = session;
        if (linkedNotebook != null) {
            mNoteStoreUrl = linkedNotebook.getNoteStoreUrl();
            mWebPrefixUrl = linkedNotebook.getWebApiUrlPrefix();
            updateUtilityUrl();
        }
        mContext = context;
        refreshAuthentication();
    }

    /**
     * Looks the note up in the local linked-notes table by note guid and linked notebook guid and
     * converts the first matching row. Returns null when no account is logged in, when no row
     * matches, or when loading throws IOException; the last two cases are logged. The cursor is
     * closed on every path.
     */
    private Note findLinkedNote(String linkedNoteGuid, String linkedNotebookGuid) {
        Account2 account = getLoggedInAccount();
        if (account == null) {
            return null;
        }
        Cursor cursor = null;
        Note retval = null;
        try {
            cursor = account.getTagProvider().query(ScannableUris.LinkedNotes.linkedNotesUri, null,
                "guid=? AND linked_notebook_guid=?",
                new String[]{linkedNoteGuid, linkedNotebookGuid}, null);
            if (cursor != null && cursor.moveToFirst()) {
                retval = SyncService.noteFromCursor(account, cursor, true);
            } else {
                LOGGER.error("linked note not found: " + linkedNoteGuid + ", from linked notebook: " +
                    linkedNotebookGuid);
            }
        } catch (IOException e) {
            LOGGER.error("Unable to load linked note: " + linkedNoteGuid + ", from linked notebook: " +
                linkedNotebookGuid, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retval;
    }

    /**
     * Sets the utility endpoint to the web prefix plus "utility", adding a slash only if the
     * prefix lacks one, so prefixes "a" and "a/" both give "a/utility". A utility URL that already
     * starts with the current prefix is kept, so it is rebuilt only when it is unset or the prefix
     * has changed.
     */
    private void updateUtilityUrl() {
        if (mUtilityUrl == null || !mUtilityUrl.startsWith(mWebPrefixUrl)) {
            mUtilityUrl = mWebPrefixUrl;
            if (!mUtilityUrl.endsWith("/")) {
                mUtilityUrl += "/";
            }
            mUtilityUrl += "utility";
        }
    }

    @Override
    public void emailNote(String noteGuid, List<String> toAddr, List<String> ccAddr, String subject, String message) throws AccountLimitsException, UserInfo, AuthInfo, TException {
        // The note comes from local storage, not the server; when it is not found, the request
        // carries a null note.
        Note note = findLinkedNote(noteGuid, mLinkedNotebook.getGuid());
        NoteEmailParameters request = new NoteEmailParameters();
        request.setNote(note);
        request.setToAddresses(toAddr);
        request.setCcAddresses(ccAddr);
        request.setSubject(subject);
        request.setMessage(message);

        // The send uses the owner session's connection and token, not this client's, and the
        // holder is released even when the call throws.
        ThriftClientHolder holder = null;
        try {
            holder = mEvernoteSession.getSyncConnection();
            ((NoteStoreClient) holder.getClient()).emailNote(mEvernoteSession.getAuthenticationToken(), request);
        } finally {
            if (holder != null) {
                holder.release();
            }
        }
    }

    @Override
    public NotebookShareInfo getLinkInfo(LinkedNotebook linkedNotebook) throws AccountLimitsException, TException, UserInfo, AuthInfo {
        NotebookShareInfo notebookShareInfo;
        NoteStoreCache connection = null;
        try {
            connection = getSyncConnection();
            NoteStoreClient noteStore = connection.getClient();
            // A locally stored notebook guid for this linked notebook skips the shared-notebook
            // lookup. With no logged-in account or no local match, the guid comes from the shared
            // notebook bound to this client's token.
            String notebookGuid = null;
            if (getLoggedInAccount() != null) {
                notebookGuid = getLoggedInAccount().getNotebookProvider().getLinkedNotebookGuid(linkedNotebook.getGuid());
            }
            notebookShareInfo = new NotebookShareInfo(linkedNotebook);

            if (notebookGuid == null) {
                notebookShareInfo.sharedNotebook =
                    noteStore.getSharedNotebookByAuth(getAuthenticationToken());
                notebookGuid = notebookShareInfo.sharedNotebook.getNotebookGuid();
            }
            notebookShareInfo.notebook = noteStore.getNotebook(getAuthenticationToken(), notebookGuid);
        } finally {
            if (connection != null) {
                connection.release();
            }
        }
        return notebookShareInfo;
    }

    @Nullable
    @Override
    protected Account2 getLoggedInAccount() {
        return mEvernoteSession.getLoggedInAccount();
    }

    @Override
    public boolean needReauthentication() {
        // Reauthentication is needed when either the owner session or this client's
        // shared-notebook token needs it.
        return mEvernoteSession.needReauthentication() || super.needReauthentication();
    }

    @Override
    public void refreshAuthentication() throws AccountLimitsException, UserInfo, TException, AuthInfo {
        // The lock keeps other users of mUserStoreLock from seeing the token, user and URLs half
        // replaced.
        synchronized (mUserStoreLock) {
            if (mLinkedNotebook.isSetSharedNotebookGlobalId()) {
                ThriftClientHolder holder = null;
                try {
                    holder = getSyncConnection();
                    AuthTokenResult result = ((NoteStoreClient) holder.getClient()).authenticateToSharedNotebook(
                        mLinkedNotebook.getSharedNotebookGlobalId(), mEvernoteSession.getAuthenticationToken());
                    // Stores the remaining lifetime rather than an absolute time: an expiration of
                    // 5000 with a server time of 2000 gives 3000.
                    setAuthExpired(result.getExpiration() - result.getCurrentTime());
                    mUser = result.getUser();
                    mNoteStoreUrl = result.getNoteStoreUrl();
                    // The new web prefix must be in place before updateUtilityUrl so that the
                    // utility URL follows it; userInfoUpdated runs only after every field has been
                    // set.
                    mWebPrefixUrl = result.getWebApiUrlPrefix();
                    mAuthToken = result.getAuthenticationToken();
                    storeUrls(result.getUrls());
                    updateUtilityUrl();
                    userInfoUpdated();
                } finally {
                    if (holder != null) {
                        holder.release();
                    }
                }
            } else if (TextUtils.isEmpty(mLinkedNotebook.getUri())) {
                //we cannot authenticate to account without a global id or share key
                LOGGER.debug("share key is null, throwing an exception");
                // Reached only when there is neither a global id nor a URI. With a URI but no
                // global id, the method returns without touching the current credentials.
                throw new AccountLimitsException();
            }
        }
    }
}
