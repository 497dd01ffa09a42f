/*
 * Sends the unpublish request for one note when the row's unpublish button is clicked. It holds
 * the holder, the note and the optional runnable from bindItem, and passes itself to
 * UnpublishCallback so a successful response can run that runnable.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.view.View;

import com.evernote.util.ServiceLocator;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;

import http.HttpClient;

class UnpublishClickListener implements View.OnClickListener {

    final PublicNoteViewHolder holder;
    final NoteFeedsItem item;
    final Runnable afterUnpublish;

    UnpublishClickListener(PublicNoteViewHolder holder, NoteFeedsItem item, Runnable afterUnpublish) {
        this.holder = holder;
        this.item = item;
        this.afterUnpublish = afterUnpublish;
    }

    @Override
    public void onClick(View v) {
        // Any exception while reading the token is swallowed, and the request is still sent with
        // the header's initial value.
        String authToken = "";
        try {
            authToken = ServiceLocator.accountManager().getCurrentAccount().getAccountInfo().getAuthToken();
        } catch (Exception ignored) {
        }

        // The request is queued asynchronously against the current account's service URL, with the
        // note GUID as a parameter.
        HttpClient.getInstance().newRequest()
                .header("auth", authToken)
                .param("noteGuid", item.noteGuid)
                .url(ServiceLocator.accountManager().getCurrentAccount().getAccountInfo().getServiceUrl()
                        + "/third/discovery/client/restful/public/blog-note/unpublish")
                .enqueue(new UnpublishCallback(this));
    }
}
