package com.evernote.android.collect;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import app.collect2.CollectImage;

import com.evernote.android.bitmap.BitmapHelper;

import bitmaputil.BitmapUtils;

import com.evernote.android.collect.image.CollectImageMode;
import com.evernote.android.media.processor.MediaProcessorItem;
import com.evernote.android.media.processor.MediaProcessorPipeline;
import com.evernote.android.multishotcamera.util.AngleUtil;
import com.evernote.android.multishotcamera.util.IoUtil;

import imageformat.ImageFormats;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.io.FilesKt;

import logging2.TagLogger;

/**
 * Serves collect images through uris of the form image/{id}/{mode}/{rotation}.
 * The image is rotated as requested by the uri. The provider must not be exported.
 */
public class CollectContentProvider extends ContentProvider {
    /**
     * Static fallback pipeline that resolveProcessor uses when getComponent throws. It is
     * package-visible so tests can assign it.
     */
    @SuppressLint("StaticFieldLeak")
    @VisibleForTesting
    static MediaProcessorPipeline mediaProcessor;
    /**
     * Set only in attachInfo. buildUri dereferences it, so calling buildUri before the provider is
     * attached throws NullPointerException.
     */
    private static Uri imageBaseUri;
    /**
     * Gives every openFile call a sequential id, so that call's log lines can be matched with the
     * lines its pipe writer logs later.
     */
    private static final AtomicInteger openFileCounter = new AtomicInteger(0);
    /**
     * A cached pool creates threads on demand and reuses idle ones. Each pipe write runs on one of
     * these threads, which are forced to be non-daemon and normal priority.
     */
    private static final ExecutorService pipeExecutor = Executors.newCachedThreadPool(
            new ThreadFactory() {
                private final AtomicInteger threadCount = new AtomicInteger();

                @Override
                public Thread newThread(@NonNull Runnable r) {
                    // Threads are named CollectContentProviderPool-1, -2 and so on, counting up
                    // across the whole pool.
                    Thread thread = new Thread(r, "CollectContentProviderPool-" + threadCount.incrementAndGet());
                    if (thread.isDaemon()) {
                        thread.setDaemon(false);
                    }
                    if (thread.getPriority() != Thread.NORM_PRIORITY) {
                        thread.setPriority(Thread.NORM_PRIORITY);
                    }
                    return thread;
                }
            });
    /**
     * Starts empty, and attachInfo adds the only pattern, with code 1. Until then every uri fails
     * to match and ImageUri.fromUri returns null.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public static Uri buildUri(int mediaId, CollectImageMode mode, int rotation) {
        return imageBaseUri.buildUpon().appendPath(
                String.valueOf(mediaId)
        ).appendPath(
                mode.toString()
        ).appendPath(
                String.valueOf(AngleUtil.INSTANCE.limitAngleDegree(rotation))
        ).build();
    }

    public static Uri buildUriFor(CollectImage image) {
        return buildUri(image.getId(), image.getMode(), image.getRotation());
    }

    /**
     * The processor we should use. {@link #getComponent()} may throw exception, in this case we
     * should use the static one.
     *
     * @return the processor
     */
    private MediaProcessorPipeline resolveProcessor() {
        try {
            return getComponent().getMediaProcessor();
        } catch (Exception e) {
            return mediaProcessor;
        }
    }

    /**
     * Returns the read end pipe[0] at once, while the writer fills pipe[1] asynchronously on the
     * pool. A failure to create the pipe becomes FileNotFoundException, which is the checked type
     * openFile is allowed to throw.
     */
    @NonNull
    private static <T> ParcelFileDescriptor openPipe(
            @NonNull Uri uri,
            @Nullable T item,
            @NonNull PipeWriter<T> writer) throws FileNotFoundException {
        try {
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
            pipeExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    writer.write(pipe[1], uri, item);
                    try {
                        // Closing the write end after the writer returns is what lets the reader
                        // see end of stream.
                        pipe[1].close();
                    } catch (IOException e) {
                        TagLogger.error(e);
                    }
                }
            });
            return pipe[0];
        } catch (IOException e) {
            throw new FileNotFoundException("failure making pipe");
        }
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        if (info.exported) {
            throw new SecurityException("Provider must not be exported");
        }
        imageBaseUri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + info.authority + "/image");
        // In the pattern, # matches one segment of digits and * matches any one segment. The
        // layout is id, then mode, then rotation.
        uriMatcher.addURI(info.authority, "image/#/*/#", 1);
    }

    @NonNull
    @VisibleForTesting
    /*package local*/ CollectManager getComponent() throws NullPointerException {
        // When the component cannot be obtained this throws NullPointerException, and
        // resolveProcessor catches it to switch to the static pipeline.
        Context context = getContext();

        if (context != null) {
            return CollectManager.create(context);
        } else {
            // Without a context fall back to the shared instance; any failure is reported
            // to callers as a NullPointerException.
            try {
                return CollectManager.getInstance();
            } catch (Exception e) {
                throw new NullPointerException();
            }
        }
    }

    // Override Content Provider methods

    @Override
    public boolean onCreate() {
        // Does no setup here; the uri and matcher state are built in attachInfo.
        return true;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No deletes");
    }

    /** rotated copy file at rotation of the input file */
    public File rotateImage(int mediaId, File file, int degrees) {
        // Any multiple of 360, such as 0, 360 or -720, returns the source file unchanged.
        if (degrees % 360 == 0) {
            // Nothing to do
            TagLogger.debug("redundant rotation=" + degrees + " for image" + file);
            return file;
        }

        // file name corresponding to rotation
        String fileName = FilesKt.getNameWithoutExtension(file);
        String extension = FilesKt.getExtension(file);
        // For example, photo.jpg at 90 degrees becomes photo_90.jpg in the same directory. If that
        // file already exists, it is returned without comparing it to the source.
        final File rotatedFile = new File(file.getParent(), fileName + "_" + degrees + "." + extension);

        TagLogger.debug("rotatedFile=" + file);
        // check if we got is already rotated
        if (rotatedFile.exists()) {
            // means it is already rotated before, we only need to access it
            TagLogger.debug("already rotated file before ignore");

            return rotatedFile;
        } else {
            // file not rotated, we will create one
            TagLogger.debug("first time rotating file");
        }

        TagLogger.debug("rotateImage()::file=" + rotatedFile + ", rotation=" + degrees);
        Bitmap sourceBitmap = null;
        // Prefers the bitmap cached for this media id and decodes the file only when no image or
        // cached bitmap is found.
        CollectImage sourceImage = getComponent().getItemManager().getImageById(mediaId);
        if (sourceImage != null) {
            sourceBitmap = getComponent().getBitmapCache().getBitmap(sourceImage);
        }
        if (sourceBitmap != null) {
            TagLogger.debug("Found cached bitmap for image " + sourceImage);
        } else {
            TagLogger.debug("Didn't find cached bitmap for image " + sourceImage);
            TagLogger.debug("Decoding a new Bitmap from file " + file.getAbsolutePath());
            sourceBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }

        Bitmap rotatedBitmap = BitmapUtils.rotate(sourceBitmap, degrees);

        FileOutputStream fileOutputStream = null;
        File tempFile = null;
        try {
            // Writes to a temp file in the same directory and then renames it, so the final name
            // never points at a partly written image.
            tempFile = File.createTempFile(fileName + "_" + degrees + "_", ".tmp", rotatedFile.getParentFile());
            fileOutputStream = new FileOutputStream(tempFile);

            // Re-encodes in the format detected from the source file, at quality 100, so rotation
            // keeps the original format.
            byte[] compressedData = BitmapUtils.compress(rotatedBitmap, ImageFormats.fromFile(file), 100);

            fileOutputStream.write(compressedData);
            fileOutputStream.close();
            fileOutputStream = null;
            if (!tempFile.renameTo(rotatedFile)) {
                throw new IOException("Could not rename " + tempFile);
            }
        } catch (IOException e) {
            TagLogger.error(e);
            // On any I/O failure, returns the unrotated source file so callers still get an image.
            return file;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
            // After a successful rename the temp file no longer exists, so this delete only cleans
            // up after a failure.
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
        }

        return rotatedFile;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        TagLogger.debug("getType %s", uri);

        // find item
        ImageUri imageUri = ImageUri.fromUri(uri);
        if (imageUri == null) {
            // no item return default
            return "image/*";
        }

        // find correct processor item
        MediaProcessorPipeline processor = resolveProcessor();
        // Flattens the loaded list and takes the first item whose id matches. blockingFirst(null)
        // blocks the caller and returns null when no item matches.
        MediaProcessorItem processorItem = processor.loadItems()
                .flatMapObservable(new Function<List<MediaProcessorItem>, ObservableSource<MediaProcessorItem>>() {
                    @Override
                    public ObservableSource<MediaProcessorItem> apply(List<MediaProcessorItem> item) throws Exception {
                        return Observable.fromIterable(item);
                    }
                })
                .filter(new Predicate<MediaProcessorItem>() {
                    @Override
                    public boolean test(MediaProcessorItem item) throws Exception {
                        return item.getId() == imageUri.mediaId;
                    }
                }).blockingFirst(null);

        // fail if we couldn't match the id
        if (processorItem == null) {
            throw new IllegalArgumentException("Item not found");
        }

        // find out correct format from the image data
        File inputFile = processor.getImageFile(processorItem, imageUri.mode.getProcessorItemType());
        try {
            // load and identify format
            String mimeType = BitmapHelper.fromBytes(
                    IoUtil.readStream(new FileInputStream(inputFile))
            ).build().getFormat().getMimeType();
            TagLogger.debug("getType found %s for %s", mimeType, uri);
            return mimeType;
        } catch (IOException e) {
            // return default
            TagLogger.error(e);
            return "image/*";
        }
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // Nothing to do here
        throw new UnsupportedOperationException("No inserts");
    }

    @Override
    @Nullable
    public ParcelFileDescriptor openFile(@NonNull final Uri uri, @NonNull String mode)
            throws FileNotFoundException {

        // Taken before any validation, so failed calls also use up an id.
        final int openFileId = openFileCounter.incrementAndGet();

        TagLogger.debug("openFile call %d %s", openFileId, uri);

        // find item
        final ImageUri imageUri = ImageUri.fromUri(uri);
        if (imageUri == null) {
            throw new FileNotFoundException("wrong uri " + uri);
        }
        // find correct processor item
        final MediaProcessorPipeline pipeline = resolveProcessor();
        // Blocks the binder thread until the pipeline has emitted its item list.
        MediaProcessorItem item = pipeline.loadItems()
                .flatMapObservable(new Function<List<MediaProcessorItem>, ObservableSource<MediaProcessorItem>>() {
                    @Override
                    public ObservableSource<MediaProcessorItem> apply(List<MediaProcessorItem> model) throws Exception {
                        return Observable.fromIterable(model);
                    }
                })
                .filter(new Predicate<MediaProcessorItem>() {
                    @Override
                    public boolean test(MediaProcessorItem item) throws Exception {
                        return item.getId() == imageUri.mediaId;
                    }
                }).blockingFirst(null);

        if (item == null) {
            throw new FileNotFoundException("Item not found");
        }

        // Rotation and reading happen later on the pool thread. Failures there are only logged,
        // and the reader gets a short or empty stream instead of an exception.
        return openPipe(uri,
                item,
                new PipeWriter<MediaProcessorItem>() {
                    @Override
                    public void write(@NonNull ParcelFileDescriptor parcelFileDescriptor, @NonNull Uri uri, MediaProcessorItem item) {

                        TagLogger.debug("openPipeHelper call %d uri %s, final id %d ", openFileId, uri, item.getId());

                        // read the providerItem's image file and return that via outStream
                        FileOutputStream os = null;
                        try {
                            File inputFile = pipeline.getImageFile(item, imageUri.mode.getProcessorItemType());

                            // rotate image as requested
                            File rotatedFile = CollectContentProvider.this.rotateImage(imageUri.mediaId, inputFile, imageUri.rotation);

                            byte[] data = IoUtil.readStream(new FileInputStream(rotatedFile));

                            os = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());

                            // When readStream yields null, nothing is written and the reader sees
                            // an empty stream.
                            if (data != null) {
                                TagLogger.debug("openPipeHelper call %d got data, length %d", openFileId, data.length);
                                os.write(data);
                            } else {
                                TagLogger.debug("openPipeHelper call %d data is null", openFileId);
                            }
                            TagLogger.debug("openPipeHelper call %d finished %s", openFileId, uri);
                        } catch (Exception e) {
                            // report errors
                            TagLogger.error(e);
                        } finally {
                            IoUtil.close(os);
                        }
                    }
                });
    }

    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        TagLogger.debug("query %s", uri);
        // find item
        final ImageUri imageUri = ImageUri.fromUri(uri);
        if (imageUri == null) {
            throw new IllegalArgumentException("wrong uri " + uri);
        }

        // we only support returning a single thing
        if (projection != null && projection.length == 1 && projection[0].equals(MediaStore.MediaColumns.DISPLAY_NAME)) {
            MediaProcessorPipeline processor = resolveProcessor();
            MediaProcessorItem item = processor.loadItems()
                    .flatMapObservable(new Function<List<MediaProcessorItem>, ObservableSource<MediaProcessorItem>>() {
                        @Override
                        public ObservableSource<MediaProcessorItem> apply(List<MediaProcessorItem> model) throws Exception {
                            return Observable.fromIterable(model);
                        }
                    })
                    .filter(new Predicate<MediaProcessorItem>() {
                        @Override
                        public boolean test(MediaProcessorItem item) throws Exception {
                            return item.getId() == imageUri.mediaId;
                        }
                    }).blockingFirst(null);

            if (item == null) {
                throw new IllegalArgumentException("Item not found");
            }
            File inputFile = processor.getImageFile(item, imageUri.mode.getProcessorItemType());
            // Rotates synchronously on the caller's thread, so the name returned is that of the
            // rotated file, for example photo_90.jpg.
            File rotatedFile = rotateImage(imageUri.mediaId, inputFile, imageUri.rotation);
            String name = rotatedFile.getName();
            if (TextUtils.isEmpty(name)) {
                // Fallback name in the form id_mode_rotation, for example 42_<mode>_90.
                name = imageUri.mediaId + "_" + imageUri.mode + "_" + imageUri.rotation;
            }

            // Returns a cursor with one DISPLAY_NAME column and one row.
            MatrixCursor matrixCursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, 1);
            matrixCursor.addRow(new Object[]{name});
            return matrixCursor;
        } else {
            // unable to fulfil query
            throw new IllegalArgumentException("Only query allowed: MediaStore.MediaColumns.DISPLAY_NAME");
        }
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Nothing to do here
        throw new UnsupportedOperationException("No updates");
    }

    /**
     * Runs on a pool thread with the write end of the pipe; openPipe closes that end after write
     * returns.
     */
    private interface PipeWriter<T> {
        void write(@NonNull ParcelFileDescriptor parcelFileDescriptor,
                   @NonNull Uri uri,
                   @Nullable T model);
    }

    /**
     * Holds the three parsed path segments of an image uri.
     */
    private static final class ImageUri {
        private final int mediaId;
        private final CollectImageMode mode;
        private final int rotation;

        private ImageUri(int mediaId, CollectImageMode mode, int rotation) {
            this.mediaId = mediaId;
            this.mode = mode;
            this.rotation = rotation;
        }

        public static ImageUri fromUri(Uri uri) {
            // A match guarantees four segments: image, a digit id, a mode and a digit rotation. An
            // id or rotation too large for int throws NumberFormatException, and an unknown mode
            // throws IllegalArgumentException, both out to the caller.
            if(uriMatcher.match(uri) == 1) {
                List<String> segments = uri.getPathSegments();
                return new ImageUri(Integer.parseInt(segments.get(1)),
                        CollectImageMode.valueOf(segments.get(2)),
                        Integer.valueOf(segments.get(3)));
            } else {
                return null;
            }
        }
    }
}
