package alnemex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import account3.Note;

import app.note.persist.MetaInfo;
import app.note.persist.NoteDraft;

/**
 * An external app that notes of a {@link ContentClass} are shared with
 */

public abstract class ExternalAppTarget {
    /**
     * Get the target object associated with the given content class
     *
     * @param contentClass the content class that the caller wants a target for
     * @return the ExternalAppTarget for the given content class, or null if there is none
     */
    @Deprecated
    public static synchronized ExternalAppTarget getTargetFor(String contentClass) {
        // A null or empty string resolves to NONE, whose target is null.
        return ContentClass.fromString(contentClass).getTarget();
    }

    /**
     * Flush any objects held, including those queued up for mass sending
     */
    public static synchronized void flushAll() {
        // Each getInstance may return null when its app is unavailable, so nulls are skipped.
        // These calls may also create the instances just before flushing them.
        ExternalAppTarget targets[] = {SNoteTarget.getInstance(), QmemoTarget.getInstance(), IntentUtilTarget.getInstance()};
        for (ExternalAppTarget target : targets) {
            if (target != null) {
                target.flush();
            }
        }
    }

    /**
     * Every target shown here answers OVERWRITE_WITH_LATEST.
     */
    public abstract NoteDraft.ConflictResponse getConflictPolicy();


    /**
     * Get the ContentClass for this target
     *
     * @return the ContentClass
     */
    public abstract ContentClass getContentClass2();

    /**
     * Returns true if the target can be flushed (it maintains a list of objects)
     *
     * @return true if it's possible to flush the target
     */
    public boolean supportsBatching() {
        // Defaults assume no batching, so flush below does nothing unless a subclass overrides it.
        return false;
    }

    /**
     * Returns true if notes are checked against the current account before they are sent
     *
     * @return true if the target needs the current account
     */
    public boolean requiresAccount() {
        return false;
    }

    /**
     * Return whether to support intent first.
     *
     * @return True if support Intent First
     *         False if not
     */
    public boolean requiresIntentFirst() {
        return false;
    }

    /**
     * Called by flushAll for each available target.
     */
    public void flush() {

    }

    public boolean isStartForResult(Intent startIntent) {
        // A missing extra counts as false.
        return startIntent.getBooleanExtra("EXTRA_START_FOR_RESULT", false);
    }

    public Intent createShareIntent(Context context, ArrayList<Uri> imageUris, Uri uriResult, String appData) {
        // The MIME type comes from the content class value, e.g. "application/lg.qmemo" for QMEMO.
        // BroadcastAppTarget adds the image URIs on top of this intent.
        return new Intent(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .setType("application/" + getContentClass2())
                .putExtra("NOTEAPPDATA_VALUE", appData);
    }

    /**
     * Called when a note was updated
     *
     * @param lnbGuid  the original linked notebook guid
     * @param resultNote a Note structure representing the new or updated note
     * @param isEditable  TRUE if this note was edited by the current user
     */
    public void onNoteUpdated(String lnbGuid, Note resultNote, boolean isEditable) {
        //current implementations don't do anything here        
    }

    /**
     * Called when a linked note was updated
     *
     * @param oldNoteGuid  the original version of the note before the edit
     * @param lnbGuid  the original linked notebook guid
     * @param resultNote a Note structure representing the new or updated note
     * @param noteType   a NOTE_TYPE_xxx written on the database.
     * @param isEditable  TRUE if this note was edited by the current user
     */
    public void onLinkedNoteUpdated(String oldNoteGuid, String lnbGuid, Note resultNote, final int noteType, boolean isEditable) {
        //current implementations don't do anything here        
    }



    /**
     * Called when a note was uploaded
     *
     * @param oldNoteGuid  the original version of the note before the edit
     * @param lnbGuid  the original linked notebook guid
     * @param resultNote a Note structure representing the new or updated note
     * @param noteType   a NOTE_TYPE_xxx written on the database.
     * @param isEditable  TRUE if this note was edited by the current user
     */
    public void onLinkedNoteUploaded(String oldNoteGuid, String lnbGuid, Note resultNote, final int noteType, boolean isEditable) {
    }



    /**
     * Called when a sync error occurred for a note
     *
     * @param noteGuid the guid of the affected note
     * @param contentClass the content class of the note
     * @param appData the note app data, if available (may be null)
     * @param noteType   a NOTE_TYPE_xxx value
     * @param errorCode  an ERROR_xxx value
     */
    public void onSyncError(String noteGuid, ContentClass contentClass, String appData, int noteType, int errorCode) {
        //current implementations don't do anything here        
    }



    /**
     * Called when a note was sent to another application
     *
     * @param metaInfo the metaInfo with the new note's guid and contentClass, etc
     * @param noteType   a NOTE_TYPE_xxx value
     */
    public void onNoteSent(MetaInfo metaInfo, int noteType) {
        //current implementations don't do anything here        
    }
}
