/*
 * Renders one question's detail screen as a RecyclerView list that mixes four card kinds: the
 * question itself, its answers, an "add your answer" prompt and popular questions from the same
 * chapter. Each list entry carries a card-type object, and its number picks both the layout to
 * inflate and the binder; each binder casts the entry to the matching model class. Binders read
 * the shared init data (answer count, user map) and the signed-in user's profile, and every click
 * handler casts the context to the hosting AnaQuestionDetailActivity or BaseActivity, so the
 * adapter only works inside that activity. Answer HTML is rendered through an image getter backed
 * by a static drawable cache; on a miss an AsyncTask downloads the image, caches it and re-renders
 * the text if the TextView still belongs to the same position. The public update methods change
 * vote and flag state on the model and call notifyItemChanged, so the next bind redraws the
 * buttons from that state.
 */
package com.quavodor.modules.ana.controller.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.ImageViewerActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.widgets.CircleImageView;
import com.quavodor.application.widgets.ColorGenerator;
import com.quavodor.application.widgets.FeedImageView;
import com.quavodor.application.widgets.TextDrawable;
import com.quavodor.modules.ana.controller.activities.AnAPostActivity;
import com.quavodor.modules.ana.controller.activities.AnaQuestionDetailActivity;
import com.quavodor.modules.ana.controller.activities.WebViewActivityAnA;
import com.quavodor.modules.ana.model.data.AddAnswerCard;
import com.quavodor.modules.ana.model.data.AnaCardTypeData;
import com.quavodor.modules.ana.model.data.AnswerCard;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertAnswerData;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;
import com.quavodor.modules.ana.model.data.AskandAnswerUserData;
import com.quavodor.modules.ana.model.data.PopularQuesUserFilterData;
import com.quavodor.modules.ana.model.data.PopularQuestionCard;
import com.quavodor.modules.ana.model.data.QuestionCard;
import com.quavodor.modules.ana.utils.AnAUtils;
import com.quavodor.modules.ana.utils.CharsPerLineUtil;
import com.quavodor.modules.ana.utils.EllipsizingTextView;
import com.quavodor.modules.ana.utils.InitListener;
import com.quavodor.modules.ana.utils.TextMetaResults;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no view state of its own beyond the maps below; every visible detail is rebuilt from the
 * model on each bind, because holders are recycled between rows of different positions.
 */
public class AnaQuestionDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Source of the question's id, HTML and owner id used by the add-answer card, and the object
     * passed to the host's open-thread check.
     */
    private AskandAnswerInitData askandAnswerInitData;
    private Context context;
    /**
     * Read once in the constructor from the question's answers list, so the titles and plural text
     * show the count as it was at construction.
     */
    private int answerCount;
    /**
     * Entries are read by adapter position; the concrete class of each entry must match its card
     * type, because the binders cast without checking.
     */
    private ArrayList<AnaCardTypeData> questionDetailDataList;
    /**
     * User id string to profile data for question and answer authors; a missing key gives null,
     * which the profile binders replace with a fallback name and an initials tile.
     */
    private Map<String, AskandAnswerUserData> userMap;
    /**
     * Static, so every adapter instance shares it; keys are the resolved absolute image URLs, and
     * all access is synchronized on the map because the download task writes it from a background
     * thread. A stored null reads the same as a miss in the image getter.
     */
    public static HashMap<String, Drawable> hashMapImages = new HashMap<>();
    /**
     * Position to a prepared Spanned; setAnswerData shows an entry from here instead of rebuilding
     * the answer from HTML. The same map instance is handed to EllipsizingTextView in the
     * constructor.
     */
    public HashMap<Integer, Spanned> ellipsizedTextMap = new HashMap<>();
    /**
     * Maps each answer TextView to the position it was last bound to, so a finished image download
     * can tell whether the view now shows a different row before it replaces the text.
     */
    private final HashMap<TextView, Integer> answerTextPositions = new HashMap<>();
    /**
     * Configured once for 36dp square bold tiles that show a user's first letter when no profile
     * photo is used.
     */
    private TextDrawable.IShapeBuilder builder;
    /**
     * Gives the initials tiles their background colour, chosen from the username string passed to
     * getColor.
     */
    private ColorGenerator generator = ColorGenerator.MATERIAL;
    private static final String ELLIPSIS2 = "...<font color = '#4476b1'>(more)</font>";

    /**
     * The question data and its answers list must be non-null, since size() is called on the list
     * here; the ellipsis map is registered before any row can be bound.
     */
    public AnaQuestionDetailAdapter(Context context, AskandAnswerInitData askandAnswerInitData, ArrayList<AnaCardTypeData> questionDetailDataList) {
        this.context = context;
        this.questionDetailDataList = questionDetailDataList;
        this.askandAnswerInitData = askandAnswerInitData;
        answerCount = askandAnswerInitData.getAskandAnswerExpertQuestionData().getAnswersList().size();
        userMap = askandAnswerInitData.getUsersMap();
        EllipsizingTextView.setHashMap(ellipsizedTextMap);
        // Sizes are converted from dp with this context, so the tiles keep the same physical size
        // across screen densities.
        builder = TextDrawable.builder()
                .beginConfig()
                .width(AppUtils.convertDpToPixel(36, context))
                .height(AppUtils.convertDpToPixel(36, context))
                .bold()
                .endConfig();
    }

    /**
     * For any view type outside the four handled values the holder stays null and is returned as
     * null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // 0: question, 1: answer, 2: add answer, 3: popular question
        switch (viewType) {
            case 0:
                View questionCardView = LayoutInflater.from(context).inflate(R.layout.view_ana_question_card, parent, false);
                holder = new QuestionViewHolder(questionCardView);
                break;
            case 1:
                View answerCardView = LayoutInflater.from(context).inflate(R.layout.view_ana_answer_card, parent, false);
                holder = new AnswerViewHolder(answerCardView);
                break;
            case 2:
               View addAnswerCard = LayoutInflater.from(context).inflate(R.layout.view_ana_add_answer_card, parent, false);
                holder = new AddAnswerViewHolder(addAnswerCard);
                break;
            case 3:
                View popularQuesCardView = LayoutInflater.from(context).inflate(R.layout.view_ana_popular_question, parent, false);
                holder = new PopularQuestionItemViewHolder(popularQuesCardView);
                break;
        }
        return holder;
    }

    /**
     * Dispatches on the same view-type number that chose the layout, so the cast holder always
     * matches the inflated layout; the add-answer card needs no position because it only reads
     * shared data.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case 0:
                bindQuestionViewHolder((QuestionViewHolder) holder, position);
                break;
            case 1:
                bindAnswerViewHolder((AnswerViewHolder) holder, position);
                break;
            case 2:
                bindAddAnswerViewholder((AddAnswerViewHolder) holder);
                break;
            case 3:
                bindPopularQuestionViewholder((PopularQuestionItemViewHolder) holder, position);
                break;
        }
    }

    /**
     * The entry at this position must be AskandAnswerExpertQuestionData; in practice the question
     * sits at index 0, which updateAnswerTime also relies on.
     */
    private void bindQuestionViewHolder(final QuestionViewHolder questionViewHolder, final int position) {
        final AskandAnswerExpertQuestionData questionData = (AskandAnswerExpertQuestionData) questionDetailDataList.get(position);
        setQuestionData(questionData, questionViewHolder);

        // The back arrow sits inside the question card, so closing the screen is wired here rather
        // than in the activity layout.
        questionViewHolder.imgvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AnaQuestionDetailActivity) context).finish();
            }
        });

        questionViewHolder.btnAnswerNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AnaQuestionDetailActivity) context).onClickAddAnswer(v);

                // The location value tells apart the several places that offer "Answer Now" in the
                // same analytics event.
                Map<String, Object> par = new HashMap<>();
                par.put("Location", "Question Details Card");
                AppUtils.trackWebEngageEvent("Answer Now", par);
            }
        });

        questionViewHolder.btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AnaQuestionDetailActivity) context).onClickShare(questionData.getUrl());

                Map<String, Object> par = new HashMap<>();
                par.put("Location", "Question Details Card");
                AppUtils.trackWebEngageEvent("Share Question", par);
            }
        });

        // The "1" marks the target as a question, and the position lets the host later call
        // updateFlagView for this same row.
        questionViewHolder.ivFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AnaQuestionDetailActivity) context).showFlagPostAlert("",
                        context.getResources().getString(R.string.FLAG_TITLE), position, "1", questionData.getId());
            }
        });

        // On a thread that is not open, answering and flagging are hidden and the open-thread
        // label and expert seal shown. This runs before setFlagViewVisibility, which only checks
        // earlier flags while the icon is VISIBLE, so a hidden flag stays hidden.
        if (!(((AnaQuestionDetailActivity) context).isOpenThread(askandAnswerInitData))) {
            questionViewHolder.btnAnswerNow.setVisibility(View.GONE);
            questionViewHolder.tvOpenThread.setVisibility(View.VISIBLE);
            questionViewHolder.ivExpertSeal.setVisibility(View.VISIBLE);
            questionViewHolder.ivFlag.setVisibility(View.GONE);
        } else {
            questionViewHolder.ivFlag.setVisibility(View.VISIBLE);
        }
        setFlagViewVisibility(questionViewHolder.ivFlag, questionData.getNoOfInappAttempt(), "1");
    }

    /**
     * The entry at this position must be AskandAnswerExpertAnswerData; profile, text and vote
     * buttons are bound before the listeners so each rebind reflects the current model lists.
     */
    private void bindAnswerViewHolder(final AnswerViewHolder answerViewHolder, final int position) {
        final AskandAnswerExpertAnswerData answerData = (AskandAnswerExpertAnswerData) questionDetailDataList.get(position);
        setAnswerProfileData(answerViewHolder, answerData);
        setAnswerData(position, answerData, answerViewHolder);

        int like = position - 1;
        // Each vote has a grey and a coloured button and exactly one of each pair is made visible,
        // depending on whether the current user id is in the liked or unliked list.
        setLikedView(answerViewHolder, like, answerData);
        setUnLikedView(answerViewHolder, like, answerData);

        // "0" marks the flagged item as an answer; position lets the host call
        // updateFlagView(position, "0") later.
        answerViewHolder.ivFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AnaQuestionDetailActivity) context).showFlagPostAlert("",
                        context.getResources().getString(R.string.FLAG_TITLE), position, "0", answerData.getId());
            }
        });


        // An answer counts as expert when either the isExpert or the hasExpertUp string equals
        // "1"; such answers show the seal and indicator and hide the flag before
        // setFlagViewVisibility runs.
        if ((!TextUtils.isEmpty(answerData.getIsExpert()) && answerData.getIsExpert().equals("1"))
                || (!TextUtils.isEmpty(answerData.getHasExpertUp()) && answerData.getHasExpertUp().equals("1"))) {
            answerViewHolder.ivExpertSeal.setVisibility(View.VISIBLE);
            answerViewHolder.expert_indicator.setVisibility(View.VISIBLE);
            answerViewHolder.ivFlag.setVisibility(View.GONE);
        } else {
            answerViewHolder.ivExpertSeal.setVisibility(View.GONE);
            answerViewHolder.expert_indicator.setVisibility(View.GONE);
            answerViewHolder.ivFlag.setVisibility(View.VISIBLE);
        }
        setFlagViewVisibility(answerViewHolder.ivFlag, answerData.getNoOfInappAttempt(), "0");

        // Only entries marked to show a header display the answers title row, so the title appears
        // once above the answers rather than on every card.
        if (answerData.isShowHeader()) {
            answerViewHolder.llAnswerTitle.setVisibility(View.VISIBLE);
        } else {
            answerViewHolder.llAnswerTitle.setVisibility(View.GONE);
        }

        // Grey down-vote means the user has not down-voted. Status starts at -1 and becomes 0 only
        // if the user id is already in the unliked list; for example a user absent from the list
        // sends "UnLike" with -1.
        answerViewHolder.btnDownVoteGrey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The offline check returns before the button is disabled, so the user can retry
                // once connected.
                if (!AppUtils.isInternetConnected(context)) {
                    ((BaseActivity) context).showShortToast("No Internet Access! Please check your network settings and try again.");
                    return;
                }
                int status = -1;
                ArrayList<String> unLikedList = answerData.getUnLikedList();
                if ((unLikedList != null && unLikedList.contains(AnAUtils.getUserId()))) {
                    status = 0; //0 for Unlike
                }
                // Disabling the button blocks repeat taps while the request runs;
                // updateLikeUnlikeAnswer sets it clickable again through the view passed along
                // here.
                answerViewHolder.btnDownVoteGrey.setClickable(false);
                ((AnaQuestionDetailActivity) context).likeUnlikeQna("UnLike", status, Integer.parseInt(answerData.getId()),
                        position, "0", answerViewHolder.btnDownVoteGrey);

                // Analytics runs after the vote request is issued and inside its own try block, so
                // a failure such as a missing profile only skips the event.
                try {
                    Map<String, Object> par = new HashMap<>();
                    par.put("Grade_Id", QuavodorApplication.getInstance().getNewProfileData().getUserId());
                    par.put("Answer ID", answerData.getId());
                    if (!TextUtils.isEmpty(answerData.getUserId())) {
                        par.put("AnswererUserId", answerData.getUserId());
                    }
                    // Backslashes are removed and HTML tags stripped before sending. A
                    // 150-character text is cut to its first 98 characters; 99 characters or fewer
                    // are sent trimmed.
                    String answerText = AnAUtils.getAnswerData(answerData, false).replace("\\", "");
                    if (!TextUtils.isEmpty(answerText)) {
                        answerText = CommonUtils.removeHTMLTags(answerText);
                        if (answerText.length() > 99) {
                            par.put("Answer Text", answerText.substring(0, 98));
                        } else {
                            par.put("Answer Text", answerText.trim());
                        }
                    }
                    par.put("Rating", "Rated Down");
                    AppUtils.trackWebEngageEvent("Rated Answer", par);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Red down-vote is shown when the user id is already in the unliked list, so status
        // usually resolves to 0 here; this handler sends no analytics event.
        answerViewHolder.btnDownVoteRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppUtils.isInternetConnected(context)) {
                    ((BaseActivity) context).showShortToast("No Internet Access! Please check your network settings and try again.");
                    return;
                }
                int status = -1;
                ArrayList<String> unLikedList = answerData.getUnLikedList();
                if ((unLikedList != null && unLikedList.contains(AnAUtils.getUserId()))) {
                    status = 0; //0 for Unlike
                }

                ((AnaQuestionDetailActivity) context).likeUnlikeQna("UnLike", status,
                        Integer.parseInt(answerData.getId()), position, "0", answerViewHolder.btnDownVoteRed);
                answerViewHolder.btnDownVoteRed.setClickable(false);
            }
        });

        // Grey up-vote sends "Like" with status 1, or 0 if the user id is already in the liked
        // list.
        answerViewHolder.btnUpVoteGrey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppUtils.isInternetConnected(context)) {
                    ((BaseActivity) context).showShortToast("No Internet Access! Please check your network settings and try again.");
                    return;
                }
                int status = 1;
                ArrayList<String> likedList = answerData.getLikedList();
                if ((likedList != null && likedList.contains(AnAUtils.getUserId()))) {
                    status = 0; //0 for Unlike
                }
                ((AnaQuestionDetailActivity) context).likeUnlikeQna("Like", status, Integer.parseInt(answerData.getId()),
                        position, "0", answerViewHolder.btnUpVoteGrey);
                answerViewHolder.btnUpVoteGrey.setClickable(false);

                try {
                    Map<String, Object> par = new HashMap<>();
                    par.put("Grade_Id", QuavodorApplication.getInstance().getNewProfileData().getUserId());
                    par.put("Answer ID", answerData.getId());
                    if (!TextUtils.isEmpty(answerData.getUserId())) {
                        par.put("AnswererUserId", answerData.getUserId());
                    }
                    String answerText = AnAUtils.getAnswerData(answerData, false).replace("\\", "");
                    if (!TextUtils.isEmpty(answerText)) {
                        answerText = CommonUtils.removeHTMLTags(answerText);
                        if (answerText.length() > 99) {
                            par.put("Answer Text", answerText.substring(0, 98));
                        } else {
                            par.put("Answer Text", answerText.trim());
                        }
                    }
                    par.put("Rating", "Rated Up");
                    AppUtils.trackWebEngageEvent("Rated Answer", par);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Green up-vote appears only when the user id is in the liked list, so status normally
        // resolves to 0 on this tap.
        answerViewHolder.btnUpVoteGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppUtils.isInternetConnected(context)) {
                    ((BaseActivity) context).showShortToast("No Internet Access! Please check your network settings and try again.");
                    return;
                }
                int status = 1;
                ArrayList<String> likedList = answerData.getLikedList();
                if ((likedList != null && likedList.contains(AnAUtils.getUserId()))) {
                    status = 0; //0 for Unlike
                }
                ((AnaQuestionDetailActivity) context).likeUnlikeQna("Like", status, Integer.parseInt(answerData.getId()),
                        position, "0", answerViewHolder.btnUpVoteGreen);
                answerViewHolder.btnUpVoteGreen.setClickable(false);
            }
        });

        // Opens the full answer, built with the second argument true, in the web view screen under
        // request code 10, with a header of subject and elapsed time such as "Physics, 2 days
        // ago".
        answerViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = AnAUtils.getAnswerData(answerData, true).replace("\\", "");
                Intent intent = new Intent(context, WebViewActivityAnA.class);
                intent.putExtra("webdata", url);

                String headerData = answerData.getSubjectName() + ", " + CommonUtils.getAskedQuestionTimeInteval(answerData.getLastAsked());
                intent.putExtra("webheaderdata", headerData);

                ((Activity) context).startActivityForResult(intent, 10);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        // The answer text gets the same handler, so taps on the text open the full answer just
        // like taps on the rest of the card.
        answerViewHolder.tvAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = AnAUtils.getAnswerData(answerData, true).replace("\\", "");
                Intent intent = new Intent(context,
                        WebViewActivityAnA.class);
                String headerData = answerData.getSubjectName() + ", " + CommonUtils.getAskedQuestionTimeInteval(answerData.getLastAsked());
                intent.putExtra("webdata", url);
                intent.putExtra("webheaderdata", headerData);
                ((Activity) context).startActivityForResult(intent, 10);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

    }

    /**
     * Binds profile, question text and image, then action buttons, then the section header and
     * card margins.
     */
    private void bindPopularQuestionViewholder(PopularQuestionItemViewHolder popularQuestionItemViewHolder, int position) {
        final PopularQuesUserFilterData question = (PopularQuesUserFilterData) questionDetailDataList.get(position);
        setPopularQuestionProfileData(popularQuestionItemViewHolder, question);
        setPopularQuestionData(popularQuestionItemViewHolder, question, position);
        showPopularQuestionMeta(popularQuestionItemViewHolder, question, position);

        // Set on every bind because the same layout is reused for every popular item, whether or
        // not its header is shown.
        popularQuestionItemViewHolder.tvPopularQuesTitle.setText("Popular questions from this chapter");
        if (question.isShowHeader()) {
            // The first popular item gets a 24dp top gap above its header; 10-inch tablets also
            // get 100dp side margins. The layout params are changed in place, so requestLayout is
            // needed for them to take effect.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) popularQuestionItemViewHolder.cvSimilarQCard.getLayoutParams();
            if (((AnaQuestionDetailActivity) context).checkIsTablet10Inch()) {
                layoutParams.setMargins(AppUtils.convertDpToPixel(100, context), AppUtils.convertDpToPixel(24, context),
                        AppUtils.convertDpToPixel(100, context), 0);
            } else {
                layoutParams.setMargins(0, AppUtils.convertDpToPixel(24, context), 0, 0);
            }
            popularQuestionItemViewHolder.cvSimilarQCard.requestLayout();
            popularQuestionItemViewHolder.llPopularQuesTitle.setVisibility(View.VISIBLE);
        } else {
            // Non-header items reset the top margin to zero so a recycled view that last showed a
            // header does not keep its gap.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) popularQuestionItemViewHolder.cvSimilarQCard.getLayoutParams();
            if (((AnaQuestionDetailActivity) context).checkIsTablet10Inch()) {
                layoutParams.setMargins(AppUtils.convertDpToPixel(100, context), 0, AppUtils.convertDpToPixel(100, context), 0);
            } else {
                layoutParams.setMargins(0, 0, 0, 0);
            }
            popularQuestionItemViewHolder.cvSimilarQCard.requestLayout();
            popularQuestionItemViewHolder.llPopularQuesTitle.setVisibility(View.GONE);
        }
    }

    private void bindAddAnswerViewholder(AddAnswerViewHolder addAnswerViewHolder) {
        // The add-answer card always uses the singular "ANSWER" wording with the count read at
        // construction.
        addAnswerViewHolder.tvAnswerTitle.setText("ANSWER (" + answerCount + ")");

        // Name chain: first name, or "Mn User" when empty, then "..." removed. A first name of
        // "..." becomes empty and falls back to "User ", whose 'U' then feeds the initials tile.
        String username = TextUtils.isEmpty(getNameString()) ? "Mn User" : getNameString();
        username = username.replace("...", "");
        if (TextUtils.isEmpty(username)) {
            username = "User ";
        } else {
            username = AppUtils.makeFirstCharCapital(username);
        }
        addAnswerViewHolder.tvName.setText(username + ", do you know the answer to this one?");

        // Clearing first keeps a recycled holder from showing the previous row's photo while the
        // new one loads.
        addAnswerViewHolder.ivProfilePic.setImageDrawable(null);
        String userImageUrl = null;
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if (newProfileData != null) {
            userImageUrl = newProfileData.getUserImageUrlOriginal();
        }

        // A photo URL from the signed-in user's profile wins; the placeholder and error images
        // cover loading and failure.
        if (!TextUtils.isEmpty(userImageUrl)) {
            addAnswerViewHolder.ivProfilePic.setDefaultImageResId(R.drawable.profile);
            addAnswerViewHolder.ivProfilePic.setErrorImageResId(R.drawable.profile);
            addAnswerViewHolder.ivProfilePic.setVisibility(View.VISIBLE);
            addAnswerViewHolder.ivNameInitial.setVisibility(View.GONE);
            addAnswerViewHolder.ivProfilePic.setImageUrl(userImageUrl, QuavodorApplication.getInstance().getImageLoader());
        } else {
            addAnswerViewHolder.ivProfilePic.setVisibility(View.GONE);
            addAnswerViewHolder.ivNameInitial.setVisibility(View.VISIBLE);
            // Without a photo, the first character of the resolved name is drawn on a colour
            // chosen from that name, so the same name always gets the same colour.
            int color = generator.getColor(username);
            addAnswerViewHolder.ivNameInitial.setImageDrawable(builder.buildRect(username.charAt(0) + "", color));
        }


        // All three entry points open the answer composer for the current question; only the
        // camera icon passes openCamera true, and each reports its own location to analytics.
        addAnswerViewHolder.write_answer_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                anaPostActivity(askandAnswerInitData.getAskandAnswerExpertQuestionData().getId(), askandAnswerInitData
                        .getAskandAnswerExpertQuestionData().getHtml(), false, askandAnswerInitData.getAskandAnswerExpertQuestionData().getUserId());

                Map<String, Object> par = new HashMap<>();
                par.put("Location", "List Text Area");
                AppUtils.trackWebEngageEvent("Answer Now", par);
            }
        });
        addAnswerViewHolder.camera_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                anaPostActivity(askandAnswerInitData.getAskandAnswerExpertQuestionData().getId(), askandAnswerInitData
                        .getAskandAnswerExpertQuestionData().getHtml(), true, askandAnswerInitData.getAskandAnswerExpertQuestionData().getUserId());

                Map<String, Object> par = new HashMap<>();
                par.put("Location", "List Camera");
                AppUtils.trackWebEngageEvent("Answer Now", par);
            }
        });
        addAnswerViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                anaPostActivity(askandAnswerInitData.getAskandAnswerExpertQuestionData().getId(), askandAnswerInitData
                        .getAskandAnswerExpertQuestionData().getHtml(), false, askandAnswerInitData.getAskandAnswerExpertQuestionData().getUserId());

                Map<String, Object> par = new HashMap<>();
                par.put("Location", "No Answer Card");
                AppUtils.trackWebEngageEvent("Answer Now", par);
            }
        });
    }

    /**
     * Returns the signed-in user's first name only when it is non-null, non-empty and not the
     * literal text "null" in any case; otherwise, or if any of the profile calls throws, it
     * returns an empty string.
     */
    private String getNameString() {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            if (QuavodorApplication.getInstance().getNewProfileData() != null
                    && QuavodorApplication.getInstance().getNewProfileData().getFirstName() != null
                    && QuavodorApplication.getInstance().getNewProfileData().getFirstName().length() != 0
                    && !QuavodorApplication.getInstance().getNewProfileData().getFirstName().toLowerCase().equals("null")) {
                stringBuilder.append(QuavodorApplication.getInstance().getNewProfileData().getFirstName());
            }
        } catch (Exception e) {
            stringBuilder.append("");
        }
        return stringBuilder.toString();
    }

    /**
     * The composer receives the question text with HTML tags removed and, if the HTML holds any
     * image tag, only the first image URL. The result returns to the host under its add-answer
     * request code.
     */
    private void anaPostActivity(String questionId, String data, boolean openCamera, String quesOwnerId) {
        Intent intent = new Intent(context, AnAPostActivity.class);
        intent.putExtra("questionId_addanswer", questionId);
        intent.putExtra("QUES_OWNER_ID", quesOwnerId);
        intent.putExtra("is_answer", true);
        intent.putExtra("openCamera", openCamera);
        intent.putExtra("question_data", CommonUtils.removeHTMLTags(data));

        ArrayList<String> imageUrls = CommonUtils.parseImageTag(data);
        if (imageUrls.size() > 0) {
            String imageUrl = imageUrls.get(0);
            intent.putExtra("ques_img_uri", imageUrl);
        }
        ((AnaQuestionDetailActivity) context).openActivityForResult(intent, AnaQuestionDetailActivity.ADD_ANSWER_REQUEST_CODE);
    }

    /**
     * Same extras as anaPostActivity but built from a popular question, plus the list position so
     * the host can match the returned result to this row.
     */
    private void openAnswerScreen(PopularQuesUserFilterData question, boolean openCamera, int position) {
        Intent intent = new Intent(context, AnAPostActivity.class);
        intent.putExtra("questionId_addanswer", question.getQuestionId());
        intent.putExtra("is_answer", true);
        intent.putExtra("QUES_OWNER_ID", question.getUserId());
        intent.putExtra("openCamera", openCamera);
        intent.putExtra("position", position);
        String data = CommonUtils.removeHTMLTags(question.getQuestionHtml());
        intent.putExtra("question_data", data);
        ArrayList<String> imageUrls = CommonUtils.parseImageTag(question.getQuestionHtml());
        if (imageUrls.size() > 0) {
            String imageUrl = imageUrls.get(0);
            intent.putExtra("ques_img_uri", imageUrl);
        }
        ((AnaQuestionDetailActivity) context).openActivityForResult(intent, AnaQuestionDetailActivity.ADD_ANSWER_REQUEST_CODE);
    }

    /**
     * Opens a fresh detail screen for another question, identified only by its id in the bundle.
     */
    private void openQuestionDetailScreen(String questionId) {
        Bundle bundle = new Bundle();
        bundle.putString("questionId", questionId);
        ((BaseActivity) context).openActivity(AnaQuestionDetailActivity.class, bundle);
    }

    /**
     * When the HTML holds "<img", only the text before the first tag is shown, and only if that
     * part has no 'src="'. For "What is x?<img src=\"a.png\">" the text "What is x?" is shown and
     * a.png loads below it.
     */
    private void setPopularQuestionData(PopularQuestionItemViewHolder popularQuestionItemViewHolder, final PopularQuesUserFilterData popularQuesUserFilterData, int position) {
        String questionHtml = popularQuesUserFilterData.getQuestionHtml();
        if (questionHtml.contains("<img")) {
            String newLines[] = questionHtml.split("<img");
            if (!newLines[0].contains("src=\"")) {
                String strippedText = CommonUtils.removeHTMLTags(newLines[0]);
                Spanned spannedText = Html.fromHtml(strippedText.trim());
                popularQuestionItemViewHolder.tvQuestion.setText(AppUtils.makeFirstCharCapital(spannedText.toString()));
            } else {
                popularQuestionItemViewHolder.tvQuestion.setText("");
            }

            final ArrayList<String> imageUrls = CommonUtils.parseImageTag(questionHtml);
            if (imageUrls.size() > 0) {
                // getDimension gives pixels; dividing by density turns it back into dp, which
                // convertDpToPixel turns into pixels again. At density 2, 384px becomes 192dp and
                // then the max height.
                float mn_193dp = context.getResources().getDimension(R.dimen.mn_192dp) / context.getResources().getDisplayMetrics().density;
                popularQuestionItemViewHolder.questionImage.applyCustomMaxHeight(AppUtils.convertDpToPixel(mn_193dp, context));
                popularQuestionItemViewHolder.questionImage.setScaleType(ImageView.ScaleType.CENTER);
                popularQuestionItemViewHolder.questionImage.setImageResource(R.drawable.ic_panorama_48dp);
                // The panorama placeholder is shown centred until the image loader replaces it
                // with the first image URL.
                popularQuestionItemViewHolder.questionImage.setVisibility(View.VISIBLE);
                popularQuestionItemViewHolder.questionImage.setImageUrl(imageUrls.get(0), QuavodorApplication.getInstance().getImageLoader());
            } else {
                popularQuestionItemViewHolder.questionImage.setVisibility(View.GONE);
            }
        } else {
            String strippedText = CommonUtils.removeHTMLTags(questionHtml);
            Spanned spannedText = Html.fromHtml(strippedText.trim());
            popularQuestionItemViewHolder.tvQuestion.setText(AppUtils.makeFirstCharCapital(spannedText.toString()));
            popularQuestionItemViewHolder.questionImage.setVisibility(View.GONE);
        }

        // Tapping the question area opens that question's own detail screen.
        popularQuestionItemViewHolder.ll_question_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQuestionDetailScreen(popularQuesUserFilterData.getQuestionId());
            }
        });
    }

    /**
     * Expert-answered items (isExpert or hasExpertUp equal to 1) hide the write-answer row and
     * turn the button into "View Answer"; others show the row and an "Answer Now" button that
     * opens the composer. The button listener is replaced on every bind so a recycled holder never
     * keeps the other mode's action.
     */
    private void showPopularQuestionMeta(PopularQuestionItemViewHolder questionItemViewHolder, final PopularQuesUserFilterData question, final int position) {
        if (question.getIsExpert() == 1 || question.getHasExpertUp() == 1) {
            questionItemViewHolder.write_answer_layout.setVisibility(View.GONE);
            questionItemViewHolder.ivExpertSeal.setVisibility(View.VISIBLE);
            questionItemViewHolder.expert_indicator.setVisibility(View.VISIBLE);
            questionItemViewHolder.btnAnswerNow.setText("View Answer");
            questionItemViewHolder.btnAnswerNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openQuestionDetailScreen(question.getQuestionId());
                }
            });
        } else {
            questionItemViewHolder.write_answer_layout.setVisibility(View.VISIBLE);
            questionItemViewHolder.ivExpertSeal.setVisibility(View.GONE);
            questionItemViewHolder.expert_indicator.setVisibility(View.GONE);
            questionItemViewHolder.btnAnswerNow.setText("Answer Now");
            questionItemViewHolder.btnAnswerNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAnswerScreen(question, false, position);
                    Map<String, Object> par = new HashMap<>();
                    par.put("Location", "List Question Card");
                    AppUtils.trackWebEngageEvent("Answer Now", par);
                }
            });
        }

        // These listeners are set in both modes, even when the write-answer row is hidden for
        // expert items.
        questionItemViewHolder.write_answer_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAnswerScreen(question, false, position);
                Map<String, Object> par = new HashMap<>();
                par.put("Location", "List Text Area");
                AppUtils.trackWebEngageEvent("Answer Now", par);
            }
        });

        questionItemViewHolder.camera_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAnswerScreen(question, true, position);
                Map<String, Object> par = new HashMap<>();
                par.put("Location", "List Camera");
                AppUtils.trackWebEngageEvent("Answer Now", par);
            }
        });

        // Sharing goes through AnAUtils with the host activity rather than the host's own share
        // method used by the question card.
        questionItemViewHolder.btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = question.getUrl();
                AnAUtils.shareQuestionUrl((AnaQuestionDetailActivity) context, url);
                Map<String, Object> par = new HashMap<>();
                par.put("Location", "List Question Card");
                AppUtils.trackWebEngageEvent("Share Question", par);
            }
        });

    }

    /**
     * The answered-in row appears only once an answer time is set, either from the loaded data or
     * later through updateAnswerTime.
     */
    private void setQuestionData(AskandAnswerExpertQuestionData questionData, QuestionViewHolder questionViewHolder) {
        if (questionData.getAnswerTime() != null) {
            questionViewHolder.answerTimeLayout.setVisibility(View.VISIBLE);
            questionViewHolder.answeredIn.setText("Answered In " + questionData.getAnswerTime());
        } else {
            questionViewHolder.answerTimeLayout.setVisibility(View.GONE);
        }
        setQuestionProfileData(questionData, questionViewHolder);
        String questionHtml = questionData.getHtml();
        // The question card uses the same split-at-first-image rule as popular items; the image
        // opens a full-screen viewer that receives every image URL parsed from the question.
        if (questionHtml.contains("<img")) {
            String newLines[] = questionHtml.split("<img");
            if (!newLines[0].contains("src=\"")) {
                questionViewHolder.tvQuestion.setVisibility(View.VISIBLE);
                String strippedText = CommonUtils.removeHTMLTags(newLines[0]);
                Spanned spannedText = Html.fromHtml(strippedText.trim());
                questionViewHolder.tvQuestion.setText(AppUtils.makeFirstCharCapital(spannedText.toString()));
            }

            final ArrayList<String> imageUrls = CommonUtils.parseImageTag(questionHtml);
            if (imageUrls.size() > 0) {
                float mn_193dp = context.getResources().getDimension(R.dimen.mn_192dp) / context.getResources().getDisplayMetrics().density;
                questionViewHolder.questionImage.applyCustomMaxHeight(AppUtils.convertDpToPixel(mn_193dp, context));
                questionViewHolder.questionImage.setScaleType(ImageView.ScaleType.CENTER);
                questionViewHolder.questionImage.setImageResource(R.drawable.ic_panorama_48dp);
                questionViewHolder.cardViewQuestion.setVisibility(View.VISIBLE);
                questionViewHolder.questionImage.setImageUrl(imageUrls.get(0), QuavodorApplication.getInstance().getImageLoader());
                questionViewHolder.questionImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle extras = new Bundle();
                        extras.putStringArrayList("imageUrls", imageUrls);
                        ((BaseActivity) context).openActivity(ImageViewerActivity.class, extras);
                    }
                });
            } else {
                questionViewHolder.cardViewQuestion.setVisibility(View.GONE);
            }
        } else {
            String strippedText = CommonUtils.removeHTMLTags(questionHtml);
            Spanned spannedText = Html.fromHtml(strippedText.trim());
            questionViewHolder.tvQuestion.setText(AppUtils.makeFirstCharCapital(spannedText.toString()));
            questionViewHolder.cardViewQuestion.setVisibility(View.GONE);
        }

        // Uses the plural resource so the count text agrees with the number; with no answers the
        // meta line is hidden.
        if (answerCount > 0) {
            String answerCountStr = context.getResources().getQuantityString(R.plurals.answer_count, answerCount, answerCount);
            questionViewHolder.tvQuestionMeta.setText(answerCountStr);
            questionViewHolder.tvQuestionMeta.setVisibility(View.VISIBLE);
        } else {
            questionViewHolder.tvQuestionMeta.setVisibility(View.GONE);
        }
    }

    /**
     * Name chain: full name from the user map, else "Mn User", then "..." removed; an empty result
     * becomes "User " plus the id. For a full name of "..." and id 17 the card shows "User 17".
     */
    private void setAnswerProfileData(AnswerViewHolder answerViewHolder, AskandAnswerExpertAnswerData answerData) {
        final String userId = answerData.getUserId();
        AskandAnswerUserData userData = userMap.get(userId);
        String username = "Mn User";
        if (userData != null && !TextUtils.isEmpty(userData.getUserFullName())) {
            username = userData.getUserFullName();
        }
        username = username.replace("...", "");
        if (TextUtils.isEmpty(username)) {
            username = "User " + userId;
        } else {
            username = AppUtils.makeFirstCharCapital(username);
        }
        answerViewHolder.tvName.setText(username);

        // Only a non-null URL that does not end with "/76.jpg" is loaded as a photo; every other
        // case falls back to the initials tile.
        if (userData != null && userData.getUserImageUrl() != null && !userData.getUserImageUrl().endsWith("/76.jpg")) {
            answerViewHolder.ivProfilePic.setDefaultImageResId(R.drawable.profile);
            answerViewHolder.ivProfilePic.setErrorImageResId(R.drawable.profile);
            answerViewHolder.ivProfilePic.setVisibility(View.VISIBLE);
            answerViewHolder.ivNameInitial.setVisibility(View.GONE);
            answerViewHolder.ivProfilePic.setImageUrl(userData.getUserImageUrl(), QuavodorApplication.getInstance().getImageLoader());
        } else {
            answerViewHolder.ivProfilePic.setVisibility(View.GONE);
            answerViewHolder.ivNameInitial.setVisibility(View.VISIBLE);
            int color = generator.getColor(username);
            answerViewHolder.ivNameInitial.setImageDrawable(builder.buildRect(username.charAt(0) + "", color));
        }
        // All three profile taps parse the author id with AppUtils.parseInt, passing 0 as its
        // second argument.
        answerViewHolder.ivProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOtherUsersProfile(AppUtils.parseInt(userId, 0));
            }
        });
        answerViewHolder.ivNameInitial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOtherUsersProfile(AppUtils.parseInt(userId, 0));
            }
        });
        answerViewHolder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOtherUsersProfile(AppUtils.parseInt(userId, 0));
            }
        });
        // The line under the name joins the subject with the elapsed time since the item's
        // lastAsked value.
        String secondLine = answerData.getSubjectName() + ", " + CommonUtils.getAskedQuestionTimeInteval(answerData.getLastAsked());
        answerViewHolder.tvTimeStamp.setText(secondLine);
    }

    /**
     * Same name and picture rules as the answer author, but the picture is cleared first so a
     * recycled question card does not flash an old photo.
     */
    private void setQuestionProfileData(AskandAnswerExpertQuestionData questionData, QuestionViewHolder questionViewHolder) {
        final String userId = questionData.getUserId();
        AskandAnswerUserData userData = userMap.get(userId);
        String username = "Mn User";
        if (userData != null && !TextUtils.isEmpty(userData.getUserFullName())) {
            username = userData.getUserFullName();
        }
        username = username.replace("...", "");
        if (TextUtils.isEmpty(username)) {
            username = "User " + userId;
        } else {
            username = AppUtils.makeFirstCharCapital(username);
        }
        questionViewHolder.tvName.setText(username);

        questionViewHolder.ivProfilePic.setImageDrawable(null);
        if (userData != null && userData.getUserImageUrl() != null && !userData.getUserImageUrl().endsWith("/76.jpg")) {
            questionViewHolder.ivProfilePic.setDefaultImageResId(R.drawable.profile);
            questionViewHolder.ivProfilePic.setErrorImageResId(R.drawable.profile);
            questionViewHolder.ivProfilePic.setVisibility(View.VISIBLE);
            questionViewHolder.ivNameInitial.setVisibility(View.GONE);
            questionViewHolder.ivProfilePic.setImageUrl(userData.getUserImageUrl(), QuavodorApplication.getInstance().getImageLoader());
        } else {
            questionViewHolder.ivProfilePic.setVisibility(View.GONE);
            questionViewHolder.ivNameInitial.setVisibility(View.VISIBLE);
            int color = generator.getColor(username);
            questionViewHolder.ivNameInitial.setImageDrawable(builder.buildRect(username.charAt(0) + "", color));
        }

        questionViewHolder.ivProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOtherUsersProfile(AppUtils.parseInt(userId, 0));
            }
        });
        questionViewHolder.ivNameInitial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOtherUsersProfile(AppUtils.parseInt(userId, 0));
            }
        });
        questionViewHolder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOtherUsersProfile(AppUtils.parseInt(userId, 0));
            }
        });

        String secondLine = questionData.getSubjectName() + ", " + CommonUtils.getAskedQuestionTimeInteval(questionData.getLastAsked());
        questionViewHolder.tvTimeStamp.setText(secondLine);

    }

    /**
     * Popular items carry their author's name and photo on the item itself, so the user map is not
     * consulted here.
     */
    private void setPopularQuestionProfileData(PopularQuestionItemViewHolder popularQuestionItemViewHolder, PopularQuesUserFilterData questionData) {
        final String userId = questionData.getUserId();
        String username = "Mn User";
        if (questionData != null && !TextUtils.isEmpty(questionData.getUserFullName())) {
            username = questionData.getUserFullName();
        }
        username = username.replace("...", "");
        if (TextUtils.isEmpty(username)) {
            username = "User " + userId;
        } else {
            username = AppUtils.makeFirstCharCapital(username);
        }
        popularQuestionItemViewHolder.tvName.setText(username);

        popularQuestionItemViewHolder.ivProfilePic.setImageDrawable(null);
        if (questionData != null && questionData.getUserImage() != null && !questionData.getUserImage().endsWith("/76.jpg")) {
            popularQuestionItemViewHolder.ivProfilePic.setDefaultImageResId(R.drawable.profile);
            popularQuestionItemViewHolder.ivProfilePic.setErrorImageResId(R.drawable.profile);
            popularQuestionItemViewHolder.ivProfilePic.setVisibility(View.VISIBLE);
            popularQuestionItemViewHolder.ivNameInitial.setVisibility(View.GONE);
            popularQuestionItemViewHolder.ivProfilePic.setImageUrl(questionData.getUserImage(), QuavodorApplication.getInstance().getImageLoader());
        } else {
            popularQuestionItemViewHolder.ivProfilePic.setVisibility(View.GONE);
            popularQuestionItemViewHolder.ivNameInitial.setVisibility(View.VISIBLE);
            int color = generator.getColor(username);
            popularQuestionItemViewHolder.ivNameInitial.setImageDrawable(builder.buildRect(username.charAt(0) + "", color));
        }

        popularQuestionItemViewHolder.ivProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOtherUsersProfile(AppUtils.parseInt(userId, 0));
            }
        });
        popularQuestionItemViewHolder.ivNameInitial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOtherUsersProfile(AppUtils.parseInt(userId, 0));
            }
        });
        popularQuestionItemViewHolder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOtherUsersProfile(AppUtils.parseInt(userId, 0));
            }
        });

        String secondLine = questionData.getQuestionSubjectName() + ", " + CommonUtils.getAskedQuestionTimeInteval(questionData.getLastAsked());
        popularQuestionItemViewHolder.tvTimeStamp.setText(secondLine);
    }

    /**
     * Records which position this TextView now shows and removes the layout listener from its
     * previous bind, so listeners do not pile up on a recycled view. The new listener shows the
     * read-more icon when the text is longer than chars-per-line times the usable lines.
     */
    private void setAnswerData(int position, AskandAnswerExpertAnswerData askandAnswerExpertAnswerData, final AnswerViewHolder answerViewHolder) {
        answerTextPositions.put(answerViewHolder.tvAnswer, position);
        if (answerViewHolder.answerLayoutListener != null) {
            answerViewHolder.tvAnswer.getViewTreeObserver().removeOnGlobalLayoutListener(answerViewHolder.answerLayoutListener);
        }
        answerViewHolder.answerLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                try {
                    // Example: 40 characters per line, 5 max lines and 1 line to ignore gives 160;
                    // a 200-character answer shows the icon, a 150-character one hides it.
                    TextMetaResults textMetaResult = CharsPerLineUtil.getMaxCharsPerLine(answerViewHolder.tvAnswer);
                    boolean isEllipsized = answerViewHolder.tvAnswer.getText().length()
                            > (textMetaResult.maxCharsPerLine * (answerViewHolder.tvAnswer.getMaxLines()-textMetaResult.noOfLineToIgnore));
                    if (isEllipsized) {
                        answerViewHolder.ivReadMore.setVisibility(View.VISIBLE);
                    } else {
                        answerViewHolder.ivReadMore.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        answerViewHolder.tvAnswer.getViewTreeObserver().addOnGlobalLayoutListener(answerViewHolder.answerLayoutListener);
        // A prepared entry for this position takes priority; otherwise the answer HTML is parsed
        // with an image getter that may start downloads, and trailing blank lines are removed.
        if (ellipsizedTextMap.get(position) != null) {
            answerViewHolder.tvAnswer.setText(ellipsizedTextMap.get(position));
        } else {
            String answerString = AnAUtils.getAnswerData(askandAnswerExpertAnswerData, false).replace("\\", "");
            // The getter returns null for images not yet cached, so the first render lacks them
            // until a finished download re-renders this TextView.
            Spanned spanned = Html.fromHtml(answerString, getImageHTML(answerString, position, answerViewHolder.tvAnswer, answerViewHolder.anserLoad_progressBar), null);
            Spanned noTrailingSpaces = (Spanned) AnAUtils.noTrailingwhiteLines(spanned);
            answerViewHolder.tvAnswer.setText(noTrailingSpaces);
        }

        String answers;
        // Plural title only for two or more answers; zero and one both use "ANSWER".
        if (answerCount > 1) {
            answers = "ANSWERS (" + answerCount + ")";
        } else {
            answers = "ANSWER (" + answerCount + ")";
        }
        answerViewHolder.tvAnswerTitle.setText(answers);
    }

    /**
     * Shows green when the current user id is in the liked list and grey otherwise; a null or
     * empty list always gives grey.
     */
    public void setLikedView(AnswerViewHolder answerViewHolder, int position, final InitListener initListener) {
        ArrayList<String> likedList = initListener.getLikedList();
        if (likedList != null && likedList.size() > 0) {
            if (initListener.getLikedList().contains(AnAUtils.getUserId())) {
                answerViewHolder.btnUpVoteGreen.setVisibility(View.VISIBLE);
                answerViewHolder.btnUpVoteGrey.setVisibility(View.GONE);
            } else {
                answerViewHolder.btnUpVoteGreen.setVisibility(View.GONE);
                answerViewHolder.btnUpVoteGrey.setVisibility(View.VISIBLE);
            }
        } else {
            answerViewHolder.btnUpVoteGreen.setVisibility(View.GONE);
            answerViewHolder.btnUpVoteGrey.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Icon and clickability are reset on each call because holders are reused. Then, if the flag
     * is visible and the attempts text is set and not "null", it is split on commas; a piece equal
     * to the current user id shows a red, unclickable flag. For ",12,42" and user 42 the third
     * piece matches.
     */
    public void setFlagViewVisibility(ImageView flagView, String noOfFlaggedAttemptsText, String isQuestion) {
        if (isQuestion.equals("1")) {
            flagView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_flag_white_24dp));
        } else {
            flagView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_flag_light_black_24dp));
        }
        flagView.setClickable(true);
        if (flagView.getVisibility() == View.VISIBLE && noOfFlaggedAttemptsText != null && !noOfFlaggedAttemptsText.equalsIgnoreCase("null")) {
            String[] noOfFlaggedAttempts = noOfFlaggedAttemptsText.split(",");
            if (noOfFlaggedAttempts.length > 0) {
                for (int index = 0; index < noOfFlaggedAttempts.length; index++) {
                    if (AnAUtils.getUserId().equalsIgnoreCase(noOfFlaggedAttempts[index])) {
                        flagView.setVisibility(View.VISIBLE);
                        flagView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_flag_red_24dp));
                        flagView.setClickable(false);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Overwrites the attempts text with a comma and the logged-in user id, e.g. ",42", which
     * setFlagViewVisibility then splits into "" and "42" during the rebind that notifyItemChanged
     * triggers.
     */
    public void updateFlagView(int position, String isQuestion) {
        if (isQuestion.equals("1")) {
            ((AskandAnswerExpertQuestionData) questionDetailDataList.get(position)).setNoOfInappAttempt("," + QuavodorApplication.getInstance().getLoggedInUserId());
        } else {
            ((AskandAnswerExpertAnswerData) questionDetailDataList.get(position)).setNoOfInappAttempt("," + QuavodorApplication.getInstance().getLoggedInUserId());
        }
        notifyItemChanged(position);
    }

    /**
     * Applies a vote locally. Missing lists are created and stored on the model first. Like
     * toggles the user in the liked list and always removes them from the unliked list; UnLike
     * does the reverse, so the user is never in both. The clicked button is then made clickable
     * again and the row rebound.
     */
    public void updateLikeUnlikeAnswer(int position, String likeUnlikeViewTag, TextView clickedView) {
        AskandAnswerExpertAnswerData answerData = (AskandAnswerExpertAnswerData) questionDetailDataList.get(position);
        ArrayList<String> likedList = answerData.getLikedList();
        ArrayList<String> unLikedList = answerData.getUnLikedList();

        if (likedList == null) {
            likedList = new ArrayList<String>();
            answerData.setLikedList(likedList);
        }

        if (unLikedList == null) {
            unLikedList = new ArrayList<String>();
            answerData.setUnLikedList(unLikedList);
        }

        // Example: a user in the unliked list taps Like, is added to liked and removed from
        // unliked, so the rebind shows the green up-vote and grey down-vote.
        boolean like = likeUnlikeViewTag.equals("Like");
        if (like) {
            if ((likedList != null & likedList
                    .contains(AnAUtils.getUserId()))) {
                likedList.remove(AnAUtils.getUserId());
            } else {
                likedList.add(AnAUtils.getUserId());
            }
            if (unLikedList.contains(AnAUtils.getUserId())) {
                unLikedList.remove(AnAUtils.getUserId());
            }
        } else {
            if ((unLikedList != null & unLikedList.contains(AnAUtils.getUserId()))) {
                unLikedList.remove(AnAUtils.getUserId());
            } else {
                unLikedList.add(AnAUtils.getUserId());
            }

            if ((likedList != null & likedList
                    .contains(AnAUtils.getUserId()))) {
                likedList.remove(AnAUtils.getUserId());
            }
        }

        clickedView.setClickable(true);
        notifyItemChanged(position);

    }

    /**
     * Mirror of setLikedView for the down-vote pair: red when the user id is in the unliked list,
     * grey otherwise or when the list is null or empty.
     */
    public void setUnLikedView(AnswerViewHolder answerViewHolder, int position, final InitListener initListener) {
        ArrayList<String> unLikedList = initListener.getUnLikedList();
        if (unLikedList != null && unLikedList.size() > 0) {
            if (initListener.getUnLikedList().contains(AnAUtils.getUserId())) {
                answerViewHolder.btnDownVoteRed.setVisibility(View.VISIBLE);
                answerViewHolder.btnDownVoteGrey.setVisibility(View.GONE);
            } else {
                answerViewHolder.btnDownVoteRed.setVisibility(View.GONE);
                answerViewHolder.btnDownVoteGrey.setVisibility(View.VISIBLE);
            }
        } else {
            answerViewHolder.btnDownVoteRed.setVisibility(View.GONE);
            answerViewHolder.btnDownVoteGrey.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a getter bound to one answer's HTML and views. Sources without "http" get a fixed
     * host prefix so the cache key and download URL are absolute; a cache hit returns the drawable
     * and a miss starts a download and returns null.
     */
    public Html.ImageGetter getImageHTML(final String data, final int position, final TextView textView, final ProgressBar progressBar) {
        return new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                if (source == null) {
                    return null;
                }
                String imageUrl;
                if (!source.contains("http")) {
                    imageUrl = "http://www.learning-portal.example" + source;
                } else {
                    imageUrl = source;
                }

                Drawable drawable;
                // Locked because ImageGetterAsyncTask writes the same map from its background
                // thread.
                synchronized (hashMapImages) {
                    drawable = hashMapImages.get(imageUrl);
                }
                if (drawable != null) {
                    return drawable;
                } else {
                    new ImageGetterAsyncTask(position, data, textView, progressBar).execute(imageUrl);
                }
                return null;
            }
        };
    }

    @Override
    public int getItemCount() {
        return questionDetailDataList.size();
    }

    /**
     * Asks the entry's card-type object for its number. An entry matching none of the four card
     * classes gets the base adapter value 0, which is then bound as a question card.
     */
    @Override
    public int getItemViewType(int position) {
        if (questionDetailDataList.get(position).getCardType() instanceof QuestionCard) {
            QuestionCard questionCard = (QuestionCard) questionDetailDataList.get(position).getCardType();
            return questionCard.getCardType();
        } else if (questionDetailDataList.get(position).getCardType() instanceof AnswerCard) {
            AnswerCard answerCard = (AnswerCard) questionDetailDataList.get(position).getCardType();
            return answerCard.getCardType();
        } else if (questionDetailDataList.get(position).getCardType() instanceof AddAnswerCard) {
            AddAnswerCard addAnswerCard = (AddAnswerCard) questionDetailDataList.get(position).getCardType();
            return addAnswerCard.getCardType();
        } else if (questionDetailDataList.get(position).getCardType() instanceof PopularQuestionCard){
            PopularQuestionCard popularQuestionCard = (PopularQuestionCard) questionDetailDataList.get(position).getCardType();
            return popularQuestionCard.getCardType();
        }
        return super.getItemViewType(position);
    }

    /**
     * Treats the entry at index 0 as the question and rebinds the whole list so the answered-in
     * row appears.
     */
    public void updateAnswerTime(String answerTime) {
        if ((questionDetailDataList != null) && (questionDetailDataList.size() > 0)) {
            ((AskandAnswerExpertQuestionData) questionDetailDataList.get(0)).setAnswerTime(answerTime);
            notifyDataSetChanged();
        }
    }

    private void openOtherUsersProfile(int userId) {
    }

    /**
     * Carries the raw answer HTML and the target views so that, once the image is cached, the same
     * answer can be parsed again with the image present.
     */
    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
        String data;
        TextView textView;
        ProgressBar progressBar;
        int position;

        public ImageGetterAsyncTask(int position, String data, TextView textView, ProgressBar progressBar) {
            this.position = position;
            this.data = data;
            this.textView = textView;
            this.progressBar = progressBar;
        }

        /**
         * Runs on the main thread before the download, so the progress bar is shown while the
         * image loads.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Runs off the main thread. The drawable is sized to its intrinsic size times density,
         * minus 20px on each side longer than 20; a 300 by 200 image at density 2 becomes 600 by
         * 400 and gets bounds 580 by 380.
         */
        @Override
        protected Drawable doInBackground(String... params) {
            String mResolvedImgSrc = params[0];
            Drawable drawable = null;
            InputStream inputStream = null;
            try {
                // Opens the stream through Firebase Performance's URL helper so the request is
                // recorded by performance monitoring.
                inputStream = FirebasePerfUrlConnection.openStream(new URL(mResolvedImgSrc));
                drawable = Drawable.createFromStream(inputStream, "src name");
                float density = context.getResources().getDisplayMetrics().density;
                int width = (int) (drawable.getIntrinsicWidth() * density);
                int height = (int) (drawable.getIntrinsicHeight() * density);
                if (width > 20) {
                    width -= 20;
                }
                int left = 0;
                int top = 0;
                int right = width;
                int bottom = ((height > 20) ? height - 20 : height) * width / width;

                drawable.setBounds(left, top, right, bottom);
                // Stored under the resolved URL, the same key the image getter looks up, so the
                // next parse of this HTML finds the image at once.
                synchronized (hashMapImages) {
                    hashMapImages.put(mResolvedImgSrc, drawable);
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                synchronized (hashMapImages) {
                    hashMapImages.put(mResolvedImgSrc, null);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed whether decoding succeeded or threw, and a failure while
                // closing is only logged.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return drawable;
        }

        /**
         * Runs on the main thread; the progress bar is hidden even when the download failed.
         */
        @Override
        protected void onPostExecute(Drawable mDrawable) {
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
            // Re-renders only with a real drawable and only while the TextView is still mapped to
            // this task's position; if the holder was recycled for another row, its newer text is
            // left alone.
            if (mDrawable != null && Integer.valueOf(position).equals(answerTextPositions.get(textView))) {
                Spanned span_html = null;
                String html = this.data;
                textView.setTag("flagged");
                // A fresh getter is used so this image comes from the cache, while any other
                // images in the HTML that are still missing start their own downloads.
                Html.ImageGetter imgGetter = getImageHTML(html, position, textView, progressBar);
                html = html.replace("\\", "");
                span_html = Html.fromHtml(html, imgGetter, null);
                textView.setText(span_html);
            }
        }
    }

    /**
     * Looks up every question-card view once when the holder is created, so binding only sets
     * content and listeners.
     */
    public static class QuestionViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgvBack;
        private CircleImageView ivProfilePic;
        private CircleImageView ivNameInitial;
        private TextView tvName;
        private TextView tvTimeStamp;
        private TextView tvQuestion;
        private FeedImageView questionImage;
        private TextView tvQuestionMeta;
        private Button btnAnswerNow;
        private Button btnShare;
        private TextView tvOpenThread;
        private CardView cardViewQuestion;
        private ImageView ivExpertSeal;
        private ImageView ivFlag;
        private LinearLayout answerTimeLayout;
        private TextView answeredIn;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            imgvBack = (ImageView) itemView.findViewById(R.id.imgvBack);
            ivProfilePic = (CircleImageView) itemView.findViewById(R.id.ivProfilePic);
            ivNameInitial = (CircleImageView) itemView.findViewById(R.id.ivNameInitial);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvTimeStamp = (TextView) itemView.findViewById(R.id.tvTimeStamp);
            tvQuestion = (TextView) itemView.findViewById(R.id.tvQuestion);
            questionImage = (FeedImageView) itemView.findViewById(R.id.questionImage);
            tvQuestionMeta = (TextView) itemView.findViewById(R.id.tvQuestionMeta);
            btnAnswerNow = (Button) itemView.findViewById(R.id.btnAnswerNow);
            btnShare = (Button) itemView.findViewById(R.id.btnShare);
            tvOpenThread = (TextView) itemView.findViewById(R.id.tvOpenThread);
            cardViewQuestion = (CardView) itemView.findViewById(R.id.cardViewQuestion);
            ivExpertSeal = (ImageView) itemView.findViewById(R.id.ivExpertSeal);
            ivFlag = (ImageView) itemView.findViewById(R.id.ivFlag);
            answerTimeLayout = (LinearLayout) itemView.findViewById(R.id.answerTimeLayout);
            answeredIn = (TextView) itemView.findViewById(R.id.answeredIn);
        }
    }

    /**
     * Holds answer-card views; the item view itself serves as the clickable card.
     */
    public static class AnswerViewHolder extends RecyclerView.ViewHolder {
        private View cardView;
        private TextView tvName;
        private TextView tvTimeStamp;
        private CircleImageView ivProfilePic;
        private CircleImageView ivNameInitial;
        private TextView tvAnswer;
        private TextView tvAnswerMeta;
        private ProgressBar anserLoad_progressBar;
        private TextView btnUpVoteGrey;
        private TextView btnUpVoteGreen;
        private TextView btnDownVoteGrey;
        private TextView btnDownVoteRed;
        private LinearLayout llAnswerTitle;
        private TextView tvAnswerTitle;
        private View expert_indicator;
        private ImageView ivExpertSeal;
        private ImageView ivFlag;
        private ImageView ivReadMore;
        /**
         * Kept per holder so setAnswerData can remove the previous bind's layout listener before
         * adding a new one.
         */
        private ViewTreeObserver.OnGlobalLayoutListener answerLayoutListener;

        public AnswerViewHolder(View itemView) {
            super(itemView);
            cardView = itemView;
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvTimeStamp = (TextView) itemView.findViewById(R.id.tvTimeStamp);
            ivProfilePic = (CircleImageView) itemView.findViewById(R.id.ivProfilePic);
            ivNameInitial = (CircleImageView) itemView.findViewById(R.id.ivNameInitial);
            tvAnswer = (TextView) itemView.findViewById(R.id.tvAnswer);
            tvAnswerMeta = (TextView) itemView.findViewById(R.id.tvAnswerMeta);
            anserLoad_progressBar = (ProgressBar) itemView.findViewById(R.id.anserLoad_progressBar);
            btnUpVoteGrey = (TextView) itemView.findViewById(R.id.btnUpVoteGrey);
            btnUpVoteGreen = (TextView) itemView.findViewById(R.id.btnUpVoteGreen);
            btnDownVoteGrey = (TextView) itemView.findViewById(R.id.btnDownVoteGrey);
            btnDownVoteRed = (TextView) itemView.findViewById(R.id.btnDownVoteRed);
            llAnswerTitle = (LinearLayout) itemView.findViewById(R.id.llAnswerTitle);
            tvAnswerTitle = (TextView) itemView.findViewById(R.id.tvAnswerTitle);
            expert_indicator = itemView.findViewById(R.id.expert_indicator);
            ivExpertSeal = (ImageView) itemView.findViewById(R.id.ivExpertSeal);
            ivFlag = (ImageView) itemView.findViewById(R.id.ivFlag);
            ivReadMore = (ImageView) itemView.findViewById(R.id.ivReadMore);
        }
    }

    /**
     * Holds the popular-question views; the header row and its title use the llAnswerTitle and
     * tvSimilarQuesTitle ids from that layout.
     */
    public static class PopularQuestionItemViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvTimeStamp;
        public TextView tvQuestion;
        public FeedImageView questionImage;
        public TextView tvQuestionMeta;
        public Button btnAnswerNow;
        public Button btnShare;
        public CircleImageView ivProfilePic;
        public CircleImageView ivNameInitial;
        public LinearLayout ll_question_container;
        public View expert_indicator;
        public ImageView camera_icon;
        public RelativeLayout write_answer_layout;
        public LinearLayout llPopularQuesTitle;
        public TextView tvPopularQuesTitle;
        public ImageView ivExpertSeal;
        private CardView cvSimilarQCard;

        public PopularQuestionItemViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvTimeStamp = (TextView) itemView.findViewById(R.id.tvTimeStamp);
            tvQuestion = (TextView) itemView.findViewById(R.id.tvQuestion);
            tvQuestionMeta = (TextView) itemView.findViewById(R.id.tvQuestionMeta);
            write_answer_layout = (RelativeLayout) itemView.findViewById(R.id.write_answer_layout);
            btnAnswerNow = (Button) itemView.findViewById(R.id.btnAnswerNow);
            btnShare = (Button) itemView.findViewById(R.id.btnShare);
            camera_icon = (ImageView) itemView.findViewById(R.id.camera_icon);
            questionImage = (FeedImageView) itemView.findViewById(R.id.questionImage);
            ivProfilePic = (CircleImageView) itemView.findViewById(R.id.ivProfilePic);
            ivNameInitial = (CircleImageView) itemView.findViewById(R.id.ivNameInitial);
            ll_question_container = (LinearLayout) itemView.findViewById(R.id.ll_question_container);
            expert_indicator = itemView.findViewById(R.id.expert_indicator);
            ivExpertSeal = (ImageView) itemView.findViewById(R.id.ivExpertSeal);
            llPopularQuesTitle = (LinearLayout) itemView.findViewById(R.id.llAnswerTitle);
            tvPopularQuesTitle = (TextView) itemView.findViewById(R.id.tvSimilarQuesTitle);
            cvSimilarQCard = (CardView) itemView.findViewById(R.id.cvSimilarQCard);
        }
    }

    /**
     * Holds the add-answer prompt views; the item view itself is the card that opens the composer.
     */
    public static class AddAnswerViewHolder extends RecyclerView.ViewHolder {
        private View cardView;
        private TextView tvName;
        private TextView tvAnswerTitle;
        private CircleImageView ivProfilePic;
        private CircleImageView ivNameInitial;
        private LinearLayout llAnswerTitle;
        private Button btnAnswerNow;
        public RelativeLayout write_answer_layout;
        private ImageView camera_icon;

        public AddAnswerViewHolder(View itemView) {
            super(itemView);
            cardView = itemView;
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            ivProfilePic = (CircleImageView) itemView.findViewById(R.id.ivProfilePic);
            ivNameInitial = (CircleImageView) itemView.findViewById(R.id.ivNameInitial);
            llAnswerTitle = (LinearLayout) itemView.findViewById(R.id.llAnswerTitle);
            tvAnswerTitle = (TextView) itemView.findViewById(R.id.tvAnswerTitle);
            write_answer_layout = (RelativeLayout) itemView.findViewById(R.id.write_answer_layout);

            camera_icon = (ImageView) itemView.findViewById(R.id.camera_icon);
        }
    }
}
