/*
 * Reads which accessibility services are enabled and counts them. The listing asks the system
 * AccessibilityManager for services of every feedback type; any exception is logged and yields
 * null, and the count turns that null into 0, so callers of the count never see a failure.
 */
package com.evernote.util;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import logging2.TagLogger;

import java.util.List;

public class AccessibilityUtils {
    protected static final TagLogger LOGGER = TagLogger.forTag(AccessibilityUtils.class.getSimpleName());

    public static List<AccessibilityServiceInfo> getEnabledAccessibilityServices(Context context) {
        List<AccessibilityServiceInfo> result = null;
        try {
            AccessibilityManager mgr = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            // FEEDBACK_ALL_MASK matches every feedback type, so no enabled service is filtered
            // out.
            result = mgr.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
        } catch (Exception e) {
            LOGGER.error("accessibilityFeatureEnabled - exception thrown: ", e);
        }
        // Null here means the lookup threw, not that no service is enabled.
        return result;
    }

    public static int countEnabledAccessibilityServices(Context context) {
        List<AccessibilityServiceInfo> enabledServices = getEnabledAccessibilityServices(context);
        return enabledServices != null ? enabledServices.size() : 0;
    }
}
