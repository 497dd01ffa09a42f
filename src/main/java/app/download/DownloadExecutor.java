package app.download;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

import com.evernote.client.Account2;

import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import logging2.TagLogger;

/**
 * Runs an account's downloads: note resources, external files and bitmaps, either on the calling
 * thread or queued on a small priority pool. Queued requests report to their listeners with
 * status 20 when finished and 22 when the download failed.
 */
public class DownloadExecutor {

	protected static final TagLogger LOG = TagLogger.forClass(DownloadExecutor.class);

	public static final int STATUS_DONE = 20;
	public static final int STATUS_FAILED = 22;

	private static final int POOL_SIZE = 3;

	private final Account2 account;
	private final Downloader downloader;
	private final AtomicInteger sequence = new AtomicInteger();
	private final PriorityThreadPool pool;

	public DownloadExecutor(Account2 account) {
		this.account = account;
		this.downloader = new HttpDownloader(account.getDownloadStats());
		this.pool = new PriorityThreadPool(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS,
				new PriorityBlockingQueue<Runnable>(11, new PriorityFutureTask.PriorityComparator()),
				new ThreadFactory() {
					private final AtomicInteger count = new AtomicInteger();

					@Override
					public Thread newThread(Runnable r) {
						Thread thread = new Thread(r, "DownloadExecutor-" + count.incrementAndGet());
						thread.setPriority(Thread.MIN_PRIORITY);
						return thread;
					}
				});
	}

	/**
	 * Downloads a note resource into localPath on the calling thread and returns the bytes written.
	 */
	public long download(Uri uri, String localPath, Map<String, Object> extras) throws Exception {
		return downloader.download(newRequest(DownloadRequest.Type.RESOURCE, uri, localPath, extras));
	}

	/**
	 * Queues a note resource download into localPath.
	 */
	public void downloadAsync(Uri uri, String localPath, DownloadListener2 listener, Object listenerTag,
			Map<String, Object> extras) {
		submit(newRequest(DownloadRequest.Type.RESOURCE, uri, localPath, extras), listener, listenerTag);
	}

	/**
	 * Queues the download of any URL into localPath. On success the listener gets the bytes written
	 * and, as args[0], the response's content type.
	 */
	public void downloadFile(Uri uri, String localPath, DownloadListener2 listener, Object listenerTag,
			Map<String, Object> extras) {
		submit(newRequest(DownloadRequest.Type.EXTERNAL_URL, uri, localPath, extras), listener, listenerTag);
	}

	/**
	 * Queues the download of an image, decoded with options (and only the rect region when given).
	 * On success the listener gets the bitmap as args[0].
	 */
	public void startAsyncBitmapDownload(Uri uri, BitmapFactory.Options options, Rect rect,
			DownloadListener2 listener, Object listenerTag, Map<String, Object> extras) {
		DownloadRequest request = newRequest(DownloadRequest.Type.BITMAP, uri, null, extras);
		request.putExtra("BITMAP_OPTIONS", options);
		request.putExtra("BITMAP_RECT", rect);
		submit(request, listener, listenerTag);
	}

	/**
	 * Stops the queued downloads of this account; running ones finish.
	 */
	public void shutdown() {
		downloader.stop();
		pool.shutdownNow();
	}

	/**
	 * Drops the queued downloads of uri; one that is already running finishes.
	 */
	public void cancelDownload(Uri uri) {
		for (Runnable runnable : pool.getQueue().toArray(new Runnable[0])) {
			if (runnable instanceof DownloadRunnable && uri.equals(((DownloadRunnable) runnable).request.uri)) {
				pool.remove(runnable);
			}
		}
	}

	private DownloadRequest newRequest(DownloadRequest.Type type, Uri uri, String localPath, Map<String, Object> extras) {
		DownloadRequest request = new DownloadRequest(type, uri, account, localPath);
		if (extras != null) {
			request.extras.putAll(extras);
		}
		request.priority = downloader.getPriority();
		request.sequence = sequence.incrementAndGet();
		return request;
	}

	private void submit(DownloadRequest request, DownloadListener2 listener, Object listenerTag) {
		if (listener != null) {
			request.addListener(listener, listenerTag);
		}
		// execute(), not submit(), so the queue holds the DownloadRunnable and orders it by priority
		pool.execute(new DownloadRunnable(request));
	}

	class DownloadRunnable implements Runnable {

		final DownloadRequest request;

		DownloadRunnable(DownloadRequest request) {
			this.request = request;
		}

		@Override
		public void run() {
			int status;
			long length = 0;
			Object[] args;
			try {
				length = downloader.download(request);
				status = STATUS_DONE;
				args = new Object[]{request.type == DownloadRequest.Type.BITMAP ? request.result : request.getContentType()};
			} catch (Exception e) {
				LOG.error("download failed for " + request.uri, e);
				status = STATUS_FAILED;
				args = new Object[]{e};
			}
			// SOURCE requests have already been delivered by the downloader itself
			if (request.type == DownloadRequest.Type.SOURCE) {
				return;
			}
			Object[] listeners = request.getListeners();
			Object[] tags = request.getListenerTags();
			for (int i = 0; i < listeners.length; i++) {
				try {
					((DownloadListener2) listeners[i]).onEvent(request.uri, status, tags[i], length, args);
				} catch (Exception e) {
					LOG.error("DownloadManager exception in notifying client," + Thread.currentThread().getName(), e);
				}
			}
		}
	}
}
