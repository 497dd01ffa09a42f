/*
 * Broadcast target for INTENT_UTIL notes, taking its queuing and broadcasting from
 * BroadcastAppTarget and answering conflicts by overwriting with the latest version.
 */
package alnemex;

import com.evernote.Evernote;
import com.evernote.common.util.AppInstaller;

import app.note.persist.NoteDraft;

public class IntentUtilTarget extends BroadcastAppTarget {
    private static IntentUtilTarget instance;

    private IntentUtilTarget() {

    }

    /**
     * Rechecks the package on every call: the singleton is created once the package is installed
     * and dropped once it is removed, so callers must handle null and may get a new instance after
     * a reinstall.
     */
    public static synchronized IntentUtilTarget getInstance() {
        if (instance == null) {
            if (AppInstaller.isPackageInstalled(Evernote.getAppContext(), "com.evernote.example.intents")) {
                instance = new IntentUtilTarget();
            }
        } else {
            if (!AppInstaller.isPackageInstalled(Evernote.getAppContext(), "com.evernote.example.intents")) {
                instance = null;
            }
        }
        return instance;
    }

    @Override
    public NoteDraft.ConflictResponse getConflictPolicy() {
        return NoteDraft.ConflictResponse.OVERWRITE_WITH_LATEST;
    }

    @Override
    public ContentClass getContentClass2() {
        return ContentClass.INTENT_UTIL;
    }
}
