/*
 * Groups page documents under one node and looks them up by page number through a lazily built map
 * from page number to document. indexChildren rebuilds the map from the child list. setChildren
 * calls it, and the other methods call it when no map exists yet. addPage appends to the children
 * and also updates the map. Annotation checks and clearing run over every indexed page.
 */
package com.evernote.skitchkit.models;

import android.annotation.SuppressLint;

import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import daltetro.style.ColorPreset;

public class DaltetroMultiPageDomDocumentImpl extends DaltetroDomNodeImpl implements DaltetroMultipageDomDocument {

  /**
   * Maps page number to document. It stays null until indexChildren runs over a non-null child
   * list. If two children share a page number, only the later one is kept here.
   */
  private Map<Integer, DaltetroDomDocument> mDocumentIndex;
  /**
   * Set once indexChildren has run, even if it found no children. After that, getNumberOfPages and
   * getPage stop retrying and report no pages.
   */
  private boolean mIndexHasRan;

  private void addDocumentToIndex(DaltetroDomDocument document) {
    if (document == null || document.getPageNumber() == null) {
      throw new IllegalArgumentException("Document can not have a null page number");
    }
    if (!isDocumentIndexed()) {
      indexChildren();
    }

    mDocumentIndex.put(document.getPageNumber(), document);
  }

  private boolean isDocumentIndexed() {
    return mDocumentIndex != null;
  }

  @Override
  public void acceptVisitor(DaltetroDomVisitor visitor) {
    // Multi-page documents are not visited
  }

  @Override
  public void addPage(DaltetroDomDocument document) {
    // The document is appended to the children first, so a lazily built index already includes it.
    // The put then keeps it keyed by its page number.
    getChildren().add(document);
    addDocumentToIndex(document);
  }

  @Override
  public void clearAnnotations() {
    // Reads the index, building it from the children first if needed.
    if (!isDocumentIndexed()) {
      indexChildren();
    }
    if (!isDocumentIndexed()) {
      return;
    }
    Iterator iterator = mDocumentIndex.values().iterator();
    while (iterator.hasNext()) {
      DaltetroDomDocument document = (DaltetroDomDocument) iterator.next();
      if (document.containsAnnotations()) {
        document.clearAnnotations();
      }
    }
  }

  @Override
  public boolean containsAnnotations() {
    if (!isDocumentIndexed()) {
      indexChildren();
    }
    if (!isDocumentIndexed()) {
      return false;
    }
    Iterator iterator = mDocumentIndex.values().iterator();
    while (iterator.hasNext()) {
      DaltetroDomDocument document = (DaltetroDomDocument) iterator.next();
      if (document.containsAnnotations()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public int getNumberOfPages() {
    if (!isDocumentIndexed()) {
      // A null index after a completed run means there was no child list.
      if (!mIndexHasRan) {
        indexChildren();
      } else {
        return 0;
      }
    }

    if (mDocumentIndex.size() == 0) {
      return 0;
    }

    int maxPage = 0;

    for (Iterator<Integer> pageNumberIterator = mDocumentIndex.keySet().iterator(); pageNumberIterator.hasNext();) {
      Integer pageNumber = pageNumberIterator.next();
      if (pageNumber > maxPage) {
        maxPage = pageNumber;
      }
    }

    // Page numbers count from zero, so the count is the highest number plus one. For example,
    // pages 0, 1 and 4 give 5, with gaps included.
    return maxPage + 1;
  }

  @Override
  public DaltetroDomDocument getPage(int pageNumber) {
    if (!isDocumentIndexed()) {
      if (!mIndexHasRan) {
        indexChildren();
      } else {
        return null;
      }
    }

    return mDocumentIndex.get(pageNumber);
  }

  @SuppressLint("UseSparseArrays")
  public void indexChildren() {
    mIndexHasRan = true;
    if (getChildren() == null) {
      return;
    }
    // The map is fresh, so documents removed from the children drop out of the index.
    mDocumentIndex = new HashMap<>();
    for (DaltetroDomNode node : getChildren()) {
      // Children that are not documents are left out of the index.
      if (node instanceof DaltetroDomDocument) {
        DaltetroDomDocument document = (DaltetroDomDocument) node;
        mDocumentIndex.put(document.getPageNumber(), document);
      }
    }
  }

  @Override
  public void setChildren(CopyOnWriteArrayList<DaltetroDomNode> children) {
    super.setChildren(children);
    // Replacing the children rebuilds the index. Children added straight to getChildren() instead
    // of through addPage are not indexed until the next rebuild.
    indexChildren();
  }

  @Override
  public ColorPreset getColor() {
    return null;
  }

  @Override
  public boolean isSelectable() {
    return false;
  }
}
