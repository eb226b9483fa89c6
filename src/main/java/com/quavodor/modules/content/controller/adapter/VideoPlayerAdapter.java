/*
 * Drives a video player screen's mixed list, where each VideoData's item type picks the row: 0 a
 * video entry, 1 the description with voting, 2 and 3 section titles, 4 a blank row. Tapping a
 * video row sends its position to OnItemSelected. The description's vote icons send 1 (up) or 0
 * (down) to FeedbackListener. Thumbnails come from offline storage, then the in-memory LRU cache,
 * then the network. addItem, replaceItems and clear change the same list object that the
 * constructor received and getVideoDataArrayList returns.
 */
package com.quavodor.modules.content.controller.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.app_init_auth.model.data.ImageLoadResponse;
import com.quavodor.modules.content.model.data.FeedbackListener;
import com.quavodor.modules.content.model.data.OnItemSelected;
import com.quavodor.modules.dashboard.model.data.VideoData;
import com.quavodor.modules.offline.vendor.mnoffline.Quavodor;

import java.io.File;
import java.util.ArrayList;

public class VideoPlayerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private Context mContext;
	private ArrayList<VideoData> videoDataArrayList;
	private final OnItemSelected onItemSelected;
	private FeedbackListener feedbackListener;




	public VideoPlayerAdapter(Context context, ArrayList<VideoData> datas, OnItemSelected onItemSelected, FeedbackListener feedbackListener) {
		this.mContext = context;
		this.videoDataArrayList = datas;
		this.onItemSelected = onItemSelected;
		this.feedbackListener= feedbackListener;
	}

	@Override
	public int getItemCount() {
		return videoDataArrayList.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		View itemView;
		// view types: 0 video, 1 description, 2 up next title, 3 more title, 4 blank
		switch (viewType) {
			case 0:
				itemView = LayoutInflater.from(mContext).inflate(R.layout.item_cat_video, parent, false);
				holder = new CategorizedVideoViewHolder(itemView);
				break;

			case 1:
				itemView = LayoutInflater.from(mContext).inflate(R.layout.video_detail_layout, parent, false);
				holder = new DescriptionViewHolder(itemView);
				break;

			case 2:
				itemView = LayoutInflater.from(mContext).inflate(R.layout.up_next , parent , false);
				holder = new UpNext (itemView);
				break;

			case 3:
				itemView = LayoutInflater.from(mContext).inflate(R.layout.more , parent , false);
				holder = new More (itemView);
				break;
			// The blank row has no views to bind, so it reuses the plain More holder.
			case 4:
				itemView = LayoutInflater.from(mContext).inflate(R.layout.blank, parent, false);
				holder = new More(itemView);
				break;
		}
		return holder;
	}
	@Override
	public int getItemViewType(int position) {
		// The item's own type drives both onCreateViewHolder and onBindViewHolder, so the data
		// list alone decides the layout.
		return videoDataArrayList.get(position).getItemType();
	}
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		switch (getItemViewType(position)) {
			case 0:

				final CategorizedVideoViewHolder videosViewHolder = (CategorizedVideoViewHolder) holder;
				// The listener captures the position at bind time. If items are inserted before
				// this row without a rebind, a tap reports the old index.
				videosViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view)
					{
						if(onItemSelected != null)
						onItemSelected.onSelected(position);
					}
				});


				videosViewHolder.sloTitle.setText(videoDataArrayList.get(position).getSlo_title());
				videosViewHolder.description.setText(videoDataArrayList.get(position).getTitle());
				setThumbnail(videosViewHolder.thumbnail, videoDataArrayList.get(position).getThumbnail());

				videosViewHolder.itemView.setVisibility(View.VISIBLE);
				break;


			case 1:
				DescriptionViewHolder descriptionViewHolder = (DescriptionViewHolder) holder;
				if(videoDataArrayList != null && videoDataArrayList.get(position) != null) {

					if(videoDataArrayList.get(position).getTitle() != null)
					descriptionViewHolder.title.setText(Html.fromHtml(videoDataArrayList.get(position).getTitle()));

					// "1" tints up-vote as active and down-vote grey, and "0" does the reverse.
					// Any other non-empty value greys both. A null or empty value leaves both
					// filters as they are.
					if(videoDataArrayList.get(position).getIsVote() != null && !videoDataArrayList.get(position).getIsVote().isEmpty()) {
						if(videoDataArrayList.get(position).getIsVote().equals("1"))
						{
							descriptionViewHolder.upVote.setColorFilter(ContextCompat.getColor(mContext, R.color.color_primary_dark), PorterDuff.Mode.MULTIPLY);
						}
						else
						{
							descriptionViewHolder.upVote.setColorFilter(ContextCompat.getColor(mContext, R.color.gray_2), PorterDuff.Mode.MULTIPLY);
						}
						if(videoDataArrayList.get(position).getIsVote().equals("0"))
						{
							descriptionViewHolder.downVote.setColorFilter(ContextCompat.getColor(mContext, R.color.color_primary_dark), PorterDuff.Mode.MULTIPLY);
						}
						else {
							descriptionViewHolder.downVote.setColorFilter(ContextCompat.getColor(mContext, R.color.gray_2), PorterDuff.Mode.MULTIPLY);
						}

					}
				}

				descriptionViewHolder.downVote.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(feedbackListener != null)
							feedbackListener.vote(0);
					}
				});
				descriptionViewHolder.upVote.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					if(feedbackListener != null)
						feedbackListener.vote(1);
					}
				});


				break;

			// Title rows have static layouts with nothing to bind.
			case 2:
				UpNext upNext = (UpNext) holder;
				break;
			case 3:
				More more = (More) holder;
				break;

			case 4:
				More blank = (More) holder;
				break;
		}
	}

	/**
	 * Builds the local path from the offline data directory plus the thumbnail name. The view is
	 * tagged with the URL before any work, so a late network result can check that the view still
	 * shows the same item.
	 */
	private void setThumbnail(final ImageView imageView, final String thumbnailUrl) {
		String thumbnailDir = Quavodor.getInstance().getADDATAPath() + "/resources/images/videos/";
		String filename = thumbnailDir + thumbnailUrl;
		imageView.setTag(R.id.thumbnail, thumbnailUrl);
		if (Quavodor.getInstance().isOffline() && new File(filename).exists()) {
			imageView.setImageBitmap(BitmapFactory.decodeFile(filename));
		} else if (QuavodorApplication.getInstance().getLruBitmapCache().getBitmap(thumbnailUrl) == null) {
			QuavodorApplication.getInstance().loadImage(thumbnailUrl, new ImageLoadResponse() {
				@Override
				public void onLoaded(Bitmap bitmap) {

					if (imageView != null) {
						// Example: the row is recycled for URL B before A finishes loading. The
						// tag is now B, so A's bitmap is not shown, but it is still cached for
						// later.
						if (thumbnailUrl.equals(imageView.getTag(R.id.thumbnail))) {
							imageView.setImageBitmap(bitmap);
						}
						QuavodorApplication.getInstance().getLruBitmapCache().putBitmap(thumbnailUrl, bitmap);
					}
				}
			});
		} else {
			// A cache hit is set right away, with no network request.
			imageView.setImageBitmap(QuavodorApplication.getInstance().getLruBitmapCache().getBitmap(thumbnailUrl));
		}
	}

	public void addItem(int position, VideoData videoData)
	{

		// A position equal to the size appends to the end; larger positions are ignored without
		// error.
		if (position <= videoDataArrayList.size()) {
			videoDataArrayList.add(position, videoData);
			notifyDataSetChanged();
		}
	}


	public void replaceItems(ArrayList<VideoData> datas)
	{
		// This clears the caller's original list too, since the adapter holds that same reference.
		videoDataArrayList.clear();
		videoDataArrayList.addAll(datas);
		notifyDataSetChanged();


	}




	/**
	 * Returns the live list, so changes made through it need a notify call to show.
	 */
	public ArrayList<VideoData> getVideoDataArrayList()
	{
		return videoDataArrayList;
	}

	/**
	 * Holds the title and the two vote icons for the description row (type 1).
	 */
	public static class DescriptionViewHolder extends RecyclerView.ViewHolder
	{
		public final TextView title;
		public ImageView downVote, upVote;

		public DescriptionViewHolder(View view) {
			super(view);
			title = (TextView) view.findViewById(R.id.title);
			downVote = (ImageView) view.findViewById(R.id.downVote);
			upVote = (ImageView) view.findViewById(R.id.upVote);
		}
	}

	/**
	 * Holds the SLO title, description and thumbnail for a video row (type 0).
	 */
	public static class CategorizedVideoViewHolder extends RecyclerView.ViewHolder
	{
		public final TextView sloTitle, description;
		public final ImageView thumbnail;

		public CategorizedVideoViewHolder(View view) {
			super(view);
			sloTitle = (TextView) view.findViewById(R.id.sloTitle);
			description = (TextView) view.findViewById(R.id.description);
			thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
		}
	}

	/**
	 * Clears the shared list and refreshes, leaving getItemCount at 0.
	 */
	public void clear()
	{
		videoDataArrayList.clear();
		notifyDataSetChanged();
	}

	/**
	 * A holder with no views, used for the "more" title and the blank rows.
	 */
	public static class More extends RecyclerView.ViewHolder {
		public More(View v) {
			super(v);
		}
	}

	/**
	 * A holder with no views for the "up next" title row.
	 */
	public static class UpNext extends RecyclerView.ViewHolder {
		public UpNext(View v) {
			super(v);
		}
	}
}
