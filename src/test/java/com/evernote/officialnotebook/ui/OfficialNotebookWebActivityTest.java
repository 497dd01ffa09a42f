package com.evernote.officialnotebook.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.evernote.R;
import com.evernote.client.NotesServiceSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The official notebooks' page: its bridge (saving notes, sharing, the user's session) is for the service's own pages only. */
@RunWith(start.HostRunner.class)
public class OfficialNotebookWebActivityTest {

    @Test
    public void aLinkOutOfTheServiceLoadsWithoutTheBridgeAndBackGetsItAgain() throws Exception {
        NotesServiceSteps.signIn("tester", "secret");
        Activity official = Robolectric.buildActivity(OfficialNotebookWebActivity.class,
                OfficialNotebookWebActivity.createIntent(RuntimeEnvironment.getApplication())).setup().visible().get();
        WebView webView = official.findViewById(R.id.web_view);
        ShadowWebView page = shadowOf(webView);
        page.pushEntryToHistory(page.getLastLoadedUrl()); // Robolectric's web view keeps no history: each page loaded is an entry, as on a device
        assertNotNull(page.getJavascriptInterface("officialNotebook"));

        // the user follows a link of the page to another site: the web view asks its client, then loads it
        String outside = "https://www.example.org/notebooks";
        if (!page.getWebViewClient().shouldOverrideUrlLoading(webView, outside)) {
            webView.loadUrl(outside);
            page.pushEntryToHistory(outside);
        }
        assertNull(page.getJavascriptInterface("officialNotebook"));

        official.onBackPressed();
        assertNotNull(page.getJavascriptInterface("officialNotebook"));
    }
}
