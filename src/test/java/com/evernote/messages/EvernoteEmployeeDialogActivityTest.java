package com.evernote.messages;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.shows;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.signIn;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evernote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The staff account's dialog: its OK and its download button. */
@RunWith(start.HostRunner.class)
public class EvernoteEmployeeDialogActivityTest {

    @Test
    public void showsBothOkAndDownload() {
        signIn();
        Activity dialog = Robolectric.buildActivity(EvernoteEmployeeDialogActivity.class).setup().get();
        assertTrue(shows(dialog.findViewById(R.id.negative_button), dialog.getString(R.string.ok)));
        assertTrue(shows(dialog.findViewById(R.id.positive_button), dialog.getString(R.string.download_internal_app)));
    }
}
