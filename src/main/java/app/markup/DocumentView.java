package app.markup;

import android.graphics.PointF;

import com.evernote.skitchkit.models.DaltetroDomDocument;

import daltetro.transform.FitMatrix;

/**
 * Lookups take a position as a single int, while visibility, focus, zoom and hit tests use float
 * coordinates. findHitIndex declares an unchecked exception, so the compiler does not force
 * callers to catch it.
 */
public interface DocumentView {

  /**
   * Gets the document at this position.
   */
  DaltetroDomDocument getDocumentAt(int screenPoint);

  /**
   * Gets the node matrix at this screen position.
   */
  FitMatrix getNodeAt(int screenPoint);

  /**
   * Gets the page node matrix at this page point.
   */
  FitMatrix getPageNode(int pagePoint);

  /**
   * Returns true if this point is currently on screen.
   */
  boolean isPointVisible(PointF point);

  /**
   * Sets the focus point.
   */
  void setFocusPoint(float x, float y);

  /**
   * Scroll this view dx and dy pixels.
   */
  void scrollBy(int dx, int dy);

  /**
   * Zooms the view so this rect is visible.
   */
  public void zoomToRect(float left, float top, float right, float bottom);

  /**
   * Gets the number of pages in the DocumentView
   */
  int getPageCount();

  /**
   * Finds the index of the node hit at this position.
   *
   * @throws IllegalArgumentException
   */
  int findHitIndex(float x, float y) throws IllegalArgumentException;
}
