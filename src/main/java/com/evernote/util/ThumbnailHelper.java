package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.client.Account2;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.ScannableUris;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import account3.ApplicationData;
import account3.LinkedNotebook;
import account3.Resource2;
import account3.ResourceAttributes;
import logging2.TagLogger;
import noteresources.NoteResources;
import alnemex.ContentClass;
import app.note.persist.EditLockManager;
import app.scan.ScannableIntentKt;
import app.account.ThumbnailLoader;

/**
 * Builds, downloads, ranks and scales note thumbnails. All members are static, so there is no
 * per-instance state.
 */
public class ThumbnailHelper {
    protected final static TagLogger LOG = TagLogger.forTag(ThumbnailHelper.class.getSimpleName());

    private final static int MINIMUM_THUMBNAIL_SIZE = 75;

    /**
     * Column order is read by index in getThumbnail2: 0 is the usn, 1 is the MIME type, 2 is the
     * resource GUID.
     */
    public final static String[] THUMBNAIL_COLUMNS = new String[]{
            "notes.usn",
            "snippets_table.mime_type",
            "snippets_table.res_guid"
    };

    /**
     * Creates or downloads the thumbnail of a note and saves it.
     * <p/>
     * Video and Qmemo thumbnails are rendered from the locally cached resource, all others are
     * requested from the server.
     *
     * @param context      The context to use for accessing the content provider.
     * @param noteGuid     The GUID of the note that is the target of this thumbnail request.
     * @param isLinked     Whether or not the target note is in a linked notebook.
     * @param mimeTypeRaw  The MIME type to search for in the note's resources.
     * @param resourceGuid The resource GUID to use to search for the thumbnail.
     * @param usn          The update sequence number of the thumbnail resource.
     * @return The thumbnail bitmap, or null if none could be created.
     * @throws Exception
     */
    public static Bitmap createOrDownloadThumbnail(
            Context context,
            Account2 account,
            BaseSession realCallSession,
            String noteGuid,
            boolean isLinked,
            String mimeTypeRaw,
            String resourceGuid,
            int usn,
            boolean broadcast) throws Exception {
        Bitmap thumb = null;

        // Null, empty or unsupported MIME types return before any provider query, network call or
        // save.
        boolean supported = isSupportedMime(mimeTypeRaw);
        if (!supported) {
            return null;
        }

        int size = getThumbnailSize(context, false);
        byte[] data = null;

        boolean isQmemo = false;
        // If the content class can't be read, the failure is only logged. The note is then treated
        // as not Qmemo and takes the server path unless its MIME type is video.
        try {
            String content_class = account.getSearchHelper().getContentClass(noteGuid, isLinked);
            ContentClass contentClass = ContentClass.fromString(content_class);
            isQmemo = contentClass.isQmemo();
        } catch (Throwable t) {
            LOG.error("failed to fetch content class");
        }

        // video and Qmemo thumbnails are rendered locally from the cached resource
        if ((mimeTypeRaw != null && mimeTypeRaw.startsWith("video")) || isQmemo) {
            Cursor c = null;
            Uri resUri = null;
            try {
                Uri baseUri = isLinked ? ScannableUris.LinkedResources.uri : ScannableUris.Resources2.uri;
                // Only resources already cached on the device are considered. The note GUID is
                // bound as a query argument.
                final String selection = "cached = '1' AND note_guid = ?";
                c = account.getTagProvider().query(baseUri,
                        new String[]{"guid", "mime"}, selection,
                        new String[]{noteGuid}, null);

                if (c != null && c.moveToFirst()) {
                    do {
                        String mime = c.getString(1);
                        // mimeTypeRaw is non-null here because isSupportedMime rejected empty
                        // values. The match ignores case.
                        if (mimeTypeRaw.equalsIgnoreCase(mime)) {
                            String r = c.getString(0);
                            resUri = baseUri.buildUpon().appendEncodedPath(r).build();

                            // Lock editing of the note while the preview is generated
                            try {
                                EditLockManager.getInstance().lockEditing(noteGuid);
                                // The same size is passed for width and height, so a square bound
                                // is requested.
                                thumb = ThumbnailLoader.getInstance().getOptimisedUriThumbBitmap(account, context, resUri, 1, size, size);

                                if (thumb == null) {
                                    LOG.info("Couldn't create a video thumbnail, probably a format Android doesn't support yet");
                                } else {
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    // The JPEG bytes are kept so that saveThumbnail gets the
                                    // encoded form alongside the bitmap.
                                    thumb.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                                    data = bos.toByteArray();
                                }
                            } finally {
                                // This runs even when rendering throws, so the edit lock taken
                                // above is always released.
                                EditLockManager.getInstance().unlockEditing2(noteGuid);
                            }

                            // The first matching resource that renders wins. A failed render moves
                            // on to the next matching row.
                            if (thumb != null) {
                                break;
                            }
                        }
                    } while (c.moveToNext());
                }

                if (thumb == null) { // we couldn't read from the DB or render
                    return null;
                }
            } catch (Exception e) {
                LOG.error("createOrDownloadBitmap()", e);
                return null;
            } finally {
                if (c != null) c.close();
            }
        } else {
            // Free space is read from the storage chosen by THUMBNAIL_ON_INTERNAL_STORAGE. A
            // negative result counts as unknown and does not block the download. 104857600 is 100
            // × 1024 × 1024 bytes.
            long minFree = PreferenceStore.getPreferences(Evernote.getAppContext()).getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false) ?
                    MemoryUtils.getInternalAvailableSpace() :
                    MemoryUtils.getExternalAvailableSpace();

            // if there is a value and it is less than the threshold (100 MB), don't download.
            if (minFree >= 0 && minFree < 104857600L) {
                LOG.debug("cannot download thumbnails, space threshold not met:" + minFree);
                return null;
            } else if (PreferenceStore.getPreferences(Evernote.getAppContext()).getBoolean("THUMBNAIL_DB_CORRUPTED", false)) {
                LOG.debug("WE HAVE CORRUPTED THUMBNAIL DB MEMORY MAP");
                return null;
            }

            // With a resource GUID, that resource's thumbnail is fetched; otherwise the note-level
            // thumbnail is requested.
            if (!TextUtils.isEmpty(resourceGuid)) {
                data = realCallSession.getSnippetResourceThumbnail(resourceGuid, size, true);
            } else {
                data = realCallSession.getSnippetThumbnail(noteGuid, size);
            }

            if (data != null) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel.
                bounds.inPreferredConfig = Bitmap.Config.RGB_565;
                thumb = BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
                if (thumb == null) {
                    LOG.error("*** Thumbnail data from server cannot be decoded ***");
                }
            } else {
                LOG.error("*** Thumbnail data from server is null ****");
            }
        }

        // On the server path, thumb or data may be null here. They are passed on to saveThumbnail
        // as they are.
        ThumbnailInfo tinfo = new ThumbnailInfo(mimeTypeRaw, thumb, data);

        boolean inserted = false;
        try {
            inserted = SyncService.saveThumbnail(account, noteGuid, isLinked, usn, tinfo);
        } catch (Exception e) {
            LOG.error("Unable to save thumbnail data", e);
            // A save failure still returns the bitmap but skips the broadcast.
            return tinfo.bitmap;
        }
        // The broadcast is sent only when saveThumbnail returned true and the caller asked for it.
        if (inserted && broadcast) {
            final Intent i = new Intent("com.obnevio.scannable.action.THUMBNAIL_DONE");
            i.putExtra("note_guid", noteGuid);
            ServiceLocator.accountManager().putAccountIntentExtra(i, account);
            ScannableIntentKt.sendScannableOrderedBroadcast(context, i);
        }
        return thumb;
    }

    /**
     * Tablet size takes precedence over the landscape flag. The cast truncates the dimension, e.g.
     * 112.7 becomes 112.
     */
    public static int getThumbnailSize(Context context, boolean isPhoneLandscape) {
        float dim;
        if (ScreenUtil.isTablet2()) {
            dim = context.getResources().getDimension(R.dimen.snippet_grid_height);
        } else if (isPhoneLandscape) {
            dim = context.getResources().getDimension(R.dimen.snippet_height);
        } else {
            dim = context.getResources().getDimension(R.dimen.snippet_photo_only_width);
        }
        return (int) dim;
    }


    /**
     * Normalizes the specified raw MIME type for the type of the note.
     * If normalization is not required, the raw MIME type is returned.
     * <p/>
     * For example Daltetro PDF notes use the MIME type
     * "daltetro/pdf" instead of the raw "application/pdf" type.
     *
     * @param TypeOfNote The type of the note
     * @param mimeTypeRaw  The raw MIME type of the attachment.
     * @return The normalized MIME type as it applies to a specific note content type
     */
    private static String normalizeMimeType(String TypeOfNote, String mimeTypeRaw) {
        // Only the exact pair evernote.daltetro.pdf and application/pdf is rewritten. Both
        // comparisons are case-sensitive.
        if (TypeOfNote != null && TypeOfNote.equals("evernote.daltetro.pdf")) {
            if ("application/pdf".equals(mimeTypeRaw)) {
                return "daltetro/pdf";
            }
        }
        return mimeTypeRaw;
    }

    /*
     * Determines which mime type is the better candidate.
     *
     * The basic idea is to prefer the rendering types first
     * (e.g. 'video', 'audio' or 'daltetro/pdf').  Then prefer images over PDFs and PDFs
     * over ink; all other types come last.
     */
    public static ThumbnailCandidate chooseBetterCandidate(
            ThumbnailCandidate bestCand,
            ThumbnailCandidate candidate) {
        // The rank is always recomputed from the MIME type, so any rank the caller set is ignored.
        candidate.rank = getMimePriority(candidate.mimeType);

        // first compare the mime-type ranks
        if (candidate.rank > bestCand.rank) {
            // A copy is stored because selectBestCandidate reuses one candidate object on every
            // loop iteration.
            bestCand = new ThumbnailCandidate(candidate);
        } else if (bestCand.rank > candidate.rank) {
            return bestCand;
        } else {
            // If the ranks are the same pick the bigger resource.
            if (candidate.size > bestCand.size) {
                bestCand = new ThumbnailCandidate(candidate);
            }
        }

        return bestCand;
    }


    /**
     * Returns an integer ranking (the higher the better)
     * for a mime type.
     *
     * @param mimeTypeRaw The MIME type to rank
     * @return int The mime type rank (higher = better)
     */
    public static int getMimePriority(String mimeTypeRaw) {

        // The argument must be non-null. Prefix matches are case-sensitive, so callers lowercase
        // first. Unknown types rank 1, which still beats an empty candidate at rank 0.
        if (mimeTypeRaw.startsWith("video")) {
            return 100;
        }

        if (mimeTypeRaw.startsWith("audio")) {
            return 11;
        }

        if (mimeTypeRaw.startsWith("daltetro/pdf")) {
            return 10;
        }

        if (mimeTypeRaw.startsWith("image")) {
            return 9;
        }

        if (mimeTypeRaw.startsWith("application/pdf")) {
            return 8;
        }

        if (mimeTypeRaw.startsWith("application/vnd.evernote.ink")) {
            return 7;
        }

        return 1;

    }

    /**
     * Returns the thumbnail of a note, downloading it if it isn't stored locally.
     * If width and height are both positive the thumbnail is scaled to that size.
     *
     * @param context The application context.
     * @param guid    The guid of the current note the thumbnail is being pulled for.
     * @return The thumbnail bitmap, or null if there is none.
     */
    public static Bitmap getThumbnail2(
            Context context, String guid,
            boolean isLinked, int width, int height,
            String mimeType, String resourceGuid,
            int usn,
            boolean broadcast,
            Account2 account) {
        // The stored bitmap is used first. The database and network are only touched on a miss.
        Bitmap bitmap = ProviderUtils.getThumbnailBitmap(guid, account);

        if (bitmap == null) {

            // When the usn or MIME type is missing, all three values are filled from the first
            // summary row whose snippet usn is 0 and whose MIME type is set. With no such row, or
            // on a query error, the caller's values stay unchanged.
            if (usn == -1 || (mimeType == null)) {
                Cursor c = null;
                try {
                    c = account.getTagProvider().query(
                            ScannableUris.Notes.notesSnippetResourcesSummaryUri,
                            THUMBNAIL_COLUMNS,
                            "snippets_table.usn =?  AND snippets_table.note_guid =?  AND mime_type IS NOT NULL",
                            new String[]{"" + 0, guid}, null);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            usn = c.getInt(0);
                            mimeType = c.getString(1);
                            resourceGuid = c.getString(2);
                        }
                    }
                } catch (Exception e) {
                    LOG.error("getThumbnail()::", e);
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }

            // We cannot find a suitable thumbnail, so exit.
            if (mimeType == null) {
                LOG.error("getThumbnail() - mimeType is null; aborting and returning null " + guid);
                return null;
            }

            // Any session or download exception is logged and leaves the bitmap null.
            try {
                EvernoteSession sess = EvernoteService.getSession2(context, account.getAccountInfo());

                // Pick the session to call: the linked notebook's, the single note share's
                // or the account's own
                BaseSession realCallSession;
                if (isLinked) {
                    LinkedNotebook ln = account.getTagProvider().findNotebookForLinkedNote(guid);
                    // A linked note with no linked-notebook row returns null before any download.
                    if (ln == null) {
                        return null;
                    }
                    realCallSession = sess.getLinkedNotebookSession(context, ln);
                } else if (account.getSearchHelper().isSingleNoteShare(guid)) {
                    realCallSession = sess.getSingleSessionWithNoteIfSingleNoteShare(guid);
                } else {
                    realCallSession = sess;
                }
                bitmap = createOrDownloadThumbnail(context, account, realCallSession, guid, isLinked, mimeType, resourceGuid, usn, broadcast);
            } catch (Exception e) {
                LOG.error("Error downloading thumbnail " + e, e);
            }
        }

        if (bitmap != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();

            final boolean doScaledBitmap;

            // Scaling happens only when both sizes are positive and differ from the bitmap's size.
            // Otherwise the bitmap is returned as is.
            if (width > 0 && height > 0) {
                options.outWidth = width;
                options.outHeight = height;
                doScaledBitmap = width != bitmap.getWidth() || height != bitmap.getHeight();
            } else {
                options.outWidth = bitmap.getWidth();
                options.outHeight = bitmap.getHeight();
                doScaledBitmap = false;
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            }

            if (doScaledBitmap) {
                Bitmap scaledBitmap = null;
                try {
                    // filter=false uses nearest-neighbour sampling. If memory runs out, null is
                    // returned rather than the unscaled bitmap.
                    scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                } catch (OutOfMemoryError e) {
                    LOG.error("couldn't create scaled thumbnail", e);
                    return null;
                }
                if (scaledBitmap != null) {
                    bitmap = scaledBitmap; //Only use the new bitmap if it's valid.
                }
            }
        }
        return bitmap;
    }

    /**
     * Attempt to find a thumbnail for the note passed in.
     *
     * @param context  The context of the application.
     * @param noteGuid The GUID of the note to find a thumbnail for.
     */
    public static Bitmap getThumbnailForNote(
            Context context,
            String noteGuid,
            boolean isLinked, boolean broadcast,
            Account2 account) {

        Bitmap bitmap;

        final NoteResources.PreviewResource noteResource = NoteResources.findPreviewResource(account, isLinked, noteGuid);

        final String mime = (noteResource != null ? noteResource.mime : null);
        // A usn of -1 and a null resource GUID force the lookup in getThumbnail2, and 0×0 means no
        // scaling. A null MIME type still triggers that lookup.
        bitmap = getThumbnail2(
                context, noteGuid, isLinked, 0, 0, mime, null, -1, broadcast, account);

        return bitmap;
    }


    /**
     * Carries the MIME type, the bitmap and the encoded bytes to saveThumbnail. Both bitmap and
     * data may be null.
     */
    public static class ThumbnailInfo {
        public String type;
        public Bitmap bitmap;
        public byte[] data;

        public ThumbnailInfo(String typeIn, Bitmap bitmapIn, byte[] dataIn) {
            this.type = typeIn;
            this.bitmap = bitmapIn;
            this.data = dataIn;
        }

        @Override
        public String toString() {
            // A length of -1 marks null data, so it is told apart from an empty array.
            return "ThumbnailInfo type=" + type + " bitmap = " + bitmap + " len =" + ((data == null) ? -1 : data.length);
        }


    }

    public static ThumbnailCandidate findBestThumbnail(String TypeOfNote, Iterator<Resource2> resources) {
        return selectBestCandidate(TypeOfNote, resources, null);
    }

    /*
     * Iterate through the resources, and select the best candidate to use for a
     * thumbnail
     */
    public static ThumbnailCandidate selectBestCandidate(
            String TypeOfNote,
            Iterator<Resource2> resources,
            String postItFilterStr) {

        // An empty iterator also yields null, because mimeType stays null.
        if (resources == null) {
            return null;
        }

        // resCandidate is overwritten on each pass. chooseBetterCandidate copies it before keeping
        // it.
        ThumbnailCandidate bestCandidate = new ThumbnailCandidate();
        ThumbnailCandidate resCandidate = new ThumbnailCandidate();

        final int minSize = getMinThumbnailSize();

        while (resources.hasNext()) {

            Resource2 r = resources.next();
            String mimeTypeString = r.getMime();
            String mimeTypeRaw;

            boolean requiresImageBounds = false;

            if (TextUtils.isEmpty(mimeTypeString)) {
                mimeTypeRaw = "none";
            } else {
                // Locale.ENGLISH keeps lowercasing independent of the device locale, e.g. Turkish
                // dotless i.
                mimeTypeRaw = mimeTypeString.toLowerCase(Locale.ENGLISH).trim();
                requiresImageBounds = mimeTypeRaw.startsWith("image");
                if (requiresImageBounds) {
                    // Images with either side under 75 px are skipped entirely. Non-images have no
                    // size check.
                    if (r.getHeight() < minSize || r.getWidth() < minSize) {
                        // skip images smaller than the minimum thumbnail size
                        continue;
                    }
                }
            }

            // once a video has been chosen, only images are still looked at
            if (bestCandidate.rank == 100 && !requiresImageBounds) {
                continue;
            }

            // A post-it resource ends the search at once and replaces any earlier pick, with MIME
            // type "image" and rank 0.
            if (!hasPostItFlag(r)) {

                if (TypeOfNote != null) {
                    // Normalization runs after lowercasing, so an upper-case PDF type still
                    // matches.
                    mimeTypeRaw = normalizeMimeType(TypeOfNote, mimeTypeRaw);
                }

                resCandidate.mimeType = mimeTypeRaw;
                resCandidate.rank = 0;

                bestCandidate = chooseBetterCandidate(bestCandidate, resCandidate);
            } else {
                bestCandidate.mimeType = "image";
                bestCandidate.rank = 0;
                bestCandidate.guid = r.getGuid();
                bestCandidate.postItFlag = 1;
                break;
            }
        }

        // Null is returned when every resource was skipped or had no MIME type.
        if (TextUtils.isEmpty(bestCandidate.mimeType)
                || "none".equals(bestCandidate.mimeType)) {
            return null;
        }

        return bestCandidate;
    }

    /**
     * A mutable candidate. A postItFlag of 1 marks a post-it pick, and size defaults to 0.
     */
    public static class ThumbnailCandidate {

        public String mimeType = null;
        public int size = 0;
        public int rank = 0;
        public String guid;
        public int postItFlag;

        public ThumbnailCandidate() {
        }

        public ThumbnailCandidate(ThumbnailCandidate cand) {
            mimeType = cand.mimeType;
            size = cand.size;
            rank = cand.rank;
            guid = cand.guid;
            postItFlag = cand.postItFlag;
        }
    }

    /**
     * Reads the first matching row only. Returns -1 when there is no row or the query fails.
     */
    public static int getThumbnailUsn(@NonNull Account2 account, String guidIn) {
        Cursor c = null;
        int usn = -1;

        try {
            c = account.getTagProvider().query(
                    ScannableUris.NotebookSnippets.snippetsUri,
                    new String[]{"usn"}, "note_guid =? "
                    , new String[]{guidIn}, null);

            if ((c != null) && c.moveToFirst()) {
                usn = c.getInt(0);
            }
        } catch (Exception e) {
            LOG.error("getThumbnailUSN()", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return usn;
    }

    // convenience method that untangles the api a bit
    private static boolean hasPostItFlag(Resource2 r) {
        ResourceAttributes attrs;
        if (r == null) {
            return false;
        }
        if (r.isSetAttributes()) {
            attrs = r.getAttributes();
            if (attrs == null || !attrs.isSetApplicationData()) {
                return false;
            }
            ApplicationData applicationData = attrs.getApplicationData();
            if (applicationData != null) {
                Set<String> keysOnly = applicationData.getKeysOnly();
                if (keysOnly != null && keysOnly.contains("postit")) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Compares every MIME type with the first non-null one and consumes the iterator. Leading
     * nulls are skipped. Null, empty or single-type input gives false. Comparison is
     * case-sensitive.
     */
    public static boolean hasMixedMimeTypes(Iterator<Resource2> resources) {
        if (resources == null) {
            return false;
        }

        String prevType = null;
        while (resources.hasNext()) {
            Resource2 object = resources.next();
            if (prevType == null) {
                prevType = object.getMime();
            } else if (!prevType.equals(object.getMime())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A prefix match that is case-sensitive. Null or empty input gives false.
     */
    public static boolean isSupportedMime(String mimeType) {
        if (!TextUtils.isEmpty(mimeType)) {
            for (String supported : ScannableUris.mimeTypes) {
                if (mimeType.startsWith(supported)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getThumbnailMimeFilter() {
        // A SQL fragment with a trailing space so it can be concatenated. SQLite LIKE ignores
        // ASCII case.
        return "( mime_type Like 'image%' OR mime_type Like 'video%' OR mime_type Like 'application/pdf%' OR mime_type Like 'application/vnd.evernote.ink%') ";
    }

    public static int getMinThumbnailSize() {
        return MINIMUM_THUMBNAIL_SIZE;
    }
}
