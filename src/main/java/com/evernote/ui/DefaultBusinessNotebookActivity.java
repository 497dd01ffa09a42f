/*
 * Guides the user through choosing a default business notebook. Tapping the notebook name opens
 * NotebookPickerActivity, and its result fills notebookGuid, notebookTitle and
 * notebookPermissions, which onResume then shows while enabling the confirm button. Confirming
 * stores the notebook as the default, swaps the setup view for the done view, sets notebookChosen
 * and requests a sync. From then on, both the done button and Back end the activity through
 * finishWithResult. The choice survives recreation through the saved instance state.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.evernote.R;
import com.evernote.client.NotebookFlags;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;

public class DefaultBusinessNotebookActivity extends ENActivity{

    protected String notebookGuid;
    protected String notebookTitle;
    protected boolean notebookChosen;
    protected View setupView;
    protected View doneView;
    protected TextView doneMessageView;
    private Button confirmButton;
    private TextView notebookNameView;
    private int notebookPermissions;

    @Override
    protected void onActivityResult(int arg0, int resultCode, Intent data) {
        // Any request code is accepted. A result that is not RESULT_OK or has no data keeps the
        // previous selection, and missing permissions fall back to
        // NotebookFlags.flagsOrDefault(true), the same default used when restoring state.
        if (resultCode == RESULT_OK && data != null) {
            notebookGuid = data.getStringExtra("EXTRA_NB_GUID");
            notebookTitle = data.getStringExtra("EXTRA_NB_TITLE");
            notebookPermissions = data.getIntExtra("EXTRA_NB_PERMISSIONS", NotebookFlags.flagsOrDefault(true));
        }
        super.onActivityResult(arg0, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // Once setup is confirmed, Back returns the result instead of plainly cancelling, so the
        // caller still receives the chosen notebook.
        if (notebookChosen) {
            Tracker.trackEvent("internal_android_click", "DefaultBusinessNotebookActivity", "backPressedButSetup", 0);

            finishWithResult();
        } else {
            Tracker.trackEvent("internal_android_click", "DefaultBusinessNotebookActivity", "backPressed", 0);

            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.default_business_nb);

        // Restores what onSaveInstanceState wrote. If no notebook had been picked, none of these
        // keys exist, and the fields stay null and false with the default permissions.
        if (savedInstanceState != null) {
            notebookGuid = savedInstanceState.getString("SI_NOTEBOOK_GUID");
            notebookTitle = savedInstanceState.getString("SI_NOTEBOOK_NAME");
            notebookChosen = savedInstanceState.getBoolean("SI_NOTEBOOK_CHOSEN", false);
            notebookPermissions = savedInstanceState.getInt("SI_NOTEBOOK_PERMISSIONS", NotebookFlags.flagsOrDefault(true));
        }

        setupView = findViewById(R.id.defaultbiz_notebook_setup);

        confirmButton = findViewById(R.id.wan_defaultbiz_confirm_button);
        notebookNameView = findViewById(R.id.dbclients_notebook_name);

        doneView = findViewById(R.id.done_view);
        Button doneButton = findViewById(R.id.done_button);
        doneMessageView = findViewById(R.id.done_message);

        // A recreated activity whose setup was already confirmed goes straight to the done view.
        if (notebookChosen) {
            setupView.setVisibility(View.GONE);
            doneView.setVisibility(View.VISIBLE);
        }

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!getAccount().isInvalidated()) {
                    return;
                }

                // Records the business default first, then sets the general default either
                // remotely through the notebook provider or locally, depending on
                // isRemoteDefaultNotebookEnabled.
                getAccount().getAccountInfo().setDefaultBusinessNotebook(notebookGuid);
                if(getAccount().getAccountInfo().isRemoteDefaultNotebookEnabled()) {
                    getAccount().getNotebookProvider().setDefaultNotebook(notebookGuid).execute();
                } else{
                    getAccount().getAccountInfo().setDefaultNotebookGuid(notebookGuid);
                }
                getAccount().getAccountInfo().setDefaultBusinessNotebookSetupTime(System.currentTimeMillis());


                setupView.setVisibility(View.GONE);
                doneView.setVisibility(View.VISIBLE);

                // Indicate the default notebook setting is completed
                // then the "back" button will do something different.
                notebookChosen = true;

                // The done message is built by inserting the chosen notebook's title with
                // String.format.
                String message = String.format(getString(R.string.default_business_notebook_done_message),
                        notebookTitle);
                doneMessageView.setText(message);

                Tracker.trackEvent("internal_android_click", "DefaultBusinessNotebookActivity", "nextClicked", 0);
                SyncService.requestSync(getApplicationContext(), null,
                        "Default biz notebook," + getClass().getName());
            }
        });

        notebookNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.trackEvent("internal_android_click", "DefaultBusinessNotebookActivity",
                        (!TextUtils.isEmpty(notebookGuid)) ? "differentNotebookClicked" : "notebookClicked", 0);
                Intent i = new Intent();
                i.setClass(DefaultBusinessNotebookActivity.this, NotebookPickerActivity.class);
                i.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);
                i.putExtra("EXTRA_EXCLUDE_JOINED_NB", true);
                i.putExtra("EXTRA_PICK_DEFAULT_BIZ_NB", true);
                if (notebookGuid != null) {
                    i.putExtra("EXTRA_SELECTED_NB_GUID", notebookGuid);
                }
                startActivityForResult(i, 1);
            }
        });

        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When returning from the picker this runs after onActivityResult, so a newly picked
        // notebook shows here. This method only enables the confirm button and never disables it.
        if (!TextUtils.isEmpty(notebookGuid)) {
            notebookNameView.setText(notebookTitle);
            confirmButton.setEnabled(true);

            Tracker.trackPageView("/businessSetupDone");
        } else {
            Tracker.trackPageView("/buisnessSelectNotebook");
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is saved only when a guid exists; otherwise none of the four keys is written,
        // notebookChosen included.
        if (!TextUtils.isEmpty(notebookGuid)) {
            outState.putString("SI_NOTEBOOK_GUID", notebookGuid);
            outState.putString("SI_NOTEBOOK_NAME", notebookTitle);
            outState.putInt("SI_NOTEBOOK_PERMISSIONS", notebookPermissions);
            outState.putBoolean("SI_NOTEBOOK_CHOSEN", notebookChosen);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * The result carries the guid and permissions with RESULT_OK; the title is not included.
     */
    protected void finishWithResult() {
        Intent result = new Intent();
        result.putExtra("EXTRA_NB_GUID", notebookGuid);
        result.putExtra("EXTRA_NB_PERMISSIONS", notebookPermissions);

        setResult(RESULT_OK, result);
        finish();
    }

}
