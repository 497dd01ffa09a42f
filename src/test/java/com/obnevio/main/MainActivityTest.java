package com.obnevio.main;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.shows;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import com.evernote.R;
import com.evernote.client.NotesServiceSteps;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.notebook.activity.NotebookActivity;
import deeplink.DeepLinkHandler;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The scanner's main screen: the discovery link opens its third tab; the home's title picks the notebook it shows. */
@RunWith(start.HostRunner.class)
public class MainActivityTest {

    @Test
    public void theDiscoveryLinkOpensTheMainScreenOnItsThirdTab() throws Exception {
        Intent link = DeepLinkHandler.getIntentForDeepLink(NotesServiceSteps.signIn("tester", "secret"),
                RuntimeEnvironment.getApplication(), "scannable://openDiscoveryList");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        waitUntil(() -> main.getMainTabIndex() == 2);

        assertEquals(MainActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(2, main.getMainTabIndex());
    }

    @Test
    public void aNotebookPickedFromTheHomeTitleIsShownThere() throws Exception {
        NotesServiceSteps.signIn("tester", "secret");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        Toolbar title = main.findViewById(R.id.toolbar);
        title.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity notebooks = Robolectric.buildActivity(NotebookActivity.class, next).setup().get();
        waitUntil(() -> shows(notebooks.getWindow().getDecorView(), "tester's notebook"));
        View row = find(notebooks.getWindow().getDecorView(), "tester's notebook");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        waitUntil(() -> "tester's notebook".contentEquals(title.getTitle()));

        assertEquals("tester's notebook", String.valueOf(title.getTitle()));
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
