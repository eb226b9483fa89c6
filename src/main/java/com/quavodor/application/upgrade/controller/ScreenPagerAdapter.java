/*
 * Supplies a ViewPager with image pages built from the URL list in an AppVersionStatusData. The
 * URLs are copied once in the constructor, so later changes to the data do not alter the page
 * count. The pager creates each page on demand in instantiateItem and removes it in destroyItem.
 */
package com.quavodor.application.upgrade.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.upgrade.model.data.AppVersionStatusData;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per image URL of the version/advert data. Null data, or data without images, gives no
 * pages.
 */
public class ScreenPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<String> imageUrls = new ArrayList<>();

    public ScreenPagerAdapter(Context context, AppVersionStatusData appVersionStatusData) {
        this.context = context;
        // Only a List payload is read; any other data type gives zero pages. Null entries are
        // skipped, so a list of three with one null yields two pages.
        if (appVersionStatusData != null && appVersionStatusData.getData() instanceof List) {
            for (Object url : (List<?>) appVersionStatusData.getData()) {
                if (url != null) {
                    imageUrls.add(url.toString());
                }
            }
        }
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        NetworkImageView imageView = new NetworkImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The image comes through the application's shared ImageLoader.
        imageView.setImageUrl(imageUrls.get(position), QuavodorApplication.getInstance().getImageLoader());
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view returned by instantiateItem, so this cast holds.
        container.removeView((View) object);
    }
}
