/*
 * Shows popular videos as rows with title, subject and thumbnail. A tap sends a VIEW_VIDEO
 * tracking event and opens the single video player with the video's fields in a Bundle. Thumbnails
 * go through setThumbnail, which shares the application's LRU bitmap cache with other callers. It
 * also tags each view with its path, so that a load finishing late does not overwrite a row that
 * was recycled for another video. The context must be a BaseActivity for the click cast.
 */
package com.quavodor.modules.dashboard.controller.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.analytics.mn_analytics.InternalTrackingManager;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.app_init_auth.model.data.ImageLoadResponse;
import com.quavodor.modules.content.controller.activities.SingleVideoPlayerActivity;
import com.quavodor.modules.dashboard.model.data.VideoData;

import java.util.ArrayList;

public class PopularVideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * getItemCount calls size() on this list directly, so the adapter must be given a non-null
     * list.
     */
    ArrayList<VideoData> videoDataArrayList;


    public PopularVideosAdapter(Context context, ArrayList<VideoData> videoDataArrayList) {
        this.context = context;
        this.videoDataArrayList = videoDataArrayList;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView chapterNamePopularVideosTv;
        public TextView subjectNamePopularVideosTv;
        public ImageView popularVideosThumbIv;


        public ViewHolder(View itemView) {
            super(itemView);
            chapterNamePopularVideosTv = itemView.findViewById(R.id.chapterNamePopularVideosTv);
            subjectNamePopularVideosTv = itemView.findViewById(R.id.subjectNamePopularVideosTv);
            popularVideosThumbIv = itemView.findViewById(R.id.popularVideosThumbIv);

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_view_popular_videos_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder mHolder, int position) {
        final ViewHolder holder = (ViewHolder) mHolder;

        holder.chapterNamePopularVideosTv.setText(videoDataArrayList.get(position).getTitle());
        holder.subjectNamePopularVideosTv.setText(videoDataArrayList.get(position).getSubject_name());
        // The thumbnail path is stored as the view tag inside setThumbnail before any async load
        // starts.
        setThumbnail(holder.popularVideosThumbIv,videoDataArrayList.get(position).getThumbnail());

        // The handler reads the list at the position captured during this bind, not at the
        // holder's current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // parseInt with a default of 0 turns a missing or non-numeric id into 0, so the
                // event is still sent. For example, a video id of "abc" is tracked as 0.
                InternalTrackingManager.getInstance().
                        sendInternalTracking(
                                InternalTrackingManager.getInstance().getOTypeSpecificTrackingInstance("VIEW_VIDEO")
                                        .setVideoId(AppUtils.parseInt(videoDataArrayList.get(position).getVideo_id(), 0))
                                        .setSubjectId(AppUtils.parseInt(videoDataArrayList.get(position).getSubjectId() , 0))
                                        .setSloId(AppUtils.parseInt(videoDataArrayList.get(position).getSlo_id() , 0))
                                        .setFeatureId("F7"));

                // Every value in the Bundle is read from the same list index as the tracking
                // event, so both describe the same video.
                Bundle bundle = new Bundle();
                bundle.putString("VIDEO_PATH", videoDataArrayList.get(position).getFull_video_path());
                bundle.putString("VIDEO_TITLE", videoDataArrayList.get(position).getTitle());
                bundle.putString("VIDEO_ID",videoDataArrayList.get(position).getVideo_id());
                bundle.putString("SUBJECT_NAME",videoDataArrayList.get(position).getSubject_name());
                bundle.putString("SUBJECT_ID",videoDataArrayList.get(position).getSubjectId());
                bundle.putString("SLO_ID",videoDataArrayList.get(position).getSlo_id());

                ((BaseActivity) context).openActivity(SingleVideoPlayerActivity.class, bundle);
            }
        });

    }

    /**
     * Uses the shared LRU cache when it holds this path, and otherwise loads the image and caches
     * it when it arrives. A null path clears the view's image and returns early.
     */
    private void setThumbnail(ImageView imageView, String thumbnailPath) {
        // The tag is set before the null check, so a null path also replaces the old tag. A load
        // still pending for the old path then fails the match in onLoaded and is not shown here.
        imageView.setTag(thumbnailPath);
        if (thumbnailPath == null) {
            imageView.setImageDrawable(null);
            return;
        }

        // On a cache miss the load is asynchronous, and the view keeps its current image until
        // onLoaded runs.
        if (QuavodorApplication.getInstance().getLruBitmapCache().getBitmap(thumbnailPath) == null) {
            QuavodorApplication.getInstance().loadImage(thumbnailPath, new ImageLoadResponse() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    // The bitmap is set only if the view still shows this path, and is cached so
                    // the next bind for the same path is served from the cache.
                    if (imageView != null) {
                        if (thumbnailPath.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                        QuavodorApplication.getInstance().getLruBitmapCache().putBitmap(thumbnailPath, bitmap);
                    }
                }
            });
        } else {
            // On a cache hit the bitmap is set at once, with no network round trip.
            imageView.setImageBitmap(QuavodorApplication.getInstance().getLruBitmapCache().getBitmap(thumbnailPath));
        }
    }


    @Override
    public int getItemCount() {
        return  videoDataArrayList.size();
    }

}
