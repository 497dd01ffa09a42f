/*
 * Joins a shared notebook from an invite code and then opens it or reports why it could not.
 * onPreExecute shows a progress dialog that cannot be cancelled. doInBackground resolves the share
 * key, checks the notebook limit, fetches the notebook's info and links it. It then makes sure a
 * local row exists, bumps the notebook's order, requests a sync and returns an intent that opens
 * the notebook. onPostExecute runs on the main thread and passes that intent to the fragment, or
 * maps errorCode to an error dialog. errorCode is the only result state written in the background
 * and read afterwards, and onPostExecute does nothing at all once the fragment or its activity has
 * exited.
 */
package com.evernote.asynctask;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import result.ErrorCode;
import com.evernote.thrift.TException;
import result.UserInfo;
import result.AccountLimitsException;
import account3.LinkedNotebook;
import account3.Notebook;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.NotebookShareInfo;
import com.evernote.client.SyncService;
import com.evernote.messaging.RestrictionsReporter;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.NotebookLocks;
import model.codes.SharePrivilege;
import logging2.TagLogger;
import com.obnevio.scannable.R;

/**
 * An AsyncTask which gets info about a linked notebook then joins that notebook
 */
public class JoinNotebookAsyncTask extends AsyncTask<String, Void, Intent>
{
    protected static final TagLogger LOGGER = TagLogger.forClass(JoinNotebookAsyncTask.class);

    Account2 account = null;

    EvernoteFragment fragment = null;

    Dialog dialog = null;

    ProgressDialog progressDialog = null;

    /**
     * This stays null for failures that record no code: an empty invite code, an empty share key,
     * or no notebook in the fetched info. In those cases onPostExecute only dismisses the progress
     * dialog and shows no error.
     */
    ErrorCode errorCode = null;

    /**
     * This is passed through unchanged as the "ExtraThreadId" extra of the result intent.
     */
    private long threadId = -1;

    /**
     * This is attached as "NOTE_STOREURL" on the main thread, not while the intent is built in the
     * background.
     */
    private String storeUrl;

    public JoinNotebookAsyncTask(Account2 account, EvernoteFragment fragment, long threadId, String storeUrl)
    {
        this.account = account;
        this.fragment = fragment;
        this.threadId = threadId;
        this.storeUrl = storeUrl;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // The dialog cannot be cancelled by back or outside touch, so it stays up until
        // onPostExecute dismisses it.
        progressDialog = new ProgressDialog(fragment.mActivity);
        progressDialog.setMessage(fragment.mActivity.getString(R.string.linking_notebook_get_info_progress));
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Intent doInBackground(String... params)
    {
        // Only the first argument is read. Calling execute with no arguments would throw here.
        final String inviteCode = params[0];
        if (TextUtils.isEmpty(inviteCode)) {
            // Won't be able to link notebook without a key
            return null;
        }
        String shareKey = account.sharingHelper().getShareKey(inviteCode);

        if (TextUtils.isEmpty(shareKey)) {
            return null;
        }

        try {

            // The limit is checked before any network call. For example, 250 notebooks against a
            // maximum of 250 fails at once with LIMIT_REACHED.
            if (account.getNotebookProvider().getNotebookCount() >= account.getAccountInfo().getNotebookMax()) {
                errorCode = ErrorCode.LIMIT_REACHED;
                return null;
            }

            EvernoteSession clientSession = EvernoteService.getSession2(fragment.mActivity, account.getAccountInfo());
            NotebookShareInfo linkedNotebookInfo = clientSession.getLinkedNotebookInfo(shareKey, inviteCode);
            Notebook nbInfo = linkedNotebookInfo.notebook;
            String linkedNotebookGuid = linkedNotebookInfo.linkedNotebook.getGuid();
            // When the fetched info has no notebook, this block is skipped and the method returns
            // null without setting errorCode.
            if (nbInfo != null) {
                // Join the shared notebook
                final LinkedNotebook newNb = clientSession.linkSharedNotebook(linkedNotebookInfo.linkedNotebook);
                // Both conditions are needed because a personal account and a personal notebook
                // could both report business id 0. Only a positive, matching id takes the business
                // path. Every other notebook is synced with META privilege.
                if (newNb.getBusinessId() == account.getAccountInfo().getBusinessId() &&
                        account.getAccountInfo().getBusinessId() > 0) {
                    // This is a business notebook
                    try {
                        // The per-GUID lock is held across the lookup and the add, so the check
                        // and the insert happen together with respect to other holders of the same
                        // lock. The finally block releases it even if the add throws.
                        NotebookLocks.getInstance().lock(linkedNotebookGuid);
                        if (account.getNotebookProvider().getSharedNotebook(linkedNotebookGuid) == null) {
                            LOGGER.debug("Adding business notebook row since sync didn't add it yet.", (Throwable) null);
                            SyncService.addBusinessLinkedNotebook(account, linkedNotebookInfo.linkedNotebook, clientSession, true);
                        }
                    } finally {
                        NotebookLocks.getInstance().unlock(linkedNotebookGuid);
                    }
                } else {
                    SyncService.syncLinkedNotebook(account, newNb, clientSession, SharePrivilege.META);
                }

                account.getNotebookProvider().setNotebookOrder(newNb.getGuid(), true, System.currentTimeMillis());

                SyncService.requestSync(fragment.mActivity, null, "linkNotebook," + getClass().getName());

                // The intent is built from the GUID in the fetched info, the same one used for the
                // lock and the lookup above. The order update uses newNb's GUID.
                return account.getNotebookProvider().getNotebookIntent(linkedNotebookGuid, true).
                        putExtra("ExtraThreadId", threadId).
                        putExtra("EXTRA_JUST_JOINED", true);
            }
        } catch (AccountLimitsException ue) {
            errorCode = ue.getErrorCode();
            LOGGER.warn("Failed to retrieve notebook", ue);
        } catch (TException ue) {
            errorCode = ErrorCode.UNKNOWN;
            LOGGER.warn("Failed to retrieve notebook", ue);
        } catch (UserInfo e) {
            errorCode = e.getErrorCode();
            LOGGER.warn("Failed to retrieve notebook", e);
        } catch (Exception e) {
            errorCode = ErrorCode.UNKNOWN;
            LOGGER.warn("Failed to retrieve notebook", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Intent data)
    {
        // Check state - the user may have closed this window in the meantime
        if (!fragment.mbIsExited &&
                fragment.mActivity != null &&
                !((EvernoteFragmentActivity) fragment.mActivity).isExited()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (data != null) {
                // A missing restrictions extra is reported as -1.
                RestrictionsReporter.report(data.getIntExtra("LINKED_NB_RESTRICTIONS", -1));
                data.putExtra("NOTE_STOREURL", storeUrl);
                fragment.handleFragmentAction(data, -1);
            } else {
                // This is the generic message. It is kept for any code not matched below, and
                // UNKNOWN replaces it only when the network is unreachable.
                String errorMsg = fragment.mActivity.getString(R.string.linking_notebook_failed_to_retrieve);
                if (errorCode != null) {
                    if (errorCode == ErrorCode.INVALID_AUTH) {
                        errorMsg = fragment.mActivity.getString(R.string.linking_notebook_invalid_auth_error);
                    } else if (errorCode == ErrorCode.PERMISSION_DENIED) {
                        errorMsg = fragment.mActivity.getString(R.string.linking_notebook_permission_denied);
                    } else if (errorCode == ErrorCode.LIMIT_REACHED) {
                        errorMsg = fragment.mActivity.getString(R.string.max_notebooks_msg);
                    } else if (errorCode == ErrorCode.UNKNOWN) {
                        if (NetworkUtils.isNetworkUnreachable(fragment.mActivity)) {
                            errorMsg = fragment.mActivity.getString(R.string.linking_notebook_failed_to_retrieve_no_network);
                        }
                    }
                    // The dialog is kept in a field because the click listener dismisses it
                    // through the outer instance, not through the DialogInterface it is given.
                    dialog = new AlertDialog.Builder(fragment.mActivity).setTitle(R.string.error).setMessage(errorMsg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            JoinNotebookAsyncTask.this.dialog.dismiss();
                        }
                    }).create();
                    dialog.show();
                }
            }
        }
    }
}
