/*
 * Decides, before a single note is moved, whether the user should be warned, then builds the
 * MoveRequest that MoveNoteAsyncTask runs. doInBackgroundWork resolves the target notebook's
 * current guid under an UpdateGuidFetcher lock, loads the linked notebook records and reads the
 * note's share flags. It then compares source and target notebook types and share counts to set
 * PreCheckResult.shouldWarn. The fields it fills are the state that
 * getMoveNotePreCheckerBridgerHelper copies into the request. Outside legacy mode onPostExecute
 * only hides progress; in legacy mode it shows an error toast or a confirmation dialog, or starts
 * the move directly.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.R;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.Account2;
import com.evernote.provider.NotebookUtil;
import com.evernote.ui.helper.ActivityRequestHandler;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.ReminderUtil;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.UpdateGuidFetcher;
import app.component.ComponentFinder;
import logging2.TagLogger;

public class MoveNotePreCheckAsyncTask extends AsyncTask<Void, Void, MoveNotePreCheckAsyncTask.PreCheckResult> {

    /**
     * True only when neither notebook is linked and both accounts are equal; it becomes the
     * request's localOnly flag.
     */
    private boolean sameAccount;

    /**
     * Set when both notebooks belong to the same business and that business is the one of both
     * accounts.
     */
    private boolean sameBusinessNotebook = false;

    private String newGuid;

    private Exception exception;

    private Context context;
    private Account2 account;
    private Account2 targetAccount;
    private String noteGuid;
    private String sourceNotebookGuid;
    private boolean sourceLinked;
    private String targetNotebookGuid;
    private boolean targetLinked;
    protected ActivityRequestHandler progressListener;
    private String oldNotebookName;
    private String newNotebookName;
    private String sourceNotebookName;

    /**
     * Only in legacy mode does onPostExecute act on the result; it stays false until
     * runInLegacyMode sets it.
     */
    private boolean legacyMode;
    private NotebookUtil.NotebookRecord sourceNotebook = null;
    private NotebookUtil.NotebookRecord targetNotebook = null;
    /**
     * Filled by ReminderUtil.fillReminderStatus with three flags for the note; index 0 feeds
     * hasPersonalShares and any set flag makes hasShares true.
     */
    private boolean[] shareFlags;
    private boolean hasShares;
    private boolean hasPersonalShares;
    private String targetNotebookTypeName;


    private PluralFormatter pluralStrings;


    /**
     * Outcome of the check: whether to warn and the display name of the target notebook's type.
     */
    public static class PreCheckResult {
        public boolean shouldWarn;
        public String notebookTypeName;
    }


    public MoveNotePreCheckAsyncTask(Context context,
                                     @NonNull Account2 account,
                                     @NonNull Account2 targetAccount,
                                     String noteGuid,
                                     String sourceNotebookGuid,
                                     boolean sourceLinked,
                                     String targetNotebookGuid,
                                     boolean targetLinked,
                                     ActivityRequestHandler progressListener,
                                     String oldNotebookName,
                                     String newNotebookName,
                                     String sourceNotebookName) {

        this.shareFlags = new boolean[3];
        // Read from a fresh array, so hasPersonalShares is false until doInBackgroundWork reads
        // the real flags.
        this.hasPersonalShares = shareFlags[0];

        this.context = context;
        this.account = account;
        // A null target account falls back to the source account, so the lookups below need no
        // null check.
        this.targetAccount = targetAccount != null ? targetAccount : account;
        this.noteGuid = noteGuid;
        this.sourceNotebookGuid = sourceNotebookGuid;
        this.sourceLinked = sourceLinked;
        this.targetNotebookGuid = targetNotebookGuid;
        this.targetLinked = targetLinked;
        this.progressListener = progressListener;

        this.oldNotebookName = oldNotebookName;
        this.newNotebookName = newNotebookName;
        this.sourceNotebookName = sourceNotebookName;

        // The plural formatter is looked up once, on the thread that creates the task, and used
        // later for the warning dialog texts.
        this.pluralStrings = ComponentFinder.INSTANCE.getFromContext(context, PluralFormatterProvider.class).getFormatter();
    }

    /**
     * A null record counts as personal, and unlinked notebooks keep null because only linked ones
     * are loaded; a non-zero businessId means business, and any other record is linked.
     */
    private NotebookUtil.NotebookType getNotebookType(NotebookUtil.NotebookRecord notebook) {
        if (notebook == null) {
            return NotebookUtil.NotebookType.PERSONAL;
        } else if (notebook.businessId != 0) {
            return NotebookUtil.NotebookType.BUSINESS;
        } else {
            return NotebookUtil.NotebookType.LINKED;
        }
    }

    /**
     * Uses the same three-way split as getNotebookType but returns display strings, with the null
     * case mapped to the unsynced-notebook title.
     */
    private String getNotebookTypeString(NotebookUtil.NotebookRecord notebook) {
        if (notebook == null) {
            return context.getString(R.string.title_name_unsynced_notebookbook);
        } else if (notebook.businessId != 0) {
            return context.getString(R.string.notebook_type_business);
        } else {
            return context.getString(R.string.notebook_type_joined);
        }
    }

    public boolean backgroundWorkCompletedSuccessfully() {
        return exception == null;
    }

    public PreCheckResult doInBackgroundWork() {
        LOG.debug("Starting note move... Figuring out if the user should be warned against the move.");
        boolean shouldWarn = false;

        try {
            // The target guid is resolved first so that the lock, the target record lookup and the
            // request built later all use the current guid.
            newGuid = UpdateGuidFetcher.getInstance().fetchUpdateGuid(targetAccount, targetNotebookGuid);

            UpdateGuidFetcher.getInstance().lock2(newGuid);

            // Any linked side makes this false, which sends MoveNoteAsyncTask down its path that
            // builds a new note through NoteDraft.
            sameAccount = !sourceLinked && !targetLinked && account.equals(targetAccount);

            ReminderUtil.fillReminderStatus(account, this.shareFlags, noteGuid, sourceLinked);
            // The non-short-circuit OR evaluates all three flags; any one being true makes
            // hasShares true.
            hasShares = shareFlags[0] | shareFlags[1] | shareFlags[2];
            hasPersonalShares = shareFlags[0];
            if (sourceLinked) {
                sourceNotebook = account.getNotebookProvider().getNotebookInfo(sourceNotebookGuid);
            }

            if (targetLinked) {
                targetNotebook = targetAccount.getNotebookProvider().getNotebookInfo(newGuid);
            }

            // A move within the user's own business sets sameBusinessNotebook: both records need
            // the same non-zero businessId, and it must equal the businessId of both accounts.
            if (sourceLinked && targetLinked) {
                if (sourceNotebook.businessId != 0 && targetNotebook.businessId != 0 && sourceNotebook.businessId == targetNotebook.businessId) {
                    if (sourceNotebook.businessId == account.getAccountInfo().getBusinessId() && sourceNotebook.businessId == targetAccount.getAccountInfo().getBusinessId()) {
                        // move business notebook to business notebook of the same business.
                        sameBusinessNotebook = true;
                    }
                }
            }

            NotebookUtil.NotebookType from = getNotebookType(sourceNotebook);
            NotebookUtil.NotebookType to = getNotebookType(targetNotebook);

            // Computed whether or not a warning is needed, so the result carries a type name
            // either way.
            targetNotebookTypeName = getNotebookTypeString(targetNotebook);

            // shares allowed on the source notebook before a warning is shown
            int length = 0;
            // Personal notes warn only when they move to another type and have share rows; linked
            // and business sources warn when the target differs in type or owner, and allow one
            // share recipient before the later count check warns.
            switch (from) {
                case PERSONAL:
                    if (from != to) {
                        // The left join keeps shares whose recipient has no identity row; a single
                        // result row is enough to warn.
                        String sql = SQLiteQueryBuilder.buildQueryString(false,
                                "shared_notes LEFT JOIN identities " +
                                "ON shared_notes.recipient_identity=identities.identity_id",
                                new String[]{"privilege"},
                                "shared_notes.note_guid=?", null, null, null, null);
                        SQLiteDatabase database = account.getDatabaseHelper().getWritableDatabase();
                        Cursor sharePrivCursor = null;
                        try {
                            sharePrivCursor = database.rawQuery(sql, new String[]{noteGuid});
                            // The loop body runs at most once: the first row sets shouldWarn and
                            // breaks out.
                            if (sharePrivCursor != null && sharePrivCursor.getCount() > 0) {
                                while (sharePrivCursor.moveToNext()) {
                                    shouldWarn = true;
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            LOG.error("Error querying share note privilege", e);
                            // The error is logged and rethrown so the outer catch records it and
                            // the check ends as failed.
                            throw e;
                        } finally {
                            if (sharePrivCursor != null) sharePrivCursor.close();
                        }
                    }
                    break;
                case LINKED:
                    // from == to is tested first, so both records are linked and non-null whenever
                    // userName is compared.
                    shouldWarn = !((from == to) && sourceNotebook.userName.equals(targetNotebook.userName));
                    length = 1;
                    break;
                case BUSINESS:
                    // The same pattern for business: no warning only when the target is also
                    // business with the same businessId.
                    shouldWarn = !((from == to) && sourceNotebook.businessId == targetNotebook.businessId);
                    length = 1;
                    break;
            }

            if (!shouldWarn) {
                // Example: a linked source with one recipient gives 1 > 1, so no warning; with two
                // recipients 2 > 1 warns. A personal source warns with any recipient, since its
                // allowance is 0.
                shouldWarn = account.getNotebookProvider().getShareRecipients(sourceNotebookGuid).size() > length;
            }
        } catch (Exception ex) {
            LOG.error("Failed to find out more information about the source & target notebooks", ex);
            SystemUtils.reportException(ex);
            exception = ex;
        } finally {
            try {
                // Release errors are swallowed so they cannot replace an exception already stored.
                UpdateGuidFetcher.getInstance().unlock(newGuid);
            } catch (Exception e) {
                // no handle.
            }
        }

        // A result is built even after a failure, holding the values reached so far; onPostExecute
        // looks at exception before shouldWarn.
        PreCheckResult result = new PreCheckResult();
        result.shouldWarn = shouldWarn;
        result.notebookTypeName = targetNotebookTypeName;
        return result;
    }

    /**
     * Arguments are matched by position against MoveRequest's constructor: sourceNotebookName
     * fills trackingSource, newGuid fills newNotebookGuid, sameAccount fills localOnly,
     * sameBusinessNotebook fills sameAccount, hasShares fills syncFlag and hasPersonalShares fills
     * refreshUi.
     */
    public MoveNoteAsyncTask.MoveRequest getMoveNotePreCheckerBridgerHelper() {
        return new MoveNoteAsyncTask.MoveRequest(
                context,
                account,
                targetAccount,
                noteGuid,
                sourceNotebookGuid,
                sourceLinked,
                targetNotebookGuid,
                targetLinked,
                progressListener,
                oldNotebookName,
                newNotebookName,
                sourceNotebookName,
                exception,
                newGuid,
                sameAccount,
                sameBusinessNotebook,
                sourceNotebook,
                targetNotebook,
                hasShares,
                hasPersonalShares);
    }

    @Override
    protected void onCancelled() {
        if (progressListener != null) {
            progressListener.hideProgress();
        }
    }

    @Override
    protected void onPreExecute() {
        // Progress is shown on the UI thread before the background check starts.
        super.onPreExecute();
        if (progressListener != null) {
            progressListener.showProgress();
        }
    }

    public void runInLegacyMode(
            boolean legacyMode) {
        // The flag is read only in onPostExecute, so setting it before the task finishes decides
        // what happens after the check.
        this.legacyMode = legacyMode;
    }

    @Override
    protected PreCheckResult doInBackground(Void... params) {
        return doInBackgroundWork();
    }

    @Override
    protected void onPostExecute(PreCheckResult result) {
        // Outside legacy mode no toast, dialog or move task is started here; only progress is
        // hidden.
        if (!legacyMode) {
            LOG.debug("onPostExecute - not in legacy mode; returning now");
            if (progressListener != null) {
                progressListener.hideProgress();
            }

            return;
        }

        if (exception != null) {
            LOG.error("Move note failed... Failed to find out about the source & target notebooks", exception);

            if (AppHelper.isNetworkUnreachable(context)) {
                ToastUtils.showText(context.getResources().getString(R.string.move_note_error_desc_network_error), Toast.LENGTH_LONG);
            } else {
                ToastUtils.showText(context.getResources().getString(R.string.move_note_error_desc_common), Toast.LENGTH_LONG);
            }
            if (progressListener != null) {
                progressListener.hideProgress();
            }

        } else if (result.shouldWarn) {
            // The dialog title, message and confirm button are plural strings formatted for a
            // count of one note.
            new ENAlertDialogBuilder(context)
                    .setTitle(pluralStrings.format(R.string.move_notes_warning_title,
                            "N", Integer.toString(1)))
                    .setMessage(pluralStrings.format(
                            R.string.move_notes_warning_message,
                            "N", Integer.toString(1)))
                    .setPositiveButton(pluralStrings.format(
                            R.string.move_notes_warning_confirm_button,
                            "N", Integer.toString(1)),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming builds the request from the fields filled by the
                                    // check and runs the move on the thread pool, showing progress
                                    // again until the move task hides it.
                                    new MoveNoteAsyncTask(MoveNotePreCheckAsyncTask.this.getMoveNotePreCheckerBridgerHelper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                                    if (progressListener != null) {
                                        progressListener.showProgress();
                                    }
                                }
                            })
                    .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel reuses onCancelled, which only hides progress.
                            onCancelled();
                        }
                    })
                    .create()
                    .show();
            // Progress is hidden as soon as the dialog is shown, since show() returns without
            // waiting for the user's choice.
            if (progressListener != null) {
                progressListener.hideProgress();
            }

        } else {
            // Without a warning the move starts at once and progress stays visible;
            // MoveNoteAsyncTask hides it when it finishes.
            new MoveNoteAsyncTask(getMoveNotePreCheckerBridgerHelper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }


    /**
     * Logger tagged with this class's simple name; the check and onPostExecute write their
     * failures to it.
     */
    protected static final TagLogger LOG = TagLogger.forTag(MoveNotePreCheckAsyncTask.class.getSimpleName());

}
