/*
 * Callback that receives a download's URI, status, listener tag, content length and an array of
 * extra arguments.
 */
package app.download;

import android.net.Uri;

public interface DownloadListener2 {
	void onEvent(Uri uri, int status, Object tag, long totalBytes, Object[] args);
}
