package com.evernote.ui.datetimepicker.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Calendar;

import calendar.DayFormatter;
import calendar.MonthYearFormatter;
import calendarevents.OnDateChangedListener;
import calendarutil.CalendarUtils;

/**
 * A month calendar: a title with arrows to the previous and next month, a row of weekday labels
 * and a grid of the month's days. Tapping a day selects it and tells the listener; only one day
 * is selected at a time.
 */
public class MaterialCalendarView extends LinearLayout {

    private static final int DAYS_IN_WEEK = 7;
    private static final int MAX_WEEKS = 6;

    private final TextView title;
    private final TitleAnimator titleAnimator;
    private final SelectableImageView buttonPast;
    private final SelectableImageView buttonFuture;
    private final TextView[] dayViews = new TextView[DAYS_IN_WEEK * MAX_WEEKS];
    private final CalendarDay[] cellDays = new CalendarDay[DAYS_IN_WEEK * MAX_WEEKS];

    private DayFormatter dayFormatter = DayFormatter.defaultFormatter;
    /** First day of the month shown. */
    private CalendarDay currentMonth;
    private CalendarDay selectedDate;
    private OnDateChangedListener listener;
    @ColorInt
    private int selectionColor = Color.GRAY;
    private int defaultTextColor;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout topbar = new LinearLayout(context);
        topbar.setOrientation(HORIZONTAL);
        topbar.setGravity(Gravity.CENTER_VERTICAL);
        buttonPast = new SelectableImageView(context);
        buttonPast.setImageResource(android.R.drawable.ic_media_previous);
        buttonPast.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMonth(-1);
            }
        });
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        buttonFuture = new SelectableImageView(context);
        buttonFuture.setImageResource(android.R.drawable.ic_media_next);
        buttonFuture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMonth(1);
            }
        });
        topbar.addView(buttonPast, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        topbar.addView(title, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        topbar.addView(buttonFuture, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(topbar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        titleAnimator = new TitleAnimator(title);
        titleAnimator.setFormatter(new MonthYearFormatter());

        // Weekday labels, starting at the locale's first day of the week
        int firstDayOfWeek = CalendarUtils.getCalendar().getFirstDayOfWeek();
        LinearLayout weekdays = new LinearLayout(context);
        weekdays.setOrientation(HORIZONTAL);
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            int dayOfWeek = (firstDayOfWeek - 1 + i) % DAYS_IN_WEEK + 1;
            weekdays.addView(new WeekdayView(context, dayOfWeek), new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(weekdays, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        OnClickListener dayClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarDay day = cellDays[(Integer) v.getTag()];
                if (day != null) {
                    onDateClicked(day);
                }
            }
        };
        for (int week = 0; week < MAX_WEEKS; week++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            for (int i = 0; i < DAYS_IN_WEEK; i++) {
                int index = week * DAYS_IN_WEEK + i;
                TextView dayView = new TextView(context);
                dayView.setGravity(Gravity.CENTER);
                dayView.setTag(index);
                dayView.setOnClickListener(dayClickListener);
                dayViews[index] = dayView;
                row.addView(dayView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        defaultTextColor = dayViews[0].getCurrentTextColor();

        setCurrentDate(CalendarDay.today());
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        this.listener = listener;
    }

    /**
     * @param color the background colour of the selected day
     */
    public void setSelectionColor(@ColorInt int color) {
        selectionColor = color;
        updateDays();
    }

    /**
     * @param color the tint of the previous and next month arrows
     */
    public void setArrowColor(@ColorInt int color) {
        buttonPast.setTintColor(color);
        buttonFuture.setTintColor(color);
    }

    public void setDayFormatter(DayFormatter formatter) {
        dayFormatter = formatter == null ? DayFormatter.defaultFormatter : formatter;
        updateDays();
    }

    @Nullable
    public CalendarDay getSelectedDate() {
        return selectedDate;
    }

    public void setDateSelected(@Nullable Calendar calendar, boolean selected) {
        setDateSelected(CalendarDay.from(calendar), selected);
    }

    /**
     * Selects or deselects the day without telling the listener.
     */
    public void setDateSelected(@Nullable CalendarDay day, boolean selected) {
        if (day == null) {
            return;
        }
        if (selected) {
            selectedDate = day;
        } else if (day.equals(selectedDate)) {
            selectedDate = null;
        }
        updateDays();
    }

    public CalendarDay getCurrentDate() {
        return currentMonth;
    }

    /**
     * Shows the month of the given day.
     */
    public void setCurrentDate(@Nullable Calendar calendar) {
        setCurrentDate(CalendarDay.from(calendar));
    }

    public void setCurrentDate(@Nullable CalendarDay day) {
        if (day == null) {
            return;
        }
        currentMonth = CalendarDay.from(day.getYear(), day.getMonth(), 1);
        titleAnimator.updateTitle(currentMonth);
        updateDays();
    }

    private void goToMonth(int offset) {
        Calendar calendar = CalendarUtils.getCalendar();
        currentMonth.copyTo(calendar);
        calendar.add(Calendar.MONTH, offset);
        setCurrentDate(calendar);
    }

    private void onDateClicked(@NonNull CalendarDay day) {
        selectedDate = day;
        updateDays();
        if (listener != null) {
            listener.onDateChanged(this, day, true);
        }
    }

    /**
     * Fills the grid with the days of the month shown; cells before the first and after the last
     * day stay empty.
     */
    private void updateDays() {
        if (currentMonth == null) {
            return;
        }
        Calendar calendar = CalendarUtils.getCalendar();
        currentMonth.copyTo(calendar);
        int lead = (CalendarUtils.getDayOfWeek(calendar) - calendar.getFirstDayOfWeek() + DAYS_IN_WEEK) % DAYS_IN_WEEK;
        int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < dayViews.length; i++) {
            TextView dayView = dayViews[i];
            int dayOfMonth = i - lead + 1;
            if (dayOfMonth < 1 || dayOfMonth > daysInMonth) {
                cellDays[i] = null;
                dayView.setText(null);
                dayView.setBackground(null);
                dayView.setClickable(false);
                continue;
            }
            CalendarDay day = CalendarDay.from(currentMonth.getYear(), currentMonth.getMonth(), dayOfMonth);
            cellDays[i] = day;
            dayView.setText(dayFormatter.formatDay(day));
            dayView.setClickable(true);
            if (day.equals(selectedDate)) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(selectionColor);
                dayView.setBackground(circle);
                dayView.setTextColor(Color.WHITE);
            } else {
                dayView.setBackground(null);
                dayView.setTextColor(defaultTextColor);
            }
        }
    }
}
