package com.quavodor.modules.content.controller.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavodor.modules.content.controller.fragments.QuestionListFragment;

/**
 * One QuestionListFragment per textbook page. Each tab title ("Page: <pageNo>") is passed to its
 * fragment, which looks the page's questions up by the word after the space. QuestionListActivity
 * first builds this with null titles and a count of 0, before the listing has arrived.
 */
public class QuestionPagerAdapter extends FragmentStatePagerAdapter {

    private final String[] tabTitles;
    private final int numberOfTabs;

    public QuestionPagerAdapter(FragmentManager fm, String[] tabTitles, int numberOfTabs) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.tabTitles = tabTitles;
        this.numberOfTabs = numberOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        return QuestionListFragment.newInstance(tabTitles[position]);
    }

    @Override
    public int getCount() {
        return tabTitles == null ? 0 : Math.min(numberOfTabs, tabTitles.length);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
