/*
 * Shows a read-only transcript of a finished expert chat for the question id passed in the intent.
 * onCreate builds the views and toolbar, then requests the answer info. The response arrives in
 * onAPIResponse, which adds the question as a message, parses the answer's html field as a JSON
 * array of further messages, sorts them, and only then attaches the adapter. mList is the state
 * these steps share: it must be filled before setUpRecyclerView hands it to ClosedChatAdapter.
 */
package com.quavodor.modules.doc.controller.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applozic.mobicomkit.api.conversation.Message;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.NetworkUtils;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.modules.doc.constants.DocConstants;
import com.quavodor.modules.doc.controller.adapters.ClosedChatAdapter;
import com.quavodor.modules.doc.model.manager.DocManager;
import com.quavodor.modules.doc.model.parser.DocParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClosedChatActivity extends BaseActivity implements OnAPIResponseListener {

    Bitmap bMap;
    private Toolbar toolbar;
    boolean closedChat = false;
    private String questionId;
    private ArrayList<Message> mList = new ArrayList<>();
    private ClosedChatAdapter chattingAdapter;
    private RecyclerView chatRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private String profileImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        closedChat = getIntent().getBooleanExtra("closedChat", false); //Get bool from intent
        questionId = getIntent().getStringExtra("questionId");
        initView();
        setUpToolbar();
        getQuestionAnswerApiResponse(questionId, "");
    }

    private void initView() {
        setContentView(R.layout.closed_chat_activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        chatRecyclerView = (RecyclerView) findViewById(R.id.chatRecyclerView);
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size with corners rounded to the given pixel
     * radius. A filled rounded rectangle is drawn first; SRC_IN then keeps source pixels only
     * where that shape is opaque, which leaves the corners transparent. The input bitmap is only
     * read, never changed.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);


        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);


        return output;
    }

    private void setUpToolbar() {
        toolbar.setTitle("Expert");
        toolbar.setSubtitle("#" + questionId);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.argb(180, 255, 255, 255));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    public void getQuestionAnswerApiResponse(String questionId, String src) {
        // Without a connection only a toast is shown, and the transcript stays empty because no
        // response ever reaches onAPIResponse.
        if (NetworkUtils.isConnected(this)) {
            showProgressDialog();
            // The result comes back to this activity's onAPIResponse tagged REQ_TAG_GET_ANS_INFO,
            // which selects the case that builds the list.
            new DocManager(new DocParser(), this).getAnswerInfo(DocConstants.RequestTagConstants.REQ_TAG_GET_ANS_INFO, questionId, "1");
        } else {
            showShortToast("No Internet Access! Please check your network settings and try again.");
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        String html = "";
        // The dialog is hidden before any check, so it also closes on failed or null responses. A
        // null AppData is otherwise ignored.
        hideProgressDialog();
        if (appData != null) {
            if (appData.isSucceeded()) {
                switch (requestTag) {
                    case DocConstants.RequestTagConstants.REQ_TAG_GET_ANS_INFO:
                        AskandAnswerExpertQuestionData askandAnswerExpertQuestionData = (AskandAnswerExpertQuestionData) appData.getData();
                        // The question message is added before the html array is parsed, so it is
                        // already in mList when the list is sorted.
                        html = askandAnswerExpertQuestionData.getAnswerData().getHtml();
                        setQuestionData(askandAnswerExpertQuestionData);
                        parseJsonData(html);
                        break;
                }
            } else {
                handleCommonErrors(appData);
            }
        }
    }

    private void setQuestionData(AskandAnswerExpertQuestionData askandAnswerExpertQuestionData) {
        Message message = new Message();
        // The question becomes type 5 when its user id equals the signed-in profile's id, and type
        // 4 otherwise, the same rule parseJsonData applies to each message.
        if (Integer.valueOf(askandAnswerExpertQuestionData.getUserId()) == QuavodorApplication.getInstance().getNewProfileData().getUserId())
            message.setType(Short.valueOf("5"));
        else
            message.setType(Short.valueOf("4"));

        message.setMessage(askandAnswerExpertQuestionData.getHtml());
        message.setCreatedAtTime(getAskedQuestionTimeInMillis(askandAnswerExpertQuestionData.getLastAsked()));
        // timeToLive is reused as the sort key. A key of 0 keeps the question ahead of every
        // parsed message whose flow is 0 or more, since those messages get flow + 1.
        message.setTimeToLive(0);
        mList.add(message);
    }

    private void parseJsonData(String chatMessageJson) {
        try {
            JSONArray jsonArray = new JSONArray(chatMessageJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Message message = new Message();

                // optInt returns 0 when userId is missing or not numeric, so such messages get
                // type 4 unless the profile id is also 0.
                if (jsonObject.optInt("userId") == QuavodorApplication.getInstance().getNewProfileData().getUserId())
                    message.setType(Short.valueOf("5"));
                else
                    message.setType(Short.valueOf("4"));
                message.setCreatedAtTime(getAskedQuestionTimeInMillis(jsonObject.optString("created")));
                message.setMessage(jsonObject.optString("html"));
                // Adding one to flow keeps parsed messages after the question: flows 0, 1 and 2
                // become keys 1, 2 and 3.
                message.setTimeToLive(jsonObject.optInt("flow") + 1);
                mList.add(message);
            }
            // Collections.sort is stable, so messages with the same flow keep their order from the
            // JSON array.
            Collections.sort(mList, new Comparator<Message>() {
                @Override
                public int compare(Message lhs, Message rhs) {
                    return lhs.getTimeToLive() - rhs.getTimeToLive();
                }
            });
            setUpRecyclerView();
        } catch (JSONException e) {
            e.printStackTrace();
            // On malformed JSON the list is still shown, holding the question and any messages
            // added before the failure, unsorted.
            setUpRecyclerView();
            showShortToast("Unable to load the chat messages.");
        }
    }

    public long getAskedQuestionTimeInMillis(String date) {
        // The pattern is parsed in the device's default time zone. A string that does not match it
        // yields 0 instead of an exception, so such a message shows a time of zero.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        Date d;
        try {
            d = sdf.parse(date);
        } catch (ParseException e) {
            return 0;
        }
        return d.getTime();
    }

    private void setUpRecyclerView() {
        chattingAdapter = new ClosedChatAdapter(this, mList);
        mLayoutManager = new LinearLayoutManager(this);
        chatRecyclerView.setLayoutManager(mLayoutManager);

        chatRecyclerView.setAdapter(chattingAdapter);
        chatRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // When the list's bottom edge moves up, the list scrolls toward its end so the
                // latest messages stay in view.
                if (bottom < oldBottom) {
                    chatRecyclerView.smoothScrollToPosition(chatRecyclerView.getAdapter().getItemCount());
                }


            }
        });
    }

    private void getImageBitmap(String mUrl) {

    }

    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {
        // Hides the dialog and shows the server's error message as a toast.
        hideProgressDialog();
        showShortToast(errorMessage);
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        // Only hides the dialog, so after a parsing failure the transcript is never built and no
        // message is shown.
        hideProgressDialog();
    }
}
