package app.push;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.client.Account2;
import com.evernote.util.ServiceLocator;
import com.tencent.android.tpush.XGPushConfig;

import logging2.TagLogger;

/**
 * Turns the push service on and off as the notification setting says, and ties it to the user
 * who signed in.
 */
public final class PushHelper {

    private static final TagLogger LOG = TagLogger.forClass(PushHelper.class);

    private static volatile boolean sRegistered;
    private static volatile int sBoundUserId;

    private PushHelper() {
    }

    /**
     * True while the user has notifications from the push service turned off (the default).
     */
    public static boolean isPushDisabled() {
        return !PrefKeys.xgMessageNotificationEnabled.getValue();
    }

    public static void registerPush() {
        XGPushConfig.setAutoInit(true);
        sRegistered = true;
        LOG.info("registerPush");
        bindAccount(Evernote.getAppContext());
    }

    public static void unregisterPush() {
        XGPushConfig.setAutoInit(false);
        sRegistered = false;
        sBoundUserId = 0;
        LOG.info("unregisterPush");
    }

    /**
     * Ties the registration to the active account, if push is on and someone is signed in.
     */
    public static void bindAccount(Context context) {
        if (!sRegistered) {
            return;
        }
        Account2 account = ServiceLocator.accountManager().getActiveOrDefault();
        if (account.getId() > 0 && account.getId() != sBoundUserId) {
            sBoundUserId = account.getId();
            LOG.info("bindAccount - bound user " + sBoundUserId);
        }
    }

    public static void onUserLoggedIn(Context context) {
        if (!isPushDisabled()) {
            registerPush();
        }
    }

    /**
     * Lets the push service be started by the system only while notifications are on.
     */
    public static void applyPullUpSetting() {
        XGPushConfig.enableAutoStart(Evernote.getAppContext(), !isPushDisabled());
    }
}
