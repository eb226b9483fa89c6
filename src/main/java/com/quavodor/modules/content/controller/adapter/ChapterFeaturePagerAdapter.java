/*
 * Backs a chapter's tabbed pager by mapping each tab title in the supplied list to a fragment
 * built from one shared data bundle. The title strings drive everything: list order sets tab
 * order, and a title with no matching case yields no fragment. Whether notes are locked, and which
 * live class screen appears, is decided when a page is created. That decision uses the bundle's
 * hasAccess value, a remote config flag and the user's live class purchases.
 */
package com.quavodor.modules.content.controller.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.modules.content.controller.fragments.BoardPaperQuesFragment;
import com.quavodor.modules.content.controller.fragments.EBookFragment;
import com.quavodor.modules.content.controller.fragments.FragmentChapterRevisionNotes;
import com.quavodor.modules.content.controller.fragments.FragmentPaidContentWithChat;
import com.quavodor.modules.content.controller.fragments.VideosFragment;
import com.quavodor.modules.live_classes.controller.fragments.UpcomingPastLiveClassFragment;
import com.quavodor.modules.live_classes_free.controller.adapters.FreemimumUpcomingPastLiveclassFrag;
import com.quavodor.modules.product.model.manager.ProductManager;
import com.quavodor.modules.test.main_test.controller.fragments.ChapterTestListingFragment;

import java.util.ArrayList;
import java.util.List;

public class ChapterFeaturePagerAdapter extends FragmentStatePagerAdapter {

    private List<String> tabsTitleList = new ArrayList<>();
    private Bundle dataBundle;
    private int hasAccess;


    public ChapterFeaturePagerAdapter(FragmentManager fm, Bundle dataBundle, List<String> list) {
        super(fm);
        this.tabsTitleList = list;
        this.dataBundle = dataBundle;
        // Read once at construction; a missing key reads as 0, which counts as no access below.
        hasAccess = dataBundle.getInt("hasAccess");
    }

    @Override
    public Fragment getItem(int position) {
        String title = tabsTitleList.get(position);
        // The String switch compares with equals, so matching is case-sensitive: "Notes" would not
        // match "NOTES".
        switch (title) {
            case "Board Paper Questions":
                return BoardPaperQuesFragment.newInstance(dataBundle);
            case "NOTES":
                // The paid-content screen appears only when there is no access and the remote flag
                // is false; either condition alone opens the notes.
                if (hasAccess == 0 && !FirebaseRemoteConfig.getInstance().getBoolean("has_access_chapter_revision_notes")) {
                    return FragmentPaidContentWithChat.newInstance(dataBundle);
                } else {
                    return FragmentChapterRevisionNotes.newInstance(dataBundle);
                }
            case "VIDEOS":
                return VideosFragment.newInstance(dataBundle);
            case "TESTS":
                return ChapterTestListingFragment.newInstance(dataBundle);
            case "E-BOOKS":
                return EBookFragment.newInstance(dataBundle);
            case "LIVE CLASS":
                // Purchases are checked each time this page is created. FragmentStatePagerAdapter
                // can recreate pages, so the choice can change between creations.
                boolean isPaidAny = new ProductManager().isPaidForAnyLiveClass();
                if (isPaidAny)
                    return UpcomingPastLiveClassFragment.newInstance(dataBundle, UpcomingPastLiveClassFragment.ScreenItemType.CHAPTER);
                else
                    return FreemimumUpcomingPastLiveclassFrag.newInstance(dataBundle);

        }
        // Titles with no matching case reach here and yield null.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // A null or empty list gives an empty title.
        if (tabsTitleList != null && !tabsTitleList.isEmpty()) {
            return tabsTitleList.get(position);
        }
        return "";
    }

    /*
     * This will be the count of total number of tabs present in
     * the list while creating tab layout.
     */
    @Override
    public int getCount() {
        // A null list counts as zero tabs.
        if (tabsTitleList != null) {
            return tabsTitleList.size();
        } else {
            return 0;
        }

    }
}
