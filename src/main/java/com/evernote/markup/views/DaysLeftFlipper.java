/*
 * Shows a whole number of days in a text view inside a frame layout. Every constructor inflates
 * the content first, so setDaysLeft can push its value to the text right away. The value is
 * rendered with String.valueOf, so 7 shows as "7" and a negative number keeps its minus sign.
 */
package com.evernote.markup.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.evernote.R;

public class DaysLeftFlipper extends FrameLayout {

    private int daysLeft;
    private TextView daysLeftText;

    public DaysLeftFlipper(Context context) {
        super(context);
        initViews();
    }

    public DaysLeftFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DaysLeftFlipper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // days left layout resource
        View content = LayoutInflater.from(getContext()).inflate(R.layout.days_left_flipper, this, false);

        daysLeftText = (TextView) content.findViewById(android.R.id.text1);

        addView(content);
    }

    private void updateDaysLeftText() {
        if (daysLeftText != null) {
            daysLeftText.setText(String.valueOf(daysLeft));
        }
    }

    public void setDaysLeft(int daysLeft) {
        this.daysLeft = daysLeft;

        updateDaysLeftText();
    }
}
