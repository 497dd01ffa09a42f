/*
 * Reconciles a note fetched from the server with the copy stored on the device by taking the
 * server copy, asking an open editor, merging field by field, or forking the local copy into a
 * conflict note. performMerge drives the flow: it reads the local snapshot n1, picks a conflict
 * policy from the note's content class, and routes to the editor handshake, the
 * overwrite-by-timestamp rule, mergeContent or a plain store of the server copy. mergeContent
 * diffs both the local snapshot and the server note against the snapshot saved in draft/n1.json,
 * and applyMergedFields writes the winning values into the server Note before LocalNoteStore
 * stores it. writeDraftJson produces that draft file only while the note is not dirty, so local
 * and server changes are both measured against its last clean state.
 */
package note.merge;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.edam.HashUtil;
import com.evernote.client.Account2;
import com.evernote.client.LocalNoteStore;
import com.evernote.client.NoteStoreCache;
import com.evernote.client.BaseSession;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.SystemUtils;
import com.evernote.provider.ProviderUtils;
import com.evernote.offlineSearch.OfflineSearchQueries;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.note.persist.EditLockManager;
import app.note.persist.NoteDraft;
import app.note.persist.DraftNote;
import logging2.TagLogger;
import alnemex.ExternalAppTarget;

import account3.NoteAttributes;
import account3.NotebookRestrictions;
import account3.Note;

/**
 * Merges a note downloaded from the server with the local changes made to it.
 */
public class NoteMerger {
    /**
     * Logger tagged with the simple class name, shared by every static method here.
     */
    protected static final TagLogger LOG = TagLogger.forTag(NoteMerger.class.getSimpleName());

    /**
     * The two modes of diffing.
     */
    public enum DiffMode {
        /** Compare a snapshot with the server's note. */
        DIFF_SERVER_N2S_N1,
        /** Compare a snapshot with another local snapshot. */
        DIFF_LOCAL_N2L_N1
    }


    /**
     * Entry point for one downloaded note. Depending on edit state, the dirty flag and the policy,
     * it may return without writing anything, store the server copy, run a three-way merge, or
     * fork the local copy and then store the server copy. The linked session and restrictions are
     * used only when isLinked is true, the user session and cache only when it is false, and
     * destinationNotebookGuid reaches only replaceLinkedNote2.
     */
    public static void performMerge(Account2 account,
                                    String noteGuid,
                                    boolean isLinked,
                                    Note remote,
                                    BaseSession userSession,
                                    NoteStoreCache noteStoreCache,
                                    BaseSession linkedSession,
                                    NotebookRestrictions linkedRestrictions,
                                    String linkedNotebookGuid,
                                    String destinationNotebookGuid) throws Exception {

        // Application context handed to every store, editor and sync call below.
        final Context context = Evernote.getAppContext();

        // n1 is the note as it currently stands locally, including its dirty flag and cached
        // content hash. Every local value below comes from its values map, and a numeric key
        // stored with an unexpected type makes MapReader throw out of performMerge.
        NoteSnapshot n1 = new NoteSnapshot(account, noteGuid, isLinked);

        // Local values the decisions below depend on; both branches of the isLinked test read the
        // same keys from n1.
        boolean localCached;
        byte[] cachedContentHash;
        long cachedContentLength;
        double cachedLat;
        double cachedLong;
        String contentClass;
        long localUpdated;
        boolean isDirty;
        String localLinkedNotebookGuid;
        if (!isLinked) {
            // The cached and dirty columns count as true only for a positive integer, so 0 and
            // negative values read as false.
            localCached = MapReader.getInt(n1.values, "cached") > 0;
            // The stored hash is a string that HashUtil.decodeHash turns into bytes so it can be
            // compared with the server note's binary content hash.
            cachedContentHash = HashUtil.decodeHash((String) n1.values.get("content_hash"));
            cachedContentLength = MapReader.getLong(n1.values, "content_length");
            cachedLat = MapReader.getDouble(n1.values, "latitude");
            cachedLong = MapReader.getDouble(n1.values, "longitude");
            contentClass = (String) n1.values.get("content_class");
            localUpdated = MapReader.getLong(n1.values, "updated");
            isDirty = MapReader.getInt(n1.values, "dirty") > 0;
            localLinkedNotebookGuid = (String) n1.values.get("notebook_guid");
        } else {
            localCached = MapReader.getInt(n1.values, "cached") > 0;
            cachedContentHash = HashUtil.decodeHash((String) n1.values.get("content_hash"));
            cachedContentLength = MapReader.getLong(n1.values, "content_length");
            cachedLat = MapReader.getDouble(n1.values, "latitude");
            cachedLong = MapReader.getDouble(n1.values, "longitude");
            contentClass = (String) n1.values.get("content_class");
            localUpdated = MapReader.getLong(n1.values, "updated");
            isDirty = MapReader.getInt(n1.values, "dirty") > 0;
            localLinkedNotebookGuid = (String) n1.values.get("notebook_guid");
        }

        // MOVED_LOCAL_TO_NEW_NOTE is both the fallback policy and a marker: an open editor is
        // asked about a conflict only when p equals it, and an editor reply equal to it resets the
        // editor.
        final NoteDraft.ConflictResponse defaultPolicy = NoteDraft.ConflictResponse.MOVED_LOCAL_TO_NEW_NOTE;
        final NoteDraft.ConflictResponse p;
        {
            // When getTargetFor returns null for the content class, the default policy applies;
            // otherwise the target's own policy is used.
            final ExternalAppTarget target = ExternalAppTarget.getTargetFor(contentClass);
            p = target != null ? target.getConflictPolicy() : defaultPolicy;
        }

        final NoteAttributes a = remote.getAttributes();
        final boolean locationChanged;
        // Location counts as changed only when the cached note has both coordinates non-zero and
        // the server differs in either. Example: cached 48.85/2.35 against server 48.85/2.36 gives
        // true, while cached 0/2.35 gives false whatever the server says, because a zero
        // coordinate is treated as no location.
        if ((cachedLat != 0) && (cachedLong != 0)) {
            final double newLatitude = a.getLatitude();
            final double newLongitude = a.getLongitude();
            locationChanged = (newLatitude != cachedLat) || (newLongitude != cachedLong);
        } else {
            locationChanged = false;
        }
        // True when the edit lock manager holds a session for this guid; only then is the editor
        // block below entered.
        final boolean isEditing = EditLockManager.getInstance().hasSession(noteGuid);

        LOG.debug("performMerge:Note conflict..."
                + "policy=" + p + "::"
                + "editing=" + isEditing + "::"
                + "dirty=" + isDirty);

        // The draft snapshot is loaded lazily: in the editor block only when the note is dirty,
        // and in the merge branch only if it was not loaded already.
        final File draftMetaDataFile = new File(account.getNoteProvider().getNotePath2(noteGuid, isLinked, false) + "/draft/n1.json");
        // Stays null until a branch needs the base snapshot, so the file is read at most once per
        // call.
        NoteSnapshot draftSnapshot = null;
        if (isEditing) {
            boolean takeRemote = false;
            boolean resetEditor = false;
            final NoteDraft session = EditLockManager.getInstance().getSession(noteGuid);
            boolean foundConflict;
            // The editor is consulted only under the default policy. With any content-class policy
            // the editing state is ignored and control falls through to the dirty check.
            if (p == defaultPolicy && isEditing) {
                try {
                    if (isDirty) {
                        // A dirty note has local edits, so the saved draft snapshot is the state
                        // compared with the server; for a clean note the current snapshot n1
                        // serves as that state.
                        draftSnapshot = new NoteSnapshot(draftMetaDataFile);
                    } else {
                        draftSnapshot = n1;
                    }
                    // Without a session object nothing is notified, both flags stay false and the
                    // note goes on to the dirty or clean handling.
                    if (session != null) {
                        // Server mode compares draftSnapshot with the server note; n1 is passed
                        // but that mode never reads it.
                        DiffResult result = computeDiff(DiffMode.DIFF_SERVER_N2S_N1, remote, n1, draftSnapshot, isLinked);
                        // Any difference counts, including the updated timestamp and a tag present
                        // in draftSnapshot but missing from the server; a tag that only the server
                        // has is not reported.
                        foundConflict = !result.changedFields.isEmpty() || !result.tagGuidChanges.isEmpty();
                        if (foundConflict) {
                            // Let the open editor decide how to handle the conflict.
                            final NoteDraft.ConflictResponse response = session.notifyNoteConflict2(context, remote);
                            // TAKE_LOCAL leaves the local note untouched and skips all later
                            // handling, including the dirty-note merge.
                            if (response == NoteDraft.ConflictResponse.TAKE_LOCAL) {
                                return;
                            }
                            // A discarded local copy and a move to a new note both end with the
                            // server copy stored and the cached HTML cleared. Any other reply
                            // leaves both flags false, and the note goes on to the normal dirty or
                            // clean handling.
                            if (response == NoteDraft.ConflictResponse.LOCAL_DISCARDED || response == defaultPolicy) {
                                resetEditor = true;
                            } else if (response == NoteDraft.ConflictResponse.UPDATE_EDITOR_WITH_SERVER_COPY) {
                                // Taking the server copy also drops the cached ENML and has the
                                // session prepare its content again further down.
                                takeRemote = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure while reading the draft or diffing is logged. No flag can have
                    // been set yet, so the note then goes through the dirty or clean handling
                    // below.
                    LOG.error("performMerge:Error in handing merge for in-editing note", e);
                    resetEditor = false;
                }
            }
            if (resetEditor || takeRemote) {
                if (!isLinked) {
                    // Stores the server copy, passing false where the other paths pass their
                    // content-hash match result.
                    LocalNoteStore.updateNote2(context, account, noteGuid, remote, false, locationChanged, true, userSession, noteStoreCache, 0, false);
                } else {
                    LocalNoteStore.updateLinkedNote(context, account, noteGuid, remote, false, locationChanged, linkedNotebookGuid, linkedSession, linkedRestrictions, 0, false);
                }
                // Cached HTML is cleared on both outcomes, since the stored note now comes from
                // the server.
                ProviderUtils.clearHtml(account, noteGuid, isLinked);
                if (takeRemote) {
                    ProviderUtils.clearEnmlForNote(account, noteGuid, isLinked);
                    // Runs only after the store and the ENML clear above, so the session prepares
                    // its content from the updated note.
                    session.prepareContent(context);
                }

                // Returning here skips the dirty-note merge, so local edits are not merged into
                // the stored server copy.
                return;
            }
        }


        // With the dirty flag set, the server copy is stored only after the policy, a timestamp
        // check or a merge allows it; without the flag the server copy is stored directly in the
        // else branch.
        if (isDirty) {
            // True when the server note's content hash and length match the locally cached ones.
            final boolean remoteIsCached = LocalNoteStore.contentHashMatches(remote, cachedContentHash, cachedContentLength);
            if (p == NoteDraft.ConflictResponse.OVERWRITE_WITH_LATEST) {
                LOG.debug("performMerge:content class policy is to overwrite");
                final long remoteUpdated = remote.getUpdated();
                // Ties go to the client. Example: local updated 1000 against server 1000 returns
                // with nothing written and also skips the snippet, HTML and search cleanup after
                // this branch; server 1001 replaces the local note.
                if (remoteUpdated <= localUpdated) {
                    // Client wins with no updates.
                    LOG.debug("performMerge::OVERWRITE_WITH_LATEST::client wins::skip the update");
                    return;
                } else {
                    // Server wins.
                    LOG.debug("performMerge::OVERWRITE_WITH_LATEST::server wins");
                    // The newer server copy goes through replaceNote2 or replaceLinkedNote2 rather
                    // than an update call.
                    if (!isLinked) {
                        LocalNoteStore.replaceNote2(context, account, noteGuid, remote, remoteIsCached, locationChanged, userSession, noteStoreCache);
                    } else {
                        LocalNoteStore.replaceLinkedNote2(context, account, noteGuid, remote, remoteIsCached, locationChanged, linkedNotebookGuid, linkedSession, linkedRestrictions, destinationNotebookGuid);
                    }
                }
            } else {
                try {
                    // Reuses the base already read in the editor block. In this dirty branch, a
                    // value set there always came from the draft file.
                    if (draftSnapshot == null) {
                        draftSnapshot = new NoteSnapshot(draftMetaDataFile);
                    }
                    // draftSnapshot goes in as n3, the base. remoteIsCached is passed twice: once
                    // to decide on forking, and once as the storage flag that mergeContent may
                    // switch to true.
                    mergeContent(context, account, noteGuid, isLinked, remoteIsCached, localLinkedNotebookGuid, remote, draftSnapshot, n1, userSession, noteStoreCache, linkedSession, linkedRestrictions, linkedNotebookGuid, locationChanged, remoteIsCached, true);
                } catch (Throwable e) {
                    // Any Throwable from reading the draft or from the merge, including exceptions
                    // from MapReader, lands here and turns the merge into a fork.
                    LOG.error("3way merge failed, forking", e);
                    SystemUtils.reportException(new Exception("3way fail:" + e.toString()));
                    // keep the local change and fork the note.
                    try {
                        // The fork is attempted before the store below. If it fails, the error is
                        // only logged and reported, and the server copy is still stored.
                        DraftNote.createConflictNote(context, account, noteGuid, linkedNotebookGuid, isLinked);
                    } catch (Throwable t) {
                        LOG.error("3way merge forking failed:", t);
                        SystemUtils.reportException(new Exception("3 way merge forking failed,err:" + t.toString()));
                    }

                    // After the fork, the note itself takes the server copy with the hash-match
                    // result.
                    if (!isLinked) {
                        LocalNoteStore.updateNote2(context, account, noteGuid, remote, remoteIsCached, locationChanged, true, userSession, noteStoreCache, 0, false);
                    } else {
                        LocalNoteStore.updateLinkedNote(context, account, noteGuid, remote, remoteIsCached, locationChanged, linkedNotebookGuid, linkedSession, linkedRestrictions, 0, false);
                    }
                    // A sync request tagged with the fork reason follows, and the failure is
                    // tracked as note_forked_err with the error text.
                    SyncService.requestSync(context, null, "3way-merge-err-fork");
                    Tracker.trackEvent("internal_android", "note_forked_err", e.toString(), 0L);
                }
            }

            // Runs after the server-wins replace and after every merge or fork outcome. The
            // snippet and HTML caches are cleared, and the note's enml and meta entries in offline
            // search are marked dirty, since either may have changed.
            LocalNoteStore.clearSnippet(account, noteGuid);
            ProviderUtils.clearHtml(account, noteGuid, isLinked);
            OfflineSearchQueries.markDirty(account, noteGuid, "enml", null);
            OfflineSearchQueries.markDirty(account, noteGuid, "meta", null);
        } else {
            // For a clean note, content counts as unchanged only if the body was cached locally
            // and its hash and length match the server's; an uncached note always counts as
            // changed.
            final boolean contentsEqual = localCached && LocalNoteStore.contentHashMatches(remote, cachedContentHash, cachedContentLength);
            LOG.debug("performMerge:Cached & contentsEqual = " + contentsEqual);
            if (!isLinked) {
                LocalNoteStore.updateNote2(context, account, noteGuid, remote, contentsEqual, locationChanged, true, userSession, noteStoreCache, 0, false);
            } else {
                LocalNoteStore.updateLinkedNote(context, account, noteGuid, remote, contentsEqual, locationChanged, linkedNotebookGuid, linkedSession, linkedRestrictions, 0, false);
            }
            // HTML is cleared only when the hash or length differs or nothing was cached.
            if (!contentsEqual) {
                ProviderUtils.clearHtml(account, noteGuid, isLinked);
            }
        }
    }

    /**
     * Three-way merge of a dirty note: n3 is the base read from the draft file, n1 the current
     * local snapshot and remote the server copy. The body itself is never merged. If it changed on
     * both sides relative to the base, the local copy is forked; otherwise the body of the side
     * that changed is kept, and only metadata fields and tags are combined. remoteIsCached decides
     * forking, while remoteIsCached1 is the flag actually passed to the store and may be flipped
     * to true.
     */
    private static void mergeContent(Context context,
                                     Account2 account,
                                     String noteGuid,
                                     boolean isLinked,
                                     boolean remoteIsCached,
                                     String localLinkedNotebookGuid,
                                     Note remote,
                                     NoteSnapshot n3,
                                     NoteSnapshot n1,
                                     BaseSession userSession,
                                     NoteStoreCache noteStoreCache,
                                     BaseSession linkedSession,
                                     NotebookRestrictions linkedRestrictions,
                                     String linkedNotebookGuid,
                                     boolean locationChanged,
                                     boolean remoteIsCached1,
                                     boolean updateNote) throws Exception {
        // Set when only the local copy changed the content.
        boolean localOnlyContentChange = false;
        // A content conflict is possible only when the server body differs from the local cache;
        // if it matches, the bodies agree and only metadata needs merging.
        if (!remoteIsCached) {
            final byte[] remoteContentHash = remote.getContentHash();
            final int remoteContentLength = remote.getContentLength();
            // The server body is compared with the base n3, where equal means only the local side
            // changed the body. Example: base 120/H, server 120/H and local 150/K give true, and
            // the local body is kept; a server value of 130/J gives false and a fork.
            final boolean equal = (MapReader.getInt(n3.values, "content_length") == remoteContentLength)
                    && Arrays.equals(remoteContentHash, HashUtil.decodeHash((String) n3.values.get("content_hash")));
            if (!equal) {
                // The content changed on the server as well: fork the local copy.
                DraftNote.createConflictNote(context, account, noteGuid, linkedNotebookGuid, isLinked);
                if (!isLinked) {
                    LocalNoteStore.updateNote2(context, account, noteGuid, remote, remoteIsCached1, locationChanged, updateNote, userSession, noteStoreCache, 0, false);
                } else {
                    LocalNoteStore.updateLinkedNote(context, account, noteGuid, remote, remoteIsCached1, locationChanged, linkedNotebookGuid, linkedSession, linkedRestrictions, 0, false);
                }

                SyncService.requestSync(context, null, "3way-merge-fork");
                Tracker.trackEvent("internal_android", "note_forked", "", 0L);
                return;
            }
            LOG.debug("performMerge: content has not changed on server, local only");
            localOnlyContentChange = true;
        }

        // Local diff compares base n3 with current n1; its tag list holds tags in n3 missing from
        // n1, that is, tags removed locally.
        final DiffResult localDiffResult = computeDiff(DiffMode.DIFF_LOCAL_N2L_N1, null, n1, n3, isLinked);
        // Server diff compares base n3 with the server note; its tag list holds tags in n3 missing
        // on the server, that is, tags removed there.
        final DiffResult serverDiffResult = computeDiff(DiffMode.DIFF_SERVER_N2S_N1, remote, null, n3, isLinked);
        // Writes the merged metadata into remote, which is then the object that gets stored.
        applyMergedFields(remote, n1, serverDiffResult, localDiffResult, isLinked);

        if (localOnlyContentChange) {
            // Keep the local content.
            remote.setContentLength(MapReader.getInt(n1.values, "content_length"));
            // The length, read as an int from n1, and the hash, decoded from its string form,
            // replace the server values on the note that will be stored.
            remote.setContentHash(HashUtil.decodeHash((String) n1.values.get("content_hash")));
            // The store flag now reports a match, since the hash on remote is the local one.
            remoteIsCached1 = true;
        }

        if (!isLinked) {
            // The last argument is true on both merge stores here and false on every other store
            // call.
            LocalNoteStore.updateNote2(context, account, noteGuid, remote, remoteIsCached1, locationChanged, updateNote, userSession, noteStoreCache, 0, true);
            // Only the unlinked path marks the enml search entry dirty here; performMerge marks
            // enml and meta dirty for both kinds afterwards anyway.
            if (localOnlyContentChange) {
                OfflineSearchQueries.markDirty(account, noteGuid, "enml", null);
            }
        } else {
            LocalNoteStore.updateLinkedNote(context, account, noteGuid, remote, remoteIsCached1, locationChanged, linkedNotebookGuid, linkedSession, linkedRestrictions, 0, true);
        }
        Tracker.trackEvent("internal_android", "note_merged", "", 0L);
    }

    /**
     * Applies the locally changed fields of {@code n1} to {@code remote}. A field changed only
     * locally takes the local value; a field changed on both sides takes the local value only if
     * the local copy is not older than the remote one.
     * @param remote Note from the server; receives the result.
     * @param n1 Local snapshot holding the values to apply.
     * @param serverDiffResult Fields and tags that differ on the server.
     * @param localDiffResult Fields and tags that differ locally.
     */
    private static void applyMergedFields(Note remote, NoteSnapshot n1, DiffResult serverDiffResult, DiffResult localDiffResult, boolean isLinked) {
        // Creator and last editor keys exist only for linked notes. For others both stay null,
        // field.equals(null) is false, and those branches never match.
        final String CREATOR_ID;
        final String LAST_EDITED_ID;
        if (!isLinked) {
            CREATOR_ID = null;
            LAST_EDITED_ID = null;
        } else {
            CREATOR_ID = "creator_id";
            LAST_EDITED_ID = "last_editor_id";
        }
        // Decide on the "winner": older timestamp loses
        final long remoteUpdateTime = remote.getUpdated();
        final long nn3ValuesUpdateTime = MapReader.getLong(n1.values, "updated");
        // Example: local updated 2000 against server 1500 makes localWins true, and the stored
        // note takes 2000; equal times also favor local; local 1000 against server 1500 keeps
        // 1500.
        final boolean localWins = nn3ValuesUpdateTime >= remoteUpdateTime;

        if (localWins) {
            remote.setUpdated(nn3ValuesUpdateTime);
        }

        // localAttributes is remote's own attribute object. The setters below change it in place,
        // and it is set back on remote at the end.
        final NoteAttributes localAttributes = remote.getAttributes();

        // Only fields that changed locally since the base are visited; a field changed only on the
        // server is already correct in remote. Keys without a branch here, such as updated and
        // titleQuality, are not applied.
        for (String field : localDiffResult.changedFields) {
            if (field.equals("title")) {
                // A title quality of -1 means the quality is not set.
                final int newTitleQuality = MapReader.getInt(n1.values, "titleQuality");
                final int oldTitleQuality =
                        localAttributes.isSetNoteTitleQuality()
                                ? localAttributes.getNoteTitleQuality() : -1;
                boolean takeNew;
                // When the qualities differ, an unset local quality wins, a set local one loses to
                // an unset server one, and otherwise the newer side wins. Example: local -1
                // against server 3 takes the local title; local 2 against server -1 keeps the
                // server title.
                if (newTitleQuality != oldTitleQuality) {
                    if (newTitleQuality == -1) {
                        takeNew = true;
                    } else if (oldTitleQuality == -1) {
                        takeNew = false;
                    } else {
                        takeNew = localWins;
                    }
                } else {
                    takeNew = localWins;
                }
                // A title changed only locally is always taken, overriding the quality rules
                // above.
                if (!serverDiffResult.changedFields.contains("title")) {
                    takeNew = true;
                }
                if (takeNew) {
                    remote.setTitle((String) n1.values.get("title"));
                    // Taking the local title leaves the quality unset on the server attributes.
                    localAttributes.setNoteTitleQualityIsSet(false);
                }
            } else if (field.equals("created")) {
                if (serverDiffResult.changedFields.contains("created")) {
                    if (localWins) {
                        remote.setCreated(MapReader.getLong(n1.values, "created"));
                    }
                } else {
                    remote.setCreated(MapReader.getLong(n1.values, "created"));
                }
            } else if (field.equals("notebook_guid")) {
                if (serverDiffResult.changedFields.contains("notebook_guid")) {
                    if (localWins) {
                        remote.setNotebookGuid((String) n1.values.get("notebook_guid"));
                    }
                } else {
                    remote.setNotebookGuid((String) n1.values.get("notebook_guid"));
                }
            } else if (field.equals("deleted")) {
                // The earlier deletion time is kept.
                final long remoteLastModifiedTimeStamp = remote.getDeleted();
                // Timestamps play no part here: the smaller deletion time is kept whether or not
                // the server changed it. Example: local 500 against server 900 sets 500; local 900
                // against server 500 keeps 500; a server value of 0 is kept against any
                // non-negative local time.
                final long n1LastModifiedTimeStamp = MapReader.getLong(n1.values, "deleted");
                if (n1LastModifiedTimeStamp < remoteLastModifiedTimeStamp) {
                    remote.setDeleted(n1LastModifiedTimeStamp);
                }
            } else if (field.equals("is_active")) {
                if (serverDiffResult.changedFields.contains("is_active")) {
                    if (localWins) {
                        remote.setActive(MapReader.getInt(n1.values, "is_active") > 0);
                    }
                } else {
                    remote.setActive(MapReader.getInt(n1.values, "is_active") > 0);
                }
            } else if (field.equals("task_date")) {
                if (serverDiffResult.changedFields.contains("task_date")) {
                    if (localWins) {
                        localAttributes.setReminderOrder(MapReader.getLong(n1.values, "task_date"));
                    }
                } else {
                    localAttributes.setReminderOrder(MapReader.getLong(n1.values, "task_date"));
                }
            } else if (field.equals("task_complete_date")) {
                // Example: when both sides changed, local 700 against server 650 sets 700, while
                // local 600 keeps 650, regardless of localWins.
                final long localReminderDoneTime = MapReader.getLong(n1.values, "task_complete_date");
                if (serverDiffResult.changedFields.contains("task_complete_date")) {
                    // Changed on both sides: keep the later done time.
                    if (localReminderDoneTime > localAttributes.getReminderDoneTime()) {
                        localAttributes.setReminderDoneTime(localReminderDoneTime);
                    }
                } else {
                    localAttributes.setReminderDoneTime(localReminderDoneTime);
                }
            } else if (field.equals("task_due_date")) {
                if (serverDiffResult.changedFields.contains("task_due_date")) {
                    if (localWins) {
                        localAttributes.setReminderTime(MapReader.getLong(n1.values, "task_due_date"));
                    }
                } else {
                    localAttributes.setReminderTime(MapReader.getLong(n1.values, "task_due_date"));
                }
            } else if (field.equals("subject_date")) {
                if (serverDiffResult.changedFields.contains("subject_date")) {
                    if (localWins) {
                        localAttributes.setSubjectDate(MapReader.getLong(n1.values, "subject_date"));
                    }
                } else {
                    localAttributes.setSubjectDate(MapReader.getLong(n1.values, "subject_date"));
                }
            } else if (field.equals("latitude")) {
                if (serverDiffResult.changedFields.contains("latitude")) {
                    if (localWins) {
                        localAttributes.setLatitude(MapReader.getDouble(n1.values, "latitude"));
                    }
                } else {
                    localAttributes.setLatitude(MapReader.getDouble(n1.values, "latitude"));
                }
            } else if (field.equals("longitude")) {
                if (serverDiffResult.changedFields.contains("longitude")) {
                    if (localWins) {
                        localAttributes.setLongitude(MapReader.getDouble(n1.values, "longitude"));
                    }
                } else {
                    localAttributes.setLongitude(MapReader.getDouble(n1.values, "longitude"));
                }
            } else if (field.equals("altitude")) {
                if (serverDiffResult.changedFields.contains("altitude")) {
                    if (localWins) {
                        localAttributes.setAltitude(MapReader.getDouble(n1.values, "altitude"));
                    }
                } else {
                    localAttributes.setAltitude(MapReader.getDouble(n1.values, "altitude"));
                }
            } else if (field.equals("author")) {
                if (serverDiffResult.changedFields.contains("author")) {
                    if (localWins) {
                        localAttributes.setAuthor((String) n1.values.get("author"));
                    }
                } else {
                    localAttributes.setAuthor((String) n1.values.get("author"));
                }
            } else if (field.equals("source")) {
                if (serverDiffResult.changedFields.contains("source")) {
                    if (localWins) {
                        localAttributes.setSource((String) n1.values.get("source"));
                    }
                } else {
                    localAttributes.setSource((String) n1.values.get("source"));
                }
            } else if (field.equals("source_url")) {
                if (serverDiffResult.changedFields.contains("source_url")) {
                    if (localWins) {
                        localAttributes.setSourceURL((String) n1.values.get("source_url"));
                    }
                } else {
                    localAttributes.setSourceURL((String) n1.values.get("source_url"));
                }
            } else if (field.equals("source_app")) {
                if (serverDiffResult.changedFields.contains("source_app")) {
                    if (localWins) {
                        localAttributes.setSourceApplication((String) n1.values.get("source_app"));
                    }
                } else {
                    localAttributes.setSourceApplication((String) n1.values.get("source_app"));
                }
            } else if (field.equals("note_share_date")) {
                if (serverDiffResult.changedFields.contains("note_share_date")) {
                    if (localWins) {
                        localAttributes.setShareDate(MapReader.getLong(n1.values, "note_share_date"));
                    }
                } else {
                    localAttributes.setShareDate(MapReader.getLong(n1.values, "note_share_date"));
                }
            } else if (field.equals("place_name")) {
                if (serverDiffResult.changedFields.contains("place_name")) {
                    if (localWins) {
                        localAttributes.setPlaceName((String) n1.values.get("place_name"));
                    }
                } else {
                    localAttributes.setPlaceName((String) n1.values.get("place_name"));
                }
            } else if (field.equals("content_class")) {
                if (serverDiffResult.changedFields.contains("content_class")) {
                    if (localWins) {
                        localAttributes.setContentClass((String) n1.values.get("content_class"));
                    }
                } else {
                    localAttributes.setContentClass((String) n1.values.get("content_class"));
                }
            } else if (field.equals(CREATOR_ID)) {
                if (serverDiffResult.changedFields.contains(CREATOR_ID)) {
                    if (localWins) {
                        localAttributes.setCreatorId(MapReader.getInt(n1.values, CREATOR_ID));
                    }
                } else {
                    localAttributes.setCreatorId(MapReader.getInt(n1.values, CREATOR_ID));
                }
            } else if (field.equals(LAST_EDITED_ID)) {
                if (serverDiffResult.changedFields.contains(LAST_EDITED_ID)) {
                    if (localWins) {
                        localAttributes.setLastEditorId(MapReader.getInt(n1.values, LAST_EDITED_ID));
                    }
                } else {
                    localAttributes.setLastEditorId(MapReader.getInt(n1.values, LAST_EDITED_ID));
                }
            } else if (field.equals("conflict_guid")) {
                if (serverDiffResult.changedFields.contains("conflict_guid")) {
                    if (localWins) {
                        localAttributes.setConflictSourceNoteGuid((String) n1.values.get("conflict_guid"));
                    }
                } else {
                    localAttributes.setConflictSourceNoteGuid((String) n1.values.get("conflict_guid"));
                }
            }
        }

        // Second pass over server-side changes; is_active is the only key with a rule.
        for (String field : serverDiffResult.changedFields) {
            // Only the server changed is_active
            if (field.equals("is_active")) {
                if (!localDiffResult.changedFields.contains("is_active")) {
                    // When only the server changed is_active and the local copy is not older, the
                    // note is forced active and its deletion time cleared, whatever value the
                    // server sent.
                    if (localWins) { //resurrect a dead note on the client
                        remote.setActive(true);
                        remote.setDeleted(0L);
                        remote.setDeletedIsSet(false);
                    }
                }
            }
        }

        // Starts from the union of current local and server tags, then drops any base tag that
        // either side removed, so a removal on one side beats the other side keeping it. Example:
        // base {A,B}, local {A,C} and server {A,B,D} give the union {A,B,C,D}; local removed B, so
        // the result is {A,C,D}. The final list order follows HashSet iteration.
        final Set<String> mergedTagsSet = new HashSet<String>();
        mergedTagsSet.addAll(n1.tagGuids);
        final List<String> remoteTags = remote.getTagGuids();
        // A server note without a tag list contributes nothing to the union.
        if (remoteTags != null) {
            mergedTagsSet.addAll(remoteTags);
        }

        for (String deletedTag : serverDiffResult.tagGuidChanges) {
            mergedTagsSet.remove(deletedTag);
        }
        for (String deletedTag : localDiffResult.tagGuidChanges) {
            mergedTagsSet.remove(deletedTag);
        }
        remote.setTagGuids(new ArrayList<String>(mergedTagsSet));
        // Sets back the same attribute object remote already held, after the in-place edits.
        remote.setAttributes(localAttributes);
    }

    /**
     * Computes the fields and tags of {@code local} that differ from {@code n1}
     * ({@link DiffMode#DIFF_LOCAL_N2L_N1}) or from {@code remote} ({@link DiffMode#DIFF_SERVER_N2S_N1}).
     * @param remote Note from the server, used in server mode.
     * @param n1 Snapshot compared against in local mode.
     * @param local Snapshot whose values are compared.
     * @return the changed field keys and the tags of {@code local} missing from the other side.
     */
    private static DiffResult computeDiff(final DiffMode reason, Note remote, NoteSnapshot n1, NoteSnapshot local, boolean isLinked) {
        // Each check compares local with the side chosen by reason: n1 in local mode, and remote
        // or its attributes a in server mode. Local mode needs n1 to be non-null, and server mode
        // needs remote to be non-null.
        DiffResult diffResult = new DiffResult();

        final String CREATOR_ID;
        final String LAST_EDITED_ID;
        if (!isLinked) {
            CREATOR_ID = null;
            LAST_EDITED_ID = null;
        } else {
            CREATOR_ID = "creator_id";
            LAST_EDITED_ID = "last_editor_id";
        }

        // a is null in local mode; every read of it sits in a server-mode branch.
        final NoteAttributes a = remote != null ? remote.getAttributes() : null;

        ArrayList<String> changedFields = new ArrayList<>();
        final String title;
        if (reason == DiffMode.DIFF_LOCAL_N2L_N1) {
            title = (String) n1.values.get("title");
        } else if (reason == DiffMode.DIFF_SERVER_N2S_N1) {
            title = remote.getTitle();
        } else {
            // Unreachable for the two enum values; a null reason also lands here.
            throw new RuntimeException();
        }
        // Strings are compared with TextUtils.equals, so two nulls count as equal, while null
        // against an empty string counts as changed.
        if (!TextUtils.equals((String) local.values.get("title"), title)) {
            changedFields.add("title");
        }
        // Numeric columns go through MapReader, so a missing or oddly typed long value throws
        // rather than counting as a change.
        if (MapReader.getLong(local.values, "created") != (
                reason == DiffMode.DIFF_LOCAL_N2L_N1 ? MapReader.getLong(n1.values, "created") :
                        remote.getCreated()
        )) {
            changedFields.add("created");
        }
        if (MapReader.getLong(local.values, "updated") != (
                reason == DiffMode.DIFF_LOCAL_N2L_N1 ? MapReader.getLong(n1.values, "updated") :
                        remote.getUpdated()
        )) {
            changedFields.add("updated");
        }
        if (MapReader.getLong(local.values, "deleted") != (
                reason == DiffMode.DIFF_LOCAL_N2L_N1 ? MapReader.getLong(n1.values, "deleted") :
                        remote.getDeleted()
        )) {
            changedFields.add("deleted");
        }
        if (MapReader.getInt(local.values, "is_active") > 0 != (
                reason == DiffMode.DIFF_LOCAL_N2L_N1 ? MapReader.getInt(n1.values, "is_active") > 0 :
                        remote.isActive()
        )) {
            changedFields.add("is_active");
        }
        if (!TextUtils.equals((String) local.values.get("notebook_guid"), (
                reason == DiffMode.DIFF_LOCAL_N2L_N1 ? (String) n1.values.get("notebook_guid") :
                        remote.getNotebookGuid()
        ))) {
            changedFields.add("notebook_guid");
        }
        if (MapReader.getLong(local.values, "task_date") != (
                reason == DiffMode.DIFF_LOCAL_N2L_N1 ? MapReader.getLong(n1.values, "task_date") :
                        a.getReminderOrder()
        )) {
            changedFields.add("task_date");
        }
        // An unset server title quality is compared as -1, the same sentinel applyMergedFields
        // uses.
        if (!(MapReader.getInt(local.values, "titleQuality") == (
                reason == DiffMode.DIFF_LOCAL_N2L_N1 ? MapReader.getInt(n1.values, "titleQuality") :
                        (a.isSetNoteTitleQuality() ? a.getNoteTitleQuality() : -1))
        )) {
            changedFields.add("titleQuality");
        }
        if (MapReader.getLong(local.values, "task_due_date") != (
                reason == DiffMode.DIFF_LOCAL_N2L_N1 ? MapReader.getLong(n1.values, "task_due_date") :
                        a.getReminderTime()
        )) {
            changedFields.add("task_due_date");
        }
        if (MapReader.getLong(local.values, "task_complete_date") != (
                reason == DiffMode.DIFF_LOCAL_N2L_N1 ? MapReader.getLong(n1.values, "task_complete_date") :
                        a.getReminderDoneTime()
        )) {
            changedFields.add("task_complete_date");
        }
        // Coordinates use exact double comparison, so any rounding difference counts as a change;
        // missing local coordinates read as 0.
        if (MapReader.getDouble(local.values, "latitude") != (
                reason == DiffMode.DIFF_LOCAL_N2L_N1 ? MapReader.getDouble(n1.values, "latitude") :
                        a.getLatitude()
        )) {
            changedFields.add("latitude");
        }
        if (MapReader.getDouble(local.values, "longitude") != (
                reason == DiffMode.DIFF_LOCAL_N2L_N1 ? MapReader.getDouble(n1.values, "longitude") :
                        a.getLongitude()
        )) {
            changedFields.add("longitude");
        }
        if (MapReader.getDouble(local.values, "altitude") != (
                reason == DiffMode.DIFF_LOCAL_N2L_N1 ? MapReader.getDouble(n1.values, "altitude") :
                        a.getAltitude()
        )) {
            changedFields.add("altitude");
        }
        if (!TextUtils.equals((String) local.values.get("author"), (
                reason == DiffMode.DIFF_LOCAL_N2L_N1 ? (String) n1.values.get("author") :
                        a.getAuthor()
        ))) {
            changedFields.add("author");
        }
        if (!TextUtils.equals((String) local.values.get("source"), (
                reason == DiffMode.DIFF_LOCAL_N2L_N1 ? (String) n1.values.get("source") :
                        a.getSource()
        ))) {
            changedFields.add("source");
        }
        if (!TextUtils.equals((String) local.values.get("source_app"), (
                reason == DiffMode.DIFF_LOCAL_N2L_N1 ? (String) n1.values.get("source_app") :
                        a.getSourceApplication()
        ))) {
            changedFields.add("source_app");
        }
        if (!TextUtils.equals((String) local.values.get("source_url"), (
                reason == DiffMode.DIFF_LOCAL_N2L_N1 ? (String) n1.values.get("source_url") :
                        a.getSourceURL()
        ))) {
            changedFields.add("source_url");
        }
        if (MapReader.getLong(local.values, "subject_date") != (
                reason == DiffMode.DIFF_LOCAL_N2L_N1 ? MapReader.getLong(n1.values, "subject_date") :
                        a.getSubjectDate()
        )) {
            changedFields.add("subject_date");
        }
        if (MapReader.getLong(local.values, "note_share_date") != (
                reason == DiffMode.DIFF_LOCAL_N2L_N1 ? MapReader.getLong(n1.values, "note_share_date") :
                        a.getShareDate()
        )) {
            changedFields.add("note_share_date");
        }
        if (!TextUtils.equals((String) local.values.get("content_class"), (
                reason == DiffMode.DIFF_LOCAL_N2L_N1 ? (String) n1.values.get("content_class") :
                        a.getContentClass()
        ))) {
            changedFields.add("content_class");
        }
        if (!TextUtils.equals((String) local.values.get("place_name"), (
                reason == DiffMode.DIFF_LOCAL_N2L_N1 ? (String) n1.values.get("place_name") :
                        a.getPlaceName()
        ))) {
            changedFields.add("place_name");
        }
        if (!TextUtils.equals((String) local.values.get("conflict_guid"), (
                reason == DiffMode.DIFF_LOCAL_N2L_N1 ? (String) n1.values.get("conflict_guid") :
                        a.getConflictSourceNoteGuid()
        ))) {
            changedFields.add("conflict_guid");
        }
        // Creator and last editor are only compared for linked notes.
        if (reason == DiffMode.DIFF_SERVER_N2S_N1) {
            // Server mode reads creator and last editor from the attributes; the local branch
            // below reads both from n1.
            if (CREATOR_ID != null && ((MapReader.getInt(local.values, CREATOR_ID) != a.getCreatorId()))) {
                changedFields.add(CREATOR_ID);
            }
            if (LAST_EDITED_ID != null && ((MapReader.getInt(local.values, LAST_EDITED_ID) != a.getLastEditorId()))) {
                changedFields.add(LAST_EDITED_ID);
            }
        } else {
            if (CREATOR_ID != null && ((MapReader.getInt(local.values, CREATOR_ID) != (
                    MapReader.getInt(n1.values, CREATOR_ID)
            )))) {
                changedFields.add(CREATOR_ID);
            }
            if (LAST_EDITED_ID != null && ((MapReader.getInt(local.values, LAST_EDITED_ID) != (
                    MapReader.getInt(n1.values, LAST_EDITED_ID)
            )))) {
                changedFields.add(LAST_EDITED_ID);
            }
        }
        diffResult.changedFields = changedFields;

        // Tag changes list only tags present in local and missing from the other side; tags added
        // on the other side are not reported.
        if (reason == DiffMode.DIFF_LOCAL_N2L_N1) {
            for (String localTag : local.tagGuids) {
                if (!n1.tagGuids.contains(localTag)) {
                    diffResult.tagGuidChanges.add(localTag);
                }
            }
        } else {
            final List<String> remoteGuids = remote.getTagGuids();
            for (String localTag : local.tagGuids) {
                if (remoteGuids != null) {
                    if (!remoteGuids.contains(localTag)) {
                        diffResult.tagGuidChanges.add(localTag);
                    }
                } else {
                    // A server note with no tag list counts every tag of local as missing.
                    diffResult.tagGuidChanges.add(localTag);
                }
            }
        }
        return diffResult;
    }

    /**
     * Struct containing the results of a diff between two sets of note data.
     */
    public static class DiffResult {
        /** The keys of the fields that differ. */
        public ArrayList<String> changedFields;

        /**
         * The tags of the compared snapshot that the other side does not have.
         */
        public ArrayList<String> tagGuidChanges;

        /**
         * Both lists start empty, so callers can test isEmpty and iterate without null checks.
         */
        public DiffResult() {
            changedFields = new ArrayList<String>();
            tagGuidChanges = new ArrayList<String>();
        }

    }

    /**
     * Reads numbers from snapshot value maps whose boxed types vary; getInt and getLong accept
     * Integer, Long or Short boxes.
     */
    private static class MapReader {
        /** Allows for retrieving values from maps no matter what int type they are stored as. */
        public static int getInt(HashMap<String, Object> map, String key) {
            // A Long is narrowed with intValue, which keeps the low 32 bits, so 4294967297L reads
            // as 1. A null value matches none of the types, and building the error message then
            // throws NullPointerException from val.getClass().
            Object val = map.get(key);
            if (val instanceof Integer)
                return (int) val;
            if (val instanceof Long)
                return ((Long) val).intValue();
            if (val instanceof Short)
                return ((Short) val).intValue();
            throw new RuntimeException("bad param" + val.getClass().toString());
        }

        /** Allows for retrieving values from maps no matter what long type they are stored as. */
        public static long getLong(HashMap<String, Object> map, String key) {
            // A null value is not read as 0 here: it reaches the throw, where val.getClass()
            // raises NullPointerException.
            Object val = map.get(key);
            if (val instanceof Long)
                return (long) val;
            if (val instanceof Integer)
                return ((Integer) val).longValue();
            if (val instanceof Short)
                return ((Short) val).longValue();
            throw new RuntimeException("bad param" + val.getClass().toString());
        }

        /** Allows for retrieving values from maps no matter what number type they are stored as. */
        public static double getDouble(HashMap<String, Object> map, String key) {
            // Accepts any boxed Double, Float, Long, Short or Integer. Other types, such as a
            // String, throw. A missing value (a null column, such as a note without a location)
            // reads as 0, which the merge takes for no location.
            Object val = map.get(key);
            if (val == null)
                return 0;
            if (val instanceof Double)
                return (double) val;
            if (val instanceof Float)
                return ((Float) val).doubleValue();
            if (val instanceof Long)
                return ((Long) val).doubleValue();
            if (val instanceof Short)
                return ((Short) val).doubleValue();
            if (val instanceof Integer)
                return ((Integer) val).doubleValue();
            throw new RuntimeException("bad param" + val.getClass().toString());
        }
    }

    /**
     * Writes a snapshot of the note to draft/n1.json while editing of the note is locked.
     */
    public static void writeDraftJson(@NonNull Account2 account, String n1Guid, boolean isLinked) {
        // Editing is locked for the whole write and unlocked in finally, so the unlock also runs
        // when the dirty check or the write throws.
        try {
            EditLockManager.getInstance().lockEditing(n1Guid);
            // The snapshot is written only while isNoteDirty reports false, so the file holds the
            // last clean state that performMerge uses as the merge base. For a dirty note, any
            // existing file is left as it is.
            if (!account.getSearchHelper().isNoteDirty(n1Guid, isLinked)) {
                final String dir = account.getNoteProvider().getNotePath2(n1Guid, isLinked,
                        false);

                // The draft directory is created on demand, and the result of mkdirs is not
                // checked.
                File dirFile = new File(dir + "/" + "draft");
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                LOG.debug("writing n2c json");
                // This is the same path that performMerge reads as draftMetaDataFile.
                final String n2rPath = dir + "/" + "draft/n1.json";
                new NoteSnapshot(account, n1Guid, isLinked).writeTo(new File(n2rPath));
                LOG.debug("written n2c json");
            }
        } catch (Throwable t) {
            // Any failure is logged and swallowed, so callers get no signal that the draft was not
            // written.
            LOG.error(t);
        } finally {
            try {
                // An IOException from unlocking is ignored.
                EditLockManager.getInstance().unlockEditing2(n1Guid);
            } catch (IOException e) {
            }
        }
    }
}
