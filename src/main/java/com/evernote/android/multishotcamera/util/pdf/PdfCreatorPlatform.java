/*
 * Renders each MagicImage onto its own page of an Android PdfDocument, scaled to fit and centred,
 * then writes the document to a file. The page width is the smaller of imagePadding[0] and
 * imageHeight, and the height follows from the page format. If any image is a PHOTO, imageHeight
 * is cut to two thirds and the sample size is at least 2, which keeps photo documents smaller.
 * Each bitmap comes from the shared MagicBitmapCache when its size matches the chosen sample size;
 * otherwise it is decoded again.
 */
package com.evernote.android.multishotcamera.util.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import com.evernote.android.bitmap.BitmapHelper;
import com.evernote.android.bitmap.ImageWrapper;
import com.evernote.android.bitmap.cache.BitmapCache;
import com.evernote.android.multishotcamera.magic.image.ImageType;
import com.evernote.android.multishotcamera.magic.image.MagicBitmapCache;
import com.evernote.android.multishotcamera.magic.image.MagicCacheKey;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.util.IoUtil;
import com.evernote.util.common.core.log.PLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

class PdfCreatorPlatform implements PdfCreator {

  private static final boolean DISABLE_PHOTOS = false;

  /**
   * Uses the smaller scale factor so the bitmap fits whole. Example: a 600x848 canvas and a
   * 1200x1600 bitmap give scale 0.5, a drawn size of 600x800 and an offset of (0, 24). save and
   * restore keep the transform from affecting later drawing.
   */
  private static void drawBitmapInCenter(Canvas canvas, Bitmap image) {
    int w = canvas.getWidth();
    int h = canvas.getHeight();
    int bw = image.getWidth();
    int bh = image.getHeight();

    float scale = Math.min((float) w / bw, (float) h / bh);
    canvas.save();
    canvas.translate((w - bw * scale) / 2, (h - bh * scale) / 2);
    canvas.scale(scale, scale);
    canvas.drawBitmap(image, 0, 0, null);
    canvas.restore();
  }


  /**
   * Creates any missing parent folders and throws if mkdirs fails. The finally block closes the
   * stream even when writeTo throws.
   */
  private static void saveDocument(PdfDocument document, File toFile) throws IOException {
    FileOutputStream out = null;
    try {
      File parent = toFile.getParentFile();
      if (!parent.exists()) {
        boolean ok = parent.mkdirs();
        if (!ok) {
          throw new IOException("Couldn't create parent dir");
        }
      }

      out = new FileOutputStream(toFile);
      document.writeTo(out);
    } finally {
      IoUtil.close(out);
    }
  }

  @Override
  public void createDocument(
      List<MagicImage> images,
      PdfCreationParams params,
      File toFile,
      int imageHeight,
      int[] imagePadding)
      throws IOException {
    BitmapCache<MagicCacheKey, MagicImage> bitmapCache = MagicBitmapCache.instance().getCachedBitmaps();

    boolean hasPhotos = false;
    // Stops at the first PHOTO, so the reduction is applied once. Example: 1500 becomes 1000.
    for (MagicImage image : images) {
      if (image.getDetectedMode() == ImageType.PHOTO) {
        hasPhotos = true;
        imageHeight = imageHeight * 2 / 3;
        PLog.d("PDF - size reduced, detected PHOTO");
        break;
      }
    }

    PdfDocument document = new PdfDocument();
    try {
    // Example: imagePadding[0] = 1000 and imageHeight = 1200 give a page width of 1000.
    int pageWidth = Math.min(imagePadding[0], imageHeight);
    int pageHeight = params.getFormat().getHeight(pageWidth);

    int count = images.size();
    for (int i = 0; i < count; i++) {
      MagicImage magicImage = images.get(i);
      MagicCacheKey key = MagicCacheKey.from(magicImage);
      ImageWrapper image = bitmapCache.getImageWrapper(key, false, magicImage);
      BitmapHelper bitmapHelper = image.getBitmapHelper();

      // The sample size is computed against the page size. For documents with photos it is raised
      // from 1 to 2.
      int sampleSize =
          bitmapHelper.getSampleSize(pageWidth / 2, pageHeight / 2, pageWidth, pageHeight);
      // Documents with photos use at least a sample size of 2
      if(hasPhotos && sampleSize == 1) {
        sampleSize *= 2;
      }

      Bitmap bitmap = bitmapCache.getBitmapFromCache(key, true);
      // A cached bitmap is used only if its size equals the original size divided by sampleSize,
      // using integer division. Example: a 3000x4000 image with sample size 2 needs a 1500x2000
      // bitmap; anything else is decoded again.
      if (bitmap == null || bitmap.getWidth() != image.getWidth() / sampleSize || bitmap.getHeight() != image.getHeight() / sampleSize) {
        bitmap = bitmapHelper.decode(pageWidth / 2, pageHeight / 2, pageWidth, pageHeight, null, null);
      }

      // Page numbers start at 1.
      PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i + 1).create();
      PdfDocument.Page page = document.startPage(pageInfo);

      PLog.d("PDF - drawing bitmap %dx%d, sample size %d, page size %dx%d", bitmap.getWidth(), bitmap.getHeight(), sampleSize, pageWidth, pageHeight);
      drawBitmapInCenter(page.getCanvas(), bitmap);
      document.finishPage(page);
    }

    saveDocument(document, toFile);
    } finally {
      // Closing in finally releases the document even when drawing or saving fails.
      document.close();
    }
  }
}
