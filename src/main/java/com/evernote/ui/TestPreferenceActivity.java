package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.evernote.PrefKeys.TestPrefKeys;
import com.evernote.PreferenceStore;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import com.evernote.engine.comm.CommEngineMessageActivity;
import com.evernote.ui.avatar.AvatarEntry;
import com.evernote.ui.pinlock.LockablePreferenceActivity;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Scanner;

import app.analytics.Placement;
import logging2.TagLogger;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * The developers' test screen: one plain preference row per test action. PreferenceClickHandler
 * runs the action of the clicked row; the helpers here are the parts it needs from the activity.
 */
public class TestPreferenceActivity extends LockablePreferenceActivity {

    public static final TagLogger LOGGER = TagLogger.forClass(TestPreferenceActivity.class);
    public static final TagLogger LOG = LOGGER;

    /**
     * Armed by the test action: the next note create or update fails as if the network had failed.
     */
    public static boolean restartPending;

    /**
     * Sends every request to the same path on a local server (http, port 8080), for testing
     * against a server on the development machine.
     */
    public static final Interceptor localhostRedirectInterceptor = new Interceptor() {
        @Override
        public okhttp3.Response intercept(Chain chain) throws java.io.IOException {
            Request request = chain.request();
            HttpUrl url = request.url().newBuilder().scheme("http").host("localhost").port(8080).build();
            return chain.proceed(request.newBuilder().url(url).build());
        }
    };

    /**
     * Made-up viewers for testing view presence without other users.
     */
    public static class FakeViewers {
        public static HashMap<Integer, AvatarEntry> create() {
            HashMap<Integer, AvatarEntry> viewers = new HashMap<>();
            String[] names = {"Test Viewer One", "Test Viewer Two", "Test Viewer Three"};
            for (int i = 0; i < names.length; i++) {
                AvatarEntry entry = new AvatarEntry();
                entry.name = names[i];
                entry.email = "viewer" + (i + 1) + "@example.com";
                entry.active = i == 0;
                viewers.put(-(i + 1), entry);
            }
            return viewers;
        }
    }

    /**
     * The keys of the test actions that PreferenceClickHandler handles, in the order shown.
     */
    private static final String[] TEST_ACTIONS = {
            "export_database", "UPDATE_WORKSPACE_TEST", "CREATE_WORKSPACE_TEST", "SHOW_TOOLTIPS",
            "clear_non_dirty_enml", "show_account_size", "override_arbitrary_pref", "show_choice_screen",
            "show_choice_screen_test_html", "show_manage_devices", "launch_purchase_simplified",
            "launch_purchase_carousel", "tier_success_basic", "tier_success_plus", "tier_success_premium",
            "launch_promo_education_plus", "launch_promo_education_premium",
            "schedule_day_7_engagement_notification", "useTestBannerHTML", "useTestCardHTML",
            "useTestFullScreenHTML", "useTestMessageWithRemoteUri", "remove_all_cookies", "revoke_token_button",
            "revoke_token_button_forced", "force_app_index", "clear_app_index", "start_app_index_service",
            "clear_search_index", "launch_comm_engine_web_view", "wipe_oem_engine_state", "GTM_ALWAYS_RETURN_NULL",
            "GTM_ALWAYS_RETURN_TRASH", "DUMP_LOCAL_CONTAINER", "RESTART_BACKGROUND_UPDATE",
            "RESTART_BACKGROUND_UPDATE_SERVER", "TEST_GTM_REFRESH", "notify_pro_ended", "notify_pro_expiring",
            "notify_premium_ended", "notify_premium_expiring", "notify_plus_ended", "notify_plus_expiring",
            "notify_quota_reaching", "notify_purchase_failed", "create_snote", "test_leak_canary",
            "create_snote_linked", "find_snotes", "edit_snote", "delete_snote", "evernote_settings",
            "evernote_acc_settings", "login_userid", "aes_algo", "trigger_full_database_resync",
            "crash_on_ui_thread", "crash_nonfatal", "crash_hard", "crash_soft", "dissociate_open_id", "crash_native",
            "test_http_connection", "dump_pending_job_requests", "launch_first_launch_tutorial",
            "SHOW_CAMERA_NOTIFICATION", "unset_default_business_notebook", "unset_refer_a_friend_upsell",
            "reset_time_last_saw_upsell", "reset_user_dismissed_upsell", "RenewExpiredActivity",
            "RenewExpiringActivity", "reset_search_upsell_dialog_status", "reset_quota_upsell_dialog_status",
            "evernote_banners_qa", "create_note_intent", "create_note_intent_quick_send",
            "create_note_intent_no_ui", "create_note_intent_html_quick_send", "reload_promo",
            "COLLECT_OPEN_GALLERY", "COLLECT_LAUNCH_JOB_NOW", "COLLECT_IMPORT_PHOTOS",
            "COLLECT_IMPORT_PHOTOS_AND_BACKGROUND", "COLLECT_CLEAR_STORAGE",
            "USE_NATIVELY_CRASHING_PAGE_INSTRUCTOR", "FORCE_FIRST_REMINDER_EXPERIMENT", "RESET_COLLECT_FLE_POPOVER",
            "FORCE_BUSINESS_BACKFILL"
    };

    /**
     * The file that holds a bootstrap set for testing, next to the one the app downloads; null
     * when the storage is not available.
     */
    @Nullable
    public static File getBootstrapFile(Context context) {
        try {
            return new File(ServiceLocator.file().getStorageStatus(), "bootstrap");
        } catch (Exception e) {
            LOGGER.error("getBootstrapFile - storage not available", e);
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        PreferenceClickHandler clickHandler = new PreferenceClickHandler(this);
        String[] toggles = {
                TestPrefKeys.expireBusinessAuth.getKey(), TestPrefKeys.askForBlockDataUsage.getKey(),
                TestPrefKeys.simulateNwFailureAfterNoteCreate.getKey(), TestPrefKeys.allowImeLogs.getKey(),
                TestPrefKeys.forceManageDevicesDrawer.getKey(), TestPrefKeys.crashImmediately.getKey(),
                TestPrefKeys.enableRxStackTraces.getKey(), TestPrefKeys.leakCanary.getKey(),
                TestPrefKeys.logGaTrackEventsToConsole.getKey()
        };
        for (String key : TEST_ACTIONS) {
            screen.addPreference(createRow(key, clickHandler));
        }
        for (String key : toggles) {
            screen.addPreference(createRow(key, clickHandler));
        }
        setPreferenceScreen(screen);
    }

    private Preference createRow(String key, PreferenceClickHandler clickHandler) {
        Preference preference = new Preference(this);
        preference.setKey(key);
        preference.setTitle(key);
        preference.setPersistent(false);
        preference.setOnPreferenceClickListener(clickHandler);
        return preference;
    }

    /**
     * Dialog 2 sets any preference: a key and a value; "true" and "false" are written as booleans,
     * whole numbers as ints, everything else as text.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id != 2) {
            return super.onCreateDialog(id);
        }
        final EditText keyInput = new EditText(this);
        keyInput.setHint("key");
        final EditText valueInput = new EditText(this);
        valueInput.setHint("value");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(keyInput);
        layout.addView(valueInput);
        return new AlertDialog.Builder(this)
                .setTitle("Override preference")
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String key = keyInput.getText().toString().trim();
                        String value = valueInput.getText().toString().trim();
                        if (TextUtils.isEmpty(key)) {
                            return;
                        }
                        SharedPreferences.Editor editor = PreferenceStore.getDefaultPreferences().edit();
                        if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
                            editor.putBoolean(key, Boolean.parseBoolean(value));
                        } else if (value.matches("-?\\d{1,9}")) {
                            editor.putInt(key, Integer.parseInt(value));
                        } else {
                            editor.putString(key, value);
                        }
                        editor.apply();
                        ToastUtils.showText("Set " + key + " = " + value, Toast.LENGTH_SHORT);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Shows a test message in the message screen of its placement. source is the name of an HTML
     * file in the assets, or an http(s) address that the message loads.
     */
    void injectTestMessage(Placement placement, String source, String messageId) {
        String html;
        if (source.startsWith("http://") || source.startsWith("https://")) {
            html = "<html><body style=\"margin:0\"><iframe src=\"" + source
                    + "\" style=\"border:0;width:100%;height:100%\"></iframe></body></html>";
        } else {
            try (InputStream in = getAssets().open(source); Scanner scanner = new Scanner(in, "UTF-8")) {
                html = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
            } catch (Exception e) {
                LOGGER.error("injectTestMessage - can't read " + source, e);
                ToastUtils.showText("Missing test message " + source, Toast.LENGTH_SHORT);
                return;
            }
        }
        LOGGER.debug("injectTestMessage - " + messageId + " at " + placement);
        startActivity(CommEngineMessageActivity.createIntent(this, placement, html));
    }

    /**
     * Revokes the long session of the given token, or of the account's own token when it is null.
     * The account is not logged out, so its next request fails as it would after a revocation on
     * the server.
     */
    void revokeLongSession(@Nullable final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EvernoteSession session = EvernoteService.getSession2(getApplicationContext(), getAccount().getAccountInfo());
                    String authToken = token != null ? token : session.getAuthenticationToken();
                    session.getUserStoreClient().revokeLongSession(authToken);
                    LOGGER.debug("revokeLongSession - revoked");
                } catch (Exception e) {
                    LOGGER.error("revokeLongSession - failed", e);
                }
            }
        }).start();
    }

    /**
     * Ends the app's process at once.
     */
    void killApp() {
        finishAffinity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * An intent that picks one or more images.
     */
    Intent createImageIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        return intent;
    }

    /**
     * Asks for a sync that loads the spaces of the account again.
     */
    void resyncWorkspaces() {
        SyncService.requestSync(getApplicationContext(), null, "force business backfill," + getClass().getName());
    }
}
