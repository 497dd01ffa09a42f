/*
 * Hosts a NoteViewFragment in the drawer shell with the drawer disabled. Dialogs shown from here
 * are attributed to the in-note card trigger.
 */
package com.evernote.ui.phone;

import android.os.Bundle;

import com.evernote.messages.CardTriggerHandler;
import com.evernote.ui.DrawerAbstractActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NoteViewFragment;

import logging2.TagLogger;

public class DrawerNoteViewActivity extends DrawerAbstractActivity {

    protected static final TagLogger LOGGER = TagLogger.forTag(DrawerNoteViewActivity.class.getSimpleName());

    @Override
    public EvernoteFragment createFragment() {
        return new NoteViewFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The trigger origin and the disabled drawer are set before super.onCreate, so both are
        // already in place while the base class's onCreate runs.
        mShowDialogCallOrigin = CardTriggerHandler.Trigger.IN_NOTE;

        setDrawerEnabled(false);

        super.onCreate(savedInstanceState);
    }

    @Override
    public String getGAName() {
        return "DrawerNoteViewActivity";
    }
}
