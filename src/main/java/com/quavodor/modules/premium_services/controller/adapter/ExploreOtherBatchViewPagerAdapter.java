/*
 * Supplies the three tabs of a pager, upcoming, registered and attended past classes, each with
 * its own fragment and title. getItem and getPageTitle map the same positions 0, 1 and 2, and
 * getCount limits the pager to those three, so the null branches are not reached through the
 * pager.
 */
package com.quavodor.modules.premium_services.controller.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quavodor.modules.premium_services.controller.fragments.AttendedPastClassesFragment;
import com.quavodor.modules.premium_services.controller.fragments.RegisteredClassesFragment;
import com.quavodor.modules.premium_services.controller.fragments.UpcomingClassesFragment;

public class ExploreOtherBatchViewPagerAdapter extends FragmentPagerAdapter {
    public ExploreOtherBatchViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        // FragmentPagerAdapter calls getItem only when it holds no fragment for that position yet,
        // so a new instance is returned on each call.
        return position == 0 ? new UpcomingClassesFragment()
                : position == 1 ? new RegisteredClassesFragment()
                : position == 2 ? new AttendedPastClassesFragment()
                : null
                ;
    }

    @Override
    public int getCount() {
        // Must stay in step with the branches in getItem and getPageTitle.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "UPCOMING CLASSES"
                : position == 1 ? "REGISTERED LIVE CLASSES"
                : position == 2 ? "ATTENDED PAST CLASSES"
                : null;
    }
}
