/*
 * Shows one question thread: the question card, then its answers or an add-answer card, then
 * popular questions from the same subject and chapter. Loading is chained through `onAPIResponse`,
 * which dispatches on the request tag. The thread response fills the card list and starts the
 * popular-questions request. That response appends its cards, builds the adapter and then asks for
 * the question status, whose time string updates the adapter. Like/unlike and flag requests,
 * started by `likeUnlikeQna` and `postFlag`, land in the same callback and update single adapter
 * rows by stored position. The activity also catches http(s) links it opens itself and routes
 * question URLs into a new instance of this screen.
 */
package com.quavodor.modules.ana.controller.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Browser;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.utilities.NetworkUtils;
import com.quavodor.application.widgets.VerticalSpaceItemDecoration;
import com.quavodor.modules.ana.controller.adapters.AnaQuestionDetailAdapter;
import com.quavodor.modules.ana.model.data.AddAnswerCard;
import com.quavodor.modules.ana.model.data.AnaCardTypeData;
import com.quavodor.modules.ana.model.data.AnswerCard;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertAnswerData;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;
import com.quavodor.modules.ana.model.data.LikeUnlikeData;
import com.quavodor.modules.ana.model.data.PopularQuesData;
import com.quavodor.modules.ana.model.data.PopularQuesUserFilterData;
import com.quavodor.modules.ana.model.data.PopularQuestionCard;
import com.quavodor.modules.ana.model.data.QuestionCard;
import com.quavodor.modules.ana.model.manager.AnAManager;
import com.quavodor.modules.ana.model.manager.AskAnswerManager;
import com.quavodor.modules.ana.model.parser.AnaParser;
import com.quavodor.modules.ana.model.parser.AskAnswerParser;
import com.quavodor.modules.ana.utils.AnAUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnaQuestionDetailActivity extends BaseActivity implements OnAPIResponseListener {

    /**
     * Request code for the post-answer screen; a `RESULT_OK` reply relaunches this screen so the
     * thread reloads.
     */
    public static final int ADD_ANSWER_REQUEST_CODE = 1988;
    private AnaQuestionDetailAdapter anaQuestionDetailAdapter;
    /**
     * Ordered rows backing the adapter: question first, then answers or one add-answer card, then
     * popular questions. It is only appended to, never cleared.
     */
    private ArrayList<AnaCardTypeData> questionDetailDataList = new ArrayList<>();
    private ArrayList<AnaCardTypeData> similarQuestionDataList = new ArrayList<>();
    private Button btnAnswerNow;
    private RecyclerView rcvQuestionDetail;
    private ProgressBar progressBar;
    private String questionId;
    private CardView cardViewFooter;
    private TextView tvOpenThread;
    /**
     * Null until the thread response arrives; `questionData` below is taken from it at the same
     * time.
     */
    private AskandAnswerInitData answerInitData;
    private AskandAnswerExpertQuestionData questionData;

    /**
     * Row type codes; `ANSWER` and `ADD_ANSWER` are passed into the matching card objects.
     */
    public interface AnaCardType {

        int QUESTION = 0;
        int ANSWER = 1;
        int ADD_ANSWER = 2;
        int POPULAR_QUESTIONS = 3;
    }

    public interface ActionTag {
        String LIKE_TAG = "Like";
        String UNLIKE_TAG = "UnLike";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUi();
    }

    public void initUi() {
        setContentView(R.layout.activity_question_detail);

        rcvQuestionDetail = ((RecyclerView) findViewById(R.id.rcvQuestionDetail));
        progressBar = ((ProgressBar) findViewById(R.id.progressBar));
        btnAnswerNow = ((Button) findViewById(R.id.btnAnswerNow));
        tvOpenThread = ((TextView) findViewById(R.id.tvOpenThread));
        cardViewFooter = ((CardView) findViewById(R.id.cvFooter));

        // Vertical gap between rows, read from a dimension resource and truncated to whole pixels.
        int spaceBetweenImages = (int) getResources().getDimension(R.dimen.mn_8dp);

        CommonUtils.setProgressBarColor(this, progressBar);

        rcvQuestionDetail.addItemDecoration(new VerticalSpaceItemDecoration(spaceBetweenImages));
        // Item animations are switched off, so row updates from like, flag and status responses
        // are applied without animation.
        rcvQuestionDetail.setItemAnimator(null);

        // A missing or empty `questionId` shows a toast and closes the screen before any request
        // is made.
        questionId = getIntent().getStringExtra("questionId");

        if (!TextUtils.isEmpty(questionId)) {
            getQuestionThreadData(questionId, null);
            findViewById(R.id.ivShare).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickShare(questionData.getUrl());

                    //tracking
                    Map<String,Object> map = new HashMap<>();
                    map.put("Location", "Question Details Bottom Bar");
                    AppUtils.trackWebEngageEvent("Share Question", map);
                }
            });

        } else {
            showLongToast("Invalid question Id");
            finish();
        }

    }

    /**
     * Shows the progress bar and requests the thread. The result comes back to `onAPIResponse`
     * under the thread tag, and `source` is passed through unchanged (null from `initUi`).
     */
    public void getQuestionThreadData(String queId, String source) {
        showProgressBar(progressBar);
        AskAnswerManager manager = new AskAnswerManager(new AskAnswerParser(), AnaQuestionDetailActivity.this);
        manager.getQuestionThread("ASKANSWER_QUESTION_THREAD_TAG", queId, source);
    }

    private void getSimilarQuestions() {
        showProgressBar(progressBar);

        CommonUtils.removeHTMLTags(questionData.getHtml());
        AnAManager manager = new AnAManager(new AnaParser(), AnaQuestionDetailActivity.this);
        // Asks for at most 10 popular questions at offset 0 for the question's subject and
        // chapter. The response arrives under the "popular_questions" tag.
        manager.fetchPopularQues(questionData.getSubjectId(), questionData.getChapterId(), 10, 0, "popular_questions");
    }

    /**
     * Appends the thread rows to `questionDetailDataList`. For example, a question with 3 answers
     * yields question, answer with header, answer, answer; a question with no answers yields
     * question plus one add-answer card. It needs `answerInitData` and `questionData` set by the
     * thread response.
     */
    private void setQuestionThreadData() {

        // A thread counts as not open when its expert-up or expert-seal flag is "1". In that case
        // the answer button is hidden and the open-thread text is shown instead.
        if (!isOpenThread(answerInitData)) {
            btnAnswerNow.setVisibility(View.GONE);
            tvOpenThread.setVisibility(View.VISIBLE);
        }
        cardViewFooter.setVisibility(View.VISIBLE);
        questionData.seCardType(new QuestionCard());
        questionDetailDataList.add(questionData);
        List<AskandAnswerExpertAnswerData> answersData = questionData.getAnswersList();
        if (answersData != null && !answersData.isEmpty()) {
            for (int i = 0; i < answersData.size(); i++) {
                AskandAnswerExpertAnswerData expertAnswerData = answersData.get(i);
                expertAnswerData.seCardType(new AnswerCard(AnaCardType.ANSWER));
                questionDetailDataList.add(expertAnswerData);
                // Only the first answer row draws the section header.
                expertAnswerData.setShowHeader(i == 0);
            }
        } else {
            AskandAnswerExpertAnswerData expertAnswerData = new AskandAnswerExpertAnswerData();
            expertAnswerData.seCardType(new AddAnswerCard(AnaCardType.ADD_ANSWER));
            questionDetailDataList.add(expertAnswerData);
        }
    }

    private void setSimilarQuestionData(AppData response){

    }

    /**
     * Built only in the popular-questions branch, so the list stays empty until that request
     * succeeds.
     */
    private void setAdapter(AskandAnswerInitData askandAnswerInitData) {
        anaQuestionDetailAdapter = new AnaQuestionDetailAdapter(this, askandAnswerInitData, questionDetailDataList);
        rcvQuestionDetail.setAdapter(anaQuestionDetailAdapter);
    }

    @Override
    public void onAPIResponse(AppData response, String requestTag) {
        // The progress bar is hidden for every response, including failures.
        hideProgressBar(progressBar);
        if (response != null && response.isSucceeded()) {
            switch (requestTag) {

                case "ASKANSWER_QUESTION_THREAD_TAG":
                    // Relies on the parser for this tag returning `AskandAnswerInitData`.
                    answerInitData = (AskandAnswerInitData) response;
                    questionData = answerInitData.getAskandAnswerExpertQuestionData();

                    setQuestionThreadData();
                    // Must run after `questionData` is stored, because `getSimilarQuestions` reads
                    // its subject and chapter.
                    getSimilarQuestions();
                    break;

                case "ASKANSWER_LIKE_UNLIKE_TAG":
                    setLikeUnlikeData((LikeUnlikeData) response);
                    break;

                case "ASKANSWER_ASK_QUESTION_TAG":
                    setSimilarQuestionData(response);
                    break;

                case "ASKANSWER_FLAG_MARKED_TAG":
                    setFlagANAData((LikeUnlikeData) response);
                    break;

                case "popular_questions":
                    PopularQuesData popularQuesData = (PopularQuesData) response.getData();
                    List<PopularQuesUserFilterData> resultList = popularQuesData.getQuesUserFilterDataList();

                    if (resultList != null && !resultList.isEmpty()) {
                        // Orders by the natural ordering that `PopularQuesUserFilterData` defines
                        // as a `Comparable`.
                        Collections.sort(resultList);
                        for (int i = 0; i < resultList.size(); i++) {
                            PopularQuesUserFilterData popularQuesUserFilterData = resultList.get(i);
                            popularQuesUserFilterData.seCardType(new PopularQuestionCard());
                            // After sorting, only the first popular question shows the header.
                            popularQuesUserFilterData.setShowHeader(i == 0);
                            similarQuestionDataList.add(popularQuesUserFilterData);
                        }
                        // Appended after the question and answer rows, so popular questions always
                        // come last.
                        questionDetailDataList.addAll(resultList);
                    }
                    // The adapter is created even when no popular questions came back, so the
                    // thread itself still shows.
                    setAdapter(answerInitData);

                    Map<String,Object> map = new HashMap<>();
                    map.put("Grade_Id", QuavodorApplication.getInstance().getNewProfileData().getUserId());
                    // Subject and chapter are added to the event only when question data is
                    // present.
                    if(answerInitData.getAskandAnswerExpertQuestionData()!=null){
                        map.put("SubjectId", answerInitData.getAskandAnswerExpertQuestionData().getSubjectId());
                        map.put("Chapter", answerInitData.getAskandAnswerExpertQuestionData().getChapterId());
                    }
                    map.put("Question ID", questionId);

                    //tracking
                    AppUtils.trackWebEngageEvent("Viewed Question", map);
                    // Requested only after the adapter exists, because the "allQuestionStatus"
                    // branch calls into it.
                    if (null != questionId) {
                        getQuestionStatus(questionId);
                    }
                    break;

                case "allQuestionStatus":
                    String time = (String) response.getData();
                    // A null or empty time leaves the adapter unchanged.
                    if (time != null && !time.equals("")) {
                        anaQuestionDetailAdapter.updateAnswerTime(time);
                    }
                    break;
            }
        } else {
            // A null response or a failed one, for any tag, goes to the shared error handling.
            handleCommonErrors(response);
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        hideProgressBar(progressBar);
        showShortToast(e.getMessage());
    }

    /**
     * Returns early with a toast when offline. Otherwise it sends `status` as the rating for
     * `messageId`. The position and `TextView` travel inside the parser, so the `LikeUnlikeData`
     * response can point back to the row to update.
     */
    public void likeUnlikeQna(String actionTag, final int status, int messageId, final int position, final String isQuestion, TextView tvLikeUnlike) {
        if (!NetworkUtils.isConnected(this)) {
            CommonUtils.showToast(this, "No Internet Access! Please check your network settings and try again.");
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("userId", AnAUtils.getUserId());
        map.put("messageId", "" + messageId);
        map.put("rating", "" + status);
        map.put("isQuestion", isQuestion);

        // The parser keeps the action tag, message id, status, `isQuestion`, position and view, so
        // `setLikeUnlikeData` can find the row.
        AskAnswerParser askAnswerParser = new AskAnswerParser(actionTag, messageId, status, isQuestion,
                null, null, null, position, null, null, tvLikeUnlike);

        AskAnswerManager manager = new AskAnswerManager(askAnswerParser, AnaQuestionDetailActivity.this);
        manager.likeQuestion("ASKANSWER_LIKE_UNLIKE_TAG", messageId, status, isQuestion);
    }

    /**
     * Updates the adapter row at the stored position when the response text contains "success" or
     * equals "error" (ignoring case). Any other response, including null, leaves the views as they
     * are.
     */
    private void setLikeUnlikeData(LikeUnlikeData likeUnlikeSubjectData) {
        String responseData = likeUnlikeSubjectData.getJsonResponse();
        if (responseData != null && responseData.contains("success")) {
            if (likeUnlikeSubjectData.getIsQuestion().equals("1")) {
                anaQuestionDetailAdapter.updateLikeUnlikeAnswer(likeUnlikeSubjectData.getPosition(), likeUnlikeSubjectData.getLikeUnlikeView(), likeUnlikeSubjectData.getHelpfullTextView());
            } else {
                anaQuestionDetailAdapter.updateLikeUnlikeAnswer(likeUnlikeSubjectData.getPosition(), likeUnlikeSubjectData.getLikeUnlikeView(), likeUnlikeSubjectData.getHelpfullTextView());
            }
        } else if (responseData != null && responseData.equalsIgnoreCase("error")) {
            if (likeUnlikeSubjectData.getIsQuestion().equals("1")) {
                anaQuestionDetailAdapter.updateLikeUnlikeAnswer(likeUnlikeSubjectData.getPosition(), likeUnlikeSubjectData.getLikeUnlikeView(), likeUnlikeSubjectData.getHelpfullTextView());
            } else {
                anaQuestionDetailAdapter.updateLikeUnlikeAnswer(likeUnlikeSubjectData.getPosition(), likeUnlikeSubjectData.getLikeUnlikeView(), likeUnlikeSubjectData.getHelpfullTextView());
            }
        }
    }

    /**
     * Opens the post-answer screen in answer mode with the question owner, the id, the question
     * text with HTML tags removed and, when present, the first image URL found in the question
     * HTML.
     */
    public void onClickAddAnswer(View view) {
        Intent intent = new Intent(this, AnAPostActivity.class);
        intent.putExtra("is_answer", true);
        intent.putExtra("QUES_OWNER_ID", questionData.getUserId());
        intent.putExtra("questionId_addanswer", questionId);
        intent.putExtra("question_data", CommonUtils.removeHTMLTags(questionData.getHtml()));

        ArrayList<String> imagesUrl = CommonUtils.parseImageTag(questionData.getHtml());
        // Only the first image of the question is passed on.
        if (imagesUrl.size() > 0) {
            intent.putExtra("ques_img_uri", imagesUrl.get(0));
        }
        openActivityForResult(intent, ADD_ANSWER_REQUEST_CODE);

        //tracking
        Map<String,Object> map = new HashMap<>();
        map.put("Location","Question Details Bottom Bar");
        AppUtils.trackWebEngageEvent("Answer Now", map);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_ANSWER_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Relaunches this screen with the same intent and closes the current one, so the
                // thread is fetched again and includes the new answer.
                openActivity(getIntent());
                finish();
            }
        }
    }

    public void onClickShare(String url) {
        AnAUtils.shareQuestionUrl(this, url);
    }

    /**
     * Intercepts `ACTION_VIEW` intents whose `Browser.EXTRA_APPLICATION_ID` is this app's own
     * package and whose scheme is http or https (ignoring case). Android's URLSpan sets that extra
     * when a link in a text view is tapped. If `AnAUtils.parseHtmlString` returns a question id, a
     * new detail screen opens for it; every other intent goes through normally.
     */
    @Override
    public void startActivity(Intent intent) {
        String routingQuestionId = null;
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
            String appRequesterPackageName = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID);
            if (TextUtils.equals(getApplicationContext().getPackageName(), appRequesterPackageName)) {
                String requestedScheme = intent.getScheme();
                if (requestedScheme != null && (requestedScheme.equalsIgnoreCase("http") || requestedScheme.equalsIgnoreCase("https"))) {
                    // Links opened from this app: route question URLs back into the question detail screen.
                    String dataString = intent.getDataString();

                    if (dataString != null) {
                        routingQuestionId = AnAUtils.parseHtmlString(dataString);
                    }
                }
            }
        }

        if (routingQuestionId != null) {
            Bundle bundle = new Bundle();
            bundle.putString("questionId", routingQuestionId);
            openActivity(AnaQuestionDetailActivity.class, bundle);
        } else {
            super.startActivity(intent);
        }
    }

    /**
     * A thread is open only when neither `getHasExpertUp` nor `getExpertSeal` equals "1", ignoring
     * case. For example, "0" and "1" gives false. It needs non-null init data, question data and
     * both strings.
     */
    public boolean isOpenThread(AskandAnswerInitData askandAnswerInitData) {

        AskandAnswerExpertQuestionData expertQuestionData = askandAnswerInitData.getAskandAnswerExpertQuestionData();
        return !expertQuestionData.getHasExpertUp().equalsIgnoreCase("1")
                && !expertQuestionData.getExpertSeal().equalsIgnoreCase("1");
    }

    @Override
    public void onInternalServerError(String error, String requestTag) {
        //Do Nothing
    }

    //================= Report Abuse =========================//
    public void showFlagPostAlert(String title, String heading, final int position, final String isQuestion, final String messageId) {
        // Builds a report dialog with three reasons, sent as flag ids 1, 2 and 3. Reason 3 also
        // needs free text, sent as `definedFlagData`; reasons 1 and 2 send an empty string.
        AlertDialog.Builder builder = new AlertDialog.Builder(AnaQuestionDetailActivity.this);
        builder.setTitle(heading);
        builder.setMessage(title);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.view_ana_flag_post, null);
        builder.setView(view);
        builder.setCancelable(true);
        final LinearLayout layout = (LinearLayout) view.findViewById(R.id.flagLayout_back);
        final EditText editText = (EditText) view.findViewById(R.id.editFlagId);
        final RadioButton radioOne = (RadioButton) view.findViewById(R.id.radioOne);
        final RadioButton radioTwo = (RadioButton) view.findViewById(R.id.radioTwo);
        final RadioButton radioThree = (RadioButton) view.findViewById(R.id.radioThree);
        // Makes the reason layout inside the inflated view visible.
        layout.setVisibility(View.VISIBLE);
        builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (radioOne.isChecked()) {
                    postFlag(1, "", messageId, isQuestion, position);

                } else if (radioTwo.isChecked()) {
                    postFlag(2, "", messageId, isQuestion, position);


                } else if (radioThree.isChecked()) {

                    String msgBox = editText.getText().toString();
                    // Text that is only whitespace counts as empty and is not sent.
                    if (msgBox.trim().length() > 0) {
                        postFlag(3, msgBox, messageId, isQuestion, position);


                    } else {
                        showShortToast(AnaQuestionDetailActivity.this.getResources().getString(R.string.FLAGS_OTHER_REASON));
                        AnaQuestionDetailActivity.this.getResources().getString(R.string.FLAG_OTHER_REASONS);
                        return;
                    }

                } else {
                    // With no reason selected, only a toast is shown and nothing is posted.
                    showShortToast(AnaQuestionDetailActivity.this.getResources().getString(R.string.FLAGS_NO_SELECTION_REASON));
                }

                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
        // The radio buttons are checked and unchecked by hand so only one stays checked. The text
        // field is enabled only while the third reason is chosen.
        radioOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                radioOne.setChecked(true);
                radioTwo.setChecked(false);
                radioThree.setChecked(false);
                editText.setEnabled(false);
            }
        });
        radioTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                radioTwo.setChecked(true);
                radioOne.setChecked(false);
                radioThree.setChecked(false);
                editText.setEnabled(false);
            }
        });
        radioThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                radioThree.setChecked(true);
                radioOne.setChecked(false);
                radioTwo.setChecked(false);
                editText.setEnabled(true);
            }
        });
    }

    /**
     * Returns with a toast when offline. Otherwise it shows the progress dialog, which `success`
     * or `failure` later hides. The parser carries the position and `isQuestion`, so the flag
     * response knows which row to update.
     */
    public void postFlag(int radioButtonId, String definedFlagData, String messageId, final String isQuestion, int position) {
        if (AppUtils.isInternetConnected(this)) {
            showProgressDialog();
            AskAnswerParser flagAnA = new AskAnswerParser(position, isQuestion);
            new AskAnswerManager(flagAnA, this).flagQuestionAnswer("ASKANSWER_FLAG_MARKED_TAG", messageId, radioButtonId, definedFlagData, isQuestion);
        } else {

            CommonUtils.showToast(this, "No Internet Access! Please check your network settings and try again.");
        }
    }

    /**
     * Its response arrives under "allQuestionStatus", carrying a time string for the adapter.
     */
    private void getQuestionStatus(String questionId) {
        new AskAnswerManager(new AskAnswerParser(), this).getQuestionStatus(questionId, "allQuestionStatus");
    }

    /**
     * A null response, the text "null" or an empty string leads to `failure`. Valid JSON is
     * checked for "error" before "success", so an object with both keys counts as a failure. For
     * example, {"success":1,"closed":1} calls `success` with `isClosed` true, and text that is not
     * JSON also leads to `failure`.
     */
    private void setFlagANAData(LikeUnlikeData response) {
        String jsonResponse = response.getJsonResponse();
        int position = response.getPosition();
        String isQuestion = response.getIsQuestion();
        if (jsonResponse != null && !jsonResponse.equalsIgnoreCase("null") && !jsonResponse.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(jsonResponse);
                if (jsonObject.has("error")) {
                    failure("error", false);
                } else if (jsonObject.has("success")) {

                    if (jsonObject.has("closed")) {
                        success("success", true, false, position, isQuestion);
                    } else {
                        success("success", false, false, position, isQuestion);

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                failure("error", false);
            }
        } else {
            failure("error", false);
        }
    }

    /**
     * Hides the progress dialog, updates the flag view of the reported row and shows the thank-you
     * popup.
     */
    private void success(String message, boolean isClosed, boolean isLike, int position, String isQuestion) {
        hideProgressDialog();
        anaQuestionDetailAdapter.updateFlagView(position, isQuestion);
        showPopupMessage(getString(R.string.FLAG_THANKS), getString(R.string.FLAG_TITLE_THANKS), "OK");

    }

    /**
     * Hides the progress dialog and shows the flag error popup.
     */
    private void failure(String message, boolean isLike) {
        hideProgressDialog();
        showPopupMessage(getString(R.string.FLAG_ERROR_MESSAGE), getString(R.string.FLAG_ERROR), "OK");
    }

}
