/*
 * Handler for the rejected gesture type that takes no action on any event.
 */
package com.evernote.eninkcontrol.mutitouch;

public class RejectedTouchHandler extends GestureHandler {

  public RejectedTouchHandler(TouchDispatcher dispatcher) {
    super(dispatcher, GestureType.TypeRejected);
  }

  @Override
  void handleEvent(TouchTrack tracker) {
    // do nothing
  }
}
