/*
 * Looks up the MIME type of a long-pressed content URI off the main thread, then stores it in
 * clickedMimeType and opens the long-press context menu on the web view.
 */
package com.evernote.ui;

import android.net.Uri;
import android.os.AsyncTask;

class NoteViewFragment$4 extends AsyncTask<String, Void, String> {
    final NoteViewFragment this$0;

    NoteViewFragment$4(NoteViewFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    protected String doInBackground(String... uris) {
        Uri uri = Uri.parse(uris[0]);
        NoteViewFragment.LOG.verbose("handleLongClick()::doInBackground uri=" + uri);
        // Stays empty when getType throws; getType itself can return null, which is passed on as
        // is.
        String mimeType = "";
        try {
            mimeType = this.this$0.mActivity.getContentResolver().getType(uri);
        } catch (Exception e) {
            NoteViewFragment.LOG.error("Exception while trying to get mime type of clicked item", e);
        }
        return mimeType;
    }

    @Override
    protected void onPostExecute(String mimeType) {
        // Nothing happens if the fragment detached or mVisibleState dropped below 2 while the
        // lookup ran.
        if (this.this$0.isAttachedToActivity() && this.this$0.mVisibleState >= 2) {
            this.this$0.clickedMimeType = mimeType;
            this.this$0.contextMenuId = R.menu.note_view_long_press_context;
            this.this$0.mActivity.closeContextMenu();
            // The web view is registered only long enough to open this menu, then unregistered so
            // it is not left registered afterwards.
            this.this$0.registerForContextMenu(this.this$0.webView);
            this.this$0.mActivity.openContextMenu(this.this$0.webView);
            this.this$0.unregisterForContextMenu(this.this$0.webView);
        }
    }
}
