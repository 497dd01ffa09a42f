/*
 * Swaps the note editor's rich-text composer for a business-card view. The base composer is still
 * set up and then hidden, and the card view takes its place for loading draft text, saving and
 * restoring state, and producing ENML on save. The card view is created in initTextComposer, so
 * the overrides that touch cardView rely on that method having run first. Saving writes the card's
 * ENML to the note's content file in the background before the normal note save. Attachments and
 * the scan list are switched off.
 */
package com.evernote.cardscan;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.MenuRes;

import com.evernote.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.note.composer.Attachment;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.note.NativeEditorNoteFragment;
import com.evernote.util.ToastUtils;

import java.io.File;
import java.util.Map;

import app.note.persist.NoteEditor;
import notesource.IntentParser;
import logging2.TagLogger;

/**
 * Note viewer and editor specialized for working with business cards.
 */
public class CardscanNoteFragment extends NativeEditorNoteFragment {

    protected static final TagLogger log = TagLogger.forTag(CardscanNoteFragment.class.getSimpleName());

    /**
     * Created in initTextComposer and null until then.
     */
    protected CardscanBizCardView cardView;

    @Override
    protected void startSimpleRichTextEditing2(IntentParser intent, Map<String, Attachment> resources) {
        try {
            // Editing mode is set before content is loaded. Any exception, including one from
            // readText, is only logged, and then load time and toolbar are not updated.
            cardView.setViewingMode(false);
            final String content;
            content = draftManager.readText();
            cardView.setRichText(content, resources, this);
            setNoteLoadTime(content.length());
            refreshToolbar();
        } catch (Exception e) {
            log.error("error while initializing simple rich text content." , e);
        }
    }

    @Override
    protected boolean hasUnsavedEdits2() {
        // Unsaved edits are equated with the card being editable.
        return cardView.isEditable();
    }

    @Override
    protected void handleSave2() {
        // Card content is written only when the card view exists and is visible. Otherwise the
        // method goes straight to tracking and the general note save.
        if (cardView != null && cardView.getVisibility() == View.VISIBLE) {
            showProgressDialog();
            Tracker.trackEvent("internal_android_click","CardscanNoteFragment", "editBoxSave", 0);

            String content = cardView.getEnml();
            // A null ENML means an empty card: the user is told, and the whole save, including
            // saveNote2, is skipped.
            if (content == null) {
                log.debug("handleSave(): note is empty");
                ToastUtils.showText(mActivity.getString(R.string.scannable_note_is_empty), Toast.LENGTH_SHORT);
                hideProgressDialog();
                return;
            }

            // Business notes use the linked-notes URI. The file path is the chosen URI's path
            // followed by "/<guid>/content.enml", so a guid g gives ".../g/content.enml".
            Uri baseUri = ScannableUris.Notes.notesUri;
            if (isBusiness()) {
                baseUri = ScannableUris.LinkedNotes.linkedNotesUri;
            }
            File outfile = new File(Uri.withAppendedPath(baseUri, getNoteGuid() + "/content.enml").getPath());
            // The copy runs in the background, so updateSaveTime and saveNote2 below may run
            // before the file is written.
            cardView.copyFileInBackground(getNoteGuid(), outfile, content);
            updateSaveTime();
        }
        Tracker.trackEvent("internal_android_click", "CardscanNoteFragment", "save", 0);
        refreshToolbar();
        saveNote2(false, true);
    }

    @Override
    protected NoteEditor createDraftCallback() {
        return new CardscanNoteDraftProvider(this);
    }

    @Override
    public void onHomeIconClicked() {
        Tracker.trackEvent("internal_android_option", "CardscanNoteFragment", "done", 0);
        // Leaving through the home icon always goes through the save path.
        handleSave2();
    }

    @Override
    protected void initTextComposer(ViewGroup root) {
        super.initTextComposer(root);
        // The base composer is set up by super and then hidden; the card view is linked back to
        // this fragment and added to card_view_container in its place.
        composer.setVisibility(View.GONE);
        cardView = new CardscanBizCardView(mActivity);
        cardView.setContainingFragment(this);

        ViewGroup cardViewContainer = root.findViewById(R.id.card_view_container);
        cardViewContainer.setVisibility(View.VISIBLE);
        cardViewContainer.addView(cardView);
    }

    @Override
    protected void restoreComposer(Bundle mState, boolean mIsFirstRun) {
        // Restores through the base class first, then hides the composer again and hands the
        // bundle to the card view. The card view is switched to editing mode before the note is
        // marked loaded.
        super.restoreComposer(mState, mIsFirstRun);
        composer.setVisibility(View.GONE);
        cardView.restoreState(mState, this);
        cardView.setViewingMode(false);
        markNoteLoaded();
    }

    @Override
    public void saveComposerState(final Bundle bundle) {
        // Does not call the base method, so only the card view's state goes into the bundle.
        cardView.saveState(bundle);
    }

    @Override
    protected ViewGroup getComposerView() {
        // Handing back the card view makes base-class code that asks for the composer view work
        // against the card.
        return cardView;
    }

    /**
     * Together with the two overrides below, keeps the scan list and attachments off for card
     * notes.
     */
    @Override
    protected boolean isScanListActive() {
        return false;
    }

    @Override
    protected boolean canAttachFile2(Uri uri, String type, long size) {
        return false;
    }

    @Override
    protected boolean supportsAttachments() {
        return false;
    }

    @MenuRes
    @Override
    public int getOptionMenuResId() {
        return R.menu.edit_note_fragment;
    }
}
