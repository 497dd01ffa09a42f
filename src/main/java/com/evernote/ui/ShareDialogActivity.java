/*
 * Runs a share flow with no layout of its own. It reads the launching intent, builds an
 * ACTION_SEND intent on a background thread, and hands it to ShareUtils on the UI thread, passing
 * this activity as both cancel listener and share callback. Type 1 shares a note looked up by GUID
 * and linked notebook GUID; any other type forwards the incoming subject, text and MIME type.
 * Sharing, cancelling, an empty payload or missing extras all finish the activity. The finished
 * flag keeps a late background result from sharing after onDestroy.
 */
package com.evernote.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.ShareUtils;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.ToastUtils;

public class ShareDialogActivity extends LockableActivity implements DialogInterface.OnCancelListener, ShareUtils.ShareCallback {

    protected ShareUtils.NoteShareInfo shareData = null;
    protected String noteGuid = null;
    protected String linkedNotebookGuid = null;
    protected ShareUtils shareUtils = null;
    /**
     * Set in onDestroy and checked on the UI thread before sharing, so a background result that
     * arrives after teardown is dropped.
     */
    protected boolean finished = false;

    @Override
    public void onShared(Intent shareIntent) {
        finish();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle b = getIntent().getExtras();
        if (b == null) {
            finish();
            return;
        }

        // A missing type reads as 0, which takes the forwarding branch below.
        final int shareType = b.getInt("EXTRA_SHARE_TYPE");
        // start the share activity by share notes by guids
        if (shareType == 1) {
            noteGuid = b.getString("GUID");
            linkedNotebookGuid = b.getString("LINKED_NB");
            shareUtils = new ShareUtils(ShareDialogActivity.this, getAccount());
            // Progress is shown before the thread starts fetching the note's share info.
            shareUtils.showProgress(this);
            new Thread() {
                @Override
                public void run() {
                    // first get the note link note name
                    shareData = ShareUtils.getShareInfo(getAccount(), noteGuid, linkedNotebookGuid);
                    // No share info means the note cannot be shared, so a toast is shown and the
                    // activity finishes.
                    if (shareData == null) {
                        ToastUtils.show(R.string.not_shareable, Toast.LENGTH_SHORT);
                        finish();
                        return;
                    }
                    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareData.name);
                    String newLine = System.getProperty("line.separator");
                    StringBuilder noteContent = new StringBuilder();
                    // The text is the link, then two line separators and the snippet when there is
                    // one. For example, link L and snippet S give L, a blank line, then S; with no
                    // snippet the text is just L.
                    noteContent.append(shareData.link);
                    if (!TextUtils.isEmpty(shareData.snippet)) {
                        noteContent.append(newLine);
                        noteContent.append(newLine);
                        noteContent.append(shareData.snippet);
                    }
                    shareIntent.putExtra(Intent.EXTRA_TEXT, noteContent.toString());
                    shareIntent.putExtra("linked_notebook_guid", linkedNotebookGuid);
                    shareIntent.putExtra("note_guid", noteGuid);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!finished) {
                                shareUtils.share(shareIntent, true, ShareDialogActivity.this, ShareDialogActivity.this);
                            }
                        }
                    });
                }
            }.start();
        } else {
            shareUtils = new ShareUtils(ShareDialogActivity.this, getAccount());
            shareUtils.showProgress(this);
            final String go = b.getString(Intent.EXTRA_SUBJECT);
            final String text = b.getString(Intent.EXTRA_TEXT);
            // The MIME type comes from the launching intent itself, not from its extras.
            final String type = getIntent().getType();
            // start the share activity
            new Thread() {
                @Override
                public void run() {
                    // if we don't have anything to share, just return
                    if (TextUtils.isEmpty(go) && TextUtils.isEmpty(text)) {
                        ToastUtils.show(R.string.not_shareable, Toast.LENGTH_SHORT);
                        finish();
                        return;
                    }
                    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType(type);
                    // Null values are left out instead of being added as extras; an empty string
                    // is still passed on.
                    if (go != null)
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, go);
                    if (text != null)
                        shareIntent.putExtra(Intent.EXTRA_TEXT, text);

                    // include the linked note book/note in case share the note.
                    shareIntent.putExtra("linked_notebook_guid", linkedNotebookGuid);
                    shareIntent.putExtra("note_guid", noteGuid);
                    // show share dialog
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!finished) {
                                shareUtils.share(shareIntent, true, ShareDialogActivity.this, ShareDialogActivity.this);
                            }
                        }
                    });
                }
            }.start();
        }
    }

    @Override
    protected void onDestroy() {
        finished = true;
        if (shareUtils != null) {
            // ShareUtils exists only if one of the onCreate branches created it; finishing early
            // on missing extras leaves it null.
            shareUtils.onDestroy2();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Tracker.trackEvent("internal_android_show", getClass().getSimpleName(), "", 0L);
    }
}
