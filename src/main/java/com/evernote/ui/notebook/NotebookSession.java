/*
 * Opens a note-store connection for one notebook and sends notebook, sharing and publishing
 * requests through it. The constructor fetches the account's session and, for a linked notebook,
 * swaps in the linked notebook's session and guid. Each request then passes that session's
 * authentication token and the resolved guid to the connection's client.
 */
package com.evernote.ui.notebook;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.evernote.client.Account2;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.NotebookShareInfo;
import com.evernote.client.NoteStoreCache;

import app.notestore.ManageNotebookSharesParameters;
import app.notestore.SharingInfo;
import app.notestore.ManageNotebookSharesResponse;

import account3.Notebook;

import logging2.TagLogger;

public class NotebookSession {

    protected static final TagLogger LOG = TagLogger.forTag(NotebookSession.class.getSimpleName());

    private String sharedNotebookGuid = null;
    private String notebookGuid = null;
    private boolean linked = false;
    private BaseSession session = null;
    private NoteStoreCache syncConnection = null;
    private final Account2 account;
    private Context context;

    enum NameCheck {
        OK, TOO_LONG, EMPTY
    }

    /**
     * Delegates with no share info, so for a linked notebook the info is looked up from the
     * notebook provider.
     */
    public NotebookSession(Context context, Account2 account, String notebookGuid, boolean linked) throws Exception {
        this(context, account, notebookGuid, linked, null);
    }

    /**
     * Null or empty gives EMPTY, more than 200 characters gives TOO_LONG, and anything else gives
     * OK. For example, a 201-character name is TOO_LONG and a 200-character one is OK.
     */
    public static NameCheck validateName(String name) {
        if (TextUtils.isEmpty(name) || name == null) {
            return NameCheck.EMPTY;
        } else {
            if (name.length() > 200) {
                return NameCheck.TOO_LONG;
            } else {
                return NameCheck.OK;
            }
        }
    }

    public NotebookSession(Context context, Account2 account, String notebookGuid, boolean linked, NotebookShareInfo sharedNotebook) throws Exception {
        this.notebookGuid = notebookGuid;
        this.account = account;
        this.linked = linked;
        this.context = context;

        session = EvernoteService.getSession2(context, account.getAccountInfo());
        // For a linked notebook, the guid passed in is kept as sharedNotebookGuid and replaced by
        // the share info's guid. A supplied share info first has its linkedNotebook re-linked
        // through the session. The session must be an EvernoteSession here, or the casts throw.
        if (this.linked) {
            sharedNotebookGuid = this.notebookGuid;
            if (sharedNotebook == null) {
                sharedNotebook = account.getNotebookProvider().getLinkedNotebookInfo(this.notebookGuid);
            } else {
                sharedNotebook.linkedNotebook = ((EvernoteSession) session).linkSharedNotebook(sharedNotebook.linkedNotebook);
            }
            session = ((EvernoteSession) session).getLinkedNotebookSession(this.context, sharedNotebook.linkedNotebook);
            this.notebookGuid = sharedNotebook.guid;
        }

        syncConnection = session.getSyncConnection();
    }

    @WorkerThread
    public void syncNow() {
        // Only releases the cached connection; nothing else is synced here.
        if (syncConnection != null) {
            syncConnection.release();
        }
    }

    public Notebook getNotebook() throws Exception {
        return syncConnection.getClient().getNotebook(session.getAuthenticationToken(), notebookGuid);
    }

    public SharingInfo getSharingInfo() throws Exception {
        return syncConnection.getClient().getNotebookShares(session.getAuthenticationToken(), notebookGuid);
    }

    public ManageNotebookSharesResponse updateNotebook(ManageNotebookSharesParameters notebookUpdate) throws Exception {
        // Overwrites the guid in the caller's parameter object with this session's notebook guid
        // before sending.
        notebookUpdate.setNotebookGuid(notebookGuid);
        return syncConnection.getClient().manageNotebookShares(session.getAuthenticationToken(), notebookUpdate);
    }

    public void setRestricted(boolean restricted) throws Exception {
        syncConnection.getClient().unpublishNotebook(session.getAuthenticationToken(), notebookGuid, restricted);
    }

    public int applyNotebookChanges(Notebook notebook) throws Exception {
        return syncConnection.getClient().updateNotebook(session.getAuthenticationToken(), notebook);
    }
}
