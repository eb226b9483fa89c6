/*
 * Countdown timer that passes each tick, as whole seconds remaining, and the final finish to a
 * callback. If the callback is null, the timer runs without calling anything.
 */
package com.quavodor.modules.doc.controller;

import android.os.CountDownTimer;

public class RetryCountDownTimer extends CountDownTimer {

    private OnFinishCallBack onFinishCallBack;
    private long millisInFuture;

    public RetryCountDownTimer(long millisInFuture, long countDownInterval, OnFinishCallBack onFinishCallBack) {
        super(millisInFuture, countDownInterval);
        this.onFinishCallBack = onFinishCallBack;
        this.millisInFuture = millisInFuture;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (onFinishCallBack != null) {
            // Milliseconds are truncated to whole seconds, so 5500 ms remaining is reported as 5.
            onFinishCallBack.onTick((int) millisUntilFinished / 1000);
        }
    }

    @Override
    public void onFinish() {
        if (onFinishCallBack != null)
            onFinishCallBack.onFinishRetryWaitTime();
    }

    public interface OnFinishCallBack {
        void onTick(int secondsUntilFinished);

        void onFinishRetryWaitTime();

    }
}
