/*
 * Dialog-style variant of the quick reminder that turns off auto-saving and keeps its draft across
 * recreation through the saved instance state. onSaveInstanceState writes the date, title,
 * notebook and space fields, and onCreate reads them back after the parent has built the views.
 * String entries are written only when non-null, and the title only when non-empty; on restore,
 * strings default to null, the date to 0 and the booleans to false.
 */
package com.evernote.note.composer;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.android.multishotcamera.R;
import com.evernote.util.ToastUtils;
import logging2.TagLogger;

public class ReminderDialogActivity extends QuickReminderActivity {


    protected static final TagLogger logger = TagLogger.forClass(ReminderDialogActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.debug("ReminderDialogActivity:onCreate()");
        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
            logger.error("ReminderDialogActivity:intent is null");
            ToastUtils.show(R.string.quick_reminder_error, Toast.LENGTH_LONG);
            finish();
            return;
        }
        // Restored after super.onCreate because setReminderDate and titleEditText need the views
        // bound there, and these values replace whatever the parent set.
        if (savedInstanceState != null) {
            long savedReminderDate = savedInstanceState.getLong("SI_REMINDER_DATE", 0);
            setReminderDate(savedReminderDate);
            // Setting the title also fires the parent's text watcher, so the save button follows
            // the restored text.
            titleEditText.setText(savedInstanceState.getString("SI_REMINDER_TEXT"));
            notebookGuid = savedInstanceState.getString("SI_REMINDER_NB_GUID", null);
            notebookTitle = savedInstanceState.getString("SI_REMINDER_NB_NAME", null);
            notebookLinked = savedInstanceState.getBoolean("SI_REMINDER_NB_IS_LINKED", false);
            notebookBusiness = savedInstanceState.getBoolean("SI_PICK_IN_BUSINESS", false);
            velviTraGuid = savedInstanceState.getString("SI_CO_SPACE_GUID", null);
            velviTraNotebookGuid = savedInstanceState.getString("SI_CO_SPACE_NOTEBOOK_GUID", null);
        }
        logger.debug("ReminderDialogActivity:init done");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("SI_REMINDER_DATE", reminderDate);
        String text = titleEditText.getText().toString();
        // An empty title is left out and comes back as null.
        if (!TextUtils.isEmpty(text)) {
            outState.putString("SI_REMINDER_TEXT", text);
        }
        if (notebookGuid != null) {
            outState.putString("SI_REMINDER_NB_GUID", notebookGuid);
        }
        if (notebookTitle != null) {
            outState.putString("SI_REMINDER_NB_NAME", notebookTitle);
        }
        if (velviTraGuid != null) {
            outState.putString("SI_CO_SPACE_GUID", velviTraGuid);
        }
        if (velviTraNotebookGuid != null) {
            outState.putString("SI_CO_SPACE_NOTEBOOK_GUID", velviTraNotebookGuid);
        }
        outState.putBoolean("SI_REMINDER_NB_IS_LINKED", notebookLinked);
        outState.putBoolean("SI_PICK_IN_BUSINESS", notebookBusiness);
    }

    @Override
    public String getGAName() {
        return "ReminderDialogActivity";
    }

    @Override
    protected boolean isAutoSavingActivity2() {
        // Returns false where the parent returns true.
        return false;
    }
}
