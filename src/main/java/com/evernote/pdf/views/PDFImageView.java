/*
 * ImageView that keeps the CacheEntry its page was rendered into, so the scrolling PDF view can
 * take the entry back and return it to its pool. Setting an entry also sets the shown bitmap.
 * Drawing is skipped while there is no entry, no bitmap, or a recycled bitmap.
 */
package com.evernote.pdf.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import app.pdfview.PdfBitmapHost;

import pdfcache.CacheEntry;

@SuppressLint("AppCompatCustomView")
public class PDFImageView extends ImageView implements PdfBitmapHost {
  private CacheEntry bitmap;

  public PDFImageView(Context context) {
    super(context);
  }

  @Override
  public CacheEntry getPDFBitmap() {
    return bitmap;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (bitmap == null ||
        bitmap.getBitmap() == null ||
        bitmap.getBitmap().isRecycled()) {
      // If the bitmap is recycled, don't draw. If it's null, don't draw.
      return;
    }
    super.onDraw(canvas);
  }

  @Override
  public void setPDFBitmap(CacheEntry bitmap) {
    this.bitmap = bitmap;
    // A null entry also clears the drawable, so the view stops showing a bitmap that has gone back
    // to the pool for reuse.
    setImageBitmap(this.bitmap != null ? this.bitmap.getBitmap() : null);
  }

  @Override
  public View getView() {
    return this;
  }

  public PDFImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }


  public PDFImageView(Context context,  AttributeSet attrs, int input) {
    super(context, attrs, input);
  }
}
