/*
 * Background loop that renders queued PDF pages and hands results to the main thread. run takes
 * page numbers from the provider's blocking queue, renders each with loadPageSynchronously2 and
 * posts a (page, entry) pair to a main-looper Handler, which calls notifyPageLoaded.
 */
package app.pdf;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import logging2.TagLogger;

import pdfcache.CacheEntry;

public class PageRenderWorker implements Runnable {

    private final PdfPageProvider renderer;

    public PageRenderWorker(PdfPageProvider pdfRenderer) {
        this.renderer = pdfRenderer;
    }

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Pair<Integer, CacheEntry> pair = (Pair<Integer, CacheEntry>) msg.obj;
            renderer.notifyPageLoaded(pair.first, pair.second);
        }
    };

    @Override
    @SuppressLint("LongLogTag")
    public void run() {
        try {
            renderer.stopRendering();
            // Only an interrupt ends this loop, surfacing from take(); finish() and load2() in
            // PdfPageProvider send it.
            while (true) {
                int pagePriority = renderer.getPageQueue().take();
                try {
                    CacheEntry bitmapRef = renderer.loadPageSynchronously2(pagePriority);

                    Pair<Integer, CacheEntry> pair = new Pair<>(pagePriority, bitmapRef);
                    Message msg = new Message();
                    msg.obj = pair;
                    // A null entry is still posted, so the page callback can receive null.
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    // A failure on one page is logged and the loop moves to the next page.
                    TagLogger.verbose(e.toString(), e);
                }
            }
        } catch (InterruptedException e) {
            TagLogger.verbose(e.toString(), e);
        }
    }
}
