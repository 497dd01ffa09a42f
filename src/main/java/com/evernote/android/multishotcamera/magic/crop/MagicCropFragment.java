/*
 * Shows one captured page image for cropping, draws a four-corner polygon over a scaled copy of
 * it, and writes the cropped and rotated result back to the image's files. Glide loads the
 * full-size bitmap, and handleBitmap fits a copy to the frame and restores or resets the polygon.
 * autoPreviewBound then runs the PageCam engine off the main thread to place the corners on the
 * detected document. cropComplete scales the polygon from the on-screen copy back to the full
 * bitmap, warps it, and hands the result to saveCroppedBitmap. All bitmap, view and Rx work is
 * tied to the view lifecycle and released in onDestroyView.
 */
package com.evernote.android.multishotcamera.magic.crop;

import com.evernote.android.bitmap.ImageFormat2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.Evernote;
import com.evernote.android.multishotcamera.ExifData;
import com.evernote.android.multishotcamera.MagicPresenter;
import com.evernote.android.multishotcamera.PreviewInfo;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.Rotation;
import com.evernote.android.multishotcamera.UiShowType;
import com.evernote.android.multishotcamera.database.Image;
import com.evernote.android.multishotcamera.magic.image.ImageType;
import com.evernote.android.multishotcamera.util.BitmapUtil;
import com.evernote.android.multishotcamera.util.MagicFileHelper;
import com.evernote.android.multishotcamera.util.UiUtil;
import com.evernote.android.pagecam.Rotation2;
import com.evernote.android.pagecam.PageCamXmlResult;
import com.evernote.android.pagecam.PageCamScheduler;
import com.evernote.android.pagecam.PageCamQuad;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scanlibrary.PolygonView;
import com.scanlibrary.ScanActivity;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import io.reactivex.disposables.CompositeDisposable;

import com.obnevio.scannable.idscan.RoundedBitmapDrawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.io.FilesKt;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Fragment that holds the crop screen; the Image to edit comes from the one-argument constructor
 * or, after recreation, from the saved instance state.
 */
public class MagicCropFragment extends Fragment {

    private static final String SAVE_INSTANCE_IMAGE = "save_instance_image";
    private static final String SAVE_ORIGIN_INSTANCE_IMAGE = "save_origin_instance_image";
    private static final String TAG = "MagicCropFragment";

    /**
     * Collects the detection and rotation subscriptions so onDestroyView can drop them before
     * their results touch a destroyed view.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    private FrameLayout cropContainer;

    private FrameLayout cropFrame;

    private PolygonView cropPolygonView;//捕获的矩形四边形顶点区域
    private ImageView cropImg;

    private Image mOriginImage;
    protected Image mImage;//全篇图片
    private CropInterface mCropInterface = null;
    /**
     * Reused by the magnifier handler on every message, so it only ever holds the last patch that
     * was read.
     */
    private final Rect region = new Rect();

    /**
     * Full-size bitmap delivered by Glide; cropComplete crops from it, handleBitmap scales it for
     * display, and onDestroyView recycles it.
     */
    private Bitmap originalBmp;
    /**
     * Rotation the image had when the fragment was built; saveCroppedBitmap rotates the files on
     * disk only when the current rotation differs from it.
     */
    protected int initialRotation = 0;
    /**
     * Set by saveCroppedBitmap's catch block and read right after it in cropComplete, which keeps
     * the old crop points when the save failed.
     */
    private boolean cropSaveFailed = false;

    // 截取当前窗口画面，把触点附近的区域显示到放大镜中
    private final Handler handler = new Handler((msg) -> {
        // The decoder is declared outside the try so the finally block can recycle it even when
        // decoding throws.
        BitmapRegionDecoder decoder = null;
        try {
            Activity activity = getActivity();
            if (null == activity) { return false; }

            Window window = activity.getWindow( );
            if (null == window) { return false; }
            View view = window.getDecorView( );
            if (null == view) { return false; }
            // Draws the whole window into an RGB_565 bitmap, so the magnifier shows the polygon
            // handles over the image as well as the image itself.
            Bitmap screenshot = Bitmap.createBitmap(view.getWidth(),
                    view.getHeight(),
                    Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(screenshot);
            view.draw(canvas);
            canvas.setBitmap(null);
            if (mCropInterface == null) {return false;}
            ImageView cropImageView = mCropInterface.getCropMagnifier();
            if (cropImageView == null ) {return false;}

            // The patch is half the magnifier's width and height, centred on the x and y carried
            // in arg1 and arg2. Example: a 400×400 magnifier and a touch at (100, 300) give
            // canvasX 0 and canvasY 200, so the region is (0,200)–(200,400). Only the left and top
            // are clamped at zero.
            int canvasX = (int) (msg.arg1 - ((cropImageView.getWidth() / 4)));
            if (canvasX < 0) {
                canvasX = 0;
            }
            int canvasY = (int) (msg.arg2 - ((cropImageView.getHeight() / 4)));
            if (canvasY < 0) {
                canvasY = 0;
            }
            region.left = canvasX;
            region.top = canvasY;
            region.right = canvasX + cropImageView.getWidth() / 2;
            region.bottom = canvasY + cropImageView.getHeight() / 2;

            // The screenshot goes through a full-quality JPEG so BitmapRegionDecoder can read just
            // the region from the bytes; the screenshot is recycled once it is compressed.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            screenshot.compress(Bitmap.CompressFormat.JPEG, 100 , bos);
            screenshot.recycle();
            bos.close();

            byte[] array = (bos.toByteArray( ));
            decoder = BitmapRegionDecoder.newInstance(array, 0,
                    array.length, true);
            Bitmap rawBitMap = decoder.decodeRegion(region, null);
            RoundedBitmapDrawable rbw = new RoundedBitmapDrawable(rawBitMap);
            cropImageView.setImageDrawable(rbw);

        } catch (Exception e) {
            e.printStackTrace( );
        } finally {
            if (decoder != null) {
                decoder.recycle();
            }
        }
        // Returning false lets the Handler go on to its own handleMessage.
        return false;
    });



    public static MagicCropFragment newInstance(Image image) {
        return new MagicCropFragment(image);
    }

    public MagicCropFragment() {
        super();
    }

    /**
     * Keeps the same Image as both the working and the origin copy and records its rotation; the
     * no-argument constructor leaves all three unset until onViewCreated restores them from state.
     */
    public MagicCropFragment(Image image) {
        super();
        mImage = image;
        mOriginImage = image;
        initialRotation = image.getRotation();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity supplies the magnifier and rotate views; when it doesn't implement
        // CropInterface, the magnifier and rotate steps return early.
        if (context instanceof CropInterface) {
            mCropInterface = (CropInterface) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.amsc_fragment_magic_crop, container, false);
    }

    @Override
    public void onDestroyView() {
        // originalBmp was loaded with the memory cache skipped, so the fragment recycles it here
        // itself.
        if (originalBmp != null && !originalBmp.isRecycled()) {
            originalBmp.recycle();
            originalBmp = null;
        }
        mDisposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both images are saved together, and only when the working image exists, so onViewCreated
        // restores them as a pair.
        if (mImage != null) {
            outState.putParcelable(SAVE_INSTANCE_IMAGE, mImage);
            outState.putParcelable(SAVE_ORIGIN_INSTANCE_IMAGE, mOriginImage);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cropContainer = view.findViewById(R.id.rl_img_container);
        cropFrame = view.findViewById(R.id.fl_crop_image_frame);
        cropImg = view.findViewById(R.id.iv_crop_image);
        cropPolygonView = view.findViewById(R.id.pv_crop_image);
        // The polygon view gets the magnifier handler.
        cropPolygonView.setHandler(handler);
        // A restored state replaces the images given to the constructor before loadImage reads
        // mImage.
        if (savedInstanceState != null) {
            mImage = savedInstanceState.getParcelable(SAVE_INSTANCE_IMAGE);
            mOriginImage = savedInstanceState.getParcelable(SAVE_ORIGIN_INSTANCE_IMAGE);
        }
        loadImage();
    }

    /**
     * Starts the polygon on the four corners of the given bitmap and lets orderedValidEdgePoints
     * put them in the polygon view's order; if the view rejects that shape, the plain corner map
     * is used instead.
     */
    private Map<Integer, PointF> getInitPoints(Bitmap image) {

        float nw = image.getWidth();
        float nh = image.getHeight();
        List<PointF> pointFList = new ArrayList<>();
        pointFList.add(new PointF(0, 0));
        pointFList.add(new PointF(nw, 0));
        pointFList.add(new PointF(0, nh));
        pointFList.add(new PointF(nw, nh));

        return orderedValidEdgePoints(image, pointFList);
    }

    /**
     * Fallback corner map in bitmap pixels, keyed 0 top-left, 1 top-right, 2 bottom-left, 3
     * bottom-right, the same keys cropComplete reads.
     */
    private Map<Integer, PointF> getOutlinePoints(Bitmap image) {
        float nx = image.getWidth();
        float ny = image.getHeight();

        Map<Integer, PointF> outlinePoints = new HashMap<>();
        outlinePoints.put(0, new PointF(0,0));
        outlinePoints.put(1, new PointF(nx, 0));
        outlinePoints.put(2, new PointF(0, ny));
        outlinePoints.put(3, new PointF(nx, ny));
        return outlinePoints;
    }

    /**
     * Detects the document edges on the bitmap now shown in cropImg, the frame-scaled copy, so the
     * quad comes back in the same pixel space as the polygon. Any missing view, drawable, image or
     * known format ends the call without touching the polygon.
     */
    protected void autoPreviewBound() {
        if (null == cropImg) { return;}
        Drawable drawable = cropImg.getDrawable();
        if (null == drawable) { return;}
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (null == bitmap) {return ;}
        if (null == mImage) { return; }
        ImageFormat2 imageFormat = ImageFormat2.fromMimeType(mImage.getMime());
        if (null == imageFormat) { return; }
        Bitmap.CompressFormat compressFormat = imageFormat.getCompressFormat();
        mDisposables.add(
                Observable
                .create((ObservableEmitter<PageCamQuad> emitter) -> {
                    try {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        bitmap.compress(compressFormat, 100, bos);
                        bos.close();
                        byte[] data = bos.toByteArray();
                        ImageType type = ImageType.PHOTO_TRANSFORMED;
                        int angle = ExifData.getOrientation(data);
                        PageCamXmlResult pageCamXmlResult = PageCamScheduler
                                .INSTANCE
                                .runOnWorker(type.getPageCamMode(), true, engine ->
                                {
                                    engine.processImage(data, Rotation2.fromValue(angle));
                                    PageCamXmlResult result = engine.getResult();
                                    // The engine is released and destroyed inside the worker
                                    // lambda, after its result has been taken.
                                    engine.release();
                                    engine.destroy();
                                    return result;
                                })
                                .blockingGet();
                        PageCamQuad pageCamQuad = pageCamXmlResult.getDocumentArea();
                        Log.i(TAG, "autoPreviewCrop: pageCamQuad=" + pageCamQuad);
                        emitter.onNext(pageCamQuad);
                    } catch (Exception e) {
                        e.printStackTrace();
                        emitter.onNext(null);
                    }
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        pageCamQuad -> {
                            handlePageCamQuad(pageCamQuad);
                        }, e -> {
                             Log.e(TAG, "magicScanCrop autoPreviewBound error = " + e);
                        }
                ));
    }

    /**
     * Turns the engine's quad into four points in top-left, top-right, bottom-left, bottom-right
     * order, checks them with the polygon view, shows them, and stores them on the image as JSON.
     */
    private void handlePageCamQuad(PageCamQuad pageCamQuad) {
        if (null == pageCamQuad) { return; }
        if (null == cropImg) { return; }
        Drawable drawable = cropImg.getDrawable();
        if (null == drawable) { return; }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (null == bitmap) {return ;}
        List<PointF> pointFList = new ArrayList<>();
        pointFList.add(new PointF(pageCamQuad.getTopLeftX(), pageCamQuad.getTopLeftY()));
        pointFList.add(new PointF(pageCamQuad.getTopRightX(), pageCamQuad.getTopRightY()));
        pointFList.add(new PointF(pageCamQuad.getBottomLeftX(), pageCamQuad.getBottomLeftY()));
        pointFList.add(new PointF(pageCamQuad.getBottomRightX(), pageCamQuad.getBottomRightY()));
        Map<Integer, PointF> pointsMap = orderedValidEdgePoints(bitmap, pointFList);
        if (null != cropPolygonView) {
            if (cropPolygonView.getVisibility() != View.VISIBLE) {
                cropPolygonView.setVisibility(View.VISIBLE);
            }
            cropPolygonView.setPoints(pointsMap);
            cropPolygonView.invalidate();
        }
        saveCropPoints();
    }

    /**
     * Asks the polygon view to order the points and judge the shape; an invalid shape is replaced
     * by the full outline of the bitmap, so callers always get four points.
     */
    private Map<Integer, PointF> orderedValidEdgePoints(Bitmap bitmap, List<PointF> pointFList) {
        Map<Integer, PointF> pointsMap = cropPolygonView.getOrderedPoints(pointFList);
        boolean isValidPoints = cropPolygonView.isValidShape(pointsMap);
        return isValidPoints ? pointsMap : getOutlinePoints(bitmap);
    }

    /**
     * Resets the polygon to the whole scaled bitmap and stores those corners on the image;
     * handleBitmap uses it when no crop points were saved yet.
     */
    protected void previewBoundAll() {
        if (null == cropImg) { return;}
        Drawable drawable = cropImg.getDrawable();
        if (null == drawable) { return;}
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (null == bitmap) {return ;}
        Map<Integer, PointF> pointsMap =  getInitPoints(bitmap);
        if (null == cropPolygonView) { return; }
        if (cropPolygonView.getVisibility() != View.VISIBLE) {
            cropPolygonView.setVisibility(View.VISIBLE);
        }
        cropPolygonView.setPoints(pointsMap);
        cropPolygonView.invalidate();
        saveCropPoints();
    }

    /**
     * True when the polygon holds fewer than four points; false when there is no polygon view.
     */
    protected boolean checkScanPointsInvalid() {
        if (cropPolygonView == null) { return false;}
        Map<Integer, PointF> polygonPoints = cropPolygonView.getPoints();
        Log.d(TAG, "magicScanCrop cropComplete polygonPoints = " + polygonPoints);
        if (polygonPoints.size() < 4) {
            return true;
        }
        return false;
    }

    /**
     * Maps the polygon from cropImg's size to originalBmp's size, one ratio per axis. Example: a
     * 3000×4000 bitmap shown at 750×1000 gives ratios of 4, so a handle at (100, 200) becomes
     * (400, 800). Points are stored only after the warped bitmap was saved without error.
     */
    protected void cropComplete() {
        if (cropPolygonView == null) { return;}
        Map<Integer, PointF> polygonPoints = cropPolygonView.getPoints();
        Log.d(TAG, "magicScanCrop cropComplete polygonPoints = " + polygonPoints);
        if (polygonPoints == null || polygonPoints.size() < 4) {
            return;
        }
        if (originalBmp == null) { return;}
        float xRatio = (float) originalBmp.getWidth() / cropImg.getWidth();
        float yRatio = (float) originalBmp.getHeight() / cropImg.getHeight();

        float x1 = (polygonPoints.get(0).x) * xRatio;
        float x2 = (polygonPoints.get(1).x) * xRatio;
        float x3 = (polygonPoints.get(2).x) * xRatio;
        float x4 = (polygonPoints.get(3).x) * xRatio;
        float y1 = (polygonPoints.get(0).y) * yRatio;
        float y2 = (polygonPoints.get(1).y) * yRatio;
        float y3 = (polygonPoints.get(2).y) * yRatio;
        float y4 = (polygonPoints.get(3).y) * yRatio;
        Log.i(TAG, "Crop points ("
                + x1 + "," + y1 + "), ("
                + x2 + "," + y2 + "), ("
                + x3 + "," + y3 + "), ("
                + x4 + "," + y4 + ")");
        // Points are passed in key order 0 to 3, matching the corner order set by getOutlinePoints
        // and handlePageCamQuad.
        Bitmap _bitmap = ScanActivity.getScannedBitmap(originalBmp, x1, y1, x2, y2, x3, y3, x4, y4);
        cropSaveFailed = false;
        saveCroppedBitmap(_bitmap);
        if (cropSaveFailed) { return; }

        if (mImage != null) {
            Gson gson = new Gson();
            // The points are kept in view coordinates, the same form handleBitmap reads back and
            // gives to the polygon view.
            String content = gson.toJson(polygonPoints);
            Log.i(TAG, "magicScanCrop cropPoints content = " + content);
            mImage.setCropPoints(content);
            PreviewInfo.INSTANCE.update(mImage);
        }
    }

    /**
     * Disables the rotate control until the new rotation has been applied and the bitmap redrawn,
     * so taps cannot stack up.
     */
    protected void rotateAndSaveNewBitmap() {
        if (getActivity() == null) { return; }
        if (mCropInterface == null) { return; }
        ViewGroup rotateViewGroup = mCropInterface.getRotateView();
        if (mImage == null || rotateViewGroup == null) { return; }
        rotateViewGroup.setEnabled(false);
        rotateViewGroup.setClickable(false);
        mDisposables.add(
                Observable
                .create((ObservableEmitter<Integer> emitter) -> {
                    // Java's % keeps the sign of the left side, so the rotation steps 0, −90,
                    // −180, −270, then −360 % 360 gives 0 again.
                    int rotation = (mImage.getRotation() - 90) % 360;
                    mImage.setRotation(rotation);
                    emitter.onNext(rotation);
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        newRotation -> {
                            // Runs on the main thread because handleBitmap changes views; the same
                            // value is set on mImage again here.
                            if (mImage != null) {
                                mImage.setRotation(newRotation);
                                handleBitmap();
                                rotateViewGroup.setEnabled(true);
                                rotateViewGroup.setClickable(true);
                            }
                        }, e -> {
                            Log.e(TAG, "magicScanCrop rotateAndSaveNewBitmap error = " + e);
                        }
                    ));
    }

    /**
     * Writes the cropped bitmap to the file the image should show, then, if the rotation changed
     * since construction, rotates the raw, colored and enhanced files on disk and resets the
     * rotation to UP. Any exception sets cropSaveFailed.
     */
    protected void saveCroppedBitmap(Bitmap bitmap) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            BitmapFactory.Options bfo = new BitmapFactory.Options();
            bfo.inSampleSize = 2;
            //图片不要超过16M
            while (bitmap.getByteCount() > 16 * 1024 *1024) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
                bos.reset();
                bitmap = BitmapFactory.decodeStream(bis, null, bfo);
                bis.close();
            }
            bos.close();

            MagicPresenter presenter = MagicPresenter.getInstance(Evernote.getInstance());
            //当前显示原图时，保存到彩色文档文件中
            if (mImage.getShow().equals(UiShowType.RAW.name())) {
                if (!TextUtils.isEmpty(mImage.getColoredFileName())) {
                    File coloredFile = MagicFileHelper.getColoredFile(mImage);
                    MagicFileHelper.saveNewFile(coloredFile, mImage.getMime(), bitmap);
                } else {
                    // No colored file yet: the crop becomes a new JPEG colored file named from the
                    // document guid and the current time, and the image switches to showing it.
                    File coloredFile = MagicFileHelper.createColoredFile(PreviewInfo.INSTANCE.getDocumentGuid(), System.currentTimeMillis(), ImageFormat2.JPEG.getExtension());
                    MagicFileHelper.saveNewFile(coloredFile, ImageFormat2.JPEG.getMimeType(), bitmap);
                    mImage.setColoredFileName(coloredFile.getName());
                    mImage.setShow(UiShowType.COLORED.name());
                }
                presenter.buildForColoredInfo(mImage,null);
            } else {
                //否则有彩色文档时保存到彩色文档文件中，没有时覆盖当前显示的图片
                if (!TextUtils.isEmpty(mImage.getColoredFileName())) {
                    File coloredFile = MagicFileHelper.getColoredFile(mImage);
                    MagicFileHelper.saveNewFile(coloredFile, mImage.getMime(), bitmap);
                    mImage.setShow(UiShowType.COLORED.name());
                    presenter.buildForColoredInfo(mImage,null);
                } else {
                    // With no colored file, the crop overwrites the shown image, keeping the MIME
                    // type that matches its extension.
                    File rawFile = MagicFileHelper.getImageToShow(mImage);
                    String ext = FilesKt.getExtension(rawFile);
                    String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                    MagicFileHelper.saveNewFile(rawFile, mime, bitmap);
                }
            }
            // From here every existing file is turned by the current rotation, so after the
            // rotation is reset to UP the pixels already face the way the user chose.
            if (initialRotation != mImage.getRotation()) {
                int rotation = mImage.getRotation();
                if (!TextUtils.isEmpty(mImage.getFileName())) {
                    File rawFile = MagicFileHelper.getImageFile(mImage);
                    if (rawFile.exists()) {
                        String ext = FilesKt.getExtension(rawFile);
                        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                        mImage.setMime(mime);
                        mImage.setRawExt(ext);
                        // The raw file is decoded from disk rather than taken from the crop, so it
                        // keeps its uncropped content and is only rotated.
                        Bitmap rawBitmap = BitmapFactory.decodeFile(rawFile.getPath());
                        Bitmap newBitmap = BitmapUtil.getRotateBitmap(rotation, rawBitmap);
                        MagicFileHelper.saveNewFile(rawFile, mImage.getMime(), newBitmap);
                        rawBitmap.recycle();
                        newBitmap.recycle();

                        presenter.buildForRawInfo(mImage,null);
                    }
                }
                if (!TextUtils.isEmpty(mImage.getColoredFileName())) {
                    File coloredFile = MagicFileHelper.getColoredFile(mImage);
                    if (coloredFile.exists()) {
                        String ext = FilesKt.getExtension(coloredFile);
                        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                        mImage.setColoredMime(mime);
                        mImage.setColoredExt(ext);
                        Bitmap colorBitmap = BitmapFactory.decodeFile(coloredFile.getPath());
                        Bitmap newBitmap = BitmapUtil.getRotateBitmap(rotation, colorBitmap);
                        MagicFileHelper.saveNewFile(coloredFile, mImage.getColoredMime(), newBitmap);
                        colorBitmap.recycle();
                        newBitmap.recycle();

                        presenter.buildForColoredInfo(mImage,null);
                    }
                }
                // The enhanced version is first rebuilt from the cropped bitmap, which is then
                // recycled, and the rebuilt enhance file is rotated afterwards.
                if (!TextUtils.isEmpty(mImage.getEnhanceFileName())) {
                    ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos1);
                    bitmap.recycle();
                    presenter.transformDocumentData(bos1.toByteArray(), mImage, false);
                    bos1.close();

                    File enhanceFile = MagicFileHelper.getEnhanceFile(mImage);
                    if (enhanceFile.exists()) {
                        String ext = FilesKt.getExtension(enhanceFile);
                        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                        Bitmap enhanceBitmap = BitmapFactory.decodeFile(enhanceFile.getPath());
                        Bitmap newBitmap = BitmapUtil.getRotateBitmap(rotation, enhanceBitmap);
                        MagicFileHelper.saveNewFile(enhanceFile, mime, newBitmap);
                        enhanceBitmap.recycle();
                        newBitmap.recycle();
                    }
                } else {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                // The rotation has been applied to the files, so it is reset to UP.
                mImage.setRotation(Rotation.UP.getAngle());
            }
            if (mImage != null) {
                PreviewInfo.INSTANCE.update(mImage);
            }

        } catch (Exception e) {
            e.printStackTrace();
            cropSaveFailed = true;
        }
    }

    /**
     * loadImage displays whatever file this returns; by default it is the image's main file.
     */
    protected File getCropImageFile() {
        return MagicFileHelper.getImageFile(mImage);
    }

    /**
     * Posting to cropImg defers the load onto the view's message queue; handleBitmap later reads
     * cropFrame's width and height.
     */
    private void loadImage() {
        if (mImage == null || cropImg == null) { return;}
        if (getActivity() == null) {return;}
        cropImg.post(() -> {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                // The activity is checked again inside the posted runnable because it may have
                // finished while the runnable was queued.
                Glide.with(getActivity().getApplicationContext())
                        .asBitmap()
                        .load(getCropImageFile())
                        .apply(new RequestOptions().skipMemoryCache(true))
                        .into(new CustomTarget<Bitmap>() {


                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // handleBitmap must run before autoPreviewBound, which reads the
                                // scaled bitmap that handleBitmap puts in cropImg. Detection runs
                                // on every load, and when it yields a quad it replaces the
                                // restored points.
                                if (!resource.isRecycled()) {
                                    originalBmp = resource;
                                    handleBitmap();
                                    autoPreviewBound();
                                }
                            }

                        });
            }
        });
    }

    /**
     * Shows a copy of originalBmp fitted into cropFrame, restores the saved polygon or resets it
     * to the whole picture, sizes the polygon view to the copy plus padding, and scales and
     * rotates the container for the image's rotation. Errors are logged and leave the views as far
     * as they got.
     */
    private void handleBitmap() {
        if (originalBmp == null) { return; }
        try {
            cropImg.setImageBitmap(originalBmp);
            Bitmap bitmap = scaledBitmap(originalBmp, cropFrame.getWidth(), cropFrame.getHeight());
            if (bitmap == null) { return;}
            cropImg.setImageBitmap(bitmap);
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            String points = mImage.getCropPoints();
            if (!TextUtils.isEmpty(points)) {
                Gson gson = new Gson();
                Type mapType = new TypeToken<Map<Integer, PointF>>() {
                }.getType();
                // Saved points are JSON keyed by corner index, the form written by saveCropPoints
                // and cropComplete, and are in the scaled copy's coordinates.
                Map<Integer, PointF> pointFMap = gson.fromJson(points, mapType);
                cropPolygonView.setPoints(pointFMap);
                cropPolygonView.setVisibility(View.VISIBLE);
            } else {
                // Until the edges are found, the crop starts from the whole picture.
                previewBoundAll();
            }

            int padding = (int) getResources().getDimension(R.dimen.amsc_crop_padding);
            // The polygon view is the bitmap's size plus the crop padding on every side, centred,
            // so handles at the image edge can still be grabbed.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bitmapWidth + 2 * padding, bitmapHeight + 2 * padding);
            layoutParams.gravity = Gravity.CENTER;
            cropPolygonView.setLayoutParams(layoutParams);

            // The container is rotated rather than the bitmap, so the polygon coordinates stay in
            // the unrotated image's frame.
            float scale = UiUtil.INSTANCE.getScale(cropContainer.getWidth(), cropContainer.getHeight(), getViewRotation(), bitmapWidth, bitmapHeight);
            cropContainer.setScaleX(scale);
            cropContainer.setScaleY(scale);
            cropContainer.setRotation(getViewRotation());
        } catch (Exception e) {
            Log.e(TAG, "magicScanCrop handleBitmap error = " + e);
        }
    }

    /**
     * Scales the bitmap by the largest factor that fits the frame while keeping its aspect ratio.
     * Example: 3000×4000 into 1080×1200 takes min(0.36, 0.3) = 0.3, giving 900×1200. Returns null
     * on failure, which handleBitmap treats as nothing to show.
     */
    private Bitmap scaledBitmap(Bitmap originalBmp, int imgFrameWidth, int imgFrameHeight) {
        try {
            Matrix m = new Matrix();
            m.setRectToRect(new RectF(0, 0, originalBmp.getWidth(), originalBmp.getHeight()),
                    new RectF(0, 0, imgFrameWidth, imgFrameHeight), Matrix.ScaleToFit.CENTER);
            Bitmap scaledBitmap = Bitmap.createBitmap(originalBmp,
                    0, 0,
                    originalBmp.getWidth(),
                    originalBmp.getHeight(),
                    m,
                    true);

            return scaledBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Maps the image's stored rotation to the degrees used for the container view; the REVERT
     * values map to negative angles, and any angle not listed gives 0.
     */
    private int getViewRotation() {
        if (mImage.getRotation() == Rotation.UP.getAngle()) {
            return 0;
        } else if (mImage.getRotation() == Rotation.RIGHT.getAngle()) {
            return 90;
        } else if (mImage.getRotation() == Rotation.DOWN.getAngle()) {
            return 180;
        } else if (mImage.getRotation() == Rotation.LEFT.getAngle()) {
            return 270;
        } else if (mImage.getRotation() == Rotation.REVERT_RIGHT.getAngle()) {
            return -90;
        } else if (mImage.getRotation() == Rotation.REVERT_DOWN.getAngle()) {
            return -180;
        } else if (mImage.getRotation() == Rotation.REVERT_LEFT.getAngle()) {
            return -270;
        } else {
            return 0;
        }
    }

    /**
     * Stores the polygon on the in-memory image as JSON keyed by corner index.
     */
    private void saveCropPoints() {
        if (cropPolygonView != null && mImage != null) {
            Map<Integer, PointF> polygonPoints = cropPolygonView.getPoints();
            Gson gson = new Gson();
            String content = gson.toJson(polygonPoints);
            Log.i(TAG, "magicScanCrop saveCropPoints = " + content);
            mImage.setCropPoints(content);
        }
    }
}
