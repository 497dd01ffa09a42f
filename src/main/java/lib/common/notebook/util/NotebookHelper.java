package lib.common.notebook.util;

import com.evernote.PreferenceStore;

import app.state.TextStore;

/**
 * Keeps the notebook the home note list was switched to.
 */
public class NotebookHelper {

    /**
     * Preference key of the guid of the notebook the home list shows.
     */
    public static final String KEY_CURRENT_NOTEBOOK_GUID = "home_current_notebook_guid";

    private NotebookHelper() {
    }

    /**
     * Records guid as the notebook the home list now shows, where the notebooks screen and the new-note menu read it
     * (TextStore). A null guid clears it.
     */
    public static void switchTo(String guid) {
        TextStore.INSTANCE.setValue(guid == null ? "" : guid);
        PreferenceStore.getDefaultPreferences().edit().putString(KEY_CURRENT_NOTEBOOK_GUID, guid).apply();
    }
}
