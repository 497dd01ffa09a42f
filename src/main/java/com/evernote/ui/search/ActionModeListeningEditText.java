package com.evernote.ui.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit text that tells a listener about the action modes it starts (text selection, paste).
 * The listener only observes: the action mode keeps the results of its own callback.
 */
public class ActionModeListeningEditText extends AppCompatEditText {

    private ActionMode.Callback actionModeListener;

    public ActionModeListeningEditText(Context context) {
        super(context);
    }

    public ActionModeListeningEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionModeListeningEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setActionModeListener(ActionMode.Callback listener) {
        this.actionModeListener = listener;
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return super.startActionMode(wrap(callback));
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        return super.startActionMode(wrap(callback), type);
    }

    private ActionMode.Callback wrap(final ActionMode.Callback callback) {
        final ActionMode.Callback listener = actionModeListener;
        if (listener == null || callback == null) {
            return callback;
        }
        return new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                listener.onCreateActionMode(mode, menu);
                return callback.onCreateActionMode(mode, menu);
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                listener.onPrepareActionMode(mode, menu);
                return callback.onPrepareActionMode(mode, menu);
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                listener.onActionItemClicked(mode, item);
                return callback.onActionItemClicked(mode, item);
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                listener.onDestroyActionMode(mode);
                callback.onDestroyActionMode(mode);
            }
        };
    }
}
