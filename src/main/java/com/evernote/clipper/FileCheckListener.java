package com.evernote.clipper;

import com.evernote.ui.util.EnWebView;

/**
 * Run on the UI thread once the page's article is ready: asks the loaded scripts to serialize the
 * whole page (full-page and local clips) or just the article. The script reports back through
 * the clip interface's clipDone or clipFailed.
 */
public class FileCheckListener implements Runnable {

    private static final String CLIP_FULL_PAGE = "javascript:(function() { Browser.clipFullPage(); })();";
    private static final String CLIP_ARTICLE = "javascript:(function() { Browser.clipArticle(); })();";

    private final BackgroundWebClipper clipper;
    private final boolean fullPage;

    public FileCheckListener(BackgroundWebClipper clipper, boolean fullPage) {
        this.clipper = clipper;
        this.fullPage = fullPage;
    }

    @Override
    public void run() {
        EnWebView view = clipper.getWebView();
        if (view == null) {
            return;
        }
        view.loadUrl(fullPage ? CLIP_FULL_PAGE : CLIP_ARTICLE);
    }
}
