/*
 * Builds a WebView with a horizontal ProgressBar over it in code, applies configureWebView, copies
 * the app's cookies for the start URL and then loads it. InAppWebViewClient passes every link
 * through openOutside, which keeps http and https in the view and hands other schemes to another
 * app; the chrome client and the page callbacks drive the progress bar. Subclasses extend the
 * activity through the protected webView field and the configureWebView and openOutside hooks.
 * When the extra is missing, onCreate leaves webView null, and every later callback checks for
 * that.
 */
package com.quavodor.application.controller;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.utilities.MLog;

/**
 * Shows the page given in the "webUrl" extra inside the app, with the app's session cookies so
 * signed-in pages work. http and https links stay in the view; other links (tel:, mailto:, app
 * links) go to whatever app handles them. Back walks the page history first.
 */
public class WebViewActivity extends BaseActivity {

    private static final String TAG = "WebViewActivity";

    protected WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String webUrl = getIntent().getStringExtra("webUrl");
        if (TextUtils.isEmpty(webUrl)) {
            showLongToast("Invalid Url");
            finish();
            return;
        }

        FrameLayout root = new FrameLayout(this);
        webView = new WebView(this);
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // Matches the 0–100 range that WebChromeClient reports progress in.
        progressBar.setMax(100);
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        configureWebView(webView.getSettings());
        webView.setWebViewClient(new InAppWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // For example, 40 shows the bar at 40%, and the bar hides once loading reports
                // 100.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });

        // Must come before loadUrl so the first request already carries the session cookies.
        shareSessionCookies(webUrl);
        webView.loadUrl(webUrl);
    }

    /**
     * Settings for the pages the app opens; subclasses may add to them.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void configureWebView(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
    }

    /**
     * Copies the stored cookies that apply to the URL into the WebView's cookie jar.
     */
    private void shareSessionCookies(String url) {
        try {
            String cookieHeader = QuavodorApplication.getInstance().getCookieHeader(url);
            if (cookieHeader == null) {
                return;
            }
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // The header holds "name=value" pairs joined by "; ". setCookie takes one cookie per
            // call, so the pairs are set one at a time for this URL.
            for (String cookie : cookieHeader.split("; ")) {
                cookieManager.setCookie(url, cookie);
            }
            // Writes the cookies to persistent storage now instead of at some later point.
            cookieManager.flush();
        } catch (Exception e) {
            // Any failure only loses the cookies; onCreate still loads the page, but signed-in
            // content may not appear.
            MLog.e(TAG, "Could not share cookies with the web view: " + e);
        }
    }

    /**
     * Opens a non-web link in the app that handles it; true when it was handled here.
     */
    protected boolean openOutside(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // Returning false lets the WebView load the link itself. A link with no scheme gives a
        // null scheme and takes the outside path.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            showShortToast("No app found to open this link");
        }
        // Returns true even when no app was found, so the WebView never tries to load a non-web
        // link.
        return true;
    }

    private class InAppWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return openOutside(request.getUrl().toString());
        }

        /**
         * Older Android versions call this String overload instead of the WebResourceRequest one,
         * so both route through openOutside.
         */
        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return openOutside(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            // Pauses the page's extra processing while the activity is hidden, and onResume
            // restarts it.
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Loading is stopped before destroy. Nulling the field makes the null checks in
            // onBackPressed, onPause and onResume skip the destroyed view.
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
