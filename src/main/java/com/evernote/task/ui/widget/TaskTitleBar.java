package com.evernote.task.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The title row of the task screens: an icon on the left, the title, and on the right a text
 * menu and an icon menu. A resource id of zero or less hides that part.
 */
public class TaskTitleBar extends LinearLayout {

    private ImageView leftIcon;
    private TextView titleText;
    private TextView rightText;
    private ImageView rightIcon;

    public TaskTitleBar(Context context) {
        this(context, null);
    }

    public TaskTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        leftIcon = new ImageView(context);
        leftIcon.setPadding(padding, padding, padding, padding);
        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setSingleLine(true);
        rightText = new TextView(context);
        rightText.setPadding(padding, padding, padding, padding);
        rightIcon = new ImageView(context);
        rightIcon.setPadding(padding, padding, padding, padding);
        addView(leftIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(titleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(rightText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(rightIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        leftIcon.setVisibility(GONE);
        rightText.setVisibility(GONE);
        rightIcon.setVisibility(GONE);
    }

    public void setLeftIconState(int iconRes, View.OnClickListener listener) {
        setIcon(leftIcon, iconRes, listener);
    }

    /**
     * The title takes clicks only when clickable is true.
     */
    public void setTitleState(String title, boolean clickable, View.OnClickListener listener) {
        titleText.setText(title);
        titleText.setOnClickListener(clickable ? listener : null);
        titleText.setClickable(clickable && listener != null);
    }

    public void setRightMenuState(int textRes, int iconRes, View.OnClickListener iconListener,
                                  View.OnClickListener textListener) {
        if (textRes > 0) {
            rightText.setText(textRes);
            rightText.setOnClickListener(textListener);
            rightText.setVisibility(VISIBLE);
        } else {
            rightText.setOnClickListener(null);
            rightText.setVisibility(GONE);
        }
        setIcon(rightIcon, iconRes, iconListener);
    }

    private static void setIcon(ImageView view, int iconRes, View.OnClickListener listener) {
        if (iconRes > 0) {
            view.setImageResource(iconRes);
            view.setOnClickListener(listener);
            view.setVisibility(VISIBLE);
        } else {
            view.setOnClickListener(null);
            view.setVisibility(GONE);
        }
    }
}
