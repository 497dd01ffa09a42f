/*
 * Decides whether to promote a desktop client to an account and sends the promotion email.
 * isUsingDesktop asks the user store, over the network, whether the account uses a desktop client.
 * updateDesktopUpsellState and checkUpsell use that answer to set the desktop-upsell flags and the
 * check time in the account info. sendDesktopEmailAsync sends the email on its own thread, at most
 * once per 72 hours. A scheduled follow-up job checks desktop use again and sends the email if the
 * account still has no desktop client. shouldShowUpsell is a separate gate based on session
 * counts.
 */
package com.evernote.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.PreferenceStore;
import com.evernote.android.edam.HashUtil;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.messages.InAppMessageTracker;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.ui.UserSetupActivity;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import com.evernote.android.job.util.support.PersistableBundleCompat;
import logging2.TagLogger;
import userstore.UserPromotionInfo;
import api.rpc.UserStoreClient;

public class UpsellPrefs {

    protected static final TagLogger LOG = TagLogger.forClass(UpsellPrefs.class);

    /**
     * When this is false, shouldShowUpsell skips its debug lines.
     */
    private static final boolean verboseLogging = !Evernote.isRestrictedBuild();

    /**
     * 15 minutes in milliseconds (900000). Compared against the global cool-down preference.
     */
    private static final long CHECK_INTERVAL = DateUtil2.minutesToMillis(15);

    public static void checkUpsell(@NonNull Account2 account) {
        try {
            // The method continues only when isInvalidated returns true and the desktop check is
            // still active.
            if (!account.isInvalidated()) {
                LOG.debug("checkUpsell(): account info is null, returning");
                return;
            }

            if (!account.getAccountInfo().isDesktopUpsellCheckActive()) {
                return;
            }

            // A certain amount of time (72 hours, 7 days) has to have elapsed since both the last check and the last launch time before performing this check again
            if (DateUtil2.hasElapsed(account.getAccountInfo().getLastUpsellCheckTime(), 259200000L)
                    && PrefKeys.lastLaunchTime.isOlderThan(604800000L)) {
                LOG.debug("checkUpsell(): a certain time has elapsed, check if user is using desktop now");

                // A true answer switches the check off for good, and this method does nothing on
                // later calls. The check time is recorded whatever the answer, so the next check
                // waits the full interval again.
                if (isUsingDesktop(account)) {
                    LOG.debug("checkUpsell(): user is using desktop, setting canUpsellDesktop to false");
                    account.getAccountInfo().setDesktopUpsellCheckActive(false);
                }

                account.getAccountInfo().setLastUpsellCheckTime(System.currentTimeMillis());
                LOG.debug("checkUpsell(): updated account info's desktop upsell states");
            }

        } catch (Exception e) {
            // Network and account errors are logged here and not passed to the caller.
            LOG.error("error checking upsell...", e);
        }
    }

    public static UserStoreClient createNoteStoreClient(Account2 account) throws TTransportException {
        File evciDir;
        try {
            evciDir = new File(ServiceLocator.file().getRecoDirectory(account.getId()));
        } catch (IOException e) {
            evciDir = null;
        }

        AppAccountInfo accountInfo = account.getAccountInfo();
        // Built from the account's utility API URL and the default user agent. A
        // TTransportException goes to the caller.
        return HashUtil.createUtilityClient(accountInfo.getUtilityApiUrl(),
                app.net.http.HttpClients.getDefaultUserAgent());
    }

    public static boolean hasCheckIntervalElapsed() {
        // True once the cool-down preference is older than CHECK_INTERVAL.
        return PrefKeys.docSearchGlobalCoolDownTime.isOlderThan(CHECK_INTERVAL);
    }

    public static boolean isUsingDesktop(@NonNull Account2 account) throws Exception {
        UserStoreClient userNoteStore = null;
        try {
            userNoteStore = createNoteStoreClient(account);
            // A remote call using the account's shard id. Any failure goes to the caller, after
            // the finally block closes the client.
            UserPromotionInfo info = userNoteStore.getCrossPromotionInfo(account.getAccountInfo().getShardId());
            boolean retBool = false;
            LOG.debug("user promotion info: " + info);
            // Tests that either field is present in the reply and set to true.
            if ((info.isSetUsesMacClient() && info.isUsesMacClient())
                    || (info.isSetUsesWindowsClient() && info.isUsesWindowsClient())) {
                retBool = true;
                LOG.debug("user uses mac or windows, not upselling...");
            }

            return retBool;

        } finally {
            if (userNoteStore != null) {
                HashUtil.closeClient(userNoteStore);
            }
        }
    }

    public static void sendDesktopEmail(@Nullable Activity activity, @Nullable Account2 account) {
        sendDesktopEmailWithPrompt(activity, account, false);
    }

    public static void sendDesktopEmailWithPrompt(@Nullable Activity activity, @Nullable Account2 account, boolean skipForcedPassword) {

        // The guards run in order: no activity, then no account or isInvalidated false. Either one
        // stops the method without sending anything.
        if (activity == null) {
            LOG.warn("sendDesktopEmail - activity param is null; aborting");
            return;
        }

        if (account == null || !account.isInvalidated()) {
            LOG.warn("sendDesktopEmail - account param is null; aborting");
            return;
        }

        // When a one-click set-password URL exists and skipForcedPassword is false, the user is
        // sent to UserSetupActivity with the SendDesktopEmail extra, and no email is sent here.
        if (!skipForcedPassword && account.getAccountInfo().getOneClickSetPasswordUrl() != null) {
            LOG.debug("sendDesktopEmail(): starting UserSetupActivity because !skipForcedPassword and no one click password URL found");
            Intent intent = new Intent(activity, UserSetupActivity.class);
            intent.putExtra("SendDesktopEmail", true);
            activity.startActivity(intent);
            return;
        }

        sendDesktopEmailAsync(activity, account);
    }

    public static void sendDesktopEmailAsync(@Nullable final Context context, @NonNull final Account2 account) {

        if (context == null) {
            LOG.warn("sendDesktopEmail - context is null; aborting");
            return;
        }

        // A plain thread, so the caller never waits on the network.
        new Thread() {
            @Override
            public void run() {
                try {
                    // 1000 * 60 * 60 * 72 is 259200000 ms, which is 72 hours since the recorded
                    // send time. Example: an email sent 10 hours ago blocks a new one.
                    if (System.currentTimeMillis() - account.getAccountInfo().getDesktopInstallEmailSent() < (1000 * 60 * 60 * 72)) {
                        LOG.warn("sendDesktopEmail - not enough time elapsed since last email; not sending email");
                        return;
                    }

                    EvernoteService.getSessionForAccount(account).sendUpsellEmail();
                    // The send time is recorded only after sendUpsellEmail returns. A failed send
                    // therefore does not start the 72-hour wait.
                    account.getAccountInfo().setDesktopInstallEmailSent(System.currentTimeMillis());

                } catch (Exception e) {
                    LOG.error("sendDesktopEmail - exception thrown sending upsell email: ", e);
                }
            }

        }.start();
    }

    public static void resetUpsellState() {
        // Clears the same preference that hasCheckIntervalElapsed reads.
        PrefKeys.docSearchGlobalCoolDownTime.clear();
    }

    public static boolean shouldShowUpsell(Account2 account, String viewedSessionCountPrefName) {
        // The preference holds the global session count at which the upsell was last shown. The
        // default -1 means it has never been shown.
        final long sessionCountForLastShownUpsell = PreferenceStore.getLong2(viewedSessionCountPrefName, -1L);
        if (sessionCountForLastShownUpsell == -1) {
            if (verboseLogging) {
                LOG.debug("showUpsellForCurrentSession - sessionCountForLastShownUpsell is -1; returning true");
            }

            return true;
        }

        final long currentSessionCount = account.getSyncLimitHelper().getGlobalSessionCount();
        // Example: stored 5 with current 6 returns true, while current 5 returns false. The
        // preference is only read here.
        if (currentSessionCount > sessionCountForLastShownUpsell) {
            if (verboseLogging) {
                LOG.debug("showUpsellForCurrentSession - currentSessionCount > sessionCountForLastShownUpsell; returning true");
            }

            return true;
        }

        if (verboseLogging) {
            LOG.debug("showUpsellForCurrentSession - no conditions matched; returning false");
        }

        return false;
    }

    public static void updateDesktopUpsellState(@NonNull Account2 account) {
        if (!account.isInvalidated()) {
            return;
        }

        Context context = Evernote.getAppContext();
        // Once the done flag is set, this method does nothing more for the account.
        if (!account.getAccountInfo().isDesktopUpsellCheckDone()) {
            LOG.debug("UpsellUtil:upsell check not done");

            // Check to see if we are connected to wifi
            ConnectivityManager connManager = SystemServices.getConnectivityManager(context);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Without Wi-Fi the method returns before setting done, so a later call tries again.
            if (!mWifi.isConnected()) {
                LOG.info("UpsellUtil:wifi is not connected, cannot upsell deskstop client at this time");
                return;
            }

            boolean canUpsell;
            try {
                boolean isUserUsingDesktop = isUsingDesktop(account);
                canUpsell = !isUserUsingDesktop;
            } catch (Exception e) {
                LOG.error("error checking if user is using desktop, will try again later.", e);
                return;
            }

            // Done, the check time and the active flag are all written only after a successful
            // lookup. Active is set to the opposite of the desktop answer.
            account.getAccountInfo().setDesktopUpsellCheckDone(true);
            account.getAccountInfo().setLastUpsellCheckTime(System.currentTimeMillis());

            LOG.debug("UpsellUtil:setting desktop upsell to: " + ((canUpsell) ? "true" : "false"));
            account.getAccountInfo().setDesktopUpsellCheckActive(canUpsell);
        }
    }

    public static final class DesktopEducationFollowupJob extends Job {

        @NonNull
        @Override
        protected Result onRunJob(@NonNull Params params) {
            // The account is read back from the job extras written by scheduleFollowup. With no
            // account the job reports FAILURE.
            Account2 account = ServiceLocator.accountManager().getAccountFromPrefs(params.getExtras());
            if (account == null) {
                LOG.error("no account in job");
                return Result.FAILURE;
            }

            try {
                if (UpsellPrefs.isUsingDesktop(account)) {
                    LOG.debug("onReceive - isUserUsingDesktop returned true; not sending the followup email");
                    return Result.SUCCESS;
                }

                // The send is asynchronous and throttled, so SUCCESS only means the send was
                // started, not that an email went out.
                UpsellPrefs.sendDesktopEmailAsync(getContext(), account);
                InAppMessageTracker.trackAction("triggered_backup_email ");
                LOG.debug("onReceive - sendDesktopEmail called!");
                return Result.SUCCESS;
            } catch (Exception e) {
                LOG.error("onReceive - exception thrown: ", e);
                return Result.FAILURE;
            }
        }

        public static void scheduleFollowup(@NonNull Account2 account) {
            // Runs between 24 and 30 hours after scheduling. The account is stored in the extras
            // so that onRunJob can find it.
            new JobRequest.Builder("DesktopEducationCardFollowupJob")
                    .setExecutionWindow(TimeUnit.HOURS.toMillis(24), TimeUnit.HOURS.toMillis(30))
                    .setExtras(ServiceLocator.accountManager().putAccountPrefsExtra(new PersistableBundleCompat(), account))
                    .build()
                    .schedule();
        }
    }
}
