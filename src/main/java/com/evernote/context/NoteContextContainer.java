/*
 * A vertical layout that shows an optional education card above a set of context cards. The cards
 * sit in one column or, on wide views with an even card count, in two columns that they alternate
 * between. The constructors build a fixed tree once: a centered container for the education card,
 * then a horizontal row holding two columns of equal weight. After each fill, layout change or
 * column switch, a task posted to the main looper gives side-by-side cards equal heights and sets
 * the widths of the education card and of single-column cards. onSizeChanged repeats the column
 * choice and redistributes the cards when that choice flips.
 */
package com.evernote.context;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.evernote.R;
import com.evernote.ui.helper.AppHelper;
import logging2.TagLogger;

import java.util.ArrayList;
import java.util.List;

public class NoteContextContainer extends LinearLayout {
    protected static final TagLogger LOG = TagLogger.forTag(NoteContextContainer.class.getSimpleName());
    /**
     * The handler is shared by all instances, and each posted task runs after the current layout
     * pass.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private List<LinearLayout> columnViews = new ArrayList<>();

    // views
    private ContextEducationCard educationCard;
    private LinearLayout contentContainer;
    private LinearLayout twoColumnRow;
    private LinearLayout firstColumn;
    private LinearLayout secondColumn;

    // the list of cards to use
    private ArrayList<ContextCard> contextCards;

    /**
     * This is true when cards alternate between both columns. It decides the distribution, the
     * height pairing and the width rule.
     */
    protected boolean usingTwoColumns;
    private boolean showContextCards;

    private OnClickListener itemClickListener;

    /**
     * Work is posted rather than done at once so that card widths are already measured; the caller
     * name is used only for logging.
     */
    private void adjustElementDimensions(final String caller) {
        LOG.debug("adjustElementDimensions - called from " + caller);

        // run after the current layout pass so the views have their measured sizes
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adjustContextCardPairHeights();
                adjustWidthOfElements();
            }
        });
    }

    private void configureViews(Context context) {
        // A repeated call first removes every existing child so the tree is never built twice.
        if (getChildCount() > 0) {
            LOG.warn("configureViews - child count is greater than 0; removing all views and continuing");
            removeAllViews();
        }

        LOG.debug("configureViews - called");

        int wrapContent = LayoutParams.WRAP_CONTENT;
        int matchParent = LayoutParams.MATCH_PARENT;

        LinearLayout.LayoutParams fillWidthLp = new LinearLayout.LayoutParams(matchParent, wrapContent);
        // A width of 0 with weight 1 makes the two columns split the row's width equally.
        LinearLayout.LayoutParams halfWidthLp = new LinearLayout.LayoutParams(0, wrapContent, 1);

        // 1 card container
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(VERTICAL);
        contentContainer.setLayoutParams(fillWidthLp);
        contentContainer.setGravity(Gravity.CENTER);

        twoColumnRow = new LinearLayout(context);
        twoColumnRow.setOrientation(HORIZONTAL);
        twoColumnRow.setLayoutParams(fillWidthLp);

        firstColumn = new LinearLayout(context);
        firstColumn.setOrientation(VERTICAL);
        firstColumn.setLayoutParams(halfWidthLp);
        firstColumn.setGravity(Gravity.CENTER);

        secondColumn = new LinearLayout(context);
        secondColumn.setOrientation(VERTICAL);
        secondColumn.setLayoutParams(halfWidthLp);

        twoColumnRow.addView(firstColumn);
        twoColumnRow.addView(secondColumn);

        addView(contentContainer);
        addView(twoColumnRow);

        columnViews.add(contentContainer);
        columnViews.add(firstColumn);
        columnViews.add(secondColumn);
    }

    /**
     * The result starts from the minimum-width dimension, is raised to the widest card in the
     * first column, and is capped at this view's width. For example, with a 300 px minimum, cards
     * of 250 and 420 px and a 400 px view, the result is 400.
     */
    private int getWidestContextCardWidth() {
        // A return of 0 means there is no card to measure, and adjustWidthOfElements then skips
        // its width pass.
        if (firstColumn == null || firstColumn.getChildCount() == 0) {
            LOG.error("getWidestContextCardWidth - mFirstCardColumnView is null or has no children; returning 0");

            return 0;
        }

        int widestCardWidth = (int)(getResources().getDimension(R.dimen.android_default_min_width));

        for (int idx=0; idx<firstColumn.getChildCount(); idx++) {
            View view = firstColumn.getChildAt(idx);
            int width = view.getWidth();

            widestCardWidth = Math.max(widestCardWidth, width);
        }

        widestCardWidth = Math.min(getWidth(), widestCardWidth);
        LOG.debug("getWidestContextCardWidth - widest card width = " + widestCardWidth);

        return widestCardWidth;
    }

    private void init(Context context) {
        configureViews(context);
    }

    /**
     * Both columns are emptied and hidden here; addContextCardsToColumnViews shows the needed ones
     * again.
     */
    private void resetColumnViews() {
        if (firstColumn != null) {
            firstColumn.removeAllViews();
            firstColumn.setVisibility(GONE);
        }

        if (secondColumn != null) {
            secondColumn.removeAllViews();
            secondColumn.setVisibility(GONE);
        }
    }


    private void resetContentViews() {
        LOG.debug("resetContentViews - called");

        if (contentContainer != null) {
            contentContainer.removeAllViews();
            contentContainer.setVisibility(GONE);
        }

        resetColumnViews();

        usingTwoColumns = false;
    }

    /**
     * The width is in whatever unit the caller passes, and onSizeChanged passes dp. For example,
     * width 900 with 4 cards gives two columns, 900 with 3 cards gives one, and 700 with 4 cards
     * gives one.
     */
    private static boolean shouldUseTwoColumns(int viewWidth, int cardCount) {
        LOG.debug("shouldUseTwoColumns - viewWidth = " + viewWidth + "; cardCount = " + cardCount);

        int minWidth = 800;

        return viewWidth >= minWidth && cardCount % 2 == 0;
    }

    /**
     * Replacing a non-empty card set first clears every container, including the education card.
     * The education card comes back only if a new one is passed in.
     */
    public void addContextCards(ContextEducationCard contextEducationCard, ArrayList<ContextCard> list, boolean showCards, int viewWidth) {
        if (contextCards != null && contextCards.size() > 0) {
            LOG.warn("addContextCards - called, but mContextCardList already initialized and has cards in it");

            resetContentViews();
        }

        if (contextEducationCard != null) {
            educationCard = contextEducationCard;
            // The card is detached from the container before being added, so re-passing the same
            // education card does not fail with an already-has-a-parent error.
            contentContainer.removeView(educationCard);
            contentContainer.addView(educationCard);
            contentContainer.setVisibility(VISIBLE);
        }

        if (list == null) {
            usingTwoColumns = false;
        } else {
            usingTwoColumns = shouldUseTwoColumns(viewWidth, list.size());
        }

        showContextCards = showCards;

        if (list != null) {
            contextCards = list;

            addContextCardsToColumnViews();

            // The stored click listener reaches only the cards added here, so setting a listener
            // later does not change cards that are already shown.
            if (itemClickListener != null) {
                for (ContextCard contextCard : list) {
                    contextCard.setOnClickListener(itemClickListener);
                }
            }
        }

        setVisibility(View.VISIBLE);
        adjustElementDimensions("addContextCards");
    }

    /**
     * The columns are reset before cards are placed, so rerunning this after a column switch moves
     * the cards instead of adding them twice.
     */
    protected void addContextCardsToColumnViews() {
        if (contextCards == null) {
            LOG.error("addContextCardsToColumnViews - mContextCardList is null; aborting!");

            return;
        }

        LOG.debug("addContextCardsToColumnViews - mUsingTwoColumns = " + usingTwoColumns + "; mShowContextCards = " + showContextCards);

        resetColumnViews();

        if (usingTwoColumns) {
            // first make sure all column views are visible
            firstColumn.setVisibility(VISIBLE);
            secondColumn.setVisibility(VISIBLE);
        } else {
            firstColumn.setVisibility(VISIBLE);
            secondColumn.setVisibility(GONE);
        }

        // add the cards to the column layouts, alternating between the two columns when both are used
        boolean useFirstColumn = true;
        int viewVisibility;
        for (ContextCard item : contextCards) {
            if (!usingTwoColumns) {
                // just add the whole list to the first column
                firstColumn.addView(item);
            } else {
                // alternate adding/displaying them between the two cardColumn ViewGroups
                if (useFirstColumn) {
                    firstColumn.addView(item);
                } else {
                    secondColumn.addView(item);
                }

                useFirstColumn = !useFirstColumn;
            }

            item.setFullWidth(usingTwoColumns);
        }

        // Newly placed cards follow the stored show flag, so a redistribution keeps the cards
        // hidden or shown as they were.
        viewVisibility = showContextCards ? View.VISIBLE : GONE;
        setVisibilityOfContextCards(viewVisibility);
    }

    /**
     * Cards at the same index in the two columns are paired, and both get a fixed height equal to
     * the taller one's content height. For example, heights of 200 and 260 give both cards 260.
     */
    protected void adjustContextCardPairHeights() {
        if (usingTwoColumns) {
            ContextCard leftCard;
            ContextCard rightCard;

            for (int position = 0; position < firstColumn.getChildCount(); position++) {
                leftCard = (ContextCard) firstColumn.getChildAt(position);
                rightCard = (ContextCard) secondColumn.getChildAt(position);

                if (leftCard == null || rightCard == null) {
                    LOG.warn("adjustContextCardPairHeights - one of the context cards is null; continuing to next pair");

                    continue;
                }

                int leftCardHeight = measureContentHeight(leftCard);
                int rightCardHeight = measureContentHeight(rightCard);

                int maxHeightOfTwoCards = Math.max(leftCardHeight, rightCardHeight);

                if (maxHeightOfTwoCards > 0) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, maxHeightOfTwoCards);

                    leftCard.setLayoutParams(lp);
                    rightCard.setLayoutParams(lp);
                } else {
                    LOG.warn("adjustContextCardPairHeights - maxHeightOfTwoCards is 0; not updating height of cards");
                }
            }
        }
    }

    /**
     * The card is measured at its current exact width with unbounded height, so the result is its
     * natural content height rather than the fixed height set on an earlier pass. A card that has
     * not been laid out has width 0 and returns 0, which makes its pair skip the update.
     */
    private static int measureContentHeight(View card) {
        if (card.getWidth() == 0) {
            return 0;
        }
        card.measure(View.MeasureSpec.makeMeasureSpec(card.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return card.getMeasuredHeight();
    }

    /**
     * In two columns, the education card spans the full width. In one column, the education card
     * and every card take the widest card width so that they line up.
     */
    protected void adjustWidthOfElements() {
        if (contentContainer == null || firstColumn == null) {
            return;
        }

        if (usingTwoColumns) {
            LinearLayout.LayoutParams lp;

            lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);


            // they should all take up the full width
            for (int position = 0; position < contentContainer.getChildCount(); position++) {
                contentContainer.getChildAt(position)
                        .setLayoutParams(lp);
            }
        } else {
            // their width is the widest context card's width
            int widestCardWidth = getWidestContextCardWidth();

            // drop out early if we don't have a valid width
            if (widestCardWidth == 0) {
                LOG.debug("adjustWidthOfElements - widestCardWidth is zero; aborting setting width during this pass");

                return;
            }

            LinearLayout.LayoutParams lp;
            lp = new LinearLayout.LayoutParams(widestCardWidth, LayoutParams.WRAP_CONTENT);

            // set width on all items
            for (int position = 0; position < contentContainer.getChildCount(); position++) {
                contentContainer.getChildAt(position)
                        .setLayoutParams(lp);
            }

            for (int position = 0; position < firstColumn.getChildCount(); position++) {
                firstColumn.getChildAt(position)
                        .setLayoutParams(lp);
            }
        }
    }

    /**
     * All views of the first column come before those of the second, so the list is column order,
     * not row order.
     */
    public List<View> getAllContextCardViews() {
        List<View> viewsList = new ArrayList<>();

        for (int idx=0; idx<firstColumn.getChildCount(); idx++) {
            viewsList.add(firstColumn.getChildAt(idx));
        }

        for (int idx=0; idx<secondColumn.getChildCount(); idx++) {
            viewsList.add(secondColumn.getChildAt(idx));
        }

        return viewsList;
    }

    /**
     * This counts the stored list, not the views attached to the columns.
     */
    public int getContextCardCount() {
        return contextCards == null ? 0 : contextCards.size();
    }

    public void hideEducationCard() {
        if (educationCard != null) {
            educationCard.setVisibility(GONE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Scheduling only when the bounds change keeps the layout parameters set by the posted
        // task from rescheduling it on every pass.
        if (changed) {
            adjustElementDimensions("onLayout");
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (getVisibility() == VISIBLE && contextCards != null) {
            // The width is converted to dp before the 800 threshold is applied.
            int viewWidthDp = AppHelper.pxToDp(w);
            final boolean shouldNowUseTwoColumns = shouldUseTwoColumns(viewWidthDp, getContextCardCount());

            // check if the column layout has to change; if so, adjust layout
            if (shouldNowUseTwoColumns != usingTwoColumns) {
                // The switch is posted so that the columns are refilled outside the size-change
                // callback.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LOG.debug("onSizeChanged - shouldNowUseTwoColumns, " + shouldNowUseTwoColumns + ", does not match mUsingTwoColumns; updating column layout");

                        usingTwoColumns = shouldNowUseTwoColumns;
                        addContextCardsToColumnViews();
                        adjustElementDimensions("onSizeChanged");
                    }
                });
            }
        }
    }

    public void setOnContainerItemClickListener(OnClickListener listener) {
        itemClickListener = listener;
    }

    public void setVisibilityOfContextCards(int visibility) {
        List<View> allCardViews = getAllContextCardViews();

        for (View view : allCardViews) {
            view.setVisibility(visibility);
        }

        // The state is recorded so that later redistributions apply the same visibility.
        showContextCards = (visibility == View.VISIBLE);
    }

    /**
     * Every constructor builds the view tree, so the containers exist before addContextCards can
     * be called.
     */
    public NoteContextContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public NoteContextContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NoteContextContainer(Context context) {
        super(context);
        init(context);
    }
}
