/*
 * A ScrollView that reports every scroll position change to listeners held in a protected list,
 * after the superclass has handled the change.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class ObservableScrollView extends ScrollView {

    protected List<OnScrollListener> scrollListeners = new ArrayList<ObservableScrollView.OnScrollListener>();

    public ObservableScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Listeners run in list order; the list starts empty, so nothing is called until code adds
        // to it directly.
        if (scrollListeners != null) {
            for (OnScrollListener listener : scrollListeners) {
                listener.onScrolled(this, l, t, oldl, oldt);
            }
        }
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public interface OnScrollListener {
        /**
         * scrollX and scrollY are the new offsets; oldX and oldY are the previous ones.
         */
        void onScrolled(ObservableScrollView scrollView, int scrollX, int scrollY,
                                int oldX, int oldY);
    }
}
