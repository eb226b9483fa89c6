/*
 * Shows a list of StoreBanner entries as pages, choosing a layout and fixed content from each
 * banner's integer type. getItemViewType reads the type from the list, onCreateViewHolder inflates
 * the plain or the discount layout for it, and onBindViewHolder fills in a fixed title and
 * drawable, or for a discount banner attaches a tap handler. That handler opens the phone dialer
 * with a support number taken from Firebase Remote Config, chosen by the user's subscription
 * status. The tap does something only when the adapter's Context is a BaseActivity.
 */
package com.quavodor.modules.store.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.modules.store.model.data.StoreBanner;

import java.util.List;

public class ViewPager2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Positions index straight into this list. A null list gives zero items.
     */
    private List<StoreBanner> storeBannerList;

    public ViewPager2Adapter(Context context, List<StoreBanner> storeBannerList) {
        this.context = context;
        this.storeBannerList = storeBannerList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // VIDEOS, MOCK_TEST and REVISION_NOTES share view_banner. DISCOUNT uses
        // view_banner_discount.
        switch (viewType) {
            case StoreBanner.BANNER_TYPE.VIDEOS:
            case StoreBanner.BANNER_TYPE.MOCK_TEST:
            case StoreBanner.BANNER_TYPE.REVISION_NOTES:
                viewHolder = new ViewPagerViewHolder(LayoutInflater.from(context).inflate(R.layout.view_banner, parent, false));
                break;
            case StoreBanner.BANNER_TYPE.DISCOUNT:
                viewHolder = new ViewPagerDiscountViewHolder(LayoutInflater.from(context).inflate(R.layout.view_banner_discount, parent, false));
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The banner object supplies only its type. Each type's title and image are fixed here.
        switch (getItemViewType(position)) {
            case StoreBanner.BANNER_TYPE.VIDEOS:
                ((ViewPagerViewHolder) holder).tv_title.setText("High quality videos");
                ((ViewPagerViewHolder) holder).iv_banner.setImageResource(R.drawable.slider_3);
                break;
            case StoreBanner.BANNER_TYPE.MOCK_TEST:
                ((ViewPagerViewHolder) holder).tv_title.setText("Mock tests");
                ((ViewPagerViewHolder) holder).iv_banner.setImageResource(R.drawable.slider_1);
                break;
            case StoreBanner.BANNER_TYPE.REVISION_NOTES:
                ((ViewPagerViewHolder) holder).tv_title.setText("Revision Notes");
                ((ViewPagerViewHolder) holder).iv_banner.setImageResource(R.drawable.slider_2);
                break;
            case StoreBanner.BANNER_TYPE.DISCOUNT:
                ((ViewPagerDiscountViewHolder) holder).root_layout.setOnClickListener(v -> {
                    if (context instanceof BaseActivity) {
                        String supportMobileNumber;
                        int subscriptionStatus = QuavodorApplication.getInstance().getNewProfileData().getSubscriptionStatus();

                        // Status 1 selects the "paid_user" key. Any other value, 0 included,
                        // selects "free_user".
                        if (subscriptionStatus == 1) {
                            supportMobileNumber = FirebaseRemoteConfig.getInstance().getString("paid_user");
                        } else {
                            supportMobileNumber = FirebaseRemoteConfig.getInstance().getString("free_user");
                        }

                        // ACTION_DIAL opens the dialer with the number filled in and leaves
                        // placing the call to the user.
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                        dialIntent.setData(Uri.parse("tel:" + supportMobileNumber));
                        ((BaseActivity) context).openActivity(dialIntent);
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no page is requested.
        return storeBannerList != null ? storeBannerList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Any exception here, such as a null list or an out-of-range position, is printed and -1
        // is returned. -1 matches no BANNER_TYPE case.
        try {
            return storeBannerList.get(position).bannerType;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Holder for the plain banner layout, whose title and image are set on each bind.
     */
    private static class ViewPagerViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_title;
        private final ImageView iv_banner;
        private final LinearLayout root_layout;

        public ViewPagerViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            iv_banner = itemView.findViewById(R.id.iv_banner);
            root_layout = itemView.findViewById(R.id.root_layout);
            // Replacing the layout params with MATCH_PARENT both ways makes the root fill the
            // whole page.
            root_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Holder for the discount layout. onBindViewHolder uses its root_layout as the tap target.
     */
    private static class ViewPagerDiscountViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_title;
        private final ImageView iv_banner;
        private final LinearLayout root_layout;

        public ViewPagerDiscountViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            iv_banner = itemView.findViewById(R.id.iv_banner);
            root_layout = itemView.findViewById(R.id.root_layout);
            root_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
