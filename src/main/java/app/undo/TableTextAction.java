/*
 * Adds a table cell position to a text replacement. The row and column overrides feed
 * isSameTarget, so typing only merges within one cell, while plain text actions report -1 for
 * both.
 */
package app.undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.Views.RichViewGroup;

/**
 * Stores Undo and Redo actions for text changes in a table
 */
public class TableTextAction extends TextReplaceAction {
    /**
     * Cell coordinates within the table view; they are package-visible and set here only by the
     * constructor.
     */
    int row;
    int column;

    public TableTextAction(RichViewGroup viewGroup, int viewIndex, int row, int column,
                           CharSequence  from,
                           CharSequence  to,
                           int fromSelectionPosition,
                           int toSelectionPosition,
                           int position, boolean mergeable) {
        super(viewGroup, viewIndex, from, to, fromSelectionPosition, toSelectionPosition, position, mergeable);
        this.row = row;
        this.column = column;
    }

    @Override
    public Bundle saveState() {
        Bundle bundle = saveBaseState();
        if (bundle != null) {
            // Row and column are written alongside the base keys from saveBaseState.
            bundle.putInt("SI_TABLETEXTACTION_ROW", row);
            bundle.putInt("SI_TABLETEXTACTION_COLUMN", column);
        }
        return bundle;
    }

    @Override
    public String toString() {
        return super.toString()
                + String.format(" row=%d column%d", row, column);
    }

    @Override
    public int getColumn() {
        return column;
    }

    @Override
    public int getRow() {
        return row;
    }
}
