package com.evernote.note.composer.richtext.ce;

/**
 * The editor's right-drawer menu as the note navigation opens it on tablets.
 */
public class TabletRightDrawerCeMenuActivity extends RightDrawerCeMenuActivity {
}
