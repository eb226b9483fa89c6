/*
 * Shows questions similar to the one being asked in a RecyclerView, followed by one footer row
 * with ask-anyway and done buttons. The constructor appends a null to the caller's list to create
 * that footer, and getItemViewType maps null entries to the footer and all other entries to
 * question rows. A question row combines the question HTML, its first image, an answer count, and
 * the asker's name and avatar looked up in userDataMap, which setAnAInitData fills. Tapping a
 * question opens its detail screen, and footer taps go to AskAnywayCallBack.
 */
package com.quavodor.modules.ana.controller.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.widgets.CircleImageView;
import com.quavodor.application.widgets.ColorGenerator;
import com.quavodor.application.widgets.FeedImageView;
import com.quavodor.application.widgets.TextDrawable;
import com.quavodor.modules.ana.controller.activities.AnaQuestionDetailActivity;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;
import com.quavodor.modules.ana.model.data.AskandAnswerUserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnASimilarQuestionsAdapter extends RecyclerView.Adapter {
    /**
     * View type codes shared by getItemViewType and onCreateViewHolder; a null list entry maps to
     * the footer code 0.
     */
    private final int                            VIEW_QUES_ITEM        = 1;
    private final int                            VIEW_ASK_ANYWAY_DONE  = 0;
    private List<AskandAnswerExpertQuestionList> questionsList         = new ArrayList<>();
    /**
     * Asker details keyed by user id and filled only through setAnAInitData; an id missing from
     * the map falls back to a generic name and a letter tile.
     */
    private Map<String, AskandAnswerUserData>    userDataMap           = new HashMap<>();
    private ColorGenerator                       generator             = ColorGenerator.MATERIAL;
    private Activity                             activity;
    /**
     * Builds the square letter tiles shown when an asker has no usable profile picture; it is
     * configured once in the constructor.
     */
    private TextDrawable.IShapeBuilder           builder;
    private AskAnywayCallBack                    askAnywayCallBack;
    /**
     * When true, the footer hides the ask-anyway button and leaves only the done button.
     */
    private boolean                              hideAskAnyWay = true;

    public AnASimilarQuestionsAdapter(Activity activity, List<AskandAnswerExpertQuestionList> list, boolean hideAskAnyWay, AskAnywayCallBack askAnywayCallBack) {
        this.activity = activity;
        this.questionsList = list;
        this.askAnywayCallBack = askAnywayCallBack;
        this.hideAskAnyWay = hideAskAnyWay;
        // Appends the footer marker to the caller's own list object, so the list must be
        // modifiable, the caller sees one extra null entry, and getItemCount counts it. Building a
        // second adapter over the same list appends another null.
        list.add(null);

        // Both sides are converted from 36dp so the tile is the same physical size at every screen
        // density.
        builder = TextDrawable.builder().beginConfig().width(AppUtils.convertDpToPixel(36.0F, activity))
                .height(AppUtils.convertDpToPixel(36.0F, activity)).bold().endConfig();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case VIEW_QUES_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.e_similar_question_view, parent, false);
                viewHolder = new SimilarQuestionViewHolder(view);
                break;
            case VIEW_ASK_ANYWAY_DONE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.e_ask_anyway_view, parent, false);
                viewHolder = new AskAnyWayViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return questionsList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SimilarQuestionViewHolder) {
            SimilarQuestionViewHolder questionItemViewHolder = (SimilarQuestionViewHolder) holder;
            AskandAnswerExpertQuestionData questionData = getItem(position).getQuestion();
            showUserDetail(questionItemViewHolder, questionData);
            showQuestion(questionItemViewHolder, questionData);
            showQuestionMeta(questionItemViewHolder, questionData);
        } else {
            AskAnyWayViewHolder askAnyWayViewHolder = (AskAnyWayViewHolder) holder;
            // The footer is always bound; hideAskAnyWay only decides whether the ask-anyway button
            // appears, and done stays clickable in both cases.
            if(hideAskAnyWay){
                askAnyWayViewHolder.btnAskAnyway.setVisibility(View.GONE);
            }else{
                askAnyWayViewHolder.btnAskAnyway.setVisibility(View.VISIBLE);
                askAnyWayViewHolder.btnAskAnyway.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        askAnywayCallBack.onAskAnyWay();
                    }
                });
            }
            // The done listener is set on every bind, whatever the value of hideAskAnyWay.
            askAnyWayViewHolder.btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askAnywayCallBack.onDone();
                }
            });
        }
    }

    private void showQuestionMeta(SimilarQuestionViewHolder questionItemViewHolder, AskandAnswerExpertQuestionData questionData) {
        // This always sets text: 0 or the parse fallback shows CommonConstants.NO_ANSWERS, 1 gives
        // "1 Answer" and 7 gives "7 Answers".
        int noOfAnswers = AppUtils.parseInt(questionData.getNoOfComments(), 0);
        String qstMeta = CommonConstants.NO_ANSWERS;
        if (noOfAnswers > 0) {
            if (noOfAnswers == 1) {
                qstMeta = noOfAnswers + " Answer";
            }else{
                qstMeta = noOfAnswers + " Answers";
            }
        }
        questionItemViewHolder.tvQuestionMeta.setText(qstMeta);
    }

    private void showQuestion(SimilarQuestionViewHolder questionItemViewHolder,final AskandAnswerExpertQuestionData questionData) {
        String html = questionData.getHtml();
        // Check if the html contains an image
        if (html.contains("<img")) {
            // Split it to see if there is text before the <img>
            String[] str = html.split("<img");

            // Show the text that comes before the image, if any
            if (!str[0].contains("src=\"")) {
                // For "Solve x<img src=\"a.png\">", str[0] is "Solve x", which has no src
                // attribute, so its tags are stripped and "Solve x" is shown.
                questionItemViewHolder.tvQuestion.setVisibility(View.VISIBLE);
                str[0] = CommonUtils.removeHTMLTags(str[0]);
                questionItemViewHolder.tvQuestion.setText(Html.fromHtml(str[0].trim()));
            } else {
                // When the text before the first <img holds a src attribute, the text view is
                // blanked instead of showing raw markup.
                questionItemViewHolder.tvQuestion.setText("");
            }

            // Only the first parsed image is displayed; any further images in the HTML are not
            // shown.
            ArrayList<String> imageList = CommonUtils.parseImageTag(html);
            if (imageList.size() > 0) {
                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                float density = dm.density;
                // Turns the dimension from pixels back into dp so that convertDpToPixel can
                // produce the height cap in pixels. For example, 384 px at density 2.0 gives
                // 192dp, which converts back to 384 px.
                float maxImageSizeDp = activity.getResources().getDimension(R.dimen.mn_192dp) / density;
                questionItemViewHolder.questionImage.applyCustomMaxHeight(AppUtils.convertDpToPixel(maxImageSizeDp, activity));
                // The placeholder is shown centered until the network load started below replaces
                // it.
                questionItemViewHolder.questionImage.setScaleType(ImageView.ScaleType.CENTER);
                questionItemViewHolder.questionImage.setImageResource(R.drawable.ic_panorama_48dp);
                questionItemViewHolder.questionImage.setVisibility(View.VISIBLE);
                questionItemViewHolder.questionImage.setImageUrl(imageList.get(0), QuavodorApplication.getInstance().getImageLoader());
            }else{
                questionItemViewHolder.questionImage.setVisibility(View.GONE);
            }
        } else { // Only text
            // With no image, the tags are stripped from the whole HTML and the result still goes
            // through Html.fromHtml, which decodes entities such as &amp;.
            html = CommonUtils.removeHTMLTags(html);
            questionItemViewHolder.tvQuestion.setText(Html.fromHtml(html.trim()));
            questionItemViewHolder.questionImage.setVisibility(View.GONE);
        }

        // The listener captures this bind's questionData, so a tap opens the question that is
        // currently on screen.
        questionItemViewHolder.ll_question_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQuestionDetailScreen(questionData.getId());
            }
        });

    }

    /**
     * Requires the activity to be a BaseActivity; the question id is passed under the "questionId"
     * key.
     */
    private void openQuestionDetailScreen(final String questionId) {
        Bundle bundle = new Bundle();
        bundle.putString("questionId", questionId);
        ((BaseActivity) activity).openActivity(AnaQuestionDetailActivity.class, bundle);
    }

    private void showUserDetail(SimilarQuestionViewHolder questionItemViewHolder, AskandAnswerExpertQuestionData questionData) {
        final String userId = questionData.getUserId();
        AskandAnswerUserData askandAnswerUserData = userDataMap.get(userId);
        // If the user data is missing or its name is empty, this default is kept. "..." sequences
        // are then removed, so only a name made only of dots becomes empty and falls back to "User
        // " plus the id; for example, "..." with id 42 gives "User 42".
        String userFullName = "Mn User";
        if (askandAnswerUserData != null && !TextUtils.isEmpty(askandAnswerUserData.getUserFullName())) {
            userFullName = askandAnswerUserData.getUserFullName();
        }
        userFullName = userFullName.replace("...", "");
        if(TextUtils.isEmpty(userFullName)){
            userFullName = "User "+userId;
        }else{
            userFullName = AppUtils.makeFirstCharCapital(userFullName);
        }

        questionItemViewHolder.tvName.setText(userFullName);
        // Clears any picture left in a recycled holder before a new image or tile is chosen.
        questionItemViewHolder.ivProfilePic.setImageDrawable(null);
        String imageUrl = null;
        if (askandAnswerUserData != null && askandAnswerUserData.getUserImageUrl() != null) {
            imageUrl = askandAnswerUserData.getUserImageUrl();
        }
        // A URL ending in "/76.jpg" is handled like a missing picture and gets the letter tile.
        if (imageUrl != null && !imageUrl.endsWith("/76.jpg")) {
            questionItemViewHolder.ivProfilePic.setDefaultImageResId(R.drawable.profile);
            questionItemViewHolder.ivProfilePic.setErrorImageResId(R.drawable.profile);
            questionItemViewHolder.ivProfilePic.setVisibility(View.VISIBLE);
            questionItemViewHolder.ivNameInitial.setVisibility(View.GONE);
            questionItemViewHolder.ivProfilePic.setImageUrl(askandAnswerUserData.getUserImageUrl(), QuavodorApplication.getInstance().getImageLoader());
        } else {
            questionItemViewHolder.ivProfilePic.setVisibility(View.GONE);
            questionItemViewHolder.ivNameInitial.setVisibility(View.VISIBLE);
            // The generator picks the tile color from the full name, and the tile letter is the
            // name's first character. That character always exists because the name cannot be
            // empty at this point.
            int color = generator.getColor(userFullName);
            TextDrawable drawable = builder.buildRect("" + userFullName.charAt(0), color);
            questionItemViewHolder.ivNameInitial.setImageDrawable(drawable);
        }
        // The header line is the subject name, a comma, and the elapsed-time text that CommonUtils
        // builds from getLastAsked.
        questionItemViewHolder.tvTimeStamp.setText(questionData.getSubjectName() + ", " + CommonUtils.getAskedQuestionTimeInteval(questionData.getLastAsked()));
    }


    private AskandAnswerExpertQuestionList getItem(int position) {
        return questionsList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry, such as the footer appended in the constructor, maps to the footer type;
        // any other nulls the caller put in the list also become footers.
        AskandAnswerExpertQuestionList expertQuestionList = questionsList.get(position);
        if (expertQuestionList!=null) {
            return VIEW_QUES_ITEM;
        } else {
            return VIEW_ASK_ANYWAY_DONE;
        }
    }

    /**
     * Merges the users map into userDataMap, replacing entries that have the same id, and ignores
     * a null argument. The adapter does not notify itself, so rows already bound keep their
     * fallback names until they are rebound.
     */
    public void setAnAInitData(AskandAnswerInitData askandAnswerInitData) {
        if (askandAnswerInitData != null) {
            userDataMap.putAll(askandAnswerInitData.getUsersMap());
        }
    }

    /**
     * Holder for a question row; its views are looked up once here and reused on every bind.
     */
    public static class SimilarQuestionViewHolder extends RecyclerView.ViewHolder {
        public TextView          tvName;
        public TextView          tvTimeStamp;
        public TextView          tvQuestion;
        public FeedImageView     questionImage;
        public TextView          tvQuestionMeta;
        public CircleImageView   ivProfilePic;
        public CircleImageView   ivNameInitial;
        public LinearLayout ll_question_container;

        public SimilarQuestionViewHolder(View v) {
            super(v);
            tvName = (TextView) v.findViewById(R.id.tvName);
            tvTimeStamp = (TextView) v.findViewById(R.id.tvTimeStamp);
            tvQuestion = (TextView) v.findViewById(R.id.tvQuestion);
            tvQuestionMeta = (TextView) v.findViewById(R.id.tvQuestionMeta);
            questionImage = (FeedImageView) v.findViewById(R.id.questionImage);
            ivProfilePic = (CircleImageView) v.findViewById(R.id.ivProfilePic);
            ivNameInitial = (CircleImageView) v.findViewById(R.id.ivNameInitial);
            ll_question_container = (LinearLayout) v.findViewById(R.id.ll_question_container);
        }
    }

    public static class AskAnyWayViewHolder extends RecyclerView.ViewHolder {
        public Button btnAskAnyway;
        public Button btnDone;

        public AskAnyWayViewHolder(View v) {
            super(v);
            btnAskAnyway = (Button) v.findViewById(R.id.btnAskAnyway);
            btnDone = (Button) v.findViewById(R.id.btnDone);
        }
    }

    /**
     * Implemented by the hosting screen: onAskAnyWay fires from the footer's ask-anyway button and
     * onDone from its done button.
     */
    public interface AskAnywayCallBack {
        void onAskAnyWay();
        void onDone();
    }
}
