/*
 * Applies an update intent's extras to an existing note's metadata, called as the draft's bindNote
 * during updateNote's save. Unlike NewNoteAttributes, it changes the source URL, title and
 * position only when the matching extra is present, and it never uses the device location or the
 * fragment's title. The notebook, reminder and content class are always overwritten from the
 * fragment and the intent.
 */
package com.evernote.ui;

import android.content.Intent;
import android.text.TextUtils;

import com.evernote.location.Address;
import com.evernote.location.Position;

import app.note.persist.MetaInfo;
import alnemex.ContentClass;

/**
 * Applies the extras of the intent to the metadata of an existing note.
 */
class UpdateNoteAttributes extends QuickSaveFragment.QuickSendCallback {

    /**
     * Supplies the notebook GUID, the link flag and the reminder.
     */
    final QuickSaveFragment fragment;
    final Intent sourceIntent;

    /**
     * i feeds the content, tags and resources through QuickSendCallback; updateNote passes the
     * same intent as both arguments.
     */
    UpdateNoteAttributes(QuickSaveFragment fragment, Intent i, Intent sourceIntent) {
        fragment.super(i);
        this.fragment = fragment;
        this.sourceIntent = sourceIntent;
    }

    @Override
    public final void bindNote(MetaInfo metaData) {
        // Apply the updates we received in the Intent onto the metaData of the note
        metaData.setNotebook(fragment.notebookGuid, fragment.linked);
        if (sourceIntent.hasExtra("SOURCE_APP")) {
            metaData.setSourceApplication(
                    sourceIntent.getStringExtra("SOURCE_APP"));
        }
        if (sourceIntent.hasExtra("SOURCE_URL")) {
            metaData.setSourceUrl(sourceIntent.getStringExtra("SOURCE_URL"));
        }
        // The title is passed as given, with no trimming or titlePattern check.
        if (sourceIntent.hasExtra(Intent.EXTRA_TITLE)) {
            metaData.setTitle2(sourceIntent.getStringExtra(Intent.EXTRA_TITLE));
        }
        metaData.setReminder(fragment.reminder);
        // Must be set before the app data step below, which reads it back.
        metaData.setContentClass(ContentClass.fromIntent(sourceIntent));
        if (sourceIntent.hasExtra("LATITUDE")) {
            metaData
                    .setPosition(new Position(sourceIntent.getDoubleExtra("LATITUDE", 0.0), sourceIntent.getDoubleExtra("LONGITUDE", 0.0)))
                    .setAddress(Address.EMPTY);
        }

        // Both extras must be present and non-empty. The data is stored under the content class
        // value when there is one, otherwise under NOTEAPPDATA_KEY.
        if (sourceIntent.hasExtra("NOTEAPPDATA_KEY") && sourceIntent.hasExtra("NOTEAPPDATA_VALUE")) {
            final String value = sourceIntent.getStringExtra("NOTEAPPDATA_VALUE");
            final String key = sourceIntent.getStringExtra("NOTEAPPDATA_KEY");
            if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
                final String contentClassValue = !metaData.getContentClass().isEmpty() ? metaData.getContentClass().getValue() : key;
                metaData.putAppData(contentClassValue, value);
                QuickSaveFragment.LOG11.debug("note app data is set=");
            }
        }
    }
}
