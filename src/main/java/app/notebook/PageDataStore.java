/*
 * Defines the storage contract for page records, page models, snapshot and thumbnail files, and
 * page resources, with concrete subclasses supplying the persistence. The base class keeps the
 * host and a mode value. It also provides a helper that forwards page-change masks to the host's
 * document listeners, which the snapshot worker calls after writing page files.
 */
package app.notebook;

import android.graphics.Bitmap;

import com.evernote.eninkcontrol.InkControlHost;
import com.evernote.eninkcontrol.model.DocumentModel;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.pageview.PageUpdater;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * Storage of page records, page models, snapshots, thumbnails and resources.
 */
public abstract class PageDataStore {

	InkControlHost host;
	int mode;

	protected PageDataStore(InkControlHost host, int mode) {
		super();
		this.host = host;
		this.mode = mode;
	}

	/**
	 * Passes only the page id and mask to the document's listeners, and does nothing when the host
	 * or its document is null.
	 */
	void notifyPageUpdated(final long pageId, final String key, final int mask) {
		if (host != null) {
			NotebookController doc = host.getDocument();
			if (doc != null)
				doc.notifyListeners(pageId, mask);
		}
	}

	/**
	 * Only a mode value of exactly 1 counts as single mode.
	 */
	public boolean isSingleMode() {
		return mode == 1;
	}

	public abstract void open();

	public abstract void close();

	public abstract List<PageInfo> listRecords();
	/**
	 * No-op by default, so subclasses override it only when they track view size.
	 */
	public void onSizeChanged(final int w,  final int h) {
	}

	public abstract PageInfo createRecord(String title, PUSizeF psize, boolean persist);

	public abstract boolean saveThumbnail(long pageId, String key, Bitmap thumbnail);

	public abstract File getThumbnailFile(long pageId, String key);

	public abstract DocumentModel loadPageModel(long pageId, String key);

	public abstract File saveSnapshot(long pageId, String key, Bitmap src, boolean png);

	public abstract boolean checkPageData(long pageId, DocumentModel pm, int extra, String tag, boolean embedd);

	public abstract void refreshPage(PageUpdater ui, boolean full, boolean sync);

	public abstract PageResource newResourceRecord();
	public abstract void writeStream(PageResource rec, InputStream in) throws Exception;
	public abstract File generateResourceFile(
			long pageId, DocumentModel pm, File dataFileSrc);
	public abstract void deleteResource(PageInfo prec, String path);

	public abstract List<PageResource> listResourceRecords(long pageId, boolean embedd);

	public abstract List<Attachment2> listPageResources(boolean embedd);
}
