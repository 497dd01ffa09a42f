/*
 * Fetches a download over HTTP or through a note store session, and download picks the path from
 * the request type. Resource and external URL downloads write to a temp file, sync it, rename it
 * to the request's local path and return the byte count. Bitmap downloads decode the response into
 * request.result. Source downloads hand the open response stream to the request's listeners, which
 * must read it before notifyListeners closes it. Each path that succeeds records its elapsed
 * milliseconds in the shared DownloadStats, and failures are logged and rethrown, except that a
 * failed HTTP status on a source download is reported to listeners instead.
 */
package app.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.AccountComponent;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.ServiceLocator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import account.AccountMaps;
import app.component.ComponentFinder;
import app.http.HttpRequests;
import app.note.persist.EditLockManager;
import logging2.TagLogger;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

public class HttpDownloader implements Downloader {

	protected static final TagLogger LOG = TagLogger.forClass(HttpDownloader.class);

	/**
	 * Receives elapsed time and byte counts from every download method that succeeds; it is
	 * dereferenced without a null check, so the constructor must be given a non-null instance.
	 */
	protected DownloadStats stats = null;

	public HttpDownloader(DownloadStats stats) {
		this.stats = stats;
	}

	/**
	 * Downloads the request according to its type.
	 */
	@Override
	public long download(DownloadRequest request) throws Exception {
		// RESOURCE and EXTERNAL_URL return the number of bytes written, while BITMAP and SOURCE
		// fall through to return 0, BITMAP leaving its decoded image in request.result.
		if (request.type == DownloadRequest.Type.RESOURCE) {
			return downloadResource(request);
		}
		if (request.type == DownloadRequest.Type.BITMAP) {
			request.result = downloadBitmap(request);
		}
		else if (request.type == DownloadRequest.Type.SOURCE) {
			downloadAsSource(request);
		}
		else if (request.type == DownloadRequest.Type.EXTERNAL_URL) {
			return downloadExternalUrl(request);
		}
		else {
			throw new Exception("download type:" + request.type + " not supported");
		}

		return 0;
	}

	/**
	 * Download the data and hand the response source to the listeners.
	 */
	public void downloadAsSource(DownloadRequest request) throws Exception {

		long startTime = System.nanoTime();

		String urlString = request.uri.toString();
		Request.Builder httpRequestBuilder = HttpRequests.createBuilder();

		// With an account, a temporary auth token is fetched; blockingFirst blocks the calling
		// thread until the token source emits.
		Account2 a = request.account;
		String authToken = null;
		String serviceAuth = null;
		if (a != null) {
			Context ctxt = Evernote.getAppContext();
			AccountComponent accountApi = AccountMaps.getForAccount(ComponentFinder.INSTANCE, ctxt, a);
			EvernoteSession session = EvernoteService.getSession2(ctxt, a.getAccountInfo());
			if (accountApi != null) {
				authToken = accountApi.temporaryAuthTokenSource().getTokenObservable().blockingFirst();
				serviceAuth = session.getServiceUrl();
			}
		}
		// Only URLs on the account's service host are rerouted: the request goes to the service's
		// setAuthToken endpoint, carrying the encoded token and the original URL as the redirect
		// target, plus an auth cookie. Other URLs, and calls without an account or token, are
		// fetched unchanged.
		if (serviceAuth != null && authToken != null && urlString.contains(serviceAuth)) {
			urlString = serviceAuth + "/setAuthToken?auth=" + Uri.encode(authToken) + "&redirect=" + Uri.encode(urlString);
			httpRequestBuilder.url(urlString);
			httpRequestBuilder.addHeader("Cookie", ServiceLocator.cookieUtil().formatAuthCookie(authToken));
		}
		else {
			httpRequestBuilder.url(urlString);
		}

		Response response = null;
		ResponseBody body = null;
		try {
			response = ServiceLocator.httpClient().execute(httpRequestBuilder.build()).execute();
			body = response.body();
		}
		catch (Exception e) {
			LOG.error("downloadAsSource:exception trying to execute request for " + request.uri + " : " + e.getMessage(), e);
			throw e;
		}
		BufferedSource is = null;
		long totalRead = 0;

		// A non-2xx response is not thrown; listeners get status 21 with the HTTP code and a null
		// source.
		if (!response.isSuccessful()) {
			okhttp3.internal.Util.closeQuietly(body);
			try {
				notifyListeners(request, 21, response.code(), null, 0);
			}
			catch (Exception e) {
				LOG.warn("unable to notify...");
			}
			return;
		}

		long contentLength = 0;
		try {
			contentLength = body.contentLength();
			is = body.source();
			long diff = System.nanoTime() - startTime;
			// Converts nanoseconds to milliseconds, e.g. 2,500,000,000 ns / 1,000,000 = 2500 ms.
			long finish = diff / 1000000;
			LOG.info("HTTP Response in " + finish + "ms, content-len =" + contentLength);
		}
		catch (Exception e) {
			okhttp3.internal.Util.closeQuietly(body);
			LOG.error("Exception getting entity for " + request.uri + "::" + (System.nanoTime() - startTime) / 1000000 + "ms ::error=", e);
			throw e;
		}
		long endTime = System.nanoTime();
		long totalTime = (endTime - startTime) / 1000000;
		stats.recordDownload(totalTime, totalRead);
		try {
			// Status 20 with code 200 and the live body source; notifyListeners closes the source
			// once all listeners return, so each listener must read it within onEvent.
			notifyListeners(request, 20, 200, is, contentLength);
		}
		catch (Exception e) {
			LOG.error("HttpConnectionManager", e);
		}
	}

	/**
	 * Decodes the whole response, or only the BITMAP_RECT region when that extra is set, passing
	 * the BITMAP_OPTIONS extra as is. Extras must be non-null and hold these types, or the lookup
	 * or the casts throw.
	 */
	public Bitmap downloadBitmap(DownloadRequest request) throws Exception {
		long startTime = System.nanoTime();
		Response response = null;
		ResponseBody body = null;
		BitmapFactory.Options options = (BitmapFactory.Options)request.extras.get("BITMAP_OPTIONS");
		Rect rect = (Rect)request.extras.get("BITMAP_RECT");
		Bitmap bitmap = null;
		try {
			Request.Builder httpRequestBuilder = HttpRequests.createBuilder();
			httpRequestBuilder.url(request.uri.toString());
			response = ServiceLocator.httpClient().execute(httpRequestBuilder.build()).execute();
			body = response.body();

			// A failed status or a missing body becomes an IOException, which the catch logs and
			// rethrows.
			if (!response.isSuccessful() || body == null) {
				okhttp3.internal.Util.closeQuietly(body);
				throw new IOException("HTTP Response code: " + response.code());
			}
			long contentLength = 0;
			InputStream is = body.byteStream();
			contentLength = body.contentLength();
			if (rect == null) {
				bitmap = BitmapFactory.decodeStream(is, null, options);
			} else {
				BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(is, false);
				try {
					bitmap = decoder.decodeRegion(rect, options);
				} finally {
					// recycle frees the decoder's native memory even if decodeRegion throws.
					decoder.recycle();
				}
			}
			long diff = System.nanoTime() - startTime;
			long finish = diff / 1000000;
			LOG.info("HTTP Response in " + finish + "ms, totallen=" + 0
					+ "content-len =" + contentLength);
		} catch (Exception e) {
			LOG.error("Exception getting entity for " + request.uri + "::" + (System.nanoTime() - startTime) / 1000000 + "ms, total Read: " + 0 + "::error=", e);
			throw e;
		} finally {
			// The body is closed on every path, after decoding has consumed the stream.
			okhttp3.internal.Util.closeQuietly(body);
		}
		long endTime = System.nanoTime();
		long totalTime = (endTime - startTime) / 1000000;
		// Only elapsed time is recorded here; the byte count passed is 0.
		stats.recordDownload(totalTime, 0);
		return bitmap;
	}

	public long downloadExternalUrl(DownloadRequest request) throws Exception {
		// Data goes to "<localPath>.tmp" first, so a partially written file never sits at the
		// final path.
		String tempName = request.localPath + ".tmp";
		long startTime = System.nanoTime();
		ResponseBody body = null;
		long totalRead = 0;
		long contentLength = 0;
		boolean success = false;
		FileOutputStream os = null;
		try {
			Request.Builder httpRequestBuilder = HttpRequests.createBuilderForUrl(request.uri.toString());
			Response response = ServiceLocator.httpClient().execute(httpRequestBuilder.build()).execute();
			body = response.body();
			if (!response.isSuccessful()) {
				// Thrown before the temp file is opened, so the finally block has no file to clean
				// up.
				throw new IOException("HTTP Response code: " + response.code());
			}

			// set the content type from the response
			if (body != null && body.contentType() != null) {
				// Only type and subtype are kept, e.g. a "text/html; charset=utf-8" response is
				// stored as "text/html".
				request.setContentType(body.contentType().type() + "/" + body.contentType().subtype());
			}
			contentLength = body.contentLength();
			os = new FileOutputStream(tempName);
			BufferedSink sink = Okio.buffer(Okio.sink(os));
			// writeAll drains the whole body and returns the byte count, which becomes the return
			// value.
			totalRead = sink.writeAll(body.source());
			sink.flush();
			// The buffer is flushed and the data forced to disk before closing and renaming, so
			// the renamed file's bytes are already on disk.
			os.getFD().sync();
			sink.close();
			// Set before the rename, so the cleanup below runs only for failures during the
			// request or the write.
			success = true;
			new File(tempName).renameTo(new File(request.localPath));
			long diff = System.nanoTime() - startTime;
			long finish = diff / 1000000;
			LOG.info("HTTP Response in " + finish + "ms, totallen=" + totalRead
					+ "content-len =" + contentLength);
			long endTime = System.nanoTime();
			long totalTime = (endTime - startTime) / 1000000;
			stats.recordDownload(totalTime, 0);
			return totalRead;
		} catch (Exception e) {
			LOG.error("Exception getting entity for " + request.uri + "::" + (System.nanoTime() - startTime) / 1000000 + "ms, total Read: " + totalRead + "::error=", e);
			throw e;
		} finally {
			okhttp3.internal.Util.closeQuietly(body);
			// the temp file was not completely written, remove it
			if (!success && os != null) {
				try {
					os.close();
				} catch (Throwable t) {}
				// On failure the partial temp file is renamed to "<tempName>_<millis>" and then
				// deleted; errors here are logged and do not replace the original exception.
				File tempFile = new File(tempName);
				try {
					if (tempFile.exists()) {
						// rename this file and append _+systemcurrenttime
						File backup = new File(tempName + "_" + System.currentTimeMillis());
						tempFile.renameTo(backup);
						backup.delete();
					}
				} catch (Throwable t1) {
					LOG.error("download:handler error deleting failed file", t1);
				}
			}
		}
	}

	/**
	 * Nothing to cancel: each download runs synchronously on the caller's thread.
	 */
	@Override
	public void stop() {

	}

	@Override
	public int getPriority() {
		// Fixed priority value reported to callers of getPriority.
		return 100;
	}

	/**
	 * Reads the resource through the matching note store session into a temp file
	 * and then moves it to the request's local path.
	 */
	public long downloadResource(DownloadRequest request) throws Exception {
		File tempFile = null;
		FileOutputStream tempFileStream = null;
		long totalLength = 0;
		try {
			tempFile = AppHelper.createTempFile();
			tempFileStream = new FileOutputStream(tempFile);
			BufferedOutputStream os = new BufferedOutputStream(tempFileStream);
			Context context = Evernote.getAppContext();
			long startTime = System.nanoTime();

			// request.account must be non-null; the account's main session is the default session
			// for reading.
			EvernoteSession sess = EvernoteService.getSession2(context, request.account.getAccountInfo());
			BaseSession workingSession = sess;

			boolean isLinked = false;
			String linkedNotebookGUID = null;
			String noteStoreURL = null;
			String publicNoteURL = null;
			String lockedNoteGUID = null;
			// Extras are optional; each missing value keeps its default (not linked, null
			// strings), and an empty public note URL counts as absent.
			if (request.extras != null) {
				Boolean isLinkedObj = (Boolean) request.extras.get("is_linked");
				if (isLinkedObj != null) {
					isLinked = isLinkedObj;
				}

				linkedNotebookGUID = (String) request.extras.get("notebook_guid");
				if (linkedNotebookGUID == null) {
					linkedNotebookGUID = null;
				}

				noteStoreURL = (String) request.extras.get("SINGLE_NOTE_STORE_URL");
				if (noteStoreURL == null) {
					noteStoreURL = null;
				}

				publicNoteURL = (String) request.extras.get("PUBLIC_NOTE_URL");
				if (TextUtils.isEmpty(publicNoteURL)) {
					publicNoteURL = null;
				}

				lockedNoteGUID = (String) request.extras.get("note_guid");
				if (lockedNoteGUID == null) {
					lockedNoteGUID = null;
				}
			}

			// Sessions are chosen in order: linked notebook, then a single note store session for
			// the URL and note GUID, then a public note session, else the main session. E.g.
			// is_linked false with SINGLE_NOTE_STORE_URL set uses getSingleSession.
			if (isLinked) {
				workingSession = sess.getLinkedNotebookSession(context,
						request.account.getNotebookProvider().getLinkedNotebookInfo(linkedNotebookGUID).linkedNotebook);
			} else if (!TextUtils.isEmpty(noteStoreURL)) {
				workingSession = sess.getSingleSession(noteStoreURL, lockedNoteGUID);
			} else if (!TextUtils.isEmpty(publicNoteURL)) {
				workingSession = sess.getSingleSessionForPublicNote(PublicNoteUrl.fromString(publicNoteURL));
			}
			// readResource streams the resource into the buffered temp file and returns its
			// length, which is both recorded in stats and returned.
			totalLength = workingSession.readResource(request.uri.toString(), os);
			long endTime = System.nanoTime();
			long totalTime = (endTime - startTime) / 1000000;
			stats.recordDownload(totalTime, totalLength);
			// Flush, sync, then close, so all bytes are on disk before the file is moved.
			os.flush();
			tempFileStream.getFD().sync();
			os.close();
			// Nulling the stream marks success, so the outer finally leaves the moved file alone
			// instead of deleting it.
			tempFileStream = null;
			File file = new File(request.localPath);
			try {
				// hold the edit lock of the note while the file is moved into place
				if (lockedNoteGUID != null) {
					EditLockManager.getInstance().lockEditing(lockedNoteGUID);
					tempFile.renameTo(file);
				} else {
					tempFile.renameTo(file);
				}
			}
			finally {
				// Unlocking in finally releases the lock even if lockEditing or the rename throws.
				if (lockedNoteGUID != null) {
					EditLockManager.getInstance().unlockEditing2(lockedNoteGUID);
				}
			}
		} finally {
			// A non-null stream here means something failed before the file was closed, so the
			// stream is closed and the partial temp file deleted before the exception propagates.
			if (tempFileStream != null) {
				try {
					tempFileStream.close();
				}
				catch (Throwable t) {}
				tempFile.delete();
			}
		}
		return totalLength;
	}

	/**
	 * Listeners and tags are parallel arrays, so listener i gets tags[i]. Only SOURCE requests
	 * call listeners, each cast to DownloadListener2 and given args {statusCode, source, request
	 * tag}, and all of them share one source object. A listener that throws is logged and the rest
	 * still run.
	 */
	void notifyListeners(DownloadRequest request, int status, int statusCode, Source is, long contentLength) {
		// get the listeners and notify
		Object[] listeners = request.getListeners();
		Object[] tags = request.getListenerTags();
		Uri uri = request.uri;
		for (int i = 0; i < listeners.length; i++) {
			try {
				if (request.type == DownloadRequest.Type.SOURCE) {
					((DownloadListener2)listeners[i]).onEvent(uri, status, tags[i], contentLength, new Object[] {statusCode, is, request.getTag()});
				}
			} catch (Exception e) {
				LOG.error("DownloadManager exception in notifying client," + Thread.currentThread().getName(), e);
			}
		}
		// The source is closed after every listener has returned, and the call is made even when
		// it is null on the failure path.
		okhttp3.internal.Util.closeQuietly(is);
	}
}
