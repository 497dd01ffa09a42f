/*
 * Adds a shortcut row for a note, notebook, tag or stack to the account's shortcut store. The
 * intent constructor reads type, guid, linked-notebook guid and a linked flag from extras, applies
 * per-type adjustments, and checks the 250-entry limit. The other constructor takes these values
 * directly. doBackgroundWork resolves linked identifiers, inserts the row at order 1, runs the
 * increment update on every other row, and updates account timestamps and count. It is public so
 * it can also run synchronously, with backgroundWorkCompletedSuccessfully reporting the outcome.
 */
package com.evernote.util;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.Account2;
import com.evernote.android.room.types.ItemType;
import com.evernote.provider.TagUtil;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.client.tracker.Tracker;
import logging2.TagLogger;

import java.util.Map;

public final class ShortcutAdditionTask extends AsyncTask<Void, Void, Void> {

    protected static final TagLogger LOG = TagLogger.forClass(ShortcutAdditionTask.class);
    private Account2 account;
    @SuppressLint("StaticFieldLeak")
    private Context context;
    @Nullable
    private ItemType shortcutType;
    private String identifier;
    private boolean succeeded;
    private boolean insertFailed;
    private ShortcutUtil.ShortcutUpdateListener listener;
    private String linkedNotebookGuid;
    private boolean isLinked;

    public ShortcutAdditionTask(Context context, Account2 account,
                                Intent intent,
                                ShortcutUtil.ShortcutUpdateListener listener) {
        this.context = context;
        this.account = account;
        this.listener = listener;
        Map<String, Integer> shortcutMap = this.account.shortcuts().getShortcutMap();
        // fromValue can return null for an unknown TYPE extra, which is why later steps check
        // shortcutType for null.
        shortcutType = ItemType.Companion.fromValue(intent.getStringExtra("TYPE"));
        identifier = intent.getStringExtra("guid");
        linkedNotebookGuid = intent.getStringExtra("linked_notebook_guid");

        boolean isChinaFlag = intent.getBooleanExtra("is_linked_flag", false);
        // Linked if a linked-notebook guid is present or the flag extra is set. The NOTEBOOK case
        // below clears the guid but leaves this flag as it is.
        isLinked = !TextUtils.isEmpty(linkedNotebookGuid) || isChinaFlag;

        if (shortcutType != null) {
            switch (shortcutType) {
                case STACK:
                    // in this case, use the stack name as identifier
                    identifier = intent.getStringExtra("stack_name");
                    break;
                case NOTEBOOK:
                    linkedNotebookGuid = null;
                    break;
                default:
            }
        }

        LOG.debug("attempting to add shortcut...");

        // At 250 or more existing shortcuts, this only tracks the event, shows a toast and
        // notifies the listener. None of the fields read by the background work are changed.
        if (shortcutMap.size() >= 250) {
            Tracker.trackEvent("internal_android_click", "ShortcutsFragment", "tooManyShortcuts", 0L);
            ToastUtils.show(R.string._you_ve_reached_the_max_number_of_shortcuts, Toast.LENGTH_LONG);
            if (this.listener != null) {
                this.listener.onShortcutsUpdated();
            }
            return;
        }
        LOG.debug("current shortcuts: " + shortcutMap.size());
        Tracker.trackEvent("internal_android_click", "ShortcutsFragment", "addShortcut" + shortcutType, 0L);
    }

    public ShortcutAdditionTask(Context context, Account2 account2, @NonNull ItemType shortcutType,
                                String identifier, String linkedGuid, boolean isChina,
                                ShortcutUtil.ShortcutUpdateListener listener) {
        this.context = context;
        this.shortcutType = shortcutType;
        this.identifier = identifier;
        this.account = account2;
        this.listener = listener;
        // In this constructor the boolean alone decides isLinked, whatever linkedGuid holds.
        this.isLinked = isChina;
        this.linkedNotebookGuid = linkedGuid;
    }

    public boolean backgroundWorkCompletedSuccessfully() {
        return succeeded;
    }

    /**
     * Does nothing when context is null, leaving succeeded false.
     */
    public Void doBackgroundWork(boolean successMessage) {
        if (context != null) {
            if (isLinked && shortcutType != null) {
                switch (shortcutType) {
                    case NOTEBOOK:
                        // For a linked notebook, the stored identifier becomes the guid returned
                        // by the notebook provider rather than the incoming one.
                        identifier = account.getNotebookProvider().getLinkedNotebookGuid(identifier);
                        break;
                    case TAG: {
                        TagUtil.NotebookInfo notebookInfo = account.getResourceProvider().getNotebookInfo(identifier);
                        // The result decides whether the tag's shortcut carries its notebook's
                        // guid or none.
                        if (account.getAccountInfo().isBusinessUser() && account.getAccountInfo().getBizVaultUserId() == notebookInfo.syncMode) {
                            // notebook of the user's own business
                            this.linkedNotebookGuid = null;
                        } else {
                            this.linkedNotebookGuid = notebookInfo.notebookGuid;
                        }
                        break;
                    }
                    case NOTE:
                        if (!TextUtils.isEmpty(linkedNotebookGuid)) {
                            // resolve the linked notebook guid
                            linkedNotebookGuid = account
                                    .getNotebookProvider()
                                    .getLinkedNotebookGuid(linkedNotebookGuid);
                        }
                        break;
                    default:
                        break;
                }
            }

            // Sent to the provider as a single row.
            final ContentValues values = new ContentValues();

            // put the shortcut in position "1"
            values.put("shortcut_order", 1);

            if (shortcutType != null) {
                values.put("shortcut_type", shortcutType.getValue());
            }

            // Without an identifier, the type value itself is stored as the identifier.
            if (identifier != null) {
                values.put("identifier", identifier);
            } else if (shortcutType != null) {
                values.put("identifier", shortcutType.getValue());
            }

            // don't include linked notebook guid for business accounts
            if (linkedNotebookGuid != null && !account.getAccountInfo().isBusinessUser()) {
                values.put("linked_notebook_guid", linkedNotebookGuid);
            }
            try {
                Uri insertedUri = account.getSyncClock().insert(ScannableUris.Shortcuts.shortcutsUri, values);
                if (insertedUri != null) {
                    // Passing null values leaves the change to the increment URI. The selection
                    // applies it to every shortcut except the one just inserted, matched by
                    // identifier and type.
                    account.getSyncClock().update(ScannableUris.Shortcuts.shortcutsIncrementUri, null,
                            "not (identifier= ? AND shortcut_type= ?)",
                            new String[]{identifier, shortcutType.getValue()});
                    account.getAccountInfo().setShortcutsLastLocalUpdatedTime(System.currentTimeMillis());
                    account.getAccountInfo().commit();
                    account.getAccountInfo().setShortcutCount(
                            account.getAccountInfo().getShortcutCount() + 1);
                    if (successMessage) {
                        account.shortcuts().setShortcutsChanged(true);
                    }
                } else {
                    insertFailed = true;
                }
                // True whenever no exception was thrown, including when the insert returned null.
                // That case is reported separately through insertFailed.
                succeeded = true;
            } catch (Exception e) {
                LOG.error("error adding shortcut", e);
                succeeded = false;
            }
        }
        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The task path always passes true, so a successful insert marks the account's shortcuts
        // as changed.
        return doBackgroundWork(true);
    }

    @Override
    protected void onPostExecute(Void v) {
        // Only a null insert URI shows the failure toast. An exception leaves insertFailed false,
        // so the success toast is shown.
        if (insertFailed) {
            ToastUtils.show(R.string.shortcuts_addition_failed, Toast.LENGTH_LONG);
        } else {
            ShortcutUtil.notifyShortcutsUpdated(context, "Shortcuts addition task");

            ToastUtils.show(R.string.shortcut_added_success, Toast.LENGTH_LONG);
        }

        if (listener != null) {
            listener.onShortcutsUpdated();
        }
    }

}
