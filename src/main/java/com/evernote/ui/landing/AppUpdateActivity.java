/*
 * Shows an update prompt with two buttons and records "shown", "dismiss" and "update" events under
 * the "app_update" category. Dismiss closes the screen. Update starts installing the current app
 * through AppInstaller and then closes the screen.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.evernote.PreferenceStore;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.tracker.Tracker;
import com.evernote.common.util.AppInstaller;

public class AppUpdateActivity extends Activity {

    /**
     * The listeners use AppUpdateActivity.this, because inside an anonymous class plain this
     * refers to the listener.
     */
    private void setupButtons() {
        findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.trackEvent("app_update", "unregistered_users_update_dialog", "dismiss");
                AppUpdateActivity.this.finish();
            }
        });

        findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.trackEvent("app_update", "unregistered_users_update_dialog", "update");
                AppInstaller.installApp(AppUpdateActivity.this, AppInstaller.getCurrentApp(AppUpdateActivity.this));
                AppUpdateActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_update);
        // The buttons are wired after setContentView, because findViewById only finds views once
        // the layout is set.
        setupButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is written and the "shown" event is tracked on every resume, not just the
        // first, so returning to the screen records it again.
        PreferenceStore.writeBoolean("APP_UPDATE_REMINDER_SHOWN", true);
        Tracker.trackEvent("app_update", "unregistered_users_update_dialog", "shown");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results go to PermissionManager before the superclass handles them.
        PermissionManager.get().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
