/*
 * Turns a row of Checkable child views into a rating control. The constructor inflates a styled
 * item layout a configurable number of times, five by default. Only if every child is Checkable
 * does it give each child an id equal to its 1-based position and a shared click listener. A click
 * on item n calls setRating(n), which checks items 1..n, unchecks the rest, stores n and notifies
 * the listener. computeRating reads the rating back from the checked states, not from the stored
 * field.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.obnevio.scannable.R;

import logging2.TagLogger;

public class EvernoteRatingWidget extends LinearLayout {

    protected static final TagLogger LOGGER = TagLogger.forClass(EvernoteRatingWidget.class);

    public interface RatingChangeListener {
        public void onRatingChanged(EvernoteRatingWidget ratingBar, int previousRating, int currentRating);
    }

    /**
     * ratingCount is the number of children accepted as rating items; it stays 0 when any child is
     * not Checkable, which leaves clicks unhandled and clamps every positive rating to 0.
     */
    RatingChangeListener ratingChangeListener;
    int ratingCount = 0;
    int rating = 0;

    final OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            // Clicking the highest checked item again (except the first one)
            // lowers the rating by one
            if (id > 1 && id == computeRating()) {
                // e.g. with items 1..3 checked, clicking item 3 yields 2; clicking item 1 while
                // only it is checked keeps 1, so a click never brings the rating to 0.
                id = id - 1;
            }

            // fromTouch is false here, so clicks do reach the RatingChangeListener.
            setRating(id, false);
        }
    };

    public EvernoteRatingWidget(Context context) {
        this(context, null);
    }

    public EvernoteRatingWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public EvernoteRatingWidget(Context context, AttributeSet attrs, int arg1) {
        super(context, attrs, arg1);
        
        Context ctx = context;
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // Styleable index 0 holds the item layout resource and index 1 the item count.
        TypedArray attrs2 = context.obtainStyledAttributes(attrs, R.styleable.EvernoteRatingWidget, arg1, 0);
        int itemLayout = attrs2.getResourceId(0, 0);
        int defaultCount = 5;
        defaultCount = attrs2.getInt(1, defaultCount);

        // With no item layout or a count of zero or less, nothing is inflated.
        if (itemLayout > 0 && defaultCount > 0) {
            for (int ii = 0; ii < defaultCount; ++ii) {
                inflater.inflate(itemLayout, this, true);
            }
        }
        
        attrs2.recycle();

        // A single non-Checkable child disables the whole widget, because computeRating and
        // setRating cast every item to Checkable.
        boolean childrenValid = true;
        final int childCount = getChildCount();
        for (int ii = 0; ii < childCount; ++ii) {
            View child = getChildAt(ii);
            if (!(child instanceof Checkable)) {
                childrenValid = false;
                LOGGER.error("EvernoteRatingWidget(): not all childrean are Checkable. will ignore children clicks");
                break;
            }
        }
        if (childrenValid) {
            ratingCount = childCount;
            for (int ii = 0; ii < ratingCount; ++ii) {
                View child = getChildAt(ii);
                child.setOnClickListener(itemClickListener);
                // Ids 1..ratingCount replace any ids from the item layout, letting the click
                // handler use the id as the target rating.
                child.setId(ii + 1);
            }

        }        
    }

    /**
     * Returns -1 when the widget is not VISIBLE; otherwise it counts leading checked items up to
     * the first unchecked one, e.g. checked, checked, unchecked, checked gives 2.
     */
    public int computeRating() {
        int rating = -1;
        if (getVisibility() == View.VISIBLE) {
            rating = ratingCount;
            for (int ii = 0; ii < ratingCount; ++ii) {
                Checkable child = (Checkable)getChildAt(ii);
                if (!child.isChecked()) {
                    rating = ii;
                    break;
                }
            }
        }
        return rating;
    }

    public void setRating(int rating, boolean fromTouch) {
        // Only the upper end is clamped; a negative value unchecks every item and is stored as is.
        if (rating > ratingCount) {
            rating = ratingCount;
        }

        if (rating != this.rating) {
            // checked starts true and turns false after index rating-1; e.g. rating 3 of 5 checks
            // indices 0..2 and unchecks 3..4.
            boolean checked = rating > 0;
            for (int ii = 0; ii < ratingCount; ++ii) {
                Checkable child = (Checkable)getChildAt(ii);
                child.setChecked(checked);
                if (ii == rating - 1) {
                    checked = false;
                }
            }

            int previousRating = this.rating;
            this.rating = rating;
            // The listener hears only calls made with fromTouch false, and only when the value
            // actually changed.
            if (!fromTouch && ratingChangeListener != null) {
                ratingChangeListener.onRatingChanged(this, previousRating, this.rating);
            }
        }
    }

    public void setRatingChangeListener(RatingChangeListener listener) {
        this.ratingChangeListener = listener;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the superclass state is saved; the rating is not part of it.
        return super.onSaveInstanceState();
    }
}
