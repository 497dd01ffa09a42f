package com.evernote.util.crash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.evernote.R;
import com.evernote.util.SystemUtils;

/**
 * A dialog that will be presented to the user when the app crashes.
 * Gives the user a choice to submit the logs and a crash report or not.
 */
public class ENCrashDialogActivity extends Activity {

    protected boolean shouldClearCrash = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crash_dialog);

        final Intent sendCrashIntent = new Intent(this, SendCrashWithLogsActivity.class);

        // Forward an optional activity to start instead of sending the logs
        if (getIntent().hasExtra("EXTRA_START_ACTIVITY")) {
            sendCrashIntent.putExtra(
                "EXTRA_START_ACTIVITY",
                (Parcelable) getIntent().getParcelableExtra("EXTRA_START_ACTIVITY"));
        }
        if (getIntent().hasExtra("EXTRA_CRASH_LEGAL_COPY")) {
            sendCrashIntent.putExtra(
                "EXTRA_CRASH_LEGAL_COPY",
                getIntent().getStringExtra("EXTRA_CRASH_LEGAL_COPY"));
        }

        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shouldClearCrash = false;
                startActivity(sendCrashIntent);
                finish();
            }
        });
        findViewById(R.id.btn_no_thanks).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (savedInstanceState != null) {
            // If the activity was recreated, don't change the crash status.
            shouldClearCrash = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shouldClearCrash) {
            SystemUtils.sendPreviousCrashes(false);
        }
    }
}
