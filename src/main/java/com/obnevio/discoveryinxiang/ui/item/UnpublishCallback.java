/*
 * Handles the unpublish response. On success it posts the listener's after-unpublish runnable, if
 * there is one, through the row's unpublish button, which runs it on the main thread. Failures are
 * ignored.
 */
package com.obnevio.discoveryinxiang.ui.item;

import callback.ResponseCallback;

class UnpublishCallback implements ResponseCallback {

    final UnpublishClickListener listener;

    UnpublishCallback(UnpublishClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(int code, String data) {
        if (listener.afterUnpublish != null) {
            listener.holder.unpublishButton.post(listener.afterUnpublish);
        }
    }

    @Override
    public void onFailure(int code, String msg) {

    }
}
