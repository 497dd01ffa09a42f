package com.evernote.eninkcontrol;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Page navigation button of the ink control. It fades in and out with the control's navigation
 * layer; while faded out it is inactive, and it knows how long it has been inactive.
 */
public class FadingButton extends ImageButton {

  private boolean active = true;

  /** uptime at which the button was last made inactive */
  private long inactiveSince = 0L;

  public FadingButton(Context context) {
    super(context);
  }

  public FadingButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FadingButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    if (this.active && !active) {
      inactiveSince = SystemClock.uptimeMillis();
    }
    this.active = active;
  }

  /**
   * Milliseconds since the button was made inactive; 0 while it is active.
   */
  public long getInactiveTime() {
    if (active) {
      return 0L;
    }
    return SystemClock.uptimeMillis() - inactiveSince;
  }
}
