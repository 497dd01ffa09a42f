package com.evernote.widget;

import static com.evernote.note.composer.NewNoteActivityTest.idle;
import static com.evernote.note.composer.NewNoteActivityTest.signedIn;
import static com.evernote.publicinterface.ENOperationServiceTest.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.evernote.R;
import com.evernote.publicinterface.ENOperationServiceTest;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A widget placed on the home screen lists the account's notes. */
@RunWith(start.HostRunner.class)
public class EvernoteWidgetProviderTest {

    @Test
    public void placedWidgetShowsTheNotes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signedIn();
        start(new Intent("com.obnevio.scannable.action.CREATE_NEW_NOTE.bg").putExtra(Intent.EXTRA_TITLE, "Groceries")
                .putExtra(Intent.EXTRA_TEXT, "milk"));
        start(new Intent("com.obnevio.scannable.action.CREATE_NEW_NOTE.bg").putExtra(Intent.EXTRA_TITLE, "Trip")
                .putExtra(Intent.EXTRA_TEXT, "tickets"));
        ENOperationServiceTest.saved(app.getContentResolver(), "Groceries");
        ENOperationServiceTest.saved(app.getContentResolver(), "Trip");

        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(EvernoteWidgetProvider.class, R.layout.evernote_widget);
        WidgetRefresher.refresh(app, true);
        idle(5);
        assertEquals(id, AppWidgetManager.getInstance(app)
                .getAppWidgetIds(new ComponentName(app, EvernoteWidgetProvider.class))[0]);

        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(EvernoteWidgetListService.class)
                .create().get().onGetViewFactory(new Intent(app, EvernoteWidgetListService.class));
        rows.onCreate();
        rows.onDataSetChanged();
        assertEquals(2, rows.getCount());
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < rows.getCount(); i++) {
            titles.add(((TextView) rows.getViewAt(i).apply(app, new FrameLayout(app))).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("Groceries", "Trip")), titles);
    }
}
