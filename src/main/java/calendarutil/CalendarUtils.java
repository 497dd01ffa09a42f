package calendarutil;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar helpers of the date picker. Every calendar handed out holds a date only: the time of
 * day is cleared.
 */
public class CalendarUtils {

    private CalendarUtils() {
    }

    /**
     * @return a calendar set to today, at the start of the day
     */
    public static Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        copyDateTo(calendar, calendar);
        return calendar;
    }

    /**
     * @return a calendar set to the day of the given date, at the start of the day
     */
    public static Calendar getCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        copyDateTo(calendar, calendar);
        return calendar;
    }

    /**
     * Sets year, month and day of {@code to} from {@code from} and clears everything else.
     * {@code from} and {@code to} may be the same calendar. All of {@code to}'s fields are computed
     * again, so a later set of one field, such as {@link Calendar#DAY_OF_WEEK}, moves the date.
     */
    public static void copyDateTo(Calendar from, Calendar to) {
        int year = getYear(from);
        int month = getMonth(from);
        int day = getDay(from);
        to.clear();
        to.set(year, month, day);
        to.setTimeInMillis(to.getTimeInMillis());
    }

    public static int getYear(Calendar calendar) {
        return calendar.get(Calendar.YEAR);
    }

    /**
     * @return the month, 0 for January as in {@link Calendar#MONTH}
     */
    public static int getMonth(Calendar calendar) {
        return calendar.get(Calendar.MONTH);
    }

    public static int getDay(Calendar calendar) {
        return calendar.get(Calendar.DATE);
    }

    /**
     * @return the day of the week, 1 for Sunday as in {@link Calendar#DAY_OF_WEEK}
     */
    public static int getDayOfWeek(Calendar calendar) {
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
}
