/*
 * Base for tasks that act on several notes at once, showing ProgressAsyncTask's dialog and
 * producing a MultiNoteResult. The result tracks the account, the operation, a total count and
 * lists of processed and skipped guids. Its makeSnackbar turns these into a plural-aware message
 * whose template comes from getPlurrTemplateForMode. Subclasses can add an action button through
 * the label and listener hooks. executeMultiNoteTask runs the task on the shared thread pool
 * instead of AsyncTask's default serial executor.
 */
package com.evernote.asynctask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import com.google.android.material.snackbar.Snackbar;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.Account2;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import app.component.ComponentFinder;
import com.evernote.R;
import logging2.TagLogger;

public abstract class MultiNoteAsyncTask
        extends ProgressAsyncTask< Void , Void , MultiNoteAsyncTask.MultiNoteResult > {

    protected static final TagLogger multiNoteLogger = TagLogger.forTag(MultiNoteAsyncTask.class.getSimpleName());

    public enum MultiNoteOperation {

        CREATE_HOME_SHORTCUTS,
        CREATE_SHORTCUTS,
        DELETE,
        RESTORE,
        DUPLICATE,
        MOVE,
        EXPUNGE,
        COPY_NOTE_LINKS,
        REMOVE_SHORTCUTS,
        UNDO_MOVE;
    }

    protected Account2 account;

    public MultiNoteAsyncTask(Fragment fragment, @NonNull Account2 account) {
        super(fragment);
        this.account = account;
    }

    public static class MultiNoteResult {

        protected final Account2 account;
        protected final MultiNoteOperation mode;
        /**
         * Total number of notes attempted; the snackbar shows it as ALL, next to the processed
         * count as N.
         */
        protected int count;
        private final List<String> guids;
        private final List<String> failedGuids;
        private boolean flag;

        public MultiNoteResult(@NonNull Account2 account, @NonNull MultiNoteOperation mode) {
            this(account, mode, 0);
        }

        /**
         * Any skipped guid makes makeSnackbar choose the failure template.
         */
        protected void addSkippedGuid(String guid) {
            failedGuids.add(guid);
        }

        protected void addProcessedGuid(String guid) {
            guids.add(guid);
        }

        public MultiNoteResult(@NonNull Account2 account, @NonNull MultiNoteOperation mode, int count) {
            this.account = account;
            this.mode = mode;
            this.count = count;
            this.guids = new ArrayList<>();
            this.failedGuids = new ArrayList<>();
        }

        @Nullable
        protected String getActionLabel() {
            return null;
        }

        @Nullable
        protected View.OnClickListener getActionListener() {
            return null;
        }

        /**
         * When no view is given, falls back to the root view of the currently visible activity if
         * it is a BetterFragmentActivity. The action is attached only when both text and listener
         * are non-null. Returns null and logs when no view can be found.
         */
        protected Snackbar showSnackbar2(View view, CharSequence messageText, @Nullable CharSequence actionText, @Nullable View.OnClickListener listener, int duration) {

            if (view == null) {
                Activity activity = ServiceLocator.visibility().getActivity();
                if (activity instanceof BetterFragmentActivity) {
                    view = ((BetterFragmentActivity) activity).getRootView();
                }
            }

            if (view != null) {
                Snackbar snackbar = Snackbar.make(view, messageText, duration);
                if (actionText != null && listener != null) {
                    snackbar.setAction(actionText, listener);
                }

                snackbar.show();
                return snackbar;
            }

            multiNoteLogger.error("showSnackbar(): failed to show snackbar, activity is null.");
            return null;
        }

        public Snackbar makeSnackbar(Context context, @Nullable View view) {
            // Success means the skipped list is empty. Example: 5 attempted, 3 processed and 2
            // skipped select the failure template, formatted with N=3 and ALL=5.
            int messageId = getPlurrTemplateForMode(getMode(), getFailedGuids().isEmpty());

            String message = ComponentFinder.INSTANCE
                    .getFromContext(context, PluralFormatterProvider.class)
                    .getFormatter()
                    .format(messageId, "N", Integer.toString(this.guids.size()), "ALL", Integer.toString(this.count));

            // Duration 0 is Snackbar's LENGTH_LONG.
            return showSnackbar2(view, message, getActionLabel(), getActionListener(), 0);
        }


        public int getCount() {return count;}


        public List<String> getFailedGuids() {return failedGuids;}

        public MultiNoteOperation getMode() {
            return mode;
        }

        public List<String> getGuids() {return guids;}

        public void setFlag(boolean flag) {
            this.flag = flag;
        }
    }

    /**
     * Maps an operation and its outcome to a string resource; EXPUNGE shares the DELETE strings.
     */
    public static int getPlurrTemplateForMode(MultiNoteOperation mode, boolean success) {

        switch (mode) {

            case RESTORE:
                return success ?
                        R.string.multi_note_restore_done :
                        R.string.multi_note_restore_failed;

            case EXPUNGE:
            case DELETE:
                return success ?
                        R.string.multi_note_delete_done :
                        R.string.multi_note_delete_failed;


            case DUPLICATE:
                return success ?
                        R.string.multi_note_duplicate_done :
                        R.string.multi_note_duplicate_failed;


            case MOVE:
                return success ?
                        R.string.multi_note_move_done :
                        R.string.multi_note_move_failed;

            case COPY_NOTE_LINKS:
                return success ?
                        R.string.multi_note_copy_links_done :
                        R.string.multi_note_copy_links_failed;


            case CREATE_SHORTCUTS:
                return success ?
                        R.string.multi_note_create_shortcuts_done :
                        R.string.multi_note_create_shortcuts_failed;


            case REMOVE_SHORTCUTS:
                return success ?
                        R.string.multi_note_remove_shortcuts_done :
                        R.string.multi_note_remove_shortcuts_failed;


            // CREATE_HOME_SHORTCUTS and UNDO_MOVE end up here, so the base makeSnackbar throws for
            // results with those modes.
            default:
                throw new IllegalStateException("not implemented");
        }
    }

    public void executeMultiNoteTask() {
        // The thread pool lets several multi-note tasks run in parallel, rather than queueing
        // behind other AsyncTasks.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
