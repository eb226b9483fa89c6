/*
 * Keeps an app-wide clock that starts from the device time and moves forward one second on each
 * Timer tick. Once a fetch succeeds, the server's time replaces it. The first
 * getCurrentTimeInMillis call starts that fetch through TimeManager and returns the local value at
 * once. onAPIResponse stores the server time, notifies the last registered listener and restarts
 * the timer. stopTimer halts ticking and clears the synced flag, so the next read fetches again.
 */
package com.quavodor.application.controller;

import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class ServerTimerHelper implements OnAPIResponseListener {
    private static ServerTimerHelper serverTimerHelper;
    private volatile long currentTimeInMillis;
    private Timer timer;
    private final long    _1_SECOND               = 1000;
    private boolean isTimeFetchedFromServer;
    private OnServerTimeSyncListener onServerTimeSyncListener;
    private boolean isTimeSyncInProgress;

    /**
     * Replaced in initTimer before it is ever scheduled.
     */
    private TimerTask   timerTask               = new TimerTask() {
        @Override
        public void run() {
            tickTick();
        }
    };

    private void initTimer() {
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }

        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                tickTick();
            }
        };
        // With no delay, the first tick runs at once and adds a full second; later ticks follow
        // every 1000 ms.
        timer.scheduleAtFixedRate(timerTask, 0, _1_SECOND);
    }

    private ServerTimerHelper() {
        currentTimeInMillis = System.currentTimeMillis();
        isTimeFetchedFromServer = false;
        initTimer();
    }

    private synchronized void tickTick() {
        currentTimeInMillis += _1_SECOND;
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }

        isTimeFetchedFromServer = false;
    }

    /**
     * Created lazily on first call; the constructor already starts the timer.
     */
    public static ServerTimerHelper getInstance() {

        if (serverTimerHelper == null) {
            serverTimerHelper = new ServerTimerHelper();
        }

        return serverTimerHelper;
    }

    public long getCurrentTimeInMillis() {
        return getCurrentTimeInMillis(null);
    }

    public long getCurrentTimeInMillis(OnServerTimeSyncListener onServerTimeSyncListener) {
        // Each call replaces the stored listener, so only the most recent caller hears of the
        // sync, and the no-argument form clears it.
        this.onServerTimeSyncListener = onServerTimeSyncListener;
        if (!isTimeFetchedFromServer && !isTimeSyncInProgress) {
            isTimeSyncInProgress = true;
            TimeManager timeManager = new TimeManager(new TimeParser(), this);
            timeManager.getCurrentTimeFromServer("get_server_time");

        }

        if (isTimeFetchedFromServer) {
            returnCurrentTime();
        }

        // Before the server answers, this is the device time plus the elapsed ticks; the listener
        // is called later from onAPIResponse.
        return currentTimeInMillis;
    }

    private void returnCurrentTime() {
        if (onServerTimeSyncListener != null) {
            onServerTimeSyncListener.onTimeSync(currentTimeInMillis);
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String reqTag) {
        // Cleared for any answer, so a null or failed one lets a later call retry the fetch.
        isTimeSyncInProgress = false;
        if (appData != null && appData.isSucceeded()) {
            switch (reqTag) {
                case "get_server_time":
                    ServerTimeData serverTimeData = (ServerTimeData) appData.getData();
                    synchronized (this) {
                        currentTimeInMillis = serverTimeData.getTimeInMillis();
                    }
                    isTimeFetchedFromServer = true;
                    returnCurrentTime();
                    // Restarting the timer makes the ticks count from the moment the server time
                    // was set.
                    initTimer();
                    break;
            }
        }
    }

    @Override
    public void onInternalServerError(String error, String reqTag) {
        isTimeSyncInProgress = false;
    }

    @Override
    public void onAPIParsingException(JSONException e, String reqTag) {
        isTimeSyncInProgress = false;
    }

    public interface OnServerTimeSyncListener {
        public void onTimeSync(long currentTimeInMillis);
    }
}
