/*
 * Callbacks an ink control raises toward its owner for page lookup, offsets, attachment, errors
 * and closing. CloseReason names why a close was requested.
 */
package com.evernote.eninkcontrol;

import app.ink.InkException;

public interface InkControlListener {
  enum CloseReason {ReasonSave, ReasonDiscard, ReasonRestart, ReasonFocusLost, ReasonTest}

  int getPageAt(int yScroll, boolean ensureEditingAllowed);

  int getOffset(int[] addedPageMetrics);

  void attachInkControl(InkControlHost inkControl);

  void reportError(InkException iex);

  void onInkClosed();

  boolean isLocked();

  void close(InkControlHost source, long modCount, String externalStorageId, CloseReason reason);
}
