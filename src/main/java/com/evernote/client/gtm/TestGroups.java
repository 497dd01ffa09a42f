package com.evernote.client.gtm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.gtm.tests.BaseExperimentTest;
import com.evernote.client.gtm.tests.TestGroup;
import com.evernote.util.TextHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import logging2.TagLogger;

public class TestGroups {

    protected static final TagLogger log = TagLogger.forClass(TestGroups.class);

    /**
     * Records which tests already logged a missing value, so each logs once per process. Never
     * cleared.
     */
    protected static final Set<GtmExperiment> loggedMissing = Collections.synchronizedSet(new HashSet<>());
    /**
     * Cache of resolved groups, filled only on counted lookups or for excluded devices, and
     * emptied by clearCache().
     */
    protected static final Map<GtmExperiment, TestGroup> enabledGroups = new HashMap<>();

    /**
     * Clear the cache so the next check will see the latest state
     */
    public synchronized static void clearCache() {
        // Same class lock as resolveTestGroup(), so a clear cannot interleave with a lookup.
        enabledGroups.clear();
    }

    /**
     * Returns the enabled test group, falling back to the default group
     * when no group is enabled.
     */
    public static <T extends TestGroup> T getEnabledGroupOrDefault(@NonNull GtmExperiment test) {
        // Uncounted lookup: the cache is never read here, so the group is always resolved afresh.
        @Nullable
        T enabledGroup = getTestGroup(test, false);

        if (enabledGroup == null) {
            log.warn("getEnabledTestGroupNonNull - enabledGroup is null for testId = " + test + "; using getDefaultGroup()");
            @NonNull
            BaseExperimentTest baseTest = test.getBaseTest();
            //noinspection unchecked
            enabledGroup = (T)baseTest.getDefaultGroup();
        }

        log.debug("getEnabledTestGroupNonNull - "
                          + test+" -> "
                          + (enabledGroup == null?"null":enabledGroup.getGroupName()));
        return enabledGroup;
    }

    /**
     * Returns the enabled test group for the test. The group can be null.
     */
    @Nullable
    public static <T extends TestGroup> T getEnabledGroup(@NonNull GtmExperiment test) {
        return getTestGroup(test, false);
    }

    @Nullable
    public static <T extends TestGroup> T getTestGroup(@NonNull  GtmExperiment test, boolean incrementCount) {
        return resolveTestGroup(test, true, incrementCount);
    }

    @Nullable
    private static synchronized <T extends TestGroup> T resolveTestGroup(@NonNull GtmExperiment test, boolean forceValueLoad, boolean incrementCount) {
        //noinspection SuspiciousMethodCalls
        if (incrementCount && enabledGroups.containsKey(test)) {
            @SuppressWarnings("unchecked")
            T retGroup = (T)enabledGroups.get(test);
            return retGroup;
        } else {
            final BaseExperimentTest baseExperimentTest = test.getBaseTest();

            // Excluded devices get the default group, and it is cached even for uncounted lookups.
            if (!baseExperimentTest.shouldIncludeDeviceInTest()) {
                log.debug("getEnabledTestGroupStatic - user cannot be included for test " + test + " so returning default group");
                enabledGroups.put(test, (T)baseExperimentTest.getDefaultGroup());
                return (T)baseExperimentTest.getDefaultGroup();
            }

            T enabledGroup = (T)baseExperimentTest.getEnabledTestGroup(forceValueLoad);
            if (incrementCount) {
                enabledGroups.put(test, enabledGroup);
            }

            return enabledGroup;
        }
    }

    /**
     * Calls to this method will evaluate the current testId.
     * If the testId evaluates that the specified group should be enabled, this will return true.
     *
     * @param test The testId to check
     * @param value The value that represents the group you want to check. ie; false, or 12345
     * @return True if the testId returns the given group.
     */
    public static boolean isGroupEnabled(GtmExperiment test, String value, @Nullable String defaultValue) {
        // Counted lookup: the first access to an unsent entry sends its tracking event.
        return isGroupValueMatch(test, value, defaultValue, true);
    }

    public static boolean isGroupValueMatch(GtmExperiment test, String value, @Nullable String defaultValue, boolean incrementCount) {
        String testIdValue = null;
        // Both branches fetch the value the same way; non-v2 tests only add a log line.
        if (test.isV2Test()) {
            testIdValue = SplitTestManager.getSplitTest().getValueInternal(test, true, incrementCount);
        } else {
            log.debug("isGroupEnabled - called with unsupported testId = " + test);
            testIdValue = SplitTestManager.getSplitTest().getValueInternal(test, true, incrementCount);
        }
        // A null fetched value falls back to defaultValue; a non-null one replaces it. With both
        // null the result is false.
        if (testIdValue == null) {
            if (loggedMissing.add(test)) {
                log.debug("isGroupEnabled - null value for testId = " + test + "; using default = " + defaultValue);
            }
        } else {
            defaultValue = testIdValue;
        }

        return defaultValue != null && TextHelper.contentEquals(value, defaultValue);
    }
}
