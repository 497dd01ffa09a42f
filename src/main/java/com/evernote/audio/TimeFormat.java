/*
 * Formats second counts as clock strings, with the layout chosen from a track's total length: of()
 * picks one-digit minutes under 10 minutes, two-digit minutes under an hour, and hours otherwise.
 * Each constant formats minutes and seconds; the public getTimeString() splits the total and
 * prefixes negatives with a minus.
 */
package com.evernote.audio;

import java.util.concurrent.TimeUnit;

public enum TimeFormat
{
	MINUTES_ON_ONE_DIGIT {

		@Override protected String getTimeString(int minutes, int seconds) {
			return String.format("%d:%02d", minutes, seconds);
		}
	}, MINUTES_ON_TWO_DIGITS {
		@Override protected String getTimeString(int minutes, int seconds) {
			return String.format("%02d:%02d", minutes, seconds);
		}
	}, WITH_HOURS {
		@Override protected String getTimeString(int minutes, int seconds) {
			// E.g. 3725 seconds is 62 minutes and 5 seconds, shown as 1:02:05.
			return String.format("%d:%02d:%02d", minutes / 60, minutes % 60, seconds);
		}
	};

	private static final long MINUTES_THRESHOLD = TimeUnit.MINUTES.toSeconds(10);
	private static final long HOURS_THRESHOLD = TimeUnit.HOURS.toSeconds(1);

	public static TimeFormat of(int totalSeconds) {
		if (totalSeconds < MINUTES_THRESHOLD) {
			return MINUTES_ON_ONE_DIGIT;
		} else if (totalSeconds < HOURS_THRESHOLD) {
			return MINUTES_ON_TWO_DIGITS;
		} else {
			return WITH_HOURS;
		}
	}

	public String getTimeString(int totalSeconds) {
		if (totalSeconds < 0) {
			return "-" + getTimeString(-totalSeconds);
		} else {
			return getTimeString(totalSeconds / 60, totalSeconds % 60);
		}
	}

	protected abstract String getTimeString(int minutes, int seconds);
}
