package com.evernote.taskdata.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TaskTimeFormatter {

    /**
     * A time on the current day reads as the today label and the time of day; a time in the
     * current year uses the pattern without year, any other the pattern with year.
     */
    public static String formatDueTime(long dueTime, String today, String patternWithYear, String patternWithoutYear) {
        Calendar now = Calendar.getInstance();
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(dueTime);
        Date date = new Date(dueTime);
        if (now.get(Calendar.YEAR) == due.get(Calendar.YEAR)) {
            if (now.get(Calendar.DAY_OF_YEAR) == due.get(Calendar.DAY_OF_YEAR)) {
                return today + " " + DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
            }
            return new SimpleDateFormat(patternWithoutYear, Locale.getDefault()).format(date);
        }
        return new SimpleDateFormat(patternWithYear, Locale.getDefault()).format(date);
    }
}
