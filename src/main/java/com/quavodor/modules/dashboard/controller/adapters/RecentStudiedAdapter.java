/*
 * Lists recently studied items as cards showing a title, a subtitle and a thumbnail. A tap passes
 * the item to QuickLinkManager.redirect and tracks an event. The thumbnail comes either from the
 * network, through a NetworkImageView with the shared image loader, or from a local file through a
 * plain ImageView. Each bind that picks a source shows that view and hides the other one.
 */
package com.quavodor.modules.dashboard.controller.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.offline.vendor.mnoffline.Quavodor;
import com.quavodor.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.modules.quicklinks.model.manager.QuickLinkManager;

import java.util.ArrayList;

public class RecentStudiedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<QuickLinkData> quickLinkDataArrayList;
    /**
     * The application-wide image loader, used only for network thumbnails.
     */
    ImageLoader imageLoader = QuavodorApplication.getInstance().getImageLoader();

    public RecentStudiedAdapter(Context context, ArrayList<QuickLinkData> quickLinkDataArrayList) {
        this.context = context;
        this.quickLinkDataArrayList = quickLinkDataArrayList;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public TextView tvSubTitle;
        public NetworkImageView ivThumb;
        public CardView cardView;
        public ImageView ivThumbOffline;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvSubTitle = itemView.findViewById(R.id.tvSubTitle);
            ivThumb = itemView.findViewById(R.id.ivThumb);
            cardView = itemView.findViewById(R.id.container);
            ivThumbOffline = itemView.findViewById(R.id.ivThumbOffline);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.e_recent_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder mHolder, int position) {
        final ViewHolder holder = (ViewHolder) mHolder;
        // getItem does not check bounds, so the position must come from a range no larger than
        // getItemCount.
        final QuickLinkData quickLinkData = getItem(position);

        holder.tvTitle.setText(quickLinkData.getTitle());
        // getSubTitle prefers the item's own subtitle and falls back to a label based on content
        // type.
        holder.tvSubTitle.setText(getSubTitle(quickLinkData));

        // The default image shows while a network load is in progress or when no URL is set.
        holder.ivThumb.setDefaultImageResId(R.drawable.fallback_gradeint);
        if (!TextUtils.isEmpty(quickLinkData.getImageUrl())) {

            /*
             * If online with an http url, load the thumbnail from the network;
             * otherwise, when offline, decode it from the locally stored path.
             */
            if (!AppUtils.isInternetConnected(context) || !quickLinkData.getImageUrl().contains("http")) {
                // The local branch is taken when there is no connection or when the URL has no
                // "http" in it. A URL without "http" goes this way even when the device is online.
                // If the app is not in offline mode, this branch changes nothing, and both views
                // keep whatever state the recycled holder had.
                if (Quavodor.getInstance().isOffline()) {
                    // The image URL is treated as a local file path here.
                    holder.ivThumbOffline.setImageBitmap(BitmapFactory.decodeFile(quickLinkData.getImageUrl()));
                    holder.ivThumbOffline.setVisibility(View.VISIBLE);
                    holder.ivThumb.setVisibility(View.GONE);
                }

            } else {
                holder.ivThumb.setImageUrl(quickLinkData.getImageUrl(), imageLoader);
                holder.ivThumb.setVisibility(View.VISIBLE);
                holder.ivThumbOffline.setVisibility(View.GONE);
            }

        } else {
            // Passing null clears any earlier request on this view, so the default image shows.
            holder.ivThumb.setImageUrl(null, imageLoader);
            holder.ivThumb.setVisibility(View.VISIBLE);
            holder.ivThumbOffline.setVisibility(View.GONE);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redirection happens before the tracking event is sent.
                new QuickLinkManager().redirect(context, quickLinkData);
                AppUtils.trackWebEngageEvent("SS_Recently_Studied");
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list counts as zero rows.
        return (quickLinkDataArrayList == null || quickLinkDataArrayList.isEmpty()) ? 0 : quickLinkDataArrayList.size();
    }

    private QuickLinkData getItem(int position) {
        return quickLinkDataArrayList.get(position);
    }

    /**
     * A non-null subtitle, even an empty one, wins over the type label. With no subtitle, content
     * type 2 gives "NCERT Solutions", and a type outside 0 to 4, such as 7, gives "Recently
     * Studied".
     */
    private String getSubTitle(QuickLinkData quickLinkData) {
        if (quickLinkData.getSubTitle() != null) {
            return quickLinkData.getSubTitle();
        } else {
            int type = quickLinkData.getContentType();
            switch (type) {
                case 0:
                    return "Study Material";
                case 1:
                    return "Chapter Tests";
                case 2:
                    return "NCERT Solutions";
                case 3:
                    return "Revision Notes";
                case 4:
                    return "Textbook Solutions";
                default:
                    return "Recently Studied";
            }
        }
    }

}
