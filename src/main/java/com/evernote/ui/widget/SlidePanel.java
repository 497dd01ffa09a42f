/*
 * A stretchable linear layout that keeps a slide duration, read from its styled attributes, and a
 * panel state that starts as CLOSED. When an animation that uses its listener ends, it hides every
 * child after the first and then hides the panel itself.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;

import com.obnevio.scannable.R;

public class SlidePanel extends StretchLinearLayout {
  private int duration = 300;
  private PanelState state = PanelState.CLOSED;

  public enum PanelState {
    OPEN, CLOSED, PEEKING, PEEKING_IF_VISIBLE, OPEN_IF_VISIBLE
  }

  Animation.AnimationListener animationListener = new Animation.AnimationListener() {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      final int childCount = getChildCount();
      // The loop starts at index 1, so the first child keeps its visibility and only the later
      // children become GONE before the panel is hidden.
      for (int i = 1; i < childCount; i++) {
        getChildAt(i).setVisibility(GONE);
      }
      setVisibility(GONE);
    }
  };

  public SlidePanel(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.obtainStyledAttributes(attrs,
        R.styleable.SlidePanel, 0, 0);
    // Index 0 of the SlidePanel styleable; when the attribute is absent, the 300 default matches
    // the field initializer.
    duration = a.getInt(0, 300);
    a.recycle();
  }

}
