package com.evernote.eninkcontrol.mutitouch;

import com.evernote.eninkcontrol.model.PUPointF;

/**
 * Callbacks for one pointer's down, move and up, each with its position and force.
 */
public interface TouchPointListener {

  void onPointDown(PUPointF point, float force);
  void onPointMove(PUPointF point, float force);
  void onPointUp(PUPointF point, float force);
}
