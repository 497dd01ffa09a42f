/*
 * Validation result with final fields: a status plus its messages joined with ", " into one
 * string. Any status but VALID counts as an error, and toString prints status, a dash, then the
 * message.
 */
package app.errors;

import com.evernote.util.StringUtils;

import java.util.List;

public class NoteValidation {
    public enum Status2 {
        VALID,
        ERROR_NOTE_NOT_CHANGED,
        ERROR_EMPTY_NOTE
    }

    public final Status2 status;
    public final String message;

    public NoteValidation(Status2 status, List<String> messages) {
        this.status = status;
        this.message = StringUtils.join(messages, ", ");
    }

    public boolean hasError() {
        return status != Status2.VALID;
    }

    @Override
    public String toString() {
        return status + " - " + message;
    }
}
