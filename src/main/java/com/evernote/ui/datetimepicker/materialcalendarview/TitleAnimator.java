/*
 * Swaps the title text of a calendar, either at once or by sliding the old text out and the new
 * text in vertically. updateTitle picks between an instant and an animated swap. animateTitle
 * records the time and the day it shows in lastChangeTime and selectedDay, which the next update
 * compares against. setFormatter must be called before the first update, since every swap formats
 * the day through it.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

import android.animation.Animator;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;

import calendar.TitleFormatter;

class TitleAnimator {

    private TitleFormatter formatter;
    private CalendarDay selectedDay = null;
    private long lastChangeTime = 0;
    private final int minChangeInterval;
    protected final int animDuration;
    protected final Interpolator interpolator = new DecelerateInterpolator(2f);
    protected final TextView titleView;
    private final int offsetPx;

    public TitleAnimator(final TextView titleView) {
        this.titleView = titleView;
        Resources resources = titleView.getResources();
        // Updates that arrive less than 400 ms after the previous change are applied without
        // animation, so fast paging does not stack overlapping slides.
        this.minChangeInterval = 400;
        // Each of the two phases (out, then in) uses half the platform short animation time, so a
        // full swap takes about that long.
        this.animDuration = resources.getInteger(android.R.integer.config_shortAnimTime) / 2;
        // Slide distance is 20dp in pixels, e.g. 40 px on a display with density 2.
        this.offsetPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resources.getDisplayMetrics());
    }

    private void animateTitle(final long time, final CalendarDay day, final boolean animate) {
        // Stops any running slide and puts the view back at rest, so the new change starts from a
        // known position.
        this.titleView.animate().cancel();
        this.titleView.setTranslationY(0.0f);
        this.titleView.setAlpha(1.0f);


        lastChangeTime = time;
        final CharSequence text = formatter.formatTitle(day);
        if (!animate) {
            titleView.setText(text);
        } else {
            // A later day gives a positive offset: the old text rises by offset while fading, then
            // the new text starts offset below and slides up; an earlier day reverses both
            // directions.
            final int offset = offsetPx * (selectedDay.isBefore(day) ? 1 : -1);
            titleView.animate()
                .translationY(-1 * offset)
                .alpha(0.0f)
                .setDuration(animDuration)
                .setInterpolator(interpolator)
                .setListener(
                    new BaseAnimatorListener() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            titleView.setTranslationY(0.0f);
                            titleView.setAlpha(1.0f);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            titleView.setText(text);
                            titleView.setTranslationY(offset);
                            titleView.animate()
                                .translationY(0.0f)
                                .alpha(1.0f)
                                .setDuration(animDuration)
                                .setInterpolator(interpolator)
                                .setListener(new BaseAnimatorListener())
                                .start();
                        }
                    }).start();
        }
        selectedDay = day;
    }

    public void updateTitle(final CalendarDay day) {
        final long currentTime = System.currentTimeMillis();
        if (day == null) {
            return;
        }

        // An empty title or a change within the interval swaps the text instantly. That call also
        // sets selectedDay to day, so the equality check below then returns and no animation
        // follows.
        if (TextUtils.isEmpty(titleView.getText()) || currentTime - lastChangeTime < minChangeInterval) {
            animateTitle(currentTime, day, false);
        }
        if (day.equals(selectedDay)) {
            return;
        }

        animateTitle(currentTime, day, true);

    }

    public void setSelectedDay(final CalendarDay day) {
        this.selectedDay = day;
    }

    public void setFormatter(final TitleFormatter format) {
        this.formatter = format;
    }

}
