package com.quavodor.modules.live_classes_free.controller.adapters;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavodor.modules.live_classes_free.controller.AllFreemiumLiveClassesFragment;

/**
 * Pages of the free live-class list: page 0 shows upcoming classes, page 1 past classes. The data
 * bundle (subjectId, chapter1d) narrows both lists to a subject or chapter; null shows all classes
 * of the course.
 */
public class AllFreemiumLiveClassPagerAdapter extends FragmentStatePagerAdapter {

    private final int numOfTabs;
    private final Bundle data;

    public AllFreemiumLiveClassPagerAdapter(Context context, FragmentManager fm, int numOfTabs, Bundle data) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.numOfTabs = numOfTabs;
        this.data = data;
    }

    @Override
    public Fragment getItem(int position) {
        int classType = position == 0 ? AllFreemiumLiveClassesFragment.ClassType.UPCOMING_CLASSES
                : AllFreemiumLiveClassesFragment.ClassType.PAST_CLASSES;
        return AllFreemiumLiveClassesFragment.newInstance(classType, data);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "UPCOMING CLASSES" : "PAST CLASSES";
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
