/*
 * Queues page resource jobs and runs them in order on one background worker thread. For each job
 * the worker loads the page model from the store and renders a snapshot bitmap, which it saves to
 * a file. Depending on the request's bit mask, it then scales a thumbnail from that file, builds a
 * resource data file and reports the result through a Listener. The request list is shared with
 * callers and guarded by its own monitor, and the worker sleeps on its own monitor until
 * addRequest notifies it. Synchronous callers block on a per-request latch, which the worker
 * releases in a finally block.
 */
package app.notebook;

import android.graphics.Bitmap;

import app.gl.PageRenderer;
import app.graphics.ImageScaler;
import app.ink.InkException;
import app.render.DefaultPageRenderer;
import app.render.PageBitmapRenderer;

import com.evernote.eninkcontrol.InkControlHost;
import com.evernote.eninkcontrol.config.InkSettings;
import com.evernote.eninkcontrol.model.DocumentModel;
import com.evernote.eninkcontrol.model.PUSizeF;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import logging2.TagLogger;

/**
 * Renders page snapshots and creates thumbnail and resource data files
 * on a background worker thread.
 */
public class SnapshotRequestQueue {

	/**
	 * When true, the worker logs each request type and its render timing.
	 */
	private static boolean debug;

	/**
	 * Every callback runs on the worker thread; a listener that receives a non-null stream becomes
	 * responsible for closing it.
	 */
	public static interface Listener {
		/**
		 * Called after the resource data has been written through the store.
		 */
		public void onStreamReady(final long pageId, String pageKey, InputStream stream);

		public void onStreamReadyWithFlags(final long pageId, String pageKey,
				boolean isPng, boolean hasBackground, InputStream stream);

		/**
		 * Called when the request could not be completed.
		 */
		public void onFailed(final long pageId, String pageKey);
	};

	/**
	 * The type is a mask of RESOURCE_* bits, or REQ_SHUTDOWN. The latch is set only by synchronous
	 * submissions.
	 */
	public class Request {
		public int type;
		public long pageId;
		public String pageKey;
		public int extra;
		public String tag;
		public Listener listener;
		public CountDownLatch  latch;
		public Request(int reqType, final long pageId, final String pageKey,
				int extra, String tag, final Listener listener) {
			this.type = reqType;
			this.pageId = pageId;
			this.pageKey = pageKey;
			this.extra = extra;
			this.tag = tag;
			this.listener = listener;
		}
	}

	private InkControlHost service;
	private boolean useAltRenderer;
	private PageDataStore store; // shortcut
	// request queue
	private RequestWorker worker = null;
	ArrayList<Request> requests = new ArrayList<Request>();

	/**
	 * isUpdate selects 0x03 (thumbnail plus data file) and otherwise 0x02 (data file only). Extra
	 * is passed as -1 and tag as null. Without a queue it only logs, and the listener is never
	 * called.
	 */
	public static void updatePageResources(InkControlHost service,
			long pageId, String pageKey, boolean isUpdate, boolean sync,
			Listener listener) {
		SnapshotRequestQueue queue = service.getPageLayout();
		if (queue != null)
			queue.submitRequest(isUpdate ? RESOURCE_UPDATE_ALL : RESOURCE_EXTRACT_ALL,
					pageId, pageKey, -1, null, sync, listener);
		else
			TagLogger.verbose("============= updatePageResContentData(): PageUpdateService is null");
	}

	/**
	 * The latch is created before the request is queued, so the worker can always count it down.
	 * If the wait is interrupted, the method logs and returns while the request may still be
	 * pending.
	 */
	protected void submitRequest(int reqType, final long pageId, final String pageKey,
			int extra, String tag, boolean sync, Listener listener) {
		Request req = new Request(reqType, pageId, pageKey,
				extra, tag, listener);
		if (sync) {
			req.latch = new CountDownLatch(1);
			addRequest(req, false);
			try {
				req.latch.await();
			} catch (InterruptedException e) {
				TagLogger.verbose("============= createThumbnailFile(): interrupted before latch down to 0");
			}
		} else
			addRequest(req, false);
	}

	public SnapshotRequestQueue(InkControlHost service) {
		this.service = service;
		// The hardwareLayer setting decides which renderer class the worker builds in run.
		useAltRenderer = InkSettings.getInstance(service.getContext()).hardwareLayer;
		this.store = service.getSettings();

		// always has one worker
		worker = new RequestWorker();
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
		// the worker may clear the field when it shuts down
		RequestWorker current = worker;
		if (current != null) {
			synchronized (current) {
				current.notify();
			}
		}
	}

	/**
	 * Make sure the worker is running
	 */
	public void ensureWorker() {
		// A new worker is started only after the previous one has processed a shutdown and cleared
		// the field.
		if (worker == null) {
			worker = new RequestWorker();
			worker.start();
		}
	}

	/**
	 * Send shutdown request (this will be asynchronous)
	 */
	public void shutdown() {
		// The shutdown request goes to the tail, so requests queued before it are still processed.
		// Requests queued after it stay in the list until ensureWorker starts a new thread.
		Request req = new Request(REQ_SHUTDOWN, 0, null, 0, null, null);
		addRequest(req, false);
	}


	/**
	 * The value 8 has none of the RESOURCE bits, so proceedRequest2 returns at once for it, and
	 * run then ends the loop.
	 */
	static private final int REQ_SHUTDOWN = 8;

	static private final int RESOURCE_GENERATE_FROM_DATA_FILE = 0x04;
	static private final int RESOURCE_CREATE_DATA_FILE = 0x02;
	static private final int RESOURCE_CREATE_THUMBNAIL_FILE = 0x01;

	/**
	 * 0x03 combines the thumbnail bit 0x01 with the data-file bit 0x02.
	 */
	static private final int RESOURCE_UPDATE_ALL = 0x03;		// Create thumbnail file and data file
	static private final int RESOURCE_EXTRACT_ALL = 0x02;		// Create data file


	class RequestWorker extends Thread {

		PageBitmapRenderer renderer;

		/**
		 * Here we use either the renderer with bitmap-caching or without to create snapshot
		 * @param req
		 */
		private void proceedRequest2(final Request req) {
			// This keeps a reference to the rendered bitmap until it is recycled, so the finally
			// block can free it on any early exit.
			Bitmap bitmap = null;
			try {

				// The method returns without calling the listener, but the latch is still released
				// in finally.
				if (renderer == null
						|| (req.type & (RESOURCE_CREATE_THUMBNAIL_FILE|RESOURCE_CREATE_DATA_FILE|RESOURCE_GENERATE_FROM_DATA_FILE)) == 0)
					return;

				if (debug)
					TagLogger.verbose("============= proceedRequest(): req._reqType=" + req.type);

				boolean isPng = false;
				DocumentModel pm = store.loadPageModel(req.pageId, req.pageKey);
				if (pm == null) {
					TagLogger.verbose("============= proceedRequest(): loadPageModelObject failed");
					if (req.listener != null)
						req.listener.onFailed(req.pageId, req.pageKey);
					return;
				}

				PUSizeF size = pm.getSize();
				// The pixel size is rounded to the nearest integer, so a 612.6 by 792.2 page
				// renders at 613 by 792.
				renderer.setSize(size,
						(int)(size.x+0.5F), (int)(size.y+0.5F));

				// create snapshot file : image/png or image/jpeg
				long millis = System.nanoTime();
				Bitmap snapshot = renderer.renderPage(
						req.pageId, pm, true);
				bitmap = snapshot;
				if (debug)
					TagLogger.verbose("============= proceedRequest(): snapshot bitmap created for time(ms):"
							+ (System.nanoTime() - millis) / 1000000);
				if (snapshot == null) {
					TagLogger.verbose("============= proceedRequest(): snapshot file creation [getBitmapForPage()] failed");
					if (req.listener != null)
						req.listener.onFailed(req.pageId, req.pageKey);
					return;
				}
				// Editable pages are saved as PNG and read-only pages as JPEG. The same flag is
				// later reported to listeners.
				isPng = !pm.isReadOnly();

				File sfile = store.saveSnapshot(req.pageId, pm.getName(), snapshot, isPng);
				// Clearing bitmap after recycling stops the finally block from recycling it a
				// second time.
				snapshot.recycle();
				bitmap = null;

				if (sfile == null) {
					TagLogger.verbose("============= proceedRequest(): snapshot file creation failed");
					if (req.listener != null)
						req.listener.onFailed(req.pageId, req.pageKey);
					return;
				}

				// The thumbnail is scaled from the saved snapshot file to fit 200 by 200. A
				// failure here is only logged and does not stop the request.
				if ((req.type & RESOURCE_CREATE_THUMBNAIL_FILE) != 0) {
					// Thumbnail from snapshot file
					if (ImageScaler.scaleImageFile(
							sfile, store.getThumbnailFile(req.pageId, pm.getName()), 200, 200, false)) {
						if (debug)
							TagLogger.verbose("============= proceedRequest(): data==>thumb convertion OK");
					} else
						TagLogger.verbose("============= proceedRequest(): data==>thumb convertion FAILED");
				}
				// No data file requested
				if ((req.type & (RESOURCE_CREATE_DATA_FILE|RESOURCE_GENERATE_FROM_DATA_FILE)) == 0) {
					// A thumbnail-only request (type 0x01) ends here, with page-update mask 4 and
					// a listener call that carries no stream.
					store.notifyPageUpdated(req.pageId, pm.getName(), 4);
					if (req.listener != null)
						req.listener.onStreamReadyWithFlags(req.pageId, pm.getName(),
								false, false, null);
					return;
				}

				// The data file is derived from both the page model and the snapshot file just
				// written.
				File dataFile = store.generateResourceFile(req.pageId, pm, sfile);
				if (dataFile == null) {
					TagLogger.verbose("============= proceedRequest(): _store.generateResourceDataFileForPage() failed");
					if (req.listener != null)
						req.listener.onFailed(req.pageId, req.pageKey);
					return;
				}
				// A listener receives the stream open; without one, this method closes it.
				InputStream stream = new BufferedInputStream(
						new FileInputStream(dataFile),
						16384);
				// On this path the store first writes the record along with the stream, and the
				// same stream object is then handed to onStreamReady or closed.
				if ((req.type & RESOURCE_GENERATE_FROM_DATA_FILE) != 0) {
					try {
						PageResource prec = store.newResourceRecord();
						prec.setTimestamp(req.pageId);
						prec.setPath(isPng? "image/png": "image/jpeg");
						// The dirty flag is true exactly when the page has no background. Width
						// and height are truncated to short.
						prec.setDirty((pm.hasBackground()? false: true));
						prec.setOrientation(1);
						prec.setMimeType(pm.getName());
						prec.setPageIndex(req.extra);
						prec.setHeight((short)size.y);
						prec.setWidth((short)size.x);
						prec.setName(req.tag);
						// Save resource record with its data
						store.writeStream(prec, stream);
					} catch (Exception e) {
						// The stream is closed before the exception is rethrown, so the outer
						// handler only reports it and notifies the listener.
						stream.close();
						throw e;
					}
					if (req.listener != null)
						req.listener.onStreamReady(req.pageId, pm.getName(), stream);
					else
						stream.close();
				} else {
					// The stream is passed unread only when the data-file bit is set and a
					// listener exists; otherwise it is closed here.
					if ((req.type & RESOURCE_CREATE_DATA_FILE) != 0 && req.listener != null)
						req.listener.onStreamReadyWithFlags(req.pageId, pm.getName(),
								isPng, pm.hasBackground(), stream); // here stream was not read yet
					else
						stream.close();
				}
			} catch (Exception e) {
				// Any failure is reported to the host as an InkException, and the listener then
				// receives onFailed.
				TagLogger.warn(e, "============= proceedRequest(): exception");
				InkException w = new InkException("proceedRequest(): exception:", false, e);
				store.host.reportError(w);
				if (req.listener != null)
					req.listener.onFailed(req.pageId, req.pageKey);
			} finally {
				// This runs on every exit path, including the early returns, so a synchronous
				// caller is never left waiting on a request the worker reached.
				if (req.latch != null)
					req.latch.countDown();
				if (bitmap != null)
					bitmap.recycle();
			}
		}

		@Override
		public void run() {

			// The renderer is built inside run, so it is created on the worker thread that uses
			// it.
			if (useAltRenderer)
				renderer = new PageRenderer(
						service.getContext().getApplicationContext());
			else
				renderer = new DefaultPageRenderer(
						service);

			boolean done = false;
			while (!done)
				try {
					Request req = null;
					synchronized (requests) {
						// Requests are taken from the head, and null entries are skipped.
						while (!requests.isEmpty()) {
							req = requests.remove(0);
							if (req != null)
								break;
						};
					}
					if (req != null)
						proceedRequest2(req);
					else
						synchronized (this) {
							// Emptiness is checked again while holding this thread's monitor.
							// addRequest notifies under the same monitor after adding, so a
							// request added after the first check is either seen here or wakes the
							// wait().
							boolean empty;
							synchronized (requests) {
								empty = requests.isEmpty();
							}
							if (empty)
								wait();
					}
					// The shutdown check runs after the request is processed. Clearing the field
					// lets ensureWorker start a replacement.
					if (req != null && req.type == REQ_SHUTDOWN) {
						worker = null;
						done = true;
					}
				} catch (InterruptedException e) {
					// An interrupt ends the worker, and the worker field is left as it is.
					TagLogger.verbose("============= run(): interrupted");
					done = true;
				}
		}
	}

}
