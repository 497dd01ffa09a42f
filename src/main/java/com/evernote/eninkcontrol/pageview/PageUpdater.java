/*
 * Links a page's document model to its view controller by recording edits as PageProperties on an
 * UndoManager and keeping stroke copies plus a merged dirty rect for drawing. History pushes run
 * under a fair read-write lock. The pending list and dirty rect are guarded by synchronizing on
 * pendingStrokes instead. Each lock call must be paired with its unlock. After each commit the
 * views refresh, and the view's layout manager is released when the model has no background.
 */
package com.evernote.eninkcontrol.pageview;

import android.graphics.Matrix;

import com.evernote.eninkcontrol.model.DocumentModel;
import com.evernote.eninkcontrol.model.Element2;
import com.evernote.eninkcontrol.model.PageEdit;
import com.evernote.eninkcontrol.model.PageProperties;
import com.evernote.eninkcontrol.model.PageRange;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.Stroke;
import com.evernote.eninkcontrol.model.UndoManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PageUpdater {

  private PageViewController pageView;

  public DocumentModel     model;
  UndoManager              history;
  public long              pageId;
  public int               pageNo         = 0;
  /**
   * Fair mode hands the lock to waiting threads roughly in arrival order, so readers cannot starve
   * a writer.
   */
  ReadWriteLock            lock             = (ReadWriteLock) new ReentrantReadWriteLock(true);

  /**
   * Also serves as the monitor guarding dirtyRect.
   */
  private List<Element2>  pendingStrokes = new ArrayList<Element2>();
  /**
   * Null means no area is pending; addDirtyRect grows it and takeDirtyRect hands it out and resets
   * it.
   */
  public PURectF           dirtyRect;

  public class Marker {
  }

  public Marker pendingToken;

  public PageUpdater(DocumentModel model, long pageId, PageViewController view) {
    this(model,pageId,view,false);
  }

  public PageUpdater(DocumentModel model, long pageId, PageViewController view, boolean refreshCache) {
    pageView = view;
    this.model = model;
    this.pageId = pageId;
    
    this.history = new UndoManager(pageView);
    
    if (refreshCache)
      this.refreshStrokes();
  }

  /**
   * Returns null when the model is not loaded or has no attachments, and callers then push
   * nothing.
   */
  private PageProperties buildUpdate(long timestamp) {
    // build a new history record
    PageProperties update = null;
    
    if (!model.isLoaded())
      return null;
    
    HashSet<String> available = new HashSet<String>();
    List<PageEdit> attachments = model.findAttachments(available);
    
    if (attachments.size() > 0) {
      
      update = new PageProperties();
      update.setAttachments(attachments);
      update.setTimestamp(timestamp);
    }
    
    return update;
  }

  /**
   * Passes a stroke and its page range on to the page view controller.
   * 
   * @param stroke
   *          current stroke
   * @param range
   *          page range of the stroke
   */
  public void handleEvent(Stroke stroke, PageRange range) {
    pageView.addModelToPage(this, stroke, range);
  }

  public boolean canUndo() {
    return history != null ? history.canUndo() : false;
  }

  public boolean canRedo() {
    return history != null ? history.canRedo() : false;
  }

  /**
   * Releases the page view manager when the model has no background.
   */
  void notifyPageChanged() {
    if (this.model != null && !this.model.hasBackground()) {
      PageViewManager manager = pageView.pageLayout;
      if (manager != null) {
        manager.release();
      }
    }
  }


  public void discard()
  {
    if (history != null)
    {
      history.clearUndo();
    }
  }


  public void undo() {
    history.undo();
  }

  public void redo() {
    history.redo();
  }

  /**
   * Building and pushing share one write-lock hold, released in finally even if building throws.
   * The notification runs after release, even when nothing was pushed.
   */
  public void commitUpdate(long timestamp) {

    this.lockWrite();
    PageProperties update = null;
    
    try {
      update = buildUpdate(timestamp);
      if (update != null)
        this.pushUpdate(update);
    }
    finally {
      this.unlockWrite();
    }

    notifyPageChanged();
  }

  /**
   * Builds a history record carrying the given title, tags and transform and pushes it.
   */
  void updateStrokeData(long timestamp, String comment, boolean enabled, Set<String> tags,
      Matrix transform) {
    
    this.lockWrite();
    PageProperties update = null;
    
    try {
      update = buildUpdate(timestamp);
      if (update != null)
      {
        update.setTitle(comment);
        update.setEnabled(enabled);
        // Tags are recorded only for enabled updates, while the title, flag and transform are
        // always set.
        if (enabled)
          update.setTags(tags);
        update.setTransform(transform);
        this.pushUpdate(update);
      }
    }
    finally {
      this.unlockWrite();
    }

    notifyPageChanged();
  }

  /**
   * Replaces the contents of the caller's list with the pending strokes, leaving the pending list
   * intact. It returns the merged rect and resets it, so each dirty area is handed out once, and a
   * null result means nothing changed.
   */
  public PURectF takeDirtyRect(List<Element2> strokes) {
    PURectF result = null;

    synchronized (pendingStrokes) {
      strokes.clear();
      strokes.addAll(pendingStrokes);
      result = this.dirtyRect;
      this.dirtyRect = null;
    }

    return result;
  }

  public void lockRead(){
    this.lock.readLock().lock();
  }
  
  public void lockWrite() {
    this.lock.writeLock().lock();
  }

  

  public void refreshStrokes() {
    
    synchronized(pendingStrokes) {

      pendingStrokes.clear();
      
      List<Element2> elements = model.getItems();
      
      // Iterating backwards leaves the pending list in reverse model order.
      for (int i = elements.size() - 1; i >= 0; i--) {
        Element2 element = elements.get(i);
        pendingStrokes.add(Element2.copy(element, Element2.CopyMode.copyStrokeRefs));
      }
    }
  }
  
  /**
   * Runs while commit callers hold the write lock, so refreshViews also runs under it.
   */
  void pushUpdate(PageProperties update) {
    history.push(update);
    pageView.refreshViews();
  }

  public void setEnabled(boolean b) {
    model.setDirty(b);
  }

  /**
   * Null clears the pending area. A full rect, or the first rect, is stored as a new PURectF built
   * from it, while later rects are unioned in, so (0,0,10,10) then (5,5,20,20) gives (0,0,20,20).
   */
  public void addDirtyRect(PURectF rect) {
    synchronized (this.pendingStrokes) {
      if (rect == null) {
        dirtyRect = null;
        return;
      }
      if (dirtyRect == null || rect.isFull())
        dirtyRect = new PURectF(rect);
      else
        dirtyRect.union(rect);
    }
  }

  public void unlockRead(){
    lock.readLock().unlock();
  }
  
  public void unlockWrite() {
    lock.writeLock().unlock();
  }
}
