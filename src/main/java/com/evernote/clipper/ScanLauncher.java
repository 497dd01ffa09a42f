package com.evernote.clipper;

import android.webkit.WebView;

import com.evernote.client.Account2;

import java.io.IOException;
import java.util.Locale;

/**
 * One queued web clip of an account: the note it fills (guid), its title, how often clipping it
 * has been tried and what part of the page it keeps. The clipper takes these from
 * {@link ClipHelper#loadClips}, prepares each, loads its page and saves what the page's script
 * hands back.
 */
public abstract class ScanLauncher {

    /**
     * A clip is tried this many times; after that an error note is saved in its place.
     */
    public static final int LAST_ATTEMPT = 3;

    public enum ClipType {
        ARTICLE,
        FULL_PAGE,
        LOCAL
    }

    protected final Account2 account;
    private final String guid;
    private String title;
    private int attempt;
    private final ClipType clipType;

    private WebView webView;

    protected ScanLauncher(Account2 account, String guid, String title, int attempt, ClipType clipType) {
        this.account = account;
        this.guid = guid;
        this.title = title;
        this.attempt = attempt;
        this.clipType = clipType;
    }

    public String getGuid() {
        return guid;
    }

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    public int getAttempt() {
        return attempt;
    }

    /**
     * Also written to the account's clip list, so the count holds when the queue is read again.
     */
    public void setAttempt(int attempt) {
        this.attempt = attempt;
        ClipHelper.setClipAttempt(account, this, attempt);
    }

    public ClipType getClipType() {
        return clipType;
    }

    public int maxAttempts() {
        return LAST_ATTEMPT;
    }

    /**
     * The view the clip's page is loaded into; set by whoever runs the web view.
     */
    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    protected WebView getWebView() {
        return webView;
    }

    /**
     * Makes the note's folder, where the clipped content is written once the page is done.
     */
    public void prepare() throws IOException {
        account.fileHelper().getNoteDirectory(guid, false, true);
    }

    /**
     * Loads the clip's page into its web view; runs on the UI thread.
     */
    public abstract void loadPage();

    public String getTrackingLabel() {
        return clipType.name().toLowerCase(Locale.US);
    }

    /**
     * The page's script gave some content.
     */
    public boolean isContentValid(String html) {
        return html != null && !html.trim().isEmpty();
    }

    /**
     * Lets go of the web view once the page is done with.
     */
    public void cleanup() {
        webView = null;
    }

    @Override
    public String toString() {
        return "clip " + guid + " (" + clipType + ", attempt " + attempt + ")";
    }
}
