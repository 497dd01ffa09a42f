/*
 * A standalone note-list screen that hosts the picker form of the note list fragment, supplies no
 * skittle for it, and records a "/notePicker" page view each time it resumes.
 */
package com.evernote.ui;

import android.os.Bundle;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.skittles.Skittle;
import com.evernote.ui.tablet.NoteListAloneActivity;

public class EvernoteNotePickerActivity extends NoteListAloneActivity {

    @Override
    public EvernoteFragment createFragment() {
        return NoteListPickerFragment.newInstance();
    }

    @Override
    public Skittle forFragment(EvernoteFragment fragment) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Tracker.trackPageView("/notePicker");
    }
}
