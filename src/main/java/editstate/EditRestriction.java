package editstate;

import androidx.annotation.StringRes;

import com.evernote.R;

/**
 * What a note source allows the editor to do with its note, and the message shown when it is
 * read-only.
 */
public enum EditRestriction {
    /** Nothing in the note source blocks editing. */
    NONE(true, R.string.edit_restriction_read_only);

    private final boolean editable;
    @StringRes
    private final int readOnlyMessage;

    EditRestriction(boolean editable, @StringRes int readOnlyMessage) {
        this.editable = editable;
        this.readOnlyMessage = readOnlyMessage;
    }

    /**
     * @param force true when editing is asked for regardless of the restriction
     */
    public boolean allowsEditing(boolean force) {
        return editable || force;
    }

    @StringRes
    public int getReadOnlyMessage() {
        return readOnlyMessage;
    }
}
