/*
 * Shows a waiting screen while a posted question waits for an expert to accept a chat, and moves
 * on to the expert chat or to a not-connected screen. A countdown of the configured wait time
 * drives two progress bars, a clock and a status message, and when it runs out
 * NotConnectedWithExpertActivity opens. While the screen is started, a one-shot timer polls the
 * server for an assigned expert and backs off on failure, and a broadcast receiver listens for a
 * connected notice. Either path opens ExpertChatActivity and finishes. onStart registers the
 * receiver and starts polling, and onStop undoes both, so polling only runs while the screen is
 * visible.
 */
package com.quavodor.modules.doc.controller.activities;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.HomeWatcher;
import com.quavodor.application.controller.OnHomePressedListener;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.NetworkUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.doc.model.data.QuestionStatus;
import com.quavodor.modules.doc.model.manager.DocManager;
import com.quavodor.modules.doc.model.parser.DocParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ConnectingToExpertActivity extends BaseActivity implements OnAPIResponseListener {

    /**
     * Broadcast action matched by the receiver set up in registerReceiver; the receiver reads
     * questionId and userId as string extras and an optional int notificationId.
     */
    public static final String ACTION_CONNECTED_WITH_EXPERT = "action_connected_with_expert";
    private BroadcastReceiver connectedReceiver;
    private LottieAnimationView animationView;
    private ProgressBar progressBar;
    private CountDownTimer countDownTimer;
    /**
     * Length of the countdown in milliseconds, read from preferences when the activity is built;
     * onCreate may shorten it by the time already spent, and a config response reloads it.
     */
    private long chatWaitTime = SharedPrefUtils.getChatWaitingTime();
    DocManager askAnswerManager;
    ProgressBar pw_three;
    TextView tvName, tvDescription;
    CountDownTimer pullRequestTimer;
    /**
     * Delay before each expert poll; it starts at 2000 ms and doubles after each failed poll, so
     * retries wait 4000, 8000, 16000 ms and so on.
     */
    long pullRequestTime = 2000;
    HomeWatcher mHomeWatcher; // to watch home button press
    boolean expertChatOpened = false; // we can get 2 response from pull data, leading case where ExpertChatActivity gets opened twice

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackQuestionPostedEvent();
        setContentView(R.layout.connecting_to_expert);
        // Keeps the screen on, and turns it on when shown, so the countdown stays visible while
        // waiting.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        pw_three = (ProgressBar) findViewById(R.id.progressBarThree);
        pw_three.setProgress(0);
        tvName = findViewById(R.id.name_tv);
        tvDescription = findViewById(R.id.tvDescription);
        animationView = (LottieAnimationView) findViewById(R.id.animation_view);
        animationView.setAnimation("lottie/big_radar.json");
        animationView.loop(true);
        animationView.playAnimation();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0); // Main Progress
        // When asked to resume a wait, progress starts from the time already spent since the
        // question was posted, and only the rest of the wait is counted down.
        if (getIntent().getBooleanExtra("calculatetimeLeft", false)) {
            long remainingTime = getTimeLeft();
            // Zero means no stored status, an already accepted chat, or a question outside the
            // 20-minute window used in getTimeLeft, so there is nothing to wait for.
            if (remainingTime == 0) {
                finish();
                return;
            }
            // Example: with a 600000 ms wait and 150000 ms spent, both bars start at 25 and
            // chatWaitTime becomes 450000; the first onTick then computes (600000 - 450000) /
            // 600000, so progress carries on from 25.
            int percentageCompleted = (int) ((remainingTime / (float) chatWaitTime) * 100.0);

            progressBar.setProgress(percentageCompleted); // Main Progress
            pw_three.setProgress(percentageCompleted);

            setMessage(percentageCompleted);

            chatWaitTime -= remainingTime;
            // A remaining wait of zero leaves nothing to count down, so the config is fetched
            // again and its response in onAPIResponse reloads chatWaitTime and starts the
            // countdown.
            if (chatWaitTime == 0) {
                // STRANGE CASE
                getConfig();
            } else {
                setUpProgressBar();
            }
        } else {
            setUpProgressBar();
        }
        startWatchingHomeButtonPress();
    }

    /**
     * Logs event code 15 for the logged-in user and the question id from the launch intent, with 0
     * when that extra is absent.
     */
    private void trackQuestionPostedEvent() {
        DocManager.trackANAEvents(QuavodorApplication.getInstance().getLoggedInUserId() + "",
                getIntent().getIntExtra("questionId", 0) + "",
                "15");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The looping radar animation is stopped while paused and restarted in onResume.
        animationView.cancelAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        animationView.playAnimation();
    }

    /**
     * Pressing Home sends the user to the dashboard with the task cleared instead of leaving this
     * screen behind; long presses are ignored.
     */
    private void startWatchingHomeButtonPress() {
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                try {
                    Bundle bundle = new Bundle();
                    openActivityClearTask(DashboardActivity.class, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
        mHomeWatcher.startWatch();
    }

    private void registerReceiverAndStartTimer() {
        registerReceiver();
        startPullChatDataTimer();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver and polling are set up on every start and torn down in onStop, so coming
        // back to the screen polls again after pullRequestTime.
        registerReceiverAndStartTimer();
    }

    /**
     * Each poll is a one-shot timer: ticks are ignored, and onFinish sends the expert-detail
     * request with this activity as listener, so the answer arrives in onAPIResponse. Any running
     * poll timer is cancelled first, so only one is pending at a time.
     */
    private void startPullChatDataTimer() {
        stopPullChatDataTimer();
        pullRequestTimer = new CountDownTimer(pullRequestTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // The newest manager is kept in askAnswerManager so that onStop and the receiver
                // can cancel its pending request by tag.
                askAnswerManager =
                        new DocManager(new DocParser(), ConnectingToExpertActivity.this);
                askAnswerManager.getCheckAssignedExpert("GET_CHAT_EXPERT_DETAIL",
                        getIntent().getIntExtra("questionId", 0));
            }
        }.start();
    }

    private void stopPullChatDataTimer() {
        if (pullRequestTimer != null) {
            pullRequestTimer.cancel();
        }
    }

    /**
     * Returns the milliseconds elapsed since the question was posted. It returns 0 when no status
     * is stored, when the chat is already accepted, when the posted time is not in the past, or
     * when 20 minutes or more have passed.
     */
    private long getTimeLeft() {
        long timeLeft = 0;
        DocManager manager = new DocManager();
        QuestionStatus status = manager.getQuesStatus(getIntent().getIntExtra("questionId", 0));
        if (status == null || status.isChatAcceptStatus()) {
            return timeLeft;
        }

        long totalTime = System.currentTimeMillis() > status.getPostedTime() ? System.currentTimeMillis() - status.getPostedTime() : 0;
        if (totalTime > 0 && totalTime < 20 * 60 * 1000) {
            timeLeft = totalTime;
        }
        return timeLeft;
    }

    /**
     * Counts chatWaitTime down in one-second steps. If it ends with no connection,
     * NotConnectedWithExpertActivity opens with the launch extras, event code 17 is logged and
     * this screen finishes.
     */
    private void setUpProgressBar() {
        countDownTimer = new CountDownTimer(chatWaitTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining time for the clock: 3725000 ms gives 1 h, 2 min and 5 s,
                // shown as 01:02:05.
                int seconds = (int) (millisUntilFinished / 1000) % 60;
                int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                int hours = (int) (millisUntilFinished / (1000 * 60 * 60));
                tvName.setText(getPaddedString(hours) + ":" + getPaddedString(minutes) + ":" + getPaddedString(seconds));
                // Progress is measured against the full configured wait rather than the possibly
                // shortened chatWaitTime, so a resumed wait keeps its earlier percentage.
                long chatWaitingTime = SharedPrefUtils.getChatWaitingTime();
                int percentageCompleted = (int) (((chatWaitingTime - millisUntilFinished) / (float) chatWaitingTime) * 100.0);
                progressBar.setProgress(percentageCompleted);
                pw_three.setProgress(percentageCompleted);
                setMessage(percentageCompleted);
            }

            @Override
            public void onFinish() {
                openActivity(NotConnectedWithExpertActivity.class, getIntent().getExtras());
                DocManager.trackANAEvents(QuavodorApplication.getInstance().getLoggedInUserId() + "",
                        getIntent().getIntExtra("questionId", 0) + "",
                        "17");
                finish();
            }
        }.start();
    }

    /**
     * Picks the status text by band: below 5, 5 to 34, 35 to 74 and 75 to 99; at 100 or above the
     * text stays as it was.
     */
    private void setMessage(int percentageCompleted) {
        if (percentageCompleted < 5) {
            tvDescription.setText("Sending chat request to all our experts.");
        } else if (percentageCompleted < 35) {
            tvDescription.setText("Looking for an expert to assist you.");
        } else if (percentageCompleted < 75) {
            tvDescription.setText("Trying hard to connect you with an expert.");
        } else if (percentageCompleted < 100) {
            tvDescription.setText("Don't worry, we are still trying to connect you with our expert");
        }
    }

    /**
     * Shows a progress dialog and asks the server for config under req_tag_get_config; with no
     * network only a toast is shown and no countdown starts.
     */
    public void getConfig() {
        if (NetworkUtils.isConnected(this)) {
            showProgressDialog();
            DocManager manager = new DocManager(new DocParser(), this);
            manager.getConfig("req_tag_get_config");
        } else {
            showShortToast("No Internet Access! Please check your network settings and try again.");
        }
    }

    /**
     * Pads a value to two digits for the clock: 7 becomes 07 and 12 stays 12.
     */
    private synchronized String getPaddedString(int i) {
        if (i < 10)
            return "0" + i;
        else
            return "" + i;
    }

    /**
     * Returns a new bitmap of the same size in which only a centred circle of the source shows,
     * with a radius of half the shorter side. For example, a 200x100 source gives a circle of
     * radius 50 centred at (100, 50). The rest stays transparent, since a newly created ARGB_8888
     * bitmap starts fully transparent. A null input returns null.
     */
    public Bitmap cirCularBitMapWithoutBorer(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        int min;
        if (bitmap.getHeight() <= bitmap.getWidth())
            min = bitmap.getHeight();
        else
            min = bitmap.getWidth();
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(shader);
        Paint borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        paint.setDither(true);
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(output);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, min / 2, paint);
        return output;
    }

    private void registerReceiver() {
        // On a connected broadcast the pending poll request is cancelled and the poll timer
        // stopped before the chat opens, so polling does not carry on behind it.
        connectedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A non-zero notificationId marks a notification posted for this connection, and
                // that notification is dismissed.
                if (intent.getExtras().getInt("notificationId") != 0) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(intent.getExtras().getInt("notificationId"));
                }
                if (askAnswerManager != null) {
                    askAnswerManager.cancelRequestByTag("GET_CHAT_EXPERT_DETAIL");
                } else {
                    // When no poll has built a manager yet, a new one is built only to cancel by
                    // tag.
                    DocManager docManager = new DocManager(new DocParser(), ConnectingToExpertActivity.this);
                    docManager.cancelRequestByTag("GET_CHAT_EXPERT_DETAIL");
                }
                stopPullChatDataTimer();
                Map<String, Object> webEngageParams = new HashMap<>();
                webEngageParams.put("QuestionId", AppUtils.parseInt(intent.getStringExtra("questionId"), 0));
                // The expert id may arrive with a domain suffix; only the part before the suffix
                // is parsed, so 123 followed by the suffix gives 123, with 0 as the parse default.
                if (intent.getStringExtra("userId").contains("@tutorchat.example")) {
                    webEngageParams.put("ExpertId", AppUtils.parseInt(intent.getStringExtra("userId").split("@tutorchat.example")[0], 0));
                } else {
                    webEngageParams.put("ExpertId", AppUtils.parseInt(intent.getStringExtra("userId"), 0));
                }
                AppUtils.trackWebEngageEvent("DOC_Chat_Connected", webEngageParams);
                trackChatConnectedEvent();
                DocManager manager = new DocManager();
                manager.updateQuesStatus(Integer.parseInt(intent.getExtras().getString("questionId")));
                if (!expertChatOpened) {
                    expertChatOpened = true;
                    openActivityClearTask(ExpertChatActivity.class, intent.getExtras());
                }
                //This finish should be the last statement. Do not add anything after this
                finish();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CONNECTED_WITH_EXPERT);
        // Not exported (where the platform has the flag), so only broadcasts from within this app
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(connectedReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(connectedReceiver, intentFilter);
        }
    }

    /**
     * Logs event code 16; both connection paths, the broadcast and the poll response, call it.
     */
    private void trackChatConnectedEvent() {
        DocManager.trackANAEvents(QuavodorApplication.getInstance().getLoggedInUserId() + "",
                getIntent().getIntExtra("questionId", 0) + "",
                "16");
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException. onDestroy
     * calls this again after onStop has already unregistered, so the exception is caught.
     */
    private void unregisterReceiver() {
        try {
            if (connectedReceiver != null) {
                unregisterReceiver(connectedReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the poll timer and cancels a pending poll so nothing polls while the screen is
        // hidden; the countdown keeps running.
        stopPullChatDataTimer();
        if (askAnswerManager != null) {
            askAnswerManager.cancelRequestByTag("GET_CHAT_EXPERT_DETAIL");
        }
        unregisterReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown is cancelled only here, so it survives onStop, and the home watcher is
        // stopped as well.
        stopPullChatDataTimer();
        if (countDownTimer != null)
            countDownTimer.cancel();
        unregisterReceiver();
        if (mHomeWatcher != null)
            mHomeWatcher.stopWatch();
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            switch (requestTag) {
                case "GET_CHAT_EXPERT_DETAIL":
                    handleExpertResponse((Bundle) appData.getData());
                    break;
                case "req_tag_get_config":
                    chatWaitTime = SharedPrefUtils.getChatWaitingTime();
                    setUpProgressBar();
                    break;
            }
        } else {
            if (appData != null) {
                switch (requestTag) {
                    case "GET_CHAT_EXPERT_DETAIL":
                        pullRequestTime = pullRequestTime * 2;
                        startPullChatDataTimer();
                        break;
                }
            }
        }
    }

    /**
     * Handles a polled expert the same way as the receiver: it logs the connection, updates the
     * question status, opens the chat once and finishes. The userId here is parsed as it stands,
     * with no suffix stripped.
     */
    private void handleExpertResponse(Bundle bundle) {
        Map<String, Object> webEngageParams = new HashMap<>();
        webEngageParams.put("QuestionId", AppUtils.parseInt(bundle.getString("questionId"), 0));
        webEngageParams.put("ExpertId", AppUtils.parseInt(bundle.getString("userId"), 0));

        AppUtils.trackWebEngageEvent("DOC_Chat_Connected", webEngageParams);
        trackChatConnectedEvent();
        DocManager manager = new DocManager();
        manager.updateQuesStatus(Integer.parseInt(bundle.getString("questionId")));
        if (!expertChatOpened) {
            expertChatOpened = true;
            openActivityClearTask(ExpertChatActivity.class, bundle);
        }
        finish();
    }

    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {
        hideProgressDialog();
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String requestTag) {
        hideProgressDialog();
    }
}
