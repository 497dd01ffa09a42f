/*
 * Shows an explanation screen for the storage permission, requests the permission when the user
 * taps allow, and reacts to the result. onCreate adds the explanation fragment (mode 1) only on a
 * fresh start and logs an entry event with the source from the intent. The fragment's button calls
 * requestPermission, whose timestamp onRequestPermissionsResult uses to tell an instant denial
 * from an answered dialog. A grant, from the dialog or on returning from the system settings page,
 * swaps in the success fragment (mode 2), enables storage and schedules an upload, and that
 * fragment's button finishes the activity. finish reports RESULT_OK only when the permission is
 * held at that moment.
 */
package com.evernote.android.collect.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.evernote.android.collect.R;
import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.ScanType;
import com.evernote.android.collect.gallery.CollectFleFragment;
import com.evernote.android.multishotcamera.util.ActivityVisibilityHelper;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;

import java.util.Collections;

import analytics2.CollectAnalyticsEvent;
import app.collect.CollectHost;
import logging2.TagLogger;
import app.scan.ContextUtilsKt;

/**
 * Activity that explains and requests the storage Permission.
 */
public class ExplainStoragePermissionActivity extends AppCompatActivity {
    /**
     * Fragment add and replace go through this helper; it is set in onCreate, and
     * onPermissionGranted depends on it being set.
     */
    private ActivityVisibilityHelper visibilityHelper;
    /**
     * Millisecond time of the last permission request, zero until the first one;
     * onRequestPermissionsResult subtracts it from the current time to see how fast a denial came
     * back.
     */
    private long lastRequestTime;

    /**
     * The source becomes the analytics entry source; when the extra is absent, onCreate falls back
     * to drawer_icon.
     */
    public static Intent createIntent(final Context context, final String source) {
        return new Intent(context, ExplainStoragePermissionActivity.class)
                .putExtra("EXTRA_ENTRY_SOURCE", source);
    }

    @Override
    public void finish() {
        // The result is decided at finish time, so leaving by Back after a grant still returns
        // RESULT_OK; without the permission the result stays as set before, by default canceled.
        if (PermissionManager.get().hasPermission(Permission.STORAGE)) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 546 is the code used when opening the app settings page; on return the permission is
        // checked again instead of reading resultCode, and if it is still missing the explanation
        // screen simply stays.
        if (requestCode == 546) {
            if (PermissionManager.get().hasPermission(Permission.STORAGE)) {
                onPermissionGranted();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        visibilityHelper = ActivityVisibilityHelper.get(this);
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and the entry event is not logged a second time.
        if (null == savedInstanceState) {
            UiFragment fragment = UiFragment.newInstance(1);
            visibilityHelper.addFragment(android.R.id.content, fragment, 0);

            String source = getIntent().getStringExtra("EXTRA_ENTRY_SOURCE");
            if (null == source) {
                source = "drawer_icon";
            }
            String sourceParam = CollectAnalyticsEvent.EntrySource.toEntrySourceParam(source);
            CollectManager.getInstance().logEvent(
                    new CollectAnalyticsEvent("storage_access", sourceParam));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The raw result is handed to PermissionManager before it is resolved for STORAGE below.
        PermissionManager.get().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        PermissionManager.PermissionState permissionState = PermissionManager.get().resolveResult(Permission.STORAGE, permissions, grantResults);
        TagLogger.info("Storage permission result: %s", permissionState);
        switch (permissionState) {
            case GRANTED:
                onPermissionGranted();
                break;
            case DENIED:
                // A denial right after the request means no dialog was shown,
                // so open the app's settings page instead.
                if (System.currentTimeMillis() - lastRequestTime < 500L) {
                    // Returning from this settings page comes back through onActivityResult with
                    // code 546.
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.parse("package:" + getPackageName());
                    intent.setData(uri);
                    startActivityForResult(intent, 546);
                } else {
                    // A denial that took 500 ms or longer counts as the user's answer, so the host
                    // is disabled and the activity closes.
                    onPermissionDenied(true);
                }
                break;
            case EXPLAIN:
                // Only the denied status is recorded; the activity stays on the explanation
                // screen, so the user can tap allow again.
                CollectManager.getInstance().setStorageAccess("denied");
                break;
        }
    }

    protected void requestPermission() {
        // The timestamp is taken before the request is sent, so the 500 ms check covers the whole
        // round trip to the result.
        lastRequestTime = System.currentTimeMillis();
        PermissionManager.get().requestPermissionAsyncInActivity(Permission.STORAGE, this);
    }

    /**
     * Disables the host, launches its scan launcher with this activity's own intent and records
     * denied access; the activity finishes only when close is true.
     */
    protected void onPermissionDenied(boolean close) {
        CollectHost collectHost = CollectManager.getInstance().getAppAdapter();
        collectHost.setEnabled(false);

        collectHost.createScanLauncher(this).launch(this, getIntent());
        CollectManager.getInstance().setStorageAccess("denied");

        if (close) {
            finish();
        }
    }

    /**
     * Reached both from the dialog result and from the return from settings; storage is enabled
     * before the success screen is shown and before the upload is scheduled.
     */
    protected void onPermissionGranted() {
        final CollectManager collectManager = CollectManager.getInstance();
        collectManager.setStorageAccess("approved");
        collectManager.getAppAdapter().setEnabled(true);
        collectManager.getStorage().setStorageEnabled(true);

        UiFragment pushFragment = UiFragment.newInstance(2);
        visibilityHelper.replaceFragment(android.R.id.content, pushFragment, 4099);

        collectManager.getStorage().setEnableType(2);
        collectManager.scheduleUpload(ScanType.IMMEDIATELY, Collections.emptyList());
    }

    /**
     * One fragment class serves both screens, chosen by mode: 1 is the explanation with the allow
     * button, 2 the success screen whose button closes the activity; any other mode leaves the
     * views as they are.
     */
    public static class UiFragment extends CollectFleFragment {
        protected int mode;
        private ExplainStoragePermissionActivity activity;

        /**
         * The mode is kept in the arguments Bundle so it survives fragment recreation, which a
         * constructor field would not.
         */
        public static UiFragment newInstance(int mode) {
            Bundle args = new Bundle();
            args.putInt("EXTRA_MODE", mode);
            UiFragment fragment = new UiFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onAttach(@NonNull Context context) {
            super.onAttach(context);
            // This cast means the fragment can only be hosted by ExplainStoragePermissionActivity;
            // any other host throws ClassCastException.
            activity = (ExplainStoragePermissionActivity) context;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Requires creation through newInstance, since otherwise getArguments() returns null
            // and this line throws.
            mode = getArguments().getInt("EXTRA_MODE");
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            container.setBackgroundColor(ContextUtilsKt.getThemeColor(activity, R.attr.bgPrimary));

            switch (mode) {
                case 1:
                    titleView.setText(R.string.collect_permission_explanation_title);
                    descriptionView.setText(R.string.collect_permission_explanation_message);
                    // The legal text is made visible only on the explanation screen.
                    legalView.setVisibility(View.VISIBLE);
                    yesView.setText(R.string.collect_permission_allow);
                    imageView.setImageResource(R.drawable.collect_vd_educate_clean);
                    yesView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.requestPermission();
                        }
                    });
                    break;
                case 2:
                    titleView.setText(R.string.collect_permission_success_title);
                    descriptionView.setText(R.string.collect_permission_success_message);
                    yesView.setText(R.string.collect_got_it);
                    imageView.setImageResource(R.drawable.collect_vd_educate_notification);
                    yesView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.finish();
                        }
                    });
                    break;
            }
        }
    }
}
