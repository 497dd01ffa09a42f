/*
 * Copies historical and current positions of up to 20 pointers from a MotionEvent into fixed
 * buffers, at most 50 samples per call. startRecording resets state for an event, and
 * appendSamples is called again while it returns false, each call resuming where the last stopped.
 */
package com.evernote.eninkcontrol.mutitouch;

import android.view.MotionEvent;

public class MotionHistoryBuffer {

  /**
   * For each sample k, x and y sit at 2k and 2k+1 in a pointer's row; sampleCount tells how many
   * are valid after a call.
   */
  float[][] samples = new float[20][50 << 1];
  long[] sampleTimes = new long[50];
  int historyIndex = 0;
  int historySize = 0;
  int pointerCount; // only output first 20 pointers
  int sampleCount;
  int[] pointerIds = new int[20];
  boolean paused = false;

  public boolean appendSamples(MotionEvent event) {
    int historyIndex = 0;
    int n;
    sampleCount = 0;
    // With 120 historical samples, the first two calls copy 0..49 and 50..99 and return false, and
    // the third copies 100..119 plus the current position and returns true.
    if (!paused && (n = historySize - this.historyIndex) > 0) {
      if (n >= 50)
        n = this.historyIndex + 50;
      else
        n += this.historyIndex;
      for (historyIndex = this.historyIndex; historyIndex < n; ++historyIndex) {
        for (int i = 0; i < pointerCount; ++i) {
          samples[i][sampleCount << 1] = event.getHistoricalX(i, historyIndex);
          samples[i][(sampleCount << 1) + 1] = event.getHistoricalY(i, historyIndex);
        }
        sampleTimes[sampleCount++] = event.getHistoricalEventTime(historyIndex);
      }
    } else {
      n = 0;
    }
    if (n < this.historyIndex + 50) { // not full yet
      // simply add point
      for (int i = 0; i < pointerCount; ++i) {
        samples[i][sampleCount << 1] = event.getX(i);
        samples[i][(sampleCount << 1) + 1] = event.getY(i);
      }
      sampleTimes[sampleCount++] = event.getEventTime();
      return true;
    } else {
      this.historyIndex = n;
      return false;
    }
  }

  public boolean startRecording(MotionEvent event) {
    historyIndex = 0;
    historySize = event.getHistorySize();
    pointerCount = Math.min(event.getPointerCount(), 20);
    for (int i = 0; i < pointerCount; ++i)
      pointerIds[i] = event.getPointerId(i);
    return appendSamples(event);
  }
}
