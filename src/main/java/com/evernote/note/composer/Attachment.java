/*
 * Builds note-editor attachments from a URI, a saved draft resource or a parcel, working out the
 * MIME type, type code, file name, length, size or duration text and image dimensions. The URI
 * constructors and the saved-draft constructor call resolveMetadata, which first queries a content
 * provider and then falls back to the file path and to per-type defaults. That step uses
 * checkStreamSource and getProjection, which switch on attachmentType, so the type must be known
 * before the query. getBitmap2 loads and caches a thumbnail or a type icon under its requested
 * dimensions. buildResourceMap turns the result into a JSON map, and the Parcelable methods write
 * and read the extra fields in one fixed order.
 */
package com.evernote.note.composer;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.android.edam.ThumbnailUrls;
import com.evernote.android.multishotcamera.util.MagicFileHelper;
import com.evernote.client.Account2;
import com.evernote.database.type.Resource;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.FileUtils2;
import com.evernote.util.JsonBuilder;
import com.evernote.util.MimeResolver;
import com.evernote.util.StringUtils;
import com.evernote.util.UriFileUtils;

import app.account.ThumbnailLoader;
import app.note.persist.DraftEditHelper;
import app.note.persist.EditLockManager;
import com.evernote.R;
import logging2.TagLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class Attachment extends DraftResource {

    /**
     * Read from the application context's resources when the class loads, so that context must
     * already exist by then; getThumb uses this value for both thumbnail dimensions.
     */
    private static final int THUMB_SIZE_LARGE = (int) Evernote.getAppContext().getResources()
            .getDimension(R.dimen.note_editor_attachment_width);

    private static final int THUMB_SIZE_SMALL = (int) Evernote.getAppContext().getResources()
            .getDimension(R.dimen.note_editor_attachment_height);

    /**
     * Shared by every instance; resolution and thumbnail failures are logged here rather than
     * thrown.
     */
    protected static final TagLogger LOG = TagLogger.forTag(Attachment.class.getSimpleName());

    /**
     * The cached thumbnail or type icon, valid only for the dimensions stored in thumbWidth and
     * thumbHeight.
     */
    private Bitmap thumbBitmap;

    /**
     * Used for resources, the content resolver and thumbnail loading; the parcel constructor
     * resets it to the application context.
     */
    private Context context;

    /**
     * Holds whatever text describes the size: a raw length string read from a provider or file, a
     * friendly size from getFriendlySize2, or a duration such as "45 Secs"; it is written out as
     * "filesize" for non-image resources.
     */
    public String metaInfo;

    /**
     * With thumbHeight this forms the cache key for thumbBitmap; getCachedThumb compares only this
     * width against the maximum display dimension.
     */
    private int thumbWidth;

    private int thumbHeight;
    /**
     * Passed unchanged to the image thumbnail loader; no code here assigns it.
     */
    private int orientation;
    /**
     * Set by checkStreamSource and kept across parcelling; for type codes 3 and 5 getBitmap2 only
     * tries a real thumbnail when this is true.
     */
    private boolean fromStream;
    /**
     * Zero means not yet known, and resolveMetadata and the draft constructor then fill it in from
     * detectAttachmentType; other values select branches in the switches below.
     */
    public int attachmentType;

    /**
     * Reads fields in exactly the order writeToParcel writes them after the superclass data: a
     * presence flag and optional metaInfo, then the type code, then fromStream as an int.
     */
    protected Attachment(Parcel in) {
        super(in);
        context = Evernote.getAppContext();
        // A 1 flag means metaInfo follows; with 0 it stays null, because a null string is never
        // written.
        boolean isMeta = in.readInt() == 1;
        if (isMeta) {
            metaInfo = in.readString();
        }
        attachmentType = in.readInt();
        fromStream = in.readInt() > 0;
    }

    /**
     * Detect the type of attachment this is based on the mime type
     */
    private int detectAttachmentType() {
        // 7 is the result when there is neither an ink signature nor a MIME type that matches a
        // known group below.
        int typ = 7;
        // An ink signature wins over any MIME type, so an ink resource with an image MIME type
        // still gets 11.
        if (inkSignature != null) {
            typ = 11;
        } else if (!TextUtils.isEmpty(mime)) {
            // Prefix checks on the MIME type: "image/jpeg" gives 4, "audio/mpeg" gives 6 and
            // "video/mp4" gives 5.
            if (mime.startsWith("image/")) {
                typ = 4;
            } else if (mime.startsWith("audio/")) {
                typ = 6;
            } else if (mime.startsWith("video/")) {
                typ = 5;
            } else if (mime.contains("pdf") || mime.contains("ms-excel") || mime.contains("ms-powerpoint") || mime.contains("ms-project") || mime
                    .contains("msword") || mime.contains("text/plain")
                    || mime.contains("text/richtext")) {
                typ = 10;
            } else if (MimeResolver.isArchiveMimeType(mime)) {
                typ = 12;
            }
        }
        return typ;
    }

    /**
     * Reads only the image bounds. For an app-internal URI tied to a note, editing of that note is
     * locked during the read and unlocked in finally, so the lock is released even when the read
     * throws.
     */
    private BitmapFactory.Options readBitmapOptions() throws IOException {
        final String noteGuid = this.noteGuid;
        if (AppHelper.isEvernoteUri(getUri()) && (noteGuid != null)) {
            try {
                EditLockManager.getInstance().lockEditing(noteGuid);
                return ThumbnailLoader.getImageDimensions2(context, getUri());
            } finally {
                EditLockManager.getInstance().unlockEditing2(noteGuid);
            }
        } else {
            return ThumbnailLoader.getImageDimensions2(context, getUri());
        }
    }

    /**
     * Called last by the URI and saved-draft constructors once the fields passed in are set. It
     * fills only what is still empty: mime, type, hash, file name, length, meta text and
     * dimensions. Later steps depend on earlier ones: the type chooses the projection and whether
     * the provider is queried.
     */
    private void resolveMetadata() throws IOException {
        // A URI that is null or prints as the literal "null" is treated as invalid, and the else
        // branch clears it instead of resolving anything.
        if ((getUri() != null) && !getUri().toString().equals("null")) {
            if (TextUtils.isEmpty(mime)) {
                mime = MimeResolver.resolveUriMimeType(getUri(), context);
            }
            // Must run after the mime fallback above, because detection reads mime;
            // checkStreamSource and getProjection below both switch on the resulting code.
            if (attachmentType == 0) {
                attachmentType = detectAttachmentType();
            }
            // The content bytes are read only when no hash was supplied; the note-scoped reader is
            // used whenever a note guid is present.
            if (hash == null) {
                if (noteGuid != null) {
                    hash = UriFileUtils.readUriBytes(noteGuid, Evernote.getAppContext(), getUri());
                } else {
                    hash = FileUtils2.readUriBytes(Evernote.getAppContext(), getUri());
                }
            }
            Cursor cursor = null;
            // Besides deciding whether to query, this call sets fromStream as a side effect, and
            // getBitmap2 relies on that flag later.
            if (checkStreamSource(attachmentType)) {
                String[] colsToUse = getProjection();
                try {
                    String nameColumn;
                    String metaColumn;
                    String lengthColumn;
                    String mimeColumn;
                    // App-internal URIs expose their own column names, and the file name serves
                    // both as the title and as the display name there.
                    if (AppHelper.isEvernoteUri(getUri())) {
                        lengthColumn = "length";
                        nameColumn = "filename";
                        metaColumn = "filename";
                        mimeColumn = "mime";
                    } else {
                        lengthColumn = MediaStore.MediaColumns.SIZE;
                        nameColumn = MediaStore.MediaColumns.DISPLAY_NAME;
                        metaColumn = MediaStore.MediaColumns.TITLE;
                        mimeColumn = MediaStore.MediaColumns.MIME_TYPE;
                    }
                    // With no account, an app-internal URI leaves cursor null, so resolution drops
                    // to the file-path fallback in the else branch.
                    if (AppHelper.isEvernoteUri(getUri())) {
                        Account2 acct = account;
                        if (acct != null) {
                            cursor = acct.getTagProvider().query(getUri(), colsToUse, null, null, null);
                        }
                    } else {
                        ContentResolver cr = context.getContentResolver();
                        cursor = cr.query(getUri(), colsToUse, null, null, null);
                    }
                    if (cursor != null) {
                        // A cursor with no first row sets nothing here and also skips the file
                        // fallback; the per-type defaults below then fill the gaps.
                        if (cursor.moveToFirst() && cursor.getCount() > 0) {
                            if (TextUtils.isEmpty(fileName)) {
                                // The title column is preferred, and the display name is used only
                                // when the title is empty.
                                fileName = AppHelper.getColumnString(cursor, metaColumn);
                                if (TextUtils.isEmpty(fileName)) {
                                    fileName = AppHelper.getColumnString(cursor, nameColumn);
                                }
                            }
                            String _mime = AppHelper.getColumnString(cursor, mimeColumn);
                            if (!TextUtils.isEmpty(_mime)) {
                                mime = MimeResolver.normalizeMimeType(_mime);
                            }
                            // The length column is parsed as a number. If it is missing or not
                            // numeric, the exception jumps to the catch below, and the width,
                            // height and friendly size steps are skipped.
                            metaInfo = AppHelper.getColumnString(cursor, lengthColumn);
                            length = Long.parseLong(metaInfo);
                            if (isImage()) {
                                width = AppHelper.getInt(cursor, MediaStore.Images.Media.WIDTH);
                                height = AppHelper.getInt(cursor, MediaStore.Images.Media.HEIGHT);
                            }
                            // Replaces the raw byte count with friendly text only when
                            // getFriendlySize2 returns non-null; otherwise the numeric string
                            // stays.
                            String friendlyMetaInfo = AppHelper.getFriendlySize2(length);
                            if (friendlyMetaInfo != null) {
                                metaInfo = friendlyMetaInfo;
                            }
                        }
                    } else {
                        // if content resolver couldn't load content,
                        // fall back to supplementary metadata
                        File file = new File(uri.getPath());
                        if (TextUtils.isEmpty(fileName)) {
                            fileName = file.getName();
                        }
                        if (TextUtils.isEmpty(mime)) {
                            // using file extension
                            MimeTypeMap mme = MimeTypeMap.getSingleton();
                            // The mime is guessed from the path's extension only when nothing
                            // earlier supplied one; an unknown extension leaves mime null.
                            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.getPath());
                            mime = mme.getMimeTypeFromExtension(fileExtension);
                        }
                        // Any negative length, including the -1 placeholder passed in by the short
                        // constructors, is replaced by the file size.
                        if (length < 0) {
                            length = file.length();
                        }
                        if (TextUtils.isEmpty(metaInfo)) {
                            // Here metaInfo stays a plain byte count; the per-type branches below
                            // only replace it when it is empty.
                            metaInfo = Long.toString(length);
                        }
                        if (isImage()) {
                            // inJustDecodeBounds decodes only the header, so outWidth and
                            // outHeight are filled without allocating pixels.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(new File(uri.getPath()).getAbsolutePath(), options);
                            width = options.outWidth;
                            height = options.outHeight;
                        }
                    }
                } catch (Exception ex) {
                    LOG.error("Attachment()::exception=", ex);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // Tracks whether a name still has to be produced; the fall-through cases below clear
            // it once a default is assigned, so later cases do not overwrite it.
            boolean fileNameUnresolved = TextUtils.isEmpty(fileName);
            switch (attachmentType) {
                // Codes 2 and 6 get a file name taken from a file URI or the audio-clip label,
                // then fall through to share the length and meta handling with 3 and 5.
                case 2:
                case 6:
                    if (fileNameUnresolved) {
                        // getScheme can return null for a relative URI, and the toLowerCase call
                        // here assumes a scheme is present.
                        if (getUri().getScheme().toLowerCase().equals("file")) {
                            fileName = StringUtils.getFileName(getUri().getPath());
                        }
                        if (TextUtils.isEmpty(fileName)) {
                            // default
                            fileName = context.getResources().getString(R.string.audio_clip);
                        }
                        fileNameUnresolved = false;
                    }
                    //$FALL-THROUGH$
                case 3:
                case 5:
                    if (fileNameUnresolved) {
                        if (getUri().getScheme().toLowerCase().equals("file")) {
                            fileName = StringUtils.getFileName(getUri().getPath());
                        }
                        if (TextUtils.isEmpty(fileName)) {
                            fileName = context.getResources().getString(R.string.attachment_fallback_file_name_untitled);
                        }
                    }
                    // Only the exact -1 placeholder triggers a length lookup from the content URI;
                    // other values are kept.
                    if (length == -1) {
                        length = FileUtils2.getContentUriLength(context, getUri());
                    }
                    if (!TextUtils.isEmpty(metaInfo)) {
                        try {
                            // Non-empty meta text is read as a duration in milliseconds. 45000
                            // gives "45 Secs", 90000 gives 90000/60000 = "1 Mins", and 7200000
                            // gives "2 Hrs". Text that is not an integer, such as a friendly size,
                            // fails to parse and is left unchanged.
                            int intLen = Integer.parseInt(metaInfo);
                            String unit = " Secs";
                            if (intLen < 60000) {
                                intLen /= 1000;
                            } else if (intLen < 3600000) {
                                intLen /= 60000;
                                unit = " Mins";
                            } else {
                                intLen /= 3600000;
                                unit = " Hrs";
                            }
                            metaInfo = String.valueOf(intLen) + unit;
                        } catch (Exception e) {
                        }
                    } else {
                        metaInfo = AppHelper.getFriendlySize2(length);
                    }
                    break;
                case 7:
                case 10:
                case 12:
                    // The provider is queried by display name and size only when the name is
                    // unknown, the URI is not a file URI, and the mime is not the ink type.
                    if (fileNameUnresolved && !getUri().getScheme().toLowerCase().equals("file")
                            && !TextUtils.equals(mime, "application/vnd.evernote.ink")) {
                        String[] projection = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
                        try {
                            if (AppHelper.isEvernoteUri(getUri())) {
                                Account2 acct = account;
                                cursor = acct == null ? null : acct.getTagProvider().query(getUri(), projection, null, null, null);
                            } else {
                                ContentResolver cr = context.getContentResolver();
                                cursor = cr.query(getUri(), projection, null, null, null);
                            }

                            if ((cursor != null) && cursor.moveToFirst() && (cursor.getCount() > 0)) {
                                // The indexes 0 and 1 follow the order of the projection array
                                // built just above.
                                fileName = cursor.getString(0);
                                if (!TextUtils.isEmpty(fileName)) {
                                    fileNameUnresolved = false;
                                }
                                metaInfo = cursor.getString(1);
                                // A null or non-numeric size throws into the catch below, after
                                // fileName has already been taken from the row.
                                length = Long.parseLong(metaInfo);
                                String friendlyMetaInfo = AppHelper.getFriendlySize2(length);
                                if (friendlyMetaInfo != null) {
                                    metaInfo = friendlyMetaInfo;
                                }
                            }
                        } catch (Exception ex) {
                            LOG.error("Attachment()::exception=" + ex.toString(), ex);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                    if (fileNameUnresolved) {
                        // The last segment of the full URI string is used. It is URL-decoded, so a
                        // segment like "my%20report.pdf" becomes "my report.pdf"; an empty result
                        // uses the fallback name instead.
                        fileName = StringUtils.getFileName(getUri().toString());
                        if (TextUtils.isEmpty(fileName)) {
                            fileName = context.getResources().getString(R.string.attachment_fallback_file_name);
                        } else {
                            try {
                                fileName = URLDecoder.decode(fileName, "UTF-8");
                            } catch (UnsupportedEncodingException ex) {
                                LOG.error("Attachment()::implementation error -- passed invalid encoding");
                            }
                        }
                    }
                    if (length == -1) {
                        length = FileUtils2.getContentUriLength(context, getUri());
                    }
                    if (TextUtils.isEmpty(metaInfo)) {
                        metaInfo = AppHelper.getFriendlySize2(length);
                    }
                    break;
                // Codes 11, 8 and 9 each supply their own default name and then fall through, so
                // each later case sees the name as already resolved. All of them then share the
                // image handling in 1 and 4.
                case 11:
                    if (fileNameUnresolved) {
                        fileName = context.getResources().getString(R.string.attachment_default_name_handwriting);
                        fileNameUnresolved = false;
                    }
                    //$FALL-THROUGH$
                case 8:
                    if (fileNameUnresolved) {
                        fileName = context.getResources().getString(R.string.attachment_default_name_sketch);
                        fileNameUnresolved = false;
                    }
                    //$FALL-THROUGH$
                case 9:
                    if (fileNameUnresolved) {
                        fileName = context.getResources().getString(R.string.attachment_default_file_name);
                        fileNameUnresolved = false;
                    }
                    //$FALL-THROUGH$
                case 1:
                case 4: {
                    BitmapFactory.Options options = null;
                    // When MimeResolver asks for it, the stated mime is checked against the type
                    // found in the image header; the decoded options are kept so the dimension
                    // step below does not read the image twice.
                    if (MimeResolver.shouldCheckImageMimeType(mime)) {
                        try {
                            options = readBitmapOptions();
                            mime = MimeResolver.resolveImageMimeType(mime, options.outMimeType);
                        } catch (Exception e) {
                            LOG.error("exception while reading mime type", e);
                        }
                    }
                    // Dimensions are read only when no earlier step set a width, such as the
                    // provider columns or the file-bounds decode.
                    if (width == 0) {
                        try {
                            if (options == null) {
                                options = readBitmapOptions();
                            }
                            if (options != null) {
                                width = options.outWidth;
                                height = options.outHeight;
                            }
                        } catch (Exception e) {
                            LOG.error("exception while reading width/height", e);
                        }
                    }
                    if (fileNameUnresolved) {
                        fileName = context.getResources().getString(R.string.attachment_unknown_file_name);
                    }
                    if (length == -1) {
                        length = FileUtils2.getContentUriLength(context, getUri());
                    }
                    if (TextUtils.isEmpty(metaInfo)) {
                        metaInfo = AppHelper.getFriendlySize2(length);
                    }
                    break;
                }
                default:
                    break;
            }
            // A name with no extension gets one from the mime, so "Untitled" with an image mime
            // becomes "Untitled." plus the extension MimeResolver maps to that type.
            if (!TextUtils.isEmpty(mime) && TextUtils.isEmpty(StringUtils.getFileExtension(fileName))) {
                String extension = MimeResolver.getExtensionForMimeType(mime);
                fileName += "." + extension;
            }
            LOG.info("Attachment()::mFileName=" + fileName + " mMetaInfo=" + metaInfo);
        } else {
            // invalid uri
            setUri(null);
        }
    }

    /**
     * Picks the provider columns for the query in resolveMetadata. App-internal URIs use
     * FILE_COLUMNS, and other URIs use a set chosen by type code. Codes not listed give null, but
     * checkStreamSource does not ask for a query in those cases.
     */
    private String[] getProjection() {
        // We need to retrieve different projections depending on whether
        // we have a URI we're fetching the data from
        String[] colsToUse = null;
        if (AppHelper.isEvernoteUri(getUri())) {
            return ColumnNames.FILE_COLUMNS;
        } else {
            switch (attachmentType) {
                case 1:
                case 4:
                case 8:
                case 9:
                case 11:
                    colsToUse = ColumnNames.IMAGE_COLUMNS;
                    break;
                case 2:
                case 6:
                    colsToUse = ColumnNames.DOCUMENT_COLUMNS;
                    break;
                case 3:
                case 5:
                    colsToUse = ColumnNames.DEFAULT_COLUMNS;
                    break;
                default:
                    break;
            }
        }
        return colsToUse;
    }

    /**
     * see which type of source we're dealing with
     */
    private boolean checkStreamSource(int type) {
        boolean wantMetadata = false;
        if (AppHelper.isEvernoteUri(getUri())) {
            fromStream = true;
            wantMetadata = true;
        } else {
            switch (type) {
                case 1:
                case 4:
                case 8:
                case 9:
                case 11:
                    if (AppHelper.isImageUri(getUri())) {
                        fromStream = true;
                    }
                    break;
                case 2:
                case 6:
                    if (AppHelper.isAudioUri(getUri())) {
                        fromStream = true;
                    }
                    break;
                case 3:
                case 5:
                    // Codes 3 and 5 also accept plain file URIs, which the image and audio groups
                    // do not.
                    if (AppHelper.isVideoUri(getUri()) || AppHelper.isFileUri(getUri())) {
                        fromStream = true;
                    }
                    break;
                default:
                    break;
            }
            wantMetadata = fromStream;
        }
        return wantMetadata;

    }

    /**
     * Uses the large dimension for both width and height, so the cache key is square.
     */
    public Bitmap getThumb() {
        return getBitmap2(THUMB_SIZE_LARGE, THUMB_SIZE_LARGE);
    }

    /**
     * Returns the cached bitmap when the requested dimensions match the stored key, and otherwise
     * reloads it. The key is updated before loading, so if the load throws, the previous bitmap is
     * returned and stays cached under the new key. The method is synchronized so concurrent
     * callers don't interleave updates to the bitmap and its key.
     */
    public synchronized Bitmap getBitmap2(int thumbnailDim, int minDisplayDim) {
        if ((thumbBitmap == null) || (thumbWidth != thumbnailDim) || (thumbHeight != minDisplayDim)) {
            try {
                thumbWidth = thumbnailDim;
                thumbHeight = minDisplayDim;
                int sampleSize = 1;
                // Either dimension above 500 halves the sample size, which only the video and
                // stream branch passes on to the loader.
                if ((thumbWidth > 500) || (thumbHeight > 500)) {
                    // downsample large thumbnails
                    sampleSize = 2;
                }

                switch (attachmentType) {
                    // Image-like codes load a real thumbnail, locking note editing around
                    // app-internal reads as readBitmapOptions does, and fall back to a picture
                    // icon when the loader returns null.
                    case 1:
                    case 4:
                    case 8:
                    case 9:
                    case 11:
                        final String noteGuid = this.noteGuid;
                        if (AppHelper.isEvernoteUri(getUri()) && (noteGuid != null)) {
                            try {
                                EditLockManager.getInstance().lockEditing(noteGuid);
                                thumbBitmap = ThumbnailLoader.getInstance()
                                        .getThumbBitmap2(context, getUri(), thumbnailDim, minDisplayDim, width, height, orientation);
                            } finally {
                                EditLockManager.getInstance().unlockEditing2(noteGuid);
                            }
                        } else {
                            thumbBitmap = ThumbnailLoader.getInstance()
                                    .getThumbBitmap2(context, getUri(), thumbnailDim, minDisplayDim, width, height, orientation);
                        }
                        if (thumbBitmap == null) {
                            LOG.info("getBitmap()::Bitmap was null");
                            thumbBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_thumb_picture);
                        }
                        break;
                    // Audio codes always use a fixed icon without reading the content.
                    case 2:
                    case 6:
                        thumbBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_attachment_audio);
                        break;
                    case 3:
                    case 5:
                        final String noteGuid2 = this.noteGuid;
                        // A real frame is attempted only when checkStreamSource marked this as a
                        // stream source; otherwise, or on a null result, the video icon is used.
                        if (fromStream) {
                            if (AppHelper.isEvernoteUri(getUri()) && (noteGuid2 != null)) {
                                try {
                                    EditLockManager.getInstance().lockEditing(noteGuid2);
                                    thumbBitmap = ThumbnailLoader.getInstance()
                                            .getOptimisedUriThumbBitmap(account, context, getUri(), sampleSize, thumbnailDim, minDisplayDim);
                                } finally {
                                    EditLockManager.getInstance().unlockEditing2(noteGuid2);
                                }
                            } else {
                                thumbBitmap = ThumbnailLoader.getInstance()
                                        .getOptimisedUriThumbBitmap(account, context, getUri(), sampleSize, thumbnailDim, minDisplayDim);
                            }
                        }
                        if (thumbBitmap == null) {
                            // filetype fallback
                            LOG.info("getBitmap()::Bitmap was null");
                            thumbBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_attachment_video);
                        }
                        break;
                    case 7:
                    case 10:
                        thumbBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_attachment_file);
                        break;
                    case 12:
                        thumbBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_attachment_zip);
                        break;
                    // Type codes not listed leave thumbBitmap unchanged, which may be null.
                    default:
                        break;
                }
            } catch (Exception ex) {
                LOG.error("getThumbBitmap()::ex" + ex.toString(), ex);
            } catch (OutOfMemoryError er) {
                LOG.error("getThumbBitmap()::er" + er.toString(), er);
            }
        }
        return thumbBitmap;
    }

    /**
     * Never triggers a load; it returns the cached bitmap only if it was built at the maximum
     * display width, as getScaledBitmap produces for images wider than the display.
     */
    public Bitmap getCachedThumb() {
        final int displayThumbnailPx = (int) AppHelper.getMaxDisplayDimension();
        if (thumbBitmap != null && thumbWidth == displayThumbnailPx) {
            return thumbBitmap;
        } else {
            return null;
        }
    }

    public Bitmap getDefaultThumb() {
        return getScaledBitmap(false);
    }

    /**
     * Fits the width to the maximum display dimension and scales the height by the same ratio.
     * With a display maximum of 1080 and an image of 2160 by 1440, the ratio is 2.0, so it
     * requests 1080 by 720. A smaller image is kept at its own size unless upscaling is allowed,
     * and a zero width passes 0 and the stored height through unchanged.
     */
    public Bitmap getScaledBitmap(boolean allowUpscale) {
        int w = (int) AppHelper.getMaxDisplayDimension();
        int h = height;
        if ((width > 0) && ((width > w) || (allowUpscale && w > width))) {
            double ratio = ((float) width / w);
            h = (int) ((h / (float) ratio));
        } else {
            w = width;
        }
        return getBitmap2(w, h);
    }

    /**
     * @return the attachmentType
     */
    public int getAttachmentType() {
        return attachmentType;
    }

    /**
     * True for file URIs that are neither cache URIs nor ones MagicFileHelper recognises, and for
     * all app-internal and media URIs.
     */
    public boolean isRemote() {
        final Uri uri = getUri();
        return (AppHelper.isFileUri(uri) && !AppHelper.isCacheUri(uri)
                && !MagicFileHelper.isMagicUri(context, uri)) || AppHelper.isEvernoteUri(uri) || AppHelper.isMediaUri(uri);
    }

    /**
     * Lists the same image-like codes that getProjection, checkStreamSource and getBitmap2 group
     * together.
     */
    public boolean isImage() {
        return (attachmentType == 11) || (attachmentType == 4) || (attachmentType == 1)
                || (attachmentType == 8) || (attachmentType == 9);
    }

    /**
     * Returns null when no hash is available, because the hash hex serves as the id, the name and
     * the hash in the map.
     */
    @Nullable
    public JsonBuilder toResourceMap() {
        if (hash == null) {
            return null;
        } else {
            return buildResourceMap(getHashHex(), false, true);
        }
    }

    public JsonBuilder buildResourceMap(String hash, boolean addHREFs, boolean addDefaultAction) {
        JsonBuilder resourceMapJB = JsonBuilder.builder();

        // Ink resources point at a rendered PNG URI built from the account id, the resource guid
        // and the addHREFs flag, but only when an account is set; otherwise the stored URI is
        // used.
        final boolean isInk = TextUtils.equals(mime, "application/vnd.evernote.ink");
        Uri resourceUri;
        if (isInk && account != null) {
            resourceUri = ScannableUris.ResourceUris.getInkPngUri(account.getId(), addHREFs, guid);
        } else {
            resourceUri = getUri();
        }

        // TIFF is reported as plain text with the default type code 7. It is then treated as a
        // non-image, so it gets file-style fields instead of width and height.
        boolean isTiff = "image/tiff".equalsIgnoreCase(mime);

        resourceMapJB.put("id", hash);
        resourceMapJB.put("name", hash);
        resourceMapJB.put("hash", hash);
        resourceMapJB.put("mime", isTiff ? "text/plain" : mime);
        resourceMapJB.put("url", resourceUri);
        resourceMapJB.put("attachment_type", isTiff ? 7 : attachmentType);

        boolean isImageOrInk = (MimeResolver.isAnyImageMimeType(mime) && !isTiff) || isInk;

        // Images and ink carry only their dimensions; every other type carries thumbnail, context
        // and default-action URLs, the file name, and metaInfo as the file size.
        if (isImageOrInk) {
            resourceMapJB.put("width", width);
            resourceMapJB.put("height", height);
        } else {
            resourceMapJB.put("thumbnailURL", ThumbnailUrls.getThumbnailUrl(mime));
            resourceMapJB.put("contextURL", "content://com.obnevio.scannable.yinxiangprovider/overflowicon");
            resourceMapJB.put("defaultActionURL", ThumbnailUrls.getDefaultActionUrl(mime, addDefaultAction));
            resourceMapJB.put("filename", fileName);
            resourceMapJB.put("filesize", metaInfo);
        }
        return resourceMapJB;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        if (metaInfo != null) {
            dest.writeInt(1);
            dest.writeString(metaInfo);
        } else {
            dest.writeInt(0);
        }
        dest.writeInt(attachmentType);
        dest.writeInt(fromStream ? 1 : 0);
    }

    /**
     * Each instance it creates goes through the parcel constructor, so no metadata is resolved
     * again and no thumbnail is carried over.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    /**
     * Creates a new Attachment from the supplied DraftResource
     *
     * @param context the android context
     * @param type the type of attachment to create
     * @param metaInfo any meta-info
     * @param draftRes the DraftResource containing the details of the resource
     */
    @WorkerThread
    public Attachment(Context context, int type, String metaInfo, DraftResource draftRes) throws IOException {
        // Copies the draft's fields through the superclass. It may open a content stream and do
        // database work, so it belongs off the main thread.
        super(draftRes);
        attachmentType = type;
        this.context = context;
        this.metaInfo = metaInfo;
        final boolean mimeImage = !TextUtils.isEmpty(draftRes.mime) && draftRes.mime.startsWith("image/");
        // Only for uncached image drafts with an account: opening the stream checks that the
        // content can be read, and a null stream throws so the caller gets a clean failure.
        if (!draftRes.cached && mimeImage && draftRes.getAccount() != null) {
            InputStream inputStream = this.context.getContentResolver().openInputStream(draftRes.getUri());
            if (inputStream == null) {
                // throw for a clean fail if there's no way to load content
                throw new IOException("res not cached");
            }
            // The stored resource is looked up by guid only to pick up an ink signature; it must
            // be assigned before detectAttachmentType runs below, so the type becomes 11.
            Resource sharedRes = DraftEditHelper.loadResourceByGuid(draftRes.getAccount(), draftRes.guid, draftRes.isLinked);
            try {
                inputStream.close();
            } catch (IOException e) {
                LOG.error("Attachment()", e);
            }

            if (sharedRes != null) {
                if (sharedRes.inkSignature != null) {
                    inkSignature = sharedRes.inkSignature;
                    LOG.debug("Attachment(): found new ink, assigning ink");
                }
            }

        }
        // Type detection happens after the ink check, and the friendly size is applied only when
        // the caller passed no meta text.
        if (this.attachmentType == 0) {
            this.attachmentType = detectAttachmentType();
        }
        if (this.metaInfo == null) {
            String friendlyMetaInfo = AppHelper.getFriendlySize2(length);
            if (friendlyMetaInfo != null) {
                this.metaInfo = friendlyMetaInfo;
            }
        }
        // Dimensions are read only for image mime types that have no width yet; a failure is
        // logged and leaves width and height at 0.
        if ((width == 0) && mimeImage) {
            try {
                BitmapFactory.Options imgDims = null;
                final String noteGuid = this.noteGuid;
                if (AppHelper.isEvernoteUri(getUri()) && (noteGuid != null)) {
                    try {
                        EditLockManager.getInstance().lockEditing(noteGuid);
                        imgDims = ThumbnailLoader.getImageDimensions2(this.context, getUri());
                    } finally {
                        EditLockManager.getInstance().unlockEditing2(noteGuid);
                    }
                } else {
                    imgDims = ThumbnailLoader.getImageDimensions2(this.context, getUri());
                }
                if (imgDims != null) {
                    width = imgDims.outWidth;
                    height = imgDims.outHeight;
                }
            } catch (Exception e) {
                LOG.error("exception while reading width/height", e);
            }
        }
    }

    public Attachment(Context context, Uri uri, String mime) throws IOException {
        // Passes type 0 so the type is detected, and a length of -1 so the length is looked up
        // during resolution.
        this(context, uri, 0, null, mime, -1L, null, null);
    }

    public Attachment(Context context, Uri uri, int type, String mime) throws IOException {
        this(context, uri, type, null, mime, -1L, null, null);
    }

    /**
     * Creates a new Attachemnt based from an Uri
     *
     * @param context the context
     * @param uri the uri of the attachemnt
     * @param type type of attachemnt
     * @param mime MIME type or null
     * @param hash can be null
     * @throws IOException
     */
    public Attachment(Context context, final Uri uri, final int type, String filename, String mime, long length, String metaInfo, byte[] hash)
            throws IOException {
        // Sets the fields passed in before resolveMetadata runs, so anything the caller supplies
        // takes priority over the detected values.
        super(uri, hash, mime);
        attachmentType = type;
        fileName = filename;
        this.metaInfo = metaInfo;
        this.length = length;
        this.context = context;
        resolveMetadata();
    }

    /**
     * Creates a new Attachment from a saved DraftResource
     * 
     * @param context the android Context
     * @param draftRes the DraftResource containing the details of the resource
     * @param type the type of attachment to create
     * @param filename the filename for the attachment
     * @param mime the MIME type of the attachment
     * @param length the length of the attachment
     * @param metaInfo any meta-info
     * @throws IOException
     */
    public Attachment(Context context, DraftResource draftRes, int type, String filename, String mime, long length, String metaInfo) throws IOException {
        super(draftRes);
        // The mime given here replaces the draft's own mime before resolution, even when the
        // argument is null.
        this.mime = mime;
        attachmentType = type;
        fileName = filename;
        this.metaInfo = metaInfo;
        this.length = length;
        this.context = context;
        resolveMetadata();
    }

    private static final int[] ROTATION_DEGREES = {0, 0, 0, 180, 0, 0, 90, 0, 270, 0};

    private static final class ColumnNames {
        /**
         * The column set for image-like codes; the width and height columns are read by
         * resolveMetadata only when isImage is true.
         */
        @SuppressLint("InlinedApi")
        protected static final String[] IMAGE_COLUMNS = new String[]{
                MediaStore.MediaColumns.TITLE,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATA,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT
        };
        protected static final String[] DOCUMENT_COLUMNS = new String[]{
                MediaStore.MediaColumns.TITLE,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATA
        };
        protected static final String[] DEFAULT_COLUMNS = new String[]{
                MediaStore.MediaColumns.TITLE,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATA
        };
        /**
         * Repeats the file name, length and mime columns so this list has the same length and
         * order as IMAGE_COLUMNS; resolveMetadata itself reads columns by name.
         */
        protected static final String[] FILE_COLUMNS = new String[]{
                "filename",
                "filename",
                "length",
                "mime",
                "filename",
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT
        };
    }

}
