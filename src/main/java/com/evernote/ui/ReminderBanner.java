package com.evernote.ui;

/**
 * The first-reminder banner. Only one can show at a time; the editor asks before posting another.
 */
public final class ReminderBanner {
    private static volatile boolean showing;

    private ReminderBanner() {
    }

    public static boolean isShowing() {
        return showing;
    }
}
