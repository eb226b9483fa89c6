/*
 * Background job that requests the mobile config and the version-upgrade status, then reacts to
 * the replies through its own API listener callbacks. Only successful replies tagged
 * TAG_APP_VERSION_UPDATE are acted on, and server errors and parse failures are ignored. The
 * reply's status decides whether the application's ad bundle is cleared or stored. A supported
 * status clears it. An advertisement status stores it only inside its start and end window.
 * Coming-soon, partially-supported and not-supported store it directly. No bundle is stored if the
 * saved ad id already equals the reply's id.
 */
package com.quavodor.application.upgrade.controller;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.upgrade.model.data.AppVersionStatusData;
import com.quavodor.application.upgrade.model.manager.VersionUpgradeManager;
import com.quavodor.application.upgrade.model.parser.VersionUpgradeParser;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.app_init_auth.model.maneger.ConfigManager;
import com.quavodor.modules.app_init_auth.model.parser.ConfigParser;

import org.json.JSONException;

public class AppMetaDataSyncService extends JobIntentService implements OnAPIResponseListener {

    public static final String TAG = "AppMetaDataSyncService";

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Both requests are sent one after the other, but onAPIResponse handles only the
        // TAG_APP_VERSION_UPDATE tag, so any config reply is passed over there.
        getMobileConfig();
        getVersionUpgradeData();
    }

    private void getMobileConfig(){
        new ConfigManager(new ConfigParser(),this).getConfig("MOBILE_CONFIG");
    }

    private void getVersionUpgradeData(){
        // This tag must match the case label in onAPIResponse for the reply to be handled.
        new VersionUpgradeManager(new VersionUpgradeParser(), this).getVersionUpgradeData("TAG_APP_VERSION_UPDATE");
    }

    @Override
    public void onInternalServerError(String strMessage, @NonNull String apiName) {

    }

    @Override
    public void onAPIResponse(AppData data, @NonNull String apiName) {
        // Null or unsuccessful replies are dropped before the cast to AppVersionStatusData.
        if (data != null && data.isSucceeded()) {
            switch (apiName) {
                case "TAG_APP_VERSION_UPDATE":
                    handleAdStatus((AppVersionStatusData) data);
                    break;
            }
        }
    }


    @Override
    public void onAPIParsingException(JSONException e, @NonNull String apiName) {

    }

    private void handleAdStatus(AppVersionStatusData appVersionStatusData) {
        String status = appVersionStatusData.getStatus();

        switch (status) {
            case UpgradeVersionPagerActivity.VersionUpdateStatus.SUPPORTED:
                closeAdBundle();
                break;
            case UpgradeVersionPagerActivity.VersionUpdateStatus.ADVERTISEMENT:
                String startDate = appVersionStatusData.getStart_date();
                String endDate = appVersionStatusData.getEnd_date();
                // The dates are compared as epoch seconds, so the current millis are divided by
                // 1000. Both bounds are inclusive: start 100 and end 200 accept a current time of
                // 150 or 200 and reject 201.
                long currentTime = System.currentTimeMillis() / 1000;
                if (startDate != null && endDate != null && currentTime >= Long.parseLong(startDate) && currentTime <= Long.parseLong(endDate)) {
                    launchActivity(appVersionStatusData);
                }
                break;
            case UpgradeVersionPagerActivity.VersionUpdateStatus.COMMING_SOON:
            case UpgradeVersionPagerActivity.VersionUpdateStatus.PARTIALLY_SUPPORTED:
            case UpgradeVersionPagerActivity.VersionUpdateStatus.NOT_SUPPORTED:
                launchActivity(appVersionStatusData);
                break;
            // Statuses not listed above leave the ad bundle unchanged.
            default:

        }
    }

    private void closeAdBundle() {
        QuavodorApplication.getInstance().setAdBundle(null);
    }

    /**
     * The pager screen saves an ad id when its buttons are used, and an item with that same id is
     * not stored again. A null saved id always leads to storing.
     */
    private void launchActivity(AppVersionStatusData appData) {
        if (AppUtils.getVersionUpdateAdId(AppMetaDataSyncService.this) == null
                || !AppUtils.getVersionUpdateAdId(AppMetaDataSyncService.this).equals(appData.getId())) {
            Bundle adBundle = new Bundle();
            // The whole status object is stored under the key "data", the same key the pager and
            // slideshow screens read from their intent extras.
            adBundle.putSerializable("data", appData);
            QuavodorApplication.getInstance().setAdBundle(adBundle);
        }
    }
}
