/*
 * Builds its whole layout in code: a black FrameLayout holding a ViewPager filled by
 * ImagePagerAdapter, with a counter TextView on top. onCreate reads the list and the start
 * position, leaves with a toast when the list is empty, then sets the adapter, a page listener
 * that refreshes the counter, and the start page. The adapter and showCounter both read imageUrls,
 * which is assigned only in onCreate.
 */
package com.quavodor.application.controller;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Full-screen viewer for the images in the "imageUrls" extra (URLs or file paths), opened at
 * "position" (default 0). Swiping moves between them; a counter shows where the user is.
 */
public class ImageViewerActivity extends BaseActivity {

    private ArrayList<String> imageUrls;
    private TextView tvCounter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        makeScreenFullScreen();
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        imageUrls = extras != null ? extras.getStringArrayList("imageUrls") : null;
        if (imageUrls == null || imageUrls.isEmpty()) {
            showShortToast("No image to show");
            finish();
            return;
        }
        // extras cannot be null here: a null bundle leaves imageUrls null, and the method has
        // already returned in that case.
        int position = extras.getInt("position", 0);
        // An out-of-range start falls back to the first image instead of failing; for example,
        // position 5 with three images opens image 1.
        if (position < 0 || position >= imageUrls.size()) {
            position = 0;
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        ViewPager viewPager = new ViewPager(this);
        // The framework saves and restores view state only for views with an id, and there is no
        // layout resource to supply one, so an id is generated.
        viewPager.setId(View.generateViewId());
        root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        tvCounter = new TextView(this);
        tvCounter.setTextColor(Color.WHITE);
        // Converts 12dp to pixels; on a screen with density 3.0 this is 36 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        tvCounter.setPadding(padding, padding, padding, padding);
        FrameLayout.LayoutParams counterParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        counterParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        root.addView(tvCounter, counterParams);
        setContentView(root);

        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                showCounter(page);
            }
        });
        // When the start is page 0, the pager is already there and reports no page change, so the
        // counter is set directly on the next line.
        viewPager.setCurrentItem(position, false);
        showCounter(position);
    }

    /**
     * The counter is shown only for more than one image.
     */
    private void showCounter(int page) {
        if (imageUrls.size() > 1) {
            // Pages are zero-based, so page 1 of 3 shows "2 / 3".
            tvCounter.setText((page + 1) + " / " + imageUrls.size());
            tvCounter.setVisibility(View.VISIBLE);
        } else {
            tvCounter.setVisibility(View.GONE);
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key object is its ImageView itself, because instantiateItem returns the
            // view it adds.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImageViewerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setAdjustViewBounds(true);
            // Glide loads asynchronously into the view and accepts both URLs and file paths.
            Glide.with(ImageViewerActivity.this).load(imageUrls.get(position)).into(imageView);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Pages that leave the pager's offscreen range are removed; if the user swipes back,
            // instantiateItem builds a new view and Glide loads the image again.
            container.removeView((View) object);
        }
    }
}
