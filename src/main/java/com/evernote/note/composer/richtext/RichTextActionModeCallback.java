/*
 * Replaces the text-selection action mode menu with the rich-text menu and, while the mode is
 * open, shows the formatting toolbar when auto show applies, hiding it again when the mode ends.
 */
package com.evernote.note.composer.richtext;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.evernote.R;

class RichTextActionModeCallback implements ActionMode.Callback {
    private final FormattingToolbarManager toolbar;
    private Runnable destroyCallback;

    public RichTextActionModeCallback(final FormattingToolbarManager toolbar) {
        this.toolbar = toolbar;
    }

    /**
     * False: the menu built on creation is not changed on later prepares.
     */
    @Override
    public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
        return false;
    }

    @Override
    public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        // Paste visibility is read from the system menu before it is cleared, so paste is kept
        // only when the system offered it.
        MenuItem item = menu.findItem(android.R.id.paste);
        boolean pasteVisible = item != null && item.isVisible();

        mode.setTitle("");
        menu.clear();
        inflater.inflate(R.menu.rich_text_selection_actions, menu);

        if (!pasteVisible) {
            menu.removeItem(android.R.id.paste);
        }

        // Kept until destroy; it hides the toolbar only if this call showed it.
        destroyCallback = toolbar.createAutoShowAction(false);
        return true;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
        // Other items return false so the default handling applies.
        if (item.getItemId() != R.id.rich_text_button) {
            return false;
        }

        toolbar.toggleToolbar();
        return true;
    }

    @Override
    public void onDestroyActionMode(final ActionMode mode) {
        if (destroyCallback != null) {
            destroyCallback.run();
        }
    }
}
