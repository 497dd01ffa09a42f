/*
 * Shows a QR-code login page in a WebView and returns the outcome to the caller. start launches it
 * for a result with the page URL, and onCreate builds the presenter and the WebView. Each time a
 * page finishes loading without a main-frame error, the presenter polls the login status. A token
 * finishes with result code 4001 and an AUTHTOKEN extra; a failure finishes with 4002. Load
 * errors, a title containing 404, or a lost session show loadingView, which doubles as a retry
 * button that restarts login through startQrLogin.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;

import com.evernote.android.multishotcamera.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.ActionBarUtils;
import com.obnevio.scannable.wxapi.PresenterView;
import com.obnevio.scannable.wxapi.ProgressHost;
import com.obnevio.scannable.wxapi.WechatApiHolder;
import com.obnevio.scannable.wxapi.WechatLoginPresenter;

/**
 * Acts as its own ProgressHost by supplying itself as Context; hideProgress does nothing.
 */
public class WechatQrcodeActivity extends BetterFragmentActivity implements ProgressHost {
    private WebView webView;
    private WechatLoginPresenter wechatHelper;
    private String url;
    private Toolbar toolbar;
    private View loadingView;


    public void startQrLogin()
    {
        // Asks the presenter to restart the login. The anonymous view passes this activity as
        // progress host and shows the retry view when refreshView is called.
        wechatHelper.checkWechatAndRequest(new PresenterView() {
            @Override
            public ProgressHost getProgressView() {
                return WechatQrcodeActivity.this;
            }

            @Override
            public void refreshView() {
                setLoadingVisible(true);
                Tracker.trackEvent("account_login", "show_wechat_login_dialog", "qr_code_failed");
            }

            // Error messages from the presenter are not displayed on this screen.
            @Override
            public void showMessage(String errorMessage)
            {

            }
        });
    }
    public static void start(Activity activity, String url, boolean isfromLanding) {
        Intent intent = new Intent(activity, WechatQrcodeActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isFromLanding", isfromLanding);
        // Request code 3001 identifies this result in the caller's onActivityResult; the url extra
        // is what the WebView loads.
        activity.startActivityForResult(intent, 3001);
    }

    public void loadUrl(String url) {
        // Valid only after onCreate, since webView is assigned in setUpWebView.
        this.webView.loadUrl(url);
    }

    private void setUpWebView() {
        // Must follow setContentView, because it reads the url extra and looks up views in the
        // layout.
        url = getIntent().getStringExtra("url");
        toolbar = findViewById(R.id.toolbar);
        loadingView=findViewById(R.id.network_indicator);
        setupToolbar();
        // The loading view doubles as retry: tapping it restarts the QR login.
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                startQrLogin();
            }
        });
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new WebViewClient() {
            //页面加载错误标志
            private boolean pageError;

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);

                // An error recorded since the last onPageStarted shows the retry view instead of
                // polling.
                if (pageError) {
                    setLoadingVisible(true);
                    return;
                }
                // Polling starts after each error-free page finish, and both of its callbacks
                // finish the activity.
                wechatHelper.pollLoginStatus(new WebLoginCallback() {
                    @Override
                    public void onTokenReceived(String authToken) {
                        Intent intent = new Intent();
                        intent.putExtra("AUTHTOKEN", authToken);
                        setResult(4001, intent);
                        WechatQrcodeActivity.this.finish();
                    }

                    @Override
                    public void onLoginFailed() {
                        setResult(4002);
                        WechatQrcodeActivity.this.finish();
                    }
                });
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new load clears the error flag and hides the retry view, so only errors
                // from this load count.
                pageError = false;
                setLoadingVisible(false);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of images, scripts and other subresources are ignored; only main-page
                // errors set the flag.
                if (!request.isForMainFrame()) {
                    return;
                }
                pageError = true;
                if (loadingView != null) {
                    setLoadingVisible(true);
                }
            }


            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (!request.isForMainFrame()) {
                    return;
                }
                // Unlike a network error, an HTTP error only sets the flag; onPageFinished then
                // shows the retry view.
                pageError = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation stays in this WebView; returning true tells WebView that the
                // load was handled here.
                view.loadUrl(url);
                return true;
            }
        });


        //设置WebChromeClient类
        webView.setWebChromeClient(new WebChromeClient() {
            //获取网站标题
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A page whose title contains 404 counts as failed: loading stops and the retry
                // view appears.
                if (title.contains("404")) {
                    view.stopLoading();
                    setLoadingVisible(true);
                }
            }
        });

        //加载地址
        webView.loadUrl(url);

    }


    public void setupToolbar() {
        Intent intent = getIntent();

        // Defaults to true when the extra is missing, which picks the sign-in title and
        // description; false picks the link texts.
        boolean isFromLanding = intent.getBooleanExtra("isFromLanding", true);
        int title = isFromLanding ? R.string.qr_code_sign_in_title : R.string.qr_code_link_title;
        int description = isFromLanding ? R.string.qr_code_sign_in_description : R.string.qr_code_link_description;

        ActionBarUtils.setToolbarTitleRes(this, toolbar, title,new View.OnClickListener(){

            @Override
            public void onClick(View view)
            {
                // Finishing without setResult returns RESULT_CANCELED to the caller.
                WechatQrcodeActivity.this.finish();
            }
        });



        TextView descriptive = findViewById(R.id.wechat_qrcode_description);

        descriptive.setText(description);

    }

    /**
     * Called by the presenter when the server no longer knows the QR session (404 while polling):
     * the retry view is shown, as for a page that failed to load.
     */
    public void onSessionNotFound() {
        setLoadingVisible(true);
    }

    private void setLoadingVisible(boolean show) {
        // GONE rather than INVISIBLE, so the hidden view takes no layout space.
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_qrcode);
        // The presenter gets no fragment; setQrcodeActivity links it back to this activity for
        // callbacks such as onSessionNotFound.
        wechatHelper = new WechatLoginPresenter(null);
        wechatHelper.setQrcodeActivity(this);
        setUpWebView();
        WechatApiHolder.initApi();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void hideProgress() {

    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    /**
     * Passed to pollLoginStatus: onTokenReceived ends with result 4001 and onLoginFailed ends with
     * 4002.
     */
    public interface WebLoginCallback {
        void onTokenReceived(String token);

        void onLoginFailed();
    }
}
