/*
 * Slide-out control over a note that switches between an edit entry (primaryView plus an optional
 * tip) and a locked state (lockedView). onFinishInflate finds the three child views and wires
 * their clicks. setEditingState and hideAllViews post their changes to the main thread and do
 * nothing while any of those views is missing. Tapping the edit entry dismisses the tip and runs
 * the edit listener. Tapping the locked view runs the lock listener, or shows a rate-limited
 * read-only toast when no listener is set, and then slides the control in.
 */
package com.evernote.ui.note;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.evernote.R;
import com.evernote.help.TutorialCards;
import com.evernote.ui.skittles.SlideOutLayout;
import com.evernote.util.ThreadUtils;
import com.evernote.util.ToastUtils;

import java.util.concurrent.TimeUnit;

public class EditSkittle extends SlideOutLayout {

    /**
     * Minimum gap between two read-only toasts: 10 000 ms.
     */
    protected static final long TOAST_INTERVAL_MS = TimeUnit.SECONDS.toMillis(10);

    protected View primaryView;
    protected View tipView;
    protected View lockedView;

    @StringRes
    protected int readOnlyMessageRes = R.string.edit_skittle_read_only_message;

    protected Runnable lockClickListener;
    protected Runnable editClickListener;

    /**
     * Starts at Long.MIN_VALUE so that the first tap on the locked view always passes the interval
     * check and shows the toast.
     */
    protected long lastToastTime = Long.MIN_VALUE;

    public EditSkittle(Context context) {
        super(context);
    }

    public EditSkittle(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public EditSkittle(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * The tip is hidden and NOTE_EDIT is marked used only if the tip is showing; after that,
     * setEditingState(false) keeps the tip hidden. The edit listener runs whether or not the tip
     * was visible.
     */
    public void dismissEditTip() {
        if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
            tipView.setVisibility(View.GONE);
            TutorialCards.updateFeatureUsed(getContext(), TutorialCards.TutorialFeature.NOTE_EDIT, true);
        }

        if (editClickListener != null) {
            editClickListener.run();
        }
    }

    /**
     * Posted to the main thread. If any of the three views is still null, for example before
     * inflation, nothing is changed.
     */
    public void hideAllViews() {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (primaryView == null || lockedView == null || tipView == null) {
                    LOGGER.warn("hide - some (or all) UI elements are null; aborting");
                    return;
                }

                primaryView.setVisibility(View.GONE);
                lockedView.setVisibility(View.GONE);
                tipView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Editing shows lockedView in place of primaryView. Not editing shows primaryView and shows
     * the tip again only while NOTE_EDIT is not yet marked used.
     */
    public void setEditingState(final boolean isEditing) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (primaryView == null || lockedView == null || tipView == null) {
                    LOGGER.warn("hide - some (or all) UI elements are null; aborting");
                    return;
                }

                if (isEditing) {
                    primaryView.setVisibility(View.GONE);
                    lockedView.setVisibility(View.VISIBLE);
                } else {
                    primaryView.setVisibility(View.VISIBLE);
                    lockedView.setVisibility(View.GONE);

                    final boolean featureUsed = TutorialCards.isFeatureUsed(getContext(), TutorialCards.TutorialFeature.NOTE_EDIT);
                    tipView.setVisibility(featureUsed ? View.GONE : View.VISIBLE);
                }

                slideIn(false);
            }
        });
    }

    /**
     * True while the editing state is shown, that is the locked view stands in place of the
     * primary one (see setEditingState).
     */
    public boolean isEditingState() {
        // Returns false until onFinishInflate has found lockedView.
        return lockedView != null && lockedView.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setSlideOutDirection(SlideOutLayout.Direction.DOWN);

        primaryView = findViewById(R.id.skittle_primary);
        tipView = findViewById(R.id.skittle_tip);
        lockedView = findViewById(R.id.skittle_locked);

        primaryView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissEditTip();
            }
        });

        lockedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lockClickListener == null) {
                    // shows the read-only toast at most once per interval
                    final long now = SystemClock.uptimeMillis();
                    // Example: after a toast at 5 000 ms, a tap at 12 000 checks 5 000 < 2 000 and
                    // shows nothing, while a tap at 15 001 checks 5 000 < 5 001 and shows the
                    // toast.
                    if (lastToastTime < now - TOAST_INTERVAL_MS) {
                        lastToastTime = now;
                        ToastUtils.show(readOnlyMessageRes, Toast.LENGTH_LONG);
                    }
                } else {
                    lockClickListener.run();
                }

                // Runs after either branch, so every tap on the locked view slides the control in,
                // even when the toast is suppressed.
                slideIn(true);
            }
        });

    }

    public void setEditClickListener(Runnable editClickListener) {
        this.editClickListener = editClickListener;
    }

    public void setLockClickListener(Runnable lockClickListener) {
        this.lockClickListener = lockClickListener;
    }

    /**
     * This message is used only by the default toast; it is ignored while a lock click listener is
     * set.
     */
    public void setReadOnlyMessage(@StringRes int readOnlyMessageRes) {
        this.readOnlyMessageRes = readOnlyMessageRes;
    }

}
