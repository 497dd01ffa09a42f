package com.evernote.ui.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.core.content.ContextCompat;

/**
 * A one-line hint shown in a popup above an anchor view (for example the guide that points at a
 * share button). It fades in with the given interpolator and goes away on any touch.
 */
public class TooltipPopup {

    private final PopupWindow popup;
    private final View anchor;
    private final Interpolator interpolator;

    private TooltipPopup(PopupWindow popup, View anchor, Interpolator interpolator) {
        this.popup = popup;
        this.anchor = anchor;
        this.interpolator = interpolator;
    }

    public void dismiss() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    private void show() {
        final View content = popup.getContentView();
        int widthSpec = popup.getWidth() >= 0
                ? View.MeasureSpec.makeMeasureSpec(popup.getWidth(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.UNSPECIFIED;
        content.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
        // Centred horizontally on the anchor, just above it.
        int xOff = (anchor.getWidth() - content.getMeasuredWidth()) / 2;
        int yOff = -(anchor.getHeight() + content.getMeasuredHeight());
        popup.showAsDropDown(anchor, xOff, yOff, Gravity.START);
        content.setAlpha(0f);
        content.animate().alpha(1f).setDuration(300L).setInterpolator(interpolator).start();
    }

    public static class Builder {

        private final Activity activity;
        private int backgroundColorRes;
        private int textColorRes;
        private int textSizeRes;
        private int widthRes;
        private CharSequence text;
        private Interpolator interpolator;
        private View anchor;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder backgroundColor(@ColorRes int colorRes) {
            backgroundColorRes = colorRes;
            return this;
        }

        public Builder textColor(@ColorRes int colorRes) {
            textColorRes = colorRes;
            return this;
        }

        public Builder textSize(@DimenRes int dimenRes) {
            textSizeRes = dimenRes;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder interpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public Builder width(@DimenRes int dimenRes) {
            widthRes = dimenRes;
            return this;
        }

        public Builder anchor(View anchor) {
            this.anchor = anchor;
            return this;
        }

        /**
         * Shows the hint over the anchor; returns null when there is no activity or anchor.
         */
        public TooltipPopup show() {
            if (activity == null || anchor == null) {
                return null;
            }
            TextView label = new TextView(activity);
            label.setText(text);
            label.setGravity(Gravity.CENTER);
            if (textColorRes != 0) {
                label.setTextColor(ContextCompat.getColor(activity, textColorRes));
            }
            if (textSizeRes != 0) {
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(textSizeRes));
            }
            if (backgroundColorRes != 0) {
                label.setBackgroundColor(ContextCompat.getColor(activity, backgroundColorRes));
            }
            int pad = Math.round(8 * activity.getResources().getDisplayMetrics().density);
            label.setPadding(pad, pad, pad, pad);
            int width = widthRes != 0 ? activity.getResources().getDimensionPixelSize(widthRes)
                    : ViewGroup.LayoutParams.WRAP_CONTENT;
            final PopupWindow popup = new PopupWindow(label, width, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setBackgroundDrawable(new ColorDrawable(0));
            popup.setOutsideTouchable(true);
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });
            TooltipPopup tooltip = new TooltipPopup(popup, anchor, interpolator);
            tooltip.show();
            return tooltip;
        }
    }
}
