/*
 * Base for launcher screens that enqueues the metadata sync job on every creation, using job id
 * 2000. Any exception from enqueueing is printed and swallowed, so screen creation carries on.
 */
package com.quavodor.application.upgrade.controller;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.quavodor.application.controller.BaseActivity;

public abstract class BaseLauncherActivity extends BaseActivity {

    public static final String TAG = "BaseLauncherActivity";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startAppMetaDataSyncService();
    }

    private void startAppMetaDataSyncService() {
        try {
            AppMetaDataSyncService.enqueueWork(this, AppMetaDataSyncService.class, 2000, new Intent(this, AppMetaDataSyncService.class));
        } catch (Exception e) {
            // Safe method call
            e.printStackTrace();
        }
    }

}
