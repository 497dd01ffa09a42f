/*
 * Shows or hides a read-only banner TextView according to the current ContentClass status. The
 * banner appears only when read-only is requested and the status is neither empty nor a web clip,
 * and its text comes from status.getIconResId(). Until setTextView is called, updateVisibility
 * returns false and touches nothing.
 */
package com.evernote.ui.note;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import alnemex.ContentClass;

public class ReadOnlyBanner {

    private final Handler handler = new Handler(Looper.getMainLooper());

    protected TextView textView;

    private ContentClass status = ContentClass.NONE;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            textView.setVisibility(View.GONE);
        }
    };

    /**
     * Removes any posted pending hide, then hides the banner at once. textView must already be
     * set.
     */
    public void hide() {
        handler.removeCallbacks(hideRunnable);
        hideRunnable.run();
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setStatus(@NonNull ContentClass status) {
        this.status = status;
    }

    public void show() {
        updateVisibility(true);
    }

    /**
     * Returns whether the banner ended up visible. Example: isReadOnly true with a web-clip status
     * hides the banner and returns false.
     */
    public boolean updateVisibility(boolean isReadOnly) {
        if (textView == null) {
            return false;
        }

        final boolean isVisible;
        if (!isReadOnly || status.isEmpty() || status.isWebClip()) {
            isVisible = false;
            textView.setVisibility(View.GONE);
        } else {
            isVisible = true;
            textView.setText(status.getIconResId());
            textView.setVisibility(View.VISIBLE);
        }

        return isVisible;
    }

}
