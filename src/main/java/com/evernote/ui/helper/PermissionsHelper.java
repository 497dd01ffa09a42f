/*
 * Works out which operations a user may perform on a note and which server session each operation
 * must use. getPermissions asks the account's search helper for the note's type and restrictions,
 * then sends them to one builder per note type: cooperation space, single share, public share, or
 * business/linked. For business/linked notes the note restrictions are combined with the notebook
 * restrictions. getSession turns the resulting readSession code into a concrete session through
 * getSessionForType. The can* methods check a batch of note GUIDs and succeed if any single note
 * allows the operation. findAccountForNote compares every account that knows a note and keeps the
 * one granting the most rights.
 */
package com.evernote.ui.helper;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.NotebookFlags;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.util.ServiceLocator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import account3.NoteRestrictions;
import account3.NotebookRestrictions;
import logging2.TagLogger;
import io.reactivex.Single;
import io.reactivex.functions.Function;

public class PermissionsHelper {
    protected final static TagLogger LOG = TagLogger.forClass(PermissionsHelper.class);

    /**
     * Only the operations that canPerform can check; each maps to one "no" flag on Permissions.
     */
    private enum Operation {
        DELETE,
        SHARE,
        SET_TAGS,
        SET_NOTEBOOK,
        EXPUNGE,
    }

    /**
     * True when at least one of the notes allows tagging; a null or empty collection gives false.
     */
    public static boolean canSetTags(final Account2 account, final Collection<String> noteGuids) {
        return canPerformAny(account, noteGuids, Operation.SET_TAGS);
    }

    public static boolean canSetNotebook(final Account2 account, final Collection<String> noteGuids) {
        return canPerformAny(account, noteGuids, Operation.SET_NOTEBOOK);
    }

    public static boolean canDelete(final Account2 account, final Collection<String> noteGuids) {
        return canPerformAny(account, noteGuids, Operation.DELETE);
    }

    public static boolean canExpunge(final Account2 account, final Collection<String> noteGuids) {
        return canPerformAny(account, noteGuids, Operation.EXPUNGE);
    }

    /**
     * Checks an already built Permissions instead of looking up notes; a null argument gives false
     * and logs a warning.
     */
    public static boolean canSetNotebook(@Nullable Permissions permissions) {
        return canPerform(permissions, PermissionsHelper.Operation.SET_NOTEBOOK);
    }

    public static boolean canShare(final Account2 account, final Collection<String> noteGuids) {
        return canPerformAny(account, noteGuids, Operation.SHARE);
    }

    /**
     * Returns true if the operation on any of the given noteGuids can be performed, regardless of whether the
     * operation can be performed on any of the remaining NoteGuids
     */
    private static boolean canPerformAny(final Account2 account, final Collection<String> noteGuids, final Operation operation) {
        // Notes whose lookup throws are left out of the list, so they count as not permitting the
        // operation; if every lookup fails the result is false.
        List<Permissions> permissionsList = getPermissionsList(account, noteGuids);
        for (Permissions permissions : permissionsList) {
            if (canPerform(permissions, operation)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Each case returns the negation of one flag; for example SHARE with noShare true gives false.
     */
    private static boolean canPerform(@Nullable Permissions p, @Nullable Operation o) {
        if (p == null || o == null) {
            LOG.warn("canPerformOperation - permissions and/or operation is null; returning false");
            return false;
        }

        switch (o) {
            case SET_NOTEBOOK:
                return !p.noSetNotebook;
            case DELETE:
                return !p.noDelete;
            case EXPUNGE:
                return !p.noExpungeNote;
            case SET_TAGS:
                return !p.noSetTags;
            case SHARE:
                return !p.noShare;
        }
        // Reached only for an Operation value that has no case above, and denies it.
        return false;
    }

    /**
     * The lookup runs only when the Single is subscribed to. If no account knows the note, the
     * Single emits fallbackAccount; an exception from findAccountForNote becomes an error signal.
     */
    public static Single<Account2> findAccountOrFallback(@NonNull final String guid, @NonNull final Account2 fallbackAccount) {

        return Single.fromCallable(new Callable<Account2>() {
            @Override
            public Account2 call() throws Exception {
                Account2 a = findAccountForNote(guid);
                return a == null ? fallbackAccount : a;
            }
        });
    }

    @Nullable
    public static Account2 findAccountForNote(final String guid) throws Exception {
        // The loop visits every account, and only those whose search helper recognises the note
        // type take part in the choice.
        Iterable<Account2> accounts = ServiceLocator.accountManager().getAccounts(true);
        Account2 account = null;
        Permissions permissions = null;
        for (Account2 a : accounts) {
            if (a.getSearchHelper().getNoteType(guid) != NoteListCursor.AccountType.UNKNOWN) {
                // An exception from getPermissions leaves the loop and propagates to the caller.
                Permissions newPermissions = getPermissions(a, guid);
                // The first account that knows the note is returned at once if it allows sharing;
                // otherwise it is kept as the current best. A later account replaces the current
                // best if it allows content updates where the current one does not, or else if it
                // allows sharing where the current one does not. Example: A1 blocks both, A2
                // allows content but not sharing, A3 allows sharing; A2 replaces A1 and A3
                // replaces A2. The result is null when no account knows the note.
                if (permissions == null) {
                    if (!newPermissions.noShare) {
                        return a;
                    }
                    account = a;
                    permissions = newPermissions;
                } else {
                    if (permissions.noUpdateContent && !newPermissions.noUpdateContent) {
                        account = a;
                        permissions = newPermissions;
                    } else if (permissions.noShare && !newPermissions.noShare) {
                        account = a;
                        permissions = newPermissions;
                    }
                }
            }
        }

        return account;
    }

    /**
     * Turns both restriction objects into bit flags, keeps only the bits set in both, and converts
     * the result back; the argument order does not change the result.
     */
    private static NotebookRestrictions intersectRestrictions(NotebookRestrictions first, NotebookRestrictions second) {
        int f = NotebookFlags.toFlags(second);

        int r = NotebookFlags.toFlags(first);

        int rr = f & r;

        return NotebookFlags.toRestrictions(rr);
    }

    @NonNull
    public static Single<NotebookRestrictions> getNotebookRestrictions(final Account2 account, final String notebookGuid) {
        return account.getNotebookDao().getNotebookRestrictions(notebookGuid)
                .map(new Function<NotebookRestrictions, NotebookRestrictions>() {
                    @Override
                    public NotebookRestrictions apply(NotebookRestrictions cresWorkspace) throws Exception {
                        // The provider lookup runs inside map, so it runs on whatever thread the
                        // Single is running on.
                        NotebookRestrictions nbRestrictions = account.getNotebookProvider().getNotebookPermissions(notebookGuid);
                        NotebookRestrictions newRestrictions = intersectRestrictions(nbRestrictions, cresWorkspace);
                        newRestrictions.setNoSetInMyList(true);
                        return newRestrictions;
                    }
                })
                .onErrorReturn(new Function<Throwable, NotebookRestrictions>() {
                    @Override
                    public NotebookRestrictions apply(Throwable t) throws Exception {
                        LOG.debug("getNotebookRestrictions - No workspace found for this notebook");
                        NotebookRestrictions nbRestrictions = account.getNotebookProvider().getNotebookPermissions(notebookGuid);
                        NotebookRestrictions readOnlyRestrictions = NotebookFlags.readOnlyRestrictions();
                        return intersectRestrictions(nbRestrictions, readOnlyRestrictions);
                    }
                });


    }

    @NonNull
    @WorkerThread
    public static Permissions getPermissions(final Account2 account, final String guid) throws Exception {
        Permissions permissions = null;
        StringBuilder s = new StringBuilder();
        s.append("getPermissions(): ").append(account.getId()).append(" noteGuid:").append(guid);
        try {
            // An empty or null GUID, like a personal note below, gets a default Permissions:
            // nothing blocked and every session code 0 (personal).
            if (TextUtils.isEmpty(guid)) {
                s.append(" result:null_guid");
                return permissions = new Permissions();
            }
            final NoteListCursor.AccountType noteType = account.getSearchHelper().getNoteType(guid);

            // The log label here reuses "null_guid" even though the GUID is present.
            if (noteType == NoteListCursor.AccountType.PERSONAL) {
                s.append(" result:null_guid");
                return permissions = new Permissions();
            }

            // The business flag is passed to getNoteRestrictions and is true for both BUSINESS and
            // LINKED notes.
            final boolean isBusinessNote = noteType == NoteListCursor.AccountType.BUSINESS || noteType == NoteListCursor.AccountType.LINKED;
            final NoteRestrictions noteRestrictions = account.getSearchHelper().getNoteRestrictions(guid, isBusinessNote);

            // Missing restrictions are replaced by an empty NoteRestrictions object instead of
            // failing; the log still uses the "singleshare" label.
            if (noteType == NoteListCursor.AccountType.COOPERATION_SPACE_SHARE_NOTE) {
                NoteRestrictions res = noteRestrictions;
                if (noteRestrictions == null) {
                    s.append(" result:singleshare_missing_restrictions ");
                    res = new NoteRestrictions();
                }
                permissions = buildCooperationPermissions(res);
                s.append(" result:singleshare");
            } else if (noteType == NoteListCursor.AccountType.SINGLE) {
                if (noteRestrictions == null) {
                    s.append(" result:singleshare_missing_restrictions");
                    throw new IllegalStateException("single share note is missing note restrictions");
                }

                permissions = buildSingleSharePermissions(noteRestrictions);
                s.append(" result:singleshare");
            } else if (noteType == NoteListCursor.AccountType.PUBLIC_SHARE) {
                s.append(" result:publicshare");
                permissions = buildPublicSharePermissions();
            } else if (noteType == NoteListCursor.AccountType.BUSINESS || noteType == NoteListCursor.AccountType.LINKED) {
                String notebookGuid = account.getSearchHelper().getNotebookGuid(guid);

                // blockingGet waits for the Rx lookup to finish, which is why this method is
                // marked for worker threads. Without note restrictions the notebook rules alone
                // decide; with them, the two are merged.
                NotebookRestrictions nbRestrictions = getNotebookRestrictions(account, notebookGuid).blockingGet();
                if (noteRestrictions == null) {
                    s.append(" result:build_linked_note_permissions");
                    permissions = buildLinkedPermissions(nbRestrictions);
                } else {
                    s.append(" result:build_resolved_permissions");
                    permissions = buildResolvedPermissions(noteRestrictions, nbRestrictions);
                }
            } else {
                // Any other type, including UNKNOWN, throws, so callers such as getPermissionsList
                // must catch it.
                s.append(" result:unknown_note_type");
                throw new IllegalStateException("unknown note type: " + noteType);
            }
            return permissions;
        } finally {
            s.append(" permissions:").append(permissions != null ? permissions.toString() : null);
            LOG.debug(s.toString());
        }
    }

    /**
     * Builds permissions from the given restrictions without looking up the note
     */
    public static Permissions buildPermissions(final NoteRestrictions noteRestrictions,
                                               NotebookRestrictions nbRestrictions, boolean noNotebookPermissions) {
        if (!noNotebookPermissions) {
            nbRestrictions = null;
        }

        if (noteRestrictions == null && nbRestrictions == null) {
            return new Permissions();
        } else if (noteRestrictions != null && nbRestrictions == null) {
            return buildSingleSharePermissions(noteRestrictions);
        } else if (noteRestrictions == null && nbRestrictions != null) {
            return buildLinkedPermissions(nbRestrictions);
        } else {
            return buildResolvedPermissions(noteRestrictions, nbRestrictions);
        }
    }

    /**
     * Blocks every operation except reading, which goes through the public note session (3);
     * noRead stays false.
     */
    private static Permissions buildPublicSharePermissions() {
        final Permissions permissions = new Permissions();

        permissions.noExpungeNote = true;
        permissions.noDelete = true;
        permissions.noSetNotebook = true;
        permissions.noSetTags = true;
        permissions.noSetNoteAttributes = true;
        permissions.noGetNoteVersion = true;

        permissions.expungeNoteSession = -1;
        permissions.deleteSession = -1;
        permissions.setNotebookSession = -1;
        permissions.setTagsSession = -1;
        permissions.setNoteAttributesSession = -1;
        permissions.getNoteVersionSession = -1;

        permissions.noUpdateTitle = true;
        permissions.noUpdateContent = true;
        permissions.noEmail = true;
        permissions.noShare = true;
        permissions.noSharePublicly = true;

        permissions.updateTitleSession = -1;
        permissions.updateContentSession = -1;
        permissions.emailSession = -1;
        permissions.shareSession = -1;
        permissions.sharePubliclySession = -1;

        permissions.readSession = 3;

        return permissions;
    }

    /**
     * return a permissions object where all operations are restricted
     */
    public static Permissions buildFullyRestricted() {
        final Permissions permissions = new Permissions();

        permissions.noUpdateTitle = true;
        permissions.noUpdateContent = true;
        permissions.noDelete = true;
        permissions.noSetNotebook = true;
        permissions.noSetTags = true;
        permissions.noSetNoteAttributes = true;
        permissions.noExpungeNote = true;
        permissions.noShare = true;
        permissions.noSharePublicly = true;
        permissions.noEmail = true;
        permissions.noGetNoteVersion = true;

        permissions.updateTitleSession = -1;
        permissions.updateContentSession = -1;
        permissions.deleteSession = -1;
        permissions.setNotebookSession = -1;
        permissions.setTagsSession = -1;
        permissions.setNoteAttributesSession = -1;
        permissions.expungeNoteSession = -1;
        permissions.shareSession = -1;
        permissions.sharePubliclySession = -1;
        permissions.emailSession = -1;
        permissions.getNoteVersionSession = -1;

        return permissions;
    }

    /**
     * Notebook-level operations (expunge, delete, move, tags, attributes, versions) are always
     * blocked. Title, content, email and the two share operations follow the note's own
     * restrictions and use the single-share session 2 when allowed. Reading also uses session 2.
     */
    private static Permissions buildSingleSharePermissions(final NoteRestrictions noteRestrictions) {
        final Permissions permissions = new Permissions();

        permissions.noExpungeNote = true;
        permissions.noDelete = true;
        permissions.noSetNotebook = true;
        permissions.noSetTags = true;
        permissions.noSetNoteAttributes = true;
        permissions.noGetNoteVersion = true;

        permissions.expungeNoteSession = -1;
        permissions.deleteSession = -1;
        permissions.setNotebookSession = -1;
        permissions.setTagsSession = -1;
        permissions.setNoteAttributesSession = -1;
        permissions.getNoteVersionSession = -1;

        permissions.noUpdateTitle = noteRestrictions.isNoUpdateTitle();
        permissions.noUpdateContent = noteRestrictions.isNoUpdateContent();
        permissions.noEmail = noteRestrictions.isNoEmail();
        permissions.noShare = noteRestrictions.isNoShare();
        permissions.noSharePublicly = noteRestrictions.isNoSharePublicly();

        permissions.updateTitleSession = permissions.noUpdateTitle ? -1 : 2;
        permissions.updateContentSession = permissions.noUpdateContent ? -1 : 2;
        permissions.emailSession = permissions.noEmail ? -1 : 2;
        permissions.shareSession = permissions.noShare ? -1 : 2;
        permissions.sharePubliclySession = permissions.noSharePublicly ? -1 : 2;

        permissions.readSession = 2;

        return permissions;
    }

    /**
     * A notebook that forbids note updates blocks six operations at once, including delete, move
     * and tags. noGetNoteVersion is never set here, so its session is always 1. Every allowed
     * operation and reading use the linked session 1.
     */
    private static Permissions buildLinkedPermissions(NotebookRestrictions nbRestrictions) {
        final Permissions permissions = new Permissions();

        if (nbRestrictions.isNoUpdateNotes()) {
            permissions.noUpdateTitle = true;
            permissions.noUpdateContent = true;
            permissions.noDelete = true;
            permissions.noSetNotebook = true;
            permissions.noSetTags = true;
            permissions.noSetNoteAttributes = true;
        }
        if (nbRestrictions.isNoExpungeNotes()) {
            permissions.noExpungeNote = true;
        }
        if (nbRestrictions.isNoShareNotes()) {
            permissions.noShare = true;
            permissions.noSharePublicly = true;
        }
        if (nbRestrictions.isNoEmailNotes()) {
            permissions.noEmail = true;
        }

        permissions.updateTitleSession = restrictionValue(permissions.noUpdateTitle);
        permissions.updateContentSession = restrictionValue(permissions.noUpdateContent);
        permissions.deleteSession = restrictionValue(permissions.noDelete);
        permissions.setNotebookSession = restrictionValue(permissions.noSetNotebook);
        permissions.setTagsSession = restrictionValue(permissions.noSetTags);
        permissions.setNoteAttributesSession = restrictionValue(permissions.noSetNoteAttributes);
        permissions.expungeNoteSession = restrictionValue(permissions.noExpungeNote);
        permissions.shareSession = restrictionValue(permissions.noShare);
        permissions.sharePubliclySession = restrictionValue(permissions.noSharePublicly);
        permissions.emailSession = restrictionValue(permissions.noEmail);
        permissions.getNoteVersionSession = restrictionValue(permissions.noGetNoteVersion);

        permissions.readSession = 1;

        return permissions;
    }

    /**
     * Maps a blocked operation to -1 and an allowed one to the linked notebook session 1.
     */
    private static int restrictionValue(boolean isRestricted) {
        return isRestricted ? -1 : 1;
    }

    /**
     * Notebook-level operations follow the notebook alone, and getNoteVersion is always allowed
     * through session 1. Title, content, email, share and public share each follow a three-way
     * rule. If the notebook allows it, the linked session 1 is used. If the notebook blocks it but
     * the note allows it, the single-share session 2 is used. Only when both block it is the flag
     * set and the code -1. Example: the notebook forbids updates but the note allows title edits,
     * so noUpdateTitle stays false and updateTitleSession becomes 2.
     */
    private static Permissions buildResolvedPermissions(final NoteRestrictions noteRestrictions,
                                                        final NotebookRestrictions nbRestrictions) {
        final Permissions permissions = new Permissions();

        permissions.noExpungeNote = nbRestrictions.isNoExpungeNotes();
        permissions.noDelete = nbRestrictions.isNoUpdateNotes();
        permissions.noSetNotebook = nbRestrictions.isNoUpdateNotes();
        permissions.noSetTags = nbRestrictions.isNoUpdateNotes();
        permissions.noSetNoteAttributes = nbRestrictions.isNoUpdateNotes();
        permissions.noGetNoteVersion = false;

        permissions.expungeNoteSession = restrictionValue(permissions.noExpungeNote);
        permissions.deleteSession = restrictionValue(permissions.noDelete);
        permissions.setNotebookSession = restrictionValue(permissions.noSetNotebook);
        permissions.setTagsSession = restrictionValue(permissions.noSetTags);
        permissions.setNoteAttributesSession = restrictionValue(permissions.noSetNoteAttributes);
        permissions.getNoteVersionSession = 1;

        if (nbRestrictions.isNoUpdateNotes()) {
            if (noteRestrictions.isNoUpdateTitle()) {
                permissions.noUpdateTitle = true;
                permissions.updateTitleSession = -1;
            } else {
                permissions.updateTitleSession = 2;
            }
        } else {
            permissions.updateTitleSession = 1;
        }

        if (nbRestrictions.isNoUpdateNotes()) {
            if (noteRestrictions.isNoUpdateContent()) {
                permissions.noUpdateContent = true;
                permissions.updateContentSession = -1;
            } else {
                permissions.updateContentSession = 2;
            }
        } else {
            permissions.updateContentSession = 1;
        }
        if (nbRestrictions.isNoEmailNotes()) {
            if (noteRestrictions.isNoEmail()) {
                permissions.noEmail = true;
                permissions.emailSession = -1;
            } else {
                permissions.emailSession = 2;
            }
        } else {
            permissions.emailSession = 1;
        }
        if (nbRestrictions.isNoShareNotes()) {
            if (noteRestrictions.isNoShare()) {
                permissions.noShare = true;
                permissions.shareSession = -1;
            } else {
                permissions.shareSession = 2;
            }
        } else {
            permissions.shareSession = 1;
        }
        // Public sharing is gated by the same notebook share restriction as normal sharing.
        if (nbRestrictions.isNoShareNotes()) {
            if (noteRestrictions.isNoSharePublicly()) {
                permissions.noSharePublicly = true;
                permissions.sharePubliclySession = -1;
            } else {
                permissions.sharePubliclySession = 2;
            }
        } else {
            permissions.sharePubliclySession = 1;
        }

        permissions.readSession = 1;

        return permissions;
    }

    /**
     * Sets every session code, reading included, to 4 and sets no flag, so canPerform reports
     * every checked operation as allowed.
     */
    private static Permissions buildCooperationPermissions(final NoteRestrictions noteRestrictions) {
        final Permissions permissions = new Permissions();

        permissions.expungeNoteSession = 4;
        permissions.deleteSession = 4;
        permissions.setNotebookSession = 4;
        permissions.setTagsSession = 4;
        permissions.setNoteAttributesSession = 4;
        permissions.getNoteVersionSession = 4;

        permissions.readSession = 4;
        permissions.updateTitleSession = 4;
        permissions.updateContentSession = 4;
        permissions.emailSession = 4;
        permissions.shareSession = 4;
        permissions.sharePubliclySession = 4;

        return permissions;
    }

    /**
     * A null or empty collection gives an empty list. GUIDs whose lookup throws are logged and
     * skipped, so the list can be shorter than the input and its positions do not line up with the
     * GUIDs.
     */
    private static List<Permissions> getPermissionsList(final Account2 account, final Collection<String> noteGuids) {
        if (noteGuids == null || noteGuids.size() == 0) {
            return new ArrayList<Permissions>();
        }
        final List<Permissions> list = new ArrayList<Permissions>(noteGuids.size());
        for (final String guid : noteGuids) {
            try {
                list.add(getPermissions(account, guid));
            } catch (Exception e) {
                LOG.error("getPermissions - exception thrown getting permissions: ", e);
            }
        }
        return list;
    }

    /**
     * returns session with the appropriate read level based on user's permissions for that note, derived from the note's
     * notebook and note restrictions
     */
    public static BaseSession getSession(final String noteGuid, final Account2 account) throws Exception {
        return PermissionsHelper.getSessionForType(getPermissions(account, noteGuid).readSession, noteGuid, account);
    }

    @Nullable
    public static BaseSession getSessionForType(int sessionType, final String noteGuid, final Account2 account)
            throws Exception {
        EvernoteSession sess = EvernoteService.getSession2(Evernote.getAppContext(), account.getAccountInfo());
        if (sessionType == 0) {
            return EvernoteService.getSession2(Evernote.getAppContext(), account.getAccountInfo());
        } else if (sessionType == 1) {
            return sess.getLinkedNotebookSessionWithNote(Evernote.getAppContext(), noteGuid);
        } else if (sessionType == 2) {
            return sess.getSingleSessionWithNote(noteGuid);
        } else if (sessionType == 4) {
            return sess.getVelviTraShareNoteSession(noteGuid);
        } else if (sessionType == 3) {
            PublicNoteUrl publicNoteUrl = account.getNoteFilterHelper().getPublicNoteUrl(noteGuid);
            if (publicNoteUrl != null) {
                return sess.getSingleSessionForPublicNote(publicNoteUrl);
            }
        }
        return null;
    }
}
