/*
 * Modal saving dialog with its own layout that ignores touches outside it and passes clicks on its
 * cancel text to a listener. The listener field is read at click time, so setCancelListener works
 * whether it is called before or after the dialog is shown.
 */
package com.evernote.officialnotebook.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.evernote.android.multishotcamera.R;

/**
 * 保存对话框
 */
public class SavingDialog extends AlertDialog {

    /**
     * Null means a click on cancel does nothing.
     */
    private View.OnClickListener cancelListener;

    public SavingDialog(@NonNull Context context) {
        // Uses the solid-background utility dialog theme by default.
        this(context, R.style.UtilityDialog_SolidBackground);
    }

    public SavingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    private void bindCancelButton() {
        // A layout without this id leaves the cancel text unbound.
        TextView cancelView = findViewById(R.id.tv_cancel);
        if (cancelView != null) {
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cancelListener != null) {
                        cancelListener.onClick(view);
                    }
                }
            });
        }
    }

    /**
     * Returns this as a Dialog, so it chains straight out of the constructor, as in buildDialog.
     */
    public Dialog setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindCancelButton, because findViewById only searches views
        // that have been inflated.
        setContentView(R.layout.saving_account_dialog);
        setCanceledOnTouchOutside(false);
        bindCancelButton();
    }
}
