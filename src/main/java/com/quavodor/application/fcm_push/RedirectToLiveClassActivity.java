/*
 * Opens the live-class stream URL from the "liveClassStreamUrl" extra and then closes. It tries a
 * Chrome Custom Tab first and falls back to WebViewActivity when that launch throws. Without
 * extras, or with an empty URL, the activity stays open showing its layout.
 */
package com.quavodor.application.fcm_push;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.WebViewActivity;

public class RedirectToLiveClassActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redirect_to_live_class);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String liveClassUrl = bundle.getString("liveClassStreamUrl");
            if (!TextUtils.isEmpty(liveClassUrl)) {
                // Launching a Custom Tab starts an activity and can throw, for example when no
                // browser can handle it, so any exception switches to the in-app web view.
                try {
                    openLiveClassInCustomTab(liveClassUrl);
                } catch (Exception e) {
                    openLiveClassInWebView(liveClassUrl);
                }
                // Finishes only after one of the two launches, so the activity leaves no screen of
                // its own behind.
                finish();
            }
        }
    }

    private void openLiveClassInWebView(String liveClassUrl) {
        Intent webView = new Intent(this, WebViewActivity.class);
        // The URL is passed to WebViewActivity under the "webUrl" extra.
        webView.putExtra("webUrl", liveClassUrl);
        openActivity(webView);
    }

    private void openLiveClassInCustomTab(String liveClassUrl) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // The title is hidden and the URL bar hides on scroll, so the stream gets more of the
        // screen.
        builder.setShowTitle(false);
        builder.enableUrlBarHiding();
        builder.setToolbarColor(ContextCompat.getColor(this, R.color.color_primary_dark));
        // A white back arrow replaces the default close icon on the tab toolbar.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.arrow_back_white_24dp);
        builder.setCloseButtonIcon(bitmap);
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(this, Uri.parse(liveClassUrl));
    }

}
