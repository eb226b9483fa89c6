/*
 * A screen that asks the user to confirm SD card activation and then shows progress while it runs.
 * On creation it blocks the confirm button when the battery is low or there is no internet.
 * Confirming starts OfflineService.activate, and each imported table advances a progress bar.
 * Success runs the app update setup, sets progress to 100% and marks the product activated once
 * the user dismisses the popup; an error shows the message and closes the screen.
 */
package com.quavodor.modules.offline.controller;

import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.offline.constants.OfflineConstants;
import com.quavodor.modules.offline.constants.OfflineConstants.Other;
import com.quavodor.modules.offline.services.OfflineService;
import com.quavodor.modules.offline.vendor.mnoffline.Quavodor;
import com.quavodor.modules.offline.vendor.mnoffline.controller.SetupController;

public class SDCardActivationActivity extends BaseActivity
{
    private RelativeLayout rlStep1;
    private RelativeLayout rlActivating;
    private TextView btnYes;
    private TextView btnNo;
    private TextView tvStep1Message;
    private LottieAnimationView lottieAnimationView;
    private ProgressBar progressBar;
    private TextView tvPercentage;
    /**
     * Import progress in percent, changed only by the table import callback and the final success
     * step.
     */
    private int progress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_d_card_activation);

        rlStep1 = findViewById(R.id.rlStep1);
        rlActivating = findViewById(R.id.rlActivating);
        btnYes = findViewById(R.id.btnYes);
        btnNo = findViewById(R.id.btnNo);
        tvStep1Message = findViewById(R.id.tvStep1Message);
        lottieAnimationView = findViewById(R.id.animation_view);
        progressBar = findViewById(R.id.progressBar);
        tvPercentage = findViewById(R.id.tvPercentage);

        // Swaps the confirm panel for the progress panel and restarts the gears animation before
        // activation begins.
        btnYes.setOnClickListener(v -> {
            rlStep1.setVisibility(View.GONE);
            rlActivating.setVisibility(View.VISIBLE);
            lottieAnimationView.setAnimation("lottie/gears.json");
            lottieAnimationView.loop(true);
            lottieAnimationView.playAnimation();

            activate();
        });
        btnNo.setOnClickListener(v -> {
            finish();
        });

        // If the battery is low, the confirm button is hidden and No turns into a plain OK that
        // closes the screen.
        if(getBatteryLevel() < Other.MIN_BATTERY_LEVEL)
        {
            tvStep1Message.setText("Your mobile battery level is low, mobile battery should be at least " + Other.MIN_BATTERY_LEVEL + "% to start SD Card activation process. Please charge your mobile battery and come back again");
            btnYes.setVisibility(View.GONE);
            btnNo.setText("OK");
        }

        lottieAnimationView.setAnimation("lottie/gears.json");
        lottieAnimationView.loop(true);
        lottieAnimationView.playAnimation();

        // This check runs after the battery check, so when both fail the internet message replaces
        // the battery message; the confirm button is hidden either way.
        if(!AppUtils.isInternetConnected(this)){
            tvStep1Message.setText("Please connect to Internet and restart the app to start activation process.");
            btnYes.setVisibility(View.GONE);
            btnNo.setText("OK");
        }
    }

    /**
     * Back presses are swallowed, so the screen closes only through its buttons or the activation
     * popups.
     */
    @Override
    public void onBackPressed()
    {

    }

    private int getBatteryLevel() {
        BatteryManager batteryManager = (BatteryManager)getApplicationContext().getSystemService(BATTERY_SERVICE);
        // BATTERY_PROPERTY_CAPACITY gives the remaining charge as an integer percentage.
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    private void activate()
    {
        new OfflineService(this).activate(new ActivationListener() {
            @Override
            public void onSuccess()
            {
                // Runs setup before progress reaches 100 and before the popup, so it finishes
                // before the user can mark the product activated.
                SetupController setupController = new SetupController(SDCardActivationActivity.this);
                setupController.onAppUpdate();

                setProgressValue(100);

                // UI work in both callbacks is posted with runOnUiThread, so they are not assumed
                // to arrive on the main thread.
                runOnUiThread(() -> {
                    showCustomPopupMessage(OfflineConstants.Messages.STR_SD_CARD_REGISTER_SUCCESS_HEADER, false, isConfirmed -> {
                        // Activation is recorded only when the user dismisses the success popup,
                        // and the screen closes in the same step.
                        Quavodor.getInstance().setOfflineProductActivated(true);
                        finish();
                    });
                });
            }

            @Override
            public void onError(String message)
            {
                runOnUiThread(() -> {
                    showCustomPopupMessage(message, false, isConfirmed -> {
                        finish();
                    });
                });
            }
        }, new TableImportListener() {
            @Override
            public void onImport(String tableName)
            {
                // Adds 3 per table while below 95, so the values go 3, 6, …, 93, 96 and then stop;
                // the bar stays at 96 until success sets 100, however many tables follow.
                if(progress < 95)
                {
                    progress += 3;
                    setProgressValue(progress);
                }
            }
        });
    }

    private void setProgressValue(final int progress)
    {
        // The bar is set on the calling thread, while the percentage label is posted to the UI
        // thread.
        progressBar.setProgress(progress);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvPercentage.setText(progress + "%");
            }
        });
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        // Stops the looping animation while the screen is not visible; onResume starts it again.
        lottieAnimationView.cancelAnimation();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        lottieAnimationView.playAnimation();
    }
}
