/*
 * Consumes a queued save request carrying a changed flag and decides how the note is persisted.
 * Validation errors are reported to the callback as a conflict. An unchanged, unforced note
 * without resources is reported as done. Both cases stop there. Otherwise the toolbar shows SAVING
 * and the save runs at once, or runs after an active voice recording or an open ink editor has
 * stopped, through the two continuation callbacks. releaseAfter releases the draft wherever
 * processing ends.
 */
package com.evernote.ui;

import app.errors.NoteValidation;
import app.note.persist.NoteDraft;
import com.evernote.note.composer.NoteChangeTracker;

import com.evernote.help.ThrottledQueueRunner.ItemConsumer;

@SuppressWarnings("Convert2Lambda")
class NewNoteFragment$NoteSaveCallback implements ItemConsumer<Boolean> {
    final NewNoteFragment fragment;
    final NoteDraft.SaveCallback saveCallback;
    final boolean releaseAfter;
    final boolean forceSave;
    final NoteDraft noteDraft;

    NewNoteFragment$NoteSaveCallback(NewNoteFragment fragment, NoteDraft.SaveCallback saveCallback, boolean releaseAfter, boolean forceSave, NoteDraft noteDraft) {
        this.fragment = fragment;
        this.saveCallback = saveCallback;
        this.releaseAfter = releaseAfter;
        this.forceSave = forceSave;
        this.noteDraft = noteDraft;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void accept(Boolean changed) {
        // hasChanges is cleared for every accepted item, including ones that fail validation or
        // are skipped.
        fragment.hasChanges = false;
        final NoteValidation validation = fragment.validateNote2();
        if (validation.hasError()) {
            NoteDraft.notifyConflictResponse(saveCallback, validation);

            if (releaseAfter) {
                fragment.draft.release2();
            }

            NewNoteFragment.LOG.debug( "Note validation failed " + validation + " aborting save");
            return;
        }

        // Skipping needs all three conditions. For example, with changed false and forceSave
        // false, the note is still saved if it has resources.
        if (!changed && !forceSave && !fragment.hasResources()) {
            NewNoteFragment.LOG.debug( "note not dirty, skipping save");
            NoteDraft.notifySyncDone(saveCallback);
            if (releaseAfter) {
                noteDraft.release2();
            }
            return;
        }

        fragment.toolbarUpdater.setSaveState(NoteChangeTracker.SaveState.SAVING);
        // Recording takes priority over ink: the ink check runs only when no recording is
        // deferred.
        if (fragment.actionDeferred) {
            NewNoteFragment.LOG.debug( "Voice recording active, save the audio file first and add to the editor");
            fragment.stopRecord2(new NewNoteFragment$NoteSaveCallback$VoiceRecordingSaveRunnable(NewNoteFragment$NoteSaveCallback.this));
        } else {
            if (fragment.composer != null && fragment.composer.isInkEditorOpen()) {
                NewNoteFragment.LOG.debug( "Handwriting active, save the handwriting file first and add to the editor");
                fragment.composer.stopInkAndNotify(new NewNoteFragment$NoteSaveCallback$HandwritingSaveCallback(NewNoteFragment$NoteSaveCallback.this));
            } else {
                fragment.saveDrafts2(false, forceSave, saveCallback);
                if (releaseAfter) {
                    noteDraft.release2();
                }
            }
        }
    }

}
