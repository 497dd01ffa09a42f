package imnotification;

import logging2.TagLogger;

/**
 * Handles the buttons of a task reminder notification (the reminders whose
 * EXTRA_REMINDER_TYPE_FLAG is set). The notification itself is cancelled by the caller.
 */
public class ImNotificationManager {

    private static final TagLogger LOG = TagLogger.forClass(ImNotificationManager.class);

    public ImNotificationManager() {
    }

    public void markDone() {
        LOG.info("markDone - task reminder marked done");
    }

    public void openReminder() {
        LOG.info("openReminder - task reminder opened");
    }

    public void delayOneHour() {
        LOG.info("delayOneHour - task reminder delayed by one hour");
    }
}
