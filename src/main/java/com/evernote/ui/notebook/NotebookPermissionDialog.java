/*
 * Shows a share-permission chooser in a title-less dialog and tracks which option is picked.
 * Clicks on the four access rows go to one listener, which records the clicked view id and marks
 * exactly one of four option views as selected. setAccessLevel preselects an option from a
 * NotebookPrivilege without recording an id. Callers attach their own handlers to the primary and
 * secondary buttons and can hide or show any view in the layout.
 */
package com.evernote.ui.notebook;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.media.R;

import account3.NotebookPrivilege;

public class NotebookPermissionDialog extends Dialog {

    private View contentView;

    private View readNotebookView;
    private View modifyNotebookView;
    private View fullAccessView;
    private View activityOptionView;
    private View secondaryButton;
    private View primaryButton;

    /**
     * Id of the last clicked access row. It stays 0 until a click, and setAccessLevel does not
     * change it.
     */
    protected int selectedId;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each case selects one option view and clears the other three through
            // updateSelection.
            selectedId = v.getId();
            switch (selectedId) {
                case R.id.access_full:
                    updateSelection(true, false ,false, false);
                    break;
                case R.id.access_modify:
                    updateSelection(false, true, false, false);
                    break;
                case R.id.access_read:
                    updateSelection(false, false, true, false);
                    break;
                case R.id.share_permission_option_four:
                    updateSelection(false, false, false, true);
                    break;
            }
        }
    };

    public NotebookPermissionDialog(Context context, String title) {
        super(context);
        contentView = getLayoutInflater().inflate(R.layout.share_permission_dialog, null);
        TextView titleView = contentView.findViewById(R.id.title);
        titleView.setText(title);
        // Requested before setContentView, because Android requires window features to be set
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        readNotebookView = contentView.findViewById(R.id.permission_read_notebook_view);
        modifyNotebookView = contentView.findViewById(R.id.permission_modify_notebook_view);
        fullAccessView = contentView.findViewById(R.id.permission_full_access_view);
        activityOptionView = contentView.findViewById(R.id.share_permission_activity_option);
        secondaryButton = contentView.findViewById(R.id.notebook_permission_secondary_button);
        primaryButton = contentView.findViewById(R.id.markup_discard_button);
        bindClickListeners();
    }

    private void bindClickListeners() {
        contentView.findViewById(R.id.access_full).setOnClickListener(clickListener);
        contentView.findViewById(R.id.access_modify).setOnClickListener(clickListener);
        contentView.findViewById(R.id.access_read).setOnClickListener(clickListener);
        contentView.findViewById(R.id.share_permission_option_four).setOnClickListener(clickListener);
    }

    public int getSelectedId() {
        return selectedId;
    }

    /**
     * Both read privileges map to the read option, and the modify-plus-activity privilege maps to
     * modify. Any other privilege leaves the current selection unchanged, and the activity option
     * is never chosen here.
     */
    public void setAccessLevel(NotebookPrivilege accessLevel) {
        switch (accessLevel) {
            case FULL_ACCESS:
                updateSelection(true, false, false, false);
                break;
            case MODIFY_NOTEBOOK_PLUS_ACTIVITY:
                updateSelection(false, true, false, false);
                break;
            case READ_NOTEBOOK:
            case READ_NOTEBOOK_PLUS_ACTIVITY:
                updateSelection(false, false, true, false);
                break;
            default:
                break;
        }
    }

    /**
     * Writes all four selected states on every call, so passing a single true leaves exactly one
     * option selected.
     */
    protected void updateSelection(boolean isFullAccess, boolean isModifyNotebookSelect, boolean isReadNotebookSelect, boolean isActivitySelect) {
        fullAccessView.setSelected(isFullAccess);
        modifyNotebookView.setSelected(isModifyNotebookSelect);
        readNotebookView.setSelected(isReadNotebookSelect);
        activityOptionView.setSelected(isActivitySelect);
    }

    public void setPrimaryClickListener(View.OnClickListener listener) {
        primaryButton.setOnClickListener(listener);
    }

    public void setSecondaryClickListener(View.OnClickListener listener) {
        secondaryButton.setOnClickListener(listener);
    }

    /**
     * viewId must exist in the inflated layout; otherwise findViewById returns null and this call
     * throws a NullPointerException.
     */
    public void setViewVisibility(int viewId, int visibility) {
        contentView.findViewById(viewId).setVisibility(visibility);
    }
}
