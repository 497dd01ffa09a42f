/*
 * Runs PageCam or plain photo processing for one captured image on a shared thread pool. execute
 * reads the raw bytes and EXIF rotation into fields that transformImage and saveFile later rely
 * on, so it must run first. It then picks an ImageTransformer and drives it through prepare,
 * processImage and createTransformedData, with release always called at the end. The output is
 * saved to the bitmap cache, to a file and to EXIF. A PageCam run that asks to be treated as a
 * photo falls back to the photo path, or to a second PageCam run when forced. Results carry the
 * updated image plus flags for the caller.
 */
package com.evernote.android.multishotcamera.magic.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import android.util.Log;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.bitmap.BitmapHelper;
import com.evernote.android.bitmap.ImageWrapper;
import com.evernote.android.bitmap.ui.GpuSizeView;
import com.evernote.android.camera.util.TimeTracker;
import com.evernote.android.multishotcamera.ExifData;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.android.multishotcamera.magic.data.MagicPref;
import com.evernote.android.multishotcamera.magic.image.ImageType;
import com.evernote.android.multishotcamera.magic.image.MagicBitmapCache;
import com.evernote.android.multishotcamera.magic.image.MagicCacheKey;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicTag;
import com.evernote.android.multishotcamera.util.IoUtil;
import com.evernote.android.multishotcamera.util.MagicFileHelper;
import com.evernote.android.multishotcamera.util.PerformanceTracker;
import com.evernote.android.multishotcamera.util.TrackingHelper;
import com.evernote.android.multishotcamera.util.pdf.PdfHelper;
import com.evernote.android.pagecam.PageCamEngine;
import com.evernote.android.pagecam.PageCamDocType;
import com.evernote.android.pagecam.PageCamPostIt;
import com.evernote.android.pagecam.PageCamScheduler;
import com.evernote.android.pagecam.PageCamXmlResult;
import com.evernote.android.pagecam.PageCamSmartTag;
import com.evernote.android.pagecam.PageCamSmartTagHolder;
import com.evernote.android.pagecam.ProcessingUnit;
import com.evernote.android.pagecam.Rotation2;
import com.evernote.android.pagecam.ScanMode;
import com.evernote.android.pagecam.ProcessingMode;
import com.evernote.android.hardware.CpuManager;
import logging2.TagLogger;

import io.reactivex.functions.Predicate;

import net.vrallev.android.task.TaskExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function1;

import app.logging.LogForest;

public class PageCamTask extends MagicImageTask<PageCamTask.Result> {

    /**
     * Shared by every PageCamTask; getAll queries it for running tasks of this class.
     */
    @SuppressLint("StaticFieldLeak")
    public static final TaskExecutor PAGE_CAM_EXECUTOR;

    static {
        // Sizes the pool from heap and cores. A quarter of the heap in MB is split into 32 MB
        // slices, with at least 2 threads. Example: a 512 MB heap gives 128 / 32 = 4 threads, and
        // on an 8-core device min(4, 8) = 4.
        int heapSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024);
        int usedHeapForPageCamSize = heapSize / 4;
        int maxJniMemoryInMb = 32;
        int maxConcurrentThreadsDueToMemory = Math.max(usedHeapForPageCamSize / maxJniMemoryInMb, 2);

        int maxConcurrentThreadsDueToCores = CpuManager.INSTANCE.getNumberOfCores();
        int maxConcurrentThreads;
        // A core count of zero or less is ignored, leaving the memory limit alone. Otherwise the
        // core count can lower the limit to 1.
        if (maxConcurrentThreadsDueToCores > 0) {
            maxConcurrentThreads = Math.min(maxConcurrentThreadsDueToMemory, maxConcurrentThreadsDueToCores);
        } else {
            maxConcurrentThreads = maxConcurrentThreadsDueToMemory;
        }
        TaskExecutor.Builder builder = new TaskExecutor.Builder();
        // Because the pool is fixed, tasks beyond the thread limit wait in its queue instead of
        // running at once.
        builder.setExecutorService(Executors.newFixedThreadPool(maxConcurrentThreads));
        PAGE_CAM_EXECUTOR = builder.build();
    }

    /**
     * Set in execute and read by transformImage and saveFile; saveFile reads its length for
     * logging.
     */
    private byte[] mRawData;
    private int mExifRotation;

    private final ImageType mSpecificMode;
    private final boolean mChangeImageMode;
    private final boolean mForcePageCam;
    private final boolean mForceScanBusinessCard;
    private final List<PageCamSmartTag> mStaticStickers;
    /**
     * Creates a {@link PageCamTask} object.
     *
     * @param magicImage The image to process.
     * @param specificMode The mode for processing.
     * @param changeImageMode Indicates whether the image mode should be changed to the detected mode.
     * @param magicIntent The intent with additional options, may be null.
     */
    public PageCamTask(@NonNull MagicImage magicImage, @NonNull ImageType specificMode, boolean changeImageMode, @Nullable MagicIntent magicIntent) {
        super(magicImage.getId());
        mSpecificMode = specificMode;
        mChangeImageMode = changeImageMode;
        mForcePageCam = magicIntent != null && magicIntent.isForcePageCamTask();

        // Forcing a business-card scan and adding static stickers apply only to RAW requests with
        // an intent; otherwise they stay false and null.
        mForceScanBusinessCard = specificMode == ImageType.RAW && magicIntent != null && magicIntent.isForceScanBusinessCard();
        mStaticStickers = specificMode == ImageType.RAW && magicIntent != null ? magicIntent.getStaticStickers() : null;
    }

    /**
     * Reuses the already saved business-card output as the DOCUMENT output, both in the cache and
     * as a file. Errors are only logged, so a failed copy does not turn the surrounding success
     * into a failure.
     */
    private void copyBusinessCardDataToDocumentFolder() {
        try {
            MagicImage magicImage = getImage(mImageId);
            final ImageWrapper businessCardWrapper = MagicBitmapCache.instance().getCachedBitmaps()
                    .getImageWrapper(MagicCacheKey.from(magicImage, ImageType.BUSINESS_CARD, 0), true, magicImage);
            MagicBitmapCache.instance().getCachedBitmaps()
                    .putImageWrapper(MagicCacheKey.from(magicImage, ImageType.DOCUMENT, 0), true, businessCardWrapper);
            File file = MagicFileHelper.createFileIfNecessary(ImageType.DOCUMENT, 0, businessCardWrapper.getFormat().getExtension(), mImageId);
            businessCardWrapper.writeTo(file);
        } catch (Exception e) {
            LogForest.INSTANCE.log(Log.ERROR, null, e, null);
        }
    }

    /**
     * Returns the tasks of this class known to the shared executor.
     */
    public static List<PageCamTask> getAll() {
        return PAGE_CAM_EXECUTOR.getAllTasks(PageCamTask.class);
    }

    @Override
    protected PageCamTask.Result execute() {
        mRawData = getImage(mImageId).getRawImage();
        // Without raw bytes nothing can be processed, so the result is a failure that carries the
        // unchanged image.
        if (mRawData == null) {
            TagLogger.warn("rawData is null");
            return new Result(getImage(mImageId), false, false, false);
        }
        // The orientation is read once here and reused if processing falls back to the photo path.
        mExifRotation = ExifData.getOrientation(mRawData);

        // PHOTO requests go through PageCam only when forced. Every other mode, RAW included,
        // always goes through PageCam.
        if (mSpecificMode == ImageType.PHOTO && !mForcePageCam) {
            return transformPhoto();
        } else {
            return transformPageCam(mSpecificMode);
        }
    }

    private Result handleSuccess(ImageTransformer transformer) {
        // updateCapturePreview mirrors mChangeImageMode, because the image mode only changes when
        // the caller asked for it.
        MagicImage updatedImage = transformer.createUpdatedImage(mChangeImageMode);
        return new Result(updatedImage, true, mChangeImageMode, transformer.hasBlackImageIssue());
    }


    private Result transformPageCam(ImageType imageType) {
        // Static stickers and the forced business-card flag are handed over here, and both are set
        // only for RAW requests.
        ImageTransformer pageCamTransformer = new PageCamTransformer(mImageId, imageType, mForceScanBusinessCard, mStaticStickers);
        switch (transformImage(pageCamTransformer)) {
            case SUCCESS:
                return handleSuccess(pageCamTransformer);
            case FORCE_PHOTO:
                // A forced rerun uses PHOTO as the transformer's mode. Its abort check only fires
                // for RAW, so it cannot return FORCE_PHOTO again, and the recursion stops after
                // one level.
                if (mForcePageCam) {
                    return transformPageCam(ImageType.PHOTO);
                } else {
                    return transformPhoto();
                }
            case FATAL_FAILURE:
            default:
                return new Result(getImage(mImageId), false, false, false);
        }
    }

    private Result transformPhoto() {
        ImageTransformer photoTransformer = new PhotoTransformer(mImageId);
        // PhotoTransformer's processImage always returns true, so in practice only SUCCESS or
        // FATAL_FAILURE come back here.
        switch (transformImage(photoTransformer)) {
            case SUCCESS:
                return handleSuccess(photoTransformer);
            case FORCE_PHOTO:
            case FATAL_FAILURE:
            default:
                return new Result(getImage(mImageId), false, false, false);
        }
    }

    /**
     * Runs the transformer contract in order, and the finally block calls release on every path,
     * early returns included. A false from prepare is fatal. A false from processImage means the
     * image should be treated as a photo.
     */
    private TransformResult transformImage(ImageTransformer transformer) {
        try {
            if (!transformer.prepare()) {
                return TransformResult.FATAL_FAILURE;
            }

            if (!transformer.processImage(mRawData, mExifRotation, mChangeImageMode)) {
                return TransformResult.FORCE_PHOTO;
            }

            // Without a mode change, the output slot is the task's requested mode, not the
            // transformer's detected one.
            ImageType imageMode = (mChangeImageMode) ? transformer.getImageMode() : mSpecificMode;

            File file = MagicFileHelper.getFileIfExists(imageMode, 0, mImageId);
            // An output file that already exists counts as success. Encoding and saving are
            // skipped, so existing results are not written again.
            if (file != null) {
                TagLogger.debug("File exists already", file);
                return TransformResult.SUCCESS;
            }

            byte[] transformedData = transformer.createTransformedData(imageMode);
            // Both null and zero-length output count as failure.
            boolean success = transformedData != null && transformedData.length != 0;

            TagLogger.debug("Data transformed = %b", success);
            if (!success) {
                return TransformResult.FATAL_FAILURE;
            }

            saveFile(transformedData, imageMode);

            // A RAW image detected as a business card also fills the DOCUMENT slot.
            if (mSpecificMode == ImageType.RAW && imageMode == ImageType.BUSINESS_CARD) {
                copyBusinessCardDataToDocumentFolder();
            }

            return TransformResult.SUCCESS;
        } catch (NullPointerException e) {
            LogForest.INSTANCE.log(Log.WARN, null, e, null);
        } catch (Exception e) {
            LogForest.INSTANCE.log(Log.ERROR, null, e, null);
        } finally {
            transformer.release();
        }

        return TransformResult.FATAL_FAILURE;
    }

    private void saveFile(byte[] data, ImageType imageMode) throws IOException {
        byte[] processedData;
        // PageCam output may be a PDF, which is turned into PNG first. An unparseable PDF throws,
        // and transformImage turns that into FATAL_FAILURE.
        if (PdfHelper.isPdf(data)) {
            processedData = PdfHelper.pdfToPng(data);
            if (processedData == null) {
                throw new IllegalArgumentException("Couldn't parse PageCam output");
            }
        } else {
            processedData = data;
        }

        ImageWrapper bmp = BitmapHelper.fromBytes(processedData).build();
        TagLogger.debug("Original Jpeg length %d, transformed %s size %s length %d", mRawData.length, bmp.getFormat(), bmp.getWidth() + "x" + bmp.getHeight(), processedData.length);

        MagicImage magicImage = getImage(mImageId);
        // The cache is updated before the file is written, and EXIF data is written last, into the
        // finished file.
        MagicBitmapCache.instance().getCachedBitmaps()
                .putImageWrapper(MagicCacheKey.from(magicImage, imageMode, 0), true, bmp);

        File file = MagicFileHelper.createFileIfNecessary(imageMode, 0, bmp.getFormat().getExtension(), mImageId);
        bmp.writeTo(file);
        TagLogger.debug("File saved %s", file);

        MagicFileHelper.writeExifData(magicImage, file, bmp.getFormat(), imageMode);
    }

    /**
     * Outcome handed to the caller. Failed results still carry the current image, so mResultImage
     * is never null.
     */
    public static final class Result {
        private final MagicImage mResultImage;
        private final boolean mSuccess;
        private final boolean mUpdateCapturePreview;
        private final boolean mHasBlackImageIssue;

        /**
         * Creates a {@link Result} object.
         *
         * @param resultImage The result image.
         * @param success Indicates whether the processing succeeded.
         * @param updateCapturePreview Indicates whether the capture preview should be updated.
         * @param hasBlackImageIssue Indicates whether the black image issue was detected.
         */
        private Result(@NonNull MagicImage resultImage, boolean success, boolean updateCapturePreview, boolean hasBlackImageIssue) {
            mResultImage = resultImage;
            mSuccess = success;
            mUpdateCapturePreview = updateCapturePreview;
            mHasBlackImageIssue = hasBlackImageIssue;
        }

        public MagicImage getResultImage() {
            return mResultImage;
        }

        public boolean isSuccess() {
            return mSuccess;
        }

        public void trackBlackImageIssue(@NonNull Context context, @Nullable TrackingHelper trackingHelper) {
            // Reports at most once per device preference, and only for successful magic-mode
            // results when a tracking helper is given. The flag is set after either event, so
            // every later call does nothing.
            if (mSuccess && trackingHelper != null && mResultImage.isMagicMode()) {
                if (!MagicPref.getBoolean(context, "BLACK_IMAGE_ISSUE_TRACKED_2", false)) {
                    if (mHasBlackImageIssue) {
                        TrackingHelper.Event.BLACK_IMAGE_ISSUE.track(trackingHelper);
                    } else {
                        TrackingHelper.Event.BLACK_IMAGE_ISSUE_WORKING.track(trackingHelper);
                    }
                    TagLogger.debug("Tested black image issue, has issue %b", mHasBlackImageIssue);
                    MagicPref.setBoolean(context, "BLACK_IMAGE_ISSUE_TRACKED_2", true);
                }
            }
        }

        public boolean updateCapturePreview() {
            return mUpdateCapturePreview;
        }
    }

    /**
     * Calls run in this order: prepare, then processImage, then getImageMode and
     * createTransformedData, then createUpdatedImage after a success. Only transformImage drives
     * the first four steps.
     */
    private interface ImageTransformer {

        /**
         * Prepares the transform.
         *
         * @return Returns true if it makes sense to call {@link #processImage(byte[], int, boolean)}
         * afterwards.
         */
        boolean prepare();

        /**
         * Processes the image, should only save calculated data. The transformed data is returned by
         * {@link #createTransformedData(ImageType)}.
         *
         * @param rawData The raw data to process.
         * @param exifRotation The orientation for image correction.
         * @param changeImageMode Whether the image mode should be changed.
         * @return False if the image should be processed as a photo instead.
         */
        boolean processImage(byte[] rawData, int exifRotation, boolean changeImageMode);

        /**
         * Returns the image mode that has been detected.
         *
         * @return The image mode.
         */
        ImageType getImageMode();

        /**
         * Returns the encoded output for the chosen mode. transformImage treats null or empty
         * output as a fatal failure.
         */
        byte[] createTransformedData(ImageType imageMode);

        /**
         * Applies the detected data to the stored image and returns the edited image.
         */
        MagicImage createUpdatedImage(boolean changeImageMode);

        /**
         * Cleanup. Guaranteed to be called, even if {@link #processImage(byte[], int, boolean)}
         * never happened.
         */
        void release();

        /**
         * Indicates whether this transformer detected the black image issue.
         *
         * @return True if the black image issue was detected.
         */
        boolean hasBlackImageIssue();
    }

    /**
     * Re-encodes the full RAW bitmap as a JPEG at quality 60 and always reports PHOTO as its mode.
     */
    private static class PhotoTransformer implements ImageTransformer {

        private final long mImageId;
        private final TimeTracker mTimeTracker;
        private int mTimeTrackerId;
        private ByteArrayOutputStream mOutputStream;

        public PhotoTransformer(long imageId) {
            mImageId = imageId;
            mTimeTracker = PerformanceTracker.get(6);
        }

        @Override
        public MagicImage createUpdatedImage(boolean changeImageMode) {
            MagicImage image = getImage(mImageId);
            return image.edit()
                    .setImageMode(ImageType.PHOTO)
                    .apply();
        }

        @Override
        public boolean prepare() {
            TagLogger.debug("Start PhotoTransformer, GPU size %s", GpuSizeView.getMaxSize());

            // The timer started here is stopped in createTransformedData and again in release, so
            // it also stops when encoding never happens.
            mTimeTrackerId = mTimeTracker.startWithRandomKey();
            return true;
        }

        @Override
        public boolean processImage(byte[] rawData, int exifRotation, boolean changeImageMode) {
            // When a PHOTO file already exists, decoding is skipped and mOutputStream stays unset.
            if (skipWork()) {
                return true;
            }

            MagicImage magicImage = getImage(mImageId);
            // Both bounds are Integer.MAX_VALUE, and the result is compressed into memory; nothing
            // is written to disk here.
            Bitmap bitmap = MagicBitmapCache.instance().getCachedBitmaps()
                    .loadBitmap(MagicCacheKey.from(magicImage, ImageType.RAW, 0), true,
                            magicImage, Integer.MAX_VALUE, Integer.MAX_VALUE);
            mOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, mOutputStream);
            return true;
        }

        private boolean skipWork() {
            File processedFile = MagicFileHelper.getFileIfExists(ImageType.PHOTO, 0, mImageId);
            if (processedFile != null) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public byte[] createTransformedData(ImageType imageMode) {
            // Returns every byte compressed in processImage.
            byte[] data = mOutputStream.toByteArray();
            mTimeTracker.stopWithKey(mTimeTrackerId);
            TagLogger.debug("Time for compressing photo = %dms", mTimeTracker.getLastMillis());
            return data;
        }

        @Override
        public void release() {
            IoUtil.close(mOutputStream);
            mTimeTracker.stopWithKey(mTimeTrackerId);
        }

        @Override
        public ImageType getImageMode() {
            return ImageType.PHOTO;
        }

        @Override
        public boolean hasBlackImageIssue() {
            return false;
        }
    }

    /**
     * Sends raw bytes through the native PageCam engine. It keeps the detected type, stickers,
     * Post-it data and encoded bytes in fields for the later interface calls.
     */
    private static class PageCamTransformer implements ImageTransformer {

        private final long mImageId;
        private ImageType mConvertedType;
        private final ImageType mSpecificMode;
        private PageCamSmartTagHolder mStickerMetaData;
        private PageCamPostIt mBctPostIt;
        private byte[] mImageData;
        private boolean mHasBlackImageIssue;
        private final TimeTracker mTimeTracker;
        private final boolean mForceScanBusinessCard;
        private final List<PageCamSmartTag> mStaticStickers;

        public PageCamTransformer(long imageId, ImageType mode, boolean forceScanBusinessCard, List<PageCamSmartTag> staticStickers) {
            mImageId = imageId;
            mSpecificMode = mode;
            mForceScanBusinessCard = forceScanBusinessCard;
            mStaticStickers = staticStickers;
            mTimeTracker = PerformanceTracker.get(3);
        }

        @Override
        public MagicImage createUpdatedImage(boolean changeImageMode) {
            MagicImage image = getImage(mImageId);
            MagicImage.Editor editor = image.edit();
            // mConvertedType stays null unless processImage finished. In that case the image's
            // modes are left untouched.
            if (mConvertedType != null) {
                editor.setDetectedMode(mConvertedType);
                if (changeImageMode) {
                    editor.setImageMode(mConvertedType);
                }
            }
            if (mStickerMetaData != null) {
                List<MagicTag> magicTags = MagicTag.fromStickerMetaData(mStickerMetaData);
                // Tags are added only when converting the sticker data yields at least one tag.
                if (magicTags != null && magicTags.size() > 0) {
                    MagicTag[] magicTagsList = new MagicTag[magicTags.size()];
                    magicTags.toArray(magicTagsList);
                    editor.addTags(magicTagsList);
                }
            }
            if (mBctPostIt != null) {
                editor.setPostItData(mBctPostIt);
            }
            return editor.apply();
        }

        @Override
        public boolean prepare() {
            TagLogger.debug("Start PageCamTransformer, mode %s, GPU size %s", mSpecificMode, GpuSizeView.getMaxSize());

            return true;
        }

        @Override
        public boolean processImage(final byte[] rawData, final int exifRotation, final boolean changeImageMode) {
            PageCamScheduler pageCamProcessor = PageCamScheduler.INSTANCE;
            ScanMode pageCamMode = mSpecificMode.getPageCamMode();
            // The engine work runs through the PageCam scheduler, and this thread blocks until it
            // finishes. onErrorComplete logs any error and turns it into an empty result.
            // blockingGet then returns null, which the check below turns into
            // IllegalStateException, and transformImage maps that to FATAL_FAILURE.
            PageCamXmlResult pageCamResponse = pageCamProcessor.runOnWorker(pageCamMode, true, new Function1<PageCamEngine, PageCamXmlResult>() {
                @Override
                public PageCamXmlResult invoke(PageCamEngine pageCamUtil) {
                    PageCamXmlResult response;

                    final int trackerId = mTimeTracker.startWithRandomKey();
                    try {
                        pageCamUtil.processImage(rawData, Rotation2.fromValue(exifRotation));
                        response = pageCamUtil.getResult();

                        ImageType newMode;
                        // The output format follows the detected document type when the mode may
                        // change, and the requested mode otherwise.
                        if (changeImageMode) {
                            newMode = ImageType.fromDocType(response.getDocType());
                        } else {
                            newMode = mSpecificMode;
                        }

                        mImageData = pageCamUtil.encodeLatest(newMode.getOutputFormat());
                    } finally {
                        // Stopping the timer in finally keeps timings consistent even when the
                        // native call throws.
                        mTimeTracker.stopWithKey(trackerId);
                        TagLogger.debug("Time for native call to process data = %dms", mTimeTracker.getLastMillis());
                    }
                    return response;
                }
            }).toMaybe()
                    .onErrorComplete(new Predicate<Throwable>() {
                        @Override
                        public boolean test(Throwable throwable) {
                            LogForest.INSTANCE.log(Log.WARN, null, throwable, null);
                            return true;
                        }
                    })
                    .blockingGet();
            if (pageCamResponse == null) {
                throw new IllegalStateException();
            }
            PageCamDocType imageType = pageCamResponse.getDocType();
            ProcessingMode processingMode = pageCamResponse.getProcessingType();

            mConvertedType = ImageType.fromDocType(imageType);
            // A forced business-card scan overrides whatever type PageCam detected.
            if (mForceScanBusinessCard) {
                mConvertedType = ImageType.BUSINESS_CARD;
            }

            ProcessingUnit unit = pageCamResponse.getProcessingUnit();
            // This transformer never sets the black-image flag, so it is always false here.
            mHasBlackImageIssue = false;
            mStickerMetaData = PageCamSmartTagHolder.create(pageCamResponse.getStickers());
            mBctPostIt = pageCamResponse.getPostIt();

            TagLogger.debug("Detected type %s, converted final type %s, processingMode %s, unit %s", imageType, mConvertedType, processingMode, unit);
            TagLogger.debug("XML %s", pageCamResponse.getXml());
            TagLogger.debug("Found stickers %s", Arrays.toString(mStickerMetaData.getSmartTags().toArray(new PageCamSmartTag[mStickerMetaData.getSmartTags().size()])));
            TagLogger.debug("Found Post-it %s", mBctPostIt);

            // Static stickers are placed before the detected ones, and the combined list replaces
            // the holder built above.
            if (mStaticStickers != null && !mStaticStickers.isEmpty()) {
                TagLogger.debug("Adding static stickers %s", Arrays.toString(mStaticStickers.toArray(new PageCamSmartTag[mStaticStickers.size()])));
                List<PageCamSmartTag> pageCamSmartTags = new ArrayList<>(mStaticStickers);
                pageCamSmartTags.addAll(pageCamResponse.getStickers());
                mStickerMetaData = PageCamSmartTagHolder.create(pageCamSmartTags);
            }

            // A RAW request detected as a photo returns false, which transformImage turns into
            // FORCE_PHOTO.
            boolean shouldAbort = mSpecificMode == ImageType.RAW && mConvertedType == ImageType.PHOTO;
            return !shouldAbort;
        }

        @Override
        public byte[] createTransformedData(ImageType imageMode) {
            // Returns the bytes encoded during processImage and ignores the requested mode.
            return mImageData;
        }

        @Override
        public void release() {
        }

        @Override
        public ImageType getImageMode() {
            return mConvertedType;
        }

        @Override
        public boolean hasBlackImageIssue() {
            return mHasBlackImageIssue;
        }
    }

    /**
     * FORCE_PHOTO asks the caller to retry on the photo path, while FATAL_FAILURE ends processing
     * with the unchanged image.
     */
    enum TransformResult {
        SUCCESS,
        FORCE_PHOTO,
        FATAL_FAILURE
    }
}
