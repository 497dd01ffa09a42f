/*
 * Fills in the metadata of a new note from the creating intent and from state that the owning
 * QuickSaveFragment prepared in createNewNote3. That state is the notebook, title, reminder,
 * source URL and location. bindNote reads the fragment's title, lastSavedHtml and reminder when it
 * runs, not when the object is built, so createNewNote3 must set them before the draft saves.
 * bindNote clears the fragment's title at the end, so a second call would pass a null title.
 */
package com.evernote.ui;

import android.content.Intent;
import android.text.TextUtils;

import com.evernote.location.Address;
import com.evernote.location.Position;

import app.note.persist.MetaInfo;
import alnemex.ContentClass;

/**
 * Fills in the metadata of a note created from the intent.
 */
class NewNoteAttributes extends QuickSaveFragment.QuickSendCallback {

    final QuickSaveFragment fragment;
    final Intent sourceIntent;

    /**
     * i goes to the inner QuickSendCallback through the outer-instance syntax, so the note
     * content, tags and resources come from i, while sourceIntent supplies the metadata extras.
     * createNewNote3 passes the same intent for both.
     */
    NewNoteAttributes(QuickSaveFragment fragment, Intent i, Intent sourceIntent) {
        fragment.super(i);
        this.fragment = fragment;
        this.sourceIntent = sourceIntent;
    }

    @Override
    public final void bindNote(MetaInfo metaData) {
        metaData.setNotebook(fragment.notebookGuid, fragment.linked);

        if (sourceIntent.hasExtra("SOURCE_APP")) {
            metaData.setSourceApplication(
                    sourceIntent.getStringExtra("SOURCE_APP"));
        }
        if (sourceIntent.hasExtra("AUTHOR")) {
            metaData.setAuthor(sourceIntent.getStringExtra("AUTHOR"));
        }
        // Only null skips this step. The value is the SOURCE_URL extra, the intent data string, or
        // short text that parses as a URI, chosen in that order by createNewNote3.
        if (fragment.lastSavedHtml != null) {
            metaData.setSourceUrl(fragment.lastSavedHtml);
        }
        metaData.setTitle2(fragment.title);
        metaData.setReminder(fragment.reminder);

        // Must be set before the app data step below, which reads the content class back.
        metaData.setContentClass(ContentClass.fromIntent(sourceIntent));

        // update metaInfo location from params or use currently known location if no info is set
        if (sourceIntent.hasExtra("LATITUDE") && sourceIntent.hasExtra("LONGITUDE")) {
            // Runs only when the intent has both LATITUDE and LONGITUDE; if either is missing, the
            // device location is used instead. Each new position also sets the address to
            // Address.EMPTY.
            metaData
                    .setPosition(new Position(sourceIntent.getDoubleExtra("LATITUDE", 0.0), sourceIntent.getDoubleExtra("LONGITUDE", 0.0)))
                    .setAddress(Address.EMPTY);
        } else {
            // Refreshes currentLocation from a recent fix. If permission is missing or no fix is
            // fresh, the earlier value is kept, and a null leaves the position unset.
            fragment.updateLastKnownLocation();
            if (fragment.currentLocation != null) {
                metaData
                        .setPosition(Position.fromLocation(fragment.currentLocation))
                        .setAddress(Address.EMPTY);
            }
        }

        final String value = sourceIntent.getStringExtra("NOTEAPPDATA_VALUE");
        final String key = sourceIntent.getStringExtra("NOTEAPPDATA_KEY");
        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
            // The app data is stored under the content class value when there is one, otherwise
            // under the caller's key. For example, key "k" and value "v" with an empty content
            // class store v under k.
            final String contentClassValue = !metaData.getContentClass().isEmpty() ? metaData.getContentClass().getValue() : key;
            metaData.putAppData(contentClassValue, value);
            QuickSaveFragment.LOG11.debug("note app data is set=");
        }
        fragment.title = null;
    }
}
