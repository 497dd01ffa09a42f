/*
 * Loads an existing note for editing as the fragment's init task. call() takes the draft lock and
 * stops early if the locked-note dialog is shown. It then builds a draft when there are pending
 * edits, or a note object otherwise. It returns true only if a draft manager exists, permissions
 * refresh and the composer is ready. onReady() then either starts web-view style editing or, for
 * the common editor, sets up the header and binds rich text actions that load the content.
 */
package com.evernote.ui;

import com.evernote.note.composer.richtext.RichTextComposerCe;

import alnemex.ContentClass;

class NewNoteFragment$ExistingNoteLoader extends NewNoteFragment.InitTaskCallback {

    final NewNoteFragment fragment;

    NewNoteFragment$ExistingNoteLoader(NewNoteFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public Boolean call() throws Exception {

        if (fragment.pendingReload) {
            fragment.acquireCount = 0;
        }

        if (!fragment.saveNoteLocked()) {
            throw new Exception("Failed to acquire draft lock on guid:" + fragment.getNoteGuid());
        }

        if (fragment.tryShowLockedNoteDialog())
            return false;

        boolean shouldCreateDraftNow_ = fragment.hasPendingEdits();
        NewNoteFragment.LOG.debug( "****** initExistingNoteFromSavedInstance()::doInBackground(): shouldCreateDraftNow()" + shouldCreateDraftNow_ + " loaded:" + fragment.isFinishing);

        if (shouldCreateDraftNow_) {
            fragment.createDraftObject2(false);
        } else {
            fragment.createNoteObject2();
        }

        // The draft manager null check comes first, so permissions and composer readiness are
        // checked only once a manager exists.
        return !(fragment.draftManager == null ||
                !fragment.refreshPermissions(true) ||
                !fragment.ensureComposerReady());
    }

    @Override
    protected void onReady() {

        NewNoteFragment.LOG.debug( "****** Note object for editing created::SRT=" + fragment.draftManager.isCommonEditor());
        if (!fragment.draftManager.isCommonEditor()) {
            fragment.markNoteLoaded();
            fragment.startWebViewStyleEditing(true);
        } else {
            fragment.initNoteHeaderView();
            fragment.headerView.refresh();
            if (fragment.composer instanceof RichTextComposerCe) {
                ContentClass contentClass = fragment.draftManager.getNotebook();
                fragment.composer.bindActions(contentClass.getEditorType(), new NewNoteFragment$ExistingNoteLoader$RichTextLoadCallback(this));
            }
        }
    }
}
