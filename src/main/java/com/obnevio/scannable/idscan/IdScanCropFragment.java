/*
 * Loads the Image's file with Glide and shows an aspect-fit scaled copy under a PolygonView that
 * holds four crop corners. The corners come from the Image's saved JSON or from the bitmap's full
 * rectangle, and when no points are saved a PageCam document-area detection replaces them off the
 * main thread. The polygon view is given a Handler whose messages carry a position in arg1 and
 * arg2, used to fill the host's magnifier from a window snapshot. cropComplete maps the corners
 * from view to source pixels, warps the source with ScanActivity.getScannedBitmap and writes the
 * file. A camera retake comes back through onActivityResult and replaces the image in place; the
 * host must be an IdScanCropActivity.
 */
package com.obnevio.scannable.idscan;

import com.evernote.android.bitmap.ImageFormat2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.android.multishotcamera.ExifData;
import com.evernote.android.multishotcamera.Rotation;
import com.evernote.android.multishotcamera.UiShowType;
import com.evernote.android.multishotcamera.database.Image;
import com.evernote.android.multishotcamera.magic.image.ImageType;
import com.evernote.android.multishotcamera.util.MagicFileHelper;
import com.evernote.android.multishotcamera.util.UiUtil;
import com.evernote.android.pagecam.PageCamXmlResult;
import com.evernote.android.pagecam.PageCamScheduler;
import com.evernote.android.pagecam.PageCamQuad;
import com.evernote.android.pagecam.Rotation2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scanlibrary.PolygonView;
import com.scanlibrary.ScanActivity;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import io.reactivex.disposables.CompositeDisposable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

/** Fragment that handles cropping, selecting crop points and saving to file */
public class IdScanCropFragment extends Fragment {

  /**
   * Request code for the camera launched by launchCamera; onActivityResult only acts on results
   * carrying it.
   */
  private static final int REQUEST_CODE_RETAKE = 868;

  /**
   * Holds the detection and rotation subscriptions; disposed in onDestroy so their main-thread
   * callbacks stop after the fragment is destroyed.
   */
  private final CompositeDisposable disposables = new CompositeDisposable();
  private FrameLayout scaleContainer;
  private FrameLayout previewContainer;
  private ImageView imageView;
  /** The full-size bitmap loaded for the current image. */
  private Bitmap sourceBitmap;
  /**
   * Image being edited; its crop-point JSON, rotation, mime and show type drive loading, display
   * and saving.
   */
  private Image currentImage;
  private PolygonView polygonView;
  private IdScanCropActivity hostActivity = null;
  private final Rect magnifierRect = new Rect();
  /**
   * Latest retake result; a later retake deletes its files, and while it is non-null cropComplete
   * deletes originImage's files.
   */
  private Image pendingImage;
  /**
   * The Image given at construction, carried through saved instance state.
   */
  private Image originImage;

  /**
   * Gives the retaken image the current image's guid and filter settings so it takes its place,
   * then reloads; does nothing before an image is set.
   */
  private void replaceImage(final Image image) {
    if (currentImage == null) return;
    image.setGuid(currentImage.getGuid());
    image.setFilterType(currentImage.getFilterType());
    image.setFilterProgress(currentImage.getFilterProgress());
    currentImage = image;
    loadImage();
  }

  /*
   * this is used to instantiate the fragment while providing required arguments
   */
  public static IdScanCropFragment newInstance(final Image image) {
    return new IdScanCropFragment(image);
  }

  /**
   * Each message redraws the whole decor view into an RGB_565 bitmap and shows one region of it in
   * the host's magnifier as a RoundedBitmapDrawable. Errors are printed and swallowed, and false
   * is always returned.
   */
  private final Handler pointHandler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(@NonNull final Message msg) {
      BitmapRegionDecoder decoder = null;

      try {
        final Activity activity = getActivity();
        if (activity == null) return false;
        final Window window = activity.getWindow();
        if (window == null) return false;
        final View currentView = window.getDecorView();
        if (currentView == null) return false;
        final Bitmap bitmap =
                Bitmap.createBitmap(currentView.getWidth(), currentView.getHeight(),
                        Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        currentView.draw(canvas);

        final ImageView cropMagnifier = hostActivity.getCropMagnifier();
        if (cropMagnifier == null) {
          return false;
        }

        // The region is half the magnifier's size, its top-left a quarter size up and left of
        // (arg1, arg2), clamped at 0: a 200x200 magnifier at (30, 300) gives left -20 → 0, top
        // 250, rect (0, 250, 100, 350).
        int left = msg.arg1 - cropMagnifier.getWidth() / 4;
        if (left < 0) left = 0;
        magnifierRect.left = left;

        int top = msg.arg2 - (cropMagnifier.getHeight() / 4);
        if (top < 0) top = 0;
        magnifierRect.top = top;
        magnifierRect.right = left + (cropMagnifier.getWidth() / 2);
        magnifierRect.bottom = top + (cropMagnifier.getHeight() / 2);

        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // BitmapRegionDecoder reads only encoded data, so the snapshot is JPEG-encoded at quality
        // 100 and the snapshot bitmap is recycled at once.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        bitmap.recycle();
        bos.close();
        final byte[] jpegImage = bos.toByteArray();
        decoder =
                BitmapRegionDecoder.newInstance(jpegImage, 0, jpegImage.length,
                        true);
        final Bitmap bmp = decoder.decodeRegion(magnifierRect, null);

        final RoundedBitmapDrawable roundedBitmapDrawable = new RoundedBitmapDrawable(bmp);
        cropMagnifier.setImageDrawable(roundedBitmapDrawable);
      } catch (final Exception e) {
        e.printStackTrace();
      } finally {
        // The decoder is recycled whether decoding succeeded or threw.
        if (decoder != null) decoder.recycle();
      }

      return false;
    }
  });

  /**
   * Corners listed top-left, top-right, bottom-left, bottom-right, then ordered by the polygon
   * view; an invalid result falls back to getOutlinePoints.
   */
  private Map<Integer, PointF> getInitPoints(final Bitmap bitmap) {
    final float width = bitmap.getWidth();
    final float height = bitmap.getHeight();
    final List<PointF> pointFs = new ArrayList<>();
    pointFs.add(new PointF(0, 0));
    pointFs.add(new PointF(width, 0));
    pointFs.add(new PointF(0, height));
    pointFs.add(new PointF(width, height));
    return orderedValidEdgePoints(bitmap, pointFs);
  }

  /**
   * Same four corners keyed 0 to 3 without ordering or validation, used as the fallback shape.
   */
  private Map<Integer, PointF> getOutlinePoints(final Bitmap bitmap) {
    final float width = bitmap.getWidth();
    final float height = bitmap.getHeight();
    final Map<Integer, PointF> pointFMap = new HashMap<>();
    pointFMap.put(0, new PointF(0, 0));
    pointFMap.put(1, new PointF(width, 0));
    pointFMap.put(2, new PointF(0, height));
    pointFMap.put(3, new PointF(width, height));
    return pointFMap;
  }

  /**
   * Maps the image's stored rotation to a view rotation in degrees by comparing against each
   * Rotation angle; an unmatched value gives 0.
   */
  private int getViewRotation() {
    if (currentImage.getRotation() == Rotation.UP.getAngle()) {
      return 0;
    } else if (currentImage.getRotation() == Rotation.RIGHT.getAngle()) {
      return 90;
    } else if (currentImage.getRotation() == Rotation.DOWN.getAngle()) {
      return 180;
    } else if (currentImage.getRotation() == Rotation.LEFT.getAngle()) {
      return 270;
    } else if (currentImage.getRotation() == Rotation.REVERT_RIGHT.getAngle()) {
      return -90;
    } else if (currentImage.getRotation() == Rotation.REVERT_DOWN.getAngle()) {
      return -180;
    } else if (currentImage.getRotation() == Rotation.REVERT_LEFT.getAngle()) {
      return -270;
    }
    return 0;
  }

  /**
   * Needs previewContainer laid out, since the bitmap is fitted to its size and polygon
   * coordinates are in the fitted bitmap's pixels. If scaling fails, the full source stays shown
   * and the polygon is left unchanged.
   */
  private void handleBitmap() {
    if (sourceBitmap == null) return;
    try {
      imageView.setImageBitmap(sourceBitmap);
      final Bitmap bitmap =
              scaledBitmap(sourceBitmap, previewContainer.getWidth(),
                      previewContainer.getHeight());
      if (bitmap == null) {
        return;
      }
      imageView.setImageBitmap(bitmap);
      final int tempWidth = bitmap.getWidth();
      final int tempHeight = bitmap.getHeight();
      final String cropPoints = currentImage.getCropPoints();
      final Map<Integer, PointF> pointFMap;
      if (TextUtils.isEmpty(cropPoints)) {
        // No saved points, so the polygon starts on the whole bitmap; loadImage then starts
        // detection.
        pointFMap = getInitPoints(bitmap);
      } else {
        final Type type = new TypeToken<Map<Integer, PointF>>() {
        }.getType();
        // The JSON is the Integer-keyed map written by saveCropPoints or cropComplete, in the
        // fitted bitmap's coordinates.
        pointFMap = new Gson().fromJson(cropPoints, type);
      }
      polygonView.setPoints(pointFMap);
      polygonView.setVisibility(View.VISIBLE);
      // The polygon view gets the bitmap size plus padding on each side: a 600x400 bitmap with
      // 20px padding gives 640x440, centred.
      final int padding =
              (int) getResources().getDimension(com.evernote.android.multishotcamera.R.dimen.amsc_crop_padding);
      final FrameLayout.LayoutParams layoutParams =
              new FrameLayout.LayoutParams(tempWidth + 2 * padding,
                      tempHeight + 2 * padding);
      layoutParams.gravity = Gravity.CENTER;
      polygonView.setLayoutParams(layoutParams);

      // Scale and rotation go on scaleContainer so the image and polygon turn and scale together.
      final float scale = UiUtil.INSTANCE.getScale(scaleContainer.getWidth(),
              scaleContainer.getHeight(), getViewRotation(), tempWidth,
              tempHeight);
      scaleContainer.setScaleX(scale);
      scaleContainer.setScaleY(scale);
      scaleContainer.setRotation(getViewRotation());
    }catch (Exception e){
      Log.e("IdScanCropFragment","idScanCrop handleBitmap error = "+e);
    }
  }

  /**
   * Does nothing for a null quad. The quad's coordinates are used as-is because detection ran on
   * this same displayed bitmap, and the resulting points are written back to the image.
   */
  private void handlePageCamQuad(final PageCamQuad pageCamQuad) {
    if(pageCamQuad == null){
      return;
    }

    final ImageView imageView = this.imageView;
    if (imageView == null) return;

    final Drawable drawable = imageView.getDrawable();
    if (drawable == null) return;

    // The cast relies on handleBitmap having set the drawable with setImageBitmap.
    final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
    if (bitmap == null) return;

    final List<PointF> pointFList = new ArrayList<>();
    // Same corner order as getInitPoints, so orderedValidEdgePoints handles both alike.
    pointFList.add(new PointF(pageCamQuad.getTopLeftX(),pageCamQuad.getTopLeftY()));
    pointFList.add(new PointF(pageCamQuad.getTopRightX(),pageCamQuad.getTopRightY()));
    pointFList.add(new PointF(pageCamQuad.getBottomLeftX(),pageCamQuad.getBottomLeftY()));
    pointFList.add(new PointF(pageCamQuad.getBottomRightX(),pageCamQuad.getBottomRightY()));
    final Map<Integer, PointF> pointFMap = orderedValidEdgePoints(bitmap, pointFList);

    final PolygonView polygonView = this.polygonView;
    if(polygonView != null){
      polygonView.setPoints(pointFMap);
      polygonView.invalidate();
    }

    saveCropPoints();
  }

  /**
   * Loading image asynchronous and resize it
   */
  private void loadImage(){
    // Returns quietly until both the image and the view exist, and before onAttach.
    if(currentImage == null || imageView == null) return;

    if (hostActivity == null) {
      return;
    }
    // Posted to the ImageView so it runs on the main thread once the view is attached; caching is
    // off so a retake or re-saved file is read fresh.
    imageView.post(() -> Glide.with(hostActivity.getApplicationContext())
            .asBitmap()
            .load(MagicFileHelper.getImageFile(currentImage))
            .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
            .into(new CustomTarget<Bitmap>() {
              @Override
              public void onLoadCleared(@Nullable Drawable placeholder) {

              }

              @Override
              public void onResourceReady(@NonNull final Bitmap bitmap, @Nullable final Transition<? super Bitmap> transition) {
                // The previous source is recycled before being replaced, so only one full-size
                // copy is held.
                if(sourceBitmap != null && !sourceBitmap.isRecycled()){
                  sourceBitmap.recycle();
                }
                if(!bitmap.isRecycled()) {
                  // The fragment owns this ARGB_8888 copy; Glide's bitmap is recycled, which
                  // leaves onLoadCleared nothing to release.
                  sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                  bitmap.recycle();
                  handleBitmap();
                  // Auto-detection only runs when the image had no stored crop points, so saved
                  // edits are kept on reload.
                  if (TextUtils.isEmpty(currentImage.getCropPoints())) {
                    autoPreviewBound();
                  }
                }
              }
            }));
  }

  private Map<Integer, PointF> orderedValidEdgePoints(final Bitmap bitmap, final List<PointF> pointFs) {
    // Lets the polygon view order the points; if it rejects the shape, the full outline is used
    // instead.
    Map<Integer, PointF> pointFMap = polygonView.getOrderedPoints(pointFs);
    if (!polygonView.isValidShape(pointFMap)) {
      pointFMap = getOutlinePoints(bitmap);
    }
    return pointFMap;
  }

  /**
   * Stores the polygon's current points as JSON on the image; skipped if either is missing.
   */
  private void saveCropPoints() {
    if (polygonView != null && currentImage != null) {
      final Map<Integer, PointF> map = polygonView.getPoints();
      final String json = new Gson().toJson(map);
      Log.i("IdScanCropFragment", "idScanCrop saveCropPoints = " + json);
      currentImage.setCropPoints(json);
    }
  }

  /**
   * Fits the bitmap inside width x height keeping aspect: 4000x3000 into 1000x1000 scales by 0.25
   * to 1000x750. Returns null on any exception.
   */
  private Bitmap scaledBitmap(final Bitmap bitmap, final int width,
                              final int height) {
    try {
      final Matrix m = new Matrix();
      m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
              new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
      return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
              bitmap.getHeight(), m, true);
    } catch (final Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_CODE_RETAKE && resultCode == Activity.RESULT_OK && data != null) {
      final Image image = data.getParcelableExtra("EXTRA_IMAGE");
      if (image != null) {
        if (pendingImage != null) {
          // A newer retake supersedes the previous one, so its files are removed; the first retake
          // leaves the original's files to cropComplete.
          MagicFileHelper.INSTANCE.deleteFilesForImage(pendingImage);
        }
        pendingImage = image;
        replaceImage(image);
      }
    }
  }

  @Override
  public void onAttach(@NonNull final Context context) {
    super.onAttach(context);
    // Any host other than IdScanCropActivity fails here with a ClassCastException.
    hostActivity = (IdScanCropActivity) context;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull final LayoutInflater inflater,
                           @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // inflate crop fragment layout
    return inflater.inflate(R.layout.fragment_crop, container, false);
  }

  @Override
  public void onDestroy() {
    // Frees the owned source copy; the null also stops later calls to handleBitmap and
    // cropComplete from using it.
    if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
      sourceBitmap.recycle();
      sourceBitmap = null;
    }
    disposables.dispose();
    super.onDestroy();
  }

  @Override
  public void onSaveInstanceState(@NonNull final Bundle outState) {
    // Both images are saved only when an image is set; onViewCreated restores them.
    super.onSaveInstanceState(outState);
    if (currentImage != null) {
      outState.putParcelable("save_instance_image", currentImage);
      outState.putParcelable("save_origin_instance_image", originImage);
    }
  }

  @Override
  public void onViewCreated(@NonNull final View view,
                            @Nullable final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    scaleContainer = view.findViewById(R.id.scale_container);
    previewContainer = view.findViewById(R.id.preview_container);
    imageView = view.findViewById(R.id.scan_edit_image_view);
    polygonView = view.findViewById(R.id.crop_polygon_view);
    // Messages from the polygon view reach pointHandler to drive the magnifier.
    polygonView.setHandler(pointHandler);

    if (savedInstanceState != null) {
      // A restored image replaces the one from the constructor, which is absent after recreation
      // through the empty constructor.
      currentImage = savedInstanceState.getParcelable("save_instance_image");
      originImage = savedInstanceState.getParcelable("save_origin_instance_image");
    }
    loadImage();
  }

  /**
   * Resets the crop polygon to cover the whole image and saves the crop points.
   */
  protected void previewBoundAll(){
    final ImageView imageView = this.imageView;
    if (imageView == null) return;
    final Drawable drawable = imageView.getDrawable();
    if (drawable == null) return;

    final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
    if (bitmap == null) return;

    // Resets to the full bitmap, or the unordered outline if ordering gives an invalid shape.
    final Map<Integer, PointF> pointFMap = getInitPoints(bitmap);

    final PolygonView polygonView = this.polygonView;
    if(polygonView == null){
      return;
    }

    polygonView.setPoints(pointFMap);
    polygonView.invalidate();
    saveCropPoints();
  }

  /**
   * Detects the document area with PageCam and applies it as crop points.
   */
  protected void autoPreviewBound() {
    final ImageView imageView = this.imageView;
    if(imageView == null) return;

    final Drawable drawable = imageView.getDrawable();
    if(drawable == null) return;

    final Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
    if(bitmap == null) return;

    final Image currentImage = this.currentImage;
    if(currentImage == null) return;

    // An unrecognised mime leaves the current points unchanged and skips detection.
    final ImageFormat2 imageFormat = ImageFormat2.fromMimeType(currentImage.getMime());
    if(imageFormat == null) return;
    final Bitmap.CompressFormat compressFormat = imageFormat.getCompressFormat();
    // The displayed bitmap is encoded in the image's own format, its EXIF orientation read, and
    // PageCam run on its worker with blockingGet, all on an io thread. The engine is released and
    // destroyed inside the callback. With RxJava 2, onNext(null) becomes an onError with a
    // NullPointerException, so a failed or empty detection reaches the error logger instead of
    // handlePageCamQuad.
    disposables.add(Observable.<PageCamQuad>create(e -> {
        try {
          final ByteArrayOutputStream bos = new ByteArrayOutputStream();
          bitmap.compress(compressFormat, 100, bos);
          bos.close();
          final byte[] originalData = bos.toByteArray();
          // Detect the document area with PageCam
          final ImageType type = ImageType.PHOTO_TRANSFORMED;
          final int orientation = ExifData.getOrientation(originalData);
          final PageCamQuad pageCamQuad = PageCamScheduler.INSTANCE
                  .runOnWorker(type.getPageCamMode(), true, (engine) -> {
                    engine.processImage(originalData, Rotation2.fromValue(orientation));
                    final PageCamXmlResult result = engine.getResult();
                    engine.release();
                    engine.destroy();
                    return result;
                  }).blockingGet().getDocumentArea();
          Log.i("IdScanCropFragment","autoPreviewCrop: pageCamQuad=" + pageCamQuad);
          e.onNext(pageCamQuad);
        } catch (Exception exc) {
          exc.printStackTrace();
          e.onNext(null);
        }
        e.onComplete();
      }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(pageCamQuad -> {
              handlePageCamQuad(pageCamQuad);
            },throwable -> {
              Log.e("IdScanCropFragment","idScanCrop autoPreviewBound error = "+throwable);
            }));
  }

  /**
   * True when the polygon has fewer than four points; false when there is no polygon view.
   */
  protected boolean checkScanPointsInvalid(){
    if(polygonView == null){
      return false;
    }
    Map<Integer, PointF> polygonPoints = polygonView.getPoints();
    Log.d("IdScanCropFragment","idScanCrop cropComplete polygonPoints = "+polygonPoints);
    return polygonPoints.size() < 4;
  }

  /**
   * Needs four points and the source bitmap. Each point is scaled by the source-to-ImageView size
   * ratio: source 4000x3000 over a 1000x750 view gives 4 and 4, so (100, 50) becomes (400, 200).
   * The warped result replaces the file returned by getImageToShow.
   */
  protected void cropComplete() {
    if(polygonView == null){return;}
    Map<Integer, PointF> polygonPoints = polygonView.getPoints();
    Log.d("IdScanCropFragment","idScanCrop cropComplete polygonPoints = "+polygonPoints);
    // Check that 4 vertices are all created.
    if (polygonPoints != null && polygonPoints.size() >= 4) {
      if(sourceBitmap == null) return;
      final float xRatio = (float) sourceBitmap.getWidth() / imageView.getWidth();
      final float yRatio = (float) sourceBitmap.getHeight() / imageView.getHeight();

      final float x1 = (polygonPoints.get(0).x) * xRatio;
      final float x2 = (polygonPoints.get(1).x) * xRatio;
      final float x3 = (polygonPoints.get(2).x) * xRatio;
      final float x4 = (polygonPoints.get(3).x) * xRatio;
      final float y1 = (polygonPoints.get(0).y) * yRatio;
      final float y2 = (polygonPoints.get(1).y) * yRatio;
      final float y3 = (polygonPoints.get(2).y) * yRatio;
      final float y4 = (polygonPoints.get(3).y) * yRatio;
      Log.i("IdScanCropFragment", "Crop points ("
              + x1 + "," + y1 + "), ("
              + x2 + "," + y2 + "), ("
              + x3 + "," + y3 + "), ("
              + x4 + "," + y4 + ")");
      final Bitmap bitmap = ScanActivity.getScannedBitmap(sourceBitmap, x1, y1, x2, y2, x3, y3, x4, y4);
      try {
        if (pendingImage != null) {
          // After a retake the original image's files are deleted before the new result is
          // written.
          MagicFileHelper.INSTANCE.deleteFilesForImage(originImage);
        }
        final File imageFile = MagicFileHelper.getImageToShow(currentImage);
        MagicFileHelper.saveNewFile(imageFile,currentImage.getMime(),bitmap);
        // Only images shown as RAW get their stored file length updated.
        if (currentImage.getShow().equals(UiShowType.RAW.name())) {
            currentImage.setFileLength(imageFile.length());
        }
        bitmap.recycle();
      } catch (final Exception e) {
        e.printStackTrace();
        // On a save failure the crop points are not updated, so the image keeps its earlier ones.
        return;
      }

      if (currentImage != null) {
        // The points stored are in view coordinates, as handleBitmap reads them back, not the
        // scaled source coordinates used for the crop.
        final String content = new Gson().toJson(polygonPoints);
        Log.i("IdScanCropFragment", "idScanCrop cropPoints content = "+content);
        currentImage.setCropPoints(content);
      }
    }
  }

  protected Image getImage(){
    return currentImage;
  }

  /**
   * Opens IdScanCameraActivity for the given step; its result returns through onActivityResult
   * with REQUEST_CODE_RETAKE.
   */
  protected void launchCamera(final int scanStep) {
    if (getActivity() == null) return;

    final Intent intent = IdScanCameraActivity.Launcher.createIntent(hostActivity, scanStep, true);
    startActivityForResult(intent, REQUEST_CODE_RETAKE);
  }

  /**
   * The rotate control is disabled until the new rotation is shown, blocking repeated taps. Java's
   * % keeps the sign, so rotation runs 0, -90, -180, -270, then -360 % 360 = 0.
   */
  protected void rotateAndSaveNewBitmap() {
    final FragmentActivity ac = getActivity();
    if(ac == null) return;

    final ViewGroup rotateView = ((IdScanCropActivity)ac).getRotateView();

    if (currentImage != null && rotateView != null) {
      rotateView.setEnabled(false);
      rotateView.setClickable(false);

      disposables.add(
              Observable.<Integer>create(o -> {
                final int newRotation = (currentImage.getRotation() - 90) % 360;
                currentImage.setRotation(newRotation);
                o.onNext(newRotation);
                o.onComplete();
              })
                      .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                      .subscribe(newRotation -> {
                        // Re-renders from the cached source at the new rotation; no file is
                        // written here.
                        if(currentImage != null){
                          currentImage.setRotation(newRotation);
                          handleBitmap();
                          rotateView.setEnabled(true);
                          rotateView.setClickable(true);
                        }
                      },throwable -> {
                        Log.e("IdScanCropFragment","idScanCrop rotateAndSaveNewBitmap error = "+throwable);
                      })
      );
    }
  }

  /**
   * Empty constructor for framework recreation; the image then comes from saved instance state.
   */
  public IdScanCropFragment() {
  }

  /**
   * Instantiate the fragment with required argument(s)
   *
   * @param image {@link Image}
   */
  public IdScanCropFragment(final Image image) {
    // Both fields start as the same Image; only currentImage changes on a retake.
    this.currentImage = image;
    this.originImage = image;
  }
}
