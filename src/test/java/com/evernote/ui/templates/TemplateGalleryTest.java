package com.evernote.ui.templates;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evernote.client.NotesServiceSteps;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.NewNoteActivityTest;
import com.evernote.ui.skittles.SkittleType;
import com.evernote.ui.templates.gallery.TemplateGalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * A new note's editor page asks for the template manager: the template gallery opens on its page, and the template
 * picked there comes back to the note's editor. (Both pages are web pages that this project does not hold: the test
 * sends their messages through the bridge they call.)
 */
@RunWith(start.HostRunner.class)
public class TemplateGalleryTest {

    @Test
    public void templatePickedInTheGalleryGoesBackToTheNewNote() throws Exception {
        NewNoteActivity editor = Robolectric.buildActivity(NewNoteActivity.class,
                NewNoteActivityTest.tile(SkittleType.TEXT, NotesServiceSteps.signIn("tester", "secret"))).setup().get();
        NewNoteActivityTest.idle(20);
        send(editor, "{\"app\":\"templatemanager\",\"version\":\"1\"}");
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        Activity gallery = Robolectric.buildActivity(TemplateGalleryActivity.class, started.intent).setup().get();
        NewNoteActivityTest.idle(10);
        assertEquals("file:///android_asset/ce/uno/android.html", shadowOf(page(gallery.getWindow().getDecorView())).getLastLoadedUrl());

        send(gallery, "{\"app\":\"ce\",\"version\":\"1\",\"payload\":[{\"execCommand\":\"applyTemplate\",\"value\":{\"guid\":\"T1\"}}]}");
        assertEquals(true, gallery.isFinishing());
        assertEquals("T1", TemplateGalleryActivity.getActivateAppEvent(shadowOf(gallery).getResultIntent()).getPayload()[0].getValue().getGuid());
        shadowOf(editor).receiveResult(started.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    }

    /** The page's message to the app: its bridge's handleJavascriptEvent("activateapp", json). */
    static void send(Activity activity, String json) throws Exception {
        Object bridge = shadowOf(page(activity.getWindow().getDecorView())).getJavascriptInterface("noteEditor");
        bridge.getClass().getMethod("handleJavascriptEvent", String.class, String.class).invoke(bridge, "activateapp", json);
        NewNoteActivityTest.idle(10);
    }

    static WebView page(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = page(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
