/*
 * Shows a test's topics split into strong and weak tabs. onCreate reads the colour id, links the
 * TabLayout and ViewPager, shows a progress dialog and requests the topic-wise report with this
 * activity as listener. onAPIResponse stores the result map, adds a tab with a count for each
 * non-empty list, then sets a pager adapter whose page count equals the number of tabs added. Each
 * page is a TopicWisereportFragment created from its position, while getTopicList and
 * getSubjectColorId give public access to the stored map and colour.
 */
package com.quavodor.modules.test.main_test.controller.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.test.main_test.controller.fragments.TopicWisereportFragment;
import com.quavodor.modules.test.main_test.model.data.TopicWiseReportData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class TopicWiseReportActivity extends BaseActivity implements OnAPIResponseListener,
        BaseActivity.onProgressDialogDismissListener {

    TabLayout tabLayout;
    ViewPager viewPager;
    private int subjectColorId;

    /**
     * Set in onAPIResponse, key 0 strong and key 1 weak; null until then, and getTopicList returns
     * it as it stands.
     */
    private HashMap<Integer, ArrayList<TopicWiseReportData>> listHashMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the field already holds 1 while the base class's
        // onCreate runs.
        isThisActivity10InchCompatible = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_attempt_history_activity);
        subjectColorId = getIntent().getIntExtra("subjectColorId", -1);
        // Tabs and pager are linked here but stay empty until the report arrives.
        setUpTabLayout();
        showProgressDialog();
        TestManager testManager = new TestManager(new TestParser(), this);
        // Runs after subjectColorId is read because it colours the app bar with it.
        setupToolbar();
        testManager.doTopicWiseReport("TOPIC_WISE_REPORT_TAG",  getIntent().getIntExtra("testId", -1),
                getIntent().getIntExtra("testUserId", -1));
    }

    @Override
    protected void setupToolbar() {
        AppBarLayout viewGroup = findViewById(R.id.app_bar_layout);
        viewGroup.setBackgroundColor(getResources().getColor(subjectColorId));
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setUpTabLayout() {
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewpager);
        // Swipes move the tab indicator and tab taps move the pager, keeping the two in step in
        // both directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    public HashMap<Integer, ArrayList<TopicWiseReportData>> getTopicList() {
        return listHashMap;
    }

    public int getSubjectColorId() {
        return subjectColorId;
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTAG) {
        // Hidden before any check so the dialog closes whether or not the response succeeded.
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            if ("TOPIC_WISE_REPORT_TAG".equals(requestTAG)) {
                listHashMap = (HashMap<Integer, ArrayList<TopicWiseReportData>>) appData.getData();
                // Key 0 holds strong topics and key 1 weak topics; a missing key yields null.
                ArrayList<TopicWiseReportData> strongTopicList = listHashMap.get(new Integer(0));
                ArrayList<TopicWiseReportData> weakTopicList = listHashMap.get(new Integer(1));

                // Tabs are added strong first, then weak, so when both exist tab 0 is strong and
                // tab 1 weak.
                if (strongTopicList != null && strongTopicList.size() > 0) {
                    tabLayout.addTab(tabLayout.newTab().setText("Strong Topics (" + strongTopicList.size() + ")"));
                    // When only strong topics exist, key 0 already holds them, so this put leaves
                    // the map's contents as they were.
                    if(weakTopicList == null) {
                        listHashMap.put(0, strongTopicList);
                    }
                }

                if (weakTopicList != null && weakTopicList.size() > 0) {
                    tabLayout.addTab(tabLayout.newTab().setText("Weak Topics (" + weakTopicList.size() + ")"));
                    // When only weak topics are present, the weak list is also stored at key 0, so
                    // key 0 matches the single tab at position 0.
                    if(strongTopicList == null || strongTopicList.isEmpty()) {
                        listHashMap.put(0, weakTopicList);
                    }
                }

                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

                // The adapter is built after the tabs are added because its page count comes from
                // getTabCount. A map holding only empty lists still passes this check and gives
                // zero pages.
                if(listHashMap.size() > 0) {
                    TopicWiseViewPagerAdapter adapter = new TopicWiseViewPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
                    viewPager.setAdapter(adapter);
                }

            }
        }
    }

    /**
     * A parse failure only hides the dialog, leaving no tabs and no pager adapter.
     */
    @Override
    public void onAPIParsingException(JSONException e, String requestTAG) {
        hideProgressDialog();
    }

    @Override
    public void onInternalServerError(String msg, String requestTAG) {
        // Unlike the time report screen, the server message is not shown here.
        hideProgressDialog();
    }
    @Override
    public void progressDialogDismissed() {

    }

    /**
     * The page count is fixed when the adapter is created and is not updated if tabs change later.
     */
    public class TopicWiseViewPagerAdapter extends FragmentStatePagerAdapter {
        int noofTabs;

        public TopicWiseViewPagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.noofTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return TopicWisereportFragment.create(position);
        }

        @Override
        public int getCount() {
            return noofTabs;
        }
    }
}
