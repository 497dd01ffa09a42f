package graphics;

import java.util.Date;

/**
 * Dates of binary property lists: a double of seconds since 2001-01-01 00:00:00 UTC.
 */
public class CertifyState {
    /** 2001-01-01 00:00:00 UTC in milliseconds since 1970. */
    static final long EPOCH_2001_MS = 978307200000L;

    public static Date fromDouble(double seconds) {
        return new Date(EPOCH_2001_MS + Math.round(seconds * 1000.0));
    }

    public static double toDouble(Date date) {
        return (date.getTime() - EPOCH_2001_MS) / 1000.0;
    }
}
