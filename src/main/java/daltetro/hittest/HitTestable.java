/*
 * Contract for hit testing a drawn document: callers may set an extra transform and renderers for
 * stamps and signs, then ask for the top node at a point or test one node.
 */
package daltetro.hittest;

import android.graphics.Matrix;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.signs.SignRenderer;

import app.stamp.StampRenderer;

public interface HitTestable {
  void setTransform(Matrix transform);
  DaltetroDomNode hitTestDocument(DaltetroDomDocument document, float x, float y);
  boolean isHit(Traversable node, float x, float y);
  void setRenderOverlay(StampRenderer overlay);
  void setSignRenderer(SignRenderer signRenderer);
}
