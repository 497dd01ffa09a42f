package formatting;

import java.util.concurrent.TimeUnit;

/**
 * Writes a span of time for the logs, e.g. "2h 5m 3s" or "450ms".
 */
public final class DurationFormatter {

    private DurationFormatter() {
    }

    public static String format(long millis) {
        if (millis < 1000) {
            return millis + "ms";
        }
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        long hours = TimeUnit.MILLISECONDS.toHours(millis) % 24;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append("d ");
        }
        if (days > 0 || hours > 0) {
            sb.append(hours).append("h ");
        }
        if (days > 0 || hours > 0 || minutes > 0) {
            sb.append(minutes).append("m ");
        }
        sb.append(seconds).append('s');
        return sb.toString();
    }
}
