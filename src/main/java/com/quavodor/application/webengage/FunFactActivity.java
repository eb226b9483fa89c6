/*
 * Shows a fun fact made of an optional image and an HTML body, both taken from the intent extras
 * "imageUrl" and "funFact". Those keys are filled by the FUN_FACT branch of
 * PushNotificationCallbacksImpl.onPushNotificationClicked. The image goes through the
 * application's shared Volley ImageLoader, and the HTML is rendered in a WebView with JavaScript
 * on and caching off.
 */
package com.quavodor.application.webengage;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;

public class FunFactActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fun_fact);

        NetworkImageView imageView = findViewById(R.id.ivFunFactImage);
        WebView webView = findViewById(R.id.wvFunFactHtml);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE makes the WebView fetch any resources the HTML references from the network
        // rather than from its cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        String imageUrl = getIntent().getStringExtra("imageUrl");
        String funFactString = getIntent().getStringExtra("funFact");

        // With no image URL the view is set to GONE, so it takes no space and the HTML moves up.
        if (imageUrl != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageUrl(imageUrl, QuavodorApplication.getInstance().getImageLoader());
        } else {
            imageView.setVisibility(View.GONE);
        }
        if (funFactString != null) {
            // The HTML is loaded as a string with a null base URL, and nothing is loaded when the
            // extra is missing, leaving the WebView blank.
            webView.loadDataWithBaseURL(null, funFactString, "text/html", "UTF-8", null);
        }
    }
}
