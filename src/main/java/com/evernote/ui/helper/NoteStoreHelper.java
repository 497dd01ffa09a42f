package com.evernote.ui.helper;

import com.evernote.client.Account2;

import account3.LinkedNotebook;

/**
 * Finds the notebook a note is in and the note store that serves it. A note in a linked notebook
 * is served by that notebook's note store; any other note by the account's own note store.
 */
public final class NoteStoreHelper {

    private NoteStoreHelper() {
    }

    /** The notebook a note is in. */
    public static final class NotebookRef {
        public final String notebookGuid;

        NotebookRef(String notebookGuid) {
            this.notebookGuid = notebookGuid;
        }
    }

    /** The note store that serves a notebook. */
    public static final class NoteStoreRef {
        private final String noteStoreUrl;

        NoteStoreRef(String noteStoreUrl) {
            this.noteStoreUrl = noteStoreUrl;
        }

        public String getNoteStoreUrl() {
            return noteStoreUrl;
        }
    }

    /** The personal notes are looked at first, then the linked ones (NoteHelper.getNotebookGuid). */
    public static NotebookRef findNotebook(Account2 account, String noteGuid) {
        return new NotebookRef(account.getSearchHelper().getNotebookGuid(noteGuid));
    }

    public static NoteStoreRef getNoteStore(String notebookGuid, String noteGuid, Account2 account) {
        LinkedNotebook linkedNotebook = account.getTagProvider().findNotebookForLinkedNote(noteGuid);
        if (linkedNotebook != null) {
            return new NoteStoreRef(linkedNotebook.getNoteStoreUrl());
        }
        return new NoteStoreRef(account.getAccountInfo().getNoteStoreUrl());
    }
}
