package com.tspoon.traceur;

/**
 * Switch for keeping where each Rx chain was assembled, so that errors show the caller's stack.
 */
public final class Traceur {

    private static volatile boolean enabled;

    private Traceur() {
    }

    public static void enableLogging() {
        enabled = true;
    }

    public static void disableLogging() {
        enabled = false;
    }

    public static boolean isLoggingEnabled() {
        return enabled;
    }
}
