package com.evernote.asynctask;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.ShortcutUtils;
import com.evernote.util.ToastUtils;

import java.util.List;

import logging2.TagLogger;

/**
 * Object responsible for creating home screen shortcuts for a set of notes.
 */
public class CreateHomeShortcutsAsyncTask extends MultiNoteAsyncTask {

    protected static final TagLogger LOG = TagLogger.forTag(CreateHomeShortcutsAsyncTask.class.getSimpleName());

    private List<String> guids;
    private Context context;
    private boolean showToasts;

    /**
     * Constructor
     *
     * @param fragment The fragment that is responsible for creating this async task.
     * @param account  The account this async task should run against.
     */
    public CreateHomeShortcutsAsyncTask(EvernoteFragment fragment, @NonNull Account2 account, List<String> guids, Context context, boolean showToasts) {
        super(fragment, account);
        this.guids = guids;
        this.context = context;
        this.showToasts = showToasts;
    }

    @Override
    protected MultiNoteResult doInBackground(Void[] voids) {
        MultiNoteResult result = new MultiNoteResult(account, MultiNoteOperation.CREATE_HOME_SHORTCUTS);

        // Only the first note shows a toast
        boolean showToast = true;

        for (String guid : guids) { // for each selected note...
            // On cancellation the result is flagged and returned holding only the notes handled so
            // far.
            if (isCancelled()) {
                LOG.debug("doInBackground - isCancelled() returned true so returning early");
                result.setFlag(true);
                return result;
            } else {
                boolean added = false;
                try {
                    // showToasts is passed to ShortcutUtils and is separate from this task's own
                    // single toast.
                    ShortcutUtils.addNoteShortcutByGuid(guid, context, account, showToasts, false);
                    result.addProcessedGuid(guid);
                    added = true;
                } catch (Exception e) {
                    LOG.error("doInBackground - exception thrown: ", e);
                    result.addSkippedGuid(guid);
                } finally {
                    // Counted in finally, so failed notes are included in count.
                    result.count++;
                    if (showToast) {
                        // The string is chosen by selection size; for one note, only a failure shows a toast.
                        if (guids.size() > 1) { // the user selected more than one note...
                            ToastUtils.show(R.string.shortcut_multiple_added_success, Toast.LENGTH_SHORT);
                        } else if (!added) { // the user selected just one note and it failed...
                            ToastUtils.show(R.string.shortcut_not_added_or_updated, Toast.LENGTH_SHORT);
                        }
                        showToast = false;
                    }
                }
            }
        }

        return result;
    }
}
