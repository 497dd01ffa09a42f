package com.evernote.ui.markup.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.evernote.R;

public class SaveDiscardDialog extends ListenerDialogFragment<SaveDiscardDialog.SaveDiscardListener> implements View.OnClickListener {
    private View discardButton, saveButton;

    @Override
    public void onClick(View v) {
        // Neither button dismisses the dialog here; that is left to the listener.
        if (listener == null) {
            return;
        }

        if (v == saveButton) {
            listener.onSaveDiscardCancel();
        } else if (v == discardButton) {
            listener.onSaveDiscardDiscard();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.save_discard_dialog_fragment, container, false);

        // Tapping outside cancels the dialog without calling either listener method.
        getDialog().setCanceledOnTouchOutside(true);

        discardButton = v.findViewById(R.id.markup_discard_button);
        saveButton = v.findViewById(R.id.markup_save_button);

        discardButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        return v;
    }

    public interface SaveDiscardListener {
        /**
         * Called when the user chooses to discard their changes
         */
        void onSaveDiscardDiscard();

        /**
         * Called when the user chooses to keep their changes: the dialog closes and editing goes
         * on, so they can be saved from the screen
         */
        void onSaveDiscardCancel();
    }
}
