package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.evernote.ui.phone.DrawerNoteListActivityTest;
import com.obnevio.scannable.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The drawer's Settings: each of its pages opens and lists its settings; other settings screens. */
@RunWith(start.HostRunner.class)
public class SettingsScreensTest {

    @Test
    public void everySettingsPageOpensWithItsSettings() throws Exception {
        DrawerNoteListActivityTest.signIn();
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), EvernotePreferenceActivity.class);
        List<String> empty = new ArrayList<>();
        for (int i = 0; ; i++) {
            EvernotePreferenceActivity activity = Robolectric.buildActivity(EvernotePreferenceActivity.class, settings).setup().get();
            ListView headers = activity.findViewById(android.R.id.list);
            if (i == headers.getAdapter().getCount()) {
                break;
            }
            CharSequence title = ((PreferenceActivity.Header) headers.getAdapter().getItem(i)).getTitle(activity.getResources());
            headers.performItemClick(headers.getChildAt(i), i, i);
            Intent page = shadowOf(activity).getNextStartedActivity();
            EvernotePreferenceActivity pageActivity = Robolectric.buildActivity(EvernotePreferenceActivity.class, page).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            PreferenceFragment fragment = (PreferenceFragment) pageActivity.getFragmentManager().getFragments().stream()
                    .filter(PreferenceFragment.class::isInstance).findFirst().get();
            if (fragment.getPreferenceScreen() == null || fragment.getPreferenceScreen().getPreferenceCount() == 0) {
                empty.add(title.toString());
            }
        }
        // Notebooks keeps no setting on this device; Related content offers its upgrade to an unpaid account.
        assertEquals(Arrays.asList("Notebooks", "Related content"), empty);
    }

    @Test
    public void aSettingsScreenIsHeadedByItsOwnTitle() {
        DrawerNoteListActivityTest.signIn();
        SmartNotebookSettingsActivity activity = Robolectric.buildActivity(SmartNotebookSettingsActivity.class).setup().get();
        assertEquals(activity.getString(R.string.smartnotebook_settings), activity.getSupportActionBar().getTitle().toString());
    }
}
