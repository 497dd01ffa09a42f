/*
 * An image view that can tint its drawable from a color state list. After setColorStateListRes
 * loads the list, each drawable state change looks up the color for the current state, using 0
 * when nothing matches, and applies it as a color filter through setDrawableColor. Every
 * constructor calls the init hook, which is empty here.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class VectorImageView extends AppCompatImageView {

  private ColorStateList colorStateList = null;

  public VectorImageView(Context context) {
    super(context);
    init();
  }

  public VectorImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public VectorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  protected void init() {
    // no-op
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();
    // Without a loaded list, state changes leave the color filter untouched.
    if (colorStateList != null) {
      setDrawableColor(colorStateList.getColorForState(getDrawableState(), 0));
    }
  }

  public void setColorStateListRes(int resId) {
    Resources resources = getResources();
    // Only stores the list; the color is applied at the next drawable state change.
    colorStateList = resources.getColorStateList(resId);
  }

  public void setDrawableColor(int color) {
    setColorFilter(color);
  }

}
