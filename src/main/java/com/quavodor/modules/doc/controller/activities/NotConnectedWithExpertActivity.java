/*
 * Lets a student whose posted doubt found no expert either notify the experts again or move the
 * doubt to the normal question flow. Each button checks connectivity, shows a progress dialog,
 * logs an ANA event and sends one DocManager request tagged with its action. All three listener
 * callbacks hide that dialog, and onAPIResponse picks the follow-up by the tag. The question id
 * from the intent is the one value every step shares, and back always leads to the dashboard.
 */
package com.quavodor.modules.doc.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.NetworkUtils;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.doc.constants.DocConstants;
import com.quavodor.modules.doc.model.manager.DocManager;
import com.quavodor.modules.doc.model.parser.DocParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Shown when no expert picked up a posted doubt in time (the waiting countdown ran out, or the chat
 * screen found no expert for the question). The student can ask the experts again, which restarts
 * the waiting screen, or move the doubt to the normal question-and-answer flow.
 */
public class NotConnectedWithExpertActivity extends BaseActivity implements OnAPIResponseListener {

    private int questionId;
    private Button btnRetryChat;
    private Button btnPostAsNormalQuestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_connected_with_expert);
        // A missing "questionId" extra leaves 0, which is still sent in every request and event
        // below.
        questionId = getIntent().getIntExtra("questionId", 0);
        TextView tvMessage = (TextView) findViewById(R.id.tv_not_connected_msg);
        tvMessage.setText("All our experts are busy right now. You can ask them again, or post your doubt as a normal question and get an answer later.");
        btnRetryChat = (Button) findViewById(R.id.btn_retry_chat);
        btnPostAsNormalQuestion = (Button) findViewById(R.id.btn_post_normal_question);
        btnRetryChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryChat();
            }
        });
        btnPostAsNormalQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToNormalQuestion();
            }
        });
        // Opening the screen is itself tracked, with the question id as the only property.
        Map<String, Object> props = new HashMap<>();
        props.put("QuestionId", questionId);
        AppUtils.trackWebEngageEvent("DOC_Chat_Not_Connected", props);
    }

    /**
     * Asks the server to notify the experts again for this question.
     */
    private void retryChat() {
        // When offline, nothing is sent and no dialog is shown, so the student can tap again once
        // connected.
        if (NetworkUtils.isConnected(this)) {
            // The dialog opened here is closed only in one of the three listener callbacks.
            showProgressDialog();
            DocManager.trackANAEvents(QuavodorApplication.getInstance().getLoggedInUserId() + "",
                    questionId + "", DocManager.ANA_EVENTS.DOC_RETRY_ON_CHAT);
            new DocManager(new DocParser(), this).sendQuestionNotification(
                    DocConstants.RequestTagConstants.REQ_TAG_SEND_NOTIFICATION, questionId);
        } else {
            showShortToast("No Internet Access! Please check your network settings and try again.");
        }
    }

    /**
     * Turns the chat doubt into a normal question that is answered later.
     */
    private void moveToNormalQuestion() {
        // Same guard as retryChat; the two requests differ only in the manager call, the event and
        // the tag.
        if (NetworkUtils.isConnected(this)) {
            showProgressDialog();
            DocManager.trackANAEvents(QuavodorApplication.getInstance().getLoggedInUserId() + "",
                    questionId + "", DocManager.ANA_EVENTS.DOC_POST_ASK_ANSWER);
            new DocManager(new DocParser(), this).chatToNormalQuestion(
                    DocConstants.RequestTagConstants.REQ_TAG_MOVE_QUES_TO_NORMAL, questionId);
        } else {
            showShortToast("No Internet Access! Please check your network settings and try again.");
        }
    }

    @Override
    public void onAPIResponse(AppData data, String requestTag) {
        hideProgressDialog();
        // A null result only closes the dialog; the student stays here and can press either button
        // again.
        if (data == null) {
            return;
        }
        // Unsuccessful replies stop before the switch, so no status row changes and no screen
        // opens.
        if (!data.isSucceeded()) {
            handleCommonErrors(data);
            return;
        }
        switch (requestTag) {
            case DocConstants.RequestTagConstants.REQ_TAG_SEND_NOTIFICATION: {
                // A fresh posted time restarts the full waiting period for this question.
                new DocManager().enterQuesStatus(questionId);
                // The waiting screen gets the same question id, and finishing here keeps this
                // screen off the back stack.
                Bundle bundle = new Bundle();
                bundle.putInt("questionId", questionId);
                openActivity(ConnectingToExpertActivity.class, bundle);
                finish();
                break;
            }
            case DocConstants.RequestTagConstants.REQ_TAG_MOVE_QUES_TO_NORMAL: {
                // The question no longer waits for a chat, so its pending status row goes.
                new DocManager().updateQuesStatus(questionId);
                showLongToast("Your doubt is posted. You will be notified when it is answered.");
                // The broadcast goes out before openDashboard, to any receiver registered locally
                // for "action_question_posted".
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action_question_posted"));
                openDashboard();
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never returns to the previous screen; it opens the
        // dashboard instead.
        openDashboard();
    }

    private void openDashboard() {
        openActivityClearTask(DashboardActivity.class, new Bundle());
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        // A reply that cannot be parsed gets a generic toast, whichever request it was.
        hideProgressDialog();
        showShortToast("Something went wrong! Please try again.");
    }

    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {
        hideProgressDialog();
        // The error text is shown as it arrives, with no tag-specific handling.
        showShortToast(errorMessage);
    }
}
