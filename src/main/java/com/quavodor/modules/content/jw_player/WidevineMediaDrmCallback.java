/*
 * Answers JW Player's Widevine provisioning and license requests, sending both through
 * DRMUtils.executePost. A default license URI is fixed at construction and is used only when a key
 * request carries no server URL of its own.
 */
package com.quavodor.modules.content.jw_player;

import android.text.TextUtils;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.longtailvideo.jwplayer.media.drm.MediaDrmCallback;

import java.io.IOException;
import java.util.UUID;

public
class WidevineMediaDrmCallback implements MediaDrmCallback {

    //UAT Server
    private static final String WIDEVINE_GTS_DEFAULT_BASE_URI = "https://proxy.uat.widevine.com/proxy";

    private final String defaultUri;
    private static final String VIDEO_ID = "video_id";
    private static final String PROVIDER = "provider";

    public WidevineMediaDrmCallback(String contentId, String provider) {
        // For example, contentId "abc" and provider "p" give "?video_id=abc&provider=p"; the
        // values are joined without URL encoding.
        String params = "?" + VIDEO_ID + "=" + contentId + "&" + PROVIDER + "=" + provider;
        defaultUri = WIDEVINE_GTS_DEFAULT_BASE_URI + params;
    }

    public WidevineMediaDrmCallback(String widevine_url) {
        defaultUri = widevine_url;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws IOException {
        // The provisioning payload is appended as text to the default URL as the signedRequest
        // parameter, and the POST goes out with no body and no headers.
        String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData());
        return DRMUtils.executePost(url, null, null);
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws IOException {
        String url = request.getLicenseServerUrl();

        // fall back to the default URI when the request carries no license server URL
        if(TextUtils.isEmpty(url)){
            url = defaultUri;
        }
        // The key request bytes are posted as the body, and the server's response is returned as
        // the license.
        byte[] response= DRMUtils.executePost(url, request.getData(), null);
        new String(response);
        return response;
    }
}
