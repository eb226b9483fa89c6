package com.quavodor.modules.test.main_test.controller.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.MLog;

/**
 * Full-screen, zoomable view of one image tapped inside a question or solution web page. The
 * "imagepath" extra may be a web address, a file, content or data URI, or a plain file path on
 * the device (as used by offline content).
 */
public class ImageViewWebViewActivity extends BaseActivity {

    private static final String TAG = "ImageViewWebViewActivity";

    private WebView wvImage;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view_web_view);
        setupToolbar();
        progressBar = findViewById(R.id.progressBar);
        wvImage = findViewById(R.id.wvImage);
        initWebView();

        String imagePath = getIntent().getStringExtra("imagepath");
        if (TextUtils.isEmpty(imagePath)) {
            showShortToast("Sorry! Something went wrong. Please try again later.");
            finish();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        wvImage.loadUrl(toUrl(imagePath.trim()));
    }

    private void initWebView() {
        WebSettings settings = wvImage.getSettings();
        settings.setAllowFileAccess(true);
        // Opens the image fitted to the screen; pinch zoom enlarges it.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        wvImage.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A path without a scheme is taken as a file on the device, e.g. "/sdcard/x/a.png" becomes
     * "file:///sdcard/x/a.png". Anything with a scheme is loaded unchanged.
     */
    private String toUrl(String imagePath) {
        if (imagePath.contains("://") || imagePath.startsWith("data:")) {
            return imagePath;
        }
        MLog.d(TAG, "local image " + imagePath);
        return "file://" + (imagePath.startsWith("/") ? "" : "/") + imagePath;
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (wvImage != null) {
            wvImage.destroy();
        }
        super.onDestroy();
    }
}
