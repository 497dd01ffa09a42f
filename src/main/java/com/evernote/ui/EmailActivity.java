/*
 * Collects recipients, a subject and a message for the note named by the GUID and NOTE_TITLE
 * intent extras, then emails that note through a session chosen by PermissionsHelper. onCreate
 * calls init to build the views, restores saved text, and only then calls setupListeners, so
 * nothing is wired when init has already finished the activity. Sending checks each recipient
 * token on the UI thread, shows a progress dialog, calls emailNote on a worker thread and returns
 * to the UI thread to toast and finish. The recipient TextWatcher and the contact Filter share
 * textBeforeSeparator and textAfterSeparator to splice a picked contact into the typed text. Each
 * place that finishes the activity goes through finishWithResult.
 */
package com.evernote.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.account.ContactsHelper;
import com.evernote.R;
import com.evernote.client.BaseSession;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.util.DialogHelper;
import com.evernote.util.ScreenUtil;
import com.evernote.util.ToastUtils;
import logging2.TagLogger;
import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class EmailActivity extends ENActivity {
    protected View sendButton;
    /**
     * Text shown by dialog 2. It must be set before showDialog(2), and it is saved under
     * SI_DLG_ERROR so a rebuilt error dialog still has its message.
     */
    protected String errorMessage;
    protected AutoCompleteTextView recipientsField;
    protected EditText subjectField;
    protected EditText messageField;
    private View cancelButton;
    protected static final Pattern EMAIL_PATTERN;
    protected static final TagLogger LOGGER;
    /**
     * Written by recipientWatcher on each edit. performFiltering then cuts it back to the text
     * before the token being completed.
     */
    protected String textBeforeSeparator;
    protected String textAfterSeparator;

    public EmailActivity() {
        super();
        this.textBeforeSeparator = "";
        this.textAfterSeparator = "";
    }

    private View.OnClickListener buttonListener;
    private TextWatcher recipientWatcher;

    static {
        LOGGER = TagLogger.forClass(EmailActivity.class);
        EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@[A-Za-z0-9-]*[A-Za-z0-9](\\.[A-Za-z0-9-]*[A-Za-z0-9])*\\.([A-Za-z]{2,})$");
    }

    {
        buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Both buttons share this listener, so the view id picks the action. Other ids
                // fall through and do nothing.
                switch (view.getId()) {
                    case R.id.cancel_button:
                        setBusy(false);
                        // Typed recipients trigger the confirm dialog (1) before the activity is
                        // discarded. An empty field finishes at once with the failure result.
                        if (!TextUtils.isEmpty(EmailActivity.this.recipientsField.getText().toString().trim())) {
                            EmailActivity.this.showDialog(1);
                            return;
                        }
                        EmailActivity.this.finishWithFailure();
                        return;
                    case R.id.send_button:
                        // The button is disabled so a second tap cannot start a second send. Each
                        // early return re-enables it, and sendEmail re-enables it only when a
                        // token is invalid.
                        EmailActivity.this.sendButton.setEnabled(false);
                        if (TextUtils.isEmpty(EmailActivity.this.recipientsField.getText().toString().trim())) {
                            EmailActivity.this.recipientsField.requestFocus();
                            EmailActivity.this.errorMessage = EmailActivity.this.getString(R.string.enter_recipients);
                            EmailActivity.this.showDialog(2);
                            EmailActivity.this.sendButton.setEnabled(true);
                            return;
                        }
                        if (AppHelper.isNetworkUnreachable(EmailActivity.this)) {
                            EmailActivity.this.errorMessage = EmailActivity.this.getString(R.string.error_request_noInternet);
                            EmailActivity.this.showDialog(2);
                            EmailActivity.this.sendButton.setEnabled(true);
                            return;
                        }
                        EmailActivity.this.sendEmail();
                        break;
                }
            }
        };
        recipientWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Any exception from the substrings is swallowed, so both separator fields keep
                // their previous values.
                try {
                    if (s.length() > 0) {
                        // Example: typing "o" after "b" in "b" gives start 1 and count 1, so
                        // textBeforeSeparator is "bo". The after part is the text that follows
                        // the inserted characters.
                        EmailActivity.this.textBeforeSeparator = s.toString().substring(0, start + count);
                        EmailActivity.this.textAfterSeparator = s.toString().substring(start + count);
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        };
    }

    /**
     * The buttons are null-checked because a layout may lack them. The adapter starts with an
     * empty list, which its filter replaces with contact query results.
     */
    private void setupListeners() {
        if (this.sendButton != null) {
            this.sendButton.setOnClickListener(this.buttonListener);
        }
        if (this.cancelButton != null) {
            this.cancelButton.setOnClickListener(this.buttonListener);
        }
        final List<ContactsHelper.ContactRow> contactRowList = new ArrayList<ContactsHelper.ContactRow>();
        this.recipientsField.setAdapter(new ContactAdapter(this, contactRowList));
        this.recipientsField.addTextChangedListener(this.recipientWatcher);
    }

    @Override
    public void onBackPressed() {
        // Unlike the cancel button, back never asks for confirmation, even when recipients are
        // typed.
        this.setBusy(true);
        this.finishWithFailure();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The activity finishes with the failure result if the extras are missing, or if GUID or
     * NOTE_TITLE is empty. onCreate relies on isFinishing to detect this.
     */
    protected void init(final Bundle state) {
        final Bundle extras = this.getIntent().getExtras();
        if (extras == null) {
            EmailActivity.LOGGER.error("init()::bundle is empty");
            this.finishWithFailure();
            return;
        }
        final String title = extras.getString("NOTE_TITLE");
        if (TextUtils.isEmpty(extras.getString("GUID")) || TextUtils.isEmpty(extras.getString("NOTE_TITLE"))) {
            EmailActivity.LOGGER.error("init()::Extra is not populated");
            this.finishWithFailure();
            return;
        }
        if (ScreenUtil.isTablet2()) {
            // Both layouts must provide the view ids looked up below, since the fields are used
            // without null checks.
            this.setContentView(R.layout.email_layout_xlarge);
        } else {
            this.setContentView(R.layout.email);
        }
        this.recipientsField = this.findViewById(R.id.email_to);
        this.sendButton = this.findViewById(R.id.send_button);
        this.cancelButton = this.findViewById(R.id.cancel_button);
        this.subjectField = this.findViewById(R.id.email_subject);
        this.messageField = this.findViewById(R.id.email_message);
        // On a fresh start the subject is built from the note title. On recreation the saved
        // subject and message replace it, and the preview is left as the layout sets it.
        if (state == null || state.isEmpty()) {
            this.subjectField.setText(this.getResources().getString(R.string.email_message_subject, title));
            final TextView tvEmailNotePreview = this.findViewById(R.id.tv_email_note_preview);
            if (tvEmailNotePreview != null) {
                tvEmailNotePreview.setText(this.getString(R.string.note_content) + ":" + title);
            }
        }
        else {
            this.subjectField.setText(state.getString("SI_EMAIL_SUB"));
            this.messageField.setText(state.getString("SI_EMAIL_MSG"));
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!this.getAccount().isInvalidated()) {
            this.finishWithFailure();
            return;
        }
        this.init(savedInstanceState);
        // init may have finished the activity before assigning the fields. Continuing would call
        // setupListeners on a null recipientsField.
        if (this.isFinishing()) {
            return;
        }
        // The recipients and error text are restored here rather than in init. They are restored
        // even when the bundle is empty, in which case getString yields null.
        if (savedInstanceState != null) {
            this.recipientsField.setText(savedInstanceState.getString("SI_EMAIL_TO"));
            this.errorMessage = savedInstanceState.getString("SI_DLG_ERROR");
        }
        this.setupListeners();
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // There are three managed dialog ids: 1 asks to confirm cancelling, 2 shows errorMessage,
        // and 3 is the sending progress dialog. Any other id gets no dialog.
        switch (id) {
            default: {
                return null;
            }
            case 1: {
                // OK discards the draft and finishes with the failure result. No just closes the
                // dialog and keeps editing.
                return DialogHelper.createPaddedAlertDialogBuilder(this).setTitle(R.string.confirm_cancel_title).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        EmailActivity.LOGGER.info("MSG_EXIT_ACTIVITY");
                        EmailActivity.this.finishWithFailure();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                }).create();
            }
            case 2: {
                // The message is read only when this dialog is built. removeDialog drops the
                // cached instance, so the next showDialog(2) rebuilds it with the current
                // errorMessage.
                return DialogHelper.createPaddedAlertDialogBuilder(this).setTitle(R.string.error_msg).setMessage(this.errorMessage).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        EmailActivity.this.removeDialog(2);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(final DialogInterface dialog) {
                        EmailActivity.this.removeDialog(2);
                        // Clearing the text only on cancel means a message dismissed with OK still
                        // survives a save until it is next overwritten.
                        EmailActivity.this.errorMessage = null;
                    }
                }).create();
            }
            case 3: {
                final ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(this.getString(R.string.sending_email));
                dialog.setIndeterminate(true);
                // The dialog is not cancelable, so the user cannot dismiss it while the worker
                // thread is sending. It goes away when the activity finishes.
                dialog.setCancelable(false);
                return dialog;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Values are trimmed before saving, so surrounding whitespace is lost across recreation.
        outState.putString("SI_EMAIL_TO", this.recipientsField.getText().toString().trim());
        if (this.subjectField != null) {
            outState.putString("SI_EMAIL_SUB", this.subjectField.getText().toString().trim());
        }
        if (this.messageField != null) {
            outState.putString("SI_EMAIL_MSG", this.messageField.getText().toString().trim());
        }
        outState.putString("SI_DLG_ERROR", this.errorMessage);
        super.onSaveInstanceState(outState);
    }

    /**
     * Checks every recipient before anything is sent. The first token that fails EMAIL_PATTERN
     * stops the send with an error, so an email goes out only when all tokens are valid.
     */
    protected void sendEmail() {
        final ArrayList<String> recipients = new ArrayList<String>();
        String[] split;
        for (int length = (split = this.recipientsField.getText().toString().trim().split("[\\s,;]+")).length, i = 0; i < length; ++i) {
            String toAdd = split[i];
            EmailActivity.LOGGER.info("splitter :: toAdd=" + toAdd);
            if (toAdd.endsWith(">") && toAdd.startsWith("<")) {
                toAdd = toAdd.substring(1, toAdd.length() - 1);
                EmailActivity.LOGGER.info("splitter changed:: toAdd=" + toAdd);
            }
            if (EmailActivity.EMAIL_PATTERN.matcher(toAdd).matches()) {
                recipients.add(toAdd);
                EmailActivity.LOGGER.info("matched toAdd=" + toAdd);
            }
            else {
                this.errorMessage = this.getResources().getString(R.string.invalid_recipient, toAdd);
                this.recipientsField.requestFocus();
                this.showDialog(2);
                this.sendButton.setEnabled(true);
                return;
            }
        }
        this.showDialog(3);
        // emailNote runs off the UI thread. Its outcome is handed back through runOnUiThread,
        // which is the only place the activity finishes after a send.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This local shadows the activity's errorMessage field. Send failures are shown as
                // a toast and never reach dialog 2.
                String errorMessage = null;
                try {
                    final String noteGuid = EmailActivity.this.getIntent().getStringExtra("GUID");
                    // If the permissions give no usable session, no send is attempted and the
                    // fixed message below becomes the error.
                    final BaseSession preferredSession = PermissionsHelper.getSessionForType(PermissionsHelper.getPermissions(EmailActivity.this.getAccount(), noteGuid).emailSession, noteGuid, EmailActivity.this.getAccount());
                    if (preferredSession != null) {
                        preferredSession.emailNote(EmailActivity.this.getIntent().getStringExtra("GUID"), recipients, null, EmailActivity.this.subjectField.getText().toString().trim(), EmailActivity.this.messageField.getText().toString().trim());
                    }
                    else {
                        EmailActivity.LOGGER.error("Current user does not have permissions to share this note.");
                        errorMessage = "Current user does not have permissions to share this note.";
                    }
                }
                catch (AccountLimitsException e) {
                    EmailActivity.LOGGER.error("error=" + e.toString(), e);
                    errorMessage = e.toString();
                }
                catch (AuthInfo authInfo) {
                    EmailActivity.LOGGER.error("error=" + authInfo.toString(), authInfo);
                    errorMessage = authInfo.toString();
                }
                catch (UserInfo userInfo) {
                    EmailActivity.LOGGER.error("error=" + userInfo.toString(), userInfo);
                    errorMessage = userInfo.toString();
                }
                catch (Exception ex) {
                    EmailActivity.LOGGER.error("error=" + ex.toString(), ex);
                    errorMessage = ex.toString();
                }
                finally {
                    // A final copy is needed so the UI-thread Runnable can capture the value.
                    final String error = errorMessage;
                    EmailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the result when the activity is already finishing, so it is
                            // not finished a second time.
                            if (EmailActivity.this.isFinishing()) {
                                return;
                            }
                            // The toast is shown unless the caller passes EXTRA_SHOW_RESULT_TOAST
                            // as false. The result is set either way.
                            final boolean showResultToast = EmailActivity.this.getIntent().getBooleanExtra("EXTRA_SHOW_RESULT_TOAST", true);
                            if (!TextUtils.isEmpty(error)) {
                                if (showResultToast) {
                                    ToastUtils.showText(EmailActivity.this.getResources().getString(R.string.error_msg) + '\n' + error, Toast.LENGTH_SHORT);
                                }
                                // Failure after an attempt is reported as (true, false), success
                                // as (false, true), and finishWithFailure uses (false, false).
                                // This keeps the three outcomes distinct.
                                EmailActivity.this.finishWithResult(new EmailActivityResult(true, false));
                            }
                            else {
                                if (showResultToast) {
                                    ToastUtils.show(R.string.email_sent, Toast.LENGTH_SHORT);
                                }
                                EmailActivity.this.finishWithResult(new EmailActivityResult(false, true));
                            }
                        }
                    });
                }
            }
        }).start();
    }

    protected void finishWithResult(@NonNull final EmailActivityResult result) {
        // Activity.RESULT_OK is used for every outcome. Callers read the EXTRA_RESULT extra to
        // tell outcomes apart.
        this.setResult(RESULT_OK, new Intent().putExtra("EXTRA_RESULT", result));
        this.finish();
    }

    protected void finishWithFailure() {
        // This is the outcome for back, cancel, missing extras and the account check in onCreate.
        this.finishWithResult(new EmailActivityResult(false, false));
    }

    /**
     * Empty here. Being protected, subclasses can override it to react to cancel and back.
     */
    protected void setBusy(final boolean busy) {
    }

    /**
     * Supplies contact email suggestions for recipientsField. Its list is replaced only by results
     * from its own filter.
     */
    private class ContactAdapter extends BaseAdapter implements Filterable
    {
        protected List<ContactsHelper.ContactRow> contacts;
        private LayoutInflater inflater;

        public ContactAdapter(final Context context, final List<ContactsHelper.ContactRow> rows) {
            super();
            this.contacts = rows;
            this.inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return (this.contacts == null) ? 0 : this.contacts.size();
        }

        public Filter getFilter() {
            return new Filter() {
                public CharSequence convertResultToString(final Object resultValue) {
                    if (resultValue instanceof ContactsHelper.ContactRow) {
                        final ContactsHelper.ContactRow row = (ContactsHelper.ContactRow)resultValue;
                        return EmailActivity.this.textBeforeSeparator + "<" + row.value + ">," + EmailActivity.this.textAfterSeparator;
                    }
                    return null;
                }

                // Filters through the shared separator fields rather than the constraint, which
                // only needs to be non-null. This method also mutates textBeforeSeparator for
                // convertResultToString to use.
                protected FilterResults performFiltering(final CharSequence constraint) {
                    final FilterResults filterResults = new FilterResults();
                    if (constraint == null || TextUtils.isEmpty(EmailActivity.this.textBeforeSeparator)) {
                        return filterResults;
                    }
                    String filterString = null;
                    final int i = EmailActivity.this.textBeforeSeparator.lastIndexOf(">,");
                    if (i > 0) {
                        filterString = EmailActivity.this.textBeforeSeparator.substring(i + 2);
                        EmailActivity.this.textBeforeSeparator = EmailActivity.this.textBeforeSeparator.substring(0, i + 2);
                    }
                    else {
                        filterString = EmailActivity.this.textBeforeSeparator;
                        EmailActivity.this.textBeforeSeparator = "";
                    }
                    Cursor cursor = null;
                    final List<ContactsHelper.ContactRow> rows = new ArrayList<ContactsHelper.ContactRow>();
                    try {
                        // The projection's column order must be id, display name, then email
                        // value, matching the reads by index below. A query failure is logged and
                        // yields an empty list.
                        cursor = EmailActivity.this.getContentResolver().query(ContactsHelper.getEmailUri(filterString), ContactsHelper.getContactProjection(), ContactsHelper.getContactSelection(filterString), null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                final ContactsHelper.ContactRow row = new ContactsHelper.ContactRow();
                                row.contactId = cursor.getInt(0);
                                row.displayName = cursor.getString(1);
                                row.value = cursor.getString(2);
                                rows.add(row);
                            } while (cursor.moveToNext());
                        }
                    }
                    catch (Exception ex) {
                        EmailActivity.LOGGER.error("exception while trying to query contacts...", ex);
                    }
                    finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    filterResults.values = rows;
                    filterResults.count = rows.size();
                    return filterResults;
                }

                protected void publishResults(final CharSequence constraint, final FilterResults results) {
                    // With no matches, the previous list stays in the adapter unchanged.
                    if (results != null && results.count > 0) {
                        ContactAdapter.this.contacts = (List<ContactsHelper.ContactRow>)results.values;
                        ContactAdapter.this.notifyDataSetChanged();
                    }
                }
            };
        }

        public Object getItem(final int position) {
            return this.contacts.get(position);
        }

        /**
         * Uses the contact id as the row id, so several addresses of one contact share an id.
         */
        public long getItemId(final int position) {
            final ContactsHelper.ContactRow contact = (ContactsHelper.ContactRow)this.getItem(position);
            return contact.contactId;
        }

        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = this.inflater.inflate(R.layout.simple_dropdown_item_2line, parent, false);
            }
            final String emailName = this.contacts.get(position).value;
            final String contactName = this.contacts.get(position).displayName;
            final String display = (!TextUtils.isEmpty(contactName)) ? (contactName + " " + emailName) : emailName;
            ((TextView)view).setText(display);
            return view;
        }
    }
}
