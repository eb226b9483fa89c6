/*
 * Shows a chapter's videos as cards with a topic title, a description and a thumbnail, and reports
 * taps back by position through an OnItemSelected callback. Thumbnails come from a local file when
 * the app is offline. Otherwise they come from the shared in-memory bitmap cache, or from a
 * network load that fills that cache. refreshList swaps the whole list, while addItems sorts a new
 * batch by flow order and appends it.
 */
package com.quavodor.modules.content.controller.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.app_init_auth.model.data.ImageLoadResponse;
import com.quavodor.modules.content.model.data.OnItemSelected;
import com.quavodor.modules.dashboard.model.data.VideoData;
import com.quavodor.modules.offline.vendor.mnoffline.Quavodor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChapterVideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference: refreshList replaces it and addItems appends to it.
     */
    private ArrayList<VideoData> videoDataArrayList;
    private Context mContext;
    private OnItemSelected onItemSelected;

    public ChapterVideosAdapter(Context mContext, ArrayList<VideoData> videoDataArrayList, OnItemSelected onItemSelected) {
        this.mContext = mContext;
        this.videoDataArrayList = videoDataArrayList;
        this.onItemSelected = onItemSelected;
    }

    @Override
    public int getItemCount() {
        return videoDataArrayList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_cat_video, parent, false);
        return new CategorizedVideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        CategorizedVideoViewHolder videoViewHolder = (CategorizedVideoViewHolder) holder;
        // The listener captures the bind-time position, and onSelected receives that index into
        // the adapter's list.
        videoViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, taps do nothing.
                if (onItemSelected != null)
                    onItemSelected.onSelected(position);
            }
        });

        videoViewHolder.sloTitle.setText(videoDataArrayList.get(position).getSlo_title());
        videoViewHolder.description.setText(videoDataArrayList.get(position).getTitle());
        setThumbnail(videoViewHolder.thumbnail, videoDataArrayList.get(position).getThumbnail());

    }

    public static class CategorizedVideoViewHolder extends RecyclerView.ViewHolder {
        public final TextView description;
        public final ImageView thumbnail;
        public final TextView sloTitle;

        public CategorizedVideoViewHolder(View v) {
            super(v);
            description = (TextView) v.findViewById(R.id.description);
            thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
            sloTitle = (TextView) v.findViewById(R.id.sloTitle);
        }
    }

    /**
     * The tag records which thumbnail this view currently wants. When a recycled ImageView is
     * rebound to another video it gets a new tag, so a late network result for the old path fails
     * the equals check and is not drawn.
     */
    private void setThumbnail(final ImageView imageView, final String thumbnailPath) {
        imageView.setTag(R.id.thumbnail, thumbnailPath);
        if (Quavodor.getInstance().isOffline()) {
            // The offline path is the data path plus "/resources/images/videos/" plus the
            // thumbnail name, for example "abc.jpg" ends in "/resources/images/videos/abc.jpg".
            // decodeFile returns null when the file cannot be decoded, and that null is set on the
            // view.
            Bitmap b = BitmapFactory.decodeFile(Quavodor.getInstance().getADDATAPath() + "/resources/images/videos/" + thumbnailPath);
            imageView.setImageBitmap(b);
        } else if (QuavodorApplication.getInstance().getLruBitmapCache().getBitmap(thumbnailPath) == null) {
            QuavodorApplication.getInstance().loadImage(thumbnailPath, new ImageLoadResponse() {
                @Override
                public void onLoaded(Bitmap bitmapTop) {
                    if (imageView != null) {
                        if (thumbnailPath.equals(imageView.getTag(R.id.thumbnail))) {
                            imageView.setImageBitmap(bitmapTop);
                        }
                        // The bitmap is cached even when the view has moved on, so the next bind
                        // of that path is a cache hit.
                        QuavodorApplication.getInstance().getLruBitmapCache().putBitmap(thumbnailPath, bitmapTop);
                    }
                }
            });
        } else {
            // On a cache hit the bitmap is drawn at once, so no tag check is needed.
            imageView.setImageBitmap(QuavodorApplication.getInstance().getLruBitmapCache().getBitmap(thumbnailPath));
        }
    }

    public void refreshList(ArrayList<VideoData> videosArrayList) {
        // The caller's list now backs the adapter directly.
        this.videoDataArrayList = videosArrayList;
        notifyDataSetChanged();
    }

    public void addItems(List<VideoData> postItems) {
        //sort videos by their flow order
        Collections.sort(postItems, new Comparator<VideoData>() {
            @Override
            public int compare(VideoData videoData1,
                               VideoData videoData2) {
                return videoData1.getVideo_flow() - videoData2.getVideo_flow();
            }
        });
        videoDataArrayList.addAll(postItems);
        notifyDataSetChanged();
    }

}
