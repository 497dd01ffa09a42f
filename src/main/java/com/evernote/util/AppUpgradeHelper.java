/*
 * Performs one-time data migrations when the app starts after an upgrade. onAppUpgrade2 compares
 * the previous version code against a series of thresholds. Each threshold block is checked on its
 * own, so upgrading from an old version runs every later block in source order. The private
 * helpers look up alarms left by older builds through PendingIntent lookups with FLAG_NO_CREATE,
 * cancel them, and in several cases reschedule the same work through newer job or helper APIs.
 * Other blocks delete stale preference keys, move values from shared preference files into
 * per-account stores, and clear search and database state for the active account or for every
 * account.
 */
package com.evernote.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Pair;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.PreferenceStore;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BackgroundTaskService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.ReminderService;
import com.evernote.client.RevokedAuthTokenJob;
import com.evernote.client.SyncService;
import com.evernote.offlineSearch.OfflineSearchQueries;
import com.evernote.offlineSearch.SearchIndexManager;
import com.evernote.ui.PostItSettingsActivity;
import com.evernote.ui.helper.NoteListCursor;

import app.account.AutoBackupSettings;
import app.comm.EngineStateStore;
import app.common.support.PendingIntentFlags;
import app.net.http.AppSyncController;
import app.notes.nav.CeNavigation;
import app.sync.WorkspaceSyncManager;
import logging2.TagLogger;
import notes.DuplicateLinkedNoteRemover;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stateless holder of static upgrade routines; nothing here is instantiated, and the only public
 * entry points are onAppUpgrade2 and restorePreferences.
 */
public class AppUpgradeHelper {
    protected static final TagLogger LOG = TagLogger.forTag(AppUpgradeHelper.class.getSimpleName());

    /**
     * Cancels both the alarm registered with the PendingIntent and the PendingIntent itself, so a
     * later FLAG_NO_CREATE lookup for the same intent returns null. Returns true only when a
     * PendingIntent was passed in, which callers use to decide whether to reschedule; a null
     * argument is a no-op returning false.
     */
    private static boolean cancelAlarm(AlarmManager am, PendingIntent pi) {
        if (pi != null) {
            am.cancel(pi);
            pi.cancel();
            return true;
        }

        return false;
    }

    /**
     * Cancels the background task alarms, then calls BackgroundTaskService.resetScheduled so the
     * service's scheduled state is reset along with them.
     */
    private static void cancelSyncAlarms(Context context, AlarmManager am) {
        Intent serviceIntent = new Intent(context, BackgroundTaskService.class);
        // request codes 1 to 3 of the background task alarms
        for (int requestCode = 1; requestCode < 4; requestCode++) {
            // FLAG_NO_CREATE makes getService return null instead of creating a new PendingIntent
            // when none matches this intent and request code, so only alarms that already exist
            // are touched.
            PendingIntent pi = PendingIntent.getService(context, requestCode, serviceIntent, PendingIntentFlags.withMutability(PendingIntent.FLAG_NO_CREATE, true));
            cancelAlarm(am, pi);
        }

        BackgroundTaskService.resetScheduled();
    }

    /**
     * The alarm is addressed by component class name as a string. The billing alarm is rescheduled
     * only when an old one was actually found, so a fresh install or an already migrated device
     * gets no new alarm from here.
     */
    private static void cancelBillingAlarm(Context context, AlarmManager am) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context,
                "com.evernote.billing.BillingHelper$BillingAlarmReceiver"));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntentFlags.withMutability(PendingIntent.FLAG_NO_CREATE, true));
        if (pendingIntent != null) {
            cancelAlarm(am, pendingIntent);
            // reschedule the alarm for the current account
            Account2 account = ServiceLocator.accountManager().getActiveOrDefault();
            if (account != null) {
                account.getBillingUtil().getBillingHelper().setAlarm(context);
            }
        }
    }

    /**
     * Uses the boolean from cancelAlarm so the follow-up job is scheduled for the account only if
     * a legacy alarm existed.
     */
    private static void cancelDesktopEducationAlarm(Context context, AlarmManager alarmManager, Account2 account) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, "com.evernote.util.UpsellUtil$DesktopEducationCardFollowup"));
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntentFlags.withMutability(PendingIntent.FLAG_NO_CREATE, true));
        if (cancelAlarm(alarmManager, pi)) {
            UpsellPrefs.DesktopEducationFollowupJob.scheduleFollowup(account);
        }
    }

    /**
     * Rebuilds the legacy notification intent so the lookup matches the old PendingIntent. The Uri
     * data takes part in intent matching, while extras do not. If found, the alarm is replaced by
     * an onboarding notification scheduled for the account.
     */
    private static void cancelScannableNotificationAlarm(Account2 account, Context context, AlarmManager am) {
        //delay notification
        Intent intent = new Intent("com.obnevio.scannable.action.ACTION_DELAYED_NOTIFICATION");
        intent.putExtra("EXTRA_NOTIFICATION", (Parcelable) null);
        Uri data = Uri.parse("notificationId:16");
        intent.setData(data);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntentFlags.withMutability(PendingIntent.FLAG_NO_CREATE, true));
        if (pendingIntent != null) {
            cancelAlarm(am, pendingIntent);
            // 24 * 60 * 60 * 1000L is 86,400,000 milliseconds, a delay of one day.
            NotificationUtil.scheduleOnboardingNotification(account, Evernote.getAppContext(), false, 24 * 60 * 60 * 1000L);
        }
    }

    /**
     * Runs every legacy alarm cancellation in a fixed order inside one catch of Throwable, so a
     * failure never aborts the upgrade. It does, however, skip every cancellation after the one
     * that threw.
     */
    private static void cancelPastAlarms(Context context, Account2 account) {
        try {
            LOG.debug("cancel past alarms");
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            cancelBillingAlarm(context, am);
            cancelRevokedAuthTokenAlarm(context, am, account);
            cancelScannableNotificationAlarm(account, context, am);
            cancelReminderAlarm(context, am);
            cancelFullSyncAlarm(context, am);
            cancelStorageMigrationAlarm(context, am);
            cancelSyncAlarms(context, am);
        } catch (Throwable e) {
            LOG.error("could not cancel old alarms", e);
        }
    }

    /**
     * The extra does not affect PendingIntent matching; the lookup relies on the service class and
     * the request code Integer.MAX_VALUE. No replacement is scheduled.
     */
    private static void cancelReminderAlarm(Context context, AlarmManager am) {
        Intent intent = new Intent(context, ReminderService.class);
        intent.putExtra("REMINDER_ALARM_NOTIFICATION", true);
        PendingIntent pendingIntent = PendingIntent.getService(context, Integer.MAX_VALUE,
                intent, PendingIntentFlags.withMutability(PendingIntent.FLAG_NO_CREATE, true));
        cancelAlarm(am, pendingIntent);
    }

    /**
     * Replaces the old alarm-driven service with RevokedAuthTokenJob, scheduled for the given
     * account, but only when the legacy alarm was still present.
     */
    private static void cancelRevokedAuthTokenAlarm(Context context, AlarmManager am, Account2 account) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context,
                "com.evernote.client.RevokedAuthTokenService"));

        PendingIntent pendingIntent = PendingIntent.getService(context, 8451, intent, PendingIntentFlags.withMutability(PendingIntent.FLAG_NO_CREATE, true));
        if (pendingIntent != null) {
            cancelAlarm(am, pendingIntent);
            RevokedAuthTokenJob.scheduleJob(account);
        }
    }

    /**
     * Cancel only; nothing is rescheduled for storage migration.
     */
    private static void cancelStorageMigrationAlarm(Context context, AlarmManager am) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context,
                "com.evernote.client.StorageMigrationService"));
        PendingIntent pendingIntent = PendingIntent.getService(
                context, 101, intent, PendingIntentFlags.withMutability(PendingIntent.FLAG_NO_CREATE, true));
        cancelAlarm(am, pendingIntent);
    }

    /**
     * The action is part of intent matching, so this finds only the SyncService alarm created with
     * this action and request code 1.
     */
    private static void cancelFullSyncAlarm(Context context, AlarmManager am) {
        Intent intent = new Intent(context, SyncService.class);
        intent.setAction("com.obnevio.scannable.action.FULL_SYNC");
        PendingIntent pendingIntent = PendingIntent.getService(context, 1, intent, PendingIntentFlags.withMutability(PendingIntent.FLAG_NO_CREATE, true));
        cancelAlarm(am, pendingIntent);
    }

    /**
     * Deletes on a new thread so file I/O does not block the upgrade. The caller does not wait for
     * it, and nothing reports completion.
     */
    private static void deleteAnnouncementsDirectory() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The directory path is the search index directory with "/announcements"
                    // appended, so it lives under that directory.
                    File announcements = new File(ServiceLocator.file().getSearchIndexDirectory() + "/announcements");
                    if (announcements.exists()) {
                        LOG.debug("deleteAnnouncementsDirectoryIfExist() path = " + announcements.getPath());
                        FileUtils2.deleteFileOrDirectory(announcements);
                    }
                } catch (FileNotFoundException e) {
                    LOG.debug("Failed to delete annoucements dir", e);
                }
            }
        }).start();
    }

    /**
     * Copies entries into prefs by their runtime type. Values of any other type, and null values,
     * are skipped because every instanceof test fails. A null or empty map returns without opening
     * an editor. All writes go through one editor committed asynchronously by apply.
     */
    public static void restorePreferences(SharedPreferences prefs, Map<String, ?> entries) {
        if (entries != null && !entries.isEmpty()) {
            SharedPreferences.Editor editor = prefs.edit();
            for (String key : entries.keySet()) {
                Object value = entries.get(key);
                if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof String) {
                    editor.putString(key, (String) value);
                } else if (value instanceof Float) {
                    editor.putFloat(key, (Float) value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long) value);
                } else if (value instanceof Set) {
                    // Unchecked cast: any Set is stored as a string set, so the map must hold only
                    // string sets.
                    editor.putStringSet(key, (Set<String>) value);
                }
            }

            editor.apply();
        }
    }

    /**
     * Hands every entry of the "billing" preference file to the account's billing preference store
     * through loadAll.
     */
    private static void migrateBillingPrefs(Context context, AppAccountInfo appAccountInfo) {
        SharedPreferences billingPrefs = context.getSharedPreferences("billing", Context.MODE_PRIVATE);
        appAccountInfo.getAccount().getBillingUtil().getBillingPref()
                .loadAll(billingPrefs.getAll());
    }

    /**
     * Copies the global "postit" preference file into the account's post-it preferences through
     * restorePreferences, so unsupported value types are dropped.
     */
    private static void migratePostItPrefs(Context context, Account2 account) {
        SharedPreferences postItPrefs = context.getSharedPreferences("postit", Context.MODE_PRIVATE);
        restorePreferences(PostItSettingsActivity.getPreferences(account), postItPrefs.getAll());
    }

    /**
     * Runs the one-time migrations needed when upgrading from {@code lastVersion}.
     */
    public static void onAppUpgrade2(int lastVersion, int newVersion) {
        // Migrations in order of increasing thresholds. Example: lastVersion 1075000 skips the
        // blocks below 1070300 and 1074000 but runs the 1077000 block and every later one.
        // appAccountInfo is non-null only when account.isInvalidated() returns true, so blocks
        // that require it are skipped otherwise.
        Context ctx = Evernote.getAppContext();
        Account2 account = ServiceLocator.accountManager().getActiveOrDefault();
        AppAccountInfo appAccountInfo = account.isInvalidated() ? account.getAccountInfo() : null;

        // Sync is enabled before any migration step runs.
        AppSyncController.getInstance().enableSync();

        LOG.debug("onAppUpgrade() " + lastVersion + " -> " + newVersion);

        if (lastVersion < 1070300) {
            PreferenceStore.getDefaultPreferences().edit()
                    .putBoolean("FORCE_USER_INFO_UPDATE_ON_NEXT_SYNC", true)
                    .apply();
        }

        // Ensures the service URL ends in exactly one slash before appending paths. A base without
        // a trailing slash gains one, so "edam/user" and "utility" are joined with a single
        // separator. A null service URL leaves both stored URLs unchanged.
        if (lastVersion < 1070300 && appAccountInfo != null) {
            String baseUrl = appAccountInfo.getServiceUrl();
            if (baseUrl != null) {
                if (!baseUrl.endsWith("/")) {
                    baseUrl += "/";
                }
                appAccountInfo.setUserStoreUrl(baseUrl + "edam/user");
                appAccountInfo.setUtilityApiUrl(baseUrl + "utility");
            }
        }

        if (lastVersion < 1072030 && appAccountInfo != null) {
            appAccountInfo.setUpdateCount(0L);
        }

        if (lastVersion < 1070580) {
            LOG.debug("Upgrading to TSD API verson");
            PreferenceStore.getDefaultPreferences()
                    .edit()
                    .remove("TSD_IS_NEW_USER")
                    .remove("shoul_show_tsd_for_app_upgrade")
                    .remove("TSD_SHOWN_COUNT")
                    .remove("TSD_LAST_SHOWN_TIME")
                    .remove("TSD_ALREADY_SHOWN")
                    .remove("TSD_30_DAYS_ALREADY_SHOWN")
                    .remove("TSD_45_DAYS_ALREADY_SHOWN")
                    .remove("TSD_3_DAYS_ALREADY_SHOWN")
                    .apply();
        }

        // Uses <= here, so this block also runs when lastVersion equals the threshold, unlike the
        // < check that follows.
        if (lastVersion <= 1074000) {
            PreferenceStore.getDefaultPreferences().edit().remove("hasLaunchedClipper2").apply();
        }

        if (lastVersion < 1074000) {
            PreferenceStore.getDefaultPreferences().edit().remove("show_market").apply();
        }

        if (lastVersion < 1070700) {
            new SessionTracker().removeStoredValue("global_num_launches");
        }

        if (lastVersion < 1073000) {
            // Passes the active or default account so cancelled alarms that need a replacement are
            // rescheduled for it.
            cancelPastAlarms(Evernote.getAppContext(), account);
        }

        if (lastVersion < 1077000 && appAccountInfo != null) {
            appAccountInfo.clearUpgradeTaskDone(AppAccountInfo.UpgradeTask.SYNC_LINKED_NOTEBOOKS);
        }

        if (lastVersion <= 1076070) {
            deleteAnnouncementsDirectory();
        }

        if (lastVersion < 1077100 && appAccountInfo != null) {
            appAccountInfo.clearUpgradeTaskDone(AppAccountInfo.UpgradeTask.RUN_HOTFIX_FOR_MISSING_SHAREKEY);
        }

        if (lastVersion < 1078000) {
            PrefKeys.prefLastSelectedAttachmentType.clear();
            PrefKeys.prefLastSelectedAttachmentCreateType.clear();
            PrefKeys.prefLastSelectedAttachmentAttachType.clear();
        }

        // Sets the same force-update flag as the 1070300 block and also resets the account limits
        // refresh time.
        if (lastVersion < 1079000) {
            PreferenceStore.getDefaultPreferences().edit()
                    .putBoolean("FORCE_USER_INFO_UPDATE_ON_NEXT_SYNC", true)
                    .apply();
            PreferenceStore.AccountLimitsCache.resetRefreshTime();
        }

        // Values from 0 to 5 are kept; for example a stored 7 is cleared, while 3 survives.
        if (lastVersion < 1079400) {
            // Reset attachment type values above 5
            PrefKeys.IntegerPref[] prefs = new PrefKeys.IntegerPref[]{
                    PrefKeys.prefLastSelectedAttachmentType,
                    PrefKeys.prefLastSelectedAttachmentCreateType,
                    PrefKeys.prefLastSelectedAttachmentAttachType};

            for (PrefKeys.IntegerPref pref : prefs) {
                if (pref.getValue() > 5) {
                    pref.clear();
                }
            }

            // Clean up all the stale prefs
            SharedPreferences.Editor editor = PreferenceStore.getPreferences(ctx).edit();

            String[] keys = new String[]{"PromoUpgrade", "AccountStatus", "WebClipper",
                    "AddAccount", "SearchedNotesListView", "SearchedNotesListSortOrder",
                    "SearchedNotesListAscending", "searchStorageScreen", "reminderScreen",
                    "lastUpdateTime", "InstallationCanceledForRevision", "otherOptionsScreen",
                    "general", "offline_nb", "premium_settings", "category_app_settings", "video_category",
                    "subscription_reminder_shown_timestamp", "OfflineNotebooks", "navigation", "business_library",
                    "UpsellDesktop", "camera_settings", "reminder_email_digest_setting", "TutorialLoginState",
                    "TUTORIAL_STATE_MSG_OB_MAIN", "TUTORIAL_STATE_MSG_OB_SEND", "TUTORIAL_STATE_WC_OB_EXISTING",
                    "lastLinkedInContactSyncTime", "multiTierEnabled", "NEW_NOTE_BUTTON_CUSTOMIZATION"};

            for (String key : keys) {
                editor.remove(key);
            }
            editor.apply();
        }

        if (lastVersion < 1079530) {
            LOG.debug("Upgrading to Version 8.0, enable searchindex");
            SearchUtils.setOfflineSearchEnabled(true);

            // When the account is invalidated, the search index and cached offline search results
            // are cleared after offline search is enabled.
            if (account.isInvalidated()) {
                SearchIndexManager.INSTANCE.clearSearchIndex(account);
                OfflineSearchQueries.clearSearchCache(account);
            }
        }

        if (lastVersion < 1079600) {
            PreferenceStore.AccountLimitsCache.resetRefreshTime();
        }

        // If either of the sort order prefs is not set, need to migrate values from legacy prefs
        SharedPreferences sharedPrefs = PreferenceStore.getPreferences(Evernote.getAppContext());
        // Runs only if at least one of the two new sort keys is missing. Both legacy pairs are
        // still processed, so a key that was already present is overwritten too.
        if(lastVersion < 1079760 && (!sharedPrefs.contains(NoteListCursor.SortOrder.getPrefKeyForTag("NoteListFragment"))
                || !sharedPrefs.contains(NoteListCursor.SortOrder.getPrefKeyForTag("NoteListFragmentREMINDER")))) {

            // Each pair maps a legacy integer key (first) to the new sort order key (second); list
            // index 0 is the note list and index 1 is the reminder list.
            List<Pair<String, String>> legacyPrefs = new ArrayList<>(2);
            legacyPrefs.add(new Pair<>("NoteListFragmentSORT_BY", NoteListCursor.SortOrder.getPrefKeyForTag("NoteListFragment")));
            legacyPrefs.add(new Pair<>("NoteListFragmentREMINDER_SORT_BY", NoteListCursor.SortOrder.getPrefKeyForTag("NoteListFragmentREMINDER")));

            // Read the legacy sort order items, convert them to their new equivalent, and remove the old ones
            for (int i = 0; i < legacyPrefs.size(); i++) {
                Pair<String, String> prefPair = legacyPrefs.get(i);
                // Reads the old value before removing its key; a missing key gives -1, which falls
                // to the default case.
                int legacySort = sharedPrefs.getInt(prefPair.first, -1);

                sharedPrefs.edit().remove(prefPair.first).apply();
                // Legacy codes map to SortOrder ordinals, several codes sharing one result.
                // Example: a legacy 4 stores BY_DATE_CREATED_91.ordinal(), and a legacy 7 or 8
                // stores BY_NOTEBOOK_AZ.ordinal(). Each write is applied on its own.
                switch (legacySort) {
                    case 1:
                    case 2:
                        sharedPrefs.edit().putInt(prefPair.second, NoteListCursor.SortOrder.BY_TITLE_AZ.ordinal()).apply();
                        break;
                    case 3:
                        sharedPrefs.edit().putInt(prefPair.second, NoteListCursor.SortOrder.BY_DATE_CREATED_19.ordinal()).apply();
                        break;
                    case 4:
                        sharedPrefs.edit().putInt(prefPair.second, NoteListCursor.SortOrder.BY_DATE_CREATED_91.ordinal()).apply();
                        break;
                    case 5:
                        sharedPrefs.edit().putInt(prefPair.second, NoteListCursor.SortOrder.BY_DATE_UPDATED_19.ordinal()).apply();
                        break;
                    case 6:
                        sharedPrefs.edit().putInt(prefPair.second, NoteListCursor.SortOrder.BY_DATE_UPDATED_91.ordinal()).apply();
                        break;
                    case 7:
                    case 8:
                        sharedPrefs.edit().putInt(prefPair.second, NoteListCursor.SortOrder.BY_NOTEBOOK_AZ.ordinal()).apply();
                        break;
                    case 13:
                        sharedPrefs.edit().putInt(prefPair.second, NoteListCursor.SortOrder.BY_TASK_DUE_DATE_19.ordinal()).apply();
                        break;
                    case 14:
                        sharedPrefs.edit().putInt(prefPair.second, NoteListCursor.SortOrder.BY_TASK_DATE_19.ordinal()).apply();
                        break;
                    case 15:
                        sharedPrefs.edit().putInt(prefPair.second, NoteListCursor.SortOrder.BY_REMINDER_DATE_SECTIONS.ordinal()).apply();
                        break;
                    case 16:
                        sharedPrefs.edit().putInt(prefPair.second, NoteListCursor.SortOrder.BY_REMINDER_NOTEBOOK.ordinal()).apply();
                        break;
                    case 22:
                        sharedPrefs.edit().putInt(prefPair.second, NoteListCursor.SortOrder.BY_NOTE_SIZE.ordinal()).apply();
                        break;
                    default:
                        // An unknown or missing legacy value gets a per-list default:
                        // BY_DATE_UPDATED_91 for index 0 (notes) and BY_REMINDER_NOTEBOOK for
                        // index 1 (reminders).
                        sharedPrefs.edit().putInt(prefPair.second, (i == 0 ? NoteListCursor.SortOrder.BY_DATE_UPDATED_91 : NoteListCursor.SortOrder.BY_REMINDER_NOTEBOOK).ordinal()).apply();
                        break;
                }

                // Copies the generic sort setting into both the note-list and reminder-list
                // settings; this runs on every pass of the loop with the same source value.
                PrefKeys.prefNoteListSortSetting.setValue(PrefKeys.prefSortSetting.getValue());
                PrefKeys.prefReminderListSortSetting.setValue(PrefKeys.prefSortSetting.getValue());
            }

            // Resets the update count when the sort migration ran and account info is available.
            if (appAccountInfo != null) {
                appAccountInfo.setUpdateCount(0L);
            }
        }

        // If this build is not internal, then remove any test-only preferences
        if (lastVersion < 1079900) {
            if (!ServiceLocator.features().isInternalBuild()) {
                LOG.debug("onAppUpgrade - removing test preferences on non-internal build");
                PrefKeys.removeAllTestPreferences();
            }
        }

        if (lastVersion < 1079910) {
            LOG.debug("onAppUpgrade - wiping all CommEngine state");
            EngineStateStore.clearState();
        }

        /*
         * Upgrade sequence for Android Boba
         */

        if (lastVersion < 1080000 && appAccountInfo != null) {

            // Moves state kept in global default preferences into per-account storage. For each
            // upgrade task whose global flag is true, clearUpgradeTaskDone is called on the
            // account info, and then the remaining values are copied.
            SharedPreferences prefs = PreferenceStore.getDefaultPreferences();

            // upgrade empty trash
            if (prefs.getBoolean(AppAccountInfo.UpgradeTask.EMPTY_TRASH.getPrefString(), false)) {
                appAccountInfo.clearUpgradeTaskDone(AppAccountInfo.UpgradeTask.EMPTY_TRASH);
            }

            // upgrade linked notebooks
            if (prefs.getBoolean(AppAccountInfo.UpgradeTask.SYNC_LINKED_NOTEBOOKS.getPrefString(), false)) {
                appAccountInfo.clearUpgradeTaskDone(AppAccountInfo.UpgradeTask.SYNC_LINKED_NOTEBOOKS);
            }

            if (prefs.getBoolean(AppAccountInfo.UpgradeTask.MOVE_SNIPPET_TO_DB.getPrefString(), false)) {
                appAccountInfo.clearUpgradeTaskDone(AppAccountInfo.UpgradeTask.MOVE_SNIPPET_TO_DB);
            }

            if (prefs.getBoolean(AppAccountInfo.UpgradeTask.RUN_HOTFIX_FOR_MISSING_SHAREKEY.getPrefString(), false)) {
                appAccountInfo.clearUpgradeTaskDone(AppAccountInfo.UpgradeTask.RUN_HOTFIX_FOR_MISSING_SHAREKEY);
            }

            if (prefs.getBoolean(AppAccountInfo.UpgradeTask.SYNC_SAVED_SEARCHES.getPrefString(), false)) {
                appAccountInfo.clearUpgradeTaskDone(AppAccountInfo.UpgradeTask.SYNC_SAVED_SEARCHES);
            }

            if (prefs.getBoolean(AppAccountInfo.UpgradeTask.BIZ_SYNC_UPGRADE_V_583.getPrefString(), false)) {
                appAccountInfo.clearUpgradeTaskDone(AppAccountInfo.UpgradeTask.BIZ_SYNC_UPGRADE_V_583);
            }

            if (prefs.contains("PREMIUM_EXPIRED_TIME")) {
                // The -1L default is never returned because the key was checked with contains
                // first.
                long expirationTime = prefs.getLong("PREMIUM_EXPIRED_TIME", -1L);
                appAccountInfo.setAccountExpiredTime(expirationTime);
            }

            final AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            // Cancels the legacy desktop education alarm and, if one existed, schedules the
            // follow-up job for the account instead.
            cancelDesktopEducationAlarm(ctx, alarmManager, account);

            if (prefs.contains("DESKTOP_EDUCATION_FOLLOWUP_EMAIL_SENT_COUNT")) {
                int count = prefs.getInt("DESKTOP_EDUCATION_FOLLOWUP_EMAIL_SENT_COUNT", 0);
                account.getSyncHelper().desktopEducationFollowupEmailSentCount.setValue(count);
            }

            // If the key is absent, the account's last USN change time becomes 0.
            final long lastChangeTime = prefs.getLong("usn_change_time", 0L);
            appAccountInfo.setLastUsnChange(lastChangeTime);

            // upgrade user obj
            try {
                // Builds the old user cache path from getStorageStatus plus ".usercache/user.dat"
                // and moves the file to the account-type-specific user object file. Any exception
                // is logged, and the rest of the block still runs.
                String userCachePath = ServiceLocator.file().getStorageStatus() + File.separator
                        + ".usercache" + File.separator + "user.dat";
                FileUtils2.moveFile2(new File(userCachePath), EvernoteSession.getUserObjectFile(appAccountInfo.getAccountType()));
            } catch (Exception e) {
                LOG.error("upgradeToBoba error", e);
            }

            migrateBillingPrefs(ctx, appAccountInfo);
            migratePostItPrefs(ctx, account);

            // Flushes the account's sync limit helper once the migrated values are in place.
            account.getSyncLimitHelper().flush();
        }

        // Not gated by version: on every upgrade where account info exists and the account is
        // active, auto backup watchers are notified.
        if (appAccountInfo != null && account.isActive()) {
            AutoBackupSettings.getInstance().notifyWatchedKeys();
        }

        // For invalidated accounts, clears the search index and cached queries and then starts
        // indexing again, so offline search rebuilds from scratch.
        if (lastVersion < 1080200 && account.isInvalidated()) {
            SearchIndexManager.INSTANCE.clearSearchIndex(account);
            OfflineSearchQueries.clearSearchCache(account);
            OfflineSearchQueries.startSearchIndexing(account);
        }

        if (lastVersion < 1080900) {
            // Loops over every account and acts only on those allowed the WORKSPACES feature. Each
            // wipe has its own try, so one account's failure is logged and the others still run.
            for (Account2 acc : ServiceLocator.accountManager().getAllAccounts()) {
                if (ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.WORKSPACES, acc)) {
                    try {
                        WorkspaceSyncManager.wipeDatabase(acc, acc.getDatabaseHelper().getWritableDatabase());
                        LOG.debug("onAppUpgrade(): Backfill scheduled");
                    } catch (Exception e) {
                        LOG.error("onAppUpgrade(): Failed to schedule backfill.", e);
                    }
                }
            }
        }

        // Skipped when CeNavigation reports CE enabled. For each listed account that is
        // sync-ready, duplicate linked notes are removed from its writable database. blockingAwait
        // makes the upgrade wait for each removal to finish. An IOException is logged and the loop
        // moves on.
        if (lastVersion <= 1081210 && !CeNavigation.isCeEnabled()) {
            for (Account2 acc : ServiceLocator.accountManager().getAccountList(true)) {
                if (acc.isSyncReady()) {
                    try {
                        new DuplicateLinkedNoteRemover().removeDuplicateLinkedNotes(acc.getDatabaseHelper().getWritableDatabase()).blockingAwait();
                    } catch (IOException e) {
                        LOG.error("Couldn't clean up database", e);
                    }
                }
            }
        }
    }
}
