package app.diagnostics2;

import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.Locale;

import logging2.TagLogger;

/**
 * The recent steps of the app (screens, dialogs, cards, notable events and warnings), kept in
 * memory as breadcrumbs for the diagnostic info a user sends, and logged as they happen. Only the
 * last MAX_BREADCRUMBS lines are kept.
 */
public final class DebugTrace {

    private static final TagLogger LOG = TagLogger.forTag("DebugTrace");

    private static final int MAX_BREADCRUMBS = 200;

    private static final Deque<String> sBreadcrumbs = new ArrayDeque<>();

    private DebugTrace() {
    }

    private static void add(String kind, String text) {
        String line = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + kind + ": " + text;
        synchronized (sBreadcrumbs) {
            if (sBreadcrumbs.size() >= MAX_BREADCRUMBS) {
                sBreadcrumbs.removeFirst();
            }
            sBreadcrumbs.addLast(line);
        }
    }

    /**
     * The kept breadcrumbs, oldest first, one a line.
     */
    public static String getBreadcrumbs() {
        StringBuilder sb = new StringBuilder();
        synchronized (sBreadcrumbs) {
            for (String line : sBreadcrumbs) {
                sb.append(line).append('\n');
            }
        }
        return sb.toString();
    }

    public static void log(String message) {
        add("log", message);
        LOG.debug(message);
    }

    public static void logEvent(String event) {
        add("event", event);
        LOG.info(event);
    }

    public static void logWarning(String warning) {
        add("warning", warning);
        LOG.warn(warning);
    }

    public static void logCreate(String screen, Bundle savedInstanceState) {
        add("create", screen + (savedInstanceState != null ? " (restored)" : ""));
    }

    public static void logStart(String screen) {
        add("start", screen);
    }

    public static void logResume(String screen) {
        add("resume", screen);
    }

    public static void logPause(String screen) {
        add("pause", screen);
    }

    public static void logSaveInstanceState(String screen) {
        add("save state", screen);
    }

    public static void logStop(String screen) {
        add("stop", screen);
    }

    public static void logDestroy(String screen) {
        add("destroy", screen);
    }

    public static void logDialogShown(String dialog) {
        add("dialog", dialog);
    }

    public static void logNotificationShown(String notification) {
        add("notification", notification);
    }

    public static void logCardShown(String card) {
        add("card", card);
    }

    public static void logCommEnginePre(String placement) {
        add("comm engine show", placement);
    }

    public static void logCommEnginePost(String placement, boolean completed) {
        add("comm engine shown", placement + " completed=" + completed);
    }

    public static void logCameraBind() {
        add("camera", "bind");
    }

    public static void logCameraUnbind() {
        add("camera", "unbind");
    }
}
