package com.evernote.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.evernote.audio.AudioController;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.JsInterfaceBase;
import com.evernote.ui.note.EditSkittle;
import com.evernote.ui.note.ReadOnlyBanner;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.ViewUtils;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import logging2.TagLogger;

/**
 * Shows a single note in an EvernoteWebView and bridges it to page JavaScript. The
 * JavaScript-facing classes below run on the WebView's bridge thread, so shared state is guarded
 * by syncLock or the fragment's own monitor.
 */
public class NoteViewFragment extends SingleNoteFragment implements EvernoteWebView.ScrollListener {

    protected static final TagLogger LOG21 = TagLogger.forTag(NoteViewFragment.class.getSimpleName());
    private final int fragmentIndex;
    protected long lastCheckTime;

    protected final ReadOnlyBanner keywordHighlighter;

    protected int contextMenuId;

    // The content url link
    protected String contentUrl;

    // The last clicked resource uri
    protected String clickedUrl;

    protected volatile boolean animating;
    protected volatile boolean animationPending;

    // The last clicked target url
    protected String clickedImageUrl;

    // The last clicked resource id (if applicable)
    protected Integer clickedResourceId;

    // The action bar is enabled or not.
    protected boolean actionEnabled;
    protected boolean canSyncNote;

    protected Uri pendingUri;

    /**
     * True if the page failed to load.
     */
    protected boolean hasLoadError;

    // The views to draw the error message.
    protected ViewGroup buttonRow;
    protected TextView titleView;
    protected ImageView iconView;
    protected View contentView;
    protected ViewGroup bizCardContainer;
    protected FrameLayout contentFrame;
    protected EvernoteWebView webView;

    // Highlight search words after the web page is fully loaded.
    protected boolean needsRefresh2;
    // sync lock about fragment exited
    protected final Object syncLock = new Object();
    private boolean fullScreen;

    protected boolean checkBoxEnabled;

    protected EditSkittle editSkittle;
    protected float displayDensity;

    private AudioController audioPlayer;

    protected volatile boolean infoLoading;
    protected ResourceInfo attachmentInfo;
    protected final PageLoadState pageLoadState = new PageLoadState();

    /**
     * Supplies the padding around the note content to JavaScript.
     */
    class JSNotePaddingInterface extends JsInterfaceBase {

        @JavascriptInterface
        public int getTopPadding() {
            // Converts pixels to density-independent units for the page. For example, 168 px at
            // density 2.0 gives 84.
            return (int) (contentFrame.getHeight() / displayDensity);
        }

        @JavascriptInterface
        public int getBottomPadding() {
            return (int) (editSkittle.getHeight() / displayDensity);
        }

        @JavascriptInterface
        public void onScroll() {
        }
    }

    class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            if (!isAttachedToActivity()) {
                return;
            }

            // Checkbox setup is injected only past 25% progress, while the fragment is live,
            // checkboxes are enabled and the helper's first string is empty.
            if (progress > 25) {
                synchronized (syncLock) {
                    if (!mbIsExited && checkBoxEnabled && TextUtils.isEmpty(mHelper.getString(0))) {
                        webView.loadUrl("javascript:initCheckBoxBlocks();");
                    }
                }
            }
            super.onProgressChanged(view, progress);
        }

    }

    class JSCheckBoxBlockInterface extends JsInterfaceBase {

        /**
         * This is keyed by the checkbox index reported by the page, and reset() empties it.
         */
        Map<Integer, Boolean> checkBoxStates = new HashMap<>();

        public String checkedBlockId;

        @JavascriptInterface
        public void initCheckBoxBlock(int maxIndex) {
            LOG21.i("initCheckBoxBlock()::maxCount=" + maxIndex);
        }

        @JavascriptInterface
        public void changeCheckBox(int index, boolean checked) {
            // States are recorded only when checkboxes are enabled, a helper exists and the note
            // is not read-only. Otherwise the toggle is dropped.
            if (checkBoxEnabled && mHelper != null && !permissions.readOnly) {
                checkBoxStates.put(index, checked);
            }
        }

        @JavascriptInterface
        public void reset() {
            checkedBlockId = null;
            checkBoxStates.clear();
        }
    }

    class JSSDKVersionInterface extends JsInterfaceBase {
        @JavascriptInterface
        public int getSdkVersion() {
            // Lets page scripts branch on the device's API level.
            return Build.VERSION.SDK_INT;
        }
    }

    class JSMediaClickListener extends JsInterfaceBase {
        /**
         * @param name the resource uri
         * @param url the target uri
         */
        @JavascriptInterface
        public void onClick(String name, String url, String id) {
            LOG21.d("onClick() resourceUri=" + name + " targetUri=" + url);

            clickedUrl = name;
            clickedResourceId = null;
            // An id that is absent or not a number leaves clickedResourceId null.
            if (!TextUtils.isEmpty(id)) {
                try {
                    clickedResourceId = Integer.parseInt(id);
                } catch (NumberFormatException ignored) {
                }
            }

            // The page sends "undefined" for a missing target, and that is treated as no target.
            if (TextUtils.isEmpty(url) || url.equals("undefined")) {
                clickedImageUrl = null;
            } else {
                clickedImageUrl = url;
            }

            // A target that is a public content URI takes priority. Otherwise the resource URI is
            // used, and only when that is empty does the target go to handleLink.
            if (!TextUtils.isEmpty(clickedImageUrl) && AppHelper.isPublicContentUri(Uri.parse(url))) {
                handleLink(clickedImageUrl);
            } else {
                if (!TextUtils.isEmpty(clickedUrl)) {
                    handleLinkClick(clickedUrl);
                } else {
                    handleLink(clickedImageUrl);
                }
            }
        }
    }

    class JSNoteDecryptor extends JsInterfaceBase {

        @JavascriptInterface
        public void decryptContent(String content, int rid, String hash, String cipher) {
            // An exact, case-sensitive match. Any other cipher name, including null, counts as not
            // AES.
            boolean isAES = "AES".equals(cipher);

            LOG21.i("decryptContent::index=" + rid + "::isAES=" + isAES);
            // JavaScript passes the literal string "undefined" for a missing hash, so it is
            // normalised to null.
            if (hash != null && hash.equals("undefined")) {
                hash = null;
            }

            // Only the first pending request is kept. While attachmentInfo is set, later calls are
            // ignored until getDecryptedContent clears it.
            synchronized (NoteViewFragment.this) {
                if (attachmentInfo == null) {
                    attachmentInfo = new ResourceInfo(content, rid, hash, isAES);

                    showDecryptError();
                }
            }
        }

        @JavascriptInterface
        public String getDecryptedContent(int index) {
            LOG21.i("getDecryptedContent::index=" + index);
            // The decrypt request is one-shot. It is cleared whether or not the index matches, and
            // a mismatch returns null.
            if (attachmentInfo != null && attachmentInfo.index == index) {
                String result = attachmentInfo.decryptedContent;
                attachmentInfo = null;
                return result;
            }

            attachmentInfo = null;
            return null;

        }
    }

    class NoteWebViewClient extends EvernoteWebView.ContentWebViewClient {
        private boolean firstLayout = true;

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!isAttachedToActivity()) {
                return;
            }

            // Only the note's own content URL drives the UI and load-state updates. Other pages
            // that finish loading are ignored here.
            if ((contentUrl != null) && contentUrl.equals(url)) {
                synchronized (syncLock) {
                    if (!mbIsExited) {
                        animating = true;

                        if (animationPending) {
                            animationPending = false;
                            UiLog.LOG.i("layering webview on top of premium view");
                            buttonRow.setVisibility(View.GONE);
                        }

                        // Show the page container.
                        ((View) webView.getParent()).setVisibility(View.VISIBLE);
                        UiLog.LOG.d("onPageFinished()::url=" + url);

                        if (!TextUtils.isEmpty(contentUrl) && contentUrl.equals(url)) {
                            if (hasLoadError) {
                                buttonRow.setVisibility(View.VISIBLE);
                            } else {
                                actionEnabled = true;
                                buttonRow.setVisibility(View.GONE);
                                saveNoteTitle(linkedNotebookGuid);

                                // Refresh action bar.
                                refreshToolbar();
                            }

                            // Disable progress bar to allow interactivity.
                            setProgressBarVisibility(false);

                            // Now the page is loaded, we can clear this value.
                            contentUrl = null;

                            if (needsRefresh2) {
                                refreshHighlight();
                            }
                            keywordHighlighter.show();
                        }
                    }

                    // Always reset the content frame background.
                    ViewUtils.setBackgroundSafely(contentFrame, null);
                }

                super.onPageFinished(view, url);

                pageLoadState.onPageFinished2(url);
                showWebContent();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!isAttachedToActivity()) {
                return;
            }
            super.onPageStarted(view, url, favicon);
            // Re-arms the one-time button-row decision for the new load's first layout.
            firstLayout = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!isAttachedToActivity()) {
                // Blocks every navigation once the fragment is detached.
                return true;
            }

            LOG21.i("shouldOverrideUrlLoading()::url=" + url);
            // While canSyncNote is set, all navigation is swallowed without handling the link.
            if (canSyncNote)
                return true;

            synchronized (syncLock) {
                if(mbIsExited) {
                    // After exit, returning false lets the WebView load the URL itself.
                    return false;
                }
            }

            // An empty URL is not intercepted.
            return !TextUtils.isEmpty(url) && handleLink(url);
        }

        @Override
        public void onPageLayoutReady() {
           if(!isAttachedToActivity()){
               return;
           }
            if (firstLayout) {
                firstLayout = false;

                if (hasLoadError) {
                    // Show buttons after the page layout settles down
                    buttonRow.setVisibility(View.VISIBLE);
                } else {
                    buttonRow.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            if (!isAttachedToActivity()) {
                return;
            }
            // This is checked outside syncLock. The flags are volatile so that the bridge thread's
            // writes are seen here.
            if (animationPending) {
                animationPending = false;
                buttonRow.setVisibility(View.GONE);
            }

            synchronized (syncLock) {
                if (!mbIsExited) {
                    animating = true;
                    hasLoadError = true;
                    UiLog.LOG.e("onReceivedError()::errorCode=" + errorCode + " description=" + description + " failingUrl=" + failingUrl);
                    // Only a failure of the main content URL shows the error panel. Failures of
                    // other URLs just reveal the page container.
                    if (!TextUtils.isEmpty(contentUrl) && contentUrl.equals(failingUrl)) {
                        int errorMsg;
                        if (AppHelper.isNetworkUnreachable(mActivity)) {
                            // The message depends on whether the network is unreachable.
                            errorMsg = 2131888523;
                        } else {
                            errorMsg = 2131888648;
                        }

                        buttonRow.setVisibility(View.VISIBLE);
                        bizCardContainer.setVisibility(View.VISIBLE);
                        iconView.setVisibility(View.VISIBLE);
                        setProgressBarVisibility(false);
                        titleView.setText(errorMsg);
                        contentView.setVisibility(View.VISIBLE);
                    } else {
                        // Show the page container.
                        ((View) webView.getParent()).setVisibility(View.VISIBLE);
                    }
                }
            }

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            if (!isAttachedToActivity()) {
                // Returning false while detached leaves the key to the WebView.
                return false;
            }
            return super.shouldOverrideKeyEvent(view, event);
        }
    }

    class ResourceInfo {

        public String decryptedContent;
        public String content;
        public int index;
        String hash;
        public boolean isAes;

        ResourceInfo(String content, int resourceId, String hash, boolean isAES) {
            this.content = content;
            index = resourceId;
            this.hash = hash;
            isAes = isAES;
        }
    }

    private class LoadResult {
        public Uri uri;
        public String name;
        public long id;
    }

    // Component to help track whether we've loaded the right content inside of the note webview.
    private class PageLoadState {
        private byte[] loadedContentHash;
        private byte[] nextContentHash;

        /**
         * Promotes the hash recorded before the load to the loaded hash. A load that finishes with
         * nothing recorded leaves no loaded content, and no delayed refresh is scheduled.
         */
        public synchronized void onPageFinished2(String url) {
            if (debugEnabled) {
                LOG21.d("WebPageLoadState: onPageFinished(): mNextLoadContentHash = " + Arrays.toString(nextContentHash));
            }
            // The content requested when the load started is now the loaded content.
            loadedContentHash = nextContentHash;
            nextContentHash = null;
            if (loadedContentHash != null) {
                scheduleDelayedRefresh(100);
            }
        }

        public synchronized void reset3() {
            if (debugEnabled) {
                LOG21.d("WebPageLoadState: reset():");
            }
            loadedContentHash = null;
            nextContentHash = null;
        }

        /**
         * Only returns true when a loaded hash exists, the WebView exists, and the hash equals the
         * current content hash. On a mismatch the loaded hash is dropped, and with isNextContent
         * the current hash is recorded for the coming load.
         */
        public synchronized boolean isSameContentLoaded2(boolean isNextContent) {
            byte[] currContentHash = null;
            boolean sameContentLoaded = loadedContentHash != null && webView != null
                    && Arrays.equals(loadedContentHash, currContentHash = getContentHash());

            // If there isn't loaded content hash, or the content are different, clear the loaded hash.
            if (!sameContentLoaded) {
                loadedContentHash = null;

                // Remember which content the next page load is for.
                if (isNextContent) {
                    // The && chain may have skipped getContentHash(), for example when
                    // loadedContentHash was null, so it is computed here in that case.
                    nextContentHash = currContentHash != null ? currContentHash : getContentHash();
                } else {
                    nextContentHash = null;
                }
            }

            if (debugEnabled) {
                LOG21.d("WebPageLoadState: isSameContentLoaded(" + isNextContent + "): " + sameContentLoaded + " mNextLoadContentHash = " + Arrays.toString(nextContentHash));
            }

            return sameContentLoaded;
        }

        public boolean hasLoadedContent() {
            return loadedContentHash != null;
        }

        public boolean hasNextContent() {
            return nextContentHash != null;
        }

        /**
         * Writes nothing when no content is loaded, so a restore then yields null.
         */
        public void saveState(Bundle outState) {
            // Save out the loaded content hash (if applicable).
            if (loadedContentHash != null) {
                outState.putByteArray("NOTE_LOADED_CONTENT_HASH", loadedContentHash);
            }
        }

        /**
         * Overwrites any current value. This is null when saveState skipped the key because
         * nothing was loaded. The bundle must be non-null.
         */
        public void restoreState(Bundle savedInstanceState) {
            // Read in the loaded content hash.
            loadedContentHash = savedInstanceState.getByteArray("NOTE_LOADED_CONTENT_HASH");
        }

        public boolean debugEnabled = false;
    }
}
