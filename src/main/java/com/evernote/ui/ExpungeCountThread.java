/*
 * Counts the notes in the trash on this thread, not the UI thread. If the fragment is still
 * attached, it posts that count to the UI thread in an ExpungeDialogRunnable, which reads this
 * thread's fields to show the empty-trash dialog.
 */
package com.evernote.ui;

import com.evernote.client.Account2;

import java.util.List;

class ExpungeCountThread extends Thread {
    final Account2 account;
    final EvernoteFragment fragment;
    final List list;
    final boolean isLinked;

    ExpungeCountThread(Account2 account, final EvernoteFragment fragment, List list, boolean isLinked) {
        super();
        this.account = account;
        this.fragment = fragment;
        this.list = list;
        this.isLinked = isLinked;
    }

    @Override
    public void run() {
        int count = account.getSearchHelper().getTrashNoteCount(false);
        // The check comes after the count, so a fragment that detaches while counting gets no
        // dialog.
        if (!fragment.isAttachedToActivity()) {
            return;
        }
        ((EvernoteFragmentActivity) fragment.mActivity).runOnUiThread(
                new ExpungeDialogRunnable(this, count));
    }
}
