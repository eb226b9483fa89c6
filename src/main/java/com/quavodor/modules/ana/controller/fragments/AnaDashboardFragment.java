/*
 * Builds a tabbed question-and-answer dashboard screen. onCreateView inflates the layout, wires
 * the search entries and the ask button, then adds tabs whose set depends on the integer mode
 * passed to newInstance. Each tab carries an integer tag, and the pager adapter reads the tag of
 * the tab at a given position and passes it to AnaDashboardTabFragment.newInstance, so tabs must
 * exist before the adapter is built. The pager and the tab strip keep each other in step through
 * two listeners. Search and ask open other activities through the host cast to BaseActivity, and
 * search also records an analytics event.
 */
package com.quavodor.modules.ana.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.ana.controller.activities.AnAPostActivity;
import com.quavodor.modules.ana.controller.activities.AnASearchActivity;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.product.model.manager.ProductManager;

import java.util.HashMap;
import java.util.Map;

public class AnaDashboardFragment extends Fragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;

    /*
           For user mode 2 the tabs look like:
           [Live Classes Forum]
           [My Q&A]
                                        For any other mode the tabs look like:
                                        [Expert Answers]
                                        [My Q&A]
                                        [Latest]
    */
    private interface ANA_TAB_NAME {
        String LIVE_CLASSES_FORUM = "Live Classes Forum";
        String EXPERT_ANSWERED = "Expert Answers";
        String MY_QNA = "My Q&A";
        String LATEST = "Latest";
    }

    /**
     * The mode goes into the fragment arguments under "AnaUserMode", the key setUpTabLayout reads
     * back, so it is kept when the fragment is recreated from its arguments.
     */
    public static AnaDashboardFragment newInstance(int AnaUserMode) {
        Bundle b = new Bundle();
        b.putInt("AnaUserMode", AnaUserMode);
        AnaDashboardFragment frag = new AnaDashboardFragment();
        frag.setArguments(b);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_ana_dashboard, container, false);
        initToolBar(v);
        initViews(v);
        setUpTabLayout(v);
        return v;
    }

    private boolean isMyBatchSectionPresent() {
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        ProductManager productManager = new ProductManager();
        boolean hasLiveClass = productManager.isPaidForAnyLiveClass();
        return newProfileData.getSubscriptionStatus() == 1 &&
                hasLiveClass;
    }

    private void setUpTabLayout(View v) {
        // A missing key gives -1, which takes the three-tab branch; only mode 2 gets the two-tab
        // layout.
        int anaUserMode = getArguments().getInt("AnaUserMode", -1);

        tabLayout = v.findViewById(R.id.tab_layout);
        if (anaUserMode == 2) {
            // Tags are the values handed to each page, not positions: in mode 2, position 0 has
            // tag 0 and position 1 has tag 2.
            tabLayout.addTab(tabLayout.newTab().setText(ANA_TAB_NAME.LIVE_CLASSES_FORUM).setTag(0));
            tabLayout.addTab(tabLayout.newTab().setText(ANA_TAB_NAME.MY_QNA).setTag(2));
        } else {
            // Other modes use tags 1, 2 and 3 at positions 0, 1 and 2.
            tabLayout.addTab(tabLayout.newTab().setText(ANA_TAB_NAME.EXPERT_ANSWERED).setTag(1));
            tabLayout.addTab(tabLayout.newTab().setText(ANA_TAB_NAME.MY_QNA).setTag(2));
            tabLayout.addTab(tabLayout.newTab().setText(ANA_TAB_NAME.LATEST).setTag(3));
        }

        viewPager = v.findViewById(R.id.viewpager);
        // The page count is fixed from getTabCount at this point, which is why all tabs are added
        // above first.
        final ViewPagerAdapter adapter = new ViewPagerAdapter
                (getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping the pager moves the selected tab to match.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Keeps one page on each side alive; with three tabs and the middle one showing, all three
        // pages stay in memory.
        viewPager.setOffscreenPageLimit(1);


        // Tapping a tab moves the pager to the same position, the other half of the two-way sync.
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

    private void initViews(View v) {
        askFabButton = v.findViewById(R.id.askFabButton);
        askFabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askButtonClick(view);
                // The analytics event is sent after the post screen has been requested.
                AppUtils.trackWebEngageEvent("Ask Fab");
            }
        });
        hideChat();
    }

    /**
     * Asks the host, expected to be a DashboardActivity, to hide its chat while this screen is
     * shown.
     */
    private void hideChat() {
        if (getActivity() != null) {
            ((DashboardActivity) getActivity()).hideChat();
        }
    }

    private void initToolBar(View v) {
        Toolbar toolbar = v.findViewById(R.id.toolbar);

        // The search box opens search in text mode and the mic icon opens it in voice mode.
        v.findViewById(R.id.search_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSearch(false);
            }
        });
        v.findViewById(R.id.voice_search_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSearch(true);
            }
        });

    }

    private void openSearch(boolean isVoiceSearch) {
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            // The mode flag travels in the bundle given to openActivity under the key
            // "voiceSearch".
            bundle.putBoolean("voiceSearch", isVoiceSearch);
            ((BaseActivity) getActivity()).openActivity(AnASearchActivity.class, bundle);
            Map<String, Object> data = new HashMap<>();
            // The Location property tells the two entry points apart in the "Open Search" event.
            data.put("Location", isVoiceSearch ? "Dashboard Search Mic" : "Dashboard Text Area");
            AppUtils.trackWebEngageEvent("Open Search", data);

        }
    }

    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        int noofTabs;

        public ViewPagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.noofTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {


            // Looks up the tab at the same position and unboxes its tag; for example, position 2
            // in a non-2 mode yields tag 3.
            return AnaDashboardTabFragment.newInstance((Integer) tabLayout.getTabAt(position).getTag());
        }

        @Override
        public int getCount() {
            // Returns the tab count captured when the adapter was built, not the live count.
            return noofTabs;
        }
    }

    private FloatingActionButton askFabButton;

    /**
     * Does nothing once the fragment has no activity.
     */
    public void askButtonClick(View view) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).openActivity(AnAPostActivity.class);
        }
    }
}
