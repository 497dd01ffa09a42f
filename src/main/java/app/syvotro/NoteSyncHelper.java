/*
 * Moves single notes between the service and the local store for one account. downloadNote and
 * fetchNote read a note through a shared result spec that leaves out content and resource data.
 * updateLocalNote writes a fetched note through the personal, linked or business path and, if the
 * note is not in use, clears its cached HTML and, for noteshelf notes, its ENML before fetching it
 * again. updateServerNote uploads a dirty note and reports the outcome by ordered broadcast. Edit
 * locks from EditLockManager surround each dirty check, ENML clear and upload, and each sync
 * connection taken here is released in a finally block.
 */
package app.syvotro;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.BaseSession;
import com.evernote.client.BusinessSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkedNoteStoreClient;
import com.evernote.client.LocalNoteStore;
import com.evernote.client.NoteStoreCache;
import com.evernote.client.SyncService;
import com.evernote.client.ThriftClientHolder;
import com.evernote.provider.ProviderUtils;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.util.ServiceLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.notestore.NoteResultSpec;
import app.notestore.NoteStoreClient;

import account3.LinkedNotebook;
import account3.Note;
import account3.NotebookRestrictions;

import notebook.RemoteNotebook;

import app.note.persist.EditLockManager;
import app.scan.ScannableIntentKt;

import logging2.TagLogger;

public class NoteSyncHelper {
    protected static final TagLogger log =
        TagLogger.forTag(NoteSyncHelper.class.getSimpleName());

    private static NoteSyncHelper instance = new NoteSyncHelper();
    /**
     * Changed only in the static block below. It asks for shared notes and leaves out content,
     * resource data, alternate data and recognition, so both fetch methods return note metadata
     * only.
     */
    private static final NoteResultSpec  contentFilter = new NoteResultSpec();
    static {
        contentFilter.setIncludeSharedNotes(true);
        contentFilter.setIncludeContent(false);
        contentFilter.setIncludeResourcesAlternateData(false);
        contentFilter.setIncludeResourcesData(false);
        contentFilter.setIncludeResourcesRecognition(false);
    }

    public static NoteSyncHelper getInstance(){
        return instance;
    }

    /**
     * Finds the session that owns the note through PermissionsHelper, borrows that session's sync
     * connection and fetches the note with contentFilter. The null check lets the finally block
     * run safely when getSyncConnection itself throws, and the connection is released even if the
     * fetch fails.
     */
    public Note downloadNote(
            @NonNull Account2 account,
            String guid)
            throws Exception {

        log.debug("lock:downloadNote: downloading note from server guid ="+guid);
        BaseSession session = PermissionsHelper.getSession(guid, account);

        ThriftClientHolder clientHolder = null;
        try {
            clientHolder = session.getSyncConnection();
            return ((NoteStoreClient) clientHolder.getClient()).getNoteWithResultSpec(
                session.getAuthenticationToken(),
                guid,
                contentFilter);

        } finally {
            if (null != clientHolder) {
                clientHolder.release();
            }
        }
    }

    /**
     * Makes the same request as downloadNote over a caller-supplied cache and session, so the
     * caller owns that connection and nothing is released here.
     */
    public Note fetchNote(
        String guid,
        BaseSession session,
        NoteStoreCache cache
    ) throws Exception {

        return cache.getClient().getNoteWithResultSpec(
            session.getAuthenticationToken(),
            guid,
            contentFilter);
    }


    /**
     * Stores a note that was already fetched, choosing the store path from the flags. isBusiness
     * is tested first, so a note flagged both business and linked takes the business path.
     */
    public void updateLocalNote(@NonNull Account2 account,
                                String guid,
                                Note note,
                                boolean isLinked,
                                boolean isBusiness,
                                BaseSession session,
                                NoteStoreCache clientHolder,
                                String guidNotebook,
                                NotebookRestrictions restrictions,
                                boolean isNoteshelf,
                                String linkedNotebookGuid
    ) throws Exception {

        log.debug("lock:updateLocalnote: guid ="+guid
            +" linked ="+isLinked+" business ="+isBusiness);
        Context context = Evernote.getAppContext();
        // The LocalNoteStore update calls take a list, so the single note is wrapped in one.
        List<Note> notes = new ArrayList<>();
        notes.add(note);
        if (isBusiness) {
            Map<String, RemoteNotebook> notebooks = new HashMap<>();
            // blockingGet blocks the calling thread until the notebook lookup finishes. The map
            // then holds just that notebook, keyed by its own guid.
            RemoteNotebook remoteNotebook = account.getNotebookProvider().getRemoteNotebook(guidNotebook).blockingGet();
            notebooks.put(remoteNotebook.getGuid(), remoteNotebook);
            LocalNoteStore.updateBusinessNotes2(context, account, notes, notebooks, (BusinessSession) session);
        } else if(isLinked) {
            LocalNoteStore.updateLinkedNotes2(
                context, account, notes, guidNotebook, session, restrictions, linkedNotebookGuid);
        } else {
            LocalNoteStore.updateNotes2(account, notes, session, clientHolder);
        }

        // When isNoteInUse reports true, nothing is cleared or fetched again, so an open note
        // keeps its cached HTML and ENML.
        if( ! account.getSearchHelper().isNoteInUse(guid, isLinked) ) {
            ProviderUtils.clearHtml(account, guid, isLinked);
            if (isNoteshelf) {
                log.debug("clearing enml:"+guid);
                // The ENML is cleared under the edit lock for this guid, and the unlock runs even
                // if clearing throws.
                try {
                    EditLockManager.getInstance().lockEditing(guid);
                    ProviderUtils.clearEnmlForNote(account, guid, isLinked);
                } finally {
                    EditLockManager.getInstance().unlockEditing2(guid);
                }
                // After the clear, the note is fetched again: linked notes through
                // downloadLinkedNote, all others through syncNote with false.
                if (isLinked) {
                    account.getNoteProvider().downloadLinkedNote(guid);
                } else {
                    account.getNoteProvider().syncNote(guid, false);
                }
            }
        }
    }

    /**
     * Uploads the note only if it is dirty and the user may update its content; otherwise it
     * returns quietly without a broadcast. Either Boolean flag may be null. In that case both
     * flags are derived from the stored account type.
     */
    public void updateServerNote(@NonNull Account2 account, String guid, Boolean isLinked, Boolean isBusiness, boolean force)
            throws Exception {
        log.debug("lock:updateServernote: guid ="+guid+" linked ="+isLinked+" business ="+isBusiness);
        Context context = Evernote.getAppContext();
        // Resolve the note's account type when the caller did not supply it
        if( isLinked==null || isBusiness==null) {
            NoteListCursor.AccountType type = account.getSearchHelper().getNoteAccountType(guid);
            // LINKED sets linked true and business false. BUSINESS sets both true. Any other type
            // counts as personal. Both flags are overwritten even when only one was null.
            switch (type) {
                case LINKED:
                    isLinked = true;
                    isBusiness = false;
                    break;
                case BUSINESS:
                    isLinked = true;
                    isBusiness = true;
                    break;
                default:
                    isLinked = false;
                    isBusiness = false;
            }
        }

        boolean dirty;
        // The dirty flag is read under the edit lock, which is released right after the read and
        // taken again around the upload.
        try {
            EditLockManager.getInstance().lockEditing(guid);
            dirty = account.getSearchHelper().isNoteDirty(guid, isLinked);
        } finally {
            EditLockManager.getInstance().unlockEditing2(guid);
        }

        if (!dirty) {
            log.debug("lock:updateServerNote note is not dirty");
            return;
        }

        // See if we have permission to do updates
        Permissions permissions = PermissionsHelper.getPermissions(account, guid);
        // Returns without an exception or a broadcast, so the caller sees the same outcome as for
        // a note that is not dirty.
        if (permissions.noUpdateContent) {
            log.error("user does not have permissions to update this note.");
            return;
        }

        // This value picks both the session and the upload path. 0 is a personal sync and upload.
        // 1 is a linked upload through the session itself. 2 chooses the path by isLinked. Any
        // other value skips the upload but still broadcasts SYNC_DONE.
        int updateContentSession = permissions.updateContentSession;
        BaseSession session = PermissionsHelper.getSessionForType(updateContentSession, guid, account);
        NoteStoreCache clientHolder = null;
        try {
            clientHolder = session.getSyncConnection();
            // Metadata is synced before the upload: personal notebooks for type 0, or business
            // metadata for type 1 when the note is a business note.
            if (updateContentSession == 0) {
                SyncService.syncPersonalNotebooks(account, true, session, clientHolder);
            } else if (updateContentSession == 1) {
                if(isBusiness) {
                    SyncService.syncBusinessMetadata(account, (BusinessSession) session, clientHolder, true);
                }
            }
            // When the note has no business id and no notebook count, its notebooks are refreshed
            // first. Personal notebooks reuse the current connection. Linked notebooks use a
            // separate main-account session, whose connection is released here.
            if (account.getSearchHelper().getNoteBusinessId(guid) <= 0
                    && account.getSearchHelper().getNotebookCount(guid, isLinked) <= 0) {
                if (!isLinked) {
                    SyncService.syncPersonalNotebooks(account, true, session, clientHolder);
                } else {
                    EvernoteSession es = EvernoteService.getSession2(context, account.getAccountInfo());
                    NoteStoreCache lnClientHolder = null;
                    try {
                        lnClientHolder = es.getSyncConnection();
                        SyncService.syncLinkedNotebooks(account, true, true, es, lnClientHolder);
                    } finally {
                        if (null != lnClientHolder) {
                            lnClientHolder.release();
                        }
                    }
                }
            }

            log.debug("lock:updateServerNote now uploading note");
            try {
                // Only failures inside this block send SYNC_ERROR. Errors from the metadata syncs
                // above propagate without a broadcast. The edit lock is released in the inner
                // finally, before the connection is released in the outer one.
                EditLockManager.getInstance().lockEditing(guid);
                // dispatch to the appropriate update call
                if (updateContentSession == 0) {
                    SyncService.uploadNote(account, true, session, clientHolder, guid, force);
                } else if (updateContentSession == 1) {
                    // For type 1 the session itself must be a LinkedNoteStoreClient. It is passed
                    // as the linked client, with no separate session argument.
                    LinkedNotebook linkedNotebook = account.getTagProvider().findNotebookForLinkedNote(guid);
                    EvernoteSession es = EvernoteService.getSession2(context, account.getAccountInfo());
                    SyncService.uploadLinkedNote(account, linkedNotebook, true, (LinkedNoteStoreClient) session,
                        null, clientHolder, true, es, guid, force);
                } else if (updateContentSession == 2) {
                    // For type 2, a linked note gets a linked-notebook client opened from the main
                    // session, and the permissions session is passed alongside it. Other notes
                    // take the plain upload.
                    if(isLinked) {
                        LinkedNotebook linkedNotebook = account.getTagProvider().findNotebookForLinkedNote(guid);
                        EvernoteSession es = EvernoteService.getSession2(context, account.getAccountInfo());
                        LinkedNoteStoreClient lnClient = es.getLinkedNotebookSession(context, linkedNotebook);
                        SyncService.uploadLinkedNote(account, linkedNotebook, true, lnClient, session, clientHolder, true, es, guid, force);
                    } else{
                        SyncService.uploadNote(account, true, session, clientHolder, guid, force);
                    }
                }
                // The ordered broadcast carries the finish time, a success flag and the account
                // extras that the account manager adds.
                Intent intent = new Intent("com.obnevio.scannable.action.SYNC_DONE");
                intent.putExtra("time_finished", System.currentTimeMillis());
                intent.putExtra("success", true);
                ServiceLocator.accountManager().putAccountIntentExtra(intent, account);
                ScannableIntentKt.sendScannableOrderedBroadcast(context, intent);
            } catch (Exception e) {
                // A NoteConflictException is rethrown without a SYNC_ERROR broadcast, so the
                // caller handles conflicts. Other errors send their class name and message before
                // being rethrown.
                if (!(e instanceof NoteConflictException)) {
                    Intent intent = new Intent("com.obnevio.scannable.action.SYNC_ERROR");
                    intent.putExtra("type", e.getClass().getName());
                    intent.putExtra("message", e.getMessage());
                    intent.putExtra("time_finished", System.currentTimeMillis());
                    ServiceLocator.accountManager().putAccountIntentExtra(intent, account);
                    ScannableIntentKt.sendScannableOrderedBroadcast(context, intent);
                }
                throw e;
            } finally {
                EditLockManager.getInstance().unlockEditing2(guid);
            }

        } finally {
            if (clientHolder != null) {
                clientHolder.release();
            }
        }
        log.debug("lock:updateServerNote uploaded note");
    }


    /**
     * Unchecked exception that holds both the server and the client version of a conflicting note.
     * updateServerNote lets it pass without a SYNC_ERROR broadcast.
     */
    public static class NoteConflictException extends RuntimeException {
        public Note mServerNote;
        public Note mClientNote;

        public NoteConflictException(Note serverNote, Note clientNote) {
            mServerNote = serverNote;
            mClientNote = clientNote;
        }
    }

}
