/*
 * Renders the dashboard's premium-service cards in a RecyclerView, each with a title and an icon
 * drawn over a three-colour gradient. The card's action string picks its look and where it leads:
 * "explore" opens ExploreOtherBatchesActivity and "1-1" opens Book1To1DoubtClassActivity, both
 * through BaseActivity.openActivity. Navigation therefore happens only when the adapter's context
 * is a BaseActivity. Any other action still shows the title but keeps the icon, background and
 * click listener a recycled holder already had.
 */
package com.quavodor.modules.premium_services.controller.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.modules.dashboard.model.data.PremiumServicesData;
import com.quavodor.modules.premium_services.controller.activities.Book1To1DoubtClassActivity;
import com.quavodor.modules.premium_services.controller.activities.ExploreOtherBatchesActivity;

import java.util.List;

public class DashboardPremiumServicesCardsAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder>{

    private Context context;
    private List<PremiumServicesData> cards;

    public DashboardPremiumServicesCardsAdapter(Context context, List<PremiumServicesData> cards) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_dashboard_premium_services, parent, false);
        return new DashboardPremiumServicesCardsAdapter.PremiumServicesCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        DashboardPremiumServicesCardsAdapter.PremiumServicesCardViewHolder cardHolder = (DashboardPremiumServicesCardsAdapter.PremiumServicesCardViewHolder
                ) holder;

        // Always true for a non-null element, so only a null entry is skipped.
        if (cards.get(position) instanceof PremiumServicesData) {
            PremiumServicesData mDashboardCardData = cards.get(position);

            cardHolder.tvTitle.setText(mDashboardCardData.getTitle());

            // The action must be non-null, since equals is called on it; matching is exact and
            // case-sensitive.
            if(mDashboardCardData.getAction().equals("explore")) {
                // Colours are #RRGGBB strings parsed on each bind; the first two stops are equal,
                // so the first half of the gradient is a flat colour.
                setGradient(cardHolder.icon, Color.parseColor("#00C99B"), Color.parseColor("#00C99B"), Color.parseColor("#01F4DE"));
                cardHolder.icon.setImageResource(R.drawable.ic_explore);
                // The context check runs at click time; with any other kind of Context the tap is
                // ignored.
                cardHolder.itemView.setOnClickListener(v -> {
                    if(context instanceof BaseActivity) {
                        ((BaseActivity)context).openActivity(ExploreOtherBatchesActivity.class);
                    }
                });

            } else if(mDashboardCardData.getAction().equals("1-1")) {
                setGradient(cardHolder.icon, Color.parseColor("#116DF4"), Color.parseColor("#0D8FF1"), Color.parseColor("#03DAF1"));
                cardHolder.icon.setImageResource(R.drawable.ic_book_1_to_1);
                cardHolder.itemView.setOnClickListener(v-> {
                    if(context instanceof BaseActivity) {
                        ((BaseActivity)context).openActivity(Book1To1DoubtClassActivity.class);
                    }
                });
            }
        }
    }

    /**
     * Creates a new GradientDrawable running from bottom-left to top-right through the three
     * colours at evenly spaced stops, and sets it as the view's background; setBackgroundDrawable
     * is the older name for setBackground.
     */
    private void setGradient(View mSubjectIconIv, int grad1, int grad2, int grad3) {
        GradientDrawable grad = new GradientDrawable(
                GradientDrawable.Orientation.BL_TR,
                new int[]{grad1, grad2, grad3});
        mSubjectIconIv.setBackgroundDrawable(grad);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return  (cards != null) ? cards.size() : 0;
    }

    private class PremiumServicesCardViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private ImageView icon;

        public PremiumServicesCardViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            icon = view.findViewById(R.id.icon);
        }
    }
}
