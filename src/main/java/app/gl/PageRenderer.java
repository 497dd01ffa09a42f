package app.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.render.PageBitmapRenderer;

import com.evernote.eninkcontrol.model.DocumentModel;

import logging2.TagLogger;

/**
 * The page renderer with bitmap caching: it keeps one drawing bitmap of the set size and reuses
 * it from request to request, handing out a copy that the caller owns and recycles. A new size
 * replaces the cached bitmap.
 */
public class PageRenderer extends PageBitmapRenderer {

    final Context context;
    private Bitmap cache;
    private Canvas cacheCanvas;

    public PageRenderer(Context context) {
        this.context = context;
    }

    @Override
    public Bitmap renderPage(long pageId, DocumentModel model, boolean highQuality) {
        if (!hasSize()) {
            return null;
        }
        try {
            if (cache == null || cache.getWidth() != width || cache.getHeight() != height) {
                if (cache != null) {
                    cache.recycle();
                }
                cache = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                cacheCanvas = new Canvas(cache);
            }
            drawPage(cacheCanvas, model, highQuality);
            return cache.copy(Bitmap.Config.ARGB_8888, false);
        } catch (OutOfMemoryError e) {
            TagLogger.verbose("============= renderPage(): out of memory for " + width + "x" + height);
            cache = null;
            cacheCanvas = null;
            return null;
        }
    }
}
