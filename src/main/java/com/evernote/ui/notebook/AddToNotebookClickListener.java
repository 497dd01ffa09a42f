/*
 * Handles the tap that adds a shared notebook to the recipient's list. When the account may use
 * offline notebooks, it shows a choice dialog whose OK button and cancel path are handled by
 * OfflineChoiceClickListener and OfflineChoiceCancelListener, which read this listener's fragment
 * and share info to do the linking; otherwise it links at once with META privilege. Dialog 90 and
 * the pending join info are cleared in both branches, right after the choice dialog is shown
 * rather than after the user answers.
 */
package com.evernote.ui.notebook;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.bun.miitmdid.R;
import com.evernote.client.NotebookShareInfo;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.ServiceLocator;

import model.codes.SharePrivilege;

class AddToNotebookClickListener implements View.OnClickListener {
    /**
     * Package-visible so the two offline-choice listeners can reach the same share info and
     * fragment.
     */
    final NotebookShareInfo shareInfo;
    final NotebookFragment notebookFragment;

    AddToNotebookClickListener(NotebookFragment notebookFragment, NotebookShareInfo shareInfo) {
        this.notebookFragment = notebookFragment;
        this.shareInfo = shareInfo;
    }

    @Override
    public void onClick(View view) {
        Tracker.trackEvent("shared_notebook", "recipient", " add_to list", 0L);
        notebookFragment.clearIntentAction("ACTION_LINK_NOTEBOOK");
        if (ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.OFFLINE_NOTEBOOK, notebookFragment.getAccount())) {
            Tracker.trackPageView("/setOfflineSharedNotebook");
            View dialogView = notebookFragment.mActivity.getLayoutInflater().inflate(R.layout.offline_notebook_dialog, null);
            Dialog dialog = new Dialog(notebookFragment.mActivity);
            // Window features must be requested before setContentView(), so this order is
            // required.
            dialog.requestWindowFeature(1);
            dialog.setContentView(dialogView);
            CheckBox checkBox = dialogView.findViewById(R.id.checkbox);
            ((Button) dialogView.findViewById(R.id.offline_notebook_ok)).setOnClickListener(new OfflineChoiceClickListener(this, checkBox, dialog));
            // Backing out of the dialog still links the notebook, with the same META privilege as
            // the non-offline path.
            dialog.setOnCancelListener(new OfflineChoiceCancelListener(this));
            dialog.show();
        } else {
            notebookFragment.linkSharedNotebook(shareInfo, SharePrivilege.META);
        }
        notebookFragment.removeDialog(90);
        notebookFragment.pendingJoinInfo = null;
    }
}
