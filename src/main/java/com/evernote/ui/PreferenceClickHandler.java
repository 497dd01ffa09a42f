/*
 * Runs one debug action for each clicked preference on a test screen, chosen by comparing the
 * preference key against a chain of string literals and pref-key constants. Actions include
 * opening screens, resetting stored flags, posting notifications, forcing crashes, and starting
 * background work. Heavier work is handed to helper threads, runnables or RxJava chains. Each
 * helper is built with this handler, so it can reach the owning activity through the one field.
 * Only the allowImeLogs and forceManageDevicesDrawer keys return true; every other click, matched
 * or not, falls through to return false so the framework's normal preference handling still runs.
 */
package com.evernote.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.evernote.BCTransformExtension;
import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.PrefKeys.TestPrefKeys;
import com.evernote.PreferenceStore;
import com.evernote.R;
import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.ScanType;
import com.evernote.android.collect.gallery.CollectGalleryActivity;
import com.evernote.android.pagecam.PageCamScheduler;
import com.evernote.billing.RenewExpiredActivity;
import com.evernote.billing.RenewExpiringActivity;
import com.evernote.client.BackgroundTaskService;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.SplitTestManager;
import com.evernote.client.tracker.Tracker;
import com.evernote.engine.comm.CommEngineMessageActivity;
import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.engine.gnome.GnomeWebViewActivity;
import com.evernote.engine.oem.JalriDexController;
import com.evernote.messages.FirstLaunchTutorial;
import com.evernote.messages.MessageCards;
import com.evernote.messages.MessageManager;
import com.evernote.messages.ReengagementUtil;
import com.evernote.note.composer.NewNoteAloneActivity;
import com.evernote.offlineSearch.OfflineSearchQueries;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.qa.EvernoteBannersQActivity;
import com.evernote.ui.landing.PromoEducationActivity;
import com.evernote.ui.tiers.TierSuccessConfirmationActivity;
import com.evernote.util.ServiceLocator;
import com.evernote.util.AppIndexUtil;
import com.evernote.util.ChinaNetworkUtils;
import com.evernote.util.CookieHelper;
import com.evernote.util.NotificationUtil;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;

import app.analytics.Placement;
import deeplink.CommEngineUrls;
import app.account.DisplayUtils;
import app.guard.Guard;
import alnemex.ContentClassNames;
import io.reactivex.Single;
import account2.ServiceLevel;
import tier.launch.TierCarouselLauncher;
import workspace.WorkspaceVisibility;

import java.util.Collections;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

class PreferenceClickHandler implements Preference.OnPreferenceClickListener {

    /**
     * Owning activity, fixed at construction. It supplies the account, the context for intents and
     * toasts, and helpers such as killApp. Helper objects receive this handler rather than the
     * activity, and the package-private field is how they can get to it.
     */
    final TestPreferenceActivity activity;

    PreferenceClickHandler(TestPreferenceActivity activityIn) {
        activity = activityIn;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A preference without a key yields null here. Every branch calls equals on a non-null
        // constant with the key as argument, so a null key matches nothing and simply returns
        // false.
        final String key = preference.getKey();
        if ("export_database".equals(key)) {
            Toast.makeText(activity, "Trying to export database", Toast.LENGTH_LONG).show();
            // The copy runs on its own thread so the UI thread is not blocked. The toast is shown
            // first because the thread gives no immediate feedback.
            new DatabaseCopyThread(this).start();
        } else if ("UPDATE_WORKSPACE_TEST".equals(key)) {
            // No scheduler is given, so the chain runs on whatever thread the DAO's source emits
            // on. sorted buffers every emitted item until the source completes, then firstElement
            // keeps only the first item in the comparator's order. The map stage transforms that
            // one item before the observer receives it.
            activity.getAccount().getNotebookDao().observeWorkspaceData()
                    .sorted(new RandomComparator(this))
                    .firstElement()
                    .map(new WorkspaceDiscoverableFunction(this))
                    .subscribe(new WorkspaceUpdateObserver(this));

        } else if ("CREATE_WORKSPACE_TEST".equals(key)) {


            // Math.random() is in [0, 1), so rand is 0 to 99. For example, 42 gives name
            // "newWS_42", description "description_42" and, being even, DISCOVERABLE. 37 is odd
            // and gives INVITE_ONLY.
            int rand = (int) (Math.random() * 100);
            String name = "newWS_" + rand;
            String description = "description_" + rand;
            WorkspaceVisibility ws;
            if (rand % 2 == 0) {
                ws = WorkspaceVisibility.DISCOVERABLE;
            } else {
                ws = WorkspaceVisibility.INVITE_ONLY;
            }
            // The create call is subscribed on the IO scheduler and observed on the main thread,
            // so the success consumer runs where it may touch the UI. doOnError only logs; it sits
            // before subscribe so it sees the failure first.
            activity.getAccount().getNotebookDao()
                    .createWorkspace(name,
                            description, ws)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(new ErrorLogConsumer(this))

                    .subscribe(new SpaceCreatedConsumer(this, name, description, ws));

        } else if ("SHOW_TOOLTIPS".equals(key)) {
            // Both flags are set so the tooltip is shown on the next check, whichever of the two
            // conditions the workspace UI reads.
            ServiceLocator.prefs().getShouldShowWorkspacesTooltip().setValue(true);
            ServiceLocator.prefs().getHasNewWorkspaces().setValue(true);
            ToastUtils.showLongText("Set tooltips to show");
        } else if (TestPrefKeys.expireBusinessAuth.getKey().equals(key)) {
            // Only the stored flag is set here. The token itself is not touched, and the expiry is
            // simulated wherever that flag is read.
            TestPrefKeys.expireBusinessAuth.setValue(true);
            ToastUtils.showLongText("Business auth token is faked to be expired");
        } else if ("clear_non_dirty_enml".equals(key)) {
            ToastUtils.showLongText("Deleting...");
            // Deletion happens on a separate thread; the "Deleting..." toast is the only
            // synchronous feedback.
            new ClearDirtyThread(this).start();
        } else if ("show_account_size".equals(key)) {
            new AccountSizeThread(this).start();
        } else if ("override_arbitrary_pref".equals(key)) {
            // The argument is the id of a dialog that the activity builds in its dialog callback.
            activity.showDialog(2);
        } else if ("show_choice_screen".equals(key)) {
            GnomeEngine.getInstance().forceLoadChoiceScreenHtml(activity.getAccount());
        } else if ("show_choice_screen_test_html".equals(key)) {
            GnomeEngine.getInstance().loadLocalTestHtml();
        } else if ("show_manage_devices".equals(key)) {
            activity.startActivity(GnomeWebViewActivity.createManageDevicesIntent(activity, activity.getAccount()));
        } else if ("launch_purchase_simplified".equals(key)) {
            // This entry and the carousel entry below differ only in the last string argument
            // passed to createCarouselIntent.
            final Intent purchaseIntent = TierCarouselLauncher.createCarouselIntent(activity.getAccount(),
                    activity, null, "ctxt_stub");
            activity.startActivity(purchaseIntent);
        } else if ("launch_purchase_carousel".equals(key)) {
            final Intent purchaseIntent = TierCarouselLauncher.createCarouselIntent(activity.getAccount(),
                    activity, null, "stub");
            activity.startActivity(purchaseIntent);
        } else if ("tier_success_basic".equals(key)) {
            // The three tier_success branches build the same confirmation intent and differ only
            // in the ServiceLevel, with empty strings for the two trailing arguments.
            final Intent intent = TierSuccessConfirmationActivity.createIntent(activity, activity.getAccount(),
                    ServiceLevel.BASIC, "", "");
            activity.startActivity(intent);
        } else if ("tier_success_plus".equals(key)) {
            final Intent intent = TierSuccessConfirmationActivity.createIntent(activity, activity.getAccount(),
                    ServiceLevel.PLUS, "", "");
            activity.startActivity(intent);
        } else if ("tier_success_premium".equals(key)) {
            final Intent intent = TierSuccessConfirmationActivity.createIntent(activity, activity.getAccount(),
                    ServiceLevel.PREMIUM, "", "");
            activity.startActivity(intent);
        } else if (TestPrefKeys.askForBlockDataUsage.getKey().equals(key)) {
            // every time we change the Preference, clear out any previous user agreements about data usage.
            ChinaNetworkUtils.setChinaNetworkAgreed(activity, false);
            // The toast only reports the reset done by the line above; the pref's own value is
            // left to the framework since this branch returns false.
            ToastUtils.showLongText("Preference changed so clearing user agreed to data usage value");
        } else if ("launch_promo_education_plus".equals(key) || "launch_promo_education_premium".equals(key)) {
            // FLAG_ACTIVITY_NEW_TASK starts the promo screen in a new task rather than on top of
            // the test screen's back stack.
            Intent promoEducationIntent = new Intent(activity, PromoEducationActivity.class);
            promoEducationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Both promo keys share this branch. Only the exact premium key selects PREMIUM; the
            // other key falls back to PLUS.
            ServiceLevel serviceLevel = "launch_promo_education_premium".equals(key) ? ServiceLevel.PREMIUM : ServiceLevel.PLUS;
            // The level is passed as its value, not as the enum, under a test-only extra name.
            promoEducationIntent.putExtra("TEST_SERVICE_LEVEL_EXTRA", serviceLevel.getValue());
            activity.startActivity(promoEducationIntent);
        } else if ("schedule_day_7_engagement_notification".equals(key)) {
            try {
                // Failures are logged rather than shown, so a broken post is only visible in the
                // log.
                MessageManager.getInstance2().postNotification(activity.getAccount(), MessageCards.NotificationType.DAY_7_REENGAGEMENT);
            } catch (Exception e) {
                TestPreferenceActivity.LOG.error("SCHEDULE_DAY_7_REENGAGEMENT_NOTIFICATION - exception thrown: ", e);
            }
        } else if ("useTestBannerHTML".equals(key)) {
            // The three local HTML entries pair a placement with a bundled HTML file and a message
            // id. The next entry reuses the banner placement with a remote URI instead of a
            // bundled file.
            activity.injectTestMessage(Placement.BANNER, "test_comm_banner.html", "test_banner");
        } else if ("useTestCardHTML".equals(key)) {
            activity.injectTestMessage(Placement.CARD, "test_comm_card.html", "test_card");
        } else if ("useTestFullScreenHTML".equals(key)) {
            activity.injectTestMessage(Placement.FULLSCREEN, "test_comm_fullscreen.html", "test_fullscreen");
        } else if ("useTestMessageWithRemoteUri".equals(key)) {
            activity.injectTestMessage(Placement.BANNER,
                    "https://comm-static.example/sample-banner.html",
                    "v2_banner_remote_uri");
        } else if ("remove_all_cookies".equals(key)) {
            // The first argument tags the caller, and the true flag is passed through to the
            // cookie helper.
            CookieHelper.removeAllCookiesNotifying("TestPreferenceActivity",
                    true);
        } else if ("revoke_token_button".equals(key)) {
            // Passing null and passing the string resource are the two ways this test screen calls
            // revokeLongSession; only the argument differs.
            activity.revokeLongSession(null);
        } else if ("revoke_token_button_forced".equals(key)) {
            activity.revokeLongSession(activity.getString(R.string.middle_c_long_token));
        } else if ("force_app_index".equals(key)) {
            // forceIndex and reset act on the same AppIndexUtil singleton, so these two entries
            // undo each other's state.
            AppIndexUtil.getInstance().forceIndex();
            ToastUtils.showLongText("Success! App Index forced!");
        } else if ("clear_app_index".equals(key)) {
            AppIndexUtil.getInstance().reset();
            ToastUtils.showLongText("Success! App Index cleared!");
        } else if ("start_app_index_service".equals(key)) {
            // Only shows the confirmation; no service is started here.
            ToastUtils.showLongText("Success! App Index Service started!");
        } else if ("clear_search_index".equals(key)) {
            OfflineSearchQueries.clearSearchCache(activity.getAccount());
        } else if ("launch_comm_engine_web_view".equals(key)) {
            // Opens the same bundled fullscreen HTML as useTestFullScreenHTML, but by launching
            // the message activity directly instead of injecting a message.
            final Intent intent = CommEngineMessageActivity.createIntent(activity,
                    Placement.FULLSCREEN,
                    CommEngineUrls.loadLocalHtml("test_comm_fullscreen.html"));
            activity.startActivity(intent);
        } else if ("wipe_oem_engine_state".equals(key)) {
            JalriDexController.getInstance().wipeState();
            ToastUtils.showLongText("OEM Engine state wiped!");
        } else if ("GTM_ALWAYS_RETURN_NULL".equals(key)) {
            // disableValues and useDefaultValues change how the shared split-test instance answers
            // later lookups, so the effect lasts beyond this click.
            SplitTestManager.getSplitTest().disableValues();
        } else if ("GTM_ALWAYS_RETURN_TRASH".equals(key)) {
            SplitTestManager.getSplitTest().useDefaultValues();
        } else if ("DUMP_LOCAL_CONTAINER".equals(key)) {
            // The dump goes to the log, which is why the toast only points there.
            SplitTestManager.getSplitTest().dumpContainer();
            ToastUtils.showText("Success! Check the logs.", Toast.LENGTH_SHORT);
        } else if (TestPrefKeys.simulateNwFailureAfterNoteCreate.getKey().equals(key)) {
            PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());


            // restartPending is static, so it flips on each click and survives as long as the
            // process does. The first click arms the next-failure message and the second click
            // clears it.
            if (!TestPreferenceActivity.restartPending) {
                ToastUtils.showText("Next note update/create would fail", Toast.LENGTH_SHORT);
                TestPreferenceActivity.restartPending = true;
            } else {
                TestPreferenceActivity.restartPending = false;
                ToastUtils.showText("Preference cleared for update/create fail", Toast.LENGTH_SHORT);
            }
            // The stored pref is reset to false on every click, whatever restartPending ends as.
            TestPrefKeys.simulateNwFailureAfterNoteCreate.setValue(false);

        } else if ("RESTART_BACKGROUND_UPDATE".equals(key)) {
            // Cancelling every job first leaves exactly one freshly scheduled task, instead of
            // stacking a new one on pending ones. LOCAL here differs from ALL in the server
            // variant below.
            BackgroundTaskService.cancelAllJobs();
            BackgroundTaskService.scheduleTask(BackgroundTaskService.TaskType.LOCAL, false, true);
            ToastUtils.showText("Success!", Toast.LENGTH_SHORT);
        } else if ("RESTART_BACKGROUND_UPDATE_SERVER".equals(key)) {
            BackgroundTaskService.cancelAllJobs();
            BackgroundTaskService.scheduleTask(BackgroundTaskService.TaskType.ALL, false, true);
            ToastUtils.showText("Success!", Toast.LENGTH_SHORT);
        } else if ("TEST_GTM_REFRESH".equals(key)) {
            // Shows the cached value of the regression dummy experiment directly as the toast
            // text, so a refresh can be checked by eye.
            ToastUtils.showText(SplitTestManager.getSplitTest().getValueCached(GtmExperiment.DUMMY_FOR_REGRESSION, true), Toast.LENGTH_LONG);
        } else if (TestPrefKeys.allowImeLogs.getKey().equals(key)) {
            // Consumed without further action.
            return true;
        } else if ("notify_pro_ended".equals(key)) {
            try {
                // The six notify_ branches differ only in the notification type. Each catches any
                // exception and reports only a generic toast, so the cause is lost.
                MessageManager.getInstance2().showNotification(activity.getAccount(), MessageCards.NotificationType.PRO_EXPIRED);
            } catch (Exception e) {
                ToastUtils.showText("exception!", Toast.LENGTH_SHORT);
            }
        } else if ("notify_pro_expiring".equals(key)) {
            try {
                MessageManager.getInstance2().showNotification(activity.getAccount(), MessageCards.NotificationType.PRO_EXPIRING);
            } catch (Exception e) {
                ToastUtils.showText("exception!", Toast.LENGTH_SHORT);
            }
        } else if ("notify_premium_ended".equals(key)) {
            try {
                MessageManager.getInstance2().showNotification(activity.getAccount(), MessageCards.NotificationType.PREMIUM_EXPIRED);
            } catch (Exception e) {
                ToastUtils.showText("exception!", Toast.LENGTH_SHORT);
            }
        } else if ("notify_premium_expiring".equals(key)) {
            try {
                MessageManager.getInstance2().showNotification(activity.getAccount(), MessageCards.NotificationType.PREMIUM_EXPIRING);
            } catch (Exception e) {
                ToastUtils.showText("exception!", Toast.LENGTH_SHORT);
            }
        } else if ("notify_plus_ended".equals(key)) {
            try {
                MessageManager.getInstance2().showNotification(activity.getAccount(), MessageCards.NotificationType.PLUS_EXPIRED);
            } catch (Exception e) {
                ToastUtils.showText("exception!", Toast.LENGTH_SHORT);
            }
        } else if ("notify_plus_expiring".equals(key)) {
            try {
                MessageManager.getInstance2().showNotification(activity.getAccount(), MessageCards.NotificationType.PLUS_EXPIRING);
            } catch (Exception e) {
                ToastUtils.showText("exception!", Toast.LENGTH_SHORT);
            }
        } else if ("notify_quota_reaching".equals(key)) {
            // The two integers and the service level are passed straight through to the near-quota
            // notification builder.
            NotificationUtil.notifyNearQuota(activity, activity.getAccount(), 75, 80, ServiceLevel.BASIC);
        } else if ("notify_purchase_failed".equals(key)) {
            // A bare Exception with no message is enough to trigger the purchase-failure
            // notification.
            NotificationUtil.notifyPurchaseFailure(activity, activity.getAccount(), new Exception());
        } else if (TestPrefKeys.forceManageDevicesDrawer.getKey().equals(key)) {
            // Consumed without further action.
            return true;
        } else if ("create_snote".equals(key)) {
            // Request code 2 is shared by the create, edit and delete intents in this handler.
            final Intent createSNoteIntent = new Intent("com.obnevio.scannable.action.CREATE_NEW_NOTE");
            createSNoteIntent.putExtra("QUICK_SEND", true);
            // The content class is used both as the CONTENT_CLASS extra and as the app-data key,
            // so the created note can be found again by find_snotes.
            createSNoteIntent.putExtra("CONTENT_CLASS", ContentClassNames.SNOTE_CLASS);
            createSNoteIntent.putExtra("NOTEAPPDATA_VALUE", "samsung s-note file path and other data");
            createSNoteIntent.putExtra("NOTEAPPDATA_KEY", ContentClassNames.SNOTE_CLASS);
            // The current time in the title makes each test note's title distinct.
            createSNoteIntent.putExtra(Intent.EXTRA_TITLE, "s-note" + System.currentTimeMillis());
            activity.startActivityForResult(createSNoteIntent, 2);
        } else if (TestPrefKeys.crashImmediately.getKey().equals(key)) {
            // The flag is stored before the process is killed so that the restarted process reads
            // it as true.
            TestPrefKeys.crashImmediately.setValue(true);
            ToastUtils.showLongText("Restarting process ... ");
            activity.killApp();
        } else if (TestPrefKeys.enableRxStackTraces.getKey().equals(key)) {
            // These prefs take effect only at process start, so the app is killed instead of
            // applying them live.
            ToastUtils.showLongText("Killing app in a second, please restart it");
            activity.killApp();
        } else if (TestPrefKeys.leakCanary.getKey().equals(key)) {
            ToastUtils.showLongText("Killing app in a second, please restart it");
            activity.killApp();
        } else if ("test_leak_canary".equals(key)) {
            // Watching an object is only meaningful when the leakCanary pref is on, so the click
            // is refused otherwise.
            if (!TestPrefKeys.leakCanary.getValue()) {
                ToastUtils.showLongText("ERROR! Enable LeakCanary first!");
            } else {
                // Registers both the activity and this handler to be watched.
                Evernote.watchObject(activity, this);
                ToastUtils.showLongText("Testing leak canary ... please wait...");
            }
        } else if ("create_snote_linked".equals(key)) {
            // Intentionally does nothing.
        } else if ("find_snotes".equals(key)) {
            Cursor c = null;
            // The content URI is the all-notes content-class URI with the class name appended as
            // an encoded path segment.
            final Uri snoteDirUri = ScannableUris.Notes.allAccountNotesContentClassUri.buildUpon().appendEncodedPath(ContentClassNames.SNOTE_CLASS)
                    .build();
            // A cursor is requested only when the default account reports isInvalidated; otherwise
            // c stays null and nothing is shown.
            if (ServiceLocator.defaultAccount().isInvalidated()) {
                c = ServiceLocator.defaultAccount().getTagProvider().query(snoteDirUri, new String[]{
                        "guid", "usn", "linked_notebook_guid"
                }, null, null, null);
            }
            if (c != null) {
                try {
                    // moveToFirst is false on an empty cursor, so zero matches produce no toast at
                    // all rather than "0 snotes".
                    if (c.moveToFirst()) {
                        TestPreferenceActivity.LOG.debug("FIND_S_NOTES::c count=" + c.getCount());
                        ToastUtils.showText(String.valueOf(c.getCount()) + " snotes", Toast.LENGTH_LONG);
                    }
                } finally {
                    // Closed in finally so the cursor is released even if logging or the toast
                    // throws.
                    c.close();
                }
            }
        } else if ("edit_snote".equals(key)) {
            final Intent editSNoteIntent = new Intent("com.obnevio.scannable.action.UPDATE_NOTE");
            editSNoteIntent.putExtra("QUICK_SEND", true);
            editSNoteIntent.putExtra("NOTEAPPDATA_VALUE", "changed value:samsung s-note file path and other data");
            editSNoteIntent.putExtra("NOTEAPPDATA_KEY", ContentClassNames.SNOTE_CLASS);
            // Edit and delete both target the same fixed note guid; the edit also passes it as the
            // linked notebook guid.
            editSNoteIntent.putExtra("note_guid", "42b19013-cd29-4afa-9ee2-fcc93db00340");
            editSNoteIntent.putExtra("linked_notebook_guid", "42b19013-cd29-4afa-9ee2-fcc93db00340");
            editSNoteIntent.putExtra(Intent.EXTRA_TITLE, "s-note" + System.currentTimeMillis());
            activity.startActivityForResult(editSNoteIntent, 2);
        } else if ("delete_snote".equals(key)) {
            final Intent removeSNoteIntent = new Intent("com.obnevio.scannable.action.DELETE_NOTE");
            removeSNoteIntent.putExtra("QUICK_SEND", true);
            removeSNoteIntent.putExtra("note_guid", "42b19013-cd29-4afa-9ee2-fcc93db00340");
            activity.startActivityForResult(removeSNoteIntent, 2);
        } else if ("evernote_settings".equals(key)) {
            final Intent intent = new Intent(activity, EvernotePreferenceActivity.class);
            activity.startActivity(intent);
        } else if ("evernote_acc_settings".equals(key)) {
            final Intent intent = new Intent("com.obnevio.scannable.action.ACCOUNT_SETTINGS");
            activity.startActivity(intent);
        } else if ("login_userid".equals(key)) {
            // Reports only whether an active account exists, not which user it is.
            if (ServiceLocator.accountManager().hasActiveAccount()) {
                ToastUtils.showText("User is logged in", Toast.LENGTH_LONG);
            } else {
                ToastUtils.showText("User is NOT logged", Toast.LENGTH_LONG);
            }
        } else if ("aes_algo".equals(key)) {
            try {
                // The try covers only creating and starting the thread. Anything thrown inside the
                // runnable happens on the new thread and is not caught here.
                final Thread encryptDecryptThread = new Thread(new EncryptionTestRunnable(this));
                encryptDecryptThread.start();
            } catch (Exception e) {
                TestPreferenceActivity.LOG.error("result::error=", e);
            }
        } else if ("trigger_full_database_resync".equals(key)) {
            // The sync state is reset before the kill, so the next launch starts a full resync.
            activity.getAccount().getAccountInfo().resetSyncState();
            activity.killApp();
        } else if ("crash_on_ui_thread".equals(key)) {
            // Fails on the UI thread, unlike crash_hard and crash_soft, which do their work on
            // helper threads.
            Guard.fail();
        } else if ("crash_nonfatal".equals(key)) {
            // Reported as a non-fatal, so the app keeps running.
            SystemUtils.reportException(new RuntimeException("Testing Non fatal exception from QA Screen"));
        } else if ("crash_hard".equals(key)) {
            new CrashReportThread(this).start();
        } else if ("crash_soft".equals(key)) {
            new NativeCrashThread(this).start();
            // The toast is shown right away, without waiting for the native-crash thread.
            ToastUtils.showText("Logged exception", Toast.LENGTH_LONG);
        } else if ("dissociate_open_id".equals(key)) {
            // Only the logged-out case gives feedback; a logged-in user gets no visible response.
            if (!ServiceLocator.accountManager().hasActiveAccount()) {
                ToastUtils.showLongText("User is not logged in");
            }

        } else if ("crash_native".equals(key)) {
            DisplayUtils.isCameraLibraryLoaded();
            // Triggers a crash from native code.
            BCTransformExtension.testNativeCrash();
        } else if ("test_http_connection".equals(key)) {
            // The request runs on the IO scheduler and its result is delivered on the main thread,
            // where the observer can show UI.
            Single.fromCallable(new HttpRequestCallable(this))
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new CleartextTestObserver(this));
        } else if ("dump_pending_job_requests".equals(key)) {
            // Job dumping runs off the UI thread like the other database and account helpers here.
            new JobDumpThread(this).start();
        } else if ("launch_first_launch_tutorial".equals(key)) {
            FirstLaunchTutorial.startFirstLaunchTutorial2(activity.getAccount(), null);
            // The test screen finishes after starting the tutorial so that going back does not
            // return to it.
            activity.finish();
        } else if ("SHOW_CAMERA_NOTIFICATION".equals(key)) {
            try {
                final MessageCards.NotificationType day7Reengagement = MessageCards.NotificationType.DAY_7_REENGAGEMENT;
                final ReengagementUtil reengagementUtil = new ReengagementUtil();
                // Builds the day-7 re-engagement notification directly instead of going through
                // MessageManager, so it is shown at once.
                final Notification notification = reengagementUtil.buildNotification(activity, activity.getAccount(), day7Reengagement);
                // FLAG_AUTO_CANCEL dismisses the notification when the user taps it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                // The id comes from the account and the type's own id. Posting again with the same
                // id replaces the earlier notification instead of adding another.
                final int notificationId = NotificationUtil.getNotificationId(activity.getAccount(), day7Reengagement.getNotificationId());
                final NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(notificationId, notification);

                // The welcome-camera notification is posted only if building and showing the first
                // one did not throw.
                MessageManager.getInstance2().postNotification(activity.getAccount(), MessageCards.NotificationType.WELCOME_CAMERA);
            } catch (Exception e) {
                // Any failure is rethrown unchecked, so it crashes on the UI thread instead of
                // being hidden.
                throw new RuntimeException(e);
            }
        } else if ("unset_default_business_notebook".equals(key)) {
            new Thread(new BusinessNotebookSyncTask(this)).start();
        } else if ("unset_refer_a_friend_upsell".equals(key)) {
            // Setting the count to zero resets the refer-a-friend upsell counter.
            activity.getAccount().getAccountInfo().setReferAFriendUpsellTimes(0);
            ToastUtils.show(R.string.no_op, Toast.LENGTH_SHORT);
        } else if ("reset_time_last_saw_upsell".equals(key)) {
            // The two upsell resets write -1 as the last-seen timestamp and false as the dismissed
            // flag, directly to the preference store.
            PreferenceStore.writeLong("TIMESTAMP_USER_LAST_SAW_UPSELL_BELOW_NOTE_KEY", -1L);
            ToastUtils.show(R.string.no_op, Toast.LENGTH_SHORT);
        } else if ("reset_user_dismissed_upsell".equals(key)) {
            PreferenceStore.writeBoolean("DID_USER_DISMISS_CONTEXT_UPSELL_BELOW_NOTE_KEY", false);
            ToastUtils.show(R.string.no_op, Toast.LENGTH_SHORT);
        } else if (TestPrefKeys.logGaTrackEventsToConsole.getKey().equals(key)) {
            // A CheckBoxPreference has already toggled itself before its click listener runs, so
            // isChecked is the new state. The cast fails if this key is put on any other
            // preference type.
            Tracker.setLogToConsole(((CheckBoxPreference) preference).isChecked());
        } else if ("RenewExpiredActivity".equals(key)) {
            // Both renew screens are opened with the PRO level passed as its value.
            final Intent intent = new Intent()
                    .setClass(activity, RenewExpiredActivity.class)
                    .putExtra("EXTRA_SERVICE_LEVEL", ServiceLevel.PRO.getValue());
            activity.startActivity(intent);
        } else if ("RenewExpiringActivity".equals(key)) {
            final Intent intent = new Intent()
                    .setClass(activity, RenewExpiringActivity.class)
                    .putExtra("EXTRA_SERVICE_LEVEL", ServiceLevel.PRO.getValue());
            activity.startActivity(intent);
        } else if ("reset_search_upsell_dialog_status".equals(key)) {
            // Each reset sets the dialog's state to BLOCKED and its count to 0 on the same
            // MessageManager instance.
            MessageManager.getInstance2().setState(MessageCards.DialogType.SEARCH_UPSELL, MessageCards.CardState.BLOCKED);
            MessageManager.getInstance2().setCount(MessageCards.DialogType.SEARCH_UPSELL, 0);
        } else if ("reset_quota_upsell_dialog_status".equals(key)) {
            MessageManager.getInstance2().setState(MessageCards.DialogType.QUOTA_UPSELL, MessageCards.CardState.BLOCKED);
            MessageManager.getInstance2().setCount(MessageCards.DialogType.QUOTA_UPSELL, 0);
        } else if ("evernote_banners_qa".equals(key)) {
            final Intent intent = new Intent(activity, EvernoteBannersQActivity.class);
            activity.startActivity(intent);
        } else if ("create_note_intent".equals(key)) {
            // This is a test of passing string content to create a note through an intent
            final Intent intent = new Intent("com.obnevio.scannable.action.CREATE_NEW_NOTE");
            // setClass makes the intent explicit, so NewNoteAloneActivity receives it no matter
            // what else handles the action.
            intent.setClass(activity, NewNoteAloneActivity.class);
            intent.putExtra(Intent.EXTRA_TITLE, "Test intent title");
            intent.putExtra(Intent.EXTRA_TEXT, "Test intent, note content");
            activity.startActivity(intent);
        } else if ("create_note_intent_quick_send".equals(key)) {
            // This is a test of passing string content to create a note through an intent
            final Intent intent = new Intent("com.obnevio.scannable.action.CREATE_NEW_NOTE");
            intent.setClass(activity, NewNoteAloneActivity.class);
            intent.putExtra(Intent.EXTRA_TITLE, "Test intent quick send title");
            intent.putExtra(Intent.EXTRA_TEXT, "Test intent quick send, note content");
            // QUICK_SEND here, and FORCE_NO_UI in the next branch, are what separate these intents
            // from the plain create-note test. Each one also carries its own tag list.
            intent.putExtra("QUICK_SEND", true);
            intent.putExtra("TAG_NAME_LIST", new TestTagListOne(this));
            activity.startActivity(intent);
        } else if ("create_note_intent_no_ui".equals(key)) {
            // This is a test of passing string content to create a note through an intent
            final Intent intent = new Intent("com.obnevio.scannable.action.CREATE_NEW_NOTE");
            intent.setClass(activity, NewNoteAloneActivity.class);
            intent.putExtra(Intent.EXTRA_TITLE, "Test intent no UI title");
            intent.putExtra(Intent.EXTRA_TEXT, "Test intent no UI, note content");
            intent.putExtra("FORCE_NO_UI", true);
            intent.putExtra("TAG_NAME_LIST", new TestTagListTwo(this));
            activity.startActivity(intent);
        } else if ("create_note_intent_html_quick_send".equals(key)) {
            // The markup mixes absolute and relative src and href values, and BASE_URL is sent
            // alongside. Together they exercise how a note built from HTML handles both kinds of
            // link.
            final String html = "<h2>Cool title</h2>\n" +
                    "<ul>\n" +
                    "<li>Entry</li>\n" +
                    "<li>Entry</li>\n" +
                    "<li>Entry</li>\n" +
                    "</ul>\n" +
                    "<p>text <span style=\"color:red\">test</span> text</p><br/>" +
                    "<p>The image below is embedded into a link, so feel free to click on it.</p> "
                    + "<a href=\"https://evernote.com\" title=\"Evernote\">\n\t" +
                    "<img alt=\"Evernote\" src=\"https://blogassets.evernote.com/wp-content/uploads/2014/11/Screen-Shot-2014-11-05-at-4.11.09-PM-232x232.png\" />"
                    + "<a href=\"/blog/2015/04/22/8-tips-to-master-a-more-paperless-life-with-evernote/\" title=\"Blog\">\n\t"
                    + "<img alt=\"Blog\" src=\"/wp-content/uploads/2015/02/Screen-Shot-2015-02-15-at-1.18.40-PM-232x232.png\" />";

            final Intent intent = new Intent("com.obnevio.scannable.action.CREATE_NEW_NOTE");
            intent.setClass(activity, NewNoteAloneActivity.class);
            intent.putExtra(android.content.Intent.EXTRA_TITLE, "Test intent HTML quick send title");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, html);
            intent.putExtra("QUICK_SEND", true);
            intent.putExtra("BASE_URL", "https://blogassets.evernote.com");
            // setType marks the EXTRA_TEXT payload as HTML instead of plain text.
            intent.setType("text/html");
            intent.putExtra("TAG_NAME_LIST", new TestTagListThree(this));
            activity.startActivity(intent);
        } else if ("reload_promo".equals(key)) {
            // Clearing account data runs on its own thread like the other storage helpers.
            new AccountDataClearThread(this).start();
        } else if ("COLLECT_OPEN_GALLERY".equals(key)) {
            // The builder's second argument is the string "drawer_icon", given as the launch
            // source.
            final Intent launchIntent2 = new CollectGalleryActivity.IntentBuilder(activity,
                    "drawer_icon")
                    .build();
            activity.startActivity(launchIntent2);
        } else if ("COLLECT_LAUNCH_JOB_NOW".equals(key)) {
            // An empty list is passed with the IMMEDIATELY scan type, so the upload job is
            // scheduled without naming specific items.
            CollectManager.getInstance().scheduleUpload(ScanType.IMMEDIATELY, Collections.emptyList());
        } else if ("COLLECT_IMPORT_PHOTOS".equals(key)) {
            final Intent imgIntent = activity.createImageIntent();
            // This and the next branch open the same image chooser; only the request codes differ
            // (101 here and 102 in the next branch).
            activity.startActivityForResult(Intent.createChooser(imgIntent, "Select Picture"), 101);
        } else if ("COLLECT_IMPORT_PHOTOS_AND_BACKGROUND".equals(key)) {
            final Intent imgIntent = activity.createImageIntent();
            activity.startActivityForResult(Intent.createChooser(imgIntent, "Select Picture"), 102);
        } else if ("COLLECT_CLEAR_STORAGE".equals(key)) {
            CollectManager.getInstance().clear();
        } else if ("USE_NATIVELY_CRASHING_PAGE_INSTRUCTOR".equals(key)) {
            ToastUtils.showLongText("Using natively crashing page cam instructor");
            TestPreferenceActivity.LOG.debug("Using natively crashing page cam instructor");
            // The instructor is set on the scheduler's single instance, so it stays in effect for
            // later page captures until something replaces it.
            PageCamScheduler.INSTANCE.setInstructor(new NativeCrashImageProcessor(this));
        } else if ("FORCE_FIRST_REMINDER_EXPERIMENT".equals(key)) {
            // The threshold is one above the current count. With 10 notes it becomes 11, so
            // creating the next note meets it.
            final int notesToCreate = activity.getAccount().getAccountInfo().getNoteCount() + 1;
            PrefKeys.showFirstReminderExperimentAtXNotes.setValue(notesToCreate);
            ToastUtils.showLongText("Set to show First Reminder at # of notes:" + notesToCreate + " (1 above current)");
        } else if ("RESET_COLLECT_FLE_POPOVER".equals(key)) {
            // Clearing the pref returns it to its default, which the toast reports as the
            // popover's shown flag being false.
            PrefKeys.collectPopoverShown.clear();
            ToastUtils.showLongText("Collect popover SHOWN flag set to false");
        } else if ("FORCE_BUSINESS_BACKFILL".equals(key)) {
            try {
                // The success toast runs only if resyncWorkspaces returns normally; any exception
                // skips it with no message.
                activity.resyncWorkspaces();
                ToastUtils.showLongText("Backfill scheduled");
            } catch (Exception ignore) {
            }
        }
        // Returning false lets the framework go on with its own handling of the preference, such
        // as a dialog or intent attached to it.
        return false;
    }

}
