/*
 * Sends the device-unbind request to the server through the inherited Manager.postData, so the
 * response goes to the supplied parser and listener under the given request tag.
 */
package com.quavodor.modules.offline.model.manager;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.offline.vendor.mnoffline.Quavodor;
import com.quavodor.modules.offline.vendor.mnoffline.util.Aloha;

import java.util.HashMap;

public class OfflineManager extends Manager {


    public OfflineManager(ApiParser parser, OnAPIResponseListener onApiResponseListener) {
        super(parser, onApiResponseListener);
    }

    public void unbind(String requestTag) {
        String url = CommonConstants.MN_DOMAIN_NAME + "/offlineapi/v1/unbind";
        String deviceId = AppUtils.getUniqueDeviceId(QuavodorApplication.getInstance());
        // The device id is encrypted with Aloha, keyed by Quavodor.userController.getKK(), and is
        // sent as Base64 with every underscore turned into a slash.
        deviceId = new Aloha(Quavodor.userController.getKK()).encryptToBase64(deviceId);
        deviceId = deviceId.replace("_", "/");
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("userId", String.valueOf(QuavodorApplication.getInstance().getLoggedInUserId()));
        requestParams.put("deviceId", deviceId);
        requestParams.put("deviceType", "1");
        // OfflineParser only recognises the tag UNBIND, so callers that pair it with this manager
        // should pass that tag.
        this.postData(url, null, requestParams, requestTag);
    }
}
