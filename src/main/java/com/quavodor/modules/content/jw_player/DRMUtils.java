/*
 * Supports Widevine playback by sending DRM requests over HTTP POST and by querying the device's
 * Widevine MediaDrm for its properties, chiefly the security level. executePost is the transport
 * that the DRM callback uses for provisioning and license requests. getSecurityLevel supplies the
 * security level to the playback-error event built in trackL1DevicePlaybackError, and getWVDrmInfo
 * reports support and security level to the log and to the screen. Each MediaDrm query opens its
 * own instance and releases it in a finally block, so no DRM state is shared between calls.
 */
package com.quavodor.modules.content.jw_player;

import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.gms.common.util.IOUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.MLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DRMUtils {

    public static final int ATTEMPT_COUNT_WITH_L1 = 1;

    /**
     * Sends data as the POST body when it is non-null, or a POST with no body otherwise, and
     * returns the whole response body as bytes. For an HTTP error status
     * HttpURLConnection.getInputStream throws IOException, which reaches the caller; the
     * connection is disconnected either way.
     */
    public static byte[] executePost(String url, byte[] data, Map<String, String> requestProperties) throws IOException {
        HttpURLConnection urlConnection = null;
        try {
            // Wrapping the connection with Firebase Performance lets the request be recorded as a
            // network trace.
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            urlConnection.setRequestMethod("POST");
            // Output must be enabled before getOutputStream can be used, and it stays off when
            // there is no body to send.
            urlConnection.setDoOutput(data != null);
            urlConnection.setDoInput(true);
            if (requestProperties != null) {
                for (Map.Entry<String, String> requestProperty : requestProperties.entrySet()) {
                    urlConnection.setRequestProperty(requestProperty.getKey(), requestProperty.getValue());
                }
            }
            // Write the request body, if there is one.
            if (data != null) {
                OutputStream out = urlConnection.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }
            // Read and return the response body.
            InputStream inputStream = urlConnection.getInputStream();
            try {
                return IOUtils.toByteArray(inputStream);
            } finally {
                inputStream.close();
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    public static void getWVDrmInfo(BaseActivity activity) {
        try {
            // Reports whether the Widevine scheme is supported before MediaDrm is constructed; the
            // constructor throws UnsupportedSchemeException when it is not, and that is the only
            // exception caught here.
            MLog.e("WideVine ", "WideVine supported : " + MediaDrm.isCryptoSchemeSupported(C.WIDEVINE_UUID));
            activity.showLongToast("WideVine supported : " + MediaDrm.isCryptoSchemeSupported(C.WIDEVINE_UUID));
            MediaDrm wvDrm = new MediaDrm(C.WIDEVINE_UUID);
            try {
            wvDrm.getPropertyString(MediaDrm.PROPERTY_VENDOR);
            wvDrm.getPropertyString(MediaDrm.PROPERTY_VERSION);
            wvDrm.getPropertyString(MediaDrm.PROPERTY_DESCRIPTION);
            wvDrm.getPropertyString(MediaDrm.PROPERTY_ALGORITHMS);
            String securityLevel = wvDrm.getPropertyString("securityLevel");
            MLog.e("WideVine ", "WideVine supported & securityLevel is : "+securityLevel);
            activity.showLongToast("WideVine supported & securityLevel is : "+securityLevel);
            wvDrm.getPropertyString("systemId");
            wvDrm.getPropertyString("hdcpLevel");
            wvDrm.getPropertyString("maxHdcpLevel");
            wvDrm.getPropertyString("usageReportingSupport");
            wvDrm.getPropertyString("maxNumberOfSessions");
            wvDrm.getPropertyByteArray("deviceUniqueId");
            wvDrm.getPropertyString("numberOfOpenSessions");
            } finally {
                // Releasing in finally frees the DRM instance even when one of the property reads
                // throws.
                wvDrm.release();
            }
        } catch (UnsupportedSchemeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each value is prefixed with "" so the map always holds strings, and a null field is sent as
     * the text "null". The security level is read fresh on every call, which opens a new MediaDrm.
     */
    public static void trackL1DevicePlaybackError(String errorMessage) {
        Map<String, String> playerErrorMap = new HashMap<>();
        playerErrorMap.put("manufacturer", "" + Build.MANUFACTURER);
        playerErrorMap.put("brand", "" + Build.BRAND);
        playerErrorMap.put("product", "" + Build.PRODUCT);
        playerErrorMap.put("model", "" + Build.MODEL);
        playerErrorMap.put("OS", "Android-" + Build.VERSION.SDK_INT);
        playerErrorMap.put("WideVine-Security-Level", "" + getSecurityLevel());
        playerErrorMap.put("Error-Message", "" + errorMessage);
        AppUtils.trackWebEngageEvent("jw_error_while_play_video", playerErrorMap);
    }

    public static String getSecurityLevel() {
        // L3 is what the caller receives when MediaDrm cannot be created, when the property read
        // throws, or when the reported level is empty.
        String securityLevel = "L3";
        try {
            MLog.e("WideVine ", "WideVine supported : " + MediaDrm.isCryptoSchemeSupported(C.WIDEVINE_UUID));
            MediaDrm wvDrm = new MediaDrm(C.WIDEVINE_UUID);
            try {
                securityLevel = wvDrm.getPropertyString("securityLevel");
            } finally {
                wvDrm.release();
            }
            MLog.e("WideVine ", "WideVine security level : "+securityLevel);
            // Normalises the case, so a reported "l1" becomes "L1", and an empty string becomes
            // "L3".
            securityLevel = TextUtils.isEmpty(securityLevel) ? "L3" : securityLevel.toUpperCase();
        } catch (Exception e) {
            // Any failure is sent to Crashlytics rather than thrown, so callers always receive a
            // level string.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return securityLevel;
    }

}
