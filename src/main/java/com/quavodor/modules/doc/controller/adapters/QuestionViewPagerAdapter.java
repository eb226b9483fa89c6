/*
 * Supplies the fragments of a question pager: position 0 builds DocQuestionFragment.newInstance(0)
 * and stores it under "open", and position 1 builds newInstance(1) and stores it under "close".
 * The page count is whatever tab count the constructor receives, so any count above two reaches
 * positions that return null.
 */
package com.quavodor.modules.doc.controller.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavodor.modules.doc.controller.fragments.DocQuestionFragment;

import java.util.HashMap;

public class QuestionViewPagerAdapter extends FragmentStatePagerAdapter {
    int noofTabs;
    /**
     * Holds the latest fragment built for each key; when the state pager recreates a page, the new
     * instance replaces the stored one.
     */
    HashMap<String, DocQuestionFragment> fragmentHashMap = new HashMap<>();

    public QuestionViewPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.noofTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                DocQuestionFragment openFragment = DocQuestionFragment.newInstance(0);
                fragmentHashMap.put("open", openFragment);
                return openFragment;
            case 1:
                DocQuestionFragment closedFragment = DocQuestionFragment.newInstance(1);
                fragmentHashMap.put("close", closedFragment);
                return closedFragment;

        }
        // Positions other than 0 and 1 give null.
        return null;
    }


    @Override
    public int getCount() {
        return noofTabs;
    }


}
