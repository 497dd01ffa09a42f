/*
 * Saves page models as XML meta files, either on the caller's thread or on a new thread per save,
 * and loads them back with a SAX reader. While an asynchronous save is pending, its PageUpdater
 * stays in openPages, so loadPage returns that in-memory model instead of reading a file that may
 * still be being written. Each save runs under the updater's write lock and then calls the
 * optional Callback with the write result. Errors are reported to the owning store's host.
 */
package app.notebook;

import android.util.Xml;

import app.ink.InkException;
import com.evernote.eninkcontrol.model.DocumentModel;
import com.evernote.eninkcontrol.pageview.PageUpdater;
import logging2.TagLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

public class PageCache {
  
  public interface Callback {
    void onSaved(boolean flushed);
  }
  
  /**
   * Thread that starts itself from its constructor; it holds the write lock around the save and
   * removes the updater from openPages afterwards, so later loads read the file.
   */
  class SaveThread extends Thread {
    
    PageUpdater updater = null;
    File file = null;
    PageCache cache = null;
    Callback callback = null;

    public SaveThread(PageCache cache, PageUpdater pu, File file, Callback cb) {
      updater = pu;
      this.file = file;
      this.cache = cache;
      this.callback = cb;
      start();
    }
    
    @Override
    public void run() {
      updater.lockWrite();
      try {
        PageCache.this.saveAndRelease(updater, file, callback);
        cache.removePage(updater);
      }
      finally {
        updater.unlockWrite();
      }
    }
  }
  
  public PageCache(PageDataStore s) {
    owner = s;
  }
  
  /**
   * Keys are plain concatenation, e.g. page 1 and name "abc" give "1abc".
   */
  private static String joinKey(String path, String prikey) {
    return path + prikey;
  }
  
  /**
   * Bookkeeping for page revisions in progress.
   */
  private ArrayList<PageUpdater> openPages = new ArrayList<PageUpdater>();
  
  private PageDataStore owner = null;
  
  /**
   * Writes under the updater's write lock, then calls the callback outside the lock with whether
   * writePage succeeded.
   */
  private void saveAndRelease(PageUpdater pu, File file, Callback callback) {
    pu.lockWrite();
    boolean flushed = false;
    try {
      flushed = writePage(pu.model, file);
    }
    finally {
      pu.unlockWrite();
    }
    Callback c = callback;
    if (c != null) {
      c.onSaved(flushed);
    }
  }
  
  /**
   * A model with a pending save is returned first; otherwise the file is parsed, and the result is
   * null when the file is null or missing or parsing fails.
   */
  public DocumentModel loadPage(long pageId, String pageName, File file) {
    String key = joinKey(Long.toString(pageId), pageName);
    synchronized (this) {
      for (PageUpdater pu : openPages) {
        if (key.equals(joinKey(Long.toString(pu.pageId), pu.model.getName()))) {
          return pu.model;
        }
      }
    }
    DocumentModel result = null;
    if (file != null && file.exists()) {
      System.nanoTime();
      try {
        XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        // external entities are never resolved
        xmlReader.setEntityResolver(new EntityResolver() {
          @Override
          public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
          }
        });
        InputStream is = new BufferedInputStream(new FileInputStream(file), 16384);
        try {
          DocumentModel model = DocumentModel.load(xmlReader, is);
          result = model;
        }
        finally {
          is.close();
        }
      }
      catch (Exception e) {
        owner.host.reportError(new InkException("Failed to read page : " + file.getAbsolutePath(), false, e));
      }
    }
    return result;
  }
  
  synchronized void removePage(PageUpdater pu) {
    openPages.remove(pu);
  }
  
  public void savePage(PageUpdater pu, File output, boolean immediately, Callback cb) {
    if (immediately) {
      saveAndRelease(pu, output, cb);
    }
    else {
      saveAsync(pu, output, cb);
    }
  }
  
  /**
   * The updater is registered before the thread starts, so a loadPage right after this call finds
   * the pending model.
   */
  synchronized void saveAsync(PageUpdater pu, File output, final Callback cb) {
    openPages.add(pu);
    new SaveThread(this, pu, output, cb);
  }
  
  /**
   * Returns false if the file cannot be opened or serialization fails, closing the stream before
   * the error reaches the outer catch; a failure on the final close is reported but the result
   * stays true.
   */
  public boolean writePage(DocumentModel model, File output) {
    OutputStream os;
    try {
      os = new BufferedOutputStream(new FileOutputStream(output), 16384);
      try {
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(new OutputStreamWriter(os));
        serializer.startDocument("UTF-8", Boolean.TRUE);
        model.writeXml(serializer);
        serializer.endDocument();
        os.flush();
      }
      catch (Throwable t) {
        os.close();
        throw t;
      }
    }
    catch (Exception e) {
      TagLogger.verbose("============= saveNotebookPage(): pageName:" + model.getName() + " exception:", e);
      owner.host.reportError(new InkException("saveNotebookPage(): pageName:" + model.getName() + " exception:", false, e));
      return false;
    }
    try {
      os.close();
    }
    catch (Exception e) {
      TagLogger.verbose("============= saveNotebookPage(): pageName:" + model.getName() + " exception:", e);
      owner.host.reportError(new InkException("saveNotebookPage(): pageName:" + model.getName() + " exception:", false, e));
    }
    return true;
  }
}
