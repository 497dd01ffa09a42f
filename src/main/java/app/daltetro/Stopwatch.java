/*
 * Measures wall-clock milliseconds between start and stop. elapsedMillis returns 0 and logs a
 * verbose hint unless start was called, then stop, at a strictly later time.
 */
package app.daltetro;

import logging2.TagLogger;

public class Stopwatch {
    private long startTime = 0;
    private long stopTime = 0;

    public long elapsedMillis() {
        if (startTime == 0 || stopTime == 0 || startTime >= stopTime) {
            TagLogger.verbose("Start must be called then Stop must be called");
            return 0;
        }
        return stopTime - startTime;
    }

    public void start()
    {
        startTime = System.currentTimeMillis();
    }

    public void stop()
    {
        stopTime = System.currentTimeMillis();
    }
}
