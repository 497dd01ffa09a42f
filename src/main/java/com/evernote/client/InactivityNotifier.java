/*
 * Decides whether an account should get the one-time user-inactive notification, and posts it.
 * shouldNotifyInactive runs a chain of checks (not a business account, feature not disabled,
 * registration app version recorded, notification not yet sent, last launch at least two days ago,
 * a weekday, local hour 7 through 11) and returns true only if all pass; any exception gives
 * false. sendInactiveNotification posts the notification and sets the sent flag that the check
 * reads, so later checks return false.
 */
package com.evernote.client;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.util.DateUtil2;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ServiceLocator;

import app.config.AppConfig;
import logging2.TagLogger;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class InactivityNotifier {
    protected static final TagLogger LOG = TagLogger.forClass(InactivityNotifier.class);

    /**
     * Returns true only on development or CI builds where a testInactive file exists in the app's
     * root directory; any error while checking is logged and treated as no file.
     */
    private static boolean hasDevInactivityFlag() {
        if (AppConfig.getInstance(Evernote.getAppContext()).isDevelopmentBuild() || AppConfig.getInstance(Evernote.getAppContext()).isContinuousIntegrationBuild()) {
            try {
                if (new File(ServiceLocator.file().getRootDirectory() + "/testInactive").exists()) {
                    return true;
                }
            } catch (Exception e) {
                LOG.error("InactivityReceiver:error in reading devbuild time", e);
            }
        }
        return false;
    }

    static void sendInactiveNotification(Context context, Account2 account) {
        NotificationUtil.notifyUserInactive(context, account);
        PrefKeys.userInactiveNotificationSent.setValue(Boolean.TRUE);
        LOG.info("InactivityReceiver:sendInactiveNotificationIfNeeded notification sent");
    }

    static boolean shouldNotifyInactive(Context context, Account2 account) {
        boolean inNotificationWindow = true;
        try {
            if (account.getAccountInfo().isBob()) {
                LOG.debug("User is BoB, skipping inactive notification");
                return false;
            } else if (ServiceLocator.features().isInactiveNotificationDisabled(account)) {
                LOG.debug("Skipping inactive notification");
                return false;
            } else {
                // With the flag file present, a notification is posted at once and the sent flag
                // set; evaluation then continues and, with that flag now set, ends by returning
                // false.
                if (hasDevInactivityFlag()) {
                    LOG.info("InactivityReceiver:sendInactiveNotificationIfNeeded:testing generating notification for user");
                    NotificationUtil.notifyUserInactive(context, account);
                    PrefKeys.userInactiveNotificationSent.setValue(Boolean.TRUE);
                    LOG.info("InactivityReceiver:sendInactiveNotificationIfNeeded:testing notification sent");
                }
                // Only accounts with a recorded registration app version go on to the timing
                // checks.
                if (TextUtils.isEmpty(PrefKeys.registrationAppVersion.getValue())) {
                    LOG.debug("not a new user, no registration app version");
                    return false;
                } else if (PrefKeys.userInactiveNotificationSent.getValue()) {
                    LOG.debug("notification already sent");
                    return false;
                } else {
                    long now = System.currentTimeMillis();
                    PrefKeys.TimestampPref lastLaunch = PrefKeys.lastLaunchTime;
                    // With no recorded last launch the sync alarm is reset; the subtraction below
                    // still uses whatever getValue returns for the missing preference.
                    if (!lastLaunch.exists()) {
                        Evernote.resetSyncAlarm(context);
                    }
                    long value = now - lastLaunch.getValue();
                    // The two-day threshold drops to one hour when the test preference is set on a
                    // development or CI build.
                    long inactivityThreshold = DateUtil2.daysToMillis(2);
                    if (PrefKeys.TestPrefKeys.syncInactivityThreshold.getValue() && (AppConfig.getInstance(context).isContinuousIntegrationBuild() || AppConfig.getInstance(context).isDevelopmentBuild())) {
                        LOG.debug("sendInactiveNotificationIfNeeded()::fake inactivity to 1 hr+++++++++++++++++");
                        inactivityThreshold = DateUtil2.hoursToMillis(1);
                    }
                    // Example: a last launch 50 hours ago passes the 48-hour threshold, while 47
                    // hours returns false.
                    if (value < inactivityThreshold) {
                        LOG.debug("InactivityReceiver:sendInactiveNotificationIfNeeded inactivity is NOT less than 2 days");
                        return false;
                    }
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    // Field 7 is Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, so
                    // weekends never notify.
                    int dayOfWeek = calendar.get(7);
                    if (dayOfWeek == 1 || dayOfWeek == 7) {
                        LOG.debug("InactivityReceiver:sendInactiveNotificationIfNeeded inactivity occured on a weekend " + calendar.getTime());
                        return false;
                    }
                    // Field 11 is HOUR_OF_DAY; hours 7 through 11 pass, so the window runs from
                    // 07:00 to 11:59 device time.
                    int currentHour = calendar.get(11);
                    if (currentHour < 7 || currentHour > 11) {
                        inNotificationWindow = false;
                    }
                    if (inNotificationWindow) {
                        LOG.info("InactivityReceiver:sendInactiveNotificationIfNeeded generating notification for user");
                    } else {
                        LOG.debug("InactivityReceiver:sendInactiveNotificationIfNeeded inactivity occured on the wrong hour " + calendar.getTime());
                    }
                    return inNotificationWindow;
                }
            }
        } catch (Exception e) {
            // Any failure while reading account state, features or preferences is logged and
            // treated as do not notify.
            LOG.error("Error in InactivityReceiver:", e);
            return false;
        }
    }
}
