/*
 * Feeds a school discussion list with three kinds of row, chosen from the entries of one question
 * list. A null entry becomes a progress spinner, an entry with card type 1 becomes the prompt to
 * post, and any other entry becomes a question card. Question cards look up their author in the
 * user map taken from the comment-list data and forward taps to an ItemClickEvents listener, which
 * opens comments or marks the question offensive. When the adapter is built inside
 * DashboardActivity with a linear layout manager, a scroll listener asks for the next page through
 * OnLoadMoreListener. It then waits for setLoaded before asking again.
 */
package com.quavodor.modules.school_talk.controller.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.utilities.MLog;
import com.quavodor.application.widgets.CircleImageView;
import com.quavodor.modules.ana.controller.OnLoadMoreListener;
import com.quavodor.modules.ana.utils.EllipsizingTextView;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.school_talk.controller.activities.PostToSchool;
import com.quavodor.modules.school_talk.model.data.SchoolTalkCommentListData;
import com.quavodor.modules.school_talk.model.data.SchoolTalkQuestionData;
import com.quavodor.modules.school_talk.model.data.UserData;

import java.util.HashMap;
import java.util.List;

public class SchoolTalkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Values returned by getItemViewType. onCreateViewHolder builds a progress row for any value
     * other than 1 or 2, which is how -1 is handled.
     */
    public final static int QUESTION_CARD_VIEW = 2;
    public final static int POST_YOUR_QUESTION_CARD_VIEW = 1;
    private final int LOAD_MORE_CARD_VIEW = -1;
    private Context context;
    SchoolTalkCommentListData commentListData;
    private List<SchoolTalkQuestionData> questionDataList;
    /**
     * The constructor replaces this with the map from commentListData, keyed by user id;
     * setCommentListData does not update it.
     */
    private HashMap<Integer, UserData> userDataHashMap = new HashMap<Integer, UserData>();
    private ImageLoader imageLoader;
    private int totalItemCount, lastVisibleItem;
    /**
     * True from the moment a load is requested until setLoaded is called, so a burst of scroll
     * events triggers at most one onLoadMore.
     */
    private boolean loading = false;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Must be set through setItemClickEvents before a question card is tapped, because every card
     * listener calls it without a null check.
     */
    ItemClickEvents itemClickEvents;

    /**
     * commentListData must be non-null, since its user map is read at once. The scroll listener is
     * attached only when the RecyclerView already has a LinearLayoutManager and the context is a
     * DashboardActivity. Anywhere else, this adapter never starts paging.
     */
    public SchoolTalkAdapter(Context context, SchoolTalkCommentListData commentListData, final List<SchoolTalkQuestionData> questionDataList, RecyclerView recyclerView) {
        imageLoader = QuavodorApplication.getInstance().getImageLoader();
        this.questionDataList = questionDataList;
        this.context = context;
        this.commentListData = commentListData;
        userDataHashMap = commentListData.getUserData();
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (context instanceof DashboardActivity) {
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                        // Asks for more when the last visible row is within 15 of the end: with 40
                        // rows and row 25 last visible, 40 <= 40 triggers a load, while with row
                        // 24 last visible, 40 <= 39 does not.
                        if (!loading
                                && totalItemCount <= (lastVisibleItem + 15)) {
                            MLog.e("totalItemcount---lastVisibleItem", totalItemCount + "----" + lastVisibleItem);
                            // Set before the listener is called, and set even when no listener is
                            // registered, in which case paging stays blocked until setLoaded is
                            // called.
                            loading = true;
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                        }
                    }
                });
            }
        }
    }

    public SchoolTalkCommentListData getCommentListData() {
        return commentListData;
    }

    public void setCommentListData(SchoolTalkCommentListData commentListData) {
        this.commentListData = commentListData;
    }

    public List<SchoolTalkQuestionData> getQuestionDataList() {
        return questionDataList;
    }

    /**
     * Swaps the backing list without notifying, so the caller must call a notify method for the
     * change to show.
     */
    public void setQuestionDataList(List<SchoolTalkQuestionData> questionDataList) {
        this.questionDataList = questionDataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        if (viewType == QUESTION_CARD_VIEW) {
            view = LayoutInflater.from(context).inflate(R.layout.school_talk_listview, parent, false);
            viewHolder = new SchoolTalkViewHolder(view);
        } else if (viewType == POST_YOUR_QUESTION_CARD_VIEW) {
            view = LayoutInflater.from(context).inflate(R.layout.post_status_card, parent, false);
            viewHolder = new PostStatusViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            viewHolder = new ProgressViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return questionDataList.size();
    }

    /**
     * A null entry is the marker for the load-more spinner row; any non-null entry other than card
     * type 1 becomes a question card.
     */
    @Override
    public int getItemViewType(int position) {
        if (questionDataList.get(position) != null) {
            if (questionDataList.get(position).getCardType() == 1) {
                return POST_YOUR_QUESTION_CARD_VIEW;
            } else {
                return QUESTION_CARD_VIEW;
            }
        } else {
            return LOAD_MORE_CARD_VIEW;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof SchoolTalkViewHolder) {
            onBindPostCardViewHolder(viewHolder, position);
        } else if (viewHolder instanceof PostStatusViewHolder) {
            onBindPostStatusViewHolder(viewHolder, position);
        } else {
            // Tints the spinner's indeterminate drawable on each bind by multiplying it with the
            // primary colour.
            ProgressViewHolder holder = (ProgressViewHolder) viewHolder;
            holder.progressBar.setIndeterminate(true);
            holder.progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.color_primary),
                    PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * The user's own avatar is set only when profile data exists and has a non-empty original
     * image URL; otherwise the view keeps whatever it already showed. Tapping the header opens
     * PostToSchool with the isSchoolTalk extra set to true.
     */
    private void onBindPostStatusViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        PostStatusViewHolder holder = (PostStatusViewHolder) viewHolder;
        holder.llattachment.setVisibility(View.GONE);
        String imageUrl = null;
        if (QuavodorApplication.getInstance().getNewProfileData() != null) {
            imageUrl = QuavodorApplication.getInstance().getNewProfileData().getUserImageUrlOriginal();
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            holder.UserImage.setImageUrl(imageUrl, QuavodorApplication.getInstance().getImageLoader());
        }
        holder.tvPostStatus.setHint("Post something cool...");
        holder.tvPostStatus.setHintTextColor(context.getResources().getColor(R.color.edit_text_hint_color));
        holder.header1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PostToSchool.class);
                intent.putExtra("isSchoolTalk", true);
                context.startActivity(intent);
            }
        });
    }

    private void onBindPostCardViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        SchoolTalkViewHolder holder = (SchoolTalkViewHolder) viewHolder;
        final SchoolTalkQuestionData questionData = questionDataList.get(position);
        // The question body arrives as HTML and is rendered as styled text.
        holder.content.setText(Html.fromHtml(questionData.getHtml()));

        UserData userData = userDataHashMap.get(questionData.getUserId());
        // An author missing from the map gives an empty bold name instead of an error.
        String text = "Posted by " + "<b>" + (userData != null ? userData.getFullName() : "") + "</b>";
        holder.tvPostedQuesUser.setText(Html.fromHtml(text));
        holder.tvPostedQuesdate.setText(questionData.getLastAskedTimeInWords());
        holder.comment_count.setText(questionData.getNoOfAnswers() + "");

        // Visibility is reset before the checks because holders are recycled, so a card that hid
        // the school line must show it again.
        holder.tvPostedQuesUserschoolname.setVisibility(View.VISIBLE);
        if (userData == null) {
            holder.tvPostedQuesUserschoolname.setVisibility(View.GONE);
        } else if (userData.getUserType() == 6) {
            holder.tvPostedQuesUserschoolname.setText("Quavodor Expert");
        } else {
            if (userData.getSchoolName().length() == 0) {
                holder.tvPostedQuesUserschoolname.setVisibility(View.GONE);
            } else {
                holder.tvPostedQuesUserschoolname.setText(userData.getSchoolName());
            }
        }

        // An empty attempt string shows the plain flag; any other value, including "0", shows the
        // red flag.
        if (questionData.getNoOfInAppAttempt().equals("")) {
            holder.ivFlag.setImageResource(R.drawable.flag);
        } else {
            holder.ivFlag.setImageResource(R.drawable.red_flag);
        }

        if (userData != null && userData.getProfileImageLink() != null) {
            holder.ivPostedQues.setImageUrl(userData.getProfileImageLink(), imageLoader);
        } else {
            // Passing null clears the image that a recycled holder may still show.
            holder.ivPostedQues.setImageUrl(null, imageLoader);
        }
        // An empty listener still makes the avatar clickable, so taps on it are consumed there and
        // do nothing.
        holder.ivPostedQues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The card body, the comment count and the comment icon all open the comment screen with
        // the same question and the position captured at bind time.
        holder.rlCardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickEvents.openCommentActivity(questionData, position);
            }
        });
        holder.comment_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickEvents.openCommentActivity(questionData, position);
            }
        });
        holder.ivComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickEvents.openCommentActivity(questionData, position);
            }
        });
        // Tapping the flag forwards the question and its bound position to onMarkOffensive.
        holder.ivFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickEvents.onMarkOffensive(questionData, position);
            }
        });
    }

    /**
     * Looks up every view of a question card once per holder, so rebinding only sets values and
     * listeners.
     */
    private class SchoolTalkViewHolder extends RecyclerView.ViewHolder {
        public TextView tvPostedQuesUserschoolname, comment_count;
        public EllipsizingTextView content;
        public TextView tvPostedQuesUser;
        public ImageView ivComment, ivFlag;
        public TextView tvPostedQuesdate;
        public CircleImageView ivPostedQues;
        public RelativeLayout rlCardview;

        public SchoolTalkViewHolder(View itemView) {
            super(itemView);
            tvPostedQuesUserschoolname = (TextView) itemView.findViewById(R.id.tvPostedQuesUserschoolname);
            comment_count = (TextView) itemView.findViewById(R.id.tv_comment_feed);
            ivComment = (ImageView) itemView.findViewById(R.id.ivComment);
            ivFlag = (ImageView) itemView.findViewById(R.id.ivFlag);
            content = (EllipsizingTextView) itemView.findViewById(R.id.content);
            tvPostedQuesUser = (TextView) itemView.findViewById(R.id.tvPostedQuesUser);
            tvPostedQuesdate = (TextView) itemView.findViewById(R.id.tvPostedQuesdate);
            ivPostedQues = (CircleImageView) itemView.findViewById(R.id.ivPostedQues);
            rlCardview = (RelativeLayout) itemView.findViewById(R.id.rlCardview);


        }

    }

    /**
     * Public and static, so it can be created without an adapter instance; it holds only the
     * spinner.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Holder for the prompt card, which shows the current user's avatar, the hint text and the
     * header that opens the posting screen.
     */
    private class PostStatusViewHolder extends RecyclerView.ViewHolder {
        CircleImageView UserImage;
        TextView tvPostStatus;
        RelativeLayout header1;
        LinearLayout llattachment;

        public PostStatusViewHolder(View itemView) {
            super(itemView);
            UserImage = (CircleImageView) itemView.findViewById(R.id.UserImage);
            tvPostStatus = (TextView) itemView.findViewById(R.id.tvPostStatus);
            header1 = (RelativeLayout) itemView.findViewById(R.id.header1);
            llattachment = (LinearLayout) itemView.findViewById(R.id.llattachment);
        }
    }

    /**
     * Called by the host after a page arrives, which lets the scroll listener trigger the next
     * request.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * Without a listener, the first scroll near the end still sets loading, and no page is
     * requested.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setItemClickEvents(ItemClickEvents itemClickEvents) {
        this.itemClickEvents = itemClickEvents;
    }

    /**
     * Implemented by the host. Both methods receive the question and the adapter position captured
     * when the card was bound.
     */
    public interface ItemClickEvents {
        void openCommentActivity(SchoolTalkQuestionData question, int position);

        void onMarkOffensive(final SchoolTalkQuestionData questionData, final int position);
    }

    public interface DynamicHeight {
        public void HeightChange(int width, int height);
    }

}
