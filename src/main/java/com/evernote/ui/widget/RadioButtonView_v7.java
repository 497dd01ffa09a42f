/*
 * Reuses all of RadioButtonView's setup, state and listener handling, and only swaps the layout
 * that init inflates for one from the app's own resources.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import com.evernote.R;

public class RadioButtonView_v7 extends RadioButtonView {

  public RadioButtonView_v7(Context context) {
    super(context);
  }

  public RadioButtonView_v7(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RadioButtonView_v7(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override protected int getLayoutResId() {
    return R.layout.radio_button_view_v7;
  }
}
