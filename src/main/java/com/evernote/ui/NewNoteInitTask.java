/*
 * Prepares a NewNoteFragment to edit a note from an incoming Intent, in two phases. call() runs
 * the gating checks, creates a note or draft object, resolves the notebook and sums attachment
 * sizes, and stores the parser and attachment map in fields. onReady() then binds composer actions
 * to an ExistingNoteInitCallback, which reads those fields back through this task. Returning FALSE
 * from call() quietly stops the setup, while exceptions are logged along with the note state and
 * rethrown.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.content.Intent;

import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.database.type.Resource;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.sync.UpsyncFailureDialogActivity;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.util.SystemUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import notesource.IntentParser;
import alnemex.ContentClass;

class NewNoteInitTask extends NewNoteFragment.InitTaskCallback {
    final Intent intent;
    Map attachmentMap;
    IntentParser parser;
    final NewNoteFragment outer;

    NewNoteInitTask(NewNoteFragment fragment, Intent incomingIntent) {
        // The qualified super call makes this fragment the enclosing instance of the inner
        // InitTaskCallback class.
        fragment.super();
        outer = fragment;
        intent = incomingIntent;
    }

    private List<DraftResource> getDraftResources() throws IOException {
        // Streams shared through the intent take precedence. Without an intent or an EXTRA_STREAM
        // extra, the resources stored in the draft manager are listed instead.
        if (!(intent == null || !intent.hasExtra("android.intent.extra.STREAM"))) {
            return outer.getSharedResources(intent.getExtras());
        }
        return outer.draftManager.listResources();
    }

    @Override
    @SuppressLint({"CheckResult"})
    public Boolean call() throws Exception {
        NewNoteFragment newNoteFragment;
        // Captured before any step can change the note GUID, so the failure log can show both the
        // starting and the current GUID.
        String oldNoteGuid = outer.getNoteGuid();
        boolean noteCreated = false;
        boolean draftNoteCreated = false;
        try {
            // Failing to get the lock throws, so it is logged as an error, unlike the later
            // checks, which return FALSE.
            if (!outer.saveNoteLocked()) {
                throw new Exception("Failed to acquire draft lock on guid:" + outer.getNoteGuid());
            }
            if (!outer.switchAccount(outer.getAccount())) {
                return Boolean.FALSE;
            }
            if (outer.isSyvoTroRequired2() && outer.handleIntent2(intent)) {
                return Boolean.FALSE;
            }
            if (!outer.isForcedSave()) {
                UpsyncFailureDialogActivity.createErrorCheckTask((EvernoteFragmentActivity) outer.mActivity, outer.getNoteGuid(), outer.linked).run();
            }
            if (outer.tryShowLockedNoteDialog()) {
                return Boolean.FALSE;
            }
            if (outer.needsStoragePermission(intent) && PermissionManager.get().requestPermission(Permission.STORAGE) == PermissionManager.PermissionState.DENIED) {
                NewNoteFragment.LOG.info("storage permission denied");
                return Boolean.FALSE;
            }
            this.parser = IntentParser.from(intent);
            // A parser with a note target marks an edit in progress, which sends creation down the
            // draft path.
            outer.isEditInProgress = this.parser.hasNoteTarget();
            if (outer.hasPendingEdits() || outer.isEditInProgress) {
                draftNoteCreated = outer.createDraftObject2(false);
            } else {
                noteCreated = outer.createNoteObject2();
            }
            // Checked after object creation because every later step dereferences draftManager.
            if (outer.draftManager == null) {
                return Boolean.FALSE;
            }
            if (!outer.refreshPermissions(true)) {
                return Boolean.FALSE;
            }
            // The notebook GUID falls back in order: the intent, then the draft, then a search by
            // note GUID. Only a search result is written back into the draft metadata.
            String notebookGuid = this.parser.getNotebookGuid();
            if (notebookGuid == null) {
                notebookGuid = outer.draftManager.getNotebookGuid();
            }
            if (notebookGuid == null) {
                notebookGuid = outer.getAccount().getSearchHelper().findNotebookGuid(outer.getNoteGuid(), outer.linked);
                if (notebookGuid != null) {
                    outer.draftManager.getNoteMetadata().setNotebook(notebookGuid, outer.linked);
                }
            }
            if (outer.notebookGuid == null) {
                outer.setSourceUrl(notebookGuid);
            }
            outer.notebookName = outer.getNotebookName(outer.getAccount());
            outer.linkedNotebookGuid = outer.linked ? notebookGuid : null;
            newNoteFragment = outer;
            // Both values are reset before the attachments are added, so totals from an earlier
            // run are not carried over.
            newNoteFragment.lastSaveTime = 0;
            newNoteFragment.attachmentBaseSize = 0;
            if (newNoteFragment.draftManager.hasResources()) {
                List<DraftResource> resources = getDraftResources();
                for (Resource r : resources) {
                    outer.addNoteAttachmentSize2(r.mime, r.length);
                }
                newNoteFragment = outer;
                // 100 MB attachment limit
                if (!(newNoteFragment instanceof CeNoteFragment) && newNoteFragment.getAttachmentBaseSize() > 104857600) {
                    outer.betterShowDialog(3417);
                    return Boolean.FALSE;
                }
                this.attachmentMap = outer.buildAttachmentMap2(resources);
            } else {
                // With no resources, the callback receives an empty map instead of null.
                this.attachmentMap = Collections.emptyMap();
            }
            // featureList is set to the draft's note GUID, which is then used to look up the note
            // link.
            outer.featureList = outer.draftManager.getNoteMetadata().getGuid();
            NewNoteFragment newNoteFragment2 = outer;
            newNoteFragment2.noteLink = newNoteFragment2.getAccount().getSearchHelper().getNoteLink(outer.featureList, null);
            // call() returns whatever ensureComposerReady reports.
            return outer.ensureComposerReady();
        } catch (Exception e) {
            String currentNoteGuid = outer.getNoteGuid();
            NewNoteFragment.LOG.error("Couldn't init note, start GUID " + oldNoteGuid + ", current GUID " + currentNoteGuid + ", noteCreated:" + noteCreated + ", draftNoteCreated:" + draftNoteCreated, e);
            // Rethrown after logging so the caller still sees the failure.
            throw e;
        }
    }

    @Override
    protected void onReady() {
        try {
            outer.initNoteHeaderView();
            ContentClass content = outer.draftManager.getNotebook();
            // The editor type comes from the draft's notebook content. The callback keeps this
            // task so it can reach the parser and attachment map that call() stored.
            outer.composer.bindActions(content.getEditorType(), new ExistingNoteInitCallback(this));
        } catch (Exception e) {
            NewNoteFragment.LOG.error("initExistingNote()", e);
            SystemUtils.reportException(e);
        }
    }
}
