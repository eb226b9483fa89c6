/*
 * Drives three countdown displays from Android's CountDownTimer at a one-second interval. setTimer
 * animates separate hour, minute and second TextSwitchers, setTimerForTextView writes one "HH: MM:
 * SS" string to a TextView, and setClassEndTimerTic only logs. Each method shows nothing or its
 * starting value first, starts the timer and returns it so the caller can cancel it. Finish events
 * go to listeners held in fields, so the matching setter must be called before the timer ends.
 * Text changes are posted through runOnUiThread on the activity given to the constructor.
 */
package com.quavodor.modules.live_classes_free.controller;

import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.MLog;

public class CountDownTimerHelper {

    private TimerFinishListener timerFinishListener;
    private LiveClassEndTimerFinishListener liveClassEndTimerFinishListener;
    private FinishUploadTimer finishUploadTimer;
    private FinishStartTimer finishStartTimer;
    private BaseActivity activity;
    /**
     * Text color for TextViews made by the switcher factory. It is read only when those views are
     * created, so setColor must be called before setTimer to affect them.
     */
    private int color = 0xFF333333;

    public CountDownTimerHelper(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Method to set listener for upload timer.
     */
    public void setUploadTimer(FinishUploadTimer finishUploadTimer) {
        this.finishUploadTimer = finishUploadTimer;
    }

    /**
     * Method to set listener for start timer.
     */
    public void setStartTimer(FinishStartTimer finishStartTimer) {
        this.finishStartTimer = finishStartTimer;
    }

    /**
     * Method to set listener for live class timer.
     */
    public void setStartTimer(TimerFinishListener timerFinishListener) {
        // This overload of setStartTimer stores the listener used by setTimerForTextView's finish
        // callback, not the one setTimer reports to.
        this.timerFinishListener = timerFinishListener;
    }

    public void setLiveClassEndTimer(LiveClassEndTimerFinishListener liveClassEndTimerFinishListener) {
        this.liveClassEndTimerFinishListener = liveClassEndTimerFinishListener;
    }

    /**
     * Method is called to start the timer countdown.
     *
     * @param second               Countdown duration in milliseconds.
     * @param hourTextSwitcher     TextSwitcher to display hour count.
     * @param minuteTextSwitcher   TextSwitcher to display minute count.
     * @param secondsTextSwitcher  TextSwitcher to display seconds count.
     */
    public CountDownTimer setTimer(long second,
                                   final TextSwitcher secondsTextSwitcher,
                                   final TextSwitcher minuteTextSwitcher,
                                   final TextSwitcher hourTextSwitcher) {

        // Animations and the view factory must be installed before the first setText below, since
        // a TextSwitcher shows text through the child views the factory creates.
        setTextViewAnimation(activity,hourTextSwitcher);

        setTextViewAnimation(activity,minuteTextSwitcher);

        setTextViewAnimation(activity,secondsTextSwitcher);

        // Splits the duration into display parts: 3725000 ms is 3725 seconds, giving 1 hour, 2
        // minutes and 5 seconds.
        int seconds = (int)(second / 1000);
        int secondsLeft = seconds % 60;
        int minutes = (seconds / 60) % 60;
        int hours = (seconds / 60) / 60;

        setTextWithAnimation(activity, hours, hourTextSwitcher);
        setTextWithAnimation(activity, minutes,minuteTextSwitcher);
        setTextWithAnimation(activity, secondsLeft, secondsTextSwitcher);

        CountDownTimer countDownTimer = new CountDownTimer(second, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);
                int secondsLeft = seconds % 60;
                int minutes = (seconds / 60) % 60;
                int hours = (seconds / 60) / 60;
                // Only the seconds switcher changes on every tick. Minutes are redrawn when
                // seconds read 59, and hours only when both minutes and seconds read 59, so the
                // step from 1:00:00 to 0:59:59 updates all three.
                if (minutes == 59 && secondsLeft == 59) {
                    setTextWithAnimation(activity, hours,hourTextSwitcher);
                }
                if (secondsLeft == 59) {
                    setTextWithAnimation(activity, minutes,minuteTextSwitcher);
                }
                setTextWithAnimation(activity, secondsLeft,secondsTextSwitcher);

            }

            @Override
            public void onFinish() {
                // The upload listener takes precedence: the start listener is called only when no
                // upload listener is set, and nothing is called when both are null.
                if (finishUploadTimer != null) {
                    finishUploadTimer.onUploadTimerFinish();
                } else if(finishStartTimer != null) {
                    finishStartTimer.onStartTimerFinish();
                }
            }
        };
        countDownTimer.start();
        return countDownTimer;
    }

    /**
     * Same countdown as setTimer, but all three parts are formatted into one string on a plain
     * TextView, and classId goes to the TimerFinishListener when the timer ends.
     */
    public CountDownTimer setTimerForTextView(long second, final TextView timeTextView, final int classId) {


        int seconds = (int)(second / 1000);
        int secondsLeft = seconds % 60;
        int minutes = (seconds / 60) % 60;
        int hours = (seconds / 60) / 60;

        String hoursString = setText(activity, hours,timeTextView);
        String minutesString = setText(activity, minutes,timeTextView);
        String secondsString = setText(activity, secondsLeft,timeTextView);

        // Parts are joined with ": ", so 3725000 ms shows as "01: 02: 05".
        String time  =  hoursString + ": " + minutesString + ": " +secondsString;

        setTextViewData(activity,time,timeTextView);

        CountDownTimer countDownTimer = new CountDownTimer(second, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);
                int secondsLeft = seconds % 60;
                int minutes = (seconds / 60) % 60;
                int hours = (seconds / 60) / 60;

                String hoursString = setText(activity, hours,timeTextView);
                String minutesString = setText(activity, minutes,timeTextView);
                String secondsString = setText(activity, secondsLeft,timeTextView);

                String time  =  hoursString + ": " + minutesString + ": " +secondsString;

                setTextViewData(activity,time,timeTextView);


            }

            @Override
            public void onFinish() {
                if (timerFinishListener != null) {
                    timerFinishListener.onFinishTimer(classId);
                }
            }
        };
        countDownTimer.start();
        return countDownTimer;
    }

    /**
     * Runs a countdown with no display. Each tick only logs the remaining seconds and classId, and
     * the finish hands classId to the LiveClassEndTimerFinishListener if one is set.
     */
    public CountDownTimer setClassEndTimerTic(long second, final int classId) {

        int seconds = (int)(second / 1000);
        int secondsLeft = seconds % 60;
        int minutes = (seconds / 60) % 60;
        int hours = (seconds / 60) / 60;

        CountDownTimer countDownTimer = new CountDownTimer(second, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);
                int secondsLeft = seconds % 60;
                int minutes = (seconds / 60) % 60;
                int hours = (seconds / 60) / 60;
                MLog.d("onClassEnd","secondsRemaining "+ seconds + " classId " + classId);
            }

            @Override
            public void onFinish() {
                if (liveClassEndTimerFinishListener != null) {
                    liveClassEndTimerFinishListener.onClassEnd(classId);
                }
            }
        };
        countDownTimer.start();
        return countDownTimer;
    }

    /**
     * Posts the change to the UI thread through the activity. Values below zero show as "00",
     * single digits get a leading zero (7 becomes "07"), and larger values print as they are.
     */
    private void setTextWithAnimation(final BaseActivity activity, final int time, final TextSwitcher textSwitcher) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (time < 0) {
                    textSwitcher.setText("00");
                } else if (time < 10) {
                    textSwitcher.setText("0" + time);
                } else {
                    textSwitcher.setText(""+time);
                }
            }
        });
    }


    /**
     * Applies the same two-digit padding as setTextWithAnimation but only returns the string; time
     * alone decides the result.
     */
    private String  setText(final BaseActivity activity, final int time, final TextView textSwitcher) {
        String value="";
        if (time < 0) {
            value="00";
        } else if (time < 10) {
            value="0" + time;
        } else {
            value= time+"";
        }
        return  value;
    }

    private void setTextViewData(final BaseActivity activity,final String time, final TextView textSwitcher) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textSwitcher.setText(time);
            }
        });
    }

    /**
     * Method to add animation in TextSwitcher components.
     */
    private void setTextViewAnimation(final BaseActivity activity, final TextSwitcher textSwitcher) {
        // Incoming text slides up 100 pixels into place while outgoing text slides 100 pixels up
        // and out, both over 700 ms, so each change rolls like a digit.
        Animation inAnimation = new TranslateAnimation(0, 0, 100, 0);
        inAnimation.setDuration(700);
        inAnimation.setFillAfter(true);
        textSwitcher.setInAnimation(inAnimation);

        Animation outAnimation = new TranslateAnimation(0, 0, 0, -100);
        outAnimation.setDuration(700);
        outAnimation.setFillAfter(true);
        textSwitcher.setOutAnimation(outAnimation);

        // A ViewSwitcher holds at most two children and setFactory creates them, so the factory is
        // installed only once. A switcher reused for a later timer keeps its existing views and
        // their original color.
        if (textSwitcher.getChildCount() == 0) {
            textSwitcher.removeAllViews();
            textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    TextView textView = new TextView(activity);
                    textView.setTextSize(18);
                    textView.setTextColor(getColor());
                    return textView;
                }
            });
        }

    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Callback for setTimerForTextView; it receives the classId passed there.
     */
    public interface TimerFinishListener {
        void onFinishTimer(int position);
    }

    /**
     * Callback for setClassEndTimerTic; it receives the classId passed there.
     */
    public interface LiveClassEndTimerFinishListener {
        void onClassEnd(int position);
    }

    public interface FinishUploadTimer {
        void onUploadTimerFinish();

    }

    public interface FinishStartTimer {
        void onStartTimerFinish();

    }

}
