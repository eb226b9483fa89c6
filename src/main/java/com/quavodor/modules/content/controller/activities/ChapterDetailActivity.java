/*
 * Builds a tabbed chapter screen from the intent extras. The list under "ChapterFeaturekey"
 * decides which feature tabs exist, and a ChapterFeaturePagerAdapter receives the same extras plus
 * the tab titles in display order. onCreate runs its steps in a fixed order: the toolbar and tab
 * setup read the bundle that initViews loads, and selectTab looks up positions in featureIndex,
 * which setUpTabs fills. A quick-link launch then jumps to the matching tab, and a user-session
 * check is sent in the background. When the screen is destroyed, a downloaded PDF and the
 * temporary PDF directory are deleted.
 */
package com.quavodor.modules.content.controller.activities;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.content.controller.adapter.ChapterFeaturePagerAdapter;
import com.quavodor.modules.quicklinks.model.data.QuickLinkData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ChapterDetailActivity extends BaseActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Bundle bundle;
    /**
     * Next tab position. It grows by one for each feature tab added, so it ends equal to the
     * number of tabs.
     */
    private int index = 0;
    /**
     * Maps a feature title to its tab position. For example, VIDEOS maps to 0 and NOTES to 1 when
     * the chapter lists only those two. Titles with no tab have no entry.
     */
    private HashMap<String, Integer> featureIndex = new HashMap<>();
    /**
     * Deleted in onDestroy when non-null, before the temporary PDF directory is cleared.
     */
    public File downloadedPdfFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must come first, because it sets the layout and loads the bundle that every
        // later step reads.
        initViews();
        setupToolbar();
        setUpTabs();
        selectTab();
        checkUserSession();
    }

    private void initViews() {
        setContentView(R.layout.activity_chapter_feature);
        viewPager = (ViewPager) findViewById(R.id.view_pager_chapter_features);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout_chap_features);
        bundle = getIntent().getExtras();
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.tlbSearch);
        toolbar.setContentInsetsAbsolute(0, 0);
        this.setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }
        // The title is set only when the extras carry a non-null CHAPTER_NAME; otherwise the
        // toolbar keeps its current title.
        if (bundle.containsKey("CHAPTER_NAME") && bundle.getString("CHAPTER_NAME") != null) {
            toolbar.setTitle(bundle.getString("CHAPTER_NAME"));
        }
    }

    /**
     * Tabs always appear in the fixed order LIVE CLASS, VIDEOS, TESTS, NOTES, Board Paper
     * Questions, E-BOOKS, whatever order the extras list uses, and names outside this set get no
     * tab. For example, ["E-BOOKS", "VIDEOS"] gives VIDEOS at 0 and E-BOOKS at 1.
     */
    private void setUpTabs() {
        ArrayList<String> chapterFeatureList = bundle.getStringArrayList("ChapterFeaturekey");
        if (chapterFeatureList != null && !chapterFeatureList.isEmpty()) {
            List<String> titles = new ArrayList<>();
            if (chapterFeatureList.contains("LIVE CLASS")) {
                tabLayout.addTab(tabLayout.newTab().setText("LIVE CLASS"));
                titles.add("LIVE CLASS");
                featureIndex.put("LIVE CLASS", index);
                index++;
            }
            if (chapterFeatureList.contains("VIDEOS")) {
                tabLayout.addTab(tabLayout.newTab().setText("VIDEOS"));
                titles.add("VIDEOS");
                featureIndex.put("VIDEOS", index);
                index++;
            }
            if (chapterFeatureList.contains("TESTS")) {
                titles.add("TESTS");
                tabLayout.addTab(tabLayout.newTab().setText("TESTS"));
                featureIndex.put("TESTS", index);
                index++;
            }
            if (chapterFeatureList.contains("NOTES")) {
                tabLayout.addTab(tabLayout.newTab().setText("NOTES"));
                titles.add("NOTES");
                featureIndex.put("NOTES", index);
                index++;
            }
            if (chapterFeatureList.contains("Board Paper Questions")) {
                titles.add("Board Paper Questions");
                tabLayout.addTab(tabLayout.newTab().setText("Board Paper Questions"));
                featureIndex.put("Board Paper Questions", index);
                index++;
            }
            if (chapterFeatureList.contains("E-BOOKS")) {
                titles.add("E-BOOKS");
                tabLayout.addTab(tabLayout.newTab().setText("E-BOOKS"));
                featureIndex.put("E-BOOKS", index);
                index++;
            }
            // The adapter gets titles in the same order the tabs and featureIndex use, so a
            // position stored in featureIndex names the same page in the pager.
            ChapterFeaturePagerAdapter mAdapter = new ChapterFeaturePagerAdapter(getSupportFragmentManager(), getIntent().getExtras(), titles);
            viewPager.setAdapter(mAdapter);
            // Linking the tab bar to the pager lets a tab selection move the pager and a swipe
            // move the selected tab.
            tabLayout.setupWithViewPager(viewPager);

        } else {
            // A null or empty feature list builds no tabs and no adapter, and only shows this
            // message.
            showLongToast("Sorry! Something went wrong. Please try again later.");
        }


    }

    private void selectTab() {
        ArrayList<String> chapterFeatureList = bundle.getStringArrayList("ChapterFeaturekey");
        if (chapterFeatureList != null && !chapterFeatureList.isEmpty()) {
            // Quick-link selection only runs when "openFromQuickLink" is non-zero. contentType 7,
            // 3, 6 and 1 select E-BOOKS, NOTES, VIDEOS and TESTS. Any other value, or a tab the
            // chapter does not have, leaves the current tab unchanged.
            if (getIntent().getIntExtra("openFromQuickLink", 0) != 0) {
                // Opened from a quick link: jump to the tab matching the content type
                switch (getIntent().getIntExtra("contentType", 0)) {
                    case QuickLinkData.CONTENT_TYPE.E_BOOK:
                        // A missing feature maps to -1, and getTabAt returns null for an index
                        // outside the tab range, so the null check below skips the selection.
                        int ebooksTabPosition = featureIndex.containsKey("E-BOOKS") ? featureIndex.get("E-BOOKS") : -1;
                        TabLayout.Tab ebooksTab = tabLayout.getTabAt(ebooksTabPosition);
                        if (ebooksTab != null) {
                            ebooksTab.select();
                        }
                        break;
                    case QuickLinkData.CONTENT_TYPE.REVISION_NOTES_CHAPTER:
                        int notesTabPosition = featureIndex.containsKey("NOTES") ? featureIndex.get("NOTES") : -1;
                        TabLayout.Tab notesTab = tabLayout.getTabAt(notesTabPosition);
                        if (notesTab != null) {
                            notesTab.select();
                        }
                        break;
                    case QuickLinkData.CONTENT_TYPE.CHAPTER_VIDEOS:
                        int videosTabPosition = featureIndex.containsKey("VIDEOS") ? featureIndex.get("VIDEOS") : -1;
                        TabLayout.Tab videosTab = tabLayout.getTabAt(videosTabPosition);
                        if (videosTab != null) {
                            videosTab.select();
                        }
                        break;
                    case QuickLinkData.CONTENT_TYPE.CHAPTER_TEST:
                        int testsTabPosition = featureIndex.containsKey("TESTS") ? featureIndex.get("TESTS") : -1;
                        TabLayout.Tab testsTab = tabLayout.getTabAt(testsTabPosition);
                        if (testsTab != null) {
                            testsTab.select();
                        }
                        break;
                }
            }
        } else {
            showLongToast("Sorry! Something went wrong. Please try again later.");
        }

    }

    @Override
    protected void onDestroy() {
        if (downloadedPdfFile != null) {
            downloadedPdfFile.delete();
        }
        // After the single tracked file, the whole temporary PDF directory under the app's
        // external files area is cleared recursively.
        deleteRecursive(getExternalFilesDir(PDFViewerActivity.TEMP_PDF_DIR));
        super.onDestroy();
    }

    /**
     * Children are deleted first because File.delete removes a directory only when it is empty.
     * Each call catches its own exceptions, so an entry that fails does not stop its siblings from
     * being tried; a failure at one level just leaves that entry in place.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null) {
            try {
                if (fileOrDirectory.isDirectory()) {
                    for (File child : fileOrDirectory.listFiles()) {
                        deleteRecursive(child);
                    }
                }
                fileOrDirectory.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the session check with the tag CHECK_USER_SESSION. A successful reply needs no action,
     * and an unsuccessful or null reply goes to handleCommonErrors.
     */
    private void checkUserSession() {
        AuthManager authManager = new AuthManager(new AuthParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String requestTag) {
                if (appData != null && appData.isSucceeded()) {
                    switch (requestTag) {
                        case "CHECK_USER_SESSION":
                            break;
                    }
                } else {
                    handleCommonErrors(appData);
                }
            }

            @Override
            public void onInternalServerError(String message, String requestTag) {

            }

            @Override
            public void onAPIParsingException(JSONException e, String requestTag) {

            }

        });
        authManager.checkUserSession("CHECK_USER_SESSION");
    }
}
