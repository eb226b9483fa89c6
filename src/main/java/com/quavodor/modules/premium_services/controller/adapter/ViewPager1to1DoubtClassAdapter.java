/*
 * Supplies a three-tab pager for 1-to-1 doubt classes: enroll, enrolled and attended past classes.
 * getItem and getPageTitle use the same positions 0 to 2, and getCount returns 3, so a new tab has
 * to be added to all three methods.
 */
package com.quavodor.modules.premium_services.controller.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quavodor.modules.premium_services.controller.fragments.Attended1to1PastClassesFragment;
import com.quavodor.modules.premium_services.controller.fragments.EnrollForDoubtClassFragment;
import com.quavodor.modules.premium_services.controller.fragments.EnrolledClassesFragment;

public class ViewPager1to1DoubtClassAdapter extends FragmentPagerAdapter {

    //Constructor to the class
    public ViewPager1to1DoubtClassAdapter(FragmentManager fm) {
        super(fm);
    }

    //overriding getItem
    @Override
    public Fragment getItem(int position) {
        //Returning the current tabs
        switch (position) {
            case 0:
                // Creates a new fragment each time; FragmentPagerAdapter calls getItem only for a
                // position it has no fragment for yet.
                return new EnrollForDoubtClassFragment();
            case 1:
                return new EnrolledClassesFragment();
            case 2:
                return new Attended1to1PastClassesFragment();
            default:
                // Positions outside 0 to 2 give null; with getCount at 3 the pager asks only for
                // 0, 1 and 2.
                return null;
        }
    }

    //overriding getCount to get the number of tabs
    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        //Returning the tab titles
        switch (position) {
            case 0:
                return "ENROLL FOR DOUBT CLASSES";
            case 1:
                return "ENROLLED CLASSES";
            case 2:
                return "ATTENDED PAST CLASSES";
            default:
                return null;
        }
    }
}
