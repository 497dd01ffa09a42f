/*
 * Shows an array of strings as one comma-separated line that fits the view's width, ending with ",
 * ...+N" when N strings are left out. setStrings, and onSizeChanged whenever the width changes,
 * call updateText. updateText runs fillText once with no space reserved. If not every string fits,
 * it runs fillText again, starting from the width of the suffix so the suffix still fits. When
 * even the suffix is wider than the view, or no string fits, showSummary shows either the single
 * string or the count.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import logging2.TagLogger;

public class StringListTextView extends AppCompatTextView {
  protected static final TagLogger log = TagLogger.forTag(StringListTextView.class.getSimpleName());
  private String[] strings;
  private int lastWidth;

  public StringListTextView(Context context) {
    super(context);
  }

  public StringListTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public StringListTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setStrings(String[] strings) {
    this.strings = strings;
    updateText();
  }

  private void updateText() {
    if (strings == null)
      return;

    final int viewWidth = getWidth();
    // A zero width with explicit or match-parent params means no layout has happened yet;
    // onSizeChanged calls again once a real width arrives. With wrap_content or no params, the
    // code goes on with width 0 and reaches the summary.
    if (viewWidth == 0 && getLayoutParams() != null && getLayoutParams().width != ViewGroup.LayoutParams.WRAP_CONTENT) {
      return;
    }

    Paint paint = getPaint();
    Rect bounds = new Rect();

    // The suffix is built with the total count, which is at least the hidden count, so its
    // measured width is enough room to reserve for the suffix appended at the end.
    final String suffix = ", ...+" + strings.length;
    paint.getTextBounds(suffix, 0, suffix.length(), bounds);
    final int widthRestriction = bounds.width();

    if (widthRestriction > viewWidth) {
      showSummary();
      postInvalidate();
      return;
    }

    StringBuilder text = new StringBuilder();
    FitResult fits = fillText(text, 0);

    if (fits.count < strings.length) {
      text.setLength(0);
      // The second pass starts its running width at the suffix width, so the strings fill only
      // what is left after the reserve.
      fits = fillText(text, widthRestriction);
    }

    // the last ", ", need to remove it
    if (text.lastIndexOf(", ") == text.length() - 2 && text.length() - 2 >= 0) {
      text.setLength(text.length() - 2);
    }

    if (fits.count == 0) {
      showSummary();
      postInvalidate();
      return;
    }

    if (fits.count != strings.length) {
      int hiddenCount = strings.length - fits.count;
      text.append(", ...+").append(hiddenCount);
    }
    setText(text.toString());
    // The invalidate and relayout are posted so they run after the current measure or size-change
    // pass has finished.
    post(new Runnable() {
      @Override
      public void run() {
        invalidate();
        requestLayout();
      }
    });
  }

  private void showSummary() {
    // A single string is shown whole even if it overflows; two or more strings collapse to just
    // their count.
    final int n = strings.length;
    if (n == 1) {
      setText(strings[0]);
    } else {
      setText(Integer.toString(n));
    }
  }

  private FitResult fillText(StringBuilder text, int afterWidth) {
    Rect bounds = new Rect();
    Paint paint = getPaint();

    int viewWidth = getWidth();

    paint.getTextBounds(", ", 0, 2, bounds);
    final int COMMA_WIDTH = bounds.width();

    paint.getTextBounds(" ", 0, 1, bounds);
    final int SPACE_WIDTH = bounds.width();

    FitResult result = new FitResult();
    result.width = afterWidth;

    Map<String, Integer> widthMap = new HashMap<String, Integer>();
    // The TreeMap iterates widths in ascending order, so the narrowest strings are placed first
    // and the output follows width rather than array order; strings of equal width keep their
    // array order.
    Map<Integer, List<String>> length2Substrings = new TreeMap<Integer, List<String>>();
    for (String screen : strings) {
      paint.getTextBounds(screen, 0, screen.length(), bounds);

      widthMap.put(screen, bounds.width());
      List<String> screens = length2Substrings.get(bounds.width());
      if (screens == null) {
        screens = new ArrayList<String>();
      }
      screens.add(screen);
      length2Substrings.put(bounds.width(), screens);
    }

    result.count = 0;
    for (Map.Entry<Integer, List<String>> entry : length2Substrings.entrySet()) {
      Integer length = entry.getKey();
      List<String> screenGroup = entry.getValue();
      for (int i = 0; i != screenGroup.size(); ++i) {
        String screen = screenGroup.get(i);
        int additionalWidth;
        // Width charged per string. Example with three strings: the first costs its width plus a
        // comma width, the second only its width, and the third its width plus a space width.
        if (result.count == 0 || result.count != strings.length - 1) {
          if (strings.length == 1 || result.count == strings.length - 2) {
            additionalWidth = length;
          } else {
            additionalWidth = length + COMMA_WIDTH;
          }
        } else {
          additionalWidth = length + SPACE_WIDTH;
        }
        // The comparison is strict, so a string that would exactly fill the width is rejected. The
        // first string that misses ends the pass, so wider strings after it are never tried.
        boolean fits = result.width + additionalWidth < viewWidth;
        if (fits) {
          result.width += additionalWidth;
        }
        if (!fits) {
          return result;
        }
        if (result.count == 0 || result.count != strings.length - 1) {
          text.append(screen);
          if (strings.length != 1)
            text.append(", ");
        } else {
          text.append(screen);
        }
        ++result.count;
      }
    }

    return result;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // recalculate text when the width changes
    if (w > 0 && w != lastWidth) {
      lastWidth = w;
      updateText();
    }
  }

  private static class FitResult {
    int count;
    /**
     * Running pixel width, including any reserve passed in as afterWidth.
     */
    int width;
  }
}
