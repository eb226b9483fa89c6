/*
 * Supplies a view pager with one test-listing fragment per tab, and the fragment's status filter
 * is picked by page position. Positions 0 to 3 give ACTIVE, UPCOMING, MISSED and COMPLETED, and
 * any higher position also gives ACTIVE. The page count and the tab titles both come from the
 * title list passed in.
 */
package com.quavodor.modules.test.main_test.controller.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavodor.modules.test.main_test.controller.fragments.DashboardLtsTestListingFragment;

import java.util.ArrayList;
import java.util.List;

public class LtsTestPagerAdapter  extends FragmentStatePagerAdapter {

    private List<String> tabsTitleList = new ArrayList<>();

    public LtsTestPagerAdapter(FragmentManager fm, List<String> tabList) {
        super(fm);
        this.tabsTitleList = tabList;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return DashboardLtsTestListingFragment.newInstance("ACTIVE");
           case 1:
                return DashboardLtsTestListingFragment.newInstance("UPCOMING");
            case 2:
                return DashboardLtsTestListingFragment.newInstance("MISSED");
            case 3:
               return DashboardLtsTestListingFragment.newInstance("COMPLETED");
            default:
                return DashboardLtsTestListingFragment.newInstance("ACTIVE");
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes the title list by position, so the list must hold an entry for every position
        // the pager asks about; a null or empty list gives an empty title.
        return tabsTitleList != null && !tabsTitleList.isEmpty() ? tabsTitleList.get(position) : "";
    }

    @Override
    public int getCount() {
        // A null list yields zero pages.
        return tabsTitleList != null ? tabsTitleList.size() : 0;
    }
}
