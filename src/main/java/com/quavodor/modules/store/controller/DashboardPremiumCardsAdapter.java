/*
 * Turns a list of PromotionalData into banner cards. onCreateViewHolder inflates one card layout,
 * onBindViewHolder loads the banner image and sets a click listener, and onBannerClicked does the
 * tracking and navigation on tap. The context passed in is used for both inflation and navigation.
 * Whether that context is a BaseActivity decides how analytics events are sent and how the link is
 * opened.
 */
package com.quavodor.modules.store.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.dashboard.model.data.PromotionalData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The "offers and more" row of the dashboard: one card per marketing banner from remote config.
 * A tap tracks the banner's campaign (when it has one) and opens its url.
 */
public class DashboardPremiumCardsAdapter extends RecyclerView.Adapter<DashboardPremiumCardsAdapter.PromotionalCardViewHolder> {

    private final Context context;
    /**
     * The caller's list is kept by reference, so changes to it show only after the adapter is
     * notified; a null list gives zero items, so no bind ever runs.
     */
    private final ArrayList<PromotionalData> promotionalDataList;

    public DashboardPremiumCardsAdapter(Context context, ArrayList<PromotionalData> promotionalDataList) {
        this.context = context;
        this.promotionalDataList = promotionalDataList;
    }

    @NonNull
    @Override
    public PromotionalCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_dashboard_promotional_card, parent, false);
        return new PromotionalCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PromotionalCardViewHolder holder, int position) {
        final PromotionalData promotionalData = promotionalDataList.get(position);
        if (!TextUtils.isEmpty(promotionalData.getImg())) {
            Picasso.get().load(promotionalData.getImg()).into(holder.ivBanner);
        } else {
            // Cleared because holders are recycled: without this, a card with no image would keep
            // the previous banner's picture.
            holder.ivBanner.setImageDrawable(null);
        }
        // Set on every bind so that a recycled card opens its current banner, not the one it
        // showed before.
        holder.itemView.setOnClickListener(v -> onBannerClicked(promotionalData));
    }

    private void onBannerClicked(PromotionalData promotionalData) {
        try {
            String campaignName = promotionalData.getCampaign_name();
            // Tracking runs before navigation and only when a campaign name is present; a banner
            // with a url but no campaign still opens.
            if (!TextUtils.isEmpty(campaignName)) {
                AppUtils.trackWebEngageEvent(campaignName);
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).sendFireBaseAnalyticsEvent(campaignName);
                }
            }
            String url = promotionalData.getUrl();
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).openActivity(intent);
                } else {
                    // Starting an activity from a context that is not an activity needs
                    // FLAG_ACTIVITY_NEW_TASK, or Android throws.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            // No app for the link: the tap does nothing.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public int getItemCount() {
        return promotionalDataList != null ? promotionalDataList.size() : 0;
    }

    static class PromotionalCardViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivBanner;

        PromotionalCardViewHolder(@NonNull View itemView) {
            super(itemView);
            ivBanner = itemView.findViewById(R.id.ivPromotionalBanner);
        }
    }
}
