/*
 * Renders message HTML in a JavaScript-enabled WebView, reading the placement and content from the
 * arguments bundle that newInstance builds. Links are passed to DeepLinkHandler with the host
 * activity, its account and the decoded placement. The string constants double as intent extra
 * keys for CommEngineMessageActivity and as the action of its dismiss broadcast.
 */
package com.evernote.engine.comm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evernote.R;
import com.evernote.ui.CrashAwareWebViewClient;
import com.evernote.ui.EvernoteFragment;

import app.analytics.Placement;

import deeplink.CommEngineUrls;
import deeplink.DeepLinkHandler;

import logging2.TagLogger;

public class CommEngineMessageFragment extends EvernoteFragment {
    protected static final TagLogger LOG = TagLogger.forClass(CommEngineMessageFragment.class);

    protected static final String FRAGMENT_TAG = "COMM_ENGINE_MESSAGE_FRAGMENT";
    protected static final String EXTRA_HTML_CONTENT = "EXTRA_HTML_CONTENT";
    protected static final String EXTRA_PLACEMENT = "EXTRA_PLACEMENT";
    /**
     * CommEngineMessageActivity listens for this local broadcast action and finishes itself when
     * it arrives.
     */
    public static final String DISMISS_FULLSCREEN_MESSAGE = "DISMISS_FULLSCREEN_COMM_ENGINE_MSG";

    protected WebView webView;
    private Placement placement;
    private boolean loaded;

    /**
     * Values go into the arguments bundle, which survives recreation and lets onCreateView read
     * them back.
     */
    public static CommEngineMessageFragment newInstance(Placement placement, String htmlContent) {
        CommEngineMessageFragment fragment = new CommEngineMessageFragment();
        final Bundle args = new Bundle();
        args.putString(EXTRA_HTML_CONTENT, htmlContent);
        args.putInt(EXTRA_PLACEMENT, placement.getValue());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View rootView = inflater.inflate(R.layout.comm_engine_message_fragment, container, false);
        webView = (WebView) rootView.findViewById(R.id.comm_engine_message_web_view);
        // getArguments is non-null only when the fragment was built by newInstance; a missing key
        // gives getInt's default of 0.
        placement = Placement.findByValue(getArguments().getInt(EXTRA_PLACEMENT));
        final String htmlContent = getArguments().getString(EXTRA_HTML_CONTENT);
        // Unlike the embedded view, no JavaScript interface is added, so page script has no native
        // bridge here.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CrashAwareWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links are handled with the placement decoded from the arguments.
                // mActivity is used, so this applies only while the fragment is attached.
                return DeepLinkHandler.overrideUrlLoading(
                        CommEngineMessageFragment.class.getSimpleName(), mActivity.getAccount(), mActivity, placement, url);
            }
        });
        // The HTML is loaded again each time the view is created, with relative references
        // resolving against the asset base URL.
        webView.loadDataWithBaseURL(CommEngineUrls.assetBaseUrl, htmlContent, "text/html", "UTF-8", null);
        loaded = true;
        return rootView;
    }

    @Override
    protected String getFragmentName() {
        return "CommEngineMessageFragment";
    }

    @Override
    public int getDialogId() {
        return 0;
    }
}
