/*
 * A bar that shows a title between two action views and reports taps to one listener. The
 * constructors inflate the layout straight into this view and wire all three children to the same
 * click handler, which maps them to two callbacks. The listener is dropped when the view leaves
 * its window, so a caller must set it again after the view is reattached.
 */
package com.evernote.markup.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.media.R;

public class ReadModeBar extends FrameLayout implements View.OnClickListener {

    private View firstActionView;
    private TextView titleView;
    private View secondActionView;

    public interface ReadModeListener {
        void onTitleClicked();
        void onEditRequested();
    }

    private ReadModeListener listener;

    public ReadModeBar(Context context) {
        super(context);
        initViews();
    }

    public ReadModeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ReadModeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // read mode bar layout resource
        View content = LayoutInflater.from(getContext()).inflate(R.layout.markup_save_edit_bar, this);

        firstActionView = content.findViewById(R.id.markup_bar_first_action);
        titleView = (TextView) content.findViewById(R.id.title);
        secondActionView = content.findViewById(R.id.markup_bar_second_action);

        firstActionView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        secondActionView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // Both action views lead to the same edit request; any other view routed here, in
            // practice the title, counts as a title click.
            if (view == firstActionView || view == secondActionView) {
                listener.onEditRequested();
            } else {
                listener.onTitleClicked();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (listener != null) {
            listener = null;
        }
    }

    public void setListener(ReadModeListener listener) {
        this.listener = listener;
    }

    public void setNotWritable() {
        // INVISIBLE rather than GONE keeps the actions' space in the layout, so nothing around
        // them moves.
        firstActionView.setVisibility(View.INVISIBLE);
        secondActionView.setVisibility(View.INVISIBLE);
    }

    public void setWriteable() {
        firstActionView.setVisibility(View.VISIBLE);
        secondActionView.setVisibility(View.VISIBLE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
