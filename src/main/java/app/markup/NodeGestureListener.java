/*
 * Callback contract for drag, tap and release gestures on a hit document node; each gets the node
 * and its MotionEvent, and drags also get the initial event and deltas.
 */
package app.markup;

import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroDomNode;

public interface NodeGestureListener {
  void onNodeDrag(MotionEvent initialEvent, MotionEvent event, float deltaX, float deltaY, DaltetroDomNode hitNode);
  void onNodeTap(DaltetroDomNode hitNode, MotionEvent motionEvent);
  void onNodeUp(DaltetroDomNode hitNode, MotionEvent motionEvent);
}
