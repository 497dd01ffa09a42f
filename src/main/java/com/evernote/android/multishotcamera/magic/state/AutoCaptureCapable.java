/*
 * Decides on a background thread whether the device is strong enough for automatic capture,
 * judging heap size and CPU cores and frequency. init starts the check. isCapable blocks the
 * caller until the check has finished, starting it first if needed, and getReason then reports why
 * it failed. The result fields are shared between the checking thread and callers, and the latch
 * is released only after the result is stored.
 */
package com.evernote.android.multishotcamera.magic.state;

import java.util.concurrent.CountDownLatch;

import com.evernote.android.hardware.CpuManager;

import logging2.TagLogger;

public final class AutoCaptureCapable {

    /**
     * Defaults to true, so if checkCapable throws, the device still counts as capable.
     */
    private static volatile boolean capable = true;
    private static volatile boolean initialized;
    /**
     * Non-null only while a check is running; the worker clears it before counting down.
     */
    private static volatile CountDownLatch countDownLatch;
    /**
     * Set only on the failing paths of checkCapable.
     */
    private static Reason reason = null;


    private AutoCaptureCapable() {
    }

    private static boolean checkCapable() {
        long maxHeap = Runtime.getRuntime().maxMemory() / 1024 / 1024;
        // For example, a 128 MB maximum heap disables the feature; more than 128 MB is needed.
        if (maxHeap <= 128) {
            TagLogger.info("Disabled, heap size of %d MB too small", maxHeap);
            reason = Reason.HEAP_SIZE;
            return false;
        }

        CpuManager cpuManager = CpuManager.INSTANCE;
        int numberOfCores = cpuManager.getNumberOfCores();
        // Only one- or two-core devices are judged by frequency, and a maximum of 0 or below
        // counts as unknown and does not disable. For example, 2 cores at 1300 MHz are disabled
        // and 2 cores at 1400 MHz are enabled.
        if (numberOfCores == 1 || numberOfCores == 2) {
            int maxFrequency = cpuManager.getMaxFrequency();
            if (maxFrequency > 0 && maxFrequency <= 1300) {
                // might be too weak
                TagLogger.info("Disabled, %d cores with max %d MHz", numberOfCores, maxFrequency);
                reason = Reason.CPU_FREQUENCY;
                return false;
            }
        }

        TagLogger.debug("Enabled");
        return true;
    }

    public static Reason getReason() {
        // Null whenever the device is capable; it may block until the check finishes, because it
        // goes through isCapable.
        return isCapable() ? null : reason;
    }

    public static void init() {
        if (!initialized) {
            synchronized (AutoCaptureCapable.class) {
                if (!initialized) {
                    initInner();
                }
            }
        }
    }

    private static void initInner() {
        countDownLatch = new CountDownLatch(1);

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    capable = checkCapable();
                } finally {
                    // Placed in finally so waiters are released even when the check throws.
                    initialized = true;

                    CountDownLatch countDownLatch = AutoCaptureCapable.countDownLatch;
                    AutoCaptureCapable.countDownLatch = null;
                    if (countDownLatch != null) {
                        countDownLatch.countDown();
                    }
                }
            }
        };
        thread.start();
    }


    /**
     * Returns at once once the check has finished. Otherwise it waits on the latch while holding
     * the class lock, so other threads calling init wait as well. If the wait is interrupted, the
     * error is logged and the current value of capable is returned.
     */
    public static boolean isCapable() {
        if (!initialized) {
            synchronized (AutoCaptureCapable.class) {
                CountDownLatch countDownLatch = AutoCaptureCapable.countDownLatch;
                if (countDownLatch == null && !initialized) {
                    init();
                    countDownLatch = AutoCaptureCapable.countDownLatch;
                }

                if (countDownLatch != null) {
                    try {
                        countDownLatch.await();
                    } catch (Exception e) {
                        TagLogger.error(e);
                    }
                }
            }
        }

        return capable;
    }
    public enum Reason {
        SDK_VERSION, HEAP_SIZE, CPU_FREQUENCY
    }
}
