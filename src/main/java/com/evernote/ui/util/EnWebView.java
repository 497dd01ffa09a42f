package com.evernote.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base web view of the editor and the clippers. It can hold tasks back until the view has been
 * laid out, and tears itself down in one call.
 */
public class EnWebView extends WebView {

    /**
     * Tasks waiting for the next layout pass; each runs once, posted to the UI thread.
     */
    private final List<Runnable> afterLayout = new ArrayList<>();

    public EnWebView(Context context) {
        super(context);
    }

    public EnWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * True while the current page is still loading.
     */
    public boolean isBusy() {
        return getProgress() < 100;
    }

    /**
     * Runs the task once the view has been laid out: posted at once if it already has been,
     * otherwise after the first layout pass.
     */
    public void runWhenReady(Runnable task) {
        if (isLaidOut()) {
            post(task);
        } else {
            runAfterLayout(task);
        }
    }

    /**
     * Runs the task after the next layout pass, which this requests.
     */
    public void runAfterLayout(Runnable task) {
        synchronized (afterLayout) {
            afterLayout.add(task);
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        List<Runnable> tasks;
        synchronized (afterLayout) {
            if (afterLayout.isEmpty()) {
                return;
            }
            tasks = new ArrayList<>(afterLayout);
            afterLayout.clear();
        }
        for (Runnable task : tasks) {
            post(task);
        }
    }

    /**
     * Stops loading, takes the view out of its parent and destroys it. The view must not be used
     * afterwards.
     */
    public void release() {
        synchronized (afterLayout) {
            afterLayout.clear();
        }
        stopLoading();
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        destroy();
    }
}
