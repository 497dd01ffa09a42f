package app.download;

import android.content.ContentValues;
import android.net.Uri;

import com.evernote.client.Account2;
import com.evernote.publicinterface.ScannableUris;

import logging2.TagLogger;

/**
 * Download state of an account's notebooks: the "downloaded" flag that tells whether all of a
 * notebook's notes and resources are on the device.
 */
public class DownloadStats {

    protected static final TagLogger LOG = TagLogger.forClass(DownloadStats.class);

    private final Account2 account;

    protected DownloadStats(Account2 account) {
        this.account = account;
    }

    public static DownloadStats forAccount(Account2 account) {
        return new DownloadStats(account);
    }

    private long downloadCount;
    private long totalTimeMs;
    private long totalBytes;

    /**
     * Adds one finished transfer: how long it took and how many bytes it wrote (0 when the bytes
     * were handed on rather than counted).
     */
    public synchronized void recordDownload(long timeMs, long bytes) {
        downloadCount++;
        totalTimeMs += timeMs;
        totalBytes += bytes;
        LOG.debug("recordDownload(): " + timeMs + "ms " + bytes + " bytes; total " + downloadCount
                + " downloads, " + totalBytes + " bytes in " + totalTimeMs + "ms");
    }

    /**
     * Called before a note with resources still to download leaves its notebook: the notebook is
     * marked as not downloaded, so its download state is worked out again.
     */
    public void resetResourceDownloads(String noteGuid, String notebookGuid, boolean linked) {
        LOG.debug("resetResourceDownloads(): note " + noteGuid + " notebook " + notebookGuid);
        ContentValues values = new ContentValues();
        values.put("downloaded", Boolean.FALSE);
        Uri uri = linked ? ScannableUris.LinkedNotebooks.linkedNotebooksUri : ScannableUris.Notebooks.notebooksUri;
        account.getSyncClock().update(uri, values, "guid=?", new String[]{notebookGuid});
    }
}
