/*
 * Keeps ink notebooks on disk under an InkStore directory in app-private or external storage, with
 * one "note<id>" folder per notebook holding each page's XML meta file plus its snapshot, data and
 * tdata files. The notebook list lives in memory and is written as a binary plist under the key
 * "pads" to storeMeta. That list is either loaded at construction or rebuilt from attachments
 * whose PNGs carry embedded page data. Page models are saved through a PageCache; after a save,
 * the page's rendered data is fetched via SnapshotRequestQueue into a .data file, and
 * listPageResources hands those files back as attachments. Notifications of info types 2 and 5
 * rewrite storeMeta, while open() deletes the whole directory.
 */
package app.notebook;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;

import app.graphics.BitmapFiles;
import app.graphics.IoUtils;
import app.graphics.StreamUtil;
import app.ink.InkException;
import app.pagefile.PageFileWriter;
import app.pagefile.PngPageCodec;
import bplist.BplistArray;
import bplist.BplistParser;
import bplist.BplistWriter;
import bplist.JsonNode;
import bplist.PlistDict;
import com.evernote.eninkcontrol.InkControlHost;
import com.evernote.eninkcontrol.model.DocumentModel;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.pageview.PageUpdater;
import logging2.TagLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class InkStore extends PageDataStore {
	
	/**
	 * Saves and loads page models; it keeps models whose asynchronous save is still pending, so
	 * loads see them before their file is written.
	 */
	private PageCache pageCache = null;
	
	/**
	 * Key under which the notebook array is stored in the storeMeta plist, read by loadStore and
	 * written by saveStore.
	 */
	private static String KEY_PAGES = "pads";
	
	/**
	 * Notebooks in order; a notebook's id is its position plus one, as both getPage and
	 * createRecord assume.
	 */
	private List<Notebook> pages = new ArrayList<Notebook>();
	
	/**
	 * Directory given by the caller; it decides internal versus external storage, and when set,
	 * listPageResources moves updated page data files into it.
	 */
	private String storeDir = null;
	
	/**
	 * True when storeDir does not start with the app's internal files path; getStoreDir then roots
	 * the store in external files storage.
	 */
	boolean external = false;
	
	/**
	 * Counter for unique temporary names, used both for the renamed store directory in open() and
	 * for temp meta files during import.
	 */
	private int nextId = 0;
	
	/**
	 * True only when the store is rebuilt from a non-null but empty attachment list.
	 */
	private boolean empty = false;
	
	/**
	 * A null attachment list restores the previous store from disk; any non-null list, even an
	 * empty one, wipes the store and rebuilds it from those attachments.
	 */
	public InkStore(InkControlHost host, List<Attachment2> attachments, String storeDir) throws Exception{
		super(host, 3);
		pageCache = new PageCache(this);
		this.storeDir = storeDir;
		if (this.storeDir == null) {
		  external = false;
		} else {
      external = !storeDir.startsWith(host.getContext().getFilesDir().getAbsolutePath());
		}
		if (attachments == null) {
      loadStore();      
		} else {
		  setStoreWithPages(attachments);
		}
	}
	
	/**
	 * Creates an empty model sized from the notebook's scale and type, persists its meta file and
	 * inserts the page at pageNo (callers pass -1 or 0); returns false on any failed step, before
	 * the notebook is changed.
	 */
	private boolean addBlankPage(Notebook nb, int pageNo, String name) {
		if (nb == null) {
			return false;
		}
    DocumentModel model = DocumentModel.create(new PUSizeF(nb.getScale(), nb.getType()));
    if (model == null) {
      return false;
    }
    model.setPageIndex(pageNo);
    NotebookPage page = addPage2(nb, model, pageNo, name);
    if (page == null) {
      return false;
    }
    nb.addPage(pageNo, page, false);
    return true;
	}
	
	/**
	 * Writes the model's meta file synchronously in the notebook's folder and wraps it in a
	 * NotebookPage, returning null if the file is not on disk afterwards; the notebook itself is
	 * not modified here, callers add the page.
	 */
	private NotebookPage addPage2(Notebook nb, DocumentModel model, int pageNo, String label) {
	  File metaFile = FileNames.metaFile(getPageDir(nb.idSeed, true), model.getName());
    // An old file is deleted first so the existence check after saving proves that this save wrote
    // it.
    if (metaFile.exists()) {
      metaFile.delete();
    }
    PageUpdater pu = new PageUpdater(model, nb.idSeed, null);
    // Passing immediately=true runs the save on this thread, which is why the file can be checked
    // right after.
    pageCache.savePage(pu, metaFile, true, null);
    if (!metaFile.exists()) {
      TagLogger.verbose("============= addPage(): meta file saving failed");
      return null;
    }
    return new NotebookPage(nb.idSeed, model, label, pageNo);
	}
	
	/**
	 * Snapshot (.shot) file path for a page label inside the folder of notebook pageId.
	 */
	public File getPageFile(long pageId, String label) {
	  return FileNames.shotFile(getPageDir(pageId, true), label);
	} 
	
  /**
   * Folder "note<id>" under the store directory, e.g. id 3 gives InkStore/note3; it is created
   * only when sharable is true, and every call here passes true.
   */
  File getPageDir(long timeStamp, boolean sharable) {
    File home = new File(getStoreDir(), "note" + timeStamp);
    if (sharable && !home.isDirectory()) {
      home.mkdirs();
    }
    return home;
  }

  File getStoreDir() {
    // Each call resolves and, if needed, recreates the root, so it reappears after open() has
    // deleted it.
    File output = external ? host.getContext().getExternalFilesDir(null) : host.getContext().getFilesDir();
    File home = new File(output, "InkStore");
    if (!home.isDirectory()) {
      home.mkdirs();
    }
    return home;
  }
  
  File getStoreMetaFile() {
    return new File(getStoreDir(), "storeMeta");
  }

  /**
   * Reads the "pads" array of notebook dictionaries from storeMeta, dropping notebooks with no
   * pages. A missing storeMeta, a missing page meta file or any parse error ends in open(), so a
   * failed load leaves an empty store rather than a partial list.
   */
  public synchronized void loadStore() {
    File metaFile = getStoreMetaFile();
    if (metaFile.exists()) {
      try {
        InputStream metaInput = new BufferedInputStream(new FileInputStream(metaFile), 8192);
        BplistArray pagesArr;
        try {
          // The root must be a dictionary and the entry an array; otherwise the ClassCastException
          // is caught below and the store is wiped.
          pagesArr = (BplistArray)((PlistDict)BplistParser.parse(metaInput,
              (int)metaFile.length(), false)).getNodeOrDefault(KEY_PAGES, null);
        }
        finally {
          metaInput.close();
        }
        if (pagesArr != null) {
          for (JsonNode node : pagesArr) {
            Notebook nb = new Notebook((PlistDict)node);
            if (nb.isEmpty()) {
              continue;
            }
            // a missing page meta file invalidates the whole store
            for (NotebookPage page : nb.getPages()) {
              if (!FileNames.metaFile(getPageDir(nb.getTimestamp(), true), page.getId()).exists()) {
                open();
                return;
              }
            }
            pages.add(nb);
          }
        }
      }
      catch (Exception e) {
        host.reportError(new InkException("openStore() caught exception", false, e));
        open();
      }
    }
    else {
      open();
    }
  }
	
  /**
   * Serializes every notebook into a temp file in the store directory, then replaces storeMeta by
   * deleting it and renaming the temp file; errors are reported to the host, not thrown.
   */
  private synchronized void saveStore() {
    // With no notebooks left, the directory is cleared instead of writing an empty list.
    if (pages.isEmpty()) {
      open();
      return;
    }
    try {
      PlistDict dict = new PlistDict();
      BplistArray pagesArr = new BplistArray();
      for (Notebook nb : pages) {
        pagesArr.add(nb.toData());
      }
      dict.putNode(KEY_PAGES, pagesArr);
      File ef = getStoreMetaFile();
      File tmpFile = File.createTempFile("TEMPSTORE", ".tempstore", getStoreDir());
      // If writing fails, the temp file is removed and the exception reaches the catch below, so
      // the old storeMeta stays in place.
      boolean saved = false;
      try {
        OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), 32768);
        try {
          if (!BplistWriter.write(dict, os)) {
            throw new RuntimeException("Store: save store error");
          }
        }
        finally {
          os.close();
        }
        saved = true;
      }
      finally {
        if (!saved) {
          tmpFile.delete();
        }
      }
      // Delete before rename because File.renameTo may fail when the target exists; between these
      // two steps no storeMeta exists.
      ef.delete();
      tmpFile.renameTo(getStoreMetaFile());
    }
    catch (Exception e) {
      host.reportError(new InkException("closeStore(): Exception caught", false, e));
    }
  }
  
  /**
   * Rebuilds notebook 1 from attachments: each attachment with a Uri is a PNG whose embedded page
   * data is expanded into a meta file, and each without one becomes a blank page. Throws
   * InkException on any failed expansion, rename or blank page, leaving the store partly built.
   */
  private void setStoreWithPages(List<Attachment2> origResources) throws Exception {
    empty = origResources != null && origResources.isEmpty();
    open();   // clears the pages, renames the store directory to a temporary name, and deletes it
    // All imported pages go into the folder of notebook id 1, the only notebook this method
    // creates.
    File pageDir = getPageDir(1, true);
    Notebook currentNotebook = null;
    int idx = 0;
    if (origResources != null && !origResources.isEmpty()) {
      for (Attachment2 r : origResources) {
        // Null-Uri attachments seen before the first real page only bump idx here; they are added
        // as blank pages once the notebook exists, further below.
        if (r.uri == null) {
          if (currentNotebook == null) {
            ++idx;
            continue;
          }
          // Once the notebook exists, a null-Uri attachment becomes a blank page passed index -1.
          if (!addBlankPage(currentNotebook, -1, "")) {
            throw new InkException("setStoreWithPageDataImages: Failed to add empty page", false);
          }
        }
        else {
  //        The data embedded in an image is converted into a meta data file
          InputStream is = host.getContext().getContentResolver().openInputStream(r.uri);
          // Temp names like tempMetaFile0, tempMetaFile1 keep successive expansions in the same
          // folder apart until each is renamed to its model name.
          String tmp = "tempMetaFile" + nextId++;
          boolean expanded;
          try {
            expanded = PngPageCodec.expandPageResources(is, pageDir, tmp);
          }
          finally {
            if (is != null) {
              is.close();
            }
          }
          if (!expanded) {
            TagLogger.verbose("=========== setStoreWithPageResources: PUPng.expandPageResource() returned false");
            throw new InkException("setStoreWithPageDataImages: PUPng.expandPageResource() returned false", false);
          }
          File metaFile = FileNames.metaFile(pageDir, tmp);
          if (!metaFile.exists()) {
            TagLogger.verbose("=========== setStoreWithPageDataImages: !meta.exists()");
            throw new InkException("setStoreWithPageDataImages: metadata file failed to be created", false);
          }
  //      Read the model to distinguish possibility of two insertions of the same page and give new ID for the latter:
          DocumentModel model = pageCache.loadPage(1, tmp, metaFile);
          // If the model's name would put its meta file anywhere but directly in pageDir, for
          // example a name with path separators, a random UUID replaces it and the file is
          // rewritten.
          if (!isFileInDir(pageDir, FileNames.metaFile(pageDir, model.getName()))) {
            model.setName(UUID.randomUUID().toString());
            pageCache.writePage(model, metaFile);
          }
          // The same page imported twice would share a name, so the later copy gets a fresh UUID
          // and both meta files survive.
          if (currentNotebook != null) {
            NotebookPage pi = currentNotebook.findPage(model.getName());
            if (pi != null) {
              model.setName(UUID.randomUUID().toString());
              pageCache.writePage(model, metaFile);
            }
          }
  //      Adjust model name and file name of image meta-data:
          if (!metaFile.renameTo(FileNames.metaFile(pageDir, model.getName()))) {
            TagLogger.verbose("=========== setStoreWithPageDataImages: meta.renameTo() failed");
            metaFile.delete();
            throw new InkException("setStoreWithPageDataImages: meta.renameTo() failed", false);
          }
    
          // The index passed is idx, the number of null-Uri attachments before the first real
          // page; it does not grow for later pages.
          NotebookPage page = new NotebookPage(1, model, "", idx);
          // Remembering the attachment lets listPageResources return it unchanged when no newer
          // data file exists.
          page.origResource = r;
          if (currentNotebook == null) {    // first page is being added to the store for the first time (the initialization phase)
            PointF notebookMeasures = model.getSize();
            currentNotebook = new Notebook();
            currentNotebook.idSeed = 1;
            currentNotebook.name = UUID.randomUUID().toString();
            // Size rounds half up, e.g. 612.5 x 791.4 becomes 613 x 791.
            currentNotebook.width = (int)(notebookMeasures.x+0.5f);
            currentNotebook.height = (int)(notebookMeasures.y+0.5f);
            pages.add(currentNotebook);
            // Inserts one blank page at index 0 for each leading null-Uri attachment, stopping at
            // the first attachment that has a Uri.
            for (Attachment2 mr : origResources) {
              if (mr.uri == null) {
                if (!addBlankPage(currentNotebook, 0, "")) {
                  throw new InkException("setStoreWithPageDataImages: Failed to add empty page", false);
                }
              }
              else {
                break;
              }
            }
          }
          currentNotebook.addPage(-1, page, false);
        }
      }
    }
    // Info type 5 makes the notifyPageUpdated override save storeMeta once the import is complete.
    notifyPageUpdated(0, null, 5);
  }  
  
  /**
   * Compares canonical paths, so ".." segments and symbolic links are resolved before deciding
   * whether the file sits directly in dir; a file in a subfolder gives false.
   */
  private static boolean isFileInDir(File dir, File file) throws IOException {
    File parent = file.getCanonicalFile().getParentFile();
    return parent != null && parent.equals(dir.getCanonicalFile());
  }
  
  private void notifyPageEvent(long pageId, String pageName, int infoType) {
    notifyPageUpdated(pageId, pageName, infoType);
  }
  
  /**
   * Asks SnapshotRequestQueue for the rendered resources of a page and stores the returned stream
   * as that page's .data file.
   */
  private void fetchPageData(long pageId, String pageName, boolean updateImmediately) {
    SnapshotRequestQueue.updatePageResources(host, pageId, pageName, false, updateImmediately, new SnapshotRequestQueue.Listener() {

      @Override
      public void onStreamReady(long id, String name, InputStream is) {
        // Info type 2 also rewrites storeMeta through the notifyPageUpdated override.
        notifyPageUpdated(id, name, 2);
      }

      @Override
      public void onStreamReadyWithFlags(long id, String name, boolean png, boolean background, InputStream is) {
        // Results for a notebook or page that no longer exists are dropped without writing
        // anything.
        Notebook nb = (Notebook)InkStore.this.getPage(id);
        if (nb == null) {
          return;
        }
        NotebookPage pi = nb.findPage(name);
        if (pi == null) {
          return;
        }
        // The path records whether PNG or JPEG bytes follow, and the dirty flag mirrors the
        // background flag, which listPageResources uses to skip pages when only exportable ones
        // are wanted.
        pi.setPath(png ? "image/png" : "image/jpeg");
        pi.setDirty(background);
        File gotPageFile = InkStore.this.getPageDataFile(id, name);
        if (gotPageFile == null) {
          return;
        }
        try {
          OutputStream os = new BufferedOutputStream(new FileOutputStream(gotPageFile), 16384);
          try {
            StreamUtil.copy(is, os, -1, new byte[2048]);
          }
          finally {
            os.close();
          }
        }
        catch (IOException e) {
          TagLogger.verbose(e);
          // A partly written file is removed so listPageResources does not hand it out.
          gotPageFile.delete();
        }
      }

      @Override
      public void onFailed(long pageId, String pageName) {
      }
    });
  }

	/**
	 * Thumbnails are not kept by this store: no file is returned and saving always reports false.
	 */
	@Override
	public File getThumbnailFile(long id, String pageName) {
	  return null;
	}
	
	@Override
	public boolean saveThumbnail(long id, String pageName, Bitmap bitmap) {
	  return false;
	}

  /**
   * Only logs; the stream is not read here.
   */
  @Override
  public void writeStream(PageResource res, InputStream is) throws Exception {
    TagLogger.verbose("=========== addNewPageRes: ");
  }

  @Override
  public PageResource newResourceRecord() {
    return null;
  }

  /**
   * Creates and persists a page for a new model in notebook pageId at position cacheId, then
   * notifies with info type 2, which saves storeMeta; returns false when the notebook id is
   * unknown or the meta file could not be written.
   */
  @Override
  public boolean checkPageData(long pageId, DocumentModel model, int cacheId, String key, boolean autoNew) {
    Notebook nb = (Notebook)getPage(pageId);
    if (nb == null) {
      return false;
    }
    NotebookPage pi = addPage2(nb, model, cacheId, key);
    if (pi == null) {
      return false;
    }
    nb.addPage(cacheId, pi, autoNew);
    notifyPageEvent(nb.idSeed, pi.getId(), 2);
    return true;
  }

  /**
   * Clears the in-memory list and deletes the store directory; renaming it first, e.g. to
   * .../InkStore0, frees the InkStore name so getStoreDir can recreate it at once. Notifies with
   * info type 6, which does not save storeMeta.
   */
  @Override
  public void open() {
    pages.clear();
    File od = getStoreDir();
    if (od.exists()) {
      String tmp = od.getAbsolutePath() + nextId++;
      od.renameTo(new File(tmp));
      IoUtils.deleteTree(new File(tmp), true);
    }
    notifyPageUpdated(0, null, 6);
  }

  @Override
  public void close() {
    saveStore();
  }

  /**
   * Appends a new notebook without pages whose id is the list size plus one, e.g. the third
   * notebook gets id 3, matching getPage; only blank pages notify, and that notification saves
   * storeMeta.
   */
  @Override
  public PageInfo createRecord(String displayName, PUSizeF pageSize, boolean isBlankPage) {
    Notebook result = new Notebook();
    result.idSeed = pages.size()+1;
    result.name = UUID.randomUUID().toString();
    result.width = (int)(pageSize.x+0.5f);
    result.height = (int)(pageSize.y+0.5f);
    pages.add(result);
    if (isBlankPage) {
      notifyPageEvent(result.idSeed, null, 2);
    }
    return result;
  }
  
  @Override
  void notifyPageUpdated(long pageId, String pageName, int infoType) {
    super.notifyPageUpdated(pageId, pageName, infoType);
    if (infoType == 2 || infoType == 5) {
      saveStore();
    }
  }

  @Override
  public List<PageInfo> listRecords() {
    // A new list, so adding or removing entries does not change the store's own list.
    return new ArrayList<PageInfo>(pages);
  }

  @Override
  public List<Attachment2> listPageResources(boolean exportableOnly) {
    // Only the first notebook, id 1, is exported, matching the folder used by setStoreWithPages.
    if (pages.size() <= 0) {
      return null;
    }
    Notebook nb = pages.get(0);
    ArrayList<PageResource> pl = nb.copyPages(true);
    if (pl.size() < 1) {
      return null;
    }
    ArrayList<Attachment2> result = new ArrayList<Attachment2>();
    boolean touched = false;
    for (PageResource res : pl) {
      // Pages marked dirty are left out when exportableOnly is set.
      if (exportableOnly && res.isDirty()) {
        continue;
      }
      File pif = getPageDataFile(1, res.getId());
      Attachment2 sourceResource = ((NotebookPage)res).origResource;
      String origName = sourceResource != null ? sourceResource.name : null;
      // A fetched .data file takes precedence over the original attachment.
      if (pif.exists()) {
        // Use or create Uri to file which provides image data.
        if (storeDir != null) {
          File od = new File(storeDir);
          // Skips this page if storeDir is not a directory and either exists as a file or cannot
          // be created.
          if (!od.isDirectory() && (od.exists() || !od.mkdir())) {
            TagLogger.verbose("=========== getPageImages: external dir can not be created: " + storeDir);
            continue;
          }
          try {
            // The data file is moved, not copied, into storeDir under a unique temp name, so the
            // next call finds no .data file and returns this new attachment through origResource.
            File outFile = File.createTempFile("UpdatedInkFile", "", new File(storeDir));
            if (!pif.renameTo(outFile)) {
              TagLogger.verbose("=========== getPageImages: error while page file renaming: ");
              continue;
            }
            ((NotebookPage)res).origResource = new Attachment2(origName, Uri.fromFile(outFile), ((NotebookPage)res).mime, null);
            result.add(((NotebookPage)res).origResource);
          }
          catch (IOException e) {
            host.reportError(new InkException("getPageDataImages caught exception", false, e));
            continue;
          }
        }
        else {
          result.add(((NotebookPage)res).origResource = new Attachment2(origName, Uri.fromFile(pif), ((NotebookPage)res).mime, null));
        }
        // Set only when an attachment was replaced, so storeMeta is saved just in that case.
        touched = true;
      }
      else {
        if (sourceResource != null) {
          result.add(sourceResource);
        }
        else {
          TagLogger.verbose("=========== getPageImages: no image for page: " + res.getId());
        }
      }
    }
    if (touched) {
      saveStore();
    }
    // An empty result is reported as null, like the no-notebook and no-page cases.
    return result.isEmpty() ? null : result;
  }

  @Override
  public List<PageResource> listResourceRecords(long nepositoryId, boolean readOnly) {
    Notebook nb = (Notebook)getPage(nepositoryId);
    if (nb == null) {
      return null;
    }
    return nb.copyPages(readOnly);
  }

  /**
   * Combines a page snapshot with its meta XML into a .tdata file by appending the meta bytes and
   * the page template JSON to the snapshot PNG. Returns null if either input is missing, on any
   * exception, or if no .tdata file results; the snapshot is deleted once writing finishes without
   * exception.
   */
  @Override
  public File generateResourceFile(long pageId, DocumentModel model, File snapshotFile) {
    if (!snapshotFile.exists()) {
      TagLogger.verbose("============= generateResourceDataFileForPage(): snapsshot file for page does not exist; snapshotFile=" + snapshotFile.getName());
      return null;
    }
    File pageDir = getPageDir(pageId, true);
    File metaFile = FileNames.metaFile(pageDir, model.getName());
    if (!metaFile.exists()) {
      TagLogger.verbose("============= generateResourceDataFileForPage(): meta file for page does not exist; metaFile=" + metaFile.getName());
      return null;
    }
    Map<UUID, File> rescFileMap = new HashMap<UUID, File>();
    File resFile = FileNames.tdataFile(pageDir, model.getName());
    try {
      byte[] buffer = new byte[8192];
      // The whole meta file is buffered in memory because it is embedded as one byte array.
      ByteArrayOutputStream os = new ByteArrayOutputStream(8192);
      InputStream metaInput = new BufferedInputStream(new FileInputStream(metaFile), 8192);
      try {
        StreamUtil.copy(metaInput, os, -1, buffer);
      }
      finally {
        metaInput.close();
      }
      os.flush();
      byte[] metaPackBuf = os.toByteArray();
      if (rescFileMap.size() == 0) {
        PngPageCodec.appendPageData(snapshotFile, metaPackBuf, model.getPageTemplate().toJson(), resFile);
      }
      else {
        PageFileWriter.writePagesFile(pageDir, snapshotFile, metaPackBuf, rescFileMap, resFile);
      }
    }
    catch (Exception e) {
      TagLogger.warn(e, "============= generateResourceDataFileForPage(): exception while createPageResourceFile");
      host.reportError(new InkException("generateResourceDataFileForPage(): exception while createPageResourceFile", false, e));
      return null;
    }
    snapshotFile.delete();
    if (!resFile.exists()) {
      return null;
    }
    else {
      return resFile;
    }
  }

  @Override
  public DocumentModel loadPageModel(long pageId, String pageName) {
    // Goes through PageCache, so a model still being saved asynchronously is returned from memory
    // instead of from a partly written file.
    File metaFile = FileNames.metaFile(getPageDir(pageId, true), pageName);
    return pageCache.loadPage(pageId, pageName, metaFile);
  }

  /**
   * Marks the page dirty when its model has a background, saves its meta file synchronously or on
   * a background thread, and after the save notifies info type 3 and fetches fresh page data; with
   * updateImmediately false, that callback runs on the save thread.
   */
  @Override
  public void refreshPage(final PageUpdater pu, boolean key, final boolean updateImmediately) {
    System.nanoTime();
    final long pageId = pu.pageId;
    final String pageName = pu.model.getName();
    Notebook nb = (Notebook)getPage(pageId);
    if (nb != null) {
      NotebookPage page = nb.findPage(pageName);
      if (page != null) {
        page.setDirty(pu.model.hasBackground());
      }
    }
    File metaFile = FileNames.metaFile(getPageDir(pageId, true), pageName);
    pageCache.savePage(pu, metaFile, updateImmediately, new PageCache.Callback() {

      @Override
      public void onSaved(boolean flushed) {
        notifyPageUpdated(pageId, pageName, 3);
        fetchPageData(pageId, pageName, updateImmediately);
      }
    });
  }

  @Override
  public File saveSnapshot(long pageId, String pageName, Bitmap bitmap, boolean savePngOnly) {
    File output = getPageFile(pageId, pageName);
    if (!BitmapFiles.save(bitmap, output, savePngOnly)) {
      return null;
    }
    return output;
  }

  /**
   * Only records pageId as the notebook's current page; nothing is deleted from disk here.
   */
  @Override
  public void deleteResource(PageInfo pageInfo, String pageId) {
    Notebook nb = (Notebook)pageInfo;
    nb.currentPageId = pageId;
  }

  /**
   * Ids are one-based positions in pages, e.g. id 1 is index 0; ids of 0, negative or beyond the
   * list give null.
   */
  public PageInfo getPage(long pageId) {
    long idx = pageId-1;
    if (idx < 0 || idx >= pages.size()) {
      return null;
    }
    return pages.get((int)idx);
  }


  /**
   * Page data written by fetchPageData, named "<pageName>.data" in the notebook folder.
   */
  File getPageDataFile(long pageId, String pageName) {
    return new File(getPageDir(pageId, true), pageName + ".data");
  }
}
