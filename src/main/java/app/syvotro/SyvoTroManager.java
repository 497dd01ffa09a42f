/*
 * Coordinates per-note edit locks with the note store server and keeps the local copy of a note in
 * step around them. forAccount hands out either a shared manager that only logs, or a
 * server-backed manager. The server-backed manager runs lock status, acquire and release calls one
 * at a time on a single-thread executor, keeps only the most recently requested call waiting, and
 * reports each outcome through a LockCallback. It records which notes it believes this user holds
 * the lock on, which isLocked reads and which lock results and the release path of pushServerNote
 * update under the manager's monitor. pushServerNote uploads a note, merging the server copy and
 * retrying on conflicts, while updateLocalNote downloads the server copy when its update sequence
 * number differs from the local one.
 */
package app.syvotro;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.android.edam.HashUtil;
import com.evernote.client.Account2;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.NoteStoreCache;
import com.evernote.client.SyncService;
import com.evernote.client.UserProfileManager;
import com.evernote.thrift.TException;
import com.evernote.ui.TestPreferenceActivity;
import com.evernote.ui.avatar.AvatarEntry;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.helper.PermissionsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import account3.Contact;
import account3.Note;
import account3.NotebookRestrictions;
import account3.Tag;
import app.notestore.LockStatus;
import app.notestore.NoteStoreClient;
import logging2.TagLogger;
import result.AccountLimitsException;
import result.AuthInfo;
import result.ErrorCode;
import result.UserInfo;

/**
 * Lock manager
 */
abstract public class SyvoTroManager {
    /**
     * Shared by both managers and the static helpers; tagged with the simple class name.
     */
    protected static final TagLogger LOG = TagLogger.forTag(SyvoTroManager.class.getSimpleName());
    /**
     * Manager returned by forAccount for accounts that do not get a server-backed one. Each method
     * only logs a warning, and no callback is ever invoked, so a caller waiting on one gets no
     * result.
     */
    private static final SyvoTroManager NO_OP = new SyvoTroManager() {

        // Drops the request; the callback is not called.
        @Override
        public void acquireLock(String listener, boolean nonStrict, boolean updateLocalStatus,
                                LockCallback callback) {
            LOG.warn("Called on no-op note lock manager");
        }

        // Returns null, the same value the server-backed manager returns when its synchronous
        // status call fails.
        @Override
        public NoteSyncResult getLockStatusSync(String userListener, boolean nonStrict,
                                                boolean updateLocalStatus) {
            LOG.warn("Called on no-op note lock manager");
            return null;
        }

        @Override
        public void getLockStatus(String listener, boolean nonStrict, boolean updateLocalStatus,
                                  LockCallback callback) {
            LOG.warn("Called on no-op note lock manager");
        }

        // Reports every note as unlocked.
        @Override
        public boolean isLocked(String noteGuid) {
            LOG.warn("Called on no-op note lock manager");
            return false;
        }

        @Override
        public void releaseLock(String listener, boolean nonStrict, boolean updateLocalStatus,
                                LockCallback callback) {
            LOG.warn("Called on no-op note lock manager");
        }

        // Returns 0, whereas the server-backed manager returns 1 for a note with no cached state.
        @Override
        public int consumeUsn(final String noteLocalGuid) {
            LOG.warn("Called on no-op note lock manager");
            return 0;
        }

        @Override
        public void updateLocalNote(final String noteGuid, boolean isBusiness,
                                    String linkedNb, NotebookRestrictions lockedRestrictions,
                                    boolean append, LockCallback callback) {
            LOG.warn("Called on no-op note lock manager");
        }

        // Nothing is uploaded and no lock is released.
        @Override
        public void pushServerNote(String noteLocalGuid, boolean refreshCurrentState,
                                   boolean forcePushServer, boolean gotLock,
                                   String linkedNbGuid, NotebookRestrictions restrictions) {
            LOG.warn("Called on no-op note lock manager");
        }
    };

    /**
     * Requests the lock on a note. The server-backed manager reads the three leading arguments as
     * note guid, linked flag and business flag, runs the request asynchronously, and calls the
     * callback, when non-null, from its worker thread.
     */
    abstract public void acquireLock(String listener, boolean nonStrict, boolean strictUpdateViaSync, LockCallback callback);

    /**
     * Blocking status query: the server-backed manager makes the network call on the calling
     * thread and returns null on any failure.
     */
    abstract public NoteSyncResult getLockStatusSync(String userListener, boolean nonStrict, boolean strictUpdateViaSync);

    /**
     * Asynchronous counterpart of getLockStatusSync; the result, including the viewing users,
     * arrives through the callback.
     */
    abstract public void getLockStatus(String listener, boolean nonStrict, boolean strictUpdateViaSync, LockCallback callback);

    /**
     * Answers from local bookkeeping only, with no server call.
     */
    abstract public boolean isLocked(String noteGuid);

    /**
     * Requests release of the lock; like acquireLock it is queued, and its outcome goes to the
     * callback.
     */
    abstract public void releaseLock(String listener, boolean strict, boolean strictUpdateViaSync, LockCallback callback);

    /**
     * Remove the cached lock state of the note and return its usn
     */
    abstract public int consumeUsn(String noteLocalGuid);

    /**
     *  Download the server copy of the note and replace the local copy
     */
    abstract public void updateLocalNote(final String noteGuid, boolean fullSync, String linkedNb, NotebookRestrictions lockedRestrictions, boolean gotLock, LockCallback callback);

    /**
     * Push the current note to the server
     */
    abstract public void pushServerNote(String currentNoteGuid, boolean getUpdatesFromServer, boolean gotLock, boolean hasNewResources, String linkedNbGuid, NotebookRestrictions originalRestrictions);

    /**
     * Drops the lock operations still waiting for the note. The base manager queues none.
     */
    public void cancelPending(String noteGuid) {
        // Only logs; the server-backed manager overrides this to clear its waiting queue.
        LOG.debug("lock:cancelPending guid = " + noteGuid);
    }

    /**
     * Whether the note sits in a linked notebook. The base manager knows no notes.
     */
    public boolean isLinkedNote(String noteGuid) {
        return false;
    }

    /**
     * Whether the note has local changes not yet uploaded. The base manager knows no notes.
     */
    public boolean hasPendingUpload(String noteGuid) {
        return false;
    }

    /**
     * Pushes the note to the server; see {@link #pushServerNote}. The linked notebook guid decides
     * whether the note is a business note.
     */
    public void updateServerNote(String noteGuid, boolean isLinked, String linkedNbGuid, boolean releaseLock,
                                 String notebookGuid, NotebookRestrictions restrictions) {
        // The third argument is false here, which the server-backed pushServerNote reads as not a
        // business note; the server-backed override of this method computes it instead.
        pushServerNote(noteGuid, isLinked, false, releaseLock, linkedNbGuid, restrictions);
    }

    /**
     * Builds an executor whose backlog is capped at ten waiting tasks.
     */
    private static ExecutorService createExecutor(String label) {
        final ArrayBlockingQueue queue = new ArrayBlockingQueue<Runnable>(10);
        return createQueuedExecutor(label, queue);
    }

    /**
     * Core size 0 with a maximum of 1 means a single worker thread is started on demand and exits
     * after 60 idle seconds, so the tasks of one executor run one after another in queue order.
     * Once that worker is busy and the queue is full, the pool cannot grow, and
     * ThreadPoolExecutor's default handler makes submit throw RejectedExecutionException. The
     * label is prefixed with SyvoTroManager- for the thread factory.
     */
    private static ExecutorService createQueuedExecutor(String label, BlockingQueue<Runnable> queue) {
        return new ThreadPoolExecutor(0, 1,
                60L, TimeUnit.SECONDS,
                queue, new NamedThreadFactory("SyvoTroManager-" + label));
    }

    /**
     * Only an account whose isInvalidated() returns true gets a server-backed manager; every other
     * account gets the shared no-op manager. The server-backed one is created anew on each call,
     * so two managers for the same account share neither lock bookkeeping nor executors.
     */
    public static SyvoTroManager forAccount(@NonNull Account2 account) {
        return (account.isInvalidated()) ? new ServerSyvoTroManager(account) : NO_OP;
    }

    /**
     * Chooses the session for the operation, writes that session's authentication token into
     * authToken and returns the note store client of its sync connection. The builder is cleared
     * first, so it holds only this token. Returns null when no session matches or any step throws;
     * callers treat null as no access.
     */
    static NoteStoreClient fetchAuthToken(Account2 account, String noteGuid, StringBuilder authToken, LockOperation lockOperation) {
        try {
            Permissions getLockNotePermission = PermissionsHelper.getPermissions(account, noteGuid);

            // get session info
            int sessionType = getLockNotePermission.readSession;

            // lock changes and note updates use the update session
            if (lockOperation == LockOperation.ACQUIRE_LOCK || lockOperation == LockOperation.UPDATE_NOTE || lockOperation == LockOperation.RELEASE_LOCK) {
                sessionType = getLockNotePermission.updateContentSession;
            }
            final BaseSession session = PermissionsHelper.getSessionForType(sessionType, noteGuid, account);
            // Logged and treated like missing permission, so invokeInternal reports that the user
            // has no access.
            if (session == null) {
                LOG.error("No session found for session type" + sessionType);
                return null;
            }

            // assemble the token
            authToken.setLength(0);
            authToken.append(session.getAuthenticationToken());
            // invokeInternal closes this client with HashUtil.closeClient after each attempt.
            return session.getSyncConnection().getClient();
        } catch (Throwable e) {
            LOG.error("lock:getAuthToken", e);
            return null;
        }
    }

    /**
     * Build a map of AvatarEntries for the current view status of this note
     */
    public static HashMap<Integer, AvatarEntry> loadViewingUsers(LockStatus lockStatus, Account2 account) throws Exception {
        // The writable database is opened even when there are no viewers and the method returns
        // null.
        SQLiteDatabase database = account.getDatabaseHelper().getWritableDatabase();

        // Stays null when the status or its viewer list is null, so callers must accept a null
        // map; an empty viewer list gives an empty map.
        HashMap<Integer, AvatarEntry> entries = null;
        if (lockStatus != null && lockStatus.getViewingUserIds() != null) {
            entries = new HashMap<>(lockStatus.getViewingUserIds().size());
            Cursor identityCursor = null;
            try {
                // Users the server reported with contact data; for them that data is used instead
                // of an identities lookup.
                Map<Integer, Contact> unknownUsers = lockStatus.getUnknownUsers();
                for (Integer userId : lockStatus.getViewingUserIds()) {
                    // Skip the current user
                    if (account.getId() == userId) {
                        continue;
                    }

                    AvatarEntry entry = new AvatarEntry();
                    if (unknownUsers != null && unknownUsers.containsKey(userId)) {
                        Contact contact = unknownUsers.get(userId);
                        // A key mapped to null drops that viewer entirely instead of falling back
                        // to the identities table.
                        if (contact == null) {
                            continue;
                        }
                        entry.position = userId;
                        entry.subtitle = contact.getPhotoUrl();
                        entry.name = contact.getName();
                        // Viewers taken from the unknown-users map are never marked as linked.
                        entry.linked = false;
                    } else {
                        entry.position = userId;
                        // One cursor is reused across viewers: the previous one is closed before
                        // the next query, and the finally block closes the last one.
                        if (identityCursor != null) {
                            identityCursor.close();
                        }
                        identityCursor = database.query(
                                "identities",
                                new String[] { "user_id", "photo_url", "name", "same_business" },
                                "user_id=?",
                                new String[] { String.valueOf(userId) },
                                null, null, null);

                        // Walks the matching rows until one has a photo URL. Name and linked flag
                        // come from that same row, or from the last row when none has a photo.
                        // With no matching row the entry keeps only its position.
                        if (identityCursor != null && identityCursor.moveToFirst()) {
                            do {
                                entry.subtitle = identityCursor.getString(1);
                                entry.name = identityCursor.getString(2);
                                // same_business equal to 1 marks the viewer as linked; any other
                                // value does not.
                                entry.linked = identityCursor.getInt(3) == 1;
                            } while (entry.subtitle == null && identityCursor.moveToNext());
                        }
                    }
                    entries.put(userId, entry);
                }
            } finally {
                if (identityCursor != null) {
                    identityCursor.close();
                }
            }
            // Mark the lock holder
            final AvatarEntry lockHolder = entries.get(lockStatus.getLockHolderUserId());
            if (lockHolder != null) {
                lockHolder.isPinned = true;
            }
            // A non-empty photo URL from the user profile manager overrides whatever the contact
            // or the table gave, for every entry.
            final UserProfileManager userProfileManager = UserProfileManager.getInstance();
            for (AvatarEntry avatarEntry : entries.values()) {
                String photoUrl = userProfileManager.getPhotoUrl(account, avatarEntry.position);
                if (!TextUtils.isEmpty(photoUrl)) {
                    avatarEntry.subtitle = photoUrl;
                }

            }
        }
        return entries;
    }

    /**
     * Server-backed lock manager. Allows only a single operation at a time and caches some local info
     */
    private static final class ServerSyvoTroManager extends SyvoTroManager {
        /**
         * Cached per-note state keyed by note guid. consumeUsn and the release path of
         * pushServerNote remove entries, and BgAcquireTask reads them; all of this happens under
         * the manager's monitor.
         */
        final HashMap<String, CachedLockState> lockStates = new HashMap<String, CachedLockState>();
        final StringBuilder authTokenBuilder = new StringBuilder();
        /**
         * Single-thread scheduled executor whose thread factory is given the name bgAcquire,
         * paired with bgAcquireTask below.
         */
        final ScheduledThreadPoolExecutor bgAcquireExecutor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory("bgAcquire"));
        /**
         * Guids of the notes this manager believes this user holds the lock on. It is only read
         * and changed under the manager's monitor, and isLocked answers from it.
         */
        final HashSet<String> lockedGuids = new HashSet<String>();
        /**
         * Kept as a field so that submitOperation and cancelPending can clear waiting tasks;
         * singleExecutor pulls its work from this queue.
         */
        private final ArrayBlockingQueue<Runnable> singleQueue = new ArrayBlockingQueue<Runnable>(10);
        /**
         * Runs lock status, acquire and release calls one at a time.
         */
        private final ExecutorService singleExecutor = SyvoTroManager.createQueuedExecutor("single", singleQueue);
        /**
         * Separate single-thread executors, so user syncs, uploads and downloads wait neither
         * behind lock calls nor behind each other.
         */
        private final ExecutorService syncUserExecutor = SyvoTroManager.createExecutor("syncUser");
        private final ExecutorService updateServerExecutor = SyvoTroManager.createExecutor("updateServerNote");
        private final ExecutorService updateLocalExecutor = SyvoTroManager.createExecutor("updateLocalNote");
        /**
         * Built with this instance so the task can reach lockedGuids and lockStates.
         */
        final Runnable bgAcquireTask = new BgAcquireTask(this);
        /**
         * Source of the database, helpers, sessions and user id for every operation.
         */
        protected final Account2 account;

        /**
         * The single queue holds only operations of the note being edited, so all waiting ones
         * are dropped; the running one finishes.
         */
        @Override
        public synchronized void cancelPending(String noteGuid) {
            LOG.debug("lock:cancelPending guid = " + noteGuid);
            // The guid only appears in the log. Every waiting lock operation is dropped, whatever
            // note it is for, and its callback is never called.
            singleQueue.clear();
        }

        @Override
        public boolean isLinkedNote(String noteGuid) {
            // Answered by the account's search helper.
            return account.getSearchHelper().isLinkedNote(noteGuid);
        }

        @Override
        public boolean hasPendingUpload(String noteGuid) {
            // Passes the linked flag looked up for the same guid, so the dirty check uses the
            // note's own linked state.
            return account.getSearchHelper().isNoteDirty(noteGuid, isLinkedNote(noteGuid));
        }

        @Override
        public void updateServerNote(String noteGuid, boolean isLinked, String linkedNbGuid, boolean releaseLock,
                                     String notebookGuid, NotebookRestrictions restrictions) {
            // A note counts as business only when it has a linked notebook guid and the notebook
            // provider reports that notebook as business; a null guid means not business.
            boolean isBusiness = linkedNbGuid != null && account.getNotebookProvider().isBusinessNotebook(linkedNbGuid);
            pushServerNote(noteGuid, isLinked, isBusiness, releaseLock, linkedNbGuid, restrictions);
        }

        /**
         * The public lock entry points hold the manager's monitor only while queueing; the server
         * call happens later on singleExecutor.
         */
        @Override
        public synchronized void acquireLock(final String noteGuid, final boolean isLinked,
                                             final boolean isBusiness, final LockCallback callback) {
            submitOperation(LockOperation.ACQUIRE_LOCK, noteGuid, isLinked, isBusiness, callback);
        }

        /**
         * Unlike the other lock methods, this runs invokeInternal on the caller's thread while
         * holding the monitor. Other synchronized calls on this manager, isLocked included,
         * therefore wait until the server answers. No callback is passed, so the return value is
         * the only result, null on any failure.
         */
        @Override
        public synchronized NoteSyncResult getLockStatusSync(final String noteGuid, boolean isLinked, boolean isBusiness) {
            return invokeInternal(LockOperation.GET_LOCK_STATUS_SYNC, noteGuid, isLinked, isBusiness, null);
        }

        @Override
        public synchronized void getLockStatus(final String noteGuid, final boolean isLinked, final boolean isBusiness, final LockCallback callback) {
            submitOperation(LockOperation.GET_LOCK_STATUS, noteGuid, isLinked, isBusiness, callback);
        }

        /**
         * Reflects only what this manager has recorded, not the server's current state.
         */
        @Override
        public synchronized boolean isLocked(String noteGuid) {
            return lockedGuids.contains(noteGuid);
        }

        @Override
        public synchronized void releaseLock(final String noteGuid, final boolean isLinked, final boolean isBusiness, final LockCallback callback) {
            submitOperation(LockOperation.RELEASE_LOCK, noteGuid, isLinked, isBusiness, callback);
        }

        @Override
        public synchronized int consumeUsn(final String noteLocalGuid) {
            // Each cached state is read once: it is removed and its usn returned. A note with no
            // cached state yields 1.
            CachedLockState state = lockStates.remove(noteLocalGuid);
            if (state == null) {
                return 1;
            }
            return state.usn;
        }

        /**
         * Runs on updateLocalExecutor and returns at once. The server copy is downloaded and
         * written over the local note only when its update sequence number differs from the local
         * one; the callback is then told whether that happened.
         */
        @Override
        public synchronized void updateLocalNote(final String noteGuid, final boolean isLinked, final String linkedNbGuid, final NotebookRestrictions restrictions, final boolean isBusiness, final LockCallback cb) {
            LOG.debug("lock:updateLocalNote, callback = " + cb);
            updateLocalExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    LOG.debug("lock:updateLocalNote, submitted Runnable entered");
                    NoteStoreClient noteStoreClient = null;
                    NoteStoreCache connection = null;
                    try {
                        // A null session makes the next line throw, and the outer catch turns that
                        // into an UPDATE_NOTE ERROR for the callback.
                        final BaseSession session = PermissionsHelper.getSession(noteGuid, account);
                        connection = session.getSyncConnection();
                        noteStoreClient = connection.getClient();
                        Note serverNote = NoteSyncHelper.getInstance().downloadNote(account, noteGuid);
                        int currentUsn = account.getSearchHelper().getNoteUsn(noteGuid, isLinked);
                        boolean updated = false;
                        // Example: server usn 42 and local usn 42 skip the rewrite and report
                        // updated=false; server usn 43 triggers the refresh.
                        if (serverNote.getUpdateSequenceNum() == currentUsn) {
                            LOG.debug("lock:updateNote no refresh, server usn is same:" + currentUsn);
                        } else {
                            LOG.debug("lock:updateNote refresh, server usn =" + serverNote.getUpdateSequenceNum() + " currentUsn = "
                                    + currentUsn);
                            ArrayList<String> newTagGuids = new ArrayList<>();
                            boolean tagsChanged;
                            // Tags are compared before the local note is overwritten, so the
                            // comparison is against the tags the device held until now. A failed
                            // check only skips the tag fetch.
                            try {
                                tagsChanged = hasNewTags(serverNote, noteGuid, isLinked, newTagGuids);
                            } catch (Throwable t) {
                                LOG.error("lock:tag check", t);
                                tagsChanged = false;
                            }
                            NoteSyncHelper.getInstance().updateLocalNote(account, noteGuid, serverNote, isLinked, isBusiness, session,
                                    connection, linkedNbGuid, restrictions, true, null);
                            if (tagsChanged) {
                                // The business flag is passed as syncTagNotes' fullSync and
                                // chooses where the fetched tags are saved.
                                syncTagNotes(newTagGuids, session, connection, isBusiness, isLinked, linkedNbGuid);
                            }
                            updated = true;
                        }
                        // The callback has its own try so that an exception it throws is only
                        // logged. Otherwise that exception would reach the outer catch, which
                        // would call the same callback again with a failure.
                        try {
                            if (cb != null) {
                                LOG.debug("lock:calling into callback for UPDATE_NOTE");
                                cb.onLockResult(NoteSyncResult.ofUpdateNote(updated));
                            }
                        } catch (Throwable t) {
                            LOG.error(t);
                        }
                    } catch (Throwable t) {
                        LOG.error("lock: updateNote :fail", t);
                        notifyError(LockOperation.UPDATE_NOTE, LockResult.ERROR, t, cb);
                    } finally {
                        // The client obtained at the start is closed when present; only when it
                        // was never obtained is the bare connection released.
                        if (noteStoreClient != null) {
                            try {
                                HashUtil.closeClient(noteStoreClient);
                            } catch (Throwable t) {
                                LOG.error(t);
                            }
                        } else if (connection != null) {
                            try {
                                connection.release();
                            } catch (Throwable t) {
                                LOG.error(t);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public synchronized void pushServerNote(final String noteGuid, final boolean isLinked, final boolean isBusiness,
                                                final boolean releaseLock, final String linkedNbGuid, final NotebookRestrictions restrictions) {
            // Queues the upload on updateServerExecutor and returns at once; there is no callback,
            // so outcomes are only logged.
            updateServerExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    NoteStoreClient noteStoreClient = null;
                    NoteStoreCache connection = null;
                    try {
                        // Uses the update-content session. Without one the upload is skipped, yet
                        // the finally block still clears the lock bookkeeping when releaseLock is
                        // set.
                        final BaseSession session = getSession(noteGuid);
                        if (session == null) {
                            throw new IllegalStateException("no access");
                        }
                        connection = session.getSyncConnection();
                        // At most five upload attempts: the counter is raised before the check, so
                        // the sixth pass breaks. For example, five conflicts in a row leave the
                        // note not uploaded, and the loop ends with the max-tries log.
                        boolean retry = true;
                        int attempt = 0;
                        while (retry) {
                            attempt++;
                            if (attempt > 5) {
                                LOG.error("lock:issue with merging, max tries exceeded");
                                break;
                            }
                            try {
                                NoteSyncHelper.getInstance().updateServerNote(account, noteGuid, isLinked, isBusiness, true);
                                retry = false;
                            } catch (NoteSyncHelper.NoteConflictException e) {
                                LOG.error("lock:usn mismatch with server, client usn = "
                                        + e.mClientNote.getUpdateSequenceNum()
                                        + " server usn = "
                                        + e.mServerNote.getUpdateSequenceNum());
                                // take the server copy first, then push again
                                ArrayList<String> newTagGuids = new ArrayList<>();
                                boolean tagsChanged;
                                try {
                                    tagsChanged = hasNewTags(e.mServerNote, noteGuid, isLinked, newTagGuids);
                                } catch (Throwable t) {
                                    LOG.error("lock:tag check", t);
                                    tagsChanged = false;
                                }
                                try {
                                    NoteSyncHelper.getInstance().updateLocalNote(account, noteGuid, e.mServerNote, isLinked, isBusiness,
                                            session, connection, linkedNbGuid, restrictions, false, null);
                                } catch (Throwable t) {
                                    LOG.error("lock:issue with merging", t);
                                    // If merging fails the loop stops: retry=false followed by
                                    // continue goes straight to the while test, which ends it.
                                    retry = false;
                                    continue;
                                }
                                if (tagsChanged) {
                                    try {
                                        syncTagNotes(newTagGuids, session, connection, isBusiness, isLinked, linkedNbGuid);
                                    } catch (Throwable t) {
                                        LOG.error("lock:issue with merging", t);
                                    }
                                }
                            } catch (Throwable t) {
                                // Any other failure ends the loop without another attempt.
                                LOG.error("lock:", t);
                                retry = false;
                            }
                        }
                        // The release runs after the loop however the upload ended, so the lock is
                        // given back even when the upload failed or ran out of attempts.
                        if (releaseLock) {
                            noteStoreClient = connection.getClient();
                            LockStatus lockStatus = noteStoreClient.releaseSyvoTro(session.getAuthenticationToken(), noteGuid);
                            // The returned status may still name a holder, for example another
                            // user; this is only logged.
                            if (lockStatus.isSetLockHolderUserId()) {
                                LOG.debug("lock:bk lock release, note locked by"
                                        + lockStatus.getLockHolderUserId());
                            } else {
                                LOG.debug("lock:bk lock released, lock free");
                            }
                        }
                    } catch (Throwable t) {
                        LOG.error("lock:", t);
                    } finally {
                        // Local lock bookkeeping is cleared whenever a release was requested, even
                        // if the server call failed. The client and connection are closed on
                        // every path.
                        if (releaseLock) {
                            // The runnable runs on an executor thread, so it locks the outer
                            // manager explicitly to stay consistent with the synchronized methods
                            // that use these collections.
                            synchronized (ServerSyvoTroManager.this) {
                                try {
                                    lockedGuids.remove(noteGuid);
                                    lockStates.remove(noteGuid);
                                } catch (Throwable t) {
                                    LOG.error(t);
                                }
                            }
                        }
                        // noteStoreClient is set only when releaseLock is true; otherwise the
                        // connection is released here.
                        if (noteStoreClient != null) {
                            try {
                                HashUtil.closeClient(noteStoreClient);
                            } catch (Throwable t) {
                                LOG.error(t);
                            }
                        } else if (connection != null) {
                            try {
                                connection.release();
                            } catch (Throwable t) {
                                LOG.error(t);
                            }
                        }
                    }
                }
            });
        }
        /**
         * Fetches each listed tag from the server with the session's token and saves the non-null
         * ones in one batch. A tag that fails to load is logged and skipped. Both callers pass the
         * business flag as fullSync, so the business case is checked before the linked or personal
         * choice; linked tags are saved under linkedNbGuid.
         */
        private void syncTagNotes(final List<String> tagGuids, final BaseSession session, final NoteStoreCache connection, final boolean fullSync, final boolean isLinked, final String linkedNbGuid) throws Exception {
            if (!tagGuids.isEmpty()) {
                NoteStoreClient syncService = connection.getClient();
                Map<String, Tag> bizChunk = new HashMap<String, Tag>();
                for (String tagGuid : tagGuids) {
                    try {
                        Tag serverTag = syncService.getTag(session.getAuthenticationToken(), tagGuid);
                        if (serverTag != null) {
                            bizChunk.put(tagGuid, serverTag);
                        }
                    } catch (Throwable t) {
                        LOG.error(t);
                    }
                }
                if (bizChunk.size() > 0) {
                    if (fullSync) {
                        SyncService.saveBusinessTags(account, bizChunk, false);
                    } else {
                        if (isLinked) {
                            SyncService.saveLinkedTags(account, bizChunk, false, linkedNbGuid);
                        } else {
                            SyncService.savePersonalTags(account, bizChunk, false);
                        }
                    }
                }
            }
        }

        /**
         * Call the note store method that matches the lock operation
         */
        private LockStatus callSyvoTroService(LockOperation lockOperation, String noteGuid, NoteStoreClient noteStoreClient, final String authToken)
                throws AccountLimitsException, AuthInfo, UserInfo, TException {
            // Both status variants use the same server call. UPDATE_NOTE has no lock call and is
            // rejected with IllegalArgumentException.
            switch (lockOperation) {
                case GET_LOCK_STATUS:
                case GET_LOCK_STATUS_SYNC:
                    return noteStoreClient.getSyvoTroStatus(authToken, noteGuid);
                case ACQUIRE_LOCK:
                    return noteStoreClient.acquireSyvoTro(authToken, noteGuid);
                case RELEASE_LOCK:
                    return noteStoreClient.releaseSyvoTro(authToken, noteGuid);
                default:
                    throw new IllegalArgumentException("getSyvoTroStatus - unsupported operation " + lockOperation);
            }
        }

        /**
         * Always asks for the update-content session, as the upload needs it; returns null instead
         * of throwing when the permissions cannot be read.
         */
        private BaseSession getSession(final String noteGuid) {
            try {
                Permissions syvoTroPermissions = PermissionsHelper.getPermissions(account, noteGuid);
                return PermissionsHelper.getSessionForType(syvoTroPermissions.updateContentSession, noteGuid, account);
            } catch (Throwable t) {
                LOG.error("getSession", t);
            }
            return null;
        }

        /**
         * Expire the business or linked notebook auth token so that a fresh one is fetched
         */
        private boolean handleExpiredAuthToken(String noteGuid, boolean isLinked, boolean isBusiness) {
            // Returns true when a token was expired or a linked notebook was found, which lets
            // invokeInternal retry once. Personal notes throw into the catch and yield false. A
            // business note expires the business session token before the linked case is examined.
            // For a linked note the result is true even when no session exists for that notebook,
            // so the retry still happens.
            try {
                if (!isLinked && !isBusiness) {
                    throw new RuntimeException("personal token auth not handled");
                }
                Context context = Evernote.getAppContext();
                final EvernoteSession session = EvernoteService.getSession2(context, account.getAccountInfo());
                if (isBusiness) {
                    session.getBusinessSession(context).expireAuthToken();
                    return true;
                }
                final String linkedNbGuid = account.getSearchHelper().getLinkedNbGuid(noteGuid);
                if (linkedNbGuid != null) {
                    final BaseSession linkedNotebookSession = session.getLinkedNotebookSession(linkedNbGuid);
                    if (linkedNotebookSession != null) {
                        linkedNotebookSession.expireAuthToken();
                    }
                    return true;
                }
                LOG.error("notebook not found for guid:" + noteGuid);
            } catch (Throwable t) {
                LOG.error("handleExpiredAuthToken", t);
            }
            return false;
        }

        /**
         * Synchronized so that invokeInternal, which runs on singleExecutor without the monitor,
         * updates lockedGuids consistently with its other users.
         */
        private synchronized void addLockedGuid(String noteGuid) {
            lockedGuids.add(noteGuid);
        }

        /**
         * Status and acquire results get the lock holder's display label, the local usn and the
         * local note info; release results carry only what NoteSyncResult.ofNote builds. When the
         * holder is not in the local identities, the label stays null for this result and a user
         * sync is started, so a later query can find the label.
         */
        private NoteSyncResult buildResult(LockOperation lockOperation, LockStatus lockStatus, String noteGuid,
                                           boolean isLinked, boolean isBusiness) {
            NoteSyncResult result = NoteSyncResult.ofNote(lockOperation, lockStatus);
            if (lockOperation == LockOperation.GET_LOCK_STATUS || lockOperation == LockOperation.GET_LOCK_STATUS_SYNC
                    || lockOperation == LockOperation.ACQUIRE_LOCK) {
                if (lockStatus.isSetLockHolderUserId()) {
                    int lockHolderUserId = lockStatus.getLockHolderUserId();
                    result.label = account.getSearchHelper().getIdentity(lockHolderUserId);
                    // the lock holder is not known locally yet
                    if (result.label == null) {
                        syncUsers(noteGuid, isLinked, isBusiness);
                    }
                }
                result.localUsn = account.getSearchHelper().getNoteUsn(noteGuid, isLinked);
                result.noteInfo = account.getSearchHelper().getNoteInfo(noteGuid, isLinked);
            }
            return result;
        }

        /**
         * Clears the queue before submitting, so at most one operation waits behind the running
         * one, and a dropped operation's callback is never called. For example, with an acquire
         * running and a status query waiting, a release request drops the query and runs after the
         * acquire. Callers hold the monitor, so the clear and the submit happen together for each
         * caller.
         */
        private void submitOperation(final LockOperation lockOperation, final String noteGuid, final boolean isLinked,
                                     final boolean isBusiness, final LockCallback callback) {
            // only the latest requested operation is kept waiting
            singleQueue.clear();
            singleExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    invokeInternal(lockOperation, noteGuid, isLinked, isBusiness, callback);
                }
            });
        }

        /**
         * Runs one lock operation to completion, retrying once when a linked or business token has
         * expired. GET_LOCK_STATUS_SYNC returns its built result; every other path returns null
         * and reports through the callback.
         */
        private NoteSyncResult invokeInternal(LockOperation lockOperation, String noteGuid, boolean isLinked,
                                              boolean isBusiness, LockCallback callback) {
            NoteStoreClient noteStoreClient = null;
            boolean retry = true;
            int attempt = 0;
            // retry is reset at the top of each pass. Only the expired-token branch sets it again,
            // and its attempt==1 check limits the loop to two passes.
            while (retry) {
                retry = false;
                attempt++;
                try {
                    LOG.debug("lock:" + lockOperation + " guid = " + noteGuid);
                    StringBuilder authToken = new StringBuilder();
                    noteStoreClient = fetchAuthToken(account, noteGuid, authToken, lockOperation);
                    if (noteStoreClient == null) {
                        throw new IllegalStateException("user does not have access to "
                                + lockOperation + " for " + noteGuid);
                    }
                    LOG.debug("lock:calling " + lockOperation);
                    // Test preference that delays acquires by five seconds; an interruption of the
                    // sleep is ignored.
                    if (PrefKeys.TestPrefKeys.SLOW_LOCK_ACQUIRE.getValue() && lockOperation == LockOperation.ACQUIRE_LOCK) {
                        try {
                            Thread.sleep(5000L);
                        } catch (Throwable ignored) {
                        }
                    }
                    LockStatus lockStatus = callSyvoTroService(lockOperation, noteGuid, noteStoreClient, authToken.toString());
                    LOG.debug("lock:" + lockOperation + " success");
                    // The synchronous query returns before viewers are loaded and before
                    // lockedGuids is touched, so it never changes what isLocked reports.
                    if (lockOperation == LockOperation.GET_LOCK_STATUS_SYNC) {
                        return buildResult(lockOperation, lockStatus, noteGuid, isLinked, isBusiness);
                    }
                    LOG.debug("getting viewer information for view presence");
                    // An exception from loadViewingUsers bypasses the inner try and ends as an
                    // ERROR failure through the outer catch.
                    HashMap<Integer, AvatarEntry> viewingUsers = lockStatus.getViewingUserIds() != null
                            && !lockStatus.getViewingUserIds().isEmpty()
                            ? loadViewingUsers(lockStatus, account) : null;
                    // The inner catch only logs, so a failing bookkeeping step or callback never
                    // leads to a second callback with a failure.
                    try {
                        if (lockOperation == LockOperation.ACQUIRE_LOCK) {
                            addLockedGuid(noteGuid);
                        } else if (lockOperation == LockOperation.RELEASE_LOCK) {
                            removeLockedGuid(noteGuid);
                        } else if (lockOperation == LockOperation.GET_LOCK_STATUS) {
                            // A status result only ever removes the guid. No holder, or a holder
                            // other than this user, clears it; a holder equal to this user leaves
                            // the set unchanged rather than adding the guid.
                            if (!lockStatus.isSetLockHolderUserId()) {
                                removeLockedGuid(noteGuid);
                            } else {
                                int lockHolderUserId = lockStatus.getLockHolderUserId();
                                int userId;
                                try {
                                    userId = account.getId();
                                } catch (Exception e) {
                                    LOG.error(e);
                                    // When the id cannot be read, 0 is compared instead, which
                                    // removes the guid unless the server also reports holder 0.
                                    userId = 0;
                                }
                                // the lock is held by someone else
                                if (userId != lockHolderUserId) {
                                    removeLockedGuid(noteGuid);
                                }
                            }
                        }
                        NoteSyncResult result = buildResult(lockOperation, lockStatus, noteGuid, isLinked, isBusiness);
                        if (callback != null) {
                            // Test preference that replaces the real viewers with fake ones.
                            if (PrefKeys.TestPrefKeys.FAKE_VIEWERS.getValue()) {
                                result.avatars = TestPreferenceActivity.FakeViewers.create();
                            } else {
                                result.avatars = viewingUsers;
                            }
                            callback.onLockResult(result);
                        }
                    } catch (Throwable t) {
                        LOG.error(t);
                    }
                } catch (AccountLimitsException e) {
                    LOG.error("lock: " + lockOperation + ":fail code = " + e.getErrorCode(), e);
                    try {
                        ErrorCode errorCode = e.getErrorCode();
                        LockResult lockResult;
                        // PERMISSION_DENIED with parameter "lock", in any case, means the note is
                        // already locked; any other parameter is a plain permission error.
                        if (errorCode == ErrorCode.PERMISSION_DENIED) {
                            if ("lock".equalsIgnoreCase(e.getParameter())) {
                                lockResult = LockResult.ERROR_ALREADY_LOCKED;
                            } else {
                                lockResult = LockResult.ERROR_PERMISSION;
                            }
                        } else if (errorCode == ErrorCode.INVALID_AUTH || errorCode == ErrorCode.AUTH_EXPIRED) {
                            // Personal notes are reported at once. A linked or business note
                            // retries once after its token is expired, and a second auth failure,
                            // or a failed expiry, is reported as ERROR_EDAM.
                            if (!isLinked && !isBusiness) {
                                lockResult = LockResult.ERROR_EDAM_USER_AUTH;
                            } else if (attempt == 1 && handleExpiredAuthToken(noteGuid, isLinked, isBusiness)) {
                                // try once more with a fresh token
                                retry = true;
                                // continue still runs the finally block, closing this attempt's
                                // client before the next pass fetches a new token.
                                continue;
                            } else {
                                lockResult = LockResult.ERROR_EDAM;
                            }
                        } else if (lockOperation == LockOperation.ACQUIRE_LOCK
                                && errorCode == ErrorCode.UNSUPPORTED_OPERATION
                                && TextUtils.equals(e.getParameter(), "noteNotShared")) {
                            // Acquiring a lock on a note that is not shared is not treated as an
                            // error: it returns with no callback and with lockedGuids unchanged.
                            LOG.warn("invokeInternal()::attempted to acquire a lock on a non-shared note:"
                                    + noteGuid + " ignoring");
                            return null;
                        } else {
                            lockResult = LockResult.ERROR_EDAM;
                        }
                        notifyError(lockOperation, lockResult, e, callback);
                    } catch (Throwable t) {
                        LOG.error("lock:fail", t);
                    }
                } catch (AuthInfo e) {
                    // AuthInfo is reported as the note not being found.
                    LOG.error("lock: " + lockOperation + ":fail", e);
                    notifyError(lockOperation, LockResult.ERROR_NOT_FOUND, e, callback);
                } catch (Throwable t) {
                    LOG.error("lock: " + lockOperation + ":fail", t);
                    notifyError(lockOperation, LockResult.ERROR, t, callback);
                } finally {
                    if (noteStoreClient != null) {
                        try {
                            HashUtil.closeClient(noteStoreClient);
                        } catch (Throwable t) {
                            LOG.error(t);
                        }
                    }
                }
            }
            // Reached after a successful asynchronous operation and after any failure.
            return null;
        }

        /**
         * Collect the note's tags that are not on the local note yet; returns true if there are any
         */
        private boolean hasNewTags(Note note, String noteGuid, boolean isLinked, List<String> newTagGuids) {
            // Example: server tags [a, b] and local tags [b, c] put a into newTagGuids and return
            // true. Server [b] with local [b, c] returns false, since tags removed on the server
            // do not count. Empty guids are ignored on both sides.
            List<String> tagGuids = note.getTagGuids();
            List<String> localTagGuids = account.getResourceProvider().getTagGuidsForNote(noteGuid, isLinked);
            HashSet<String> missingTagGuids = new HashSet<>();
            if (tagGuids != null) {
                for (String tagGuid : tagGuids) {
                    if (!TextUtils.isEmpty(tagGuid)) {
                        // A guid listed twice on the server is added to newTagGuids twice, while
                        // the set counts it once.
                        if (newTagGuids != null && (localTagGuids == null || !localTagGuids.contains(tagGuid))) {
                            newTagGuids.add(tagGuid);
                        }
                        missingTagGuids.add(tagGuid);
                    }
                }
            }
            if (localTagGuids != null) {
                for (String tagGuid : localTagGuids) {
                    if (!TextUtils.isEmpty(tagGuid)) {
                        missingTagGuids.remove(tagGuid);
                    }
                }
            }
            return !missingTagGuids.isEmpty();
        }

        /**
         * Does nothing without a callback, which is why a failed getLockStatusSync ends only as a
         * null return.
         */
        private void notifyError(LockOperation lockOperation, LockResult lockResult, Throwable error, LockCallback callback) {
            if (callback != null) {
                try {
                    callback.onLockResult(NoteSyncResult.failure(lockOperation, lockResult, error));
                } catch (Throwable t) {
                    LOG.error("Failed to invoke callback", t);
                }
            }
        }

        private synchronized void removeLockedGuid(String noteGuid) {
            lockedGuids.remove(noteGuid);
        }

        /**
         * Fetches the note's users in the background and logs any error. When ten syncs are
         * already waiting, submit throws RejectedExecutionException, which propagates to
         * buildResult's caller.
         */
        private synchronized void syncUsers(final String noteGuid, final boolean isLinked, final boolean isBusiness) {
            syncUserExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        account.getUserSync().syncNoteUsers(noteGuid, isLinked, isBusiness);
                    } catch (Throwable t) {
                        LOG.error(t);
                    }
                }
            });
        }

        /**
         * Reachable only through forAccount.
         */
        private ServerSyvoTroManager(@NonNull Account2 account) {
            this.account = account;
        }
    }

    /**
     * Acquires again, with no callback, the lock of every locked note whose state is cached in
     * lockStates.
     */
    private static final class BgAcquireTask implements Runnable {
        private final ServerSyvoTroManager manager;

        BgAcquireTask(ServerSyvoTroManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            // Holds the manager's monitor for the whole loop and iterates over a copy of
            // lockedGuids. Each acquireLock clears the single queue, so an acquire that has not
            // started by the time the next one is queued is dropped; the last note's acquire
            // always stays queued or runs. Notes without cached state are skipped. Results show
            // only in lockedGuids, since no callback is passed.
            synchronized (manager) {
                for (String noteGuid : new ArrayList<String>(manager.lockedGuids)) {
                    CachedLockState state = manager.lockStates.get(noteGuid);
                    if (state != null) {
                        manager.acquireLock(noteGuid, state.isLinked, state.isBusiness, null);
                    }
                }
            }
        }
    }

    /**
     * Per-note data kept in lockStates: the flags BgAcquireTask acquires again with and the usn
     * that consumeUsn hands out.
     */
    private static final class CachedLockState {
        boolean isLinked;
        boolean isBusiness;
        int usn;
        long timestamp;
        String linkedNbGuid;
        NotebookRestrictions restrictions;
    }

    /**
     * UPDATE_NOTE selects the update session in fetchAuthToken and labels the failures
     * updateLocalNote reports; callSyvoTroService rejects it.
     */
    public enum LockOperation {
        GET_LOCK_STATUS,
        GET_LOCK_STATUS_SYNC,
        ACQUIRE_LOCK,
        RELEASE_LOCK,
        UPDATE_NOTE
    }

    /**
     * invokeInternal chooses the failure codes: ERROR_ALREADY_LOCKED or ERROR_PERMISSION for
     * PERMISSION_DENIED, ERROR_EDAM_USER_AUTH or ERROR_EDAM for auth errors, ERROR_NOT_FOUND for
     * AuthInfo, and ERROR for anything else.
     */
    public enum LockResult {
        SUCCESS,
        ERROR,
        ERROR_PERMISSION,
        ERROR_NOT_FOUND,
        ERROR_ALREADY_LOCKED,
        ERROR_EDAM,
        ERROR_EDAM_USER_AUTH
    }

    /**
     * The server-backed manager calls this on the executor thread that ran the operation, never on
     * the requesting thread; exceptions it throws are logged and swallowed.
     */
    public interface LockCallback {
        void onLockResult(NoteSyncResult result);
    }
}
