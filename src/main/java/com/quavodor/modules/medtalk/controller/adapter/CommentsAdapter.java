/*
 * Displays a list of comments, one row each, showing the commenter's name, the comment text, how
 * long ago it was posted and a round profile thumbnail. The list handed to the constructor is kept
 * and changed in place by addItem, addComment and clear, and each of them refreshes the whole list
 * afterwards. Thumbnails come from the application-wide LRU bitmap cache. On a cache miss the row
 * shows the profile placeholder while the image loads in the background, and the loaded bitmap is
 * applied only if the row still expects that same path.
 */
package com.quavodor.modules.medtalk.controller.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.widgets.CircleImageView;
import com.quavodor.modules.app_init_auth.model.data.ImageLoadResponse;
import com.quavodor.modules.medtalk.model.data.CommentData;

import java.util.List;
import java.util.Objects;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Stored by reference without copying, so the caller's list and this adapter see the same
     * additions and removals.
     */
    private List<CommentData> commentsDataList;

    public CommentsAdapter(Context context, List<CommentData> commentsDataList) {
        this.context = context;
        this.commentsDataList = commentsDataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.med_talk_comment_item, parent, false);
        return new ViewHolderForFeed(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CommentData commentsData = commentsDataList.get(position);
        final ViewHolderForFeed viewHolderForFeed = (ViewHolderForFeed) holder;

        viewHolderForFeed.userName.setText(commentsData.getName());
        viewHolderForFeed.story.setText(commentsData.getComment());
        // If formatting the relative time throws, the label is blanked rather than left alone, so
        // a recycled row never keeps the time of the comment it showed before.
        try {
            viewHolderForFeed.created.setText(CommonUtils.getAskedQuestionTimeInteval
                    (commentsData.getCreated()));
        } catch (Exception e) {
            viewHolderForFeed.created.setText("");
            e.printStackTrace();
        }
        
        setThumbnail(viewHolderForFeed.userImage,commentsData.getUserImage());
    }

    @Override
    public int getItemCount() {
        return commentsDataList.size();
    }

    /**
     * Appends a whole batch and then redraws every row, not just the new range.
     */
    public void addItem(List<CommentData> commentsData) {
        commentsDataList.addAll(commentsData);
        notifyDataSetChanged();
    }

    public void addComment(CommentData commentsData) {
        commentsDataList.add(commentsData);
        notifyDataSetChanged();
    }

    public void clear() {
        commentsDataList.clear();
        notifyDataSetChanged();
    }

    /**
     * Looks up each child view once per inflated row, so rebinding a recycled row does no further
     * lookups.
     */
    class ViewHolderForFeed extends RecyclerView.ViewHolder {

        public CircleImageView userImage;
        public TextView userName;
        public TextView story;
        public TextView created;

        public ViewHolderForFeed(View itemView) {
            super(itemView);

            userName = itemView.findViewById(R.id.userName);
            story = itemView.findViewById(R.id.story);
            userImage = itemView.findViewById(R.id.userImage);
            created = itemView.findViewById(R.id.created);
        }
    }

    private void setThumbnail(final ImageView imageView, final String thumbnailPath) {
        // The tag, stored under the userImage id, records which path this view currently expects;
        // the load callback compares against it before drawing.
        imageView.setTag(R.id.userImage, thumbnailPath);
        // On a cache hit the bitmap is set at once. On a miss the profile placeholder is shown
        // first, so a recycled row does not show the previous user's face while loading.
        if (QuavodorApplication.getInstance().getLruBitmapCache().getBitmap(thumbnailPath) == null) {
            imageView.setImageResource(R.drawable.profile);
            QuavodorApplication.getInstance().loadImage(thumbnailPath, new ImageLoadResponse() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    if (imageView != null) {
                        // Example: a row is bound to path A and recycled to path B before A
                        // arrives; the tag is now B, so A's bitmap is not drawn into that row.
                        if (Objects.equals(thumbnailPath, imageView.getTag(R.id.userImage))) {
                            imageView.setImageBitmap(bitmap);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                        // The bitmap is cached even when the row has moved on, so the next bind
                        // for that path is a cache hit.
                        QuavodorApplication.getInstance().getLruBitmapCache().putBitmap(thumbnailPath, bitmap);
                    }
                }
            });

        } else {
            imageView.setImageBitmap(
                    QuavodorApplication.getInstance().getLruBitmapCache().getBitmap(thumbnailPath));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

}
