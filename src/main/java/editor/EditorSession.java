package editor;

import com.evernote.client.Account2;

/**
 * The editing session of one note: the account the note is edited in.
 */
public class EditorSession {
    private final Account2 account;

    public EditorSession(Account2 account) {
        this.account = account;
    }

    public Account2 getAccount() {
        return account;
    }
}
