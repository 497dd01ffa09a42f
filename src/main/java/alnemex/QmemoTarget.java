/*
 * Broadcast target for QMEMO notes whose share intent opens directly in the memo app's editor.
 * getInstance keeps a singleton only while the package is installed and isSupportedVersion accepts
 * it, so callers must be ready for null.
 */
package alnemex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.common.util.AppInstaller;

import java.util.ArrayList;

import app.note.persist.NoteDraft;

import logging2.TagLogger;

public class QmemoTarget extends BroadcastAppTarget {
    private static QmemoTarget instance;
    protected static final TagLogger LOGGER2 = TagLogger.forTag(QmemoTarget.class.getSimpleName());

    private QmemoTarget() {
    }

    /**
     * Both conditions are checked again on each call; a new instance that fails the version test
     * is discarded at once, and an existing one is dropped as soon as either condition fails.
     */
    public static synchronized QmemoTarget getInstance() {
        if (instance == null) {
            if (AppInstaller.isPackageInstalled(Evernote.getAppContext(), "com.lge.qmemoplus")) {
                instance = new QmemoTarget();
                if (!instance.isSupportedVersion(Evernote.getAppContext())) {
                    LOGGER2.debug("versionCode is not greater than 451000000");
                    instance = null;
                }
            }
        } else {
            if (!AppInstaller.isPackageInstalled(Evernote.getAppContext(), "com.lge.qmemoplus")
                    || !instance.isSupportedVersion(Evernote.getAppContext())) {
                instance = null;
            }
        }

        return instance;
    }

    @Override
    public ContentClass getContentClass2() {
        return ContentClass.QMEMO;
    }

    @Override
    public NoteDraft.ConflictResponse getConflictPolicy() {
        return NoteDraft.ConflictResponse.OVERWRITE_WITH_LATEST;
    }

    @Override
    public Intent createShareIntent(Context context, ArrayList<Uri> imageUris, Uri uriResult, String appData) {
        // Keeps the base extras and MIME type but names the package and replaces ACTION_VIEW with
        // the editor action, making the intent explicit.
        return super.createShareIntent(context, imageUris, uriResult, appData)
                .setPackage("com.lge.qmemoplus")
                .setAction("com.lge.qmemoplus.action.OPEN_EDITOR");
    }

    public boolean isSupportedVersion(Context context) {
        LOGGER2.debug("versionCode = 2026248");
        return false;
    }
}
