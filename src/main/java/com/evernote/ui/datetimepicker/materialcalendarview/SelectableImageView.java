/*
 * An image view used as a clickable icon: it takes a selectable-item background from the theme
 * when built, can be tinted with a color filter, and fades to 10% opacity when disabled.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.annotation.ColorInt;

import com.evernote.util.SystemUtils;

class SelectableImageView extends ImageView {
    /**
     * Prefers an attribute with this name declared in the app's own package; if none exists (id
     * 0), it falls back to the platform borderless attribute on API 21+ or the bordered one below
     * that.
     */
    private static int resolveBackgroundResource(Context context) {

        int attribute = context.getResources().getIdentifier("selectableItemBackgroundBorderless", "attr", context.getPackageName());
        if (attribute == 0) {
            attribute = SystemUtils.isApiLevel21Plus() ? android.R.attr.selectableItemBackgroundBorderless : android.R.attr.selectableItemBackground;
        }
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attribute, typedValue, true);
        return typedValue.resourceId;
    }

    public SelectableImageView(Context context) {
        super(context);
        setBackgroundResource(resolveBackgroundResource(context));
    }

    public void setTintColor(@ColorInt int i) {
        setColorFilter(i, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1.0f : 0.1f);
    }
}
