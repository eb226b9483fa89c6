/*
 * Screen where the user rates an answered question from one to five stars, picks a reason that
 * belongs to the chosen star count, adds a comment and submits it. onCreate reads questionId and
 * answerId from the intent, asks the server for the answerId when the intent lacks one, and builds
 * the reason map from locally stored options before requesting fresh ones. Each rating change
 * clears the chosen reason, recolors the stars and loads that star count's reasons into a
 * horizontal list whose adapter writes the tapped reason into rateId. Every server reply comes
 * back through onAPIResponse and is dispatched by request tag. A successful rating submission, or
 * a server or parsing error on it, opens the dashboard.
 */
package com.quavodor.modules.doc.controller.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.NetworkUtils;
import com.quavodor.application.widgets.CircleImageView;
import com.quavodor.modules.ana.model.data.AddAsnwerData;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.doc.model.data.RateData;
import com.quavodor.modules.doc.model.manager.DocManager;
import com.quavodor.modules.doc.model.parser.DocParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RateExpertActivity extends BaseActivity implements DialogInterface.OnClickListener, OnAPIResponseListener{

    private CircleImageView ivUserProfileImage;
    private RatingBar ratingBar;
    /**
     * tv_oops and tv_wrongmsg start hidden and are made visible by getRateOptions once the user
     * picks a rating.
     */
    private TextView tv_oops,tv_tittle,tv_wrongmsg;
    private EditText etComment;
    Button btnSend;
    /**
     * choosenRate holds the last "starN" key passed to getRateOptions; questionId comes from the
     * launching intent and may be null.
     */
    private String choosenRate,questionId;
    /**
     * Maps a category key such as "star3" to its reasons. It stays null until setRateMap fills it
     * from local storage or a non-empty server reply replaces it.
     */
    HashMap<String, ArrayList<RateData>> rateMap;
    RecyclerView horizontalRV;
    /**
     * rateId is the id of the reason tapped in the adapter, and an empty string means none is
     * chosen. answerRequestUrl is only used in failure events.
     */
    String rateId = "",answerRequestUrl;
    /**
     * Set from the intent or, when that is empty, from the "req_tag_get_expertid" reply; Send
     * refuses to submit while it is empty.
     */
    private String answerId ="";
    /**
     * Whole star count from 1 to 5, set by the rating listener. It is the value submitted and
     * tracked, not the raw RatingBar value.
     */
    private int rating;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.e_rating);
        // initViews must run first, because it assigns btnSend and the other views used below and
        // by the listeners.
        initViews();
        questionId  = getIntent().getStringExtra("questionId");

        answerId = getIntent().getStringExtra("answerId");

        // The answerId is fetched only when the intent lacks one. The reply arrives
        // asynchronously, so a tap on Send before it lands shows "AnswerId is empty".
        if(TextUtils.isEmpty(answerId)){
            if (!TextUtils.isEmpty(questionId)) {
                getAnswerId();
            } else {
                showShortToast("QuestionId is Empty");
            }
        }
        fetchRatingOptions();

        getIntent().getStringExtra("imageUrl");

        btnSend.setOnClickListener(sendButtonClickListener);

    }

    private void initViews() {

        ivUserProfileImage = (CircleImageView) findViewById(R.id.ivUserProfileImage);
        ratingBar = (RatingBar)findViewById(R.id.ratingBar);
        // The listener is attached before any rating is set, so every change, including the first,
        // goes through it and resets rateId.
        ratingBar.setOnRatingBarChangeListener(ratingChangeListener);
        tv_oops = (TextView)findViewById(R.id.tv_oops);
        tv_wrongmsg = (TextView)findViewById(R.id.tv_wrongmsg);
        tv_oops.setVisibility(View.GONE);
        tv_wrongmsg.setVisibility(View.GONE);
        tv_tittle = (TextView)findViewById(R.id.tv_tittle);
        etComment = (EditText)findViewById(R.id.etComment);
        btnSend = (Button)findViewById(R.id.btnSend);

        // Initialize recycler view
        horizontalRV = (RecyclerView) findViewById(R.id.horizontalRV);
        horizontalRV.setHasFixedSize(true);
        // Horizontal, non-reversed layout, so reasons scroll sideways in their list order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        horizontalRV.setLayoutManager(layoutManager);
        horizontalRV.setVisibility(View.VISIBLE);
    }

    /**
     * Stored options are grouped into rateMap at once, so reasons can show before the network
     * replies. The server request goes out in every case, and its reply replaces rateMap only when
     * it is non-empty, so the stored map stays in use otherwise.
     */
    private void fetchRatingOptions() {
        DocManager docManager = new DocManager();
        List<RateData> rateDataList = docManager.getRateOptions();
        if(rateDataList != null && rateDataList.size() > 0) {
            setRateMap(rateDataList);
        }
        getRatingOptions();
    }

    /**
     * Shows a progress dialog that onAPIResponse or the error callbacks hide. It keeps the request
     * URL so failure events can include it. Offline, only a toast appears and answerId stays
     * empty.
     */
    public void getAnswerId() {
        if(questionId !=null){

            if (NetworkUtils.isConnected(this)) {
                showProgressDialog();
                DocManager docManager = new DocManager(new DocParser(),this);
                answerRequestUrl = docManager.getAnswerInfo("req_tag_get_expertid", questionId,"1");
            } else {
                showShortToast("No Internet Access! Please check your network settings and try again.");
            }
        }

    }

    //Click Listeners
    private View.OnClickListener sendButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Checks run in order: rating, answerId, then reason. For example, a rating of 0.4
            // rounds to 0 and stops here before answerId is looked at.
            if (Math.round (ratingBar.getRating ()) == 0) {
                showShortToast("Rate your session");
            } else if (TextUtils.isEmpty(answerId)) {
                showShortToast("AnswerId is empty");
            } else {
                if (TextUtils.isEmpty(rateId)) {
                    showShortToast("Select the reason");
                } else {
                    showProgressDialog();
                    DocManager docManager = new DocManager(new DocParser(),RateExpertActivity.this);
                    // Sends the rating field set by the listener and the raw comment text. The
                    // reply is handled under "req_tag_send_rating".
                    docManager.putRating("req_tag_send_rating",answerId,String.valueOf(rating),rateId,etComment.getText().toString());
                    // The try counter for this question is raised as soon as the request is
                    // issued, whatever its outcome.
                    new DocManager().increaseRateTryFor(questionId);
                }
            }
        }
    };

    private RatingBar.OnRatingBarChangeListener ratingChangeListener = new RatingBar.OnRatingBarChangeListener() {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating,
                                    boolean fromUser) {

            // Reasons differ per star count, so a choice made under the previous rating must not
            // be submitted with the new one. Clearing rateId also means the new adapter highlights
            // nothing.
            rateId = "";
            // In the RatingBar's layer drawable, layer 2 is the filled stars, layer 1 the
            // secondary progress and layer 0 the empty background. They are tinted separately
            // below.
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();

            // The float is rounded, so 2.5 selects case 3. A value that rounds to 0 matches no
            // case: the rating field, the headings and the reason list keep their previous state,
            // while rateId is still cleared.
            switch (Math.round (rating)) {
                case 1:
                    // One and two stars share the accent color and the same headings and differ
                    // only in the stored rating and map key.
                    tv_oops.setTextColor(getResources().getColor(R.color.accent));
                    setRatingStarColor(stars.getDrawable(2),
                            ContextCompat.getColor(RateExpertActivity.this, R.color.accent));
                    tv_oops.setText("OOPS!");
                    tv_wrongmsg.setText("What went wrong?");
                    RateExpertActivity.this.rating = 1;
                    getRateOptions("star1");
                    break;
                case 2:
                    tv_oops.setTextColor(getResources().getColor(R.color.accent));
                    setRatingStarColor(stars.getDrawable(2),
                            ContextCompat.getColor(RateExpertActivity.this, R.color.accent));
                    tv_oops.setText("OOPS!");
                    tv_wrongmsg.setText("What went wrong?");
                    RateExpertActivity.this.rating = 2;
                    getRateOptions("star2");
                    break;
                case 3:
                    setRatingStarColor(stars.getDrawable(2),
                            ContextCompat.getColor(RateExpertActivity.this, R.color.orange));
                    tv_oops.setTextColor(getResources().getColor(R.color.orange));
                    tv_oops.setText("NICE!");
                    tv_wrongmsg.setText("Tell us where can we improve?");
                    RateExpertActivity.this.rating = 3;
                    getRateOptions("star3");
                    break;
                case 4:
                    tv_oops.setTextColor(getResources().getColor(R.color.color_primary));
                    setRatingStarColor(stars.getDrawable(2),
                            ContextCompat.getColor(RateExpertActivity.this, R.color.color_primary));
                    tv_oops.setText("AWESOME!");
                    tv_wrongmsg.setText("What did you like about the session?");
                    RateExpertActivity.this.rating = 4;
                    getRateOptions("star4");
                    break;
                case 5:
                    tv_oops.setTextColor(getResources().getColor(R.color.color_primary));
                    setRatingStarColor(stars.getDrawable(2),
                            ContextCompat.getColor(RateExpertActivity.this, R.color.color_primary));
                    tv_oops.setText("AWESOME!");
                    tv_wrongmsg.setText("What did you like about the session?");
                    RateExpertActivity.this.rating = 5;
                    getRateOptions("star5");
                    break;

            }

            // Runs after the switch for every value: the partial layer becomes transparent and the
            // background gray, so only whole filled stars show color.
            setRatingStarColor(stars.getDrawable(1),
                    ContextCompat.getColor(RateExpertActivity.this, R.color.transparent));

            setRatingStarColor(stars.getDrawable(0),
                    ContextCompat.getColor(RateExpertActivity.this, R.color.gray_1));

        }
    };

    /**
     * On Lollipop and later the drawable is tinted through DrawableCompat. Older versions use an
     * SRC_IN color filter, which keeps the star's alpha shape and replaces its color.
     */
    private void setRatingStarColor(Drawable drawable, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(drawable, color);
        } else drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Shows the headings and looks up the reasons for the given key. When the key has no entry or
     * an empty list, the RecyclerView keeps whatever adapter it already had.
     */
    private void getRateOptions(String rate) {
        tv_oops.setVisibility(View.VISIBLE);
        tv_wrongmsg.setVisibility(View.VISIBLE);

        choosenRate = rate;

        if(rateMap != null && rateMap.size() > 0) {
            ArrayList<RateData> rateOptionsList = rateMap.get(rate);
            if(rateOptionsList != null && rateOptionsList.size() > 0) {
                HorizontalListAdapter horizontalAdapter = new HorizontalListAdapter(RateExpertActivity.this,rateOptionsList);
                horizontalRV.setAdapter(horizontalAdapter);
            }
        } else showShortToast("RateMap is null");

    }

    /**
     * The reply comes back to onAPIResponse under "req_tag_get_rating_options".
     */
    public void getRatingOptions(){
        DocManager docManager = new DocManager(new DocParser(),this);
        docManager.getQuestionRatingOptions("req_tag_get_rating_options");
    }

    @Override
    public void onAPIResponse(AppData response, String requestTag) {
        // Hidden for every tag, including replies whose request showed no dialog.
        hideProgressDialog();
        if(response != null && response.isSucceeded()){
            switch (requestTag) {
                // The reply to askQuestionToExpert from the dialog's positive button. On a true
                // status it records the question's status, opens the connecting screen with the
                // new question id as an int, clears the saved question info and closes this
                // screen.
                case "ANA_ASK_QUESTION":
                AddAsnwerData responseData = (AddAsnwerData)response;
                if(responseData.isStatus()){
                    showLongToast(responseData.getMessage());
                    new DocManager().enterQuesStatus(responseData.getQuestionId());

                    Bundle data = new Bundle();
                    data.putInt("questionId",responseData.getQuestionId());
                    openActivity(ConnectingToExpertActivity.class,data);

                    clearSharedPrefs();
                    finish();
                }
                else{
                    showLongToast(responseData.getMessage());
                }
                break;
            case "req_tag_send_rating":

                // Removes the locally stored rate entry for this question once the server accepts
                // the rating.
                new DocManager().deleteRateExpertEntry(questionId);

                Map<String, Object> docFABAttributes = new HashMap<String, Object>();
                // Missing or non-numeric extras become 0 through the default of parseInt, so the
                // event is still sent with zeros.
                docFABAttributes.put("QuestionId", AppUtils.parseInt(getIntent().getStringExtra("questionId"), 0));
                docFABAttributes.put("ExpertId",AppUtils.parseInt(getIntent().getStringExtra("userId"),0));
                docFABAttributes.put("ReasonId",AppUtils.parseInt(rateId,0));
                docFABAttributes.put("Rating",rating);
                docFABAttributes.put("Comment",etComment.getText().toString());
                AppUtils.trackWebEngageEvent("DOC_Chat_Rating", docFABAttributes);

                // Ids are sent as strings; with a missing questionId extra, the concatenation
                // yields the text "null".
                DocManager.trackANAEvents(
                        QuavodorApplication.getInstance().getLoggedInUserId() + "","" + getIntent().getStringExtra("questionId"),
                        "21");



                // Saved question info is cleared before the dashboard opens, so nothing of this
                // question is left in those preferences.
                clearSharedPrefs();
                openDashboard();
                break;

            case "req_tag_get_expertid":
                JSONObject jsonData;
                try{
                    jsonData = (JSONObject)response.getData();
                    // An empty or missing "Answer" object goes to the else branch below and logs a
                    // failure event with the reason.
                    JSONObject answerObject= jsonData.optJSONObject("Answer");
                    if(answerObject != null && answerObject.length() > 0) {
                        Iterator<?> keys = answerObject.keys();
                        // answerId ends as the last key the iterator returns. With an "Answer"
                        // object holding the single key "123", answerId becomes "123".
                        while(keys.hasNext() ){
                            String key = (String)keys.next();
                            answerId=key;
                        }
                        // Catches an empty-string key, which would pass the length check above.
                        if (TextUtils.isEmpty(answerId)){
                            showShortToast("AnswerId is Empty");
                            Map<String, Object> apiFailedAttribute = getApiFailAttrForGetAnswerIdApi(requestTag,"AnswerId is missing");
                            logApiFailWEevent(apiFailedAttribute);
                        }
                    } else {
                        showShortToast("AnswerId is Empty");
                        Map<String, Object> apiFailedAttribute = getApiFailAttrForGetAnswerIdApi(requestTag,"Answer JSONObject is missing");
                        logApiFailWEevent(apiFailedAttribute);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
            case "req_tag_get_rating_options":

                // Only a non-empty map replaces rateMap. An adapter already on screen is not
                // rebuilt; new reasons appear on the next rating change.
                HashMap<String, ArrayList<RateData>> categoryNameMap = (HashMap<String, ArrayList<RateData>>)response.getData();
                if (categoryNameMap != null && !categoryNameMap.isEmpty()) {
                    rateMap = categoryNameMap;
                }

                break;
            }
        } else {
            // Any tag whose response is null or not successful goes to the shared error handler
            // instead of the tag switch.
            handleCommonErrors(response);
        }
    }

    private void openDashboard() {
        Bundle args = new Bundle();
        openActivityClearTask(DashboardActivity.class, args);
    }

    /**
     * The url attribute is added only when getAnswerId actually issued a request; the offline path
     * leaves answerRequestUrl null.
     */
    private Map<String, Object> getApiFailAttrForGetAnswerIdApi(String requestTag, String errorMessage) {
        Map<String, Object> apiFailedAttribute = new HashMap<>();
        apiFailedAttribute.put("requestTag", requestTag);
        apiFailedAttribute.put("errorMessage",errorMessage);
        if (!TextUtils.isEmpty(answerRequestUrl)) {
            apiFailedAttribute.put("url",answerRequestUrl);
        }
        return apiFailedAttribute;
    }

    private void logApiFailWEevent(Map<String, Object> apiFailedAttribute) {
        AppUtils.trackWebEngageEvent("DOC_api_fail", apiFailedAttribute);
    }

    /**
     * Every failure is shown and logged with its tag. Only a failed rating submission then leaves
     * for the dashboard; other tags keep the user on this screen.
     */
    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {

        hideProgressDialog();
        showLongToast(errorMessage);
        Map<String, Object> apiFailedAttribute = new HashMap<>();
        apiFailedAttribute.put("requestTag", requestTag);
        apiFailedAttribute.put("errorMessage",errorMessage);
        logApiFailWEevent(apiFailedAttribute);


        if(requestTag.equals("req_tag_send_rating")){
            openDashboard();
        }


    }

    @Override
    public void onAPIParsingException(JSONException exception, String requestTag) {
        hideProgressDialog();
        // The toast shows the exception's own text, and the same text is logged as the error
        // message.
        showLongToast(exception.toString());
        Map<String, Object> apiFailedAttribute = new HashMap<>();
        apiFailedAttribute.put("requestTag", requestTag);
        apiFailedAttribute.put("errorMessage",exception.toString());
        logApiFailWEevent(apiFailedAttribute);


        if(requestTag.equals("req_tag_send_rating")){
            openDashboard();
        }

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
//        Check which button got click

        if(which==DialogInterface.BUTTON_POSITIVE){

            DocManager docManager = new DocManager(new DocParser(), this);
            docManager.askQuestionToExpert("ANA_ASK_QUESTION");

        } else {
            clearSharedPrefs();
            finish();
        }
    }

    @Override
    public void onBackPressed(){

    }

    /**
     * Holds the single text view that shows one reason's description.
     */
    public class HorizontalListViewHolder extends RecyclerView.ViewHolder {

        TextView tvRateId;

        public HorizontalListViewHolder(View view) {
            super(view);
            tvRateId = (TextView) view.findViewById(R.id.tvRateId);
        }
    }

    /**
     * Shows the reasons for one star count. The selection is stored in the activity's rateId
     * rather than here, so it survives rebinding and is cleared when a new rating builds a new
     * adapter.
     */
    public class HorizontalListAdapter extends RecyclerView.Adapter<HorizontalListViewHolder> {

        Context context;
        /**
         * The view last highlighted, kept so the next tap can clear its background and only one
         * option stays marked.
         */
        View previousSelectedRateOption;
        ArrayList<RateData> rateOptionsList;

        public HorizontalListAdapter(Context context,ArrayList<RateData> rateOptionsList) {
            this.rateOptionsList = rateOptionsList;
            this.context = context;
        }

        @Override
        public HorizontalListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rate_options_adapter, parent, false);
            return new HorizontalListViewHolder(view);

        }

        @Override
        public void onBindViewHolder(final HorizontalListViewHolder holder, final int position) {

            final RateData rateData = rateOptionsList.get(position);
            holder.tvRateId.setText(rateData.getDescription());
            // A rebound row is highlighted only if its id matches rateId, and every other row has
            // its background cleared. This keeps recycled views from showing a stale highlight.
            if (rateId.equals(rateData.getId())) {
                previousSelectedRateOption = holder.tvRateId;
                holder.tvRateId.setBackground(context.getResources().getDrawable(R.drawable.cardview_selector));
            } else {
                holder.tvRateId.setBackground(null);
            }

            // The tap clears the previous highlight, remembers this view, stores the reason id for
            // Send and highlights the row.
            holder.tvRateId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clear the background of the previously selected option
                    if (previousSelectedRateOption != null) {
                        previousSelectedRateOption.setBackground(null);
                    }

                    previousSelectedRateOption = view;
                    rateId = rateData.getId();
                    holder.tvRateId.setBackground(context.getResources().getDrawable(R.drawable.cardview_selector));
                }
            });


        }

        @Override
        public int getItemCount() {
            // The list given to the constructor is never changed here, so the count is fixed for
            // this adapter.
            return rateOptionsList.size();
        }
    }

    /**
     * Groups the flat list by category name and keeps list order within each group. For example,
     * (star1,a),(star2,b),(star1,c) gives star1:[a,c] and star2:[b]. A fresh map is built, so
     * earlier contents of rateMap are dropped.
     */
    private void setRateMap(List<RateData> rateDataList) {
        rateMap = new HashMap<>();
        for (int i = 0 ; i < rateDataList.size() ; i++) {
            RateData rateSessionHeadingData = rateDataList.get(i);
            String categoryName = rateSessionHeadingData.getRateCategoryName();
            if(rateMap != null && rateMap.containsKey(categoryName)) {
                rateMap.get(categoryName).add(rateDataList.get(i));
            } else {
                ArrayList<RateData> rateDataArrayList = new ArrayList<>();
                rateDataArrayList.add(rateDataList.get(i));
                rateMap.put(categoryName,rateDataArrayList);
            }
        }
    }

    private void clearSharedPrefs() {
        // Clears every key in the POSTED_QUES_INFO preferences; apply writes the change in the
        // background.
        getSharedPreferences("POSTED_QUES_INFO", MODE_PRIVATE).edit().clear().apply();
    }
}
