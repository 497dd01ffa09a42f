/*
 * Tracks sync delays for one account, keyed by service identifier string. Delays move through
 * three maps: increaseBackoff and setNextSyncDelay stage a relative delay in pendingDelays,
 * calculateNextSyncTime2 turns each staged delay into an absolute time in nextSyncTimes and moves
 * it to appliedDelays, and isSyncDue compares those absolute times with the clock. failureCounts
 * decides whether the next increaseBackoff keeps or grows a delay, and setNextSyncDelay resets it
 * to zero. All public methods are synchronized on the instance.
 */
package com.evernote.client;

import androidx.annotation.Nullable;

import com.evernote.util.RandomGenerator;
import com.evernote.util.TimeProvider;

import java.util.HashMap;
import java.util.Map;

import logging2.TagLogger;

public class BackoffTracker {
    static final TagLogger LOG = TagLogger.forTag(BackoffTracker.class.getSimpleName());
    private final TimeProvider clock;
    private final RandomGenerator random;
    public long initialDelay;
    public long maxDelay;
    private final double jitter;
    private final Map<String, Long> pendingDelays = new HashMap();
    /**
     * Last delay consumed per service; it is the basis for growth in increaseBackoff and the set
     * of services that backOffAll touches.
     */
    private final Map<String, Long> appliedDelays = new HashMap();
    private final Map<String, Long> nextSyncTimes = new HashMap();
    private final Map<String, Integer> failureCounts = new HashMap();

    public BackoffTracker(TimeProvider clock, RandomGenerator random, long initialDelay, long maxDelay, double jitter) {
        this.clock = clock;
        this.random = random;
        this.initialDelay = initialDelay;
        this.maxDelay = maxDelay;
        this.jitter = jitter;
    }

    /**
     * Example: with now = 1000 and pending {a: 500, b: 200}, nextSyncTimes gets a = 1500 and b =
     * 1200, and 1200 is returned. Entries from earlier calls stay in nextSyncTimes, so a service
     * not staged this time still competes with its old absolute time.
     */
    public synchronized long calculateNextSyncTime2() throws IllegalStateException {
        long now = this.clock.getTimestamp();
        for (Map.Entry<String, Long> entry : this.pendingDelays.entrySet()) {
            this.nextSyncTimes.put(entry.getKey(), Long.valueOf(entry.getValue().longValue() + now));
        }
        if (this.nextSyncTimes.isEmpty()) {
            throw new IllegalStateException("Must call at least one setBackOffDelay or setNextSyncDelay prior to calculateNextSyncTime");
        }
        String smallestKey = "null";
        StringBuilder sb = new StringBuilder("calculateNextSyncTime() --> ");
        long smallestValue = Long.MAX_VALUE;
        for (Map.Entry<String, Long> entry2 : this.nextSyncTimes.entrySet()) {
            sb.append(entry2.getKey()).append(":").append(entry2.getValue().longValue() - this.clock.getTimestamp()).append(", ");
            if (entry2.getValue().longValue() < smallestValue) {
                smallestValue = entry2.getValue().longValue();
                smallestKey = entry2.getKey();
            }
        }
        LOG.debug(sb.append(" smallest = ").append(smallestKey).append(":").append(smallestValue).toString());
        this.appliedDelays.putAll(this.pendingDelays);
        this.pendingDelays.clear();
        return smallestValue == Long.MAX_VALUE ? 0L : smallestValue;
    }

    public synchronized boolean isSyncDue(@Nullable String service) {
        boolean due = false;
        if (service == null) {
            throw new IllegalArgumentException("Can't have null identifier.");
        }
        // A service with no recorded time counts as due, so the first check of any service allows
        // a sync.
        if (!this.nextSyncTimes.containsKey(service) || this.nextSyncTimes.get(service).longValue() <= this.clock.getTimestamp()) {
            due = true;
        }
        return due;
    }

    public synchronized void backOffAll() {
        for (String serviceIdentifier : this.appliedDelays.keySet()) {
            increaseBackoff(serviceIdentifier);
        }
    }

    public synchronized void increaseBackoff(String serviceIdentifier) {
        Integer currentFailures = this.failureCounts.get(serviceIdentifier);
        // A service that has never been applied starts from initialDelay.
        long previous = this.appliedDelays.containsKey(serviceIdentifier) ? this.appliedDelays.get(serviceIdentifier).longValue() : this.initialDelay;
        // The first failure after a reset, or ever, restages the previous delay unchanged and only
        // sets the count to 1; growth starts with the second consecutive failure.
        if (currentFailures == null || currentFailures.intValue() == 0) {
            this.pendingDelays.put(serviceIdentifier, Long.valueOf(previous));
            this.failureCounts.put(serviceIdentifier, 1);
            return;
        }
        // Growth adds the delay times 0.6 plus 0.8 times the draw, so draws between 0 and 1 give
        // 1.6 to 2.4 times the delay: previous 3000 with a draw of 0.5 gives 3000 + 3000 × 1.0 =
        // 6000. Once previous has reached maxDelay it is restaged as is.
        long retryDelay = previous;
        if (previous < this.maxDelay) {
            // Grow the delay by a random factor, capped at maxDelay
            retryDelay = (long) (retryDelay + (((double) retryDelay) * (0.6d + (this.random.nextDouble() * 0.8d))));
            if (retryDelay > this.maxDelay) {
                retryDelay = this.maxDelay;
            }
        }
        this.pendingDelays.put(serviceIdentifier, Long.valueOf(retryDelay));
        this.failureCounts.put(serviceIdentifier, Integer.valueOf(currentFailures.intValue() + 1));
    }

    public synchronized void setNextSyncDelay(@Nullable String serviceIdentifier, long delay) {
        if (serviceIdentifier == null) {
            throw new IllegalArgumentException("Can't have null identifier.");
        }
        // Only a service that increaseBackoff has staged, and that calculateNextSyncTime2 has not
        // yet consumed, is accepted.
        if (this.pendingDelays.get(serviceIdentifier) == null) {
            throw new IllegalStateException("Must call setBackOffDelay before setNextSyncDelay");
        }
        // A server-provided delay counts as success, so the failure count restarts and the next
        // increaseBackoff restages the delay without growing it.
        this.failureCounts.put(serviceIdentifier, 0);
        if (delay < 0) {
            delay = 0;
        }
        // Before a service's first calculation its delay is scaled by jitter, spreading first
        // syncs; with jitter 0.25, a delay of 60000 becomes 15000.
        if (!this.appliedDelays.containsKey(serviceIdentifier)) {
            LOG.debug("setNextSyncDelay: first time setting sync delay for " + serviceIdentifier + ", choosing a random delay between 0 and " + delay);
            delay = (long) (this.jitter * ((double) delay));
        }
        LOG.debug("setNextSyncDelay: " + serviceIdentifier + " : " + delay);
        this.pendingDelays.put(serviceIdentifier, Long.valueOf(delay));
    }
}
