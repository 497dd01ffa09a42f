/*
 * Restores notes by guid on a background thread. For each guid it calls the search helper's
 * restoreNote against a notes URI chosen by includeDeleted. A guid counts as processed when at
 * least one row changed and as skipped otherwise. Cancellation stops the loop early with the
 * result flag set.
 */
package com.evernote.asynctask;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.EvernoteFragment;

import logging2.TagLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RestoreNoteAsyncTask extends MultiNoteAsyncTask {
  private boolean includeDeleted;
  private List<String> noteGuids;

  protected static final TagLogger log = TagLogger.forTag(RestoreNoteAsyncTask.class.getSimpleName());

  public RestoreNoteAsyncTask(EvernoteFragment parent, @NonNull Account2 account, String guid, boolean isLinked) {
    this(parent, account, Collections.singletonList(guid), isLinked);
  }

  public RestoreNoteAsyncTask(EvernoteFragment parent, @NonNull Account2 account, List<String> guids, boolean isLinked) {
    super(parent, account);
    // The isLinked argument is stored under this name and becomes the second argument to
    // getNotesUri.
    this.includeDeleted = isLinked;
    // A copy, so later changes to the caller's list do not affect the loop.
    this.noteGuids = new ArrayList<>(guids);
  }

  @Override
  protected MultiNoteResult doInBackground(Void[] v) {
    MultiNoteResult result = new MultiNoteResult(account, MultiNoteOperation.RESTORE);
    log.debug("doInBackground - restoring " + noteGuids.size() + " note(s)");
    for (String noteGuid : noteGuids) {
      if (isCancelled()) {
        log.debug("doInBackground - isCancelled() returned true so returning early");
        result.setFlag(true);
        return result;
      }
      result.count++;
        // The URI depends only on includeDeleted, so it is the same for every guid.
        Uri uri = ScannableUris.getNotesUri(true,includeDeleted);
        int rowsAffected = account.getSearchHelper().restoreNote(noteGuid, uri, true, true);
        if (rowsAffected > 0) {
            result.addProcessedGuid(noteGuid);
        } else {
            result.addSkippedGuid(noteGuid);
        }
    }

    return result;
  }
}
