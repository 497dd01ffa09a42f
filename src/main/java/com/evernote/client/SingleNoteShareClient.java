package com.evernote.client;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.provider.ProviderQueries;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.NoteListCursor;

import app.velvitra.VelviTraHelper;
import app.velvitra.VelviTraNoteRepository;
import database.cursor.CursorMapper;
import data.CacheDataKey;
import app.note.persist.EditLockManager;
import app.net.endpoints.EndpointUrls;
import result.AccountLimitsException;
import result.AuthInfo;
import result.ErrorCode;
import result.UserInfo;
import logging2.TagLogger;
import app.notes.NoteLinkUtils;
import app.syvotro.NoteSyncHelper;
import account3.Note;
import account3.NoteRestrictions;
import account3.NotebookRestrictions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds where shared, space and public notes live and pulls their content into the local store.
 * When no row matches, lookups return null or false; query and network errors are thrown.
 */
public abstract class SingleNoteShareClient {

    protected static final TagLogger LOG = TagLogger.forTag(SingleNoteShareClient.class.getSimpleName());
    /*
    Returns the note store url of the shard of the space holding this note, if that space is not owned by the user.
    Else returns null.
    @throws Exception if an error occurs during the query
     */
    public abstract String getSpaceNoteStoreUrl(String sourceNoteGuid) throws Exception;
    public abstract String getNoteStoreUrlForGuid(String noteGuid) throws Exception;
    /*
    Given a note guid, checks for an entry in the message_attachments table associated with that guid, if found returns
    the link info from that entry. If no such entry is found, checks the notes table for an entry with that guid, non-zero
    note_restrictions and an unjoined_nb_shard, then the co_space tables for a space of that note not owned by the user.
    Returns null if no entry can be found.
    @throws Exception if an error occurs during the query
     */
    public abstract NoteLinkUtils.ParsedNoteLink getAttachmentInfo(String guid) throws Exception;
    /*
    Returns the note store url from the message attachment entry for this guid. If the entry doesn't exist, null is
    returned.
     */
    public abstract String getAttachmentStoreUrl(String guid) throws Exception;
    /*
    Returns the PublicNoteUrl from the single note share entry for this guid.
     */
    public abstract PublicNoteUrl getPublicNoteUrl(String guid) throws Exception;
    /*
    Returns the string value for the URL associated with this guid, if found. Else null is returned
     */
    public abstract String getPublicNoteUrlString(String guid) throws Exception;
    /*
    Returns true if the exception signals that this client no longer has access to the note
     */
    public abstract boolean isNoteAccessError(Exception exception);
    /*
    Fetches the shared note
     */
    public abstract void fetchSharedNote(NoteLinkUtils.ParsedNoteLink parsedNoteLink, boolean syncingDeferredNotes) throws Exception;
    /*
    Syncs the note and optionally clears the ENML.
    @throws Exception if an error occurs during syncing
     */
    public abstract boolean syncNoteContent(String guid, BaseSession noteSession, boolean useNoteCache, boolean syncingDeferredNotes, boolean skipSyncOnRestrictedNote) throws Exception;

    public abstract boolean saveSharedNoteUri(Uri uri) throws Exception;
    /*
    Fetches the shared note for this guid and optionally clears the ENML
    @throws Exception if an error occurs during the fetch
     */
    public abstract boolean refreshAttachment(String guid, boolean syncingDeferredNotes) throws Exception;

    /**
     * Only an account whose isInvalidated() is true gets a caching client; every other account
     * gets the shared no-op instance. Each call builds a new client with empty caches, so nothing
     * cached outlives the returned object.
     */
    public static SingleNoteShareClient forAccount(@NonNull Account2 account2) {
        if (account2.isInvalidated()) {
            return new CachedSingleNoteShareClient(account2);
        } else {
            return NO_OP;
        }
    }
    /**
     * Holds no state, so one instance serves all accounts. Every method logs a warning and returns
     * null, false or nothing.
     */
    private static final SingleNoteShareClient NO_OP = new SingleNoteShareClient() {

        @Override
        public String getSpaceNoteStoreUrl(String sourceNoteGuid) throws Exception {
            LOG.warn("Called on no-op single note share client");
            return null;
        }

        @Override
        public String getNoteStoreUrlForGuid(String noteGuid) throws Exception {
            LOG.warn("Called on no-op single note share client");
            return null;
        }

        @Override
        public NoteLinkUtils.ParsedNoteLink getAttachmentInfo(String guid) throws Exception {
            LOG.warn("Called on no-op single note share client");
            return null;
        }

        @Override
        public String getAttachmentStoreUrl(String guid) throws Exception {
            LOG.warn("Called on no-op single note share client");
            return null;
        }

        @Override
        public PublicNoteUrl getPublicNoteUrl(String guid) throws Exception {
            LOG.warn("Called on no-op single note share client");
            return null;
        }

        @Override
        public String getPublicNoteUrlString(String guid) throws Exception {
            LOG.warn("Called on no-op single note share client");
            return null;
        }

        @Override
        public boolean isNoteAccessError(Exception exception) {
            LOG.warn("Called on no-op single note share client");
            return false;
        }

        @Override
        public void fetchSharedNote(NoteLinkUtils.ParsedNoteLink parsedNoteLink, boolean syncingDeferredNotes) throws Exception {
            LOG.warn("Called on no-op single note share client");
        }

        @Override
        public boolean syncNoteContent(String guid, BaseSession noteSession, boolean useNoteCache, boolean calledFromSync, boolean clearEnml) throws Exception {
            LOG.warn("Called on no-op single note share client");
            return false;
        }

        @Override
        public boolean saveSharedNoteUri(Uri uri) throws Exception {
            LOG.warn("Called on no-op single note share client");
            return false;
        }

        @Override
        public boolean refreshAttachment(String guid, boolean syncingDeferredNotes) throws Exception {
            LOG.warn("Called on no-op single note share client");
            return false;
        }
    };

    /**
     * Caches per instance, in plain maps with no locking. Entries are never removed.
     */
    private static final class CachedSingleNoteShareClient extends SingleNoteShareClient {

        private final Account2 account;
        /**
         * One map keyed by note guid serves getSpaceNoteStoreUrl, getNoteStoreUrlForGuid and
         * getAttachmentStoreUrl. Each returns whatever any of them cached for that guid.
         */
        private final Map<String, String> shardUrlCache;

        /**
         * Public note urls keyed by note guid, used by getPublicNoteUrlString and saveSharedNoteUri.
         */
        private final Map<String, String> publicUrlCache;

        /**
         * Entries here are returned only after the searchability check in getAttachmentInfo
         * passes.
         */
        private final Map<String, NoteLinkUtils.ParsedNoteLink> attachmentCache;

        public CachedSingleNoteShareClient(@NonNull Account2 account2) {
            account = account2;
            shardUrlCache = new HashMap<>();
            publicUrlCache = new HashMap<>();
            attachmentCache = new HashMap<>();
        }

        /**
         * Throws rather than returning null when the network is unreachable. A null result can
         * only come from getSession2, and callers check for it.
         */
        private EvernoteSession getSyncSession() throws Exception {
            if (AppHelper.isNetworkUnreachable(Evernote.getAppContext())) {
                throw new AppHelper.HelperException("network not reachable");
            } else {
                return EvernoteService.getSession2(Evernote.getAppContext(), account.getAccountInfo());
            }
        }
        
        @Override
        public String getSpaceNoteStoreUrl(String sourceNoteGuid) throws Exception {
            // reuse the cached url instead of querying again
            if (shardUrlCache.containsKey(sourceNoteGuid)) {
                return shardUrlCache.get(sourceNoteGuid);
            }
            // Only hits are cached, so a miss queries again on every call. Spaces owned by this
            // user are excluded, so notes in them give null.
            SQLiteDatabase database = account.getDatabaseHelper().getReadableDatabase();
            Cursor cursor = null;

            try {
                cursor = database
                        .rawQuery("SELECT co_space.shardId FROM co_space " +
                                "JOIN co_space_note ON co_space.guid=co_space_note.space_id WHERE " +
                                "co_space_note.guid=? AND co_space.owner_user_id!=?;", new String[]{sourceNoteGuid, String.valueOf(account.getId())});
                if (cursor != null && cursor.moveToFirst()) {
                    String shardId = cursor.getString(0);
                    // Plain concatenation, with no encoding of the shard id: shard s1 gives
                    // <base>/shard/s1/notestore.
                    String url = EndpointUrls.getBaseUrl() + "/shard/" + shardId + "/notestore";
                    shardUrlCache.put(sourceNoteGuid, url);
                    return url;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        @Override
        public String getNoteStoreUrlForGuid(String noteGuid) throws Exception {
            if (shardUrlCache.containsKey(noteGuid)) {
                return shardUrlCache.get(noteGuid);
            }

            // A missing share id becomes "", which TextUtils.isEmpty treats like null. The method
            // then returns null and caches nothing.
            String shardId = new VelviTraHelper().getShareId(noteGuid).blockingFirst("");
            if (!TextUtils.isEmpty(shardId)) {
                String url = EndpointUrls.getBaseUrl() + "/shard/" + shardId + "/notestore";
                shardUrlCache.put(noteGuid, url);
                return url;
            }
            return null;
        }

        /*
        Given a note guid, checks for an entry in the message_attachments table associated with that guid, if found returns
        the link info from that entry. If no such entry is found, checks the notes table for an entry with that guid, non-zero
        note_restrictions and an unjoined_nb_shard, then the co_space tables for a space of that note not owned by the user.
        Returns null if no entry can be found.
        @throws Exception if an error occurs during the query
         */
        @Override
        public NoteLinkUtils.ParsedNoteLink getAttachmentInfo(String guid) throws Exception {
            // This check runs before the cache, so a guid that stops being searchable returns null
            // even if a link is cached for it.
            if (!account.getSearchHelper().isSearchable(guid)) {
                return null;
            }
            if (attachmentCache.containsKey(guid)) {
                return attachmentCache.get(guid);
            }
            SQLiteDatabase database = account.getDatabaseHelper().getWritableDatabase();
            Cursor cursor = null;
            try {
                // First source: a message_attachments row supplies shard id, note store url and
                // user id exactly as stored.
                String[] columns = new String[]{"shard_id", "note_store_url", "user_id"};
                String[] selectionArgs = new String[]{guid};
                // try to find the shard id in the message_attachments table
                cursor = database.query("message_attachments", columns, "guid=?", selectionArgs, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    NoteLinkUtils.ParsedNoteLink parsedNoteLink =
                            new NoteLinkUtils.ParsedNoteLink(guid, cursor.getString(0), cursor.getString(1), cursor.getInt(2));
                    attachmentCache.put(guid, parsedNoteLink);
                    return parsedNoteLink;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Second source: the unjoined_nb_shard of a note whose note_restrictions is not 0. A
            // null shard falls through to the space lookup. The url is built on the account's
            // service url, and the user id is the account's own.
            try {
                // if still not found, check for a restricted note with an unjoined notebook shard
                String[] columns = new String[]{"unjoined_nb_shard"};
                String selection = "guid=? AND note_restrictions <> ?";
                String[] selectionArgs = new String[]{guid, Integer.toString(0)};
                cursor = database.query("notes", columns, selection, selectionArgs, null, null, null);
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                    Uri serviceUri = Uri.parse(account.getAccountInfo().getServiceUrl());
                    // appendPath encodes each segment, so for shard ids with reserved characters
                    // this url can differ from the concatenated ones elsewhere.
                    String noteStoreUrl = serviceUri.buildUpon().appendPath("shard").appendPath(cursor.getString(0)).appendPath("notestore").build().toString();
                    NoteLinkUtils.ParsedNoteLink parsedNoteLink =
                            new NoteLinkUtils.ParsedNoteLink(guid, cursor.getString(0), noteStoreUrl, account.getId());
                    attachmentCache.put(guid, parsedNoteLink);
                    return parsedNoteLink;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Third source: the same space query as getSpaceNoteStoreUrl, but the url is built on
            // the account's service url instead of EndpointUrls.getBaseUrl(). Misses are not
            // cached, so all three queries repeat on the next call.
            try {
                cursor = database.rawQuery("SELECT co_space.shardId FROM co_space " +
                        "JOIN co_space_note ON co_space.guid=co_space_note.space_id WHERE " +
                        "co_space_note.guid=? AND co_space.owner_user_id!=?;", new String[]{guid, String.valueOf(account.getId())});
                if (cursor != null && cursor.moveToFirst()) {
                    Uri serviceUri = Uri.parse(account.getAccountInfo().getServiceUrl());
                    String noteStoreUrl = serviceUri.buildUpon().appendPath("shard").appendPath(cursor.getString(0)).appendPath("notestore").build().toString();
                    NoteLinkUtils.ParsedNoteLink parsedNoteLink =
                            new NoteLinkUtils.ParsedNoteLink(guid, cursor.getString(0), noteStoreUrl, account.getId());
                    attachmentCache.put(guid, parsedNoteLink);
                    return parsedNoteLink;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        /*
        Returns the note store url from the message attachment entry for this guid. If the entry doesn't exist, null is
        returned.
         */
        @Override
        public String getAttachmentStoreUrl(String guid) throws Exception {
            // A cached entry from any other method wins over the message_attachments row. A null
            // note_store_url is cached as well, and later calls return that null without querying.
            if (shardUrlCache.containsKey(guid)) {
                return shardUrlCache.get(guid);
            }
            SQLiteDatabase database = account.getDatabaseHelper().getWritableDatabase();
            Cursor cursor = null;
            try {
                String[] columns = new String[]{"note_store_url"};
                String[] selectionArgs = new String[]{guid};
                cursor = database.query("message_attachments", columns, "guid=?", selectionArgs, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String noteStoreUrl = cursor.getString(0);
                    shardUrlCache.put(guid, noteStoreUrl);
                    return noteStoreUrl;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        /*
        Returns the PublicNoteUrl from the single note share entry for this guid.
         */
        @Override
        public PublicNoteUrl getPublicNoteUrl(String guid) throws Exception {
            // When no row exists, getPublicNoteUrlString yields null, and that null is passed on
            // unchanged.
            return PublicNoteUrl.fromString(getPublicNoteUrlString(guid));
        }

        /*
        Returns the string value for the URL associated with this guid, if found. Else null is returned
         */
        @Override
        public String getPublicNoteUrlString(String guid) throws Exception {
            // Only public urls are cached here. Only the first PUBLIC_SHARED_NOTE row is read.
            if (publicUrlCache.containsKey(guid)) {
                return publicUrlCache.get(guid);
            }
            SQLiteDatabase database = account.getDatabaseHelper().getWritableDatabase();
            Cursor cursor = null;
            try {
                String[] columns = new String[]{"value"};
                String selection = "guid=? AND key=?";
                String[] selectionArgs = new String[]{guid, "PUBLIC_SHARED_NOTE"};
                cursor = database.query("note_attribs_map_data", columns, selection, selectionArgs, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String url = cursor.getString(0);
                    publicUrlCache.put(guid, url);
                    return url;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        /*
        Returns true if the exception signals that this client no longer has access to the note
         */
        @Override
        public boolean isNoteAccessError(Exception exception) {
            // Counts only PERMISSION_DENIED on the authenticationToken parameter; other codes or
            // parameters fall through.
            if (exception instanceof AccountLimitsException) {
                AccountLimitsException userException = (AccountLimitsException) exception;
                if ((userException.getErrorCode() == ErrorCode.PERMISSION_DENIED)
                        && "authenticationToken".equals(userException.getParameter())) {
                    return true;
                }
            }
            // An AuthInfo counts only when its identifier is exactly Note.guid.
            if (exception instanceof AuthInfo) {
                AuthInfo authInfo = (AuthInfo) exception;
                return "Note.guid".equals(authInfo.getIdentifier());
            }
            return false;
        }

        /*
        Fetches the shared note for this guid and optionally clears the ENML
        @throws Exception if an error occurs during the fetch
         */
        @Override
        public void fetchSharedNote(NoteLinkUtils.ParsedNoteLink parsedNoteLink, boolean syncingDeferredNotes) throws Exception {
            // Checked before getSyncSession, so a link with no service url returns without any
            // network check.
            if (TextUtils.isEmpty(parsedNoteLink.serviceUrl)) {
                return;
            }
            EvernoteSession session = getSyncSession();
            if (session == null) {
                return;
            }

            boolean contentSynced = false;
            boolean shouldSkipSyncOnRestrictedNote = false;
            try {
                // The business session is tried first, and only when needsBusinessSSO() is false
                // and the link's service url equals the business note store url.
                if (!session.needsBusinessSSO()) {
                    BaseSession sess = session.getBusinessSession(Evernote.getAppContext());
                    if (sess != null) {
                        String businessUrl = sess.getNoteStoreUrl();
                        if (parsedNoteLink.serviceUrl != null && parsedNoteLink.serviceUrl.equals(businessUrl)) {
                            BaseSession businessSession = session.getBusinessSession(Evernote.getAppContext());
                            contentSynced = syncNoteContent(parsedNoteLink.guid, businessSession, false, syncingDeferredNotes, false);
                        }
                    }
                }
            } catch (Exception e) {
                LOG.warn("Couldn't get note from business session", e);
                // A failure here is not thrown. It only records whether it was an access error,
                // which lets the single-session attempt expunge a revoked note.
                shouldSkipSyncOnRestrictedNote = isNoteAccessError(e);
            }

            // Runs when the business path was skipped or threw. Exceptions from this attempt
            // propagate.
            if (!contentSynced) {
                BaseSession sess = session.getSingleSession(parsedNoteLink.serviceUrl, parsedNoteLink.guid);
                syncNoteContent(parsedNoteLink.guid, sess, false, syncingDeferredNotes, shouldSkipSyncOnRestrictedNote);
            }
        }

        /*
        Syncs the note and optionally clears the ENML.
        @throws Exception if an error occurs during syncing
         */
        @Override
        public boolean syncNoteContent(String guid, BaseSession session, boolean useNoteCache, boolean syncingDeferredNotes, boolean shouldSkipSyncOnRestrictedNote) throws Exception {

            // Checked before the local queries, so an offline call throws without reading the
            // database.
            if (AppHelper.isNetworkUnreachable(Evernote.getAppContext())) {
                throw new AppHelper.HelperException("network not reachable");
            }

            // A note with no local row counts as usn 0 and bitmask 0, so any fetched note with a
            // usn above 0 is written.
            int currentUsn = ProviderQueries.uriQuery(ScannableUris.Notes.getNoteUri(guid))
                    .setProjection("usn")
                    .buildFor(account)
                    .first(CursorMapper.INTEGER_MAPPER)
                    .orElse(0);
            NoteRestrictions currentNoteRestrictions = SharePermissionsMapper.toPermissions(
                    ProviderQueries.uriQuery(ScannableUris.Notes.getNoteUri(guid))
                            .setProjection("note_restrictions")
                            .buildFor(account)
                            .first(CursorMapper.INTEGER_MAPPER)
                            .orElse(0));
            NoteStoreCache conn = null;
            try {
                conn = session.getSyncConnection();

                Note note = NoteSyncHelper.getInstance().fetchNote(guid, session, conn);
                String shardIdForFetchedNote = null;
                NoteRestrictions restrictions = currentNoteRestrictions;

                // Co-space notes keep their locally stored restrictions. For other notes, server
                // restrictions win. Failing that, non-space-share notes take their restrictions
                // from the notebook, or get every restriction set when useNoteCache is true.
                if (!account.getSearchHelper().isVelviTraNote(guid)) {
                    if (note.isSetRestrictions()) {
                        restrictions = note.getRestrictions();
                    } else if (account.getSearchHelper().getNoteType(guid) != NoteListCursor.AccountType.COOPERATION_SPACE_SHARE_NOTE) {
                        if (!useNoteCache) {
                            // noShareNotes drives both share flags, and noUpdateNotes drives both
                            // content and title.
                            NotebookRestrictions sharedNotebookRestrictions = session.getNotebook(conn, note.getNotebookGuid()).getRestrictions();

                            restrictions = new NoteRestrictions();
                            restrictions.setNoEmail(sharedNotebookRestrictions.isNoEmailNotes());
                            restrictions.setNoShare(sharedNotebookRestrictions.isNoShareNotes());
                            restrictions.setNoSharePublicly(sharedNotebookRestrictions.isNoShareNotes());
                            restrictions.setNoUpdateContent(sharedNotebookRestrictions.isNoUpdateNotes());
                            restrictions.setNoUpdateTitle(sharedNotebookRestrictions.isNoUpdateNotes());

                            // The last path segment of the shard base is taken as the shard id.
                            // Only this branch stores it after the write.
                            shardIdForFetchedNote = Uri.parse(session.getShardBase()).getLastPathSegment();
                        } else {
                            restrictions = new NoteRestrictions();
                            restrictions.setNoEmail(true);
                            restrictions.setNoShare(true);
                            restrictions.setNoSharePublicly(true);
                            restrictions.setNoUpdateContent(true);
                            restrictions.setNoUpdateTitle(true);
                        }
                    } else {
                        if (currentNoteRestrictions == null) {
                            restrictions = new NoteRestrictions();
                        } else {
                            restrictions = currentNoteRestrictions;
                        }
                    }
                }

                // Writes only when the server usn is newer or the restrictions changed. Otherwise
                // nothing is written and true is still returned.
                if (note.getUpdateSequenceNum() > currentUsn || !restrictions.equals(currentNoteRestrictions)) {
                    note.setRestrictions(restrictions);

                    ArrayList<Note> notes = new ArrayList<>();
                    notes.add(note);
                    LocalNoteStore.updateNotes2(account, notes, session, conn);

                    // store the shard id for this note
                    if (shardIdForFetchedNote != null) {
                        ContentValues updateValues = new ContentValues(1);
                        updateValues.put("unjoined_nb_shard", shardIdForFetchedNote);
                        account.getSyncClock().update(
                                Uri.withAppendedPath(ScannableUris.Notes.notesUri, guid),
                                updateValues,
                                null,
                                null);
                    }

                    // Notes without a local copy keep no html. Their enml is cleared only when
                    // syncingDeferredNotes is true.
                    if (!account.getSearchHelper().hasLocalCopy(guid, false)) {
                        // clear html content for notes not owned
                        ProviderUtils.clearHtml(account, guid, false);
                        // clear enml content, if requested
                        if (syncingDeferredNotes) {
                            LOG.debug("clearing enml:" + guid);
                            try {
                                // Editing stays locked while the enml is cleared and is unlocked
                                // in finally, so a failed clear leaves no lock behind.
                                EditLockManager.getInstance().lockEditing(guid);
                                ProviderUtils.clearEnmlForNote(account, guid, false);
                            } finally {
                                EditLockManager.getInstance().unlockEditing2(guid);
                            }

                            // Reached only after the enml was cleared without error.
                            account.getNoteProvider().clearNoteCache(guid, false);
                        }
                    }
                } else {
                    LOG.debug("Note is up-to-date");
                }
            } catch (Exception e) {
                if (e instanceof AccountLimitsException) {
                    AccountLimitsException userException = (AccountLimitsException) e;
                    LOG.error("EDAMUserException while fetching single note share ErrorCode: " + userException.getErrorCode()
                            + "  param: " + userException.getParameter(), e);
                } else if (e instanceof UserInfo) {
                    UserInfo systemException = (UserInfo) e;
                    LOG.error("EDAMSystemException while fetching single note share ErrorCode: " + systemException.getErrorCode()
                            + "  message: " + systemException.getErrorCode(), e);
                } else {
                    LOG.error("exception while fetching single note share", e);
                }
                // Expunges only when the caller set the flag and this failure is an access error.
                // A note whose space status is unknown counts as not a space note and is expunged.
                if (shouldSkipSyncOnRestrictedNote && isNoteAccessError(e)) {
                    // keep notes that still belong to a space
                    boolean isSpaceNote = new VelviTraNoteRepository().isSpaceNote(guid).blockingFirst(false);
                    if (!isSpaceNote) {
                        LOG.error("note was revoked, expunge note");
                        account.getSearchHelper().expungeNote(guid);
                    }
                }
                // Every failure is rethrown after logging, so a return of true means the fetch
                // completed, whether or not anything was written.
                throw e;
            } finally {
                // The connection is closed on success and failure alike.
                if (conn != null) {
                    conn.release();
                }
            }
            return true;
        }

        @Override
        public boolean saveSharedNoteUri(Uri uri) throws Exception {
            // An invalid uri returns false without any network access.
            boolean shared = false;
            if (PublicNoteUrl.isValidUri(uri)) {
                EvernoteSession session = getSyncSession();
                if (session == null) {
                    return false;
                }
                PublicNoteUrl publicNoteUrl = PublicNoteUrl.fromUri(uri);
                BaseSession sess = session.getSingleSessionForPublicNote(publicNoteUrl);
                String guid = publicNoteUrl.getNoteGuid();
                // With useNoteCache true, a note without server restrictions gets every
                // restriction; the final true lets an access error expunge it. A failure here
                // throws before any row is inserted.
                syncNoteContent(guid, sess, true, false, true);
                // The mapping row is inserted only if none exists. The url is then cached so later
                // lookups skip the query.
                if (TextUtils.isEmpty(getPublicNoteUrlString(guid))) {
                    String url = uri.toString();
                    ContentValues newSingleNoteShare = new ContentValues();
                    newSingleNoteShare.put("guid", guid);
                    newSingleNoteShare.put("key", "PUBLIC_SHARED_NOTE");
                    newSingleNoteShare.put("value", url);
                    newSingleNoteShare.put("map_type", CacheDataKey.PUBLIC_NOTE_URI.getValue());

                    account.getSyncClock().insert(ScannableUris.NoteAttrData.uri, newSingleNoteShare);
                    publicUrlCache.put(guid, url);
                }
                // True once the sync has finished, whether or not a new row was added.
                shared = true;
            }
            return shared;
        }

        @Override
        public boolean refreshAttachment(String guid, boolean syncingDeferredNotes) throws Exception {
            // True whenever link info is found, even if fetchSharedNote returned early for an
            // empty service url.
            NoteLinkUtils.ParsedNoteLink p = getAttachmentInfo(guid);
            if (p != null) {
                fetchSharedNote(p, syncingDeferredNotes);
                return true;

            }
            return false;
        }

    }
}
