/*
 * Provides a compact reminder editor: a title field, a date row that opens DateTimePickerActivity,
 * and a notebook picker, saved through the auto-saving base activity. The base class moves values
 * in and out as QuickNoteValues: getPreferences packs the title, the due date and a clock-based
 * task order, and applyPreferences restores the title and date. The save button is enabled only
 * while the title has text, and setReminderDate keeps reminderDate and the date label in step. The
 * title colours are read once, in a static block, from the application context.
 */
package com.evernote.note.composer;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.android.multishotcamera.R;
import com.evernote.preferences.QuickNotePreferences;
import com.evernote.ui.AutoSavingNoteActivity;
import com.evernote.ui.datetimepicker.DateTimePickerActivity;
import com.evernote.util.ActivityTracker;
import com.evernote.util.ReminderUtil;
import com.evernote.util.ServiceLocator;
import com.evernote.util.TextHelper;
import com.evernote.util.ToastUtils;
import logging2.TagLogger;

import java.util.Date;

public class QuickReminderActivity extends AutoSavingNoteActivity {

    protected static final TagLogger logger = TagLogger.forClass(QuickReminderActivity.class);
    protected TextView reminderDateView;
    protected EditText titleEditText;
    protected Button saveButton;
    /**
     * Due date in epoch milliseconds; 0 means no date, which both isNoteEmpty and setReminderDate
     * treat as unset.
     */
    protected long reminderDate;
    private View spaceView;
    private ImageView iconView;
    protected TextView notebookLabel;

    /**
     * Resolved once when the class loads, from the application context rather than from an
     * activity.
     */
    private static int titleColorSet;
    protected static int titleColorUnset;

    static {
        Resources res = Evernote.getAppContext().getResources();
        titleColorSet = res.getColor(R.color.primary_color);
        titleColorUnset = res.getColor(R.color.p42);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.quick_reminder_activity;
    }

    @Override
    protected QuickNotePreferences.QuickNoteKey[] getRequiredFields() {
        // Lists the three keys that getPreferences fills, in the same order as its setValue calls.
        QuickNotePreferences.QuickNoteKey[] requiredFields = new QuickNotePreferences.QuickNoteKey[3];
        requiredFields[0] = QuickNotePreferences.QuickNoteKey.TITLE;
        requiredFields[1] = QuickNotePreferences.QuickNoteKey.REMINDER_DUE_DATE;
        requiredFields[2] = QuickNotePreferences.QuickNoteKey.REMINDER_TASK_ORDER;
        return requiredFields;
    }

    @Override
    protected QuickNotePreferences.QuickNoteValues getPreferences() {
        QuickNotePreferences.QuickNoteValues prefs = new QuickNotePreferences.QuickNoteValues();
        // titleEditText is null until onCreate binds it, so an earlier call leaves the title out;
        // the date and task order are always written.
        if (titleEditText != null) {
            prefs.setValue(QuickNotePreferences.QuickNoteKey.TITLE, titleEditText.getText().toString());
        }
        prefs.setValue(QuickNotePreferences.QuickNoteKey.REMINDER_DUE_DATE, reminderDate);
        // The task order is read from the clock at each call, not from stored state.
        prefs.setValue(QuickNotePreferences.QuickNoteKey.REMINDER_TASK_ORDER, System.currentTimeMillis());
        return prefs;
    }

    @Override
    protected boolean isAutoSavingActivity2() {
        return true;
    }

    @Override
    protected boolean isNoteEmpty() {
        // Empty only when both title and date are missing: a title with reminderDate 0 is not
        // empty, and neither is a date with no title.
        return (titleEditText == null || titleEditText.getText().length() == 0) && reminderDate == 0;
    }

    @Override
    protected void updateUi() {
        // Shows a lock icon when the chosen notebook is not writable.
        iconView.setImageResource(notebookWritable ? R.drawable.ic_notebook_24 : R.drawable.ic_lock_24);
        notebookLabel.setText(notebookTitle == null ? "" : notebookTitle);
    }

    @Override
    protected void applyPreferences(QuickNotePreferences.QuickNoteValues prefs) {
        titleEditText.setText(prefs.getStringValue(QuickNotePreferences.QuickNoteKey.TITLE, ""));
        // A missing due date reads as 0, which clears the label through setReminderDate.
        setReminderDate(prefs.getLongValue(QuickNotePreferences.QuickNoteKey.REMINDER_DUE_DATE, 0));
    }

    protected void setReminderDate(long reminderDate) {
        this.reminderDate = reminderDate;
        // 0 clears the label and uses the unset colour; any other value is formatted as a date and
        // shown in primary_color.
        if (reminderDate == 0) {
            reminderDateView.setText(null);
            reminderDateView.setTextColor(titleColorUnset);
        } else {
            reminderDateView.setText(ReminderUtil.formatReminderDate(this, new Date(reminderDate)));
            reminderDateView.setTextColor(titleColorSet);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the exit uses the slide-out animation with no enter
        // animation.
        overridePendingTransition(0, R.anim.bottom_slide_out);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the DateTimePickerActivity launch in onCreate; a cancelled pick
        // leaves the date unchanged, and a result without EXTRA_RESULT_DATE clears it to 0.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setReminderDate(data.getLongExtra("EXTRA_RESULT_DATE", 0));
            logger.debug("QuickReminderActivity:quick reminder date = " + reminderDate);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.debug("QuickReminderActivity:onCreate()");
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the base setup has already happened when a null intent
        // ends the activity.
        if (getIntent() == null) {
            logger.error("QuickReminderActivity:intent is null");
            ToastUtils.show(R.string.quick_reminder_error, Toast.LENGTH_LONG);
            finish();
            return;
        }

        reminderDateView = findViewById(R.id.reminder_text);

        // Lets the window be shown over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // In multi-window mode the root view is made focusable in touch mode so touches can give
        // it focus.
        if (ActivityTracker.isInMultiWindow(this)) {
            final View rootView = findViewById(R.id.note_root_view);
            if (rootView != null) {
                rootView.setFocusableInTouchMode(true);
            }
        }

        // init the toolbar
        Button cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestClose();
            }
        });

        saveButton = findViewById(R.id.save_button);
        // Starts disabled; the title watcher below enables it once the title has text, including
        // text set later through setText.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tracking runs after the save call, whatever its outcome.
                saveOrShowSuccessDialog();
                ServiceLocator.tracker().trackEvent("note-remindered", "note-remindered_entry_source", "skittle");
            }
        });

        titleEditText = findViewById(R.id.reminder_title);
        titleEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Whitespace-only titles still enable the button, while the editor action below
                // trims before saving.
                if (TextUtils.isEmpty(s.toString())) {
                    saveButton.setEnabled(false);
                } else {
                    saveButton.setEnabled(true);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        titleEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try {
                    logger.debug("====== AutoSave ----- onEditorAction   actionId=" + actionId);
                    if (!TextUtils.isEmpty(v.getText().toString().trim())) {
                        saveOrShowSuccessDialog();
                    }
                } catch (Exception ex) {
                    logger.error("QuickReminderActivity:", ex);
                }
                // Returns true for every editor action, so the keyboard action is consumed even
                // when nothing is saved; exceptions from saving are logged and dropped.
                return true;
            }
        });

        String title = null;
        if (!TextUtils.isEmpty(title)) {
            titleEditText.setText(title);
        }

        reminderDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dateIntent = new Intent(QuickReminderActivity.this, DateTimePickerActivity.class);
                // An existing date is passed as EXTRA_DATE; with 0 the picker gets no date extra.
                if (reminderDate != 0) {
                    dateIntent.putExtra("EXTRA_DATE", reminderDate);
                }
                startActivityForResult(dateIntent, 1);
            }
        });

        // save space picker
        notebookLabel = (TextView) findViewById(R.id.notebook_label);
        iconView = (ImageView) findViewById(R.id.notebook_icon);
        spaceView = findViewById(R.id.choose_notebook);
        // The notebook row is hidden when velviTraGuid is set, so the notebook cannot be picked
        // here.
        if (!TextHelper.isEmpty(velviTraGuid)) {
            spaceView.setVisibility(View.GONE);
        }
        spaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchNotebookPicker();
            }
        });

        // With both guid and title known the label is set at once; otherwise
        // refreshNotebookInBackground looks the notebook up.
        if (notebookGuid != null && notebookTitle != null) {
            notebookLabel.setText(notebookTitle);
        } else {
            refreshNotebookInBackground();
        }

        logger.debug("QuickReminderActivity:init done");
    }

    @Override
    public String getGAName() {
        return "QuickReminderActivity";
    }
}
