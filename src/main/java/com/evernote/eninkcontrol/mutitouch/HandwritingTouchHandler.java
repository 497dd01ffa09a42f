/*
 * Keeps an ordered list of touches that count as handwriting, deciding as each touch starts
 * whether it or the previous touch stays, and copies the list into an array snapshot that the
 * query methods read. When the newest kept touch ends and the one before it ended more than 500 ms
 * earlier, a task is posted to run 500 ms later. That task feeds the stroke's points to the page
 * pool recognizer and, on a match, stores a mode and coordinates. confirmPendingTap then replaces
 * the drawn stroke with the recognized, snapped shape, and cancelPendingTap drops it.
 */
package com.evernote.eninkcontrol.mutitouch;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;

import com.evernote.eninkcontrol.model.DocumentModel;
import com.evernote.eninkcontrol.model.InkElement;
import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.Stroke;
import com.evernote.eninkcontrol.pageview.PageUpdater;

import java.util.ArrayList;

public class HandwritingTouchHandler extends GestureHandler {

  /**
   * Delayed task bound to one touch: run() fills mode, coords and both matrices, and
   * commitGesture() can only replace the stroke after run has stored coordinates.
   */
  class PendingTapTask implements Runnable {
    TouchTrack touch;
    /**
     * Zero means nothing was recognized; cancel and confirm only clear the posted page change, or
     * commit, when this is non-zero.
     */
    int mode = 0;
    PURectF bounds = null;
    float anchorX = 0, anchorY = 0;
    /**
     * True when scheduled after another handler acquired a touch; run() then does not post the
     * page content change.
     */
    boolean fromGesture = false;
    Matrix mapMatrix = null;
    Matrix inverseMatrix = null;
    int[] coords = null;

    public PendingTapTask(TouchTrack touch, boolean fromGesture) {
      this.touch = touch;
      this.fromGesture = fromGesture;
    }

    /**
     * Maps a point from recognizer space into stroke space with inverseMatrix and hit-tests the
     * model there. On a hit the found point is mapped back with mapMatrix into out[0..1]. The hit
     * result is returned either way, and both matrices must already be set by run().
     */
    private int mapToSnap(float x, float y, float radius, int maxDistance, float[] out) {
      scratchCoords[0] = x;
      scratchCoords[1] = y;
      inverseMatrix.mapPoints(scratchCoords);
      DocumentModel model = touch.listener.model;
      int result = model.hitTest(scratchCoords[0], scratchCoords[1], radius, maxDistance, out);
      if (result != 0) {
        scratchCoords[0] = out[0];
        scratchCoords[1] = out[1];
        this.mapMatrix.mapPoints(scratchCoords);
        out[0] = scratchCoords[0];
        out[1] = scratchCoords[1];
      }
      return result;
    }

    /**
     * Snaps recognized coordinates in place to nearby model content according to the kind in
     * coords[0], and returns whether any point moved; short arrays and other kinds are left alone.
     */
    private boolean adjustPoints(int[] coords) {
      if (coords == null || coords.length < 3)
        return false;
      float radius;
      boolean changed = false;
      switch(coords[0]) {
      case 2:
        {
          // The midpoint of points 2..3 and 6..7 is snapped, and the same offset moves all five
          // points at indices 2 to 11. For example, (100,100) and (200,200) give (150,150), and a
          // snap to (155,148) shifts every point by (5,-2).
          if (coords[1] == 10) {
            float x = (coords[2] + coords[6]) / 2.0f;
            float y = (coords[3] + coords[7]) / 2.0f;
            float[] p = new float[]{0, 0, 0};
            radius = dispatcher.view.config.smallStrokeSize * 2;
            if (mapToSnap(x, y, radius, 0xff, p) != 0) {
              changed = true;
              float dx = p[0] - x;
              float dy = p[1] - y;
              coords[2] += dx;
              coords[4] += dx;
              coords[6] += dx;
              coords[8] += dx;
              coords[10] += dx;

              coords[3] += dy;
              coords[5] += dy;
              coords[7] += dy;
              coords[9] += dy;
              coords[11] += dy;
            }
          }
          break;
        }
      case 3:  // snap to point
        {
          float x = coords[2];
          float y = coords[3];
          float[] p = new float[]{0, 0, 0};
          radius = dispatcher.view.config.smallStrokeSize * 2;
          if (mapToSnap(x, y, radius, 0xff, p) != 0) {
            changed = true;
            float dx = p[0] - x;
            float dy = p[1] - y;
            coords[2] += dx;
            coords[3] += dy;
          }
          break;
        }
      case 4:  // snap line
      case 6:
        {
          // Two endpoints need at least four values. Each endpoint is snapped on its own and
          // rounded to the nearest integer, and only here is the radius scaled by the touch's page
          // matrix.
          if (coords[1] < 4) return false;
          float p[] = new float[]{0, 0, 0};
          radius = touch.toPageMatrix.mapRadius(dispatcher.view.config.smallStrokeSize * 2);
          if (mapToSnap(coords[2], coords[3], radius, 0xff, p) != 0) {
            changed = true;
            coords[2] = (int)(p[0] + 0.5f);
            coords[3] = (int)(p[1] + 0.5f);
          }
          if (mapToSnap(coords[4], coords[5], radius, 0xff, p) != 0) {
            changed = true;
            coords[4] = (int)(p[0] + 0.5f);
            coords[5] = (int)(p[1] + 0.5f);
          }
          break;
        }
      default:
        break;
      }
      return changed;
    }

    /**
     * Refuses unless the touch is still the newest in the snapshot, then removes every active
     * touch, delivering completed ones, even when nothing was recognized.
     */
    public boolean commitGesture() {
      if (touchSnapshot == null) return false;
      int n = touchSnapshot.length;
      if (n <= 0 || touchSnapshot[n - 1] != touch) {
        return false;
      }
      // remove handwriting touches
      removeTouchesBefore(-1);
      if (coords == null) return false;
      // if snappable, we also need to adjust the points
      Stroke oldStroke = touch.lastResult;
      Stroke newStroke = (Stroke) InkElement.asStroke(oldStroke);

      // Snapped coordinates go back into stroke space through inverseMatrix; if that transform or
      // the replacement fails, the model's items are cleared and false is returned.
      adjustPoints(coords);
      if (newStroke.transform(coords, this.inverseMatrix) &&
          dispatcher.view.tryReplaceItems(touch.listener, oldStroke, newStroke)) {
        // The redraw area is the union of old and new bounds, grown by the stroke width on each
        // side. It is marked dirty on the page, then transformed with the view's inverse matrix
        // and invalidated for rendering.
        PURectF clipRect = new PURectF(oldStroke.getBounds());
        clipRect.union(newStroke.getBounds());
        float inset = -newStroke.getWidth();
        clipRect.inset(inset, inset);
        touch.listener.refreshStrokes();
        touch.listener.addDirtyRect(clipRect);
        clipRect.transform(dispatcher.view.computeInverseMatrix(touch.listener), scratchRect);
        dispatcher.view.invalidateRenderRect(clipRect);
        dispatcher.view.inkView.setZoom(coords[0]);
        return true;
      }
      touch.listener.model.clearItems();
      return false;
    }

    @Override
    public void run() {
      // Quits if it was replaced or cancelled, if its touch is no longer the newest, or if
      // touch.isSmallerThan(3) holds.
      if (this != pendingTask) return;
      if (touchSnapshot == null) return;
      int n = touchSnapshot.length;
      if (n <= 0 || touchSnapshot[n - 1] != touch || touch.isSmallerThan(3))
        return;

      Stroke tmp = touch.buildResult();
      float[] pos = tmp.getPositions();
      if (pos == null) return;
      // The bounds' top-left is moved to (256,256), then everything is scaled by 0.25, 0.5 or 2
      // depending on the larger side. Because the scale follows the translation, a stroke 800 wide
      // is halved and its left edge lands at 128.
      Matrix m = new Matrix();
      RectF rc = tmp.getBounds();
      m.preTranslate(256 - rc.left, 256 - rc.top);
      float size = Math.max(rc.width(), rc.height());
      if (size > 1200)
        m.postScale(0.25f, 0.25f);
      else if (size > 600)
        m.postScale(0.5f, 0.5f);
      else if (size < 100)
        m.postScale(2f, 2f);
      if (!m.isIdentity())
        m.mapPoints(pos);

      // Coordinates are rounded to ints and a (-1,-1) pair ends the list.
      int pointCount = pos.length;
      int[] values = new int[pointCount + 2];
      for (int i = 0; i < pointCount; ++i)
        values[i] = (int)(pos[i] + 0.5f);
      values[pointCount] = -1;
      values[pointCount + 1] = -1;
      // A null result leaves mode at 0, so nothing is posted and confirm will not commit.
      dispatcher.view.pagePool.reset();
      int[] page = dispatcher.view.pagePool.recognize(values);
      if (page != null) {
        // map the recognised shape kind to the page element mode
        switch (page[0]) {
        case 1:
          mode = 6;
          break;
        case 2:
          mode = 1;
          break;
        case 3:
          if (page[1] == 0x3) {
            mode = 2;
          } else {
            mode = 3;
          }
          break;
        case 4:
        case 5:
          mode = 4;
          break;
        case 6:
          mode = 5;
          break;
        default:
          mode = 0;
          break;
        }
        // The matrix and its inverse are kept so adjustPoints can hit-test in model space and
        // commitGesture can map the coordinates back onto the stroke.
        this.coords = page;
        this.mapMatrix = m;
        this.inverseMatrix = new Matrix();
        this.mapMatrix.invert(inverseMatrix);
        if (!fromGesture)
          dispatcher.view.postPageContentChanged(mode, touch.bounds, touch.downPointF);
      }
    }
  }

  /**
   * Kept touches in start order, oldest at index 0; touchSnapshot is rebuilt after each change and
   * is null while this is empty.
   */
  ArrayList<TouchTrack> activeTouches = new ArrayList<TouchTrack>();
  TouchTrack[] touchSnapshot = null;
  PUPointF scratchPoint = new PUPointF();
  float[] scratchCoords = new float[]{0, 0};
  float[] scratchRect = new float[]{0, 0, 0, 0};
  /**
   * These defaults are replaced in the constructor by millimetre values scaled with pixelsPerMm.
   */
  private float nearRadius = 20;
  private float farDistance = 35;
  private float smallSizeLimit = 10;
  private float sizeThreshold = 8;
  private float maxSize = 20;
  private float minScore = 25;
  private boolean isIdle = false;
  private boolean enabled = false;
  /**
   * At most one recognition is scheduled; run() compares itself with this field, so a replaced
   * task does nothing.
   */
  private PendingTapTask pendingTask = null;
  /**
   * Created only when shape recognition is on; each method that posts or removes callbacks returns
   * early otherwise.
   */
  private Handler handler;

  public HandwritingTouchHandler(TouchDispatcher dispatcher) {
    super(dispatcher, GestureType.TypeHandwriting);
    enabled = dispatcher.view.config.shapesReco != 0;
    nearRadius = 15 * TouchInputManager.pixelsPerMm;
    smallSizeLimit = 10 * TouchInputManager.pixelsPerMm;
    sizeThreshold = 8 * TouchInputManager.pixelsPerMm;
    maxSize = 20 * TouchInputManager.pixelsPerMm;
    minScore = 25 * TouchInputManager.pixelsPerMm;
    farDistance = 40 * TouchInputManager.pixelsPerMm;
    if (enabled)
      handler = new Handler();
  }

  /**
   * Keeps an already pending task for the same touch and never schedules for a touch also typed as
   * a click.
   */
  private void schedulePendingTask(TouchTrack touch, boolean fromGesture) {
    if (!enabled) return;
    if (pendingTask != null && pendingTask.touch == touch) return;
    if (touch.hasType(GestureType.TypeClick)) return;
    cancelPendingTap();
    pendingTask = new PendingTapTask(touch, fromGesture);
    handler.postDelayed(pendingTask, 500);
  }

  private void flushPendingTap(boolean fromGesture) {
    if (!enabled) return;
    if (touchSnapshot == null) return;
    int n = touchSnapshot.length;
    if (n <= 0) return;
    // A touch that started within 500 ms of the previous one ending cancels recognition; an end at
    // 1000 and a start at 1400 give 400, so it cancels.
    if (n >= 2 && touchSnapshot[n-1].downTime - touchSnapshot[n-2].lastTime <= 500) {
      cancelPendingTap();
      return;
    }
    schedulePendingTask(touchSnapshot[n - 1], fromGesture);
  }

  private synchronized TouchTrack peekLastTouch() {
    if (activeTouches.size()>0) {
      return activeTouches.get(activeTouches.size() - 1);
    }
    return null;
  }

  private void onTouchEnded(TouchTrack touch) {
    if (!enabled) return;
    if (touchSnapshot == null) return;
    int n = touchSnapshot.length;
    if (n <= 0) return;
    // Only the end of the newest kept touch triggers scheduling.
    if (touchSnapshot[n-1] == touch) {
      flushPendingTap(false);
    }
  }

  /**
   * Decides for a touch that has just started whether it is kept as handwriting
   * and whether the previous touch is dropped.
   * @param touch
   */
  private void handleNewTouch(TouchTrack touch) {
    TouchTrack last = peekLastTouch();
    if (last == null) {
      pushTouch(touch);
      return;
    }
    // A stylus2 touch is always kept, and drops a non-stylus2 last touch, with its small
    // neighbours, when it was active less than 2000 ms before.
    if (touch.isStylus2()) {
      pushTouch(touch);
      long dt = touch.lastTime - last.lastTime;
      if (!last.isStylus2() && dt < 2000)
        removeTouchAndNeighbors(last);
      return;
    }
    // A non-stylus2 touch arriving within 2000 ms of a stylus2 touch is ignored and never pushed.
    if (last.isStylus2()) {
      long dt = touch.lastTime - last.lastTime;
      if (dt < 2000)
        return;
    }

    int dt = (int)(touch.downTime - last.lastTime);
    if (!touch.isRecentTo(last)) {
      pushTouch(touch);
      return;
    }

    float delta = last.deltaXTo(touch, scratchPoint);

    // While the last touch is in progress, the new one is kept only if delta is positive, the last
    // diagonal is under maxSize, and delta exceeds minScore or the diagonal is under
    // sizeThreshold. The last touch is then dropped, with its neighbours if the new down point is
    // beyond farDistance. Otherwise the new touch is ignored. At 10 pixels per mm, a 150 px
    // diagonal needs a delta over 250.
    if (!last.isCompleted()) {
      if (delta > 0) {
        float lastSize = (float)Math.hypot(last.bounds.width(), last.bounds.height());
        if (lastSize < maxSize && (delta > minScore || lastSize < sizeThreshold)) {
          pushTouch(touch);
          if (last.distanceToRect(touch.downPointF) > farDistance)
            removeTouchAndNeighbors(last);
          else
            removeTouch(last);
        }
      }
      return;
    } else {
      // A start within 50 ms after a completed touch, with a large delta, replaces that touch when
      // delta is positive and is ignored otherwise.
      if (dt < 50 && Math.abs(delta) > TouchInputManager.minSpeed / 2) {
        if (delta > 0) {
          pushTouch(touch);
          removeTouchAndNeighbors(last);
        }
        return;
      }
      // A far start with a large delta replaces the last touch only when that touch was small. A
      // non-positive delta ignores the new touch, and other cases fall through.
      if (last.distanceToRect(touch.downPointF) > farDistance / 2 && Math.abs(delta) > TouchInputManager.minSpeed) {
        if (delta <= 0)
          return;
        float lastSize = (float)Math.hypot(last.bounds.width(), last.bounds.height());
        if (lastSize < sizeThreshold) {
          pushTouch(touch);
          removeTouchAndNeighbors(last);
          return;
        }
      }
    }
    cancelPendingTap();
    pushTouch(touch);
  }

  @Override
  void handleEvent(TouchTrack touch) {
    switch (touch.state) {
      case EvolutionTypeStarted:
        handleNewTouch(touch);
        break;
      case EvolutionTypeCompleted:
        if (!touch.hasType(type)) break;
        onTouchEnded(touch);
        break;
      case EvolutionTypeAcquired:
        if (!touch.hasType(type)) break;
        // A touch taken by another handler leaves this list, and a zoom also drops pending
        // recognition. Scheduling is retried for the new newest touch with fromGesture set, so no
        // page change is posted.
        if (touch.acquiredBy != this) {
          if (touch.acquiredBy.type == GestureType.TypeZoom) {
            cancelPendingTap();
          }
          removeTouch(touch);
          flushPendingTap(true);
        }
        break;
    }
  }

  /**
   * Returns true whenever a task was pending; a task that had recognized something also resets the
   * posted page content with mode 0.
   */
  public boolean cancelPendingTap() {
    if (!enabled) return false;
    final PendingTapTask task = pendingTask;
    pendingTask = null;
    if (task != null) {
      handler.removeCallbacks(task);
      if (task.mode != 0) {
        dispatcher.view.postPageContentChanged(0, null, null);
      }
      return true;
    }
    return false;
  }

  /**
   * Commits only a task whose run found a shape, returning commitGesture's result, and false in
   * every other case.
   */
  public boolean confirmPendingTap() {
    if (!enabled) return false;
    final PendingTapTask task = pendingTask;
    pendingTask = null;
    if (task != null) {
      handler.removeCallbacks(task);
      if (task.mode != 0) {
        dispatcher.view.postPageContentChanged(0, null, null);
        return task.commitGesture();
      }
    }
    return false;
  }

  /**
   * Removes touches from the oldest while their last time is at most t, delivering completed ones
   * and cancelling each; a t of zero or less removes all.
   */
  synchronized void removeTouchesBefore(long t) {
    if (t <= 0)
      t = Long.MAX_VALUE;
    while (activeTouches.size() > 0) {
      TouchTrack last = activeTouches.get(0);
      if (last.lastTime > t)
        break;
      activeTouches.remove(last);
      if (last.isCompleted())
        last.deliver();
      last.cancel();
    }
    updateSnapshot(true);
    isIdle = false;
  }

  public TouchTrack findLastTouched() {
    if (touchSnapshot != null) {
      for (int i = touchSnapshot.length - 1; i >= 0; --i) {
        if (touchSnapshot[i].isCompleted())
          return touchSnapshot[i];
      }
    }
    return null;
  }

  public int countTouchesOn(PageUpdater listener) {
    int count = 0;
    if (touchSnapshot != null) {
      for (TouchTrack touch : touchSnapshot) {
        if (touch.listener != listener)
          continue;
        if (touch.isCompleted())
          ++count;
      }
    }
    return count;
  }

  public TouchTrack[] getTouchSnapshot() {
    return touchSnapshot;
  }

  public int getPendingState() {
    if (pendingTask != null) {
      return pendingTask.mode;
    }
    return 0;
  }

  /**
   * A touch counts as visible once it is both completed and flushed.
   */
  public boolean hasVisibleTouchOn(PageUpdater listener) {
    if (touchSnapshot != null) {
      for (TouchTrack touch : touchSnapshot) {
        if (touch.listener == listener && touch.isCompleted() && touch.flushed)
          return true;
      }
    }
    return false;
  }

  public boolean hasVisibleTouch() {
    if (touchSnapshot != null) {
      for (TouchTrack touch : touchSnapshot) {
        if (touch.flushed)
          return true;
      }
    }
    return false;
  }

  synchronized void pushTouch(TouchTrack touch) {
    if (activeTouches.isEmpty())
      isIdle = true;
    activeTouches.add(touch);
    refreshSnapshot();
    touch.setFlag(type._typevalue, true);
  }

  void removeTouch(TouchTrack touch) {
    if (activeTouches.remove(touch))
      updateSnapshot(true);
    touch.setFlag(type._typevalue, false);
    touch.cancel();
    if (activeTouches.isEmpty())
      isIdle = true;
  }

  // removes the touch and the small touches close to it that were started before it
  void removeTouchAndNeighbors(TouchTrack activeTouch) {
    for (int i = activeTouches.size() - 1; i >= 0; --i) {
      if (activeTouches.get(i) == activeTouch) {
        activeTouches.remove(i);
        activeTouch.setFlag(type._typevalue, false);
        activeTouch.cancel();

        // Walks back from the removed touch and stops at the first stylus2 touch, one farther than
        // nearRadius, or one whose diagonal reaches smallSizeLimit. Each removed neighbour becomes
        // the reference down point, so a chain of small, close touches goes.
        for (int j = i - 1; j >= 0; --j) {
          TouchTrack track = activeTouches.get(j);
          if (track.isStylus2())
            break;
          PointF pt = activeTouch.downPointF;
          float distance = track.distanceToRect(pt.x, pt.y);
          if (distance > nearRadius)
            break;
          if (Math.hypot(track.bounds.width(), track.bounds.height()) >= smallSizeLimit)
            break;    // not small touches
          activeTouches.remove(j);
          track.setFlag(type._typevalue, false);
          track.cancel();
          activeTouch = track;
        }

        updateSnapshot(true);
        break;
      }
    }
    if (activeTouches.isEmpty())
      isIdle = true;
  }

  synchronized void refreshSnapshot() {
    updateSnapshot(false);
  }

  /**
   * An empty list gives a null snapshot, and with flush the dispatcher's shown rect is cleared
   * too.
   */
  synchronized void updateSnapshot(boolean flush) {
    if (activeTouches.isEmpty()) {
      touchSnapshot = null;
      if (flush) {
        dispatcher.showRect(null);
      }
    } else {
      touchSnapshot = activeTouches.toArray(new TouchTrack[activeTouches.size()]);
    }
  }
}
