package com.evernote.util.shortcuts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.R;
import com.evernote.android.room.types.ItemType;
import com.evernote.client.Account2;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.util.ShortcutUtil;
import com.evernote.util.ToastUtils;

import logging2.TagLogger;

/**
 * Removes one shortcut of an account, then shows a result toast and notifies the listener (the
 * counterpart of ShortcutAdditionTask). A linked note's shortcut is matched on its linked
 * notebook too.
 */
public final class ShortcutDeletionTask extends AsyncTask<Void, Void, Void> {

    protected static final TagLogger LOG = TagLogger.forClass(ShortcutDeletionTask.class);

    private final Account2 account;
    @SuppressLint("StaticFieldLeak")
    private final Context context;
    private final ItemType shortcutType;
    private final String identifier;
    private final String linkedNotebookGuid;
    private final boolean isLinked;
    private final ShortcutUtil.ShortcutUpdateListener listener;
    private boolean succeeded;
    private boolean deleteFailed;

    public ShortcutDeletionTask(Context context, Account2 account, @NonNull ItemType shortcutType,
                                String identifier, String linkedNotebookGuid, boolean isLinked,
                                ShortcutUtil.ShortcutUpdateListener listener) {
        this.context = context;
        this.account = account;
        this.shortcutType = shortcutType;
        this.identifier = identifier;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.isLinked = isLinked;
        this.listener = listener;
    }

    public boolean backgroundWorkCompletedSuccessfully() {
        return succeeded;
    }

    /**
     * Runs on the calling thread and does nothing without a context. succeeded means no exception
     * was thrown; no row removed sets deleteFailed instead. Passing false skips recording the
     * local change time the shortcut upload looks at.
     */
    public Void doBackgroundWork(boolean markChanged) {
        if (context == null) {
            return null;
        }
        String selection = "identifier=? AND shortcut_type=?";
        String[] args = new String[]{identifier, shortcutType.getValue()};
        if (shortcutType == ItemType.NOTE && !TextUtils.isEmpty(linkedNotebookGuid)
                && !account.getAccountInfo().isBusinessUser()) {
            selection += " AND linked_notebook_guid=?";
            args = new String[]{identifier, shortcutType.getValue(), linkedNotebookGuid};
        }
        try {
            int deleted = account.getAccountFacade().delete(ScannableUris.Shortcuts.shortcutsUri, selection, args);
            if (deleted > 0) {
                if (markChanged) {
                    account.getAccountInfo().setShortcutsLastLocalUpdatedTime(System.currentTimeMillis());
                    account.getAccountInfo().commit();
                }
                account.getAccountInfo().setShortcutCount(
                        Math.max(0, account.getAccountInfo().getShortcutCount() - deleted));
                account.shortcuts().setShortcutsChanged(true);
            } else {
                deleteFailed = true;
            }
            succeeded = true;
        } catch (Exception e) {
            LOG.error("error removing shortcut " + shortcutType + " linked=" + isLinked, e);
            succeeded = false;
        }
        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return doBackgroundWork(true);
    }

    @Override
    protected void onPostExecute(Void v) {
        if (!succeeded || deleteFailed) {
            ToastUtils.show(R.string.shortcuts_removal_failed, Toast.LENGTH_LONG);
        } else {
            ShortcutUtil.notifyShortcutsUpdated(context, "Shortcuts deletion task");

            ToastUtils.show(R.string.shortcut_removed_success, Toast.LENGTH_LONG);
        }

        // The listener is notified on both failure and success.
        if (listener != null) {
            listener.onShortcutsUpdated();
        }
    }
}
