/*
 * Computes where a document page sits inside a view and the matrices that map document coordinates
 * to view pixels. Subclasses describe a container through computePageBounds; updateLayout calls
 * it, fits the page by layoutMode, and then derives notebookRect, shifted tool rects, normalized
 * rects, matrices, screenRect and pixelSize into public fields. hitTest and copyPageRects read
 * that stored state, so they reflect the last updateLayout call.
 */
package com.evernote.eninkcontrol.pageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import com.evernote.eninkcontrol.R;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.PUSizeF;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class PageLayout {

  /**
   * LAYOUT_CENTER fits the whole page into the inner area keeping aspect; LAYOUT_TOP fills the
   * inner width and lets the height follow.
   */
  int         layoutMode           = LAYOUT_CENTER;
  public int  backgroundResId;
  /**
   * Starting at -1 keeps the first updateLayout call from matching a real view size, so it takes
   * the full path.
   */
  public int  viewWidth            = -1;
  public int  viewHeight           = -1;
  public float pixelSize;
  public Rect notebookRect         = new Rect();
  public Rect pageRect             = new Rect();
  public Rect screenRect           = new Rect();
  public PUSizeF  docSize             = new PUSizeF();
  /**
   * Holds the isPortrait argument of the last updateLayout, forced to false when not rotatable;
   * true selects the rotated matrices.
   */
  public boolean landscape;
  Context     context;
  public Matrix pageMatrix         = new Matrix();     // maps document coordinates to the view
  public Matrix inverseMatrix      = new Matrix();     // inverse of pageMatrix

  public Matrix  pageOffsetMatrix  = new Matrix();     // places the page origin in the view
  public Matrix  scaleMatrix       = new Matrix();     // scales and flips the document's y axis
  /**
   * In top mode without rotation, a page whose height plus margins exceeds this multiple of the
   * view height is narrowed; zero or less disables the cap.
   */
  float          maxHeightRatio    = 2.0f;
  /**
   * Filled by computePageBounds in container units, then shifted in place into view coordinates by
   * updateLayout.
   */
  public Map<String,Rect>  pageToolRects = new HashMap<String,Rect>();
  /**
   * updateLayout stores the extent along the document height in pageWidth and the extent along the
   * document width in pageHeight.
   */
  public int     pageWidth;
  public int     pageHeight;

  public int          textureResId      = R.raw.lined_texture;
  public PURectF      normalizedRect    = new PURectF();
  public PURectF      normalizedNotebookRect    = new PURectF();

  boolean  rotatable = true;

  public enum PointArea {
    ptOverPage, ptOverOutLeft, ptOverOutRight, ptOverOutUp, ptOverOutDown, ptOverUnknown;
  }

  public static final int LAYOUT_CENTER = 1;
  public static final int LAYOUT_TOP = 2;

  public PageLayout(Context context) {
    this.context = context;
  }

  public abstract void computePageBounds(boolean isPortrait, Point viewSize,
                                Rect paddings, Rect extents, Map<String,Rect>  pageToolRects);
  

  /**
   * Shrinks the caller's size object by the container margins. For example, a 128 container with
   * inner rect left 10 and right 118 reduces x by 10 + 10 = 20.
   */
  public void adjustForMargins(PUSizeF docSize, boolean isPortrait) {
    Point viewSize = new Point();
    
    Rect insets = new Rect();
    this.computePageBounds(isPortrait, viewSize, insets, new Rect(), null);

    // compute margins and adjust the size accordingly
    int contX = viewSize.x;
    int contY = viewSize.y;
    int offsetX = insets.left;
    int offsetY = insets.top;
    // insets holds the inner rect, so these are the right and bottom margins
    int right = contX - insets.right;
    int bottom = contY - insets.bottom;
    docSize.x -= offsetX + right;
    docSize.y -= offsetY + bottom;

  }

  /**
   * Moves only edges lying past the extents origin, so edges before it stay put while the others
   * follow the grown right or bottom side. With extents (60,60) the rect (20,40,61,60) moves just
   * its right edge. Empty rects are left as they are.
   */
  void  shiftRect(Rect rect, Rect extents, int offsetX, int offsetY) {
    if (rect.isEmpty())
      return;

    if (rect.left > extents.left)
      rect.left += offsetX;
    if (rect.right > extents.left)
      rect.right += offsetX;
    if (rect.top > extents.top)
      rect.top += offsetY;
    if (rect.bottom > extents.top)
      rect.bottom += offsetY;

    rect.offset(notebookRect.left, notebookRect.top);
  }

  /**
   * Each rect is duplicated so callers can change the copies without touching the layout; null
   * values stay null.
   */
  public Map<String,Rect>  copyPageRects() {
    Map<String,Rect> copy = new HashMap<String,Rect>();

    for (String key : pageToolRects.keySet()) {
      Rect rect = pageToolRects.get(key);
      if (rect != null)
        rect = new Rect(rect);
      copy.put(key, rect);
    }

    return copy;
  }

  /**
   * Vertical tests come first, so a point above and left of the page reports up. Rect.contains
   * excludes the right and bottom edges, so a point on those edges falls through to ptOverUnknown.
   */
  public PointArea hitTest(int x, int y) {
    if (pageRect.contains(x, y))
      return PointArea.ptOverPage;

    if (y < pageRect.top)
      return PointArea.ptOverOutUp;
    if (y > pageRect.bottom)
      return PointArea.ptOverOutDown;
    if (x < pageRect.left)
      return PointArea.ptOverOutLeft;
    if (x > pageRect.right)
      return PointArea.ptOverOutRight;

    return PointArea.ptOverUnknown;
  }

  public boolean updateLayout(float docPortraitW, float docPortraitH, int viewWidth, int viewHeight, boolean isPortrait) {
    // check if there's a need to recompute the layout

    PUSizeF portraitSize = new PUSizeF(docPortraitW, docPortraitH);
    // Skips all work when the arguments equal those stored at the end of the previous call; both
    // paths return true.
    if (isPortrait == this.landscape && viewWidth == this.viewWidth && viewHeight == this.viewHeight 
      && portraitSize.equals(docSize))
      return true;

    Point viewSize = new Point();
    Rect insets = new Rect();
    Rect extents = new Rect();

    float scale = 1.0f;
    // Refills pageToolRects with container-space rects, so the shifting loop below never shifts
    // them twice.
    this.computePageBounds(isPortrait, viewSize, insets, extents, pageToolRects);
    boolean landscape = isPortrait;
    if (!rotatable)
      landscape = false;

    // compute margins and adjust the size accordingly
    int contX = viewSize.x;
    int contY = viewSize.y;
    int offsetX = insets.left;
    int offsetY = insets.top;
    // insets holds the inner rect, so these are the right and bottom margins
    int right = contX - insets.right;
    int bottom = contY - insets.bottom;

    Rect pageRect = new Rect();

    // pixel extents of the page along the document's width (pW) and height (pH)
    int pW, pH;

    // Example: a 100x200 document in a 300x400 area gives aspect 0.5 against 0.75, so the else
    // branch sets pW to 200, scale to 2 and trims the right side.
    if (layoutMode != LAYOUT_TOP) {
      pageRect.set(offsetX, offsetY, viewWidth - right, viewHeight - bottom);
      // When rotated, the document width runs along the view height.
      pW = landscape ? pageRect.height() : pageRect.width();
      pH = landscape ? pageRect.width() : pageRect.height();

      // fit the document into the available area, keeping its aspect ratio
      float aspect = portraitSize.getWidth() / portraitSize.getHeight();
      float viewAspect = (float) pW / (float) pH;
      if (aspect > viewAspect) {
        pH = (int) (0.5f + pW * portraitSize.getHeight() / portraitSize.getWidth());
        scale = pW / portraitSize.getWidth();
        // A wider document derives its height from the width and is trimmed from the top or left,
        // keeping the bottom or right edge.
        if (landscape)
          pageRect.left = pageRect.right - pH;
        else
          pageRect.top = pageRect.bottom - pH;
      }
      else {
        pW = (int) (0.5f + pH * portraitSize.getWidth() / portraitSize.getHeight());
        scale = pH / portraitSize.getHeight();
        if (landscape)
          pageRect.top = pageRect.bottom - pW;
        else
          pageRect.right = pageRect.left + pW;
      }
    }
    else {

      pageRect.set(offsetX, offsetY, viewWidth - right, viewHeight - bottom);

      if (landscape) {

        pH = pageRect.width();
        pW = (int) ((float) pH * portraitSize.getWidth() / portraitSize.getHeight());
        scale = (float) pH / portraitSize.getHeight();
        pageRect.right = pageRect.left + pW;

      }
      else {
        pW = pageRect.width();
        pH = (int) ((float) pW * portraitSize.getHeight() / portraitSize.getWidth());
        // Example: with ratio 2, view height 1000 and page plus margins 2500, pW is scaled by
        // 2000/2500, so 800 becomes 640, and pH is recomputed from it.
        if (maxHeightRatio > 0 && ((float) (pH + offsetY + bottom)) > maxHeightRatio * ((float) viewHeight)) {
          pW = (int) ((float) pW * (maxHeightRatio * ((float) viewHeight)
                / ((float) (pH + offsetY + bottom))));
          pageRect.left = (pageRect.right - pW) / 2;
          pageRect.right = pageRect.left + pW;
          pH = (int) ((float) pW * portraitSize.getHeight() / portraitSize.getWidth());
        }
        scale = (float) pW / portraitSize.getWidth();
        pageRect.bottom = pageRect.top + pH;
      }
    }

    this.pageWidth = pH;
    this.pageHeight = pW;

    // Grows the page by the container margins, so the notebook rect is the container scaled to the
    // page size in view pixels.
    this.notebookRect.set(pageRect.left - insets.left, pageRect.top - insets.top, pageRect.right + right,
          pageRect.bottom + bottom);

    // How far the notebook outgrew the container size reported by computePageBounds; this is the
    // amount shiftRect adds to far edges.
    int offX = notebookRect.width() - contX;
    int offY = notebookRect.height() - contY;

    this.pageRect.set(pageRect);
    
    for (Rect rect : this.pageToolRects.values()) {
      shiftRect(rect, extents, offX, offY);
      // Rects whose top lies in the lower half are moved up by the full notebook height, giving
      // them a negative top.
      if (rect.top > notebookRect.height()/2)
        rect.offsetTo(rect.left, rect.top - notebookRect.height());
    }
    // Extents are read as margins inside the container; normalizedRect divides by container units,
    // and normalizedNotebookRect divides the same rect by notebook pixels.
    Rect doc = new Rect(extents.left, extents.top, contX - extents.right,contY - extents.bottom);
    
    this.normalizedRect.left = (float) doc.left / (float) contX;
    this.normalizedRect.right = (float) doc.right / (float) contX;
    this.normalizedRect.top = (float) doc.top / (float) contY;
    this.normalizedRect.bottom = (float) doc.bottom / (float) contY;
    
    this.normalizedNotebookRect.left = (float) doc.left / (float) notebookRect.width();
    this.normalizedNotebookRect.right = (float) doc.right / (float) notebookRect.width();
    this.normalizedNotebookRect.top = (float) doc.top / (float) notebookRect.height();
    this.normalizedNotebookRect.bottom = (float) doc.bottom / (float) notebookRect.height();

    
    // Stored last so the early-return check compares against the inputs of a completed layout.
    this.landscape = landscape;
    this.viewWidth = viewWidth;
    this.viewHeight = viewHeight;
    this.docSize.set(portraitSize);

    this.scaleMatrix.reset();
    // Flips y and then shifts by pH: with scale 2 and pH 400, document y 0 maps to 400 and y 200
    // maps to 0.
    this.scaleMatrix.postScale(scale, -scale);
    this.scaleMatrix.postTranslate(0, pH);

    if (!landscape) {

      this.pageMatrix.reset();
      // Portrait mapping scales and moves the document to the page origin without flipping;
      // inverseMatrix turns view touches back into document points.
      this.pageMatrix.postScale(scale, scale);
      this.pageMatrix.postTranslate(this.pageRect.left,this.pageRect.top);
      this.pageMatrix.invert(this.inverseMatrix);

      this.pageOffsetMatrix.reset();
      this.pageOffsetMatrix.postTranslate(this.pageRect.left,this.pageRect.top);
    }
    else {

      this.pageMatrix.reset();
      // Traced: (x,y) becomes (s·x,-s·y), the rotation by -90 gives (-s·y,-s·x), and the
      // translation gives (right-s·y, bottom-s·x). The document origin therefore sits at the
      // bottom-right, with x running up and y running left.
      this.pageMatrix.postScale(scale, -scale);
      this.pageMatrix.postRotate(-90);
      this.pageMatrix.postTranslate(pageRect.right,pageRect.bottom);
      this.pageMatrix.invert(this.inverseMatrix);

      this.pageOffsetMatrix.reset();
      // Rotation then translation sends (x,y) to (left+y, bottom-x).
      this.pageOffsetMatrix.postRotate(-90);
      this.pageOffsetMatrix.postTranslate(this.pageRect.left,this.pageRect.bottom);
    }

    this.screenRect.set(this.pageRect);
    // Mirrors the page vertically within the view: with a view height of 1000, top 100 and bottom
    // 700 become 300 and 900.
    this.screenRect.offsetTo(this.pageRect.left, viewHeight - this.pageRect.bottom);

    // document units per page pixel
    this.pixelSize = docSize.getHeight() / this.pageWidth;

    return true;
  }
  
  @Override
  public String toString() {
    String desc = String.format(Locale.US, 
        "PageLayout: \n pixelsize=%.02f  portrait={%d,%d}\n viewSize={%d,%d}\n pageRect={%d,%d,%d,%d}\n  notebookRect={%d,%d,%d,%d}\n  docSize={%.02f,%.02f}", 
        this.pixelSize, this.pageHeight, this.pageWidth, this.viewWidth, this.viewHeight, 
        this.pageRect.left, this.pageRect.top, this.pageRect.right, this.pageRect.bottom,
        this.notebookRect.left, this.notebookRect.top, this.notebookRect.right, this.notebookRect.bottom,
        this.docSize.getWidth(), docSize.getHeight());
    return desc;
  }
  

  public static boolean isEnabled() {
    return true;
  }

}
