/*
 * Hosts the free live class screen: a white-titled toolbar whose back icon acts as the back
 * button, and a two-tab pager for upcoming and past classes. onCreate must run intiUi first,
 * because it binds the views that setUpToolbar and setUpTabs then use. The tab bar and the pager
 * are linked both ways, so swiping moves the tab indicator and tapping a tab turns the page. Each
 * creation also sends one analytics event with no properties.
 */
package com.quavodor.modules.live_classes_free.controller;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.modules.live_classes_free.controller.adapters.AllFreemiumLiveClassPagerAdapter;

import java.util.HashMap;

public class AllFreemimumLiveclassActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ProgressBar progressBar;

    /**
     * Row view-type codes for live class lists; the fragment's grid span lookup gives
     * LIVE_CLASS_CARD_DASHBOARD rows half the grid width and every other code one column.
     */
    public interface LiveClassFreemiumItemType {
        int LIVE_CLASS_CARD_DASHBOARD = 0;

        int TEACHER_PROFILE_DETAIL_CARD = 1;
        int TEACHER_PROFILE_TOP_CARD = 2;

        int LIVE_CLASS_QUIZ_RESULT = 3;
        int LIVE_CLASS_ATTEND = 4;
        int LIVE_CLASS_NOT_ATTEND = 5;
        int LIVE_CLASS_DESCRIPTION = 6;
        int LIVE_CLASS_VIEW_ALL_CARD_DASHBOARD = 7;
        int LIVE_CLASS_CARD_HEADER = 8;
        int LIVE_CLASS_DOWNLOADS_NOTES = 9;
        int LIVE_CLASS_QUIZ_RESULT_HEADER = 10;

        int LIVE_CLASS_ENTER_CLASS_CARD = 11;
        int LIVE_CLASS_COURSE_ENROLMENT_CARD = 12;


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intiUi();
        setUpToolbar();
        setUpTabs();

        trackFreemiumViewAllLiveClassWebEngageEvent();
    }

    private void setUpToolbar() {
        Toolbar toolbar = findViewById(R.id.tlbSearch);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("Free Live Class");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void intiUi() {
        setContentView(R.layout.activity_all_freemium_live_classes);
        tabLayout = findViewById(R.id.tabs);
        // The tab bar stays hidden while the progress bar shows; setUpTabs makes it visible again
        // once the tabs exist.
        tabLayout.setVisibility(View.GONE);

        progressBar = findViewById(R.id.progressBar);
        CommonUtils.setProgressBarColor(this, progressBar);

        viewPager = (ViewPager) findViewById(R.id.viewPagerLiveClass);

    }

    private void setUpTabs() {
        // The tabs are built locally with no network wait, so the progress bar is hidden straight
        // away.
        hideProgressBar(progressBar);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.addTab(tabLayout.newTab().setText("UPCOMING CLASSES"));
        tabLayout.addTab(tabLayout.newTab().setText("PAST CLASSES"));
        // The adapter gets the tab count, two here, so pages match tabs; the last argument is
        // null, so no extra data bundle is passed to the pages.
        AllFreemiumLiveClassPagerAdapter adapter = new AllFreemiumLiveClassPagerAdapter(this, getSupportFragmentManager(), tabLayout.getTabCount(), null);
        viewPager.setAdapter(adapter);
        // Forwards page swipes to the tab bar so the selected tab follows the visible page.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The reverse link: a tapped tab moves the pager to the page at the same index.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    protected void trackFreemiumViewAllLiveClassWebEngageEvent() {

        // The map is left empty, so the event records only its name.
        HashMap<String, Object> data = new HashMap<>();
        AppUtils.trackWebEngageEvent("Freemium_View_All", data);
    }
}
