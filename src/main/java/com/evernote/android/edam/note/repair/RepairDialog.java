package com.evernote.android.edam.note.repair;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evernote.R;

/**
 * Offered when a note's content fails validation: repair it here, restore it from
 * the account, or leave it (the ignore button, or backing out of the dialog). The local repair can
 * be hidden and the ignore button shown before the dialog is first shown.
 */
public class RepairDialog extends AlertDialog {

    /**
     * One call per choice; backing out of the dialog counts as ignore.
     */
    public interface RepairListener {
        void onRepairNote();

        void onRepairForAccount();

        void onIgnore();
    }

    private RepairListener listener;
    private boolean repairOptionShown = true;
    private boolean ignoreOptionShown = false;

    public RepairDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onIgnore();
                }
            }
        });
    }

    public void setListener(RepairListener listener) {
        this.listener = listener;
    }

    /**
     * Drops the local repair choice, for notes without draft content.
     */
    public void hideRepairOption() {
        repairOptionShown = false;
    }

    public void showIgnoreOption() {
        ignoreOptionShown = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The buttons must be set before AlertDialog builds its views in onCreate.
        if (repairOptionShown) {
            setButton(BUTTON_POSITIVE, getContext().getString(R.string.note_repair_local), new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onRepairNote();
                    }
                }
            });
        }
        setButton(BUTTON_NEUTRAL, getContext().getString(R.string.note_repair_from_account), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onRepairForAccount();
                }
            }
        });
        if (ignoreOptionShown) {
            setButton(BUTTON_NEGATIVE, getContext().getString(R.string.note_repair_ignore), new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onIgnore();
                    }
                }
            });
        }
        super.onCreate(savedInstanceState);
    }
}
