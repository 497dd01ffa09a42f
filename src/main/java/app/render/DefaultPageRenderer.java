package app.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.evernote.eninkcontrol.InkControlHost;
import com.evernote.eninkcontrol.model.DocumentModel;

import logging2.TagLogger;

/**
 * The page renderer without caching: each request draws into a fresh bitmap, which the caller
 * owns and recycles.
 */
public class DefaultPageRenderer extends PageBitmapRenderer {

    final InkControlHost host;

    public DefaultPageRenderer(InkControlHost host) {
        this.host = host;
    }

    @Override
    public Bitmap renderPage(long pageId, DocumentModel model, boolean highQuality) {
        if (!hasSize()) {
            return null;
        }
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            TagLogger.verbose("============= renderPage(): out of memory for " + width + "x" + height);
            return null;
        }
        drawPage(new Canvas(bitmap), model, highQuality);
        return bitmap;
    }
}
