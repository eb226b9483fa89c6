package com.quavodor.modules.ana.controller.activities;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.quavodor.R;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.FileUtils;

/**
 * Full-screen web view for two callers. AnA opens an answer with its HTML in "webdata" and a
 * "subject, time" line in "webheaderdata"; math is typeset with the downloaded MathJax copy when
 * there is one. The live classes open a class page by URL in "webUrl" (they also pass sessionId
 * and smapId, which this screen does not need); that page may ask for the camera and microphone,
 * which are granted to the page's own host only. Back goes back in the page history first.
 */
public class WebViewActivityAnA extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private String pageHost;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_ana);

        String webData = getIntent().getStringExtra("webdata");
        String headerData = getIntent().getStringExtra("webheaderdata");
        String webUrl = getIntent().getStringExtra("webUrl");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(webData != null ? "Answer" : " ");
        toolbar.setNavigationIcon(R.drawable.arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvHeader = findViewById(R.id.tvWebHeader);
        if (TextUtils.isEmpty(headerData)) {
            tvHeader.setVisibility(View.GONE);
        } else {
            tvHeader.setVisibility(View.VISIBLE);
            tvHeader.setText(headerData);
        }

        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                Uri origin = request.getOrigin();
                if (pageHost != null && origin != null && pageHost.equalsIgnoreCase(origin.getHost())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }
        });

        if (webData != null) {
            progressBar.setVisibility(View.VISIBLE);
            webView.loadDataWithBaseURL(CommonConstants.MN_DOMAIN_NAME, buildAnswerPage(webData), "text/html", "UTF-8", null);
        } else if (!TextUtils.isEmpty(webUrl)) {
            pageHost = Uri.parse(webUrl).getHost();
            progressBar.setVisibility(View.VISIBLE);
            webView.loadUrl(webUrl);
        } else {
            showLongToast("Invalid Url");
            finish();
        }
    }

    /**
     * HTML with math goes inside the MathJax page (which leaves its content div open); anything
     * else, or math when MathJax is not downloaded, gets a plain page whose images fit the width.
     */
    private String buildAnswerPage(String html) {
        if (html.contains("<math")) {
            String mathJax = FileUtils.getMathJaxFile(this);
            if (!TextUtils.isEmpty(mathJax)) {
                return mathJax + html + "</div></body></html>";
            }
        }
        return "<html><head><meta name='viewport' content='width=device-width'/>"
                + "<style>img{max-width:100%;height:auto;}</style></head><body>"
                + html + "</body></html>";
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
