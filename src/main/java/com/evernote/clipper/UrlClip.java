package com.evernote.clipper;

import android.webkit.WebView;

import com.evernote.client.Account2;

/**
 * A clip of the page at a URL (a file: URL for a LOCAL clip).
 */
public class UrlClip extends ScanLauncher {

    private final String url;

    public UrlClip(Account2 account, String guid, String title, int attempt, ClipType clipType, String url) {
        super(account, guid, title, attempt, clipType);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void loadPage() {
        WebView view = getWebView();
        if (view != null) {
            view.loadUrl(url);
        }
    }
}
