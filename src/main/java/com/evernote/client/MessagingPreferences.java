/*
 * Holds per-account messaging, workspace, notification, task paywall, promo and winback settings
 * as typed preference entries, each constructed with this object as its owner, which supplies the
 * SharedPreferences store through getPreferences. Most entries are plain stored values with a key
 * and a default. canAccessWorkspace also carries a fetch that asks the account's session client
 * whether the workspaces feature is enabled, together with a one-day period. clearPreferences
 * removes every key from that store in one edit.
 */
package com.evernote.client;

import android.content.SharedPreferences;

import com.evernote.PrefKeys;
import com.evernote.PrefKeys.BooleanPref;
import com.evernote.PrefKeys.IntegerPref;
import com.evernote.PrefKeys.LongPref;
import com.evernote.RefreshableValue;
import com.evernote.PrefKeys.StringPref;
import com.evernote.PrefKeys.TimestampPref;

import java.util.concurrent.TimeUnit;

import api.rpc.AuditScope;

public class MessagingPreferences implements PrefKeys.PreferenceOwner {

    /**
     * Backed by CAN_ACCESS_WORKSPACE with default false; the second argument is the period in
     * milliseconds, 1 day = 86,400,000 ms.
     */
    public final RefreshableValue<Boolean> canAccessWorkspace = new RefreshableValue<Boolean>(
            new BooleanPref("CAN_ACCESS_WORKSPACE", false, this),
            TimeUnit.DAYS.toMillis(1)) {
        @Override
        public Boolean fetch() throws Exception {
            // Reads the account field, which the constructor assigns only after all field
            // initializers have run, so fetch must not be called while the object is still being
            // built.
            return account.getSessionClient().isFeatureEnabled(AuditScope.WORKSPACES);
        }
    };

    public final BooleanPref waitForSsoCacheUpdate = new BooleanPref("WAIT_FOR_SSO_CACHE_UPDATE", false, this);

    /**
     * Defaults to the text "[]" rather than null, so an unset value still reads as a non-null
     * string.
     */
    public final StringPref pendingBlockedUsers = new StringPref("PENDING_BLOCKED_USERS", "[]", this);

    public final BooleanPref aggressiveMessagePolling = new BooleanPref("aggressiveMessagePolling", false, this);

    public final BooleanPref aggressiveMessagePollingLong = new BooleanPref("aggressiveMessagePollingLong", false, this);

    /**
     * Defaults to -1 rather than 0.
     */
    public final IntegerPref messagePollSyncIteration = new IntegerPref("messagePollSyncIteration", -1, this);

    /**
     * Both notified-message ids read as 0 until first stored.
     */
    public final LongPref firstNotifiedMsgId = new LongPref("FIRST_NOTIFIED_MSG_ID", 0L, this);

    public final LongPref lastNotifiedMsgId = new LongPref("LAST_NOTIFIED_MSG_ID", 0L, this);

    public final BooleanPref userRegisteredThroughMessaging = new BooleanPref("USER_REGISTERED_THROUGH_MESSAGING", false, this);

    public final BooleanPref inMessageThread = new BooleanPref("IN_MESSAGE_THREAD", false, this);

    public final BooleanPref firstTimeMessageFleShown = new BooleanPref("FIRST_TIME_MESSAGE_FLE_SHOWN", false, this);

    public final TimestampPref firstMsgSentTimestampMs = new TimestampPref("FIRST_MSG_SENT_TIMESTAMP_MS", 0L, this);

    public final BooleanPref noteviewFirstMsgShareShown = new BooleanPref("NOTEVIEW_FIRST_MSG_SHARE_SHOWN", false, this);

    public final BooleanPref showedFullNameCard = new BooleanPref("SHOWED_FULL_NAME_CARD", false, this);

    public final BooleanPref attachedNoteOrNotebookInWorkChat = new BooleanPref("ATTACHED_A_NOTE_OR_NOTEBOOK_IN_WORK_CHAT", false, this);

    public final BooleanPref messageInviteChecked = new BooleanPref("message_invite_checked", false, this);

    public final IntegerPref desktopEducationFollowupEmailSentCount = new IntegerPref("DESKTOP_EDUCATION_FOLLOWUP_EMAIL_SENT_COUNT", 0, this);

    /**
     * The last ms at which we sync'd the user profile. Or 0 if never.
     */
    public final LongPref lastUserProfileSyncMs = new LongPref("last_user_profile_sync_ms", 0L, this);

    /**
     * All task and task-list paywall entries default to -1, so an unset value reads as -1 and is
     * kept apart from a stored 0.
     */
    public final LongPref currentTaskAvailable = new LongPref("current_task_available", -1L, this);

    public final LongPref currentTaskListAvailable = new LongPref("current_task_list_available", -1L, this);

    public final LongPref taskPayWallBasic = new LongPref("task_pay_wall_basic", -1L, this);

    public final LongPref taskPayWallPlus = new LongPref("task_pay_wall_plus", -1L, this);

    public final LongPref taskPayWallPremium = new LongPref("task_pay_wall_premium", -1L, this);

    public final LongPref taskPayWallPro = new LongPref("task_pay_wall_pro", -1L, this);

    public final LongPref taskListPayWallBasic = new LongPref("task_list_pay_wall_basic", -1L, this);

    public final LongPref taskListPayWallPlus = new LongPref("task_list_pay_wall_plus", -1L, this);

    public final LongPref taskListPayWallPremium = new LongPref("task_list_pay_wall_premium", -1L, this);

    public final LongPref taskListPayWallPro = new LongPref("task_list_pay_wall_pro", -1L, this);

    /**
     * These string entries default to null, so an unset value reads as null, not as an empty
     * string.
     */
    public final StringPref tempTaskInfo = new StringPref("temp_task_info", null, this);

    public final StringPref userWechatNickname = new StringPref("user_wechat_nickname", null, this);

    public final StringPref userAppleidNickname = new StringPref("user_appleid_nickname", null, this);

    public final IntegerPref winbackScanExpiredCount = new IntegerPref("winback_scan_expired_count", 0, this);

    public final TimestampPref winbackScanFirstTimestamp = new TimestampPref("winback_scan_first_timestamp", 0L, this);

    /**
     * How many recurring promo offers this account has been shown, and when the last one was.
     */
    public final IntegerPref promoShowCount = new IntegerPref("promo_show_count", 0, this);

    public final TimestampPref promoShowTime = new TimestampPref("promo_show_time", 0L, this);

    private final Account2 account;

    /**
     * Package-private, so only classes in this package can create an instance for an account.
     */
    MessagingPreferences(Account2 account) {
        this.account = account;
    }

    @Override
    public SharedPreferences getPreferences() {
        // Calls account.createPreferences on each request; every entry above resolves its store
        // through this method.
        return account.createPreferences();
    }

    public void clearPreferences() {
        // apply() updates the in-memory store at once but writes to disk asynchronously, so the
        // clear may not be persisted yet when this returns.
        getPreferences().edit().clear().apply();
    }
}
