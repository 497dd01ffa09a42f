/*
 * Edits the description and view privilege of a published business notebook, or unpublishes it.
 * onCreate() runs init(), which checks the intent and connectivity and then loads the notebook on
 * a worker thread through one lazily built NotebookSession from getPublisher(); populateFields()
 * then fills the views on the UI thread. The publish menu item calls publishNotebook2() when
 * something changed, and the confirm dialog calls unpublishNotebook(); both do their session work
 * on a worker thread, post results back with runOnUiThread() and finish the activity. Dialogs are
 * shown and removed by numeric id, with buildDialog() creating each one.
 */
package com.evernote.ui.notebook;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.evernote.R;
import com.evernote.client.SyncService;
import com.evernote.sharing.PermissionsSpinner;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.EditTextUtils;
import com.evernote.util.SnackbarHelper;
import com.evernote.util.ToastUtils;
import com.evernote.client.tracker.Tracker;

import account3.BusinessNotebook;
import account3.Notebook;
import account3.NotebookPrivilege;
import account3.PermissionType;
import logging2.TagLogger;

/**
 * Shows the settings of an already published business notebook and lets the user update or unpublish it.
 */
public class NotebookPublishedActivity extends EvernoteFragmentActivity {
    protected static final TagLogger log = TagLogger.forClass(NotebookPublishedActivity.class);

    /**
     * Ids passed to betterShowDialog() and betterRemoveDialog(); buildDialog() maps each to its
     * dialog.
     */
    private static final int DIALOG_INIT_ERROR = 1276;
    private static final int DIALOG_LOADING = 1277;
    private static final int DIALOG_OFFLINE = 1279;
    private static final int DIALOG_PUBLISH = 1280;
    private static final int DIALOG_CAN_NOT_PUBLISH = 1281;
    private static final int DIALOG_CONFIRM_UNPUBLISH = 1285;

    /**
     * Bundle keys written by onSaveInstanceState() and read back in init().
     */
    private static final String STATE_KEY_LOADED = "LOADED_SI";
    private static final String STATE_KEY_NOTEBOOK_DESCRIPTION = "NOTEBOOK_DESCRIPTION_SI";
    private static final String STATE_KEY_NOTEBOOK_PERMISSION = "NOTEBOOK_PERMISSION_SI";

    protected String notebookGuid = null;
    protected String notebookName = null;
    protected Notebook notebook = null;
    private PermissionsSpinner permissionSpinner;
    protected EvernoteEditText descriptionEdit;
    /**
     * Privilege picked in the spinner or read from the notebook; hasUnsavedChanges() compares it
     * with the stored one and publishNotebook2() sends it.
     */
    protected NotebookPrivilege privilege;
    private View unpublishButton;
    /**
     * Set once the notebook's details have been copied into the views; after a restart it decides
     * whether to reload with or without repopulating.
     */
    private boolean loaded;

    /**
     * Volatile because worker threads create and read it through getPublisher() while onDestroy()
     * reads it on the UI thread.
     */
    protected volatile NotebookSession publisher = null;
    /**
     * publishing and unpublishing stop a second tap from starting a second worker while one runs.
     */
    protected boolean publishing = false;
    private boolean unpublishing = false;
    /**
     * Cleared only after a successful unpublish; while true, the publish menu item may republish.
     */
    protected boolean published = true;

    private final Object lock = new Object();


    /**
     * Validates the description on the UI thread, then publishes on a worker thread; the progress
     * dialog stays up until the worker posts its result.
     */
    private void publishNotebook2() {
        if (publishing)
            return;


        String text = descriptionEdit.getText().toString();
        // The description is normalized with the notebook-name routine and checked by
        // NotebookSession.validateName(); only EMPTY and TOO_LONG stop here, and every other
        // result falls through to publishing.
        final String description = getAccount().getNotebookProvider().normalizeName(text);

        try {
            switch (NotebookSession.validateName(description)) {
                case EMPTY:
                    SnackbarHelper.showSnackbarRes(R.string.notebook_description_empty);
                    return;
                case TOO_LONG:
                    SnackbarHelper.showSnackbarRes(R.string.notebook_description_too_long);
                    return;
            }
        } catch (Exception e) {
            // An exception while validating shows the cannot-publish dialog without ever setting
            // the publishing flag.
            log.error("publishNotebook(): error encountered", e);
            betterShowDialog(DIALOG_CAN_NOT_PUBLISH);
            return;
        }
        // Set before the dialog and the thread start, so a repeated tap during the work returns at
        // the guard above.
        publishing = true;
        betterShowDialog(DIALOG_PUBLISH);

        new Thread(new Runnable() {
            public void run() {
                try {
                    Notebook n = NotebookPublishedActivity.this.getPublisher().getNotebook();
                    n.setPublished(true);
                    BusinessNotebook bookDetails = n.getBusinessNotebook();
                    // An existing BusinessNotebook is updated in place; a new one is created only
                    // if the notebook has none.
                    if (null == bookDetails)
                        bookDetails = new BusinessNotebook();

                    bookDetails.setNotebookDescription(description);
                    bookDetails.setPrivilege(privilege);
                    // Every republish marks the notebook as recommended, whatever its previous
                    // setting.
                    bookDetails.setRecommended(true);

                    n.setBusinessNotebook(bookDetails);
                    NotebookPublishedActivity.this.getPublisher().applyNotebookChanges(n);
                    // Posted because this runs on the worker thread: a manual sync is requested,
                    // dialogs are removed, the activity finishes and a toast names the notebook.
                    NotebookPublishedActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            SyncService.requestSync(NotebookPublishedActivity.this, new SyncService.SyncOptions(false, SyncService.SyncReason.MANUAL), "auto sync after publishing to business" + this.getClass().getName());
                            NotebookPublishedActivity.this.betterRemoveAllDialogs();
                            NotebookPublishedActivity.this.finish();
                            ToastUtils.showText(String.format(NotebookPublishedActivity.this.getString(R.string.notebook_published_to_business_toast), NotebookPublishedActivity.this.notebookName), Toast.LENGTH_SHORT);
                        }
                    });
                } catch (Exception ex) {
                    // On failure only the publish progress dialog is replaced by the error dialog;
                    // the activity stays open so the user can try again.
                    NotebookPublishedActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            NotebookPublishedActivity.this.betterRemoveDialog(DIALOG_PUBLISH);
                            NotebookPublishedActivity.this.betterShowDialog(DIALOG_CAN_NOT_PUBLISH);
                        }
                    });
                } finally {
                    // Reset on the worker thread whether or not publishing succeeded, possibly
                    // before the posted UI runnable has run.
                    NotebookPublishedActivity.this.publishing = false;
                }
            }
        }).start();
    }


    /**
     * Fetches the name off the UI thread when the intent lacked it, then refreshes the toolbar on
     * the UI thread.
     */
    private void loadNotebookName() {
        new Thread(new Runnable() {
            public void run() {
                notebookName = NotebookPublishedActivity.this.getAccount().getNotebookProvider().getNotebookName(notebookGuid, true);
                NotebookPublishedActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        NotebookPublishedActivity.this.refreshToolbar();
                    }
                });
            }
        }).start();
    }



    /**
     * Each early return leaves the views unbound, so descriptionEdit and permissionSpinner stay
     * null; onSaveInstanceState() checks for that.
     */
    private void init(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            notebookGuid = intent.getStringExtra("EXTRA_NOTEBOOK_GUID");
            notebookName = intent.getStringExtra("EXTRA_NOTEBOOK_NAME");
        }
        // The layout is set before the checks, so it is in place on the error paths too.
        setContentView(R.layout.notebook_publish_activity);
        // Without a GUID no session can be built, so only the init error dialog is shown and
        // nothing else is set up.
        if (TextUtils.isEmpty(notebookGuid)) {
            betterShowDialog(DIALOG_INIT_ERROR);
            return;
        }

        if (AppHelper.isNetworkUnreachable(this)) {
            betterShowDialog(DIALOG_OFFLINE);
            return;
        }

        if (notebookName == null)
            loadNotebookName();

        unpublishButton = findViewById(R.id.unpublish_button);
        unpublishButton.setVisibility(View.VISIBLE);
        unpublishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                betterShowDialog(DIALOG_CONFIRM_UNPUBLISH);
            }
        });

        permissionSpinner = findViewById(R.id.viewPermissions);
        permissionSpinner.setOnPermissionSelectedListener(new PermissionsSpinner.PermissionSelectedListener() {
            @Override
            public void onPermissionSelected(NotebookPrivilege permission, PermissionType type) {
                privilege = permission;
            }
        });

        descriptionEdit = findViewById(R.id.description);
        // The keyboard starts hidden even though the description field is on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // On a restart the user's text and spinner position come back from the Bundle. If details
        // had been loaded before, the notebook is refetched without populating, so these restored
        // edits are not overwritten and no loading dialog appears; otherwise loading starts over
        // as on a first launch.
        if (savedInstanceState != null) {
            descriptionEdit.setText(savedInstanceState.getString(STATE_KEY_NOTEBOOK_DESCRIPTION));
            permissionSpinner.setSelection(savedInstanceState.getInt(STATE_KEY_NOTEBOOK_PERMISSION));
            if (savedInstanceState.getBoolean(STATE_KEY_LOADED)) {
                loaded = true;
                loadNotebook(false);
            } else {
                betterShowDialog(DIALOG_LOADING);
                loadNotebook(true);
            }
        } else {
            betterShowDialog(DIALOG_LOADING);
            loadNotebook(true);
        }
    }


    /**
     * Fetches the notebook through getPublisher() on a new thread; populate decides whether the
     * views are then filled from the result.
     */
    private void loadNotebook(final boolean populate) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    notebook = NotebookPublishedActivity.this.getPublisher().getNotebook();
                    if (populate)
                        NotebookPublishedActivity.this.populateFields();
                } catch (Exception e) {
                    // Any failure, including building the session, dismisses the loading dialog,
                    // shows a toast and finishes the activity.
                    log.error("Failed to init Notebook");
                    NotebookPublishedActivity.this.showLoadError();
                }

            }
        }).start();
    }

    /**
     * Returns false only when the description is non-empty, the notebook and its business details
     * are loaded, and both description and privilege equal the stored values. For example, stored
     * "Team docs" with an unchanged field and privilege gives false; an empty field gives true,
     * and publishNotebook2() then rejects it as EMPTY.
     */
    private boolean hasUnsavedChanges() {
        String description = descriptionEdit.getText().toString();
        if (!TextUtils.isEmpty(description) && notebook != null && notebook.getBusinessNotebook() != null && description.equals(notebook.getBusinessNotebook().getNotebookDescription())) {
            // Privilege is compared by reference, so a null privilege matches only a null stored
            // privilege.
            if (privilege == notebook.getBusinessNotebook().getPrivilege())
                return false;
        }

        return true;
    }

    @Override
    public Dialog buildDialog(final int dialogId) {
        Dialog dialog = null;
        switch (dialogId) {
            case DIALOG_INIT_ERROR:
                dialog = buildErrorDialog(getString(R.string.error_dialog_generic_title),
                        getString(R.string.notebook_share_init_error_message), getString(R.string.common_ok_button), true);
                break;

            case DIALOG_LOADING:
                log.debug("Showing Progress dialog");
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.notebook_share_progress_message));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        log.debug("Dialog cancelled, so exit");
                        finish();
                    }
                });
                dialog = progressDialog;
                break;

            case DIALOG_PUBLISH:
                log.debug("Showing Share update Progress dialog");
                // This dialog is also the progress dialog of unpublishNotebook(); cancelling it
                // finishes the activity while the worker thread carries on.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.notebook_publish_progress));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        log.debug("Dialog cancelled, so exit");
                        finish();
                    }
                });
                dialog = progressDialog;
                break;

            case DIALOG_CAN_NOT_PUBLISH:
                dialog = this.buildErrorDialog(getString(R.string.error_dialog_generic_title), getString(R.string.notebook_cannot_publish), getString(R.string.common_ok_button), true);
                break;

            case DIALOG_OFFLINE:
                log.debug("Showing Error dialog");
                dialog = this.buildErrorDialog(null, getString(R.string.notebook_share_offline_error), getString(R.string.error_dialog_close), true);
                break;

            case DIALOG_CONFIRM_UNPUBLISH:
                dialog = new ENAlertDialogBuilder(this)
                        .setTitle(R.string.unpublish_notebook_dialog_title)
                        .setMessage(R.string.unpublish_notebook_dialog_message)
                        .setPositiveButton(R.string.unpublish_notebook_confirm_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The confirm dialog always unpublishes with restricted set to
                                // false, then removes itself by the captured dialogId.
                                unpublishNotebook(false);
                                betterRemoveDialog(dialogId);
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel_label, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(dialogId);
                            }
                        })
                        .create();
                break;

            default:
                super.buildDialog(dialogId);
        }

        return dialog;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.notebook_published_screen_title);
    }

    @Override
    public void onActionBarHomeIconClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs only if a session was created; syncNow() gets its own thread so onDestroy() returns
        // without waiting for it.
        if (publisher != null) {
            new Thread(new Runnable() {
                public void run() {
                    publisher.syncNow();
                }
            }).start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_publish) {
            // When nothing changed, or the notebook is no longer published, the screen closes with
            // a no-changes toast instead of publishing.
            if (published && hasUnsavedChanges()) {
                publishNotebook2();
            } else {
                finish();
                ToastUtils.show(R.string.notebook_publish_no_changes, Toast.LENGTH_SHORT);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.trackPageView("/publish_settings");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // loaded is saved even when init() returned early; the field values only when the views
        // were bound.
        outState.putBoolean(STATE_KEY_LOADED, loaded);
        if (descriptionEdit != null && permissionSpinner != null) {
            outState.putString(STATE_KEY_NOTEBOOK_DESCRIPTION, descriptionEdit.getText().toString());
            outState.putInt(STATE_KEY_NOTEBOOK_PERMISSION, permissionSpinner.getSelectedItemPosition());
        }
    }

    protected void showLoadError() {
        // Callable from any thread, since the work is posted to the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                NotebookPublishedActivity.this.betterRemoveDialog(DIALOG_LOADING);
                ToastUtils.show(R.string.operation_failed_toast, Toast.LENGTH_LONG);
                NotebookPublishedActivity.this.finish();
            }
        });
    }

    /**
     * Double-checked creation: the unlocked null test skips the lock once the session exists, and
     * the locked test keeps two worker threads from each building one. A constructor failure
     * propagates to the caller's catch block and leaves publisher null, so a later call tries
     * again.
     */
    protected NotebookSession getPublisher() throws Exception {
        if (null == publisher) {
            synchronized (lock) {
                if (null == publisher)
                    publisher = new NotebookSession(this, getAccount(), notebookGuid, true);
            }
        }
        return publisher;
    }

    protected void populateFields() {
        runOnUiThread(new Runnable() {
            public void run() {
                BusinessNotebook bookDetails;
                // Removes every dialog first, so the loading dialog closes even when the notebook
                // has no business details; in that case the fields stay empty and loaded stays
                // false, so a restart loads and populates again.
                NotebookPublishedActivity.this.betterRemoveAllDialogs();
                if (notebook == null || (bookDetails = notebook.getBusinessNotebook()) == null)
                    return;
                EditTextUtils.setTextAndSelectToEnd(descriptionEdit, bookDetails.getNotebookDescription());
                privilege = bookDetails.getPrivilege();
                permissionSpinner.setSelectedPermission(privilege);
                loaded = true;
            }
        });
    }

    protected void unpublishNotebook(final boolean restricted) {
        // unpublishing is never reset here, because both success and failure end by finishing the
        // activity.
        if (unpublishing)
            return;

        Tracker.trackEventNoValue("sharing", "share_notebook", "share_unpublish");
        unpublishing = true;
        betterShowDialog(DIALOG_PUBLISH);

        new Thread(new Runnable() {
            public void run() {
                try {
                    // restricted is passed straight to the session; the confirm dialog passes
                    // false.
                    NotebookPublishedActivity.this.getPublisher().setRestricted(restricted);
                    NotebookPublishedActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            SyncService.requestSync(NotebookPublishedActivity.this, new SyncService.SyncOptions(false, SyncService.SyncReason.MANUAL), "auto sync after publishing to business" + this.getClass().getName());
                            NotebookPublishedActivity.this.published = false;
                            // The caller receives RESULT_OK with EXTRA_IS_PUBLISHED false, telling
                            // it the notebook is no longer published.
                            Intent result = new Intent();
                            result.putExtra("EXTRA_IS_PUBLISHED", false);
                            setResult(RESULT_OK, result);
                            NotebookPublishedActivity.this.betterRemoveAllDialogs();
                            NotebookPublishedActivity.this.finish();
                        }
                    });
                } catch (Exception ex) {
                    NotebookPublishedActivity.this.showLoadError();
                }
            }
        }).start();
    }

    @Override
    public String getGAName() {
        return "NotebookPublishedActivity";
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.notebook_published_options;
    }

}
