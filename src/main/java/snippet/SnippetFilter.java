package snippet;

import com.evernote.client.Account2;

/**
 * Decides which notes get no snippet in the note list. No exclusion rule is configured, so
 * every note is let through.
 */
public final class SnippetFilter {

    public static final SnippetFilter INSTANCE = new SnippetFilter();

    private SnippetFilter() {
    }

    /**
     * True when no snippet should be read for the note.
     */
    public boolean isExcluded(Account2 account, String noteGuid, boolean linked) {
        return false;
    }
}
