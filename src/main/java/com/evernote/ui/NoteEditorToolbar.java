/*
 * Hosts a horizontally scrolling row of toolbar buttons with an arrow label that, when tapped,
 * scrolls the row fully left or right. scrollDirection holds the arrow state: noScrollValue (-2)
 * means not yet computed, 0 means no arrow, and 1 or -1 is the direction the arrow offers.
 * updateArrow derives that state from the content and viewport widths and runs on every scroll
 * change and after every global layout. The global layout listener is registered only while the
 * view is attached. It also applies a pending scroll set by setRestoreScrollToChild, retrying on
 * later layouts until the target child can be reached.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evernote.R;
import com.evernote.ui.widget.EvernoteTextView;
import com.evernote.ui.widget.ObservableHorizontalScrollView;
import com.evernote.util.ViewUtils;
import logging2.TagLogger;

public class NoteEditorToolbar extends RelativeLayout
{
    protected static final TagLogger log = TagLogger.forTag(NoteEditorToolbar.class.getSimpleName());

    protected EvernoteTextView arrowText;

    protected ObservableHorizontalScrollView scrollView;

    protected int scrollDirection;

    /**
     * Re-enables the arrow once the animDuration delay set by the click handler has passed.
     */
    protected Runnable enableArrowRunnable;

    /**
     * Set on each scroll change not started by scrollToChild; true unless the state is 0.
     */
    protected boolean needsArrowUpdate;

    /**
     * Set by scrollToChild and cleared by the next scroll callback.
     */
    protected boolean ignoreNextScroll;

    private final int animDuration = 300;

    private final int noScrollValue = -2;

    private LinearLayout childContainer;

    /**
     * Trailing padding of the child row, subtracted from its width when deciding whether it
     * overflows the viewport.
     */
    private float endPadding;

    private View arrowContainer;

    private View fadeView;

    private String leftLabel;

    private String rightLabel;

    /**
     * Child to scroll to once layout allows it; cleared only after a successful scrollToChild.
     */
    private View restoreChild;

    public NoteEditorToolbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        scrollDirection = noScrollValue;

        enableArrowRunnable = new Runnable()
        {
            public void run()
            {
                arrowText.setEnabled(true);
            }
        };

        // The constructor always passes false, so every separator listed in setupViews is hidden.
        setupViews(context, false);
    }

    private void setupViews(Context context, boolean isTablet)
    {
        inflate(context, R.layout.note_editor_toolbar, this);

        Resources resources = context.getResources();
        endPadding = resources.getDimension(R.dimen.toolbar_end_padding);

        scrollView = findViewById(R.id.scroll_area);
        fadeView = findViewById(R.id.fade_view);
        arrowText = findViewById(R.id.arrow_text);
        childContainer = findViewById(R.id.toolbar_scroller);
        arrowContainer = findViewById(R.id.arrow_container);

        leftLabel = context.getString(R.string.toolbar__left);
        rightLabel = context.getString(R.string.toolbar__right);

        scrollView.addOnScrollChangedListener(new ObservableHorizontalScrollView.OnScrollChangedListener()
        {
            @Override
            public void onScrollChanged(ObservableHorizontalScrollView view, int left, int top, int odl, int oldt)
            {
                // updateArrow runs for every scroll change, including those started by
                // scrollToChild.
                updateArrow();

                // A scroll started by scrollToChild is skipped once
                if (ignoreNextScroll)
                {
                    ignoreNextScroll = false;
                }
                else
                {
                    needsArrowUpdate = (scrollDirection != 0);
                }
            }
        });

        int vis = isTablet ? View.VISIBLE : View.GONE;
        int[] hideIds = new int[]{R.id.header_separator1, R.id.header_separator2, R.id.header_separator3,
                R.id.header_scroll_separator, R.id.note_toolbar_separator_a, R.id.note_toolbar_separator_b,
                R.id.note_toolbar_separator_c, R.id.header_separator_extra};
        for (int id : hideIds)
        {
            findViewById(id).setVisibility(vis);
        }

        arrowText.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Maps the offered direction to fullScroll, then keeps the arrow disabled for
                // animDuration (300 ms) while the scroll runs. A click while the state is 0 or -2
                // is logged and hides the arrow label.
                int direction;
                if (scrollDirection == -1)
                {
                    direction = View.FOCUS_LEFT;
                }
                else if (scrollDirection == 1)
                {
                    direction = View.FOCUS_RIGHT;
                }
                else
                {
                    log.error("mArrowView clicked when the scroll view is unscrollable");
                    arrowText.setVisibility(View.GONE);
                    return;
                }

                scrollView.fullScroll(direction);
                arrowText.setEnabled(false);
                arrowText.postDelayed(enableArrowRunnable, animDuration);
            }
        });
    }

    protected void updateArrow()
    {
        String tag;
        int visibility;

        // Are we even scrollable?
        if (((float) childContainer.getWidth() - endPadding) <= scrollView.getWidth())
        {
            // Example: a 900 px row with 40 px endPadding in an 860 px viewport gives 860 <= 860,
            // so no arrow is shown.
            scrollDirection = 0;
            tag = null;
            visibility = View.GONE;
        }
        else
        {
            // A direction already offered is kept while the view can still scroll that way; the
            // arrow switches only at that end.
            boolean isScrolling = scrollDirection == -1 || scrollDirection == 1;
            if (isScrolling && scrollView.canScrollHorizontally(scrollDirection))
            {
                return;
            }

            // Check if we can scroll right
            if (scrollDirection != 1 && scrollView.canScrollHorizontally(1))
            {
                // Right wins whenever it is not the current direction, so after a reset to -2 the
                // arrow offers right first when both ways are possible.
                tag = rightLabel;
                scrollDirection = 1;
                visibility = View.VISIBLE;
            }
            // Check if we can scroll left
            else if (scrollDirection != -1 && scrollView.canScrollHorizontally(-1))
            {
                // Reached, for example, at the right end with direction 1: right is excluded, and
                // the label flips to left with direction -1.
                tag = leftLabel;
                scrollDirection = -1;
                visibility = View.VISIBLE;
            }
            else
            {
                // No new direction to offer
                tag = null;
                scrollDirection = 0;
                visibility = View.GONE;
            }
        }

        // The arrow and fade view change visibility together, and only when the value actually
        // differs.
        if (arrowContainer.getVisibility() != visibility)
        {
            arrowContainer.setVisibility(visibility);
            fadeView.setVisibility(visibility);
        }

        // When the arrow is hidden, tag is null and the previous label text is left in place.
        if (tag != null && !arrowText.getText().equals(tag))
        {
            arrowText.setText(tag);
        }
    }

    /**
     * Returns true only when view is a direct child of the row and the row has a nonzero right
     * edge; the scroll targets the child's left edge. ignoreNextScroll is set first, so the
     * resulting scroll callback leaves needsArrowUpdate unchanged.
     */
    public boolean scrollToChild(View view)
    {
        // Skip until the container has been laid out
        if (view != null && childContainer.getRight() != 0)
        {
            for (int i = 0; i < childContainer.getChildCount(); i++)
            {
                if (childContainer.getChildAt(i) == view)
                {
                    ignoreNextScroll = true;
                    scrollView.smoothScrollTo(view.getLeft(), view.getTop());
                    return true;
                }
            }
        }

        return false;
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
    {
        @Override
        public void onGlobalLayout()
        {
            // Reset the direction so updateArrow recomputes it
            scrollDirection = noScrollValue;

            // The scroll view's fading edge length matches the arrow container's width.
            scrollView.setFadingEdgeLength(arrowContainer.getWidth());

            // The pending restore scroll is attempted before updateArrow recomputes the state from
            // the reset value.
            applyRestoreScroll();
            updateArrow();
        }
    };

    protected void applyRestoreScroll()
    {
        // On failure restoreChild is kept, so the next global layout retries it.
        if (scrollToChild(restoreChild))
        {
            restoreChild = null;
        }
    }

    /**
     * Only stores the child; the scroll is attempted at the next global layout.
     */
    public void setRestoreScrollToChild(View view)
    {
        restoreChild = view;
    }

    @Override
    public void onAttachedToWindow()
    {
        // The listener is attached while the view is in a window and removed on detach, so layout
        // callbacks stop after detachment.
        ViewUtils.attachGlobalLayoutListener(scrollView, layoutListener);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        ViewUtils.removeGlobalLayoutListenerFrom(scrollView.getViewTreeObserver(), layoutListener);
    }
}
