/*
 * Shows a horizontally scrolling row of formatting buttons in one of two layouts chosen by
 * FormattingBarExperiment. With the new layout the arrow code does nothing. With the old one, a
 * global layout listener and a scroll callback keep an arrow pointed at the hidden end of the row
 * and track scrollState. A scroll target stored by setRestoreScrollToChild is retried on each
 * layout until scrollToChild succeeds, and scrolls it starts are kept out of the scrollable flag
 * that callers read and clear.
 */
package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.R;
import com.evernote.client.gtm.tests.FormattingBarExperiment;
import com.evernote.ui.widget.ObservableHorizontalScrollView;
import com.evernote.util.ViewUtils;

import logging2.TagLogger;

// Horizontally scrollable row of formatting buttons with an arrow that scrolls
// the row towards its hidden end.
public class FormattingBar extends RelativeLayout {

    private static final TagLogger LOG = TagLogger.forTag(FormattingBar.class.getSimpleName());

    private LinearLayout buttonRow;
    /**
     * Width of one button, read from the button size dimension; updateArrow lets the row overflow
     * by this much before showing the arrow.
     */
    private float edgeOffset;
    /**
     * Milliseconds the arrow stays disabled after a click.
     */
    private final int scrollDuration = 300;
    private HorizontalScrollView scrollView;
    private TextView arrowView;
    private View arrowContainer;
    private View arrowShadow;

    private final int unsetSize = RelativeLayout.LayoutParams.WRAP_CONTENT;
    /**
     * On each layout pass in the old layout, scrollState goes back to -2 so updateArrow chooses a
     * direction afresh instead of returning early; the fading edge is as wide as the arrow
     * container.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (!FormattingBarExperiment.Companion.isNewFormattingBarEnabled() && null != scrollView && arrowContainer != null) {
                scrollState = RelativeLayout.LayoutParams.WRAP_CONTENT;
                scrollView.setFadingEdgeLength(arrowContainer.getWidth());
                restoreScroll();
                updateArrow();
            }
        }
    };
    // -2: not measured yet, -1: arrow scrolls left, 0: nothing to scroll, 1: arrow scrolls right
    private int scrollState = RelativeLayout.LayoutParams.WRAP_CONTENT;
    /**
     * Re-enables the arrow once the delay posted by the click handler has passed.
     */
    private Runnable enableArrowRunnable = new Runnable() {
        @Override
        public void run() {
            arrowView.setEnabled(true);
        }
    };
    private String leftLabel;
    private String rightLabel;
    /**
     * True once the user has scrolled while the row could scroll; cleared only by resetScrollable.
     */
    private boolean scrollable;
    /**
     * Set by scrollToChild so the next scroll callback is not counted in scrollable; that callback
     * clears it again.
     */
    private boolean restoringScroll;
    /**
     * Pending target for restoreScroll, kept until scrollToChild accepts it.
     */
    private View restoreScrollChild;

    public FormattingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, false);
    }

    public FormattingBar(Context context, boolean drawSeparator) {
        super(context);
        initLayout(context, drawSeparator);
    }

    private void initLayout(Context c, final boolean drawSeparator) {
        // initialize UI
        if (FormattingBarExperiment.Companion.isNewFormattingBarEnabled()) {
            inflate(c, R.layout.formatting_bar_acl, this);
        } else {
            inflate(c, R.layout.formatting_bar, this);
        }
        scrollView = findViewById(R.id.formatting_buttons);
        buttonRow = findViewById(R.id.button_row);
        // The callback exists only on ObservableHorizontalScrollView; with another scroll view
        // class, neither the arrow nor scrollable follow scrolling.
        if (scrollView instanceof ObservableHorizontalScrollView) {
            ((ObservableHorizontalScrollView) scrollView).setOnScrollChangedCallback(new ObservableHorizontalScrollView.OnScrollChangedCallback() {
                @Override
                public void onScrollChanged(ObservableHorizontalScrollView hsv, int l, int t, int oldl, int oldt) {
                    updateArrow();
                    if (restoringScroll) { // Restoring manual scrolling asynchronously.
                        restoringScroll = false; // Excluding this scroll from settings.
                    } else {
                        // Read after updateArrow has run, so it reflects the state at the new
                        // scroll position.
                        scrollable = scrollState != 0;
                    }
                }
            });
        }

        // The listed buttons are shown only when drawSeparator is true; the XML constructor passes
        // false, so they are gone there. Ids absent from the layout are skipped.
        final int visibility = drawSeparator ? VISIBLE : GONE;
        final int[] drawableButtons = {
                R.id.bold_button,
                R.id.underline_button,
                R.id.italic_button,
                R.id.strikethrough_button,
                R.id.bulletList_button,
                R.id.numberList_button,
                R.id.undo_button,
                R.id.redo_button
        };
        for (int i : drawableButtons) {
            View btn = findViewById(i);
            if (btn != null) btn.setVisibility(visibility);
        }
        initArrow();
    }

    public boolean isScrolledToEnd() {
        // Also true when the row fits without scrolling.
        return !scrollView.canScrollHorizontally(1);
    }

    public boolean isScrollable() {
        return scrollable;
    }

    @Override
    public void onAttachedToWindow() {
        // The global layout listener is registered only while the view is attached.
        ViewUtils.attachGlobalLayoutListener(scrollView, layoutListener);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ViewUtils.removeGlobalLayoutListenerFrom(scrollView.getViewTreeObserver(), layoutListener);
    }

    public boolean isViewVisible(View v) {
        return ViewUtils.isVisibleWithin(scrollView, v);
    }

    private void restoreScroll() {
        // Clears the pending target only when a scroll was started; otherwise it waits for the
        // next layout.
        if (scrollToChild(restoreScrollChild)) {
            restoreScrollChild = null;
        }
    }

    private void initArrow() {
        if (FormattingBarExperiment.Companion.isNewFormattingBarEnabled()) {
            return;
        }

        arrowContainer = findViewById(R.id.arrow_container);
        arrowShadow = findViewById(R.id.arrow_shadow);
        edgeOffset = getResources().getDimension(R.dimen.formatting_bar_button_size);
        arrowView = findViewById(R.id.next_arrow);
        leftLabel = getResources().getString(R.string.arrow_left);
        rightLabel = getResources().getString(R.string.arrow_right);
        arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int arrowAxis; // One of {@link View#FOCUS_LEFT} and {@link View#FOCUS_RIGHT}
                if (scrollState == -1) {
                    arrowAxis = View.FOCUS_LEFT;
                } else if (scrollState == 1) {
                    arrowAxis = View.FOCUS_RIGHT;
                } else { // Invalid state
                    LOG.error("mArrowView clicked when the scroll view is unscrollable");
                    arrowView.setVisibility(GONE);
                    return;
                }
                // fullScroll moves the row to its left or right edge, and the resulting scroll
                // callback turns the arrow the other way through updateArrow.
                scrollView.fullScroll(arrowAxis);

                // Disable the arrow for the duration of the smooth scroll.
                arrowView.setEnabled(false);
                arrowView.postDelayed(enableArrowRunnable, scrollDuration);
            }
        });
    }

    // Updates the arrow and its shadow to match the current scroll position.
    // May do nothing if there is no UI change.
    protected void updateArrow() {
        if (FormattingBarExperiment.Companion.isNewFormattingBarEnabled()) {
            return;
        }
        String text = null;

        // Example: an 800-wide row with edgeOffset 48 in a 700-wide view gives 752 > 700, so from
        // -2 the arrow points right. After a full scroll right, state 1 can no longer scroll
        // right, so it turns to -1 with the left label. A 740-wide row gives 692 <= 700, so state
        // 0 hides the arrow even though 40 pixels are cut off.
        if (buttonRow.getWidth() - edgeOffset <= scrollView.getWidth()) {
            scrollState = 0;
        } else if ((scrollState == -1 || scrollState == 1) && scrollView.canScrollHorizontally(scrollState)) {
            return;  // The layout was already updated and it stays the same.
        } else if (scrollState != 1 && scrollView.canScrollHorizontally(1)) {
            scrollState = 1;
            text = rightLabel;
        } else if (scrollState != -1 && scrollView.canScrollHorizontally(-1)) {
            scrollState = -1;
            text = leftLabel;
        } else {
            scrollState = 0;
        }

        final int visibility = scrollState == 0 ? GONE : VISIBLE;
        // Container and shadow change together, and only when the visibility differs.
        if (arrowContainer.getVisibility() != visibility) {
            arrowContainer.setVisibility(visibility);
            arrowShadow.setVisibility(visibility);
        }

        // The text changes only when a new direction was chosen and its label differs from the one
        // shown.
        if (text != null && !arrowView.getText().equals(text)) {
            arrowView.setText(text);
        }
    }

    public void resetScrollable() {
        scrollable = false;
    }

    public boolean scrollToChild(View btn) {
        // Needs a laid-out row (right edge not 0) and btn as a direct child; otherwise it returns
        // false and nothing scrolls.
        if (btn != null && buttonRow.getRight() != 0) {
            for (int i = 0; i < buttonRow.getChildCount(); i++) {
                if (buttonRow.getChildAt(i) == btn) {
                    // The flag is set before smoothScrollTo so the resulting scroll callback is
                    // excluded from scrollable.
                    restoringScroll = true;
                    scrollView.smoothScrollTo(btn.getLeft(), btn.getTop());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applied on the next global layout, and only in the old layout, since the listener returns
     * early with the new one.
     */
    public void setRestoreScrollToChild(View btn) {
        restoreScrollChild = btn;
    }
}
