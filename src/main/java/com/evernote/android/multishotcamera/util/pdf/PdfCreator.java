/*
 * Contract for writing a list of images into a PDF file, with a factory that lazily builds one
 * shared PdfCreatorPlatform instance and returns it on every later call.
 */
package com.evernote.android.multishotcamera.util.pdf;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.android.multishotcamera.magic.image.MagicImage;

import java.io.File;
import java.io.IOException;
import java.util.List;

interface PdfCreator {

  /**
   * In PdfCreatorPlatform, the page width is the smaller of imagePadding[0] and imageHeight. The
   * whole document is written to toFile, and any write failure is thrown as an IOException.
   */
  void createDocument(
      List<MagicImage> images,
      PdfCreationParams params,
      File toFile,
      int imageHeight,
      int[] imagePadding)
      throws IOException;

  final class Factory {
    private static PdfCreator INSTANCE;

    private Factory() {
      throw new UnsupportedOperationException();
    }

    public static PdfCreator create(@NonNull Context context) {
      if (INSTANCE == null) {
        INSTANCE = new PdfCreatorPlatform();
      }

      return INSTANCE;
    }
  }
}
