package com.evernote.asynctask;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.NoteStoreCache;
import com.evernote.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import app.component.ComponentFinder;
import app.diagnostics2.BreadcrumbWriter;
import app.syvotro.NoteSyncHelper;

import account3.Note;
import com.evernote.R;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;

import logging2.TagLogger;

/**
 * Permanently deletes a list of notes on the server and then locally, as a multi-note task.
 * doInBackground stops sync and calls processGuids, which first checks every note against its
 * downloaded server copy, then expunges the notes in batches of 100, then removes each expunged
 * note from the local search helper and records it in the result. Sync is restarted in finally.
 * processGuids sets resultCode on the background thread, and showFinalDialog reads it afterwards
 * to choose which error dialog, if any, to show.
 */
public class ExpungeNoteAsyncTask extends MultiNoteAsyncTask {

    protected static final TagLogger LOG = TagLogger.forClass(ExpungeNoteAsyncTask.class);

    private final List<String> guids;
    private final boolean includeLinked;

    /**
     * 0 means success, 1 cancelled during the check, 2 a note failed the check, 3 the expunge
     * threw.
     */
    private int resultCode;

    public ExpungeNoteAsyncTask(@Nullable Fragment fragment, @NonNull Account2 account, List<String> guids, boolean includeLinked) {
        super(fragment, account);
        // A null list becomes empty, so doInBackground logs a warning and returns an empty result.
        this.guids = guids == null ? new ArrayList<String>() : guids;
        this.includeLinked = includeLinked;
    }

    /**
     * Downloads the server copy and accepts the note if it has a deletion time above zero, or if
     * its update sequence number equals the local one. Any exception while fetching counts as not
     * deleted.
     */
    private boolean isNoteDeleted(String guid) {
        try {
            Note note = NoteSyncHelper.getInstance().downloadNote(account, guid);
            if (note.isSetDeleted() && note.getDeleted() > 0) {
                return true;
            } else {
                int terminalUsn = note.getUpdateSequenceNum();
                int localUsn = account.getSearchHelper().getNoteUsn(guid);

                if (terminalUsn == localUsn) {
                    return true;
                }
            }
        } catch (Exception e) {
            LOG.error("Couldn't fetch note", e);
        }
        return false;
    }

    @Override
    protected boolean showCancelButton() {
        return false;
    }

    @Override
    protected void showFinalDialog(@NonNull FragmentManager fragmentManager) {
        PluralFormatter pluralFormatter = ComponentFinder.INSTANCE.getFromFragment(fragment, PluralFormatterProvider.class).getFormatter();
        // Code 2 means nothing was expunged, so the message counts every requested note; code 3
        // counts the requested notes minus those held in the result. Codes 0 and 1 show no dialog.
        if (resultCode == 2) {
            ErrorDialogFragment.newInstance(pluralFormatter.format(R.string.expunge_notes_failed_error, "N", Integer.toString(guids.size()))).show(fragmentManager, "ErrorDialogFragment");
        } else if (resultCode == 3) {
            ErrorDialogFragment.newInstance(pluralFormatter.format(R.string.expunge_notes_partly_failed_error, "N", Integer.toString(guids.size() - result.getGuids().size()))).show(fragmentManager, "ErrorDialogFragment");
        }
    }

    private void processGuids(MultiNoteResult result) {
        // The check stops at the first note that fails, and then nothing is expunged.
        for (String guid : guids) {
            if (!isNoteDeleted(guid)) {
                resultCode = 2;
                return;
            }

            // Cancellation is checked only after each note's check, so the note being checked is
            // always finished first.
            if (isCancelled()) {
                resultCode = 1;
                return;
            }
        }

        List<String> processed = new ArrayList<>(guids.size());

        NoteStoreCache syncConnection = null;
        try {
            EvernoteSession session = EvernoteService.getSessionForAccount(account);
            syncConnection = session.getSyncConnection();

            // Expunge in batches of 100 notes
            for (int start = 0; start < guids.size(); start += 100) {
                List<String> notes = guids.subList(start, Math.min(guids.size(), start + 100));
                session.expungeNotes(syncConnection, notes);
                processed.addAll(notes);

                // Cancellation is checked after each batch, so batches already sent stay recorded
                // in processed and are still cleaned up locally.
                if (isCancelled()) {
                    break;
                }
            }
        } catch (Exception e) {
            LOG.error("Couldn't expunge notes", e);
            resultCode = 3;
        } finally {
            if (syncConnection != null) {
                syncConnection.release();
            }
        }

        // Local removal happens only for notes the server call accepted.
        for (String guid : processed) {
            account.getSearchHelper().removeNote(guid);
            BreadcrumbWriter.logNote("expunged via multi-select", account.getSearchHelper().getNoteInfo(guid, includeLinked));
            result.addProcessedGuid(guid);
        }
    }

    @Override
    protected MultiNoteResult doInBackground(Void... params) {
        MultiNoteResult result = new MultiNoteResult(account, MultiNoteOperation.EXPUNGE);
        // The result is still returned even with no account, so the caller always receives one.
        if (account == null) {
            LOG.error("AccountInfo is null");
            return result;
        }

        if (guids.isEmpty()) {
            LOG.warn("No notes to expunge");
            return result;
        }

        try {
            EvernoteService.waitForSyncStop();
            LOG.info("Sync disabled");
            processGuids(result);
        } finally {
            // Sync is restarted in finally so it is resumed even when processGuids throws.
            EvernoteService.startSyncForImport("ExpungeNoteAsyncTask");
            LOG.info("Sync enabled");
        }

        return result;
    }

    /**
     * The message travels in the arguments bundle under EXTRA_MESSAGE, so it is still there when
     * the fragment is re-created.
     */
    public static class ErrorDialogFragment extends DialogFragment {

        public static ErrorDialogFragment newInstance(String errorMsg) {
            Bundle args = new Bundle();
            args.putString("EXTRA_MESSAGE", errorMsg);
            ErrorDialogFragment fragment = new ErrorDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return DialogHelper.createPaddedAlertDialogBuilder(getContext())
                    .setTitle(R.string.error_dialog_generic_title)
                    .setMessage(getArguments().getString("EXTRA_MESSAGE"))
                    .setPositiveButton(R.string.common_ok_button, null)
                    .create();
        }
    }
}
