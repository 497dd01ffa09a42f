/*
 * Connects the document-collect feature to app services through ServiceLocator. It reports the
 * current session, builds launch intents bound to the default account, maps experiment groups to
 * the feature's enums, and routes analytics events to the data-warehouse or the regular tracker.
 * It turns a chosen image into a background job that creates a note, and it reads and writes the
 * enabled preference. The methods share no state; each call goes back to the services.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceActivity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics2.CollectAnalyticsEvent;
import app.collect.CollectEntryResult;
import app.collect.CollectGroup;
import app.collect.CollectHost;
import app.collect.CollectImageMode2;
import app.collect.Launcher;
import app.collect.TestGroup;
import com.evernote.PrefKeys;
import com.evernote.client.Account2;
import com.evernote.client.gtm.tests.CollectBackwardsScanningExperiment;
import com.evernote.client.gtm.tests.CollectImageTypeCopyTest;
import com.evernote.client.gtm.tests.CollectTest;
import com.evernote.publicinterface.ENOperationService;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.NotificationsPreferenceFragment;
import com.evernote.ui.helper.ActivityIntentBuilder;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import app.notes.nav.CeNavigation;

public class CollectHostImpl implements CollectHost {
    /**
     * Looked up on each call, so a switch of default account is picked up by later launchers.
     */
    private Account2 getDefaultAccount() {
        return ServiceLocator.defaultAccount();
    }

    @Nullable
    @Override
    public CollectEntryResult getSession() {
        return ServiceLocator.features().getCollectSession();
    }

    @NonNull
    @Override
    public Launcher createLauncher(@NonNull Context context) {
        // The note intent carries the default account as an extra, so the editor opens in that
        // account.
        Intent noteIntent = CeNavigation.buildNoteIntent(context);

        ServiceLocator.accountManager()
                .putAccountIntentExtra(noteIntent, getDefaultAccount());

        return new Launcher(noteIntent, Launcher.LaunchType.ACTIVITY);
    }

    @NonNull
    @Override
    public Launcher createScanLauncher(@NonNull Context context) {

        // Opens the preference screen showing the notifications fragment, with the default account
        // attached.
        Intent intent = ActivityIntentBuilder
                .of(EvernotePreferenceActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, NotificationsPreferenceFragment.class.getName())
                .withAccount(getDefaultAccount())
                .getIntent();

        return new Launcher(intent, Launcher.LaunchType.ACTIVITY);
    }

    @NonNull
    @Override
    public TestGroup getSettings() {
        // The experiment's groups and TestGroup carry the same constant names.
        return TestGroup.valueOf(CollectBackwardsScanningExperiment.Companion.getEnabledGroup().name());
    }

    @Override
    public void setListener(@NonNull CollectAnalyticsEvent event) {

        // Each event goes to exactly one tracker, chosen by its data-warehouse flag, with the same
        // category, action and label.
        if (event.getDataWareHouseEvent()) {
            ServiceLocator.tracker().trackDataWarehouseEvent(event.getCategory(), event.getAction(), event.getLabel());
        } else {
            ServiceLocator.tracker().trackEvent(event.getCategory(), event.getAction(), event.getLabel());
        }
    }

    @Override
    public void handleResult(
            @NonNull Context context,
            @NonNull Uri imagePath,
            @NonNull String fileName,
            @Nullable Intent incomingIntent
    ) {
        // The bundle is persistable so the scheduled job can be rebuilt after the process is gone;
        // the image goes in as a URI string, not as data.
        PersistableBundleCompat params = new PersistableBundleCompat();
        params.putString("EXTRA_ACTION", "com.obnevio.scannable.action.CREATE_NEW_NOTE.bg.V2");
        // False marks the request as coming from inside the app.
        params.putBoolean("FROM_THIRD_PARTY_APP", false);
        params.putString(Intent.EXTRA_TITLE, fileName);
        params.putString(Intent.EXTRA_STREAM, imagePath.toString());

        // The account comes from incomingIntent; the gallery's intent carries none, and then the
        // active account saves the picture.
        ServiceLocator.accountManager().putAccountPrefsExtra(
                params,
                ServiceLocator.accountManager().getAccountOrActive(incomingIntent));

        // The note is created later by the job, so this returns before the note exists.
        ENOperationService.ENOperationJob.scheduleJob(params);
    }

    @Override
    public void reportError(Throwable throwable) {
        SystemUtils.reportException(throwable);
    }

    @NonNull
    @Override
    public CollectGroup getTracker() {
        // Both group getters read the current experiment assignment on every call.
        return CollectTest.getCollectTestGroup().getCollectGroup();
    }

    @Override
    public boolean isEnabled() {
        // Whether the user has turned the feature on, distinct from isActive, which asks whether
        // the feature is available.
        return PrefKeys.collectDocumentsEnabled.getValue();
    }

    @Override
    public void setEnabled(boolean enabled) {
        PrefKeys.collectDocumentsEnabled.setValue(enabled);
    }

    @Override
    public boolean isActive() {
        return ServiceLocator.features().isCollectAvailable();
    }

    @NonNull
    @Override
    public CollectImageMode2 getMode() {
        return CollectImageTypeCopyTest.getCollectTestGroup().getCollectImageTypeCopyGroup();
    }

    @Override
    public String getLabel() {
        // A fixed label, the same for every call.
        return "collectId";
    }
}
