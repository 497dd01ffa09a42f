/*
 * Contract for a download backend: run a request and return a count, stop, and report a priority.
 */
package app.download;

public interface Downloader {
	public long download(DownloadRequest request) throws Exception;
	public void stop();
	public int getPriority();
}
