/*
 * Hosts a WebView that loads the LinkedIn authorization page and watches its navigations for the
 * authorization redirect. The hosting activity is taken as the Callback in onAttach, onCreate and
 * onActivityCreated, so it must implement that interface. The WebViewClient then passes the host
 * either the code from a redirect with a matching state or the whole redirect URL. onCreateView
 * builds a fresh WebView each time, and onPause, onResume and onDestroy pass the lifecycle on to
 * it.
 */
package com.evernote.cardscan.linkedin;

import logging2.TagLogger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.cardscan.R;

import linkedinapi.LinkedInClient;

public class LinkedInAuthFragment extends Fragment {

    //============================================================================================
    // Nested Types
    //============================================================================================

    public interface Callback {
        /**
         * Receives the code query parameter of an accepted redirect, which is null when the
         * redirect carries no code.
         */
        void onAuthCodeReceived(@Nullable String authCode);
        /**
         * Receives the full redirect URL when its state parameter is missing or differs from the
         * expected value.
         */
        void onUnhandledUrl(@NonNull String url);
    }

    //============================================================================================
    // Members
    //============================================================================================

    private Callback callback;
    /**
     * Assigned in onCreateView and cleared only by destroyWebView.
     */
    private WebView webView;

    //--------------------------------------------
    // Lifecycle Flags
    //--------------------------------------------
    private boolean pageActive;

    //============================================================================================
    // Web View Client
    //============================================================================================

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            TagLogger.debug("Received new url %s", url);

            // Returning false lets the WebView load the URL itself, so without a callback every
            // navigation, including the redirect, proceeds as usual.
            if (callback == null) {
                TagLogger.warn("mCallback is null");
                return false;
            }

            // Redirect back from the authorization page
            if (url.startsWith("https://www.redirect-host.example")) {
                // Only a redirect whose state equals the fixed value counts as a successful
                // authorization. Any other state, or none at all, goes to onUnhandledUrl instead.
                Uri uri = Uri.parse(url);
                String state = uri.getQueryParameter("state");
                if (state != null && state.equals("EkvAsG3qLRnJ9AJMqsrkC")) {
                    String authCode = uri.getQueryParameter("code");
                    callback.onAuthCodeReceived(authCode);
                } else {
                    callback.onUnhandledUrl(url);
                }
                // Returning true stops the WebView from loading the redirect page, whichever
                // callback ran.
                return true;
            }

            return false;
        }
    };

    //============================================================================================
    // Lifecycle
    //============================================================================================

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException if the activity does not implement Callback. The same
        // assignment in onAttach and onCreate sets the field at the earliest lifecycle stage and
        // refreshes it at each later one.
        callback = (Callback) getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = (Callback) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = (Callback) getActivity();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Removes and destroys any WebView left from a previous view before inflating a new one.
        destroyWebView();

        final View view = inflater.inflate(R.layout.cardscan_fragment_linkedin_auth, container, false);

        webView = (WebView) view.findViewById(R.id.webview_linkedin_auth);
        webView.getSettings().setJavaScriptEnabled(true);
        // The client is installed before loadUrl so that later navigations and redirects already
        // pass through the state check.
        webView.setWebViewClient(webViewClient);

        String url = LinkedInClient.buildAuthorizationUrl();

        webView.loadUrl(url);

        pageActive = true;
        return view;
    }

    @Override
    public void onDestroy() {
        destroyWebView();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        pageActive = false;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes the pause to the WebView after the fragment's own pause. onResume does the
        // reverse, resuming the WebView before the fragment.
        webView.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();
    }

    //============================================================================================
    // Helpers
    //============================================================================================

    private void destroyWebView() {
        // The WebView must still have a parent here, because it is detached from that parent
        // before destroy() and the field is then cleared.
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }
}
