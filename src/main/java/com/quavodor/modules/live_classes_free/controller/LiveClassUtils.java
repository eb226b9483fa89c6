/*
 * Static helpers that open live class web pages and shorten counts for display. The page openers
 * differ in where they send the user: a Custom Tab or one of three in-app web view activities.
 * They share one step: for URLs containing CommonConstants.CRYSTAL_URL, the login cookie, with
 * "%7c" or "%7C" turned back into "|", is added as a cookie query parameter. The web view helpers
 * cast the context to BaseActivity, so they need an activity. They check connectivity and report
 * problems with toasts. formatNumber turns numbers into short forms with k or m style suffixes.
 */
package com.quavodor.modules.live_classes_free.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.WebViewActivity;
import com.quavodor.application.controller.WebViewActivityNew;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.modules.ana.controller.activities.WebViewActivityAnA;
import com.quavodor.modules.live_classes.model.data.LiveClassData;
import com.quavodor.modules.live_classes_free.model.data.FreemiumFreeLiveClassData;

import java.text.DecimalFormat;

import org.apache.http.cookie.Cookie;

public class LiveClassUtils {

    public static void openCustomTabs(Context mContext, String url) {
        String cookie = "";
        // A missing login cookie stops the method before any URL is built.
        Cookie loginCooKie = QuavodorApplication.getInstance().getLoginCooKie();
        if (loginCooKie == null) {
            MLog.d("cookie", "  Cookie is null");
            // Every caller catches this and opens the in-app web view instead.
            throw new IllegalStateException("Login cookie is missing");
        } else {
            cookie = loginCooKie.getValue();
            if (!TextUtils.isEmpty(cookie)) {
                cookie = cookie.replaceAll("%7c", "|").replaceAll("%7C", "|");
            }
        }

        // Every Custom Tab URL carries the package name and the version code. The cookie is placed
        // first only for CRYSTAL_URL pages, giving "cookie=<value>&appId=...&appVersionCode=...".
        String query = "appId=" + mContext.getPackageName() + "&appVersionCode=" + AppUtils.getAppVersionCode(mContext);
        if (!TextUtils.isEmpty(url) && url.contains(CommonConstants.CRYSTAL_URL)) {
            query = "cookie=" + cookie + "&" + query;
        }
        String smapAttendeeUrl = url + "?" + query;
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // The tab hides its title, lets the URL bar scroll away, uses the app's primary color and
        // shows a back arrow as its close button.
        builder.setShowTitle(false);
        builder.enableUrlBarHiding();
        builder.setToolbarColor(ContextCompat.getColor(mContext, R.color.color_primary));
        builder.setCloseButtonIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.arrow_back_white_24dp));
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(mContext, Uri.parse(smapAttendeeUrl));
    }

    /**
     * Opens WebViewActivity. An empty url argument falls back to the session's attendee URL; if
     * that is also empty, a toast is shown and nothing opens.
     */
    public static void goToWebViewActivity(Context mContext, FreemiumFreeLiveClassData sessionData, Boolean isLiveClass, String url) {
        if (AppUtils.isInternetConnected(mContext)) {
            BaseActivity applicationContext = (BaseActivity) mContext;
            Intent intent = new Intent(applicationContext, WebViewActivity.class);
            if (TextUtils.isEmpty(url)) {
                url = sessionData.getSmapAttendeeUrl();
            }
            if (TextUtils.isEmpty(url)) {
                applicationContext.showLongToast("Invalid Url");
                return;
            }
            Cookie loginCooKie = QuavodorApplication.getInstance().getLoginCooKie();
            // The cookie is appended only when the URL is a CRYSTAL_URL page and a login cookie
            // exists; otherwise the URL is passed on unchanged.
            if (url.contains(CommonConstants.CRYSTAL_URL) && loginCooKie != null) {
                String cookie = loginCooKie.getValue();
                if (!TextUtils.isEmpty(cookie)) {
                    cookie = cookie.replaceAll("%7c", "|").replaceAll("%7C", "|");
                }
                url = url + "?cookie=" + cookie;
            }
            intent.putExtra("webUrl", url);
            // Session and smap ids are added, under the keys sessionId and smapId, only for live
            // classes.
            if (isLiveClass) {
                intent.putExtra("sessionId", sessionData.getClassId());
                intent.putExtra("smapId", sessionData.getSmapId());
            }
            applicationContext.openActivity(intent);
        } else {
            ((BaseActivity) mContext).showLongToast("No Internet Access! Please check your network settings and try again.");
        }
    }

    /**
     * Follows the same steps as the overload above, but for LiveClassData: it opens
     * WebViewActivityAnA and falls back to getsMapAttendeeURL.
     */
    public static void goToWebViewActivity(Context mContext, LiveClassData sessionData, Boolean isLiveClass, String url) {
        if (AppUtils.isInternetConnected(mContext)) {
            BaseActivity applicationContext = (BaseActivity) mContext;
            Intent intent = new Intent(applicationContext, WebViewActivityAnA.class);
            if (TextUtils.isEmpty(url)) {
                url = sessionData.getsMapAttendeeURL();
            }
            if (TextUtils.isEmpty(url)) {
                applicationContext.showLongToast("Invalid Url");
                return;
            }
            Cookie loginCooKie = QuavodorApplication.getInstance().getLoginCooKie();
            if (url.contains(CommonConstants.CRYSTAL_URL) && loginCooKie != null) {
                String cookie = loginCooKie.getValue();
                if (!TextUtils.isEmpty(cookie)) {
                    cookie = cookie.replaceAll("%7c", "|").replaceAll("%7C", "|");
                }
                url = url + "?cookie=" + cookie;
            }
            intent.putExtra("webUrl", url);
            if (isLiveClass) {
                intent.putExtra("sessionId", sessionData.getClassId());
                intent.putExtra("smapId", sessionData.getSmapId());
            }
            applicationContext.openActivity(intent);
        } else {
            ((BaseActivity) mContext).showLongToast("No Internet Access! Please check your network settings and try again.");
        }
    }

    /**
     * Checks the URL before connectivity, opens WebViewActivityNew and sends only the URL, with no
     * session extras.
     */
    public static void goToNewWebViewActivity(Context mContext, String url) {
        if (TextUtils.isEmpty(url)) {
            ((BaseActivity) mContext).showLongToast("Invalid URL");
        } else {
            if (AppUtils.isInternetConnected(mContext)) {
                BaseActivity applicationContext = (BaseActivity) mContext;
                Intent intent = new Intent(applicationContext, WebViewActivityNew.class);
                Cookie loginCooKie = QuavodorApplication.getInstance().getLoginCooKie();
                if (url.contains(CommonConstants.CRYSTAL_URL) && loginCooKie != null) {
                    String cookie = loginCooKie.getValue();
                    if (!TextUtils.isEmpty(cookie)) {
                        cookie = cookie.replaceAll("%7c", "|").replaceAll("%7C", "|");
                    }

                    url = url + "?cookie=" + cookie;
                }

                intent.putExtra("webUrl", url);
                applicationContext.openActivity(intent);
            } else {
                ((BaseActivity) mContext).showLongToast("No Internet Access! Please check your network settings and try again.");
            }
        }
    }

    /**
     * Below 99999, a value is divided by its largest whole group of three digits. For 1500, the
     * exponent is 3 and the group is 1, giving "1.5k". For 2000, the result "2.0" loses ".0" and
     * becomes "2k". Values under 1000 print whole with grouping. So do zero and negatives: their
     * log10 is not a finite number and lands below 3 after the int cast.
     */
    public static String formatNumber(long value) {
        String formatted;
        if (value < 99999L) {
            char[] suffixes = new char[]{' ', 'k', 'M', 'B', 'T', 'P', 'E'};
            int exponent = (int) Math.floor(Math.log10((double) value));
            int group = exponent / 3;
            if (exponent < 3 || group >= 7) {
                return (new DecimalFormat("#,##0")).format(value);
            } else {
                DecimalFormat decimalFormat = new DecimalFormat("#.0");
                formatted = decimalFormat.format((double) value / Math.pow(10.0D, (double) (group * 3)));
                if (formatted.endsWith(".0")) {
                    formatted = formatted.replace(".0", "");
                }

                formatted = formatted + suffixes[group];
            }
        } else {
            // From 99999 up, the value is truncated rather than rounded and uses lowercase
            // suffixes: 250000 gives "250k" and 3400000 gives "3m".
            long millions = value / 1000000L;
            if (Math.abs(millions) >= 1L) {
                formatted = millions + "m";
            } else {
                long thousands = value / 1000L;
                if (Math.abs(thousands) >= 1L) {
                    formatted = thousands + "k";
                } else {
                    formatted = "" + value;
                }
            }
        }

        return formatted;
    }

}
