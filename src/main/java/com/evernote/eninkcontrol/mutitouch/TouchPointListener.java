/*
 * Receives each stroke point with its force as the stroke starts, continues and finishes.
 */
package com.evernote.eninkcontrol.mutitouch;

import com.evernote.eninkcontrol.model.PUPointF;

public interface TouchPointListener {

  void onPointAdded(PUPointF point, float force);
  void onPointContinued(PUPointF point, float force);
  void onStrokeFinished(PUPointF point, float force);
}
