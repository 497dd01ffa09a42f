package com.evernote.android.multishotcamera.util;

import android.os.RemoteException;

import com.evernote.android.multishotcamera.IMagicCameraAppService;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import logging2.TagLogger;

/**
 * Process-wide singleton that sends the camera's analytics to the host app's service. Events
 * that cannot be delivered (no service bound yet, or a RemoteException) are queued, and
 * consumeEvents resends them once the service is connected.
 */
public final class TrackingHelper {

    private static TrackingHelper instance;

    private final List<QueuedEvent> pendingEvents = new ArrayList<>();
    private IMagicCameraAppService service;

    /**
     * Sends the camera permission changes the user makes in this process. The app helper adds
     * it to the PermissionManager while the service is bound.
     */
    public final PermissionManager.PermissionListener2 mPermissionTracker = new PermissionManager.PermissionListener2() {
        @Override
        public void onPermissionStateChange(Permission permission, PermissionManager.PermissionState newState) {
            String action;
            switch (newState) {
                case GRANTED:
                    action = "permission_granted";
                    break;
                case DENIED:
                    action = "permission_denied";
                    break;
                case EXPLAIN:
                    action = "permission_explained";
                    break;
                default:
                    return;
            }
            trackEvent("internal_android_permissions", action,
                    "permissions_" + permission.name().toLowerCase(Locale.US), 0L);
        }

        @Override
        public void onAskForPermission(Permission permission) {
            // Nothing is tracked before the request.
        }
    };

    private TrackingHelper() {
    }

    /**
     * Every call replaces the service of the shared instance, including with null.
     * Later events go to whichever service was passed last.
     */
    public static synchronized TrackingHelper instance(EvernoteAppHelper appHelper, IMagicCameraAppService service) {
        if (instance == null) {
            instance = new TrackingHelper();
        }
        instance.service = service;
        return instance;
    }

    /**
     * Returns true only when the service took the event; otherwise it is queued.
     */
    private boolean trackOrQueue(String category, String action, String label, long value, IMagicCameraAppService appService) {
        synchronized (TrackingHelper.class) {
            if (appService != null) {
                try {
                    appService.trackEvent(category, action, label, value);
                    return true;
                } catch (RemoteException e) {
                    TagLogger.error(e);
                }
            }
            pendingEvents.add(new QueuedEvent(category, action, label, value));
            return false;
        }
    }

    /**
     * The queue is copied and cleared before replaying, because trackOrQueue queues again any
     * event that fails; those stay in their original order.
     */
    public void consumeEvents(IMagicCameraAppService appService) {
        synchronized (TrackingHelper.class) {
            if (!pendingEvents.isEmpty()) {
                List<QueuedEvent> events = new ArrayList<>(pendingEvents);
                pendingEvents.clear();
                for (QueuedEvent e : events) {
                    trackOrQueue(e.category, e.action, e.label, e.value, appService);
                }
            }
        }
    }

    public void trackEvent(String category, String action, String label, long value) {
        trackOrQueue(category, action, label, value, service);
    }

    public void trackUpSell(UpSellEvent event) {
        trackEvent("upsell", event.action, event.label, 0L);
    }

    /**
     * Camera events, all in the "magic_mode" category with the constant's name, in lower case, as
     * the action.
     */
    public enum Event {
        AUTO_CAPTURE_CAPABLE,
        AUTO_CAPTURE_NOT_CAPABLE_SDK_VERSION,
        AUTO_CAPTURE_NOT_CAPABLE_HEAP,
        AUTO_CAPTURE_NOT_CAPABLE_CPU_FREQUENCY,
        BLACK_IMAGE_ISSUE,
        BLACK_IMAGE_ISSUE_WORKING,
        PICTURE_TAKEN_AUTO_CAPTURE,
        PICTURE_TAKEN_FRONT_CAMERA,
        PICTURE_TAKEN_MAGIC_MODE_MANUAL,
        PICTURE_TAKEN_MANUAL_MODE,
        SWITCH_TO_BACK_CAM,
        SWITCH_TO_FRONT_CAM,
        SWITCH_TO_MAGIC_MODE,
        SWITCH_TO_MANUAL_MODE;

        public void track(TrackingHelper trackingHelper) {
            trackingHelper.trackEvent("magic_mode", name().toLowerCase(Locale.US), "", 0L);
        }
    }

    /**
     * Steps of the business card upsell. The label is also what the upgrade screen is opened
     * with.
     */
    public enum UpSellEvent {
        SAW_UPSELL("saw_upsell"),
        CLICKED_LINKEDIN("clicked_linkedin"),
        ACCEPTED_UPSELL("accepted_upsell");

        public final String action;
        public final String label = "business_card_upsell";

        UpSellEvent(String action) {
            this.action = action;
        }
    }

    private static final class QueuedEvent {
        private final String category;
        private final String action;
        private final String label;
        private final long value;

        private QueuedEvent(String category, String action, String label, long value) {
            this.category = category;
            this.action = action;
            this.label = label;
            this.value = value;
        }
    }
}
