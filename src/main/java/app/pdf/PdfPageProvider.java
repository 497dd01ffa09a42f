/*
 * Produces rendered page bitmaps of one PDF for a page view. The caller sets file, view width and
 * callback, then load2 attaches to the shared PdfDocumentCache, starts a PageRenderWorker thread
 * and reports onDocumentLoaded. queuePage feeds pageQueue, the worker renders each page through
 * loadPageSynchronously2, and notifyPageLoaded delivers it on the main thread. close detaches from
 * the document and finish interrupts the worker.
 */
package app.pdf;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;

import bitmaputil.BitmapUtils;

import logging2.TagLogger;

import pageproducer.PageProducer;
import pageproducer.PageProducerCallback;

import pdfcache.CacheEntry;

import pool.ObjectPool;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class PdfPageProvider implements PageProducer {
	
	/**
	 * Holds at most 128 pending page numbers; duplicates are kept, so a page queued twice renders
	 * twice.
	 */
	private final BlockingQueue<Integer> pageQueue = new ArrayBlockingQueue(128);

	private int viewWidth;
	
	private int pageCount;

	private File file;
	
	private Thread loaderThread;
	
	private PageProducerCallback callback;
	
	private ObjectPool<CacheEntry> pageCache;
	
	private PdfDocumentSource document = null;

	private PdfValidator validator;
	
	private PdfValidator getValidator() {
		if (validator == null) {
			validator = new PdfValidatorFactory().create();
		}
		return validator;
	}
	
	public interface PdfDocumentSource {
		boolean isLoaded();
		int getPageCount3();
		void removeListener(PdfPageProvider pdfPageProvider);
		boolean renderPageToBitmap2(Bitmap bitmap, int page, PointF pageSize, float scale) throws Exception ;
        PointF getPageSize2(int page);
        void close2();
		String getTitle();
	}
	
	/**
	 * Takes an entry from the pool when one is set, sized by the pool; otherwise allocates a
	 * bitmap at the view-scaled size, e.g. a 600x800 page at view width 1200 gives 1200x1600.
	 */
	private CacheEntry obtainPage(int page)
	{
		if ( pageCache != null)
		{
			return pageCache.acquire();
		}
		else
		{
		    Point outSize = getPageSizeScaled(page);
            Bitmap bitmap = BitmapUtils.allocateBitmap("PDFViewProducer", outSize.x, outSize.y, BitmapUtils.getDefaultConfig());
            CacheEntry entry = new CacheEntry();
            entry.setBitmap(bitmap);
            return entry;
		}
	}
	
	 private float getScaleForPage(int page) {
	     int pageWidth = (int)getPageSize(page).x;
         // Example: view width 1200 over a 600-point page gives 2.0.
         return getViewWidth() / (float) pageWidth;
    }
	
	/**
	 * @return if PDF renderer has loaded document
	 */
	protected boolean isDocumentLoaded() {
	    return document != null && document.isLoaded();
	}
	
	
	/* (non-Javadoc)
	 * @see PageProducer#loadPageSynchronously2(int)
	 */
	@Override
    public final synchronized CacheEntry loadPageSynchronously2(int page) throws Exception {
	    // Runs on the worker thread; returns null when the pool has no entry, the bitmap is
	    // missing or recycled, or rendering reports failure, and throws when no document is
	    // attached.
	    TagLogger.verbose("loadPageSynchronously() start for page " + page);
	    if (!isDocumentLoaded()) {
	        throw new IllegalStateException("Must load before you can load a page");
	    }
	    
	    CacheEntry cacheEntry = obtainPage(page);
	    if ( cacheEntry == null )
	    {
	    	return null;
	    }
	    Bitmap bitmap = cacheEntry.getBitmap();
	    if ( bitmap == null || bitmap.isRecycled() )
	    {
	    	return null;
	    }
	    boolean result = document.renderPageToBitmap2(bitmap, page, getPageSize(page), getScaleForPage(page));
	    if (!result) {
	        return null;
	    }
	    TagLogger.verbose("loadPageSynchronously() end for page " + page);
	    return cacheEntry;
    }

	public void stopRendering() {
	    if ( document != null)
	    {
	        document.close2();
        }
	}

	protected void notifyPageLoaded(int page, CacheEntry entry) {
		if ( getCallback() != null )
		{
			getCallback().onPageLoaded(page, entry);
		}
	}

	/* (non-Javadoc)
	 * @see PageProducer#setViewWidth(int)
	 */
	@Override
	public void setViewWidth(int viewWidth) {
		this.viewWidth = viewWidth;
	}

	/* (non-Javadoc)
	 * @see PageProducer#getPageSize(int)
	 */
	@Override
	public synchronized PointF getPageSize(int page) {
	    // Null before load2 and after close.
	    if ( document == null ) {
	        return null;
	    }
	    return document.getPageSize2(page);
	}

	/* (non-Javadoc)
	 * @see PageProducer#getPageCount()
	 */
	@Override
	public int getPageCount() {
	    return pageCount;
	}

	/* (non-Javadoc)
	 * @see PageProducer#close()
	 */
	@Override
    public void close() throws IOException {
        synchronized (this) {
            if ( document != null ) {
                document.removeListener(this);
                document = null;
            }
        }
        // Clearing the callback makes notifyPageLoaded drop results the worker posts after close.
        callback = null;
	}

	/* (non-Javadoc)
	 * @see PageProducer#setPageCache(ObjectPool)
	 */
	@Override
	public void setPageCache(ObjectPool<CacheEntry> pageCache) {
		this.pageCache = pageCache;
	}

	@Override
	public void finish() {
		// The interrupt ends the worker's blocking take and so its loop.
		loaderThread.interrupt();
	}

	@Override
	public String getTitle() {
		if ( document != null )
		{
			return document.getTitle();
		}
		return "";
	}

	public PageProducerCallback getCallback() {
		return callback;
	}

	/* (non-Javadoc)
	 * @see PageProducer#isWriteProtected()
	 */
	@Override
	public boolean isWriteProtected() throws IOException {
	    try {
	        // A PdfPermissionException means write protected; an IOException propagates to the
	        // caller.
	        getValidator().validate(file);
	    } catch (PdfPermissionException e) {
	        return true;
        }
	    return false;
	}
	
	public int getViewWidth()
	{
		return viewWidth;
	}

	/* (non-Javadoc)
	 * @see PageProducer#load2()
	 */
	@Override
    public synchronized void load2() throws Exception {
        TagLogger.verbose("load() start mFile=" + file);
        // Without a file, load2 returns without a callback and leaves pageCount unchanged.
        if (file == null) {
            return;
        }
        // Stops the previous worker and releases the previous document so a reload does not keep
        // two workers or two listener registrations.
        if (loaderThread != null) {
            loaderThread.interrupt();
            loaderThread = null;
        }

	    if (document != null) {
	        document.removeListener(this);
	        document = null;
	    }
	    
	    document = PdfDocumentCache.getInstance(file, this);
        // The worker starts before the checks below; if they throw it keeps running until finish
        // or another load2 interrupts it.
        loaderThread = new Thread(new PageRenderWorker(this));
        loaderThread.start();
        
        if (document != null && document.isLoaded()) {
            // An opened document with zero pages counts as a failed load.
            if (document.getPageCount3() == 0) {
                throw new IllegalStateException("PDF could not be loaded.");
            }
            pageCount = document.getPageCount3();
            if (callback != null) {
                // onDocumentLoaded runs on the thread that called load2, while the provider's lock
                // is held.
                callback.onDocumentLoaded();
            }
        } else {
            throw new IllegalStateException("PDF could not be loaded.");
        }
    }

	/* (non-Javadoc)
	 * @see PageProducer#setFile(java.io.File)
	 */
	@Override
	public void setFile(File file) {
		this.file = file;
	}

	/**
	 * @return queue from which to pop page queue messages
	 */
	protected BlockingQueue<Integer> getPageQueue() {
		return pageQueue;
	}

	/* (non-Javadoc)
	 * @see PageProducer#setCallback(PageProducerCallback)
	 */
	@Override
	public void setCallback(PageProducerCallback callback) {
		this.callback = callback;
	}

	/* (non-Javadoc)
	 * @see PageProducer#queuePage(int)
	 */
	@Override
    public void queuePage(int page) throws Exception {
		if (!isDocumentLoaded()) {
	        throw new IllegalStateException("Must load document before you can load pages");
	    }
		// add throws IllegalStateException when 128 pages are already waiting.
		getPageQueue().add(page);
	}

	/* (non-Javadoc)
	 * @see PageProducer#getFile()
	 */
	@Override
	public File getFile()
	{
        return file;
	}

	/* (non-Javadoc)
	 * @see PageProducer#getPageSizeScaled(int)
	 */
	@Override
	public Point getPageSizeScaled(int pageNumber) {
		PointF size = getPageSize(pageNumber);
		int height = (int) size.y;
		int width = (int) size.x;

		float viewWidth = getViewWidth();
		
		// Sizes are truncated to ints before and after scaling, e.g. 600.7 x 800.9 at width 1200
		// gives scale 2.0 and 1200x1600.
		float scale = viewWidth / (float)width;
		
		int scaledWidth = (int)(width * scale);
		int scaledHeight = (int)(height * scale);
		
		Point scaledSize = new Point(scaledWidth, scaledHeight);
		
		return scaledSize;
	}

}
