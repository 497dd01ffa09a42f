/*
 * Shows and handles the dialogs for creating or renaming a notebook, checks notebook count limits,
 * and saves the result. createNotebookDialog builds a CreateNotebookDialog wired to a
 * NotebookCallbacks. On submit, the callbacks post a SubmitTask to the main-thread handler, which
 * runs submitNotebook to validate the name and then either hands it to a NotebookSaver or shows an
 * error dialog from buildErrorDialog. Afterwards the task closes the dialog, hides the progress
 * bar, sets offline-notebook upsell preferences and, for an existing notebook, broadcasts a
 * rename.
 */
package com.evernote.ui.notebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.PrefKeys;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.gtm.tests.OfflineNotebooksTest;
import com.evernote.ui.CreateNotebookDialog;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.DialogHelper;
import com.evernote.util.ServiceLocator;

import account2.ServiceLevel;
import logging2.TagLogger;
import app.scan.ScannableIntentKt;
import com.evernote.R;

import java.util.regex.Pattern;

public class NotebookDialogManager {

    protected static final TagLogger logger = TagLogger.forTag(NotebookDialogManager.class.getSimpleName());
    /**
     * Default saver used by createDefaultNotebookDialog. It packs the account and every notebook
     * field into a save-notebook intent and enqueues it to EvernoteService rather than saving
     * directly.
     */
    private final static NotebookSaver saveNotebookListener = (account, notebookGuid, name, stack, isBusiness, isLinked, isOffline, businessGuid) -> {
        final Intent saveIntent = new Intent("com.obnevio.scannable.action.SAVE_NOTEBOOK");
        ServiceLocator.accountManager().putAccountIntentExtra(saveIntent, account);
        saveIntent.putExtra("guid", notebookGuid);
        saveIntent.putExtra("name", name);
        saveIntent.putExtra("stack", stack);
        saveIntent.putExtra("is_business", isBusiness);
        saveIntent.putExtra("is_linked", isLinked);
        saveIntent.putExtra("offline", isOffline);
        // A non-empty businessGuid wins. Otherwise the workspace is looked up only for an existing
        // (non-null guid) business notebook, and the extra is omitted when that lookup returns
        // null, so a new business notebook without businessGuid carries no workspace.
        if (!TextUtils.isEmpty(businessGuid)) {
            saveIntent.putExtra("workspace", businessGuid);

        } else {
            if (notebookGuid != null && isBusiness) {
                String workspaceGuid = account.getNotebookProvider().getWorkspaceGuid(notebookGuid);
                if (workspaceGuid != null) {
                    saveIntent.putExtra("workspace", workspaceGuid);
                }
            }
        }
        EvernoteService.enqueueIntent(saveIntent);
    };

    Account2 account;
    EvernoteFragment fragment;
    Activity activity;
    /**
     * Bound to the main looper, so each SubmitTask posted by NotebookCallbacks.submit is queued to
     * run on the UI thread.
     */
    Handler handler;

    /**
     * Set in the constructor to the inverse of account.isExpired(). It turns on live validation in
     * the create dialog, and in submitNotebook it refuses saves for business accounts unless the
     * notebook is created as linked.
     */
    private boolean restricted = false;

    /**
     * Builds an alert with only an OK button, which just dismisses it. dialogStyle 0 gives the
     * notebook title and any other value gives the stack title; errorType picks the message. Stack
     * style has no case 0, so (1, 0) yields a stack title with no message, and an errorType
     * outside 0 to 3 also leaves the message unset.
     */
    static public Dialog buildErrorDialog(Activity activity, int dialogStyle, int errorType) {
        AlertDialog.Builder builder = DialogHelper.createPaddedAlertDialogBuilder(activity);

        builder.setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        if (dialogStyle == 0) {
            builder.setTitle(R.string.notebook_name_invalid_title);
            switch (errorType) {
                case 0:
                    builder.setMessage(R.string.blank_nb_msg);
                    break;
                case 1:
                    builder.setMessage(R.string.notebook_name_in_use_message);
                    break;
                case 2:
                    builder.setMessage(R.string.notebook_name_invalid_message);
                    break;
                case 3:
                    builder.setMessage(R.string.notebook_create_restricted_message);
                    break;
                default:
                    break;
            }
        } else {
            builder.setTitle(R.string.stack_name_invalid_title);
            switch (errorType) {
                case 1:
                    builder.setMessage(R.string.stack_name_in_use_message);
                    break;
                case 2:
                    builder.setMessage(R.string.stack_name_invalid_message);
                    break;
                case 3:
                    builder.setMessage(R.string.stack_create_restricted_message);
                    break;
                default:
                    break;
            }
        }
        return builder.create();
    }

    public NotebookDialogManager(EvernoteFragment fragment, Account2 account) {
        this.account = account;
        this.fragment = fragment;
        this.activity = fragment.mActivity;
        this.handler = new Handler(Looper.getMainLooper());
        restricted = !this.account.isExpired();
    }

    /**
     * Returns true only after posting dialog 85 to the UI thread; false lets creation proceed.
     * Each of these returns false: a logged-out account, a failed count query, or a personal count
     * under the max (checked only when dialogIfNotOK is true). For example, 10 notebooks against a
     * max of 250 returns false at that check.
     */
    public boolean checkLimits(boolean dialogIfNotOK, boolean businessNotebook) {
        if (!account.isSyncReady()) {
            logger.warn("user logged out");
            return false;
        }
        if (dialogIfNotOK) {
            int nbCount;
            try {
                nbCount = account.getNotebookProvider().getNotebookCount();
            } catch (Exception e) {
                return false;
            }
            if (nbCount < account.getAccountInfo().getNotebookMax()) {
                return false;
            }
        }
        // With dialogIfNotOK false this is the only count check, so any request that is not a
        // business notebook of a business user reaches the dialog below.
        if (account.getAccountInfo().isBusinessUser() && businessNotebook
                && account.getNotebookProvider().getBusinessNotebookCount() < account.getAccountInfo().getBusinessNotebookLimit()) {
            return false;
        }
        // A limit was reached; show the dialog for it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.betterShowDialog(85);
            }
        });
        return true;
    }

    /**
     * For a default-notebook dialog the list item is dropped (null), so the dialog starts without
     * an existing notebook; otherwise the item is the notebook being edited. Results come back
     * through a new NotebookCallbacks bound to the given listener and saver.
     */
    public Dialog createNotebookDialog(final String url, final boolean forDefaultNotebook, final NotebookListDao.NotebookListItem notebookList, final NameListener listener, @NonNull final NotebookSaver saver) {
        NotebookListDao.NotebookListItem nb = (forDefaultNotebook) ? null : notebookList;
        return new CreateNotebookDialog(fragment.mActivity, account, CreateNotebookDialog.Host.NOTEBOOK_LIST_FRAGMENT)
                .setFragment(fragment)
                .setPendingUrl(url)
                .setNotebookListMode(forDefaultNotebook)
                .setNotebook(nb)
                .setLiveValidation(restricted)
                .create(new NotebookCallbacks(this, forDefaultNotebook, listener, saver));
    }

    public Dialog createDefaultNotebookDialog(final boolean showMessage, final NotebookListDao.NotebookListItem notebookList, final NameListener listener) {
        return createNotebookDialog(null, showMessage, notebookList, listener, saveNotebookListener);
    }

    public void showErrorDialog(int dialogStyle, int errorType) {
        if (!fragment.isAttachedToActivity()) {
            return;
        }

        Dialog errorDialog = buildErrorDialog(activity, dialogStyle, errorType);
        errorDialog.show();
    }

    /**
     * Returns true only when the saver was called. Checks run in this order: empty (0), over 100
     * chars (1), pattern (2), unchanged name (no dialog, false), then a name in use (1, the
     * dialog's nameExists comes as isBusinessAccount) unless the notebook is shared.
     */
    protected boolean submitNotebook(final String businessGuid, final NotebookListDao.NotebookListItem notebookList, final String notebookName, final boolean isDefault, final boolean isBusinessAccount, final boolean isBizNotebook, boolean createAsLinked, final boolean isOffline, final NameListener listener, @NonNull final NotebookSaver saver) {
        final String oldName;
        final String guid;
        final String stack;

        // A default-notebook request or a null item leaves oldName, guid and stack null. The saver
        // then gets a null guid, and the unchanged-name check below cannot match.
        if (notebookList != null && !isDefault) {
            oldName = notebookList.name;
            stack = notebookList.stack;
            guid = notebookList.guid;
        } else {
            oldName = null;
            guid = null;
            stack = null;
        }

        int dialogErrorType = -1;
        if (TextUtils.isEmpty(notebookName)) {
            dialogErrorType = 0;
        } else if (notebookName.length() > 100) {
            dialogErrorType = 1;
        } else if (!Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$").matcher(notebookName).matches()) {
            dialogErrorType = 2;
        } else if (notebookName.equals(oldName)) {
            // Name unchanged: nothing to save.
        } else {
            // A restricted business account is refused with error 1 here unless the notebook is
            // created as linked; nothing is saved.
            if (restricted && isBusinessAccount && !createAsLinked) {
                dialogErrorType = 1;
            } else {
                saver.saveNotebook(account, guid, notebookName, stack, isBizNotebook, createAsLinked, isOffline, businessGuid);
                // The name listener fires only for default-notebook requests, and only after the
                // saver has been called.
                if (isDefault && listener != null) {
                    listener.onNameChosen(notebookName, isBizNotebook);
                }
                return true;
            }
        }
        // A value of -1 here means the unchanged-name case, which returns false without a dialog.
        // Every error dialog uses the notebook style 0.
        if (dialogErrorType != -1) {
            showErrorDialog(0, dialogErrorType);
        }
        return false;
    }

    public interface NameListener {
        public void onNameChosen(String name, boolean isBizNotebook);
    }

    public interface NotebookSaver {
        public void saveNotebook(Account2 account, String guid, String name, String stack, boolean isBizNotebook, boolean createAsLinked, boolean isOffline, final String businessGuid);
    }

    /**
     * Connects CreateNotebookDialog to this manager. submit defers to a SubmitTask on the main
     * handler, confirm runs checkLimits, and the other callbacks drive the fragment's progress bar
     * and dialog removal. As an inner class it uses the outer manager's handler and fragment
     * directly.
     */
    class NotebookCallbacks implements CreateNotebookDialog.NotebookCreateCallback {

        final NotebookDialogManager dialog;
        final boolean defaultNotebook;
        final NameListener nameListener;
        final NotebookSaver saver;

        NotebookCallbacks(final NotebookDialogManager dialog, boolean defaultNotebook, final NameListener nameListener, @NonNull final NotebookSaver saver) {
            this.dialog = dialog;
            this.defaultNotebook = defaultNotebook;
            this.nameListener = nameListener;
            this.saver = saver;
        }

        @Override
        public void submit(final NotebookListDao.NotebookListItem notebook, final String dropboxConfigGuid, final String oldName, final boolean isDefaultNotebook, final boolean isBusinessAccount, final boolean isBizNotebook, final boolean createAsLinked, final boolean isOffline) {
            handler.post(new SubmitTask(this, dropboxConfigGuid, notebook, oldName, isDefaultNotebook, isBusinessAccount, isBizNotebook, createAsLinked, isOffline));
        }

        @Override
        public boolean confirm(boolean checkCount, boolean businessNotebook) {
            return dialog.checkLimits(checkCount, businessNotebook);
        }

        @Override
        public void setProcessing(final boolean show) {
            if (fragment.isAttachedToActivity()) {
                fragment.setProgressBarVisibility(show);
            }
        }

        @Override
        public void onFinished(boolean isDefaultNotebook) {
            // Chooses the dialog to remove from the defaultNotebook value captured at
            // construction, not from the isDefaultNotebook argument: 81 for a default-notebook
            // dialog, 78 otherwise.
            if (defaultNotebook) {
                fragment.betterRemoveDialog(81);
            } else {
                fragment.betterRemoveDialog(78);
            }
        }


        class SubmitTask implements Runnable {

            final NotebookCallbacks callbacks;
            final String dropboxConfigGuid;
            final NotebookListDao.NotebookListItem notebook;
            final String oldName;
            final boolean isDefaultNotebook;
            final boolean isBusinessAccount;
            final boolean isBizNotebook;
            final boolean createAsLinked;
            final boolean isOffline;

            SubmitTask(NotebookCallbacks callbacks, String dropboxConfigGuid, NotebookListDao.NotebookListItem notebook, String oldName, boolean isDefaultNotebook, boolean isBusinessAccount, boolean isBizNotebook, boolean createAsLinked, boolean isOffline) {
                this.callbacks = callbacks;
                this.dropboxConfigGuid = dropboxConfigGuid;
                this.notebook = notebook;
                this.oldName = oldName;
                this.isDefaultNotebook = isDefaultNotebook;
                this.isBusinessAccount = isBusinessAccount;
                this.isBizNotebook = isBizNotebook;
                this.createAsLinked = createAsLinked;
                this.isOffline = isOffline;
            }

            @Override
            public void run() {
                // Steps run in a fixed order: submit the name, remove the create dialog, hide the
                // progress bar, set the preferences, then send the rename broadcast.
                final boolean result;
                try {
                    result = callbacks.dialog.submitNotebook(dropboxConfigGuid, notebook, oldName, isDefaultNotebook, isBusinessAccount, isBizNotebook, createAsLinked, isOffline, callbacks.nameListener, callbacks.saver);
                } catch (Throwable th) {
                    callbacks.onFinished(isDefaultNotebook);
                    callbacks.setProcessing(false);
                    if (OfflineNotebooksTest.isPromptAfterCreation()) {
                        logger.debug("submitNotebook - flagging for showing offline notebook dialog after creation");
                        PrefKeys.showOfflineNotebookUpsell.setValue(true);
                    } else {
                        if (callbacks.dialog.account.getAccountInfo().getServiceLevel() == ServiceLevel.BASIC) {
                            boolean bizNotebook = isBizNotebook;
                        }
                        if (OfflineNotebooksTest.isPromptAfterCreation()) {
                            PrefKeys.showOfflineNotebookUpsell.setValue(true);
                        }
                    }

                    if (notebook != null && callbacks.dialog.activity != null) {
                        Intent notebook2 = new Intent("com.obnevio.scannable.action.NOTEBOOK_RENAMED");
                        notebook2.putExtra("notebook_guid", notebook.guid);
                        notebook2.putExtra("notebook_new_name", oldName);
                        ScannableIntentKt.sendScannableOrderedBroadcast(callbacks.dialog.activity, notebook2);
                    }
                    throw th;
                }
                callbacks.onFinished(isDefaultNotebook);
                callbacks.setProcessing(false);

                if (OfflineNotebooksTest.isPromptAfterCreation()) {
                    logger.debug("submitNotebook - flagging for showing offline notebook dialog after creation");
                    PrefKeys.showOfflineNotebookUpsell.setValue(true);
                } else {
                    // The third-notebook flag is set only for a basic-level account that just
                    // saved a personal notebook, has not seen the upsell, and now holds at least 3
                    // notebooks. For example, a basic user saving a third personal notebook sets
                    // it; a second one does not.
                    if (callbacks.dialog.account.getAccountInfo().getServiceLevel() == ServiceLevel.BASIC && !isBizNotebook && result &&
                            !PrefKeys.offlineNotebooksUpsellSeen.getValue() &&
                            callbacks.dialog.account.getNotebookProvider().getNotebookCount() >= 3) {
                        logger.debug("submitNotebook - flagging for showing offline notebook upsell dialog");
                        PrefKeys.offlineNotebooksUpsellActivatedFor3rdNb.setValue(true);
                    } else if (OfflineNotebooksTest.isPromptAfterCreation()) {
                        PrefKeys.showOfflineNotebookUpsell.setValue(true);
                    }
                }

                // Sent only for an existing notebook, whether or not the save happened. The
                // submitted name (the oldName field, which was passed to submitNotebook as
                // notebookName) goes out as notebook_new_name.
                if (notebook != null && callbacks.dialog.activity != null) {
                    Intent notebook2 = new Intent("com.obnevio.scannable.action.NOTEBOOK_RENAMED");
                    notebook2.putExtra("notebook_guid", notebook.guid);
                    notebook2.putExtra("notebook_new_name", oldName);
                    ScannableIntentKt.sendScannableOrderedBroadcast(callbacks.dialog.activity, notebook2);
                }
            }
        }
    }

}
