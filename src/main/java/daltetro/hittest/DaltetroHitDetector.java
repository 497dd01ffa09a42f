/*
 * Finds which document node lies under a touch point by drawing candidates offscreen, one at a
 * time, and checking for painted pixels. hitTestDocument fits the document into a 200x200 bitmap
 * with a FitMatrix and gives the paint the same matrix. findTopHitNode then walks the tree, and
 * hitTestTraversable clears the bitmap, renders one node through the inherited visitor methods and
 * reads the pixels under a square around the point. If nothing is hit, signs in the text layer are
 * matched by the bounding box of their corners instead.
 */
package daltetro.hittest;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomNodeImpl;
import com.evernote.skitchkit.models.DaltetroDomPageNumberImpl;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomWaterMarkImpl;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.signs.DaltetroDomSign;
import com.evernote.skitchkit.views.active.ActiveText;

import daltetro.render.ActiveCanvasRenderer;

import java.util.ListIterator;

import bitmaputil.BitmapUtils;
import daltetro.transform.FitMatrix;
import daltetro.transform.ScaledPaint;

/**
 * Renders the various elements of the daltetro document for the purpose of determining which element(s) are "hit"
 */
public class DaltetroHitDetector extends ActiveCanvasRenderer implements HitTestable {

  /**
   * Scratch surface reused by every test; its 200x200 size matches the FitMatrix built in
   * hitTestDocument.
   */
  private Bitmap bitmap;

  /**
   * Optional extra matrix, applied to the hit square before modelToViewMatrix; null until
   * setTransform is called.
   */
  private transient Matrix transform;

  public DaltetroHitDetector() {
    bitmap = BitmapUtils.allocateBitmap("DaltetroDocumentRenderingHitDetector", 200, 200, BitmapUtils.getDefaultConfig());
    setShadowEnabled(false);
    setCanvas(new Canvas(bitmap));
    setPaint(new ScaledPaint());
  }

  @Override
  public boolean isHit(Traversable node, float x, float y) {
    // Relies on the modelToViewMatrix and paint transform currently set, which hitTestDocument
    // assigns for each document.
    return hitTestTraversable(node, hitRegion(x, y)) != null;
  }

  private Traversable hitTestTraversable(Traversable traversable, Region hitRegion) {
    if (traversable == null) {
      return null;
    }
    Canvas canvas = getCanvas();
    canvas.save();
    try {
      RectF r = regionToRectF(hitRegion);
      // The bitmap is shared across tests, so it is cleared before drawing; otherwise pixels left
      // by an earlier node would count as a hit for this one.
      canvas.drawColor(0, PorterDuff.Mode.CLEAR);
      traversable.acceptVisitor(this);
      // Clamps the square so getPixels only reads inside the bitmap; if both matrices leave it
      // unchanged, a touch at (5,5) gives (-15,-15)-(25,25), which becomes (0,0)-(25,25).
      if (r.top < 0) {
        r.top = 0;
      }
      if (r.left < 0) {
        r.left = 0;
      }
      if (r.right > bitmap.getWidth()) {
        r.right = bitmap.getWidth();
      }
      if (r.bottom > bitmap.getHeight()) {
        r.bottom = bitmap.getWidth();
      }
      if (r.isEmpty()) {
        return null;
      }
      // At least one pixel is read, and any non-transparent pixel in the square means this node
      // drew there.
      int w = Math.max(1, (int) (r.right - r.left));
      int h = Math.max(1, (int) (r.bottom - r.top));
      int[] pixels = new int[w * h];
      bitmap.getPixels(pixels, 0, w, (int) (r.left), (int) (r.top), w, h);
      for (int px : pixels) {
        if (px != 0) {
          return traversable;
        }
      }
      return null;
    } finally {
      // Restores the saved canvas state even when drawing throws or a result is returned early.
      canvas.restore();
    }
  }

  /**
   * Non-selectable nodes are never reported themselves, though findTopHitNode still searches their
   * children.
   */
  private Traversable hitTestNode(DaltetroDomNode node, Region hitRegion) {
    if (node.isSelectable()) {
      return hitTestTraversable(node, hitRegion);
    }
    return null;
  }

  /**
   * Reads four corners as x,y pairs from an 8-float array and returns their bounding box; corners
   * (0,0), (10,0), (10,5) and (0,5) give (0,0,10,5).
   */
  private RectF pointsToRect(float[] points) {
    float minX = Float.MAX_VALUE;
    float maxX = -1;
    float minY = Float.MAX_VALUE;
    float maxY = -1;
    RectF rect = new RectF();
    for (int i = 0; i < 8; i += 2) {
      if (minX > points[i]) {
        minX = points[i];
      }
      if (maxX < points[i]) {
         maxX = points[i];
      }
    }

    for (int i = 1; i < 8; i += 2) {
      if (minY > points[i]) {
        minY = points[i];
      }
      if (maxY < points[i]) {
         maxY = points[i];
      }
    }
    rect.set(minX, minY, maxX, maxY);
    return rect;
  }

  public Region hitRegion(float x, float y) {
    // A touch at (100,100) covers the 40x40 square (80,80)-(120,120).
    Rect r = new Rect((int) x - 20, (int) y - 20, (int) x + 20, (int) y + 20);
    return new Region(r);
  }

  public RectF regionToRectF(Region region) {
    Rect r = region.getBounds();
    RectF dirty = new RectF(r);
    // Order matters: the extra transform maps the square first, and modelToViewMatrix then moves
    // it into bitmap space.
    if (transform != null) {
      transform.mapRect(dirty);
    }
    modelToViewMatrix.mapRect(dirty);
    return dirty;
  }

  public DaltetroDomNode findTopHitNode(DaltetroDomNode root, Region region) {
    if (root.getChildren() == null) {
      return null;
    }

    // Children are scanned from last to first, so later children, which are drawn on top, win.
    // Each child's subtree is searched before the child itself, so the deepest hit node is
    // returned.
    ListIterator<DaltetroDomNode> li = root.getChildren().listIterator(root.getChildren().size());
    while (li.hasPrevious()) {
      DaltetroDomNode node = li.previous();
      DaltetroDomNode hitNode = findTopHitNode(node, region);
      if (hitNode != null) {
        return hitNode;
      } else {
        // hitTestNode returns the node it was given, so the cast requires every hit child to be a
        // DaltetroDomNodeImpl.
        DaltetroDomNodeImpl nodeImpl = (DaltetroDomNodeImpl) hitTestNode(node, region);
        // page numbers and watermarks are never returned as hits
        if (nodeImpl != null && !(nodeImpl instanceof DaltetroDomPageNumberImpl)) {
          if (nodeImpl instanceof DaltetroDomWaterMarkImpl) {
            continue;
          }
          return nodeImpl;
        }
      }
    }
    return null;
  }

  @Override
  public void execute(ActiveText visitor) {
    Matrix toDoc = new Matrix();
    modelToViewMatrix.invert(toDoc);
    float[] point = new float[]{visitor.getOrigin().getX(), visitor.getOrigin().getY()};
    toDoc.mapPoints(point);
    modelToViewMatrix.mapPoints(point);
    drawText(visitor, point);
  }

  @Override
  public void setTransform(Matrix matrix) {
    transform = matrix;
  }

  @Override
  public DaltetroDomNode hitTestDocument(DaltetroDomDocument document, float x, float y) {
    if (document == null) {
      return null;
    }
    // A fresh fit is computed per document, and the paint receives the same matrix so that drawing
    // and the hit square use one mapping.
    modelToViewMatrix =  new FitMatrix(200, 200, document);
    getPaint().setTransform(modelToViewMatrix);
    DaltetroDomNode node =  findTopHitNode(document, hitRegion(x, y));
    if (node == null) {
      // Sign bounding boxes are compared with the raw x and y, not with mapped coordinates.
      DaltetroDomNodeImpl textLayer = document.getTextLayer();
      if (textLayer != null) {
        for (int i = 0; i < textLayer.getChildren().size(); i++) {
          DaltetroDomNode child = textLayer.getChildren().get(i);
          if (child instanceof DaltetroDomSign) {
            RectF rect = pointsToRect(((DaltetroDomSign) child).getPoints());
            if (rect.contains(x, y)) {
              return child;
            }
          }
        }
      }
    }
    return node;
  }

  @Override
  public void setShadowEnabled(boolean enabled) {
    //the detector only does hit detection, so shadows are never rendered
    super.setShadowEnabled(false);
  }

  @Override
  public void execute(DaltetroDomStamp stamp) {
    drawStamp(stamp, false);
  }

  @Override
  public void execute(DaltetroDomSign sign) {
    drawSignHit(sign);
  }
}
