package com.evernote.ui.markup.dialogs;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import com.evernote.R;

/**
 * Base class for dialogs that need to call back in to their parent using a simple listener interface.
 */
public class ListenerDialogFragment<T> extends DialogFragment {
    /**
     * Set by the parent and not saved with the fragment, so it is null after recreation until set
     * again.
     */
    protected T listener;

    public void setListener(T listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogAppThemeLight);
    }
}
