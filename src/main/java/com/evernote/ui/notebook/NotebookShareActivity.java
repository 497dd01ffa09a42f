/*
 * Screen for inviting people by email to share a notebook. onCreate gets the plural formatter,
 * then init reads the notebook guid, name and linked flag from the intent, checks that the guid is
 * present and the network is reachable, looks up the views, adds the email picker fragment and
 * binds the recipient field listeners. Recipients gathered from typing, separators, the picker or
 * list clicks all go into the shared recipients list, and refreshRecipients redraws the bubbles
 * after each change. Linked notebooks first load invitation restrictions on a background thread,
 * which later limit the access choices. sendInvitations builds one invitation per recipient with
 * the chosen privilege, sends them through a lazily created NotebookSession on a worker thread,
 * and finishes with a result on success.
 */
package com.evernote.ui.notebook;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bun.miitmdid.R;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.MessageCards;
import com.evernote.messages.MessageManager;
import com.evernote.ui.EmailPickerFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.bubblefield.BubbleField;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.TextHelper;
import com.evernote.util.ToastUtils;

import app.component.ComponentFinder;
import app.notestore.Invitation;
import app.notestore.ManageNotebookSharesParameters;
import app.notestore.ManageNotebookSharesResponse;
import app.notestore.InvitationRestrictions;
import account3.NotebookPrivilege;
import account3.UserIdentity;
import account3.UserIdentityType;
import logging2.TagLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NotebookShareActivity extends EvernoteFragmentActivity {
    /**
     * Tag under which setupEmailPicker adds the email picker fragment to the fragment manager.
     */
    private final String PICKER_FRAGMENT_TAG;
    final protected static TagLogger LOG;
    /**
     * Monitor for getSharingClient, so that worker threads racing to create the session build it
     * once.
     */
    private final Object lock;
    protected String notebookGuid;
    protected String notebookName;
    protected boolean linked;
    /**
     * Ordered recipient addresses shown as bubbles; the add helpers keep entries unique ignoring
     * case, and backspace removes the last entry.
     */
    protected ArrayList<String> recipients;
    protected EmailPickerFragment emailPicker;
    private PluralFormatter pluralsFormatter;
    private LinearLayout shareForm;
    private FrameLayout pickerContainer;
    protected BubbleField recipientField;
    private TextView inviteButton;
    private RelativeLayout accessRow;
    protected TextView accessLabel;
    protected EvernoteEditText messageField;
    /**
     * Set when a send starts so further invite clicks return at once; reset on the UI thread once
     * the send succeeds.
     */
    protected boolean sending;
    /**
     * Created on first use by getSharingClient; onDestroy syncs it only if it was created.
     */
    protected NotebookSession sharingClient;
    protected FrameLayout promoContainer;
    protected MessageManager.CardHolder promoListener;
    private LinearLayout inviteContainer;
    /**
     * Stays null unless loadInvitationRestrictions succeeded, and while it is null
     * configureAccessMenu hides none of the access options.
     */
    protected InvitationRestrictions invitationRestrictions;
    /**
     * Privilege given to every invitation in a send; starts as full access and changes only
     * through the access dialog.
     */
    protected NotebookPrivilege privilege;
    private BubbleField.BubbleListener bubbleListener;
    private TextView.OnEditorActionListener editorActionListener;
    EmailPickerFragment.DataSetListener pickerListener;

    public NotebookShareActivity()
    {
        PICKER_FRAGMENT_TAG = "EMAIL_PICKER_FRAGMENT";
        lock = new Object();
        notebookGuid = null;
        linked = false;
        recipients = new ArrayList<String>();
        emailPicker = null;
        sending = false;
        invitationRestrictions = null;
        privilege = NotebookPrivilege.FULL_ACCESS;

        // Fills the promo container with the share-notebook invite message card when the message
        // manager supplies one, and empties it otherwise; init calls refresh once the container
        // has been found.
        promoListener = new MessageManager.CardHolder() {
            @Override
            public MessageManager.NoteListType getListType() {
                return null;
            }

            @Override
            public void refresh() {
                ViewGroup vg = MessageManager.getInstance2().createSingleCardView(
                        NotebookShareActivity.this,
                        NotebookShareActivity.this.getAccount(),
                        promoListener,
                        MessageCards.MessageCard.SHARE_NOTEBOOK_INVITE);
                if (vg != null) {
                    promoContainer.addView(vg);
                } else {
                    promoContainer.removeAllViews();
                }
            }
        };
        // Keeps the recipients list in step when the user removes a bubble from the field.
        bubbleListener = new BubbleField.BubbleListener<String>() {
            /**
             * Listen to bubble item removal
             */
            @Override
            public void onItemRemoved(String item, View view) {
                removeRecipientIgnoreCase(recipients, item);
                refreshRecipients();
            }
        };

        // The keyboard's Next action tries to turn the typed text into a recipient and consumes
        // the event whether or not the address is valid; other actions are left to the default
        // handling.
        editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_NEXT) {
                    addRecipientFromText(textView.getText().toString());
                    return true;
                } else
                {
                    return false;
                }
            }
        };

        // Called when the picker's contact data changes: the picker is shown only while the field
        // holds text and there is at least one matching contact, so an empty field or no matches
        // brings the share form back.
        pickerListener = new EmailPickerFragment.DataSetListener() {
            @Override
            public void notifyDataSetChanged() {
                if (emailPicker == null) {
                    return;
                }
                if (TextUtils.isEmpty(recipientField.getText().toString())) {
                    hidePicker();
                } else {
                    if (emailPicker.getContactCount() > 0) {
                        showPicker();
                    } else {
                        hidePicker();
                    }
                }
            }
        };
    }

    static {
        LOG = TagLogger.forClass(NotebookShareActivity.class);
    }

    /**
     * Called only for linked notebooks. Shows the cancelable progress dialog (cancelling finishes
     * the activity), fetches the restrictions on a worker thread and shows the init error dialog
     * if the fetch throws; the finally block then asks the UI thread to remove all dialogs.
     */
    private void loadInvitationRestrictions() {
        betterShowDialog(1277);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    invitationRestrictions = getSharingClient().getSharingInfo().getInvitationRestrictions();
                } catch (Exception e) {
                    betterShowDialog(1276);
                } finally {
                    dismissAllDialogs();
                }
            }
        }).start();
    }

    public static void removeRecipientIgnoreCase(List<String> list, String recipient) {
        Iterator<String> listIt = list.iterator();
        while (listIt.hasNext()) {
            String email = listIt.next();
            if (recipient.equalsIgnoreCase(email)) {
                listIt.remove();
                break;
            }
        }
    }

    /**
     * Bind recipient field listeners
     */
    private void bindFieldListeners() {
        recipientField.setActionListener(bubbleListener);
        recipientField.setOnEditorActionListener(editorActionListener);

        // Bind listener to delete last bubble if removed, or add text entry
        recipientField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean result = false;
                TextView editField = (TextView) view;
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        String val = editField.getText().toString();
                        if (!TextUtils.isEmpty(val)) {
                            if (TextHelper.isValidEmail(val)) {
                                NotebookShareActivity.addRecipientIfAbsent(recipients, val);
                                editField.setText("");
                                refreshRecipients();
                            } else {
                                // prompt invalid recipient
                                ToastUtils.showText(getResources().getString(R.string.invalid_recipient_toast) + " " + val, Toast.LENGTH_SHORT);
                            }
                        }
                        result = true;
                    } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (TextUtils.isEmpty(editField.getText()) && !recipients.isEmpty()) {
                            recipients.remove(recipients.size() - 1);
                            refreshRecipients();
                            result = true;
                        }
                    }
                }
                return result;
            }
        });

        recipientField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int idx = -1;

                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ',' || s.charAt(i) == ';') {
                        idx = i;
                        break;
                    }
                }
                if (idx >= 0) {
                    TextView edit = recipientField.getEditText();
                    String address = edit.getText().toString().substring(0, idx);
                    if (addRecipientFromText(address)) {
                        edit.setText("");
                    }
                }
            }
        });

        // Picking a suggestion adds its string form without validating it; a null item is ignored.
        recipientField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (adapterView != null) {
                    Object addr = adapterView.getItemAtPosition(i);
                    String s = (addr == null) ? null : addr.toString();
                    if (s != null) {
                        addRecipientIfAbsent(recipients, s);
                        refreshRecipients();
                    }
                }
            }
        });

        // Mirror the edit field's focus on the surrounding frame
        recipientField.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                View decorView = findViewById(R.id.email_frame);
                decorView.setActivated(hasFocus);
            }
        });

        accessRow.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Builds the access dialog on each click, hides the options the restrictions
                // forbid, and preselects the current privilege before showing it.
                final NotebookPermissionDialog permissionDialog = new NotebookPermissionDialog(NotebookShareActivity.this, getResources().getString(R.string.notebook_share_permission_dialog_title));
                configureAccessMenu(permissionDialog);
                permissionDialog.setAccessLevel(privilege);
                permissionDialog.show();
                permissionDialog.setSecondaryClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // Maps the selected option to a privilege and its label; any other id
                        // leaves both unchanged, and the dialog is closed in every case.
                        switch (permissionDialog.getSelectedId()) {
                            case R.id.access_full:
                                privilege = NotebookPrivilege.FULL_ACCESS;
                                accessLabel.setText(R.string.share_access_can_edit_and_invite);
                                break;
                            case R.id.access_modify:
                                privilege = NotebookPrivilege.MODIFY_NOTEBOOK_PLUS_ACTIVITY;
                                accessLabel.setText(R.string.share_access_can_edit);
                                break;
                            case R.id.access_read:
                                privilege = NotebookPrivilege.READ_NOTEBOOK_PLUS_ACTIVITY;
                                accessLabel.setText(R.string.share_access_can_view);
                                break;
                        }
                        permissionDialog.dismiss();
                    }
                });
                // The primary button closes the dialog without changing the privilege.
                permissionDialog.setPrimaryClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        permissionDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Runs only when the intent gave no name. The provider lookup runs off the UI thread, and the
     * toolbar is refreshed on the UI thread afterwards so the title, read from notebookName by
     * getTitleText, picks up the loaded name.
     */
    private void loadNotebookName() {
        // Load from async background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                notebookName = getAccount().getNotebookProvider().getNotebookName(notebookGuid, linked);
                NotebookShareActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshToolbar();
                    }
                });
            }
        }).start();
    }


    /**
     * savedInstanceState is not read, so recipients and the chosen privilege start fresh each time
     * the activity is created.
     */
    private void init(Bundle savedInstanceState) {
        setContentView(R.layout.notebook_share_activity);

        Intent callingIntent = this.getIntent();

        if (callingIntent != null) {
            notebookGuid = callingIntent.getStringExtra("EXTRA_NOTEBOOK_GUID");
            notebookName = callingIntent.getStringExtra("EXTRA_NOTEBOOK_NAME");
            linked = callingIntent.getBooleanExtra("EXTRA_IS_LINKED", false);
        }

        // handle empty notebook guid
        if (TextUtils.isEmpty(notebookGuid)) {
            // Can't find notebook
            betterShowDialog(1276);
            return;
        }

        // No network connection
        if (AppHelper.isNetworkUnreachable(this)) {
            betterShowDialog(1279);
            return;
        }
        if(notebookName == null) {
            loadNotebookName();
        }

        accessRow = findViewById(R.id.access_row);
        accessLabel = findViewById(R.id.access_level);

        messageField = findViewById(R.id.message);

        pickerContainer = findViewById(R.id.fragment_ref);
        shareForm = findViewById(R.id.share_notebook_form);
        recipientField = findViewById(R.id.email_recipients);

        recipientField.setInputType();
        String bubbleHint = getResources().getString(R.string.notebook_share_recipients_hint);
        recipientField.setTextHint(bubbleHint);
        recipientField.setBubbleLayoutResource(R.layout.nb_share_bubble_item);

        inviteButton = findViewById(R.id.invite_button);
        inviteButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                showPicker();
            }
        });

        promoContainer = findViewById(R.id.callout_frame);
        promoListener.refresh();

        // Only linked notebooks have their invitation restrictions fetched; for other notebooks
        // invitationRestrictions stays null.
        if (linked) {
            loadInvitationRestrictions();
        }

        // The picker needs recipientField, found above, as its external edit text, and
        // bindFieldListeners needs accessRow and recipientField, so both run after the lookups.
        setupEmailPicker();
        bindFieldListeners();
    }

    /**
     * Add recipient to the list if not already there
     *
     * @param email recipient email address
     */
    public static void addRecipientIfAbsent(List<String> list, String email) {
        int idx = indexOfRecipient(list, email);
        if (idx < 0) {
            list.add(email);
        }
    }

    /**
     * Check if email address exist in a list ignoring case.
     *
     * @param email email address to search
     * @return index if found, else -1
     */
    public static int indexOfRecipient(List<String> list, String email) {
        // Counts positions while walking the list and returns the first case-insensitive match;
        // null or empty entries are skipped and never match.
        int idx = 0;
        for (String s : list) {
            if (!TextUtils.isEmpty(s) && s.equalsIgnoreCase(email)) {
                return idx;
            }
            idx++;
        }
        return -1;
    }

    private void setupEmailPicker() {
        // Adds a new picker into the fragment_ref container, hides its own search box so the
        // recipient field drives the search, and registers pickerListener so that data changes
        // toggle the picker's visibility.
        emailPicker = EmailPickerFragment.newInstance();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.fragment_ref, emailPicker, PICKER_FRAGMENT_TAG);
        transaction.commit();
        emailPicker.setSearchVisibility(View.GONE);
        emailPicker.setExternalEditText(recipientField.getEditText());
        emailPicker.addListener(pickerListener);
    }

    /**
     * Posts the dialog removal to the UI thread so that worker threads can call it.
     */
    protected void dismissAllDialogs() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                betterRemoveAllDialogs();
            }
        });
    }

    protected void sendInvitations() {
        // A second click while a send is in progress does nothing.
        if (sending) {
            return;
        }

        // If a valid recipient is left by user as a text
        Editable recipient = recipientField.getText();
        if (recipient != null && !recipient.toString().isEmpty()) {
            if (!TextHelper.isValidEmail(recipient.toString())) {
                // prompt invalid recipient
                ToastUtils.showText(getResources().getString(R.string.invalid_recipient_toast) + " " + recipient.toString(), Toast.LENGTH_SHORT);
                return;
            }
            recipients.add(recipient.toString());
        }

        if (recipients == null || recipients.size() == 0) {
            return;
        }

        // The flag and the non-cancelable sending dialog are set on the UI thread before the
        // worker starts.
        sending = true;
        betterShowDialog(1282);
        // Load in background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception exception = null;

                try {
                    ManageNotebookSharesParameters request = new ManageNotebookSharesParameters();

                    // One invitation per recipient, all with the same privilege, the email as
                    // display name and the current user as sharer; the recipient is identified by
                    // the email address.
                    for (String email : recipients) {

                        Invitation invitation = new Invitation();
                        invitation.setPrivilege(privilege);
                        invitation.setDisplayName(email);
                        invitation.setSharerUserId(getAccount().getAccountInfo().getUserId());

                        UserIdentity identity = new UserIdentity();
                        identity.setType(UserIdentityType.EMAIL);
                        identity.setStringIdentifier(email);
                        invitation.setRecipientUserIdentity(identity);

                        request.addToInvitationsToCreateOrUpdate(invitation);
                    }

                    request.setInviteMessage(messageField.getText().toString());
                    ManageNotebookSharesResponse result = getSharingClient().updateNotebook(request);
                    // A response carrying any error is treated as a failure, so a partial success
                    // still shows the send-failed dialog and the activity stays open.
                    if (result.getErrors() != null && result.getErrors().size() != 0) {
                        exception = new Exception(getString(R.string.notebook_share_send_failed));
                    } else {
                        NotebookShareActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sending = false;

                                Tracker.trackEvent("notebook",
                                                "invitation_sent",
                                                accessLabel.getText().toString(),
                                                recipients.size());
                                // The count fills the "N" placeholder of the plural string; with
                                // three recipients the formatter receives "3".
                                ToastUtils.showText(pluralsFormatter.format(R.string.notebook_share_invitations_sent_toast, "N", Integer.toString(recipients.size())), Toast.LENGTH_SHORT);
                                // Inside the Runnable, this refers to the anonymous Runnable, so
                                // the class name appended to the sync reason is that of the inner
                                // class.
                                SyncService.requestSync(NotebookShareActivity.this, new SyncService.SyncOptions(false, SyncService.SyncReason.MANUAL), "auto sync after share invite," + this.getClass().getName());

                                Intent intent = new Intent();
                                // Tells the caller that sharing settings changed.
                                intent.putExtra("EXTRA_UPDATE_SETTINGS", true);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                    }
                } catch (Exception e) {
                    exception = e;
                } finally {
                    dismissAllDialogs();
                }

                // Runs after the finally block has queued the dialog removal, then shows the
                // send-failed dialog.
                if (exception != null) {
                    betterShowDialog(1283);
                }
            }
        }).start();
    }

    /**
     * The picker and the share form take turns on screen: showing one hides the other, and
     * hidePicker reverses it.
     */
    protected void showPicker() {
        pickerContainer.setVisibility(View.VISIBLE);
        shareForm.setVisibility(View.GONE);
    }

    /**
     * Called after every change to recipients: closes the picker, clears the typed text and
     * rebuilds the bubbles from the list.
     */
    protected void refreshRecipients() {
        hidePicker();
        recipientField.setText("");
        recipientField.setItems(recipients);
        recipientField.refreshBubbles();
    }

    /**
     * Builds a dialog for each id: 1277 is the cancelable loading dialog that finishes the
     * activity on cancel, 1282 the non-cancelable sending dialog, 1283, 1279, 1281 and 1276 are
     * error dialogs, and 1351 yields null. Other ids go to the superclass.
     */
    @Override
    public Dialog buildDialog(int id) {
        Dialog d = null;

        switch (id) {
            case 1277:
                LOG.debug("Showing Progress dialog");
                ProgressDialog pd = new ProgressDialog(this);
                d = pd;
                pd.setMessage(getString(R.string.notebook_share_progress_message));
                pd.setIndeterminate(true);
                pd.setCancelable(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        LOG.debug("Dialog cancelled, so exit");
                        finish();
                    }
                });
                break;
            case 1282:
                pd = new ProgressDialog(this);
                d = pd;
                pd.setMessage(getString(R.string.notebook_share_progress));
                pd.setIndeterminate(true);
                pd.setCancelable(false);
                break;
            case 1283:
                LOG.debug("Showing Error dialog");
                d = buildErrorDialog(null, getString(R.string.notebook_share_send_failed), getString(R.string.error_dialog_close), true);
                break;
            case 1279:
                LOG.debug("Showing Error dialog");
                d = buildErrorDialog(null, getString(R.string.notebook_share_offline_error), getString(R.string.error_dialog_close), true);
                break;
            case 1281:
                d = buildErrorDialog(getString(R.string.error_dialog_generic_title), getString(R.string.notebook_cannot_publish), getString(R.string.common_ok_button), true);
                break;
            case 1276:
                d = buildErrorDialog(getString(R.string.error_dialog_generic_title), getString(R.string.notebook_share_init_error_message), getString(R.string.common_ok_button), true);
                break;
            case 1351:
                break;
            default:
                d = super.buildDialog(id);
                break;
        }

        return d;
    }

    /**
     * Header view that sends the invitations on click
     */
    @Override
    @Deprecated
    public View getCustomView() {
        // The inflated button replaces the action bar's custom view, and clicking it starts
        // sendInvitations.
        inviteContainer = (LinearLayout) getLayoutInflater().inflate(R.layout.ab_nb_share_button, null);

        inviteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendInvitations();
            }
        });
        return inviteContainer;
    }

    @Override
    public String getTitleText() {
        return notebookName;
    }


    @Override
    public void handleFragmentAction(Fragment frag, Intent action, int requestCode, Bundle intentFlags) {
        try {
            // A finished picker hides itself, and its result is passed to onActivityResult under
            // request code 1001 as if it came from a started activity. Any exception thrown here
            // is swallowed.
            if (frag instanceof EmailPickerFragment && "ACTION_FRAGMENT_FINISHED".equals(action.getAction())) {
                EmailPickerFragment c = (EmailPickerFragment) frag;
                hidePicker();
                onActivityResult(1001, c.getResultCode(), c.getResultData());
            } else {
                super.handleFragmentAction(frag, action, requestCode, intentFlags);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Finish activity on home icon click
     */
    @Override
    public void onActionBarHomeIconClicked() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with request code 1001 is handled; the contact comes from the
        // "EMAIL_CONTACT" extra and is added only if its email is valid.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            Bundle data1 = data.getExtras();
            EmailPickerFragment.EmailContact contact = data1.getParcelable("EMAIL_CONTACT");
            if (contact == null) {
                return;
            }
            if (TextHelper.isValidEmail(contact.email)) {
                addRecipientIfAbsent(recipients, contact.email);
                refreshRecipients();
            } else {
                // prompt invalid recipient
                ToastUtils.showText(getResources().getString(R.string.invalid_recipient_toast) + " " + contact.email, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The formatter is obtained before init so that the success toast in sendInvitations can
        // use it.
        pluralsFormatter = ComponentFinder.INSTANCE.getFromContext(this, PluralFormatterProvider.class).getFormatter();
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
    }

    @Override
    public String getGAName() {
        return "NotebookShareActivity";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A session exists only if restrictions were loaded or a send was attempted; its syncNow
        // runs on a worker thread after the activity is destroyed.
        if (sharingClient != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sharingClient.syncNow();
                }
            }).start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open picker and goes back to the form; only a second press reaches
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && pickerContainer.getVisibility() == View.VISIBLE) {
            hidePicker();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.trackPageView("/share_notebook");
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    /**
     * Returns true when the trimmed text is a valid address, whether it was added or was already
     * present, so callers know to clear the field. Invalid text shows a toast and returns false.
     */
    protected boolean addRecipientFromText(String s) {
        String account = s.trim();
        if (!TextHelper.isValidEmail(account)) {
            // prompt invalid recipient
            ToastUtils.showText(getResources().getString(R.string.invalid_recipient_toast) + " " + account, Toast.LENGTH_SHORT);
            return false;
        }
        if (!TextUtils.isEmpty(account)) {
            NotebookShareActivity.addRecipientIfAbsent(recipients, account);
            refreshRecipients();
        }
        return true;
    }

    /**
     * Lazily creates the session with double-checked locking on lock; both the restriction load
     * and the send call it from worker threads.
     */
    protected NotebookSession getSharingClient() throws Exception {
        if (sharingClient == null) {
            synchronized (lock) {
                if (sharingClient == null) {
                    sharingClient = new NotebookSession(this, getAccount(), notebookGuid, linked);
                }
            }
        }
        return sharingClient;
    }

    protected void hidePicker() {
        pickerContainer.setVisibility(View.GONE);
        shareForm.setVisibility(View.VISIBLE);
    }

    /**
     * The footer is always hidden. Each option the restrictions forbid is hidden, and with null
     * restrictions all three stay visible.
     */
    protected void configureAccessMenu(final NotebookPermissionDialog permissionDialog) {
        permissionDialog.setViewVisibility(R.id.bottom_footer, View.GONE);
        if (invitationRestrictions == null) {
            return;
        }

        if (invitationRestrictions.isNoSetFullAccess()) {
            permissionDialog.setViewVisibility(R.id.access_full, View.GONE);
        }
        if (invitationRestrictions.isNoSetModify()) {
            permissionDialog.setViewVisibility(R.id.access_modify, View.GONE);
        }
        if (invitationRestrictions.isNoSetReadPlusActivity()) {
            permissionDialog.setViewVisibility(R.id.access_read, View.GONE);
        }
    }

}
