package usercache;

import com.evernote.Evernote;

/**
 * Data cached for one user outside the account's own files: the app-index values that NoteHelper
 * keeps in the "app_index_<user id>" preferences.
 */
public final class UserCache {

    private UserCache() {
    }

    public static void clear(int userId) {
        Evernote.getAppContext().deleteSharedPreferences("app_index_" + userId);
    }
}
