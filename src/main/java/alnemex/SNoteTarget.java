/*
 * Broadcast target for SNOTE notes that, unlike the other targets, answers true to
 * requiresIntentFirst.
 */
package alnemex;

import com.evernote.Evernote;
import com.evernote.common.util.AppInstaller;

import app.note.persist.NoteDraft;

import logging2.TagLogger;

/**
 * Target for the Samsung S Note app
 */
public class SNoteTarget extends BroadcastAppTarget {
    private static SNoteTarget instance;
    protected static final TagLogger LOGGER3 = TagLogger.forTag(SNoteTarget.class.getSimpleName());
    /**
     * Evaluated once when the class loads, so unlike the other targets the singleton is never
     * dropped, and an install after that moment is not seen.
     */
    private static final boolean SNOTE_INSTALLED = AppInstaller.isPackageInstalled(Evernote.getAppContext(), "com.samsung.android.snote");

    private SNoteTarget() {
    }

    public static synchronized SNoteTarget getInstance() {
        if (instance == null && SNOTE_INSTALLED) {
            instance = new SNoteTarget();
        }
        return instance;
    }

    @Override
    public ContentClass getContentClass2() {
        return ContentClass.SNOTE;
    }

    @Override
    public NoteDraft.ConflictResponse getConflictPolicy() {
        return NoteDraft.ConflictResponse.OVERWRITE_WITH_LATEST;
    }

    @Override
    public boolean requiresIntentFirst() {
        return true;
    }
}
