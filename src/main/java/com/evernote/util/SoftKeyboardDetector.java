package com.evernote.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.evernote.android.multishotcamera.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Detect when the SoftKeyboard is displayed or hidden from layout changes of the activity's content view.
 * <p>
 * Add listeners to get notified when the SoftKeyboard is shown or hidden.
 */
public class SoftKeyboardDetector implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Minimum height difference between the root view and the visible frame that counts as an open SoftKeyboard.
     */
    private int minKeyboardHeight;

    /**
     * Visible display frame of the content view, refreshed on each #onGlobalLayout().
     */
    final Rect visibleFrame = new Rect();

    private final View contentView;
    private final List<SoftKeyboardListener> listeners = new LinkedList<>();
    /**
     * Boxed, but always set in the constructor, so unboxing in onGlobalLayout() never sees null.
     */
    private Boolean keyboardOpen;
    private int keyboardHeight;

    /**
     * Used when the SoftKeyboard is shown or hidden.
     */
    public interface SoftKeyboardListener {
        /**
         * Called with {@code true} when SoftKeyboard is visible or {@code false} when it hidden.
         *
         * @param visible is the SoftKeyboard visible
         */
        void onSoftKeyboardStateChanged(boolean visible);
    }

    public SoftKeyboardDetector(Activity activity) {
        this(activity, false);
    }

    /**
     * Listens to layouts of the first child of android.R.id.content. Pass showing as true when the
     * keyboard is already open, so that the first layout does not report it again.
     */
    public SoftKeyboardDetector(Activity activity, boolean showing) {

        final ViewGroup activityRoot = activity.findViewById(android.R.id.content);
        contentView = activityRoot.getChildAt(0);
        keyboardOpen = showing;

        if (contentView != null) {
            contentView.getViewTreeObserver().
                    addOnGlobalLayoutListener(this);
        }
        minKeyboardHeight = contentView.getContext().getResources()
                .getDimensionPixelSize(R.dimen.soft_keyboard_min_height);
    }

    /**
     * Add a listener to be notified of SoftKeyboard changes.
     */
    public void addListener(SoftKeyboardListener l) {
        listeners.add(l);
    }

    /**
     * Remove the view tree observer that was added.
     */
    public void detach() {
        // A ViewTreeObserver that is no longer alive throws on removal. That exception is ignored,
        // so detach() may be called more than once.
        try {
            contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } catch (Exception e) {
            // Ignore
        }
    }

    private void notifyListeners(boolean opened) {
        // Listeners must not add or remove listeners inside the callback, or the LinkedList
        // iteration throws ConcurrentModificationException.
        for (SoftKeyboardListener l : listeners) {
            if (l != null) {
                l.onSoftKeyboardStateChanged(opened);
            }
        }
    }

    /**
     * Remove the listener. The listener must no longer receive calls.
     */
    public void removeListener(SoftKeyboardListener l) {
        listeners.remove(l);
    }

    @Override
    public void onGlobalLayout() {
        contentView.getWindowVisibleDisplayFrame(visibleFrame);

        // This is the height hidden by the keyboard and system bars. For example, a root of 1920
        // minus a visible frame of 1100 gives 820 px.
        final int heightDiff = contentView.getRootView().getHeight() - (visibleFrame.height());
        // Only state changes notify listeners. A difference exactly equal to minKeyboardHeight
        // changes nothing in either direction.
        if (!keyboardOpen && heightDiff > minKeyboardHeight) {
            keyboardOpen = true;
            keyboardHeight = heightDiff;
            notifyListeners(true);
        } else if (keyboardOpen && heightDiff < minKeyboardHeight) {
            keyboardOpen = false;
            notifyListeners(false);
        }
    }
}
