/*
 * Shows a web page in a WebView with the account's auth cookie set, a loading and retry view for
 * main-frame failures, and a title bar that mirrors the page title. By default the page is the
 * portal host derived from the service URL. The JavaScript interface officialNotebook is attached
 * only while the page about to load is on the service host. Native requests to the page go out as
 * javascript: URLs posted onto the WebView. In the save flow, saveNote creates a PublicNoteDraft,
 * addResource fills it, onDraftReady shows the saving dialog, and onSaveStatus removes that dialog
 * and reports the status to the page. A static flag closes any instance created after some
 * instance called finish() and before it is destroyed.
 */
package com.evernote.officialnotebook.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.android.multishotcamera.R;
import com.evernote.client.BootstrapHelper;
import com.evernote.client.tracker.Tracker;
import com.evernote.officialnotebook.model.NoteInfo;
import com.evernote.officialnotebook.model.Resource;
import com.evernote.share.ShareDialogFragment;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.CrashAwareWebViewClient;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;
import com.evernote.util.TextHelper;
import com.evernote.util.ToastUtils;

import app.net.http.UserAgentInterceptor;
import js.bridge.NotebookJsBridge;
import publicnote.draft.PublicNoteDraft;
import share.manager.ShareHelper;

public class OfficialNotebookWebActivity extends LockableActivity
        implements PublicNoteDraft.DraftListener {

    private ImageView closeButton;
    private ImageView shareButton;
    private TextView titleView;
    private WebView webView;
    private String url;

    private RelativeLayout loadingView;
    private TextView retryButton;
    /**
     * Set by a main-frame load error and cleared by retry, so onPageFinished can't hide the error
     * view.
     */
    private boolean loadFailed;

    private PublicNoteDraft draft;
    /**
     * True from the moment any instance calls finish() until that instance reaches onDestroy.
     * Because it is static, it affects every instance created in that window.
     */
    private static boolean finished;

    /**
     * One bridge bound to this activity, which setBridgeFor adds to or removes from the WebView
     * for each load.
     */
    private NotebookJsBridge bridge = new NotebookJsBridge(this);

    /**
     * If buildUrl returns an empty string, initData finds the URL invalid and finishes.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, OfficialNotebookWebActivity.class);
        intent.setData(Uri.parse(buildUrl()));
        return intent;
    }

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, OfficialNotebookWebActivity.class);
        intent.setData(Uri.parse(url));
        return intent;
    }

    @Override
    public void onDraftReady() {
        // The dialog id 830 is also removed in onSaveStatus and by the saving dialog's cancel
        // button.
        betterShowDialog(830);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to ShareHelper, whatever the request code.
        ShareHelper.getInstance().handleIntent(data);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history before leaving the screen.
        goBackOrFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch that arrives while an earlier instance is finishing closes itself before
        // inflating any layout.
        if (finished) {
            finish();
            return;
        }

        setContentView(R.layout.activity_official_notebook);

        // finish() inside initData only schedules closing, so the rest of this setup still runs.
        // syncCookies must run before initWebView, because initWebView starts the first load.
        initViews();

        initData();

        updateTitle();

        syncCookies();

        initWebView();

    }

    private void cancelDraft() {
        if (draft != null) {
            draft.cancelCreateNote();
        }
    }

    private static String buildUrl() {
        String domain = resolveBaseUrl();
        String newDomain;
        int index = 0;
        if (URLUtil.isHttpsUrl(domain)) {
            index = "https://".length();
        } else if (URLUtil.isHttpUrl(domain)) {
            index = "http://".length();
        }

        // A base URL that is neither http nor https yields an empty string.
        if (index == 0) {
            return "";
        }

        String prefix = domain.substring(0, index);

        String suffix = domain.substring(index);

        newDomain = prefix + "portal." + suffix;

        return newDomain + "/official/notebooks";
    }

    /**
     * Uses the current account's own service URL when that account is invalidated, and the
     * bootstrap service URL otherwise.
     */
    private static String resolveBaseUrl() {
        final String serviceType;
        if (ServiceLocator.accountManager().getCurrentAccount().isInvalidated()) {
            serviceType = ServiceLocator.accountManager().getCurrentAccount().getAccountInfo().getServiceUrl();
        } else {
            serviceType = BootstrapHelper.loadBootstrap().getServiceUrl();
        }
        // An empty or null service URL falls back to the fixed default host.
        return TextUtils.isEmpty(serviceType) ? "https://app.notes.example" : serviceType;
    }

    @Override
    protected void onDestroy() {
        // Clears the static flag so a later launch isn't closed straight away.
        finished = false;
        if (webView != null) {
            webView.stopLoading();
            webView.clearView();
        }
        try {
            final ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
            // Detaches every view, the WebView included, from the window, and only logs a failure.
            rootView.removeAllViews();
        } catch (Exception e) {
            LOGGER.warn("onDestroy - exception thrown trying to remove all views on decor view: ", e);
        }
        super.onDestroy();
    }

    private void goBackOrFinish() {
        // canGoBack means the current index is at least 1, so index minus one below is a valid
        // entry.
        if (webView != null && webView.canGoBack()) {
            WebBackForwardList history = webView.copyBackForwardList();
            // The bridge is set for the entry being returned to before goBack, since a bridge
            // change applies from the next page loaded.
            setBridgeFor(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
            webView.goBack();
        } else {
            finish();
        }
    }

    private void updateTitle() {
        updateTitle("");
    }

    private void updateTitle(String title) {
        if (webView == null || titleView == null) {
            return;
        }
        if (TextHelper.isEmpty(title)) {
            title = webView.getTitle();
            if (!TextUtils.isEmpty(title) && !title.startsWith("http")) {
                titleView.setText(webView.getTitle());
            } else {
                titleView.setText("");
            }
        } else {
            if (!title.startsWith("http")) {
                titleView.setText(title);
            } else {
                titleView.setText("");
            }
        }
    }

    private void syncCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Gives the account's service URL an "auth=<token>" cookie for the WebView's requests.
        cookieManager.setCookie(getAccount().getAccountInfo().getServiceUrl(), "auth=" + getAccount().getAccountInfo().getAuthToken());
        // Before Lollipop, CookieSyncManager must sync to push the cookie into the WebView's
        // store.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this).sync();
        }
    }

    /**
     * True shows the page and hides the loading and retry view; false does the opposite.
     */
    private void changePageState(boolean loadSuccess) {
        loadingView.setVisibility(loadSuccess ? View.GONE : View.VISIBLE);
        webView.setVisibility(loadSuccess ? View.VISIBLE : View.GONE);
    }

    private void initData() {
        // The URL comes from the intent's data, as set by either createIntent.
        url = getIntent().getDataString();
        if (!URLUtil.isValidUrl(url)) {
            LOGGER.info("OfficialNotebookWebActivity::invalid url: " + url);
            finish();
        }
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.close_btn);
        shareButton = (ImageView) findViewById(R.id.share_btn);
        titleView = (TextView) findViewById(R.id.tv_title);
        webView = (WebView) findViewById(R.id.web_view);

        loadingView = (RelativeLayout) findViewById(R.id.cl_loading);
        retryButton = (TextView) findViewById(R.id.tv_retry);

        // Close goes back through the page history first and closes only when none is left.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.trackEvent("official_notebook", "close_official_notebook", "");
                goBackOrFinish();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.trackEvent("discover", "click_share", "");
                if (webView != null) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Calls the page's getShareInfo() and passes its result to
                            // officialNotebook.setShareInfo, which exists only while the bridge is
                            // attached.
                            webView.loadUrl("javascript:officialNotebook.setShareInfo(getShareInfo())");
                        }
                    });
                }
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    // Resets the flag so onPageFinished can show the page again, and re-applies
                    // the bridge for the original URL before reloading it.
                    loadFailed = false;
                    setBridgeFor(url);
                    webView.loadUrl(url);
                }
            }
        });
    }

    private void initWebView() {

        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。大视图模式
        webSettings.setLoadWithOverviewMode(true); // 和setUseWideViewPort(true)一起解决网页自适应问题
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setTextZoom(100);// WebView text scaling
        webSettings.setJavaScriptEnabled(true);
        // No cache, so every load goes to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUserAgentString(UserAgentInterceptor.getDefaultUserAgent());

        setBridgeFor(url);

        // Remote content debugging is enabled only on non-release builds, on API 19 and later
        // where the method exists.
        if (SystemUtils.isApiLevel19Plus() && !ServiceLocator.features().isReleaseBuild()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.setWebViewClient(new CrashAwareWebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself, after the bridge has been
                // set for it.
                setBridgeFor(url);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished still fires after a main-frame error, and this check keeps the
                // error view up.
                if (!loadFailed) {
                    changePageState(true);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The share button is hidden at each page start and stays hidden until
                // setShareVisible(true) is called.
                setShareVisible(false);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // check if it is the main frame url request that failed, and not just a sub-resource of the page
                if (request != null && request.isForMainFrame()) {
                    loadFailed = true;
                    changePageState(false);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Ignores the passed title and rereads it from the WebView through updateTitle().
                updateTitle();
            }

        });

        // Shows the WebView rather than the loading view before the first load.
        changePageState(true);
        webView.loadUrl(url);
    }

    /**
     * The bridge hands out the user's session and saves notes, so only a page of the service's own
     * host (or a subdomain, such as the portal) gets it; a page of any other host loads without it.
     * Bridge changes take effect with the next page loaded, so this runs before each load.
     */
    private void setBridgeFor(String pageUrl) {
        String host = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
        String serviceHost = Uri.parse(resolveBaseUrl()).getHost();
        if (host != null && serviceHost != null && (host.equals(serviceHost) || host.endsWith("." + serviceHost))) {
            webView.addJavascriptInterface(bridge, "officialNotebook");
        } else {
            webView.removeJavascriptInterface("officialNotebook");
        }
    }

    public void setCloseIcon(int isCo) {
        if (closeButton != null) {
            // Posting onto the button's queue lets this run from any thread; the fixed green close
            // drawable is always set.
            closeButton.post(new Runnable() {
                @Override
                public void run() {
                    closeButton.setImageResource(R.drawable.official_icon_close_green);
                }
            });
        }
    }

    public void setShareVisible(boolean visible) {
        if (shareButton != null) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            final int visibility = visible ? View.VISIBLE : View.INVISIBLE;
            shareButton.post(new Runnable() {
                @Override
                public void run() {
                    shareButton.setVisibility(visibility);
                }
            });
        }
    }

    public void notifyResourcesAdded(int resourcesAmount) {
        if (draft != null) {
            // Gives the draft the total before the page is asked for each resource.
            draft.setResourceTotal(resourcesAmount);
        }
        if (webView != null) {
            // Posts one request per index. For example, an amount of 3 asks for
            // getNoteResource(0), (1) and (2).
            for (int index = 0; index < resourcesAmount; index++) {
                final int resourceIndex = index;
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each Runnable captures its own resourceIndex, because the loop variable
                        // changes before the posted code runs.
                        webView.loadUrl(String.format("javascript:officialNotebook.setNoteResource(getNoteResource(%d))",
                                Integer.valueOf(resourceIndex)));
                    }
                });
            }
        }
    }

    @Override
    public void onSaveStatus(final int status) {
        // Closes the saving dialog and then hands the numeric status to the page's
        // setSaveNoteResult.
        betterRemoveDialog(830);
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(String.format("javascript:setSaveNoteResult(%d)", Integer.valueOf(status)));
                }
            });
        }
    }

    public void saveNote(NoteInfo notebook) {
        if (notebook != null) {
            // Replaces any earlier draft; this activity is the draft's listener for onDraftReady
            // and onSaveStatus.
            draft = new PublicNoteDraft();
            draft.initWithCurrentAccount(notebook.title, notebook.notebookGuid, notebook.enml, this);
        } else {
            LOGGER.error("OfficialNotebookWebActivity::saveNote:: notebook info is null.");
        }
        // The page is asked for its resource amount even when the note info was null.
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:officialNotebook.setNoteResourceAmount(getNoteResourceAmount())");
                }
            });
        }
    }

    public void addResource(Resource resource) {
        // A resource that arrives before saveNote has created a draft is dropped.
        if (resource != null && draft != null) {
            draft.addResource(resource);
        }
    }

    public void showShareDialog(ShareInfo shareInfo) {
        if (shareInfo == null || TextHelper.isEmpty(shareInfo.targetUrl)) {
            ToastUtils.showLong(R.string.share_failure_no_web_url);
            LOGGER.info(OfficialNotebookWebActivity.class.getSimpleName() + ", showShareDialog()::shareInfo is null.");
        } else {
            // A 250-character summary keeps its first 200 characters, and an empty one gets a
            // fixed placeholder text.
            if (!TextHelper.isEmpty(shareInfo.summary) && shareInfo.summary.length() > 200) {
                shareInfo.summary = shareInfo.summary.substring(0, 200);
            }
            if (TextHelper.isEmpty(shareInfo.summary)) {
                shareInfo.summary = "点击查看更多";
            }
            ShareDialogFragment.showDialog(this, shareInfo);
        }
    }

    @Override
    protected Dialog buildDialog(int id) {
        return new SavingDialog(this)
                .setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelDraft();
                        betterRemoveDialog(830);
                    }
                });
    }

    @Override
    public void finish() {
        // The flag is set before super.finish(), so a launch during the closing window closes
        // itself.
        finished = true;
        super.finish();
    }
}
