package app.download;

import android.net.Uri;

import com.evernote.client.Account2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One download for a Downloader: what to fetch (type and uri), for which account, where to write
 * it, extra parameters, and the listeners told about its progress, each with its own tag.
 */
public class DownloadRequest {

	public enum Type {
		/** a note resource, read through the note store */
		RESOURCE,
		/** an image decoded into request.result */
		BITMAP,
		/** the response stream handed to the listeners */
		SOURCE,
		/** any URL, written to localPath */
		EXTERNAL_URL
	}

	public final Type type;
	public final Uri uri;
	public final Account2 account;
	public final String localPath;
	public final Map<String, Object> extras = new HashMap<>();
	/** the downloaded object, for types that produce one (BITMAP) */
	public Object result;
	/** Queue order: higher priority first, then lower sequence (submission order). */
	public int priority;
	public int sequence;

	private final List<DownloadListener2> listeners = new ArrayList<>();
	private final List<Object> listenerTags = new ArrayList<>();
	private Object tag;
	private String contentType;

	public DownloadRequest(Type type, Uri uri, Account2 account, String localPath) {
		this.type = type;
		this.uri = uri;
		this.account = account;
		this.localPath = localPath;
	}

	public DownloadRequest putExtra(String key, Object value) {
		extras.put(key, value);
		return this;
	}

	public synchronized void addListener(DownloadListener2 listener, Object listenerTag) {
		listeners.add(listener);
		listenerTags.add(listenerTag);
	}

	public synchronized Object[] getListeners() {
		return listeners.toArray();
	}

	/**
	 * The tags in the order of getListeners.
	 */
	public synchronized Object[] getListenerTags() {
		return listenerTags.toArray();
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
}
