/*
 * Formats a single instant through DateUtils.formatDateRange with a caller-supplied Formatter,
 * clearing the builder first so no text from an earlier call remains in it.
 */
package app.account;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Formatter;

public class DateFormatter {
    public static String formatDateRange(Context context, Formatter formatter, StringBuilder builder, long timeInMillis, int flags) {
        builder.setLength(0);
        return DateUtils.formatDateRange(context, formatter, timeInMillis, timeInMillis, flags).toString();
    }
}
