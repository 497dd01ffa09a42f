// Stands for Traceur (com.tspoon.traceur, not served), which adds the assembly point to RxJava errors.
// Here it records that logging is on and leaves the RxJava hooks as they are.
package com.tspoon.traceur;

public class Traceur {
    private static volatile boolean sEnabled;

    private Traceur() {
    }

    public static void enableLogging() {
        sEnabled = true;
    }

    public static void disableLogging() {
        sEnabled = false;
    }
}
