/*
 * Renders already-loaded page views into thumbnail or snapshot bitmaps on one background worker
 * thread. Callers queue requests in a shared list, and the worker waits on its own monitor until
 * addRequest notifies it. Type 1 saves a thumbnail and type 3 saves a snapshot through the host's
 * store, while type 0 stops the worker. The worker counts down each non-shutdown request's latch
 * after handling it, even when the request is dropped.
 */
package app.notebook;

import android.graphics.Bitmap;

import app.gl.PageRenderer;
import app.render.DefaultPageRenderer;
import app.render.PageBitmapRenderer;

import com.evernote.eninkcontrol.InkControlHost;
import com.evernote.eninkcontrol.config.InkSettings;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.pageview.PageUpdater;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import logging2.TagLogger;

public class ThumbnailQueue {
	private static boolean debug = false;

	InkControlHost host = null;
	private boolean useAltRenderer;
	// background worker processing the thumbnail requests
	private ThumbnailWorker worker = null;

	/**
	 * Width and height are the target bitmap size in pixels, and latch is optional. A type of 0
	 * means shutdown.
	 */
	public class Request {
		public int type;
		public PageUpdater page;
		public PUSizeF size;
		public int width;
		public int height;
		public CountDownLatch latch;
	}

	// Request queues
	ArrayList<Request> requests = new ArrayList<Request>();

	public ThumbnailQueue(InkControlHost host) {
		this.host = host;
		useAltRenderer = InkSettings.getInstance(host.getContext()).hardwareLayer;
		// always has one worker
		worker = new ThumbnailWorker();
		worker.start();
	}

	/**
	 * Add request to the tail/head of queue
	 * @param req
	 * @param front
	 */
	public void addRequest(Request req, boolean front) {
		synchronized (requests) {
			if (front)
				requests.add(0, req);
			else
				requests.add(req);
		}
		// The worker waits on its own monitor, so the notify must hold that lock to wake it.
		synchronized (worker) {
			worker.notify();
		}
	}

	/**
	 * Thumb worker will quit
	 */
	public void shutdown() {
		// Type 0 goes to the tail, so requests queued earlier are still rendered before the worker
		// exits.
		Request req = new Request();
		req.type = 0;
		addRequest(req, false);
	}


	class ThumbnailWorker extends Thread {

		PageBitmapRenderer renderer;

		private void renderThumbnail(Request req) {

			if (renderer == null)
				return;

			if (debug)
				TagLogger.verbose("============= proceedRequest(): ");

			// Types other than 1 and 3 are silently ignored.
			if (req.type == REQ_INIT
					|| req.type == REQ_THUMBNAIL_PROCESSING) {
				// Requests missing a page or size, or with a side outside 20 to 2000, are dropped;
				// for example, a 10 by 300 request renders nothing.
				if (req.page == null || req.size == null
						|| req.width < 20 || req.width > 2000
						|| req.height < 20 || req.height > 2000)
					return;
				renderer.setSize(req.size,
						req.width, req.height);

				Bitmap bitmap = null;
				// The page's read lock is held only while rendering and is released in finally,
				// even if rendering throws.
				req.page.lockRead();
				long millis = System.nanoTime();
				try {
					bitmap = renderer.renderView(
								req.page, false);
				} finally {
					req.page.unlockRead();
				}
				TagLogger.verbose("============= proceedRequest(): thumbnail created for time(ms):"
						+ (System.nanoTime() - millis) / 1000000);
				if (bitmap == null) {
					return;
				}

				if (req.type == REQ_INIT) {
					host.getSettings().saveThumbnail(req.page.pageId, req.page.model.getName(), bitmap);
				} else {
					// Editable pages become PNG snapshots and read-only pages become JPEG.
					boolean png = !req.page.model.isReadOnly();
					host.getSettings().saveSnapshot(
							req.page.pageId, req.page.model.getName(), bitmap, png);
				}
				bitmap.recycle();
			}
		}

		@Override
		public void run() {
			renderer = new PageRenderer(
					host.getContext().getApplicationContext());
			// The hardwareLayer setting decides which renderer the worker uses.
			if (useAltRenderer)
				renderer = new PageRenderer(
						host.getContext().getApplicationContext());
			else
				renderer = new DefaultPageRenderer(
						host);

			boolean done = false;
			while (!done)
				try {
					if (debug)
						TagLogger.verbose("============= run(): in while");
					Request req = null;
					synchronized (requests) {
						while (!requests.isEmpty()) {
							req = requests.remove(0);
							if (req != null)
								break;
						};
					}
					if (req != null) {
						// Shutdown ends the loop at once, and any requests still queued remain
						// unprocessed.
						if (req.type == 0) {
							done = true;
						} else {
							try {
								renderThumbnail(req);
							} catch (RuntimeException e) {
								TagLogger.verbose("============= run(): request failed: " + e);
							} finally {
								// The latch is released for every processed request, including
								// dropped ones and those skipping rendering.
								if (req.latch != null)
									req.latch.countDown();
							}
						}
					} else
						synchronized (this) {
							// The re-check under this thread's monitor means a notify sent after
							// the dequeue attempt cannot be missed before wait().
							boolean empty;
							synchronized (requests) {
								empty = requests.isEmpty();
							}
							if (empty)
								wait();
					}
				} catch (InterruptedException e) {
					TagLogger.verbose("============= run(): interrupted");
					done = true;
				}
		}
	}

	/**
	 * These are the request type values; 0 is reserved for shutdown.
	 */
	private static final int REQ_INIT = 1; 	// Thumbnail
	private static final int REQ_THUMBNAIL_PROCESSING = 3;	// Snapshot

}
