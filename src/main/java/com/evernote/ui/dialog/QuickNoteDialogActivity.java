/*
 * Shows a small note-entry dialog with a title field, a body field and an account picker, and
 * passes the typed text to the auto-saving base activity through getPreferences and
 * applyPreferences. onCreate binds the views, styles them, restores the remembered account and
 * hint extras, and then attaches listeners. Each text edit enables or disables Save, depending on
 * whether both fields are empty. Picking an account updates the shared notebookGuid,
 * notebookBusiness and notebookLinked fields and the remembered account key. A business account
 * with no default business notebook instead opens a chooser with request code 1003, and
 * onActivityResult handles its result.
 */
package com.evernote.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.android.font.AppFont;
import com.evernote.android.multishotcamera.R;
import com.evernote.client.Account2;
import com.evernote.client.AccountUtils;
import com.evernote.preferences.QuickNotePreferences.QuickNoteKey;
import com.evernote.preferences.QuickNotePreferences.QuickNoteValues;
import com.evernote.ui.AutoSavingNoteActivity;
import com.evernote.ui.DefaultBusinessNotebookActivity;
import com.evernote.util.ActivityTracker;
import com.evernote.util.EditTextUtils;
import com.evernote.util.ServiceLocator;

import logging2.TagLogger;
import adapter.AccountSpinnerAdapter;

public class QuickNoteDialogActivity extends AutoSavingNoteActivity implements TextWatcher {

    protected static final TagLogger LOG = TagLogger.forTag(QuickNoteDialogActivity.class.getSimpleName());
    protected static final boolean DEV_BUILD = !Evernote.isRestrictedBuild();

    private LinearLayout containerLayout;
    private Spinner accountSpinner;
    private EditText titleEditText;
    protected EditText contentEditText;
    private Button saveButton;
    private Button cancelButton;
    private ScrollView scrollView;
    private AccountSpinnerAdapter accountAdapter;

    /**
     * Must run before the other setup methods, because configureEditors, applyIntentHints and
     * setupListeners all dereference the fields it fills.
     */
    private void bindViews() {
        containerLayout = findViewById(R.id.date_picker_dialog);
        scrollView = findViewById(R.id.quick_note_scroll);
        scrollView.setVisibility(View.VISIBLE);
        titleEditText = findViewById(androidx.media.R.id.title);
        contentEditText = findViewById(com.bun.miitmdid.R.id.message);
        saveButton = findViewById(R.id.quick_note_save);
        cancelButton = findViewById(R.id.quick_note_cancel);
        accountSpinner = findViewById(R.id.quick_note_account_spinner);

        // The adapter gets the list from getAccounts(false) and separate row layouts for the
        // closed spinner and the drop-down, split between personal and business accounts.
        accountAdapter = new AccountSpinnerAdapter(this, ServiceLocator.accountManager().getAccounts(false),
                R.layout.account_spinner_item_personal_quick_note,
                R.layout.account_spinner_item_personal_dropdown,
                R.layout.account_spinner_item_business_quick_note,
                R.layout.account_spinner_item_business_dropdown);
        accountSpinner.setAdapter(accountAdapter);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {
        // One TextWatcher, this activity, serves both fields, so afterTextChanged cannot tell
        // which field changed and always rechecks both.
        titleEditText.addTextChangedListener(this);
        contentEditText.addTextChangedListener(this);

        contentEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the body editor can scroll in either direction, the outer ScrollView is
                // kept from stealing the gesture until ACTION_UP releases it. Returning false lets
                // the EditText still handle the touch itself.
                if (v.canScrollVertically(1) || v.canScrollVertically(-1)) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        scrollView.requestDisallowInterceptTouchEvent(false);
                    } else {
                        scrollView.requestDisallowInterceptTouchEvent(true);
                    }
                }
                return false;
            }
        });

        titleEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the title keyboard moves focus to the body, and returning true marks the
                // action as handled so the default Done handling does not run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    contentEditText.requestFocus();
                    return true;
                }
                return false;
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveOrShowSuccessDialog();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestClose();
            }
        });

        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The first branch fills the notebook fields for the account that was picked; the
                // chooser branch returns early and leaves the current account as it is.
                Account2 newAccount = accountAdapter.getItem(position);
                LOG.debug("onItemSelected(): switch from " + getAccount().getId() + " to " + newAccount.getId());

                if (newAccount.isPersonal()) {
                    // Do not prompt user for choosing default business notebook.
                    notebookGuid = newAccount.getAccountInfo().getDefaultNotebookGuid();
                    notebookBusiness = false;
                    notebookLinked = false;
                } else {
                    String businessNotebookGuid = newAccount.getAccountInfo().getDefaultBusinessNotebookGuid();
                    // Example: a business account whose default business notebook GUID is empty,
                    // with the never-ask preference false, takes this branch and does not switch
                    // accounts yet.
                    if (TextUtils.isEmpty(businessNotebookGuid)
                            && !PrefKeys.TestPrefKeys.neverShowDefaultBusinessNotebookDialog.getValue()) {
                        // If an account has no default business notebook and user
                        // hasn't checked "Never ask this again", show the suggestions
                        // to user and re-select the latest account again.
                        Intent intent = new Intent(QuickNoteDialogActivity.this,
                                DefaultBusinessNotebookActivity.class);
                        ServiceLocator.accountManager().putAccountIntentExtra(intent, newAccount);
                        startActivityForResult(intent, 1003);
                        // Selects the adapter's current selected index again, so the spinner keeps
                        // showing the previous account while the chooser is open. The bounds check
                        // skips the call for a negative or too-large index.
                        int index = accountAdapter.getSelectedIndex();
                        if ((index >= 0) && (index < accountAdapter.getCount())) {
                            accountSpinner.setSelection(index);
                        }
                        return;
                    } else {
                        // Also reached when the business default is empty but the never-ask
                        // preference is set; the empty value is then stored as it is.
                        notebookGuid = businessNotebookGuid;
                        notebookBusiness = true;
                        notebookLinked = true;
                    }
                }

                // Saving the account key lets applyIntentHints select this account on the next
                // launch.
                PrefKeys.quickNotificationNoteContext.setValue(AccountUtils.getAccountKey(newAccount));
                setAccount(newAccount, false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    private void applyIntentHints(Intent intent) {
        // Restores the account remembered by onItemSelected, then replaces the layout hints only
        // for extras that are present.
        Account2 account = ServiceLocator.accountManager().getAccountById(PrefKeys.quickNotificationNoteContext.getValue());
        accountSpinner.setSelection(accountAdapter.indexOf(account));

        String titleHint = intent.getStringExtra("EXTRA_TITLE_HINT");
        if (titleHint != null) {
            titleEditText.setHint(titleHint);
        }

        String textHint = intent.getStringExtra("EXTRA_TEXT_HINT");
        if (textHint != null) {
            contentEditText.setHint(textHint);
        }

        // The picker is hidden after its selection is set, so the remembered account is used
        // without being shown in this dialog.
        accountSpinner.setVisibility(View.GONE);
    }

    private void configureEditors() {
        // Lets a long title wrap onto more lines instead of scrolling sideways.
        titleEditText.setHorizontallyScrolling(false);
        titleEditText.setMaxLines(Integer.MAX_VALUE);
        Typeface tr = AppFont.ROBOTO_MEDIUM.getTypeface(this);
        saveButton.setTypeface(tr);
        cancelButton.setTypeface(tr);
    }

    @Override
    protected QuickNoteKey[] getRequiredFields() {
        return new QuickNoteKey[]{QuickNoteKey.TITLE, QuickNoteKey.CONTENT};
    }

    @Override
    protected QuickNoteValues getPreferences() {
        QuickNoteValues values = new QuickNoteValues();
        // The view fields stay null if onCreate returned before bindViews, so each one is checked
        // before it is read.
        if (titleEditText != null) {
            values.setValue(QuickNoteKey.TITLE, titleEditText.getText().toString());
        }
        if (contentEditText != null) {
            values.setValue(QuickNoteKey.CONTENT, contentEditText.getText().toString());
        }
        return values;
    }

    @Override
    protected boolean isNoteEmpty() {
        // Only zero length counts as empty. For example, a blank title with a body of one space is
        // not empty, and Save stays enabled.
        return ((titleEditText == null) || (titleEditText.getText().length() == 0))
                && ((contentEditText == null) || (contentEditText.getText().length() == 0));
    }

    @Override
    protected void applyPreferences(QuickNoteValues preferences) {
        String title = preferences.getStringValue(QuickNoteKey.TITLE, "");
        String content = preferences.getStringValue(QuickNoteKey.CONTENT, "");
        // In multi-window mode focus is left alone. Otherwise, a blank title with a non-empty body
        // ("", "milk") focuses the title, and every other mix focuses the body.
        if (!ActivityTracker.isInMultiWindow(this)) {
            if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                titleEditText.requestFocus();
            } else {
                contentEditText.requestFocus();
            }
        }
        // Both texts are set with the cursor at the end, after focus has been chosen.
        EditTextUtils.setTextAndSelectToEnd(titleEditText, title);
        EditTextUtils.setTextAndSelectToEnd(contentEditText, content);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs after every edit of either field, so Save is enabled exactly when at least one
        // field has text.
        saveButton.setEnabled(!isNoteEmpty());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1003) {
            // On success the spinner moves to the adapter's requested index, which gives
            // onItemSelected another chance to switch. A cancelled chooser falls through to the
            // superclass.
            if (resultCode == Activity.RESULT_OK) {
                int index = accountAdapter.getRequestedIndex();
                if ((index >= 0) && (index < accountAdapter.getCount())) {
                    accountSpinner.setSelection(index);
                }
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.quick_note_dialog_layout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Dimension resources can differ per configuration, so margins, minimum height and body
        // height are read again here; the null checks cover a run in which onCreate finished
        // early.
        if (containerLayout != null) {
            int margins = (int) getResources().getDimension(R.dimen.quick_note_widget_sides_margin);
            int minHeight = (int) getResources().getDimension(R.dimen.quick_note_widget_min_dlg_height);

            // The cast expects the container's parent to be a FrameLayout; any other parent throws
            // ClassCastException.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) containerLayout.getLayoutParams();
            params.leftMargin = margins;
            params.rightMargin = margins;
            containerLayout.setLayoutParams(params);
            containerLayout.setMinimumHeight(minHeight);
        }

        if (contentEditText != null) {
            int maxHeight = (int) getResources().getDimension(R.dimen.quick_note_widget_max_text_height);
            contentEditText.setMaxHeight(maxHeight);
        }
    }

    @Override
    protected void updateUi() {}

    @Override
    public String getGAName() {
        return "QuickNoteDialogActivity";
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        final Intent intent = getIntent();
        if (!getAccount().isInvalidated()) {
            LOG.error("Current account not signed in");
            finish();
            return;
        }

        // Listeners are attached last, after the views exist and the remembered account and hints
        // are in place.
        bindViews();
        configureEditors();
        applyIntentHints(intent);
        setupListeners();
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
