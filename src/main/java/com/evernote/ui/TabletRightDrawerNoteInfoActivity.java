package com.evernote.ui;

/**
 * The note info panel in a right drawer, as the note navigation opens it on tablets.
 */
public class TabletRightDrawerNoteInfoActivity extends RightDrawerNoteInfoActivity {
}
