/*
 * Checks the recent-studied quick links QuickLinkManager keeps: chapter video links built as
 * VideosFragment builds them are added, read back newest first up to a limit, trimmed to the
 * newest few, and turned into screen intents by redirect. Adding a chapter that is already stored
 * moves it to the front instead of storing it twice.
 */
package com.quavodor.modules.quicklinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quavodor.modules.content.controller.activities.ChapterDetailActivity;
import com.quavodor.modules.content.controller.activities.NcrtSolutionActivity;
import com.quavodor.modules.dashboard.DashboardTest;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.modules.quicklinks.model.manager.QuickLinkManager;
import com.quavodor.testsupport.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Recently studied pages: stored as the content screens store them, listed newest first on the
 * dashboard, trimmed, and opened again from their card.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickLinkManagerTest {

    @Before
    public void setUp() {
        TestHost.pointAppAtServer();
    }

    /** A chapter's videos page as VideosFragment records it when it is opened. */
    private static QuickLinkData videosOf(int chapterId) throws InterruptedException {
        // The pause keeps consecutive links from being created within the same millisecond.
        Thread.sleep(3);
        // The chapter id fills both the title and the chapter argument; 1001 is the textbook id
        // and the subject id is 1, as later assertions read back.
        return QuickLinkData.getChapterVideosLink(QuickLinkData.getRecentTypeInstance(), "Chapter " + chapterId,
                "Mathematics", null, "Chapter " + chapterId, 1, 1, 0, 1, 1001, chapterId, 0, 1, 1, 0, 0);
    }

    @Test
    public void linksAreStoredOnceListedNewestFirstAndTrimmed() throws Exception {
        DashboardTest.signInWithContent();
        QuickLinkManager manager = new QuickLinkManager();
        for (int chapter = 2001; chapter <= 2006; chapter++) {
            manager.addRecentQuickLinkData(videosOf(chapter));
        }
        // Re-adding 2002 leaves six links rather than seven and puts 2002 ahead of 2006.
        manager.addRecentQuickLinkData(videosOf(2002));

        List<QuickLinkData> recent = manager.getRecentStudied(5);
        assertEquals(5, recent.size());
        assertEquals(2002, recent.get(0).getChapterId());
        assertEquals(2006, recent.get(1).getChapterId());
        assertEquals(6, manager.getRecentStudied(10).size());
        assertEquals(1, manager.getRecentStudied(1, 10).get(0).getSubjectId());

        // Keeps the three newest: 2002, 2006 and 2005, so 2005 is last.
        manager.deleteLeastRecentStudied(3);
        List<QuickLinkData> kept = manager.getRecentStudied(10);
        assertEquals(3, kept.size());
        assertEquals(2005, kept.get(2).getChapterId());

        DashboardActivity dashboard = DashboardTest.openDashboard();
        assertTrue(DashboardTest.cardTypes(dashboard).contains(5));
    }

    @Test
    public void aLinkOpensItsChapterOrItsTextbookSolution() throws Exception {
        DashboardTest.signInWithContent();
        DashboardActivity dashboard = DashboardTest.openDashboard();
        shadowOf(dashboard).clearNextStartedActivities();
        QuickLinkManager manager = new QuickLinkManager();

        manager.redirect(dashboard, videosOf(2003));
        Intent chapter = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ChapterDetailActivity.class.getName(), chapter.getComponent().getClassName());
        // The chapter id travels under the key "chapter1d", and the textbook id as a long.
        assertEquals(2003, chapter.getIntExtra("chapter1d", 0));
        assertEquals(1001L, chapter.getLongExtra("textbookID", 0));
        assertEquals(6, chapter.getIntExtra("contentType", 0));
        assertTrue(chapter.getStringArrayListExtra("ChapterFeaturekey").contains("VIDEOS"));

        // A textbook solution link opens NcrtSolutionActivity, which receives the textbook id as
        // an int, unlike the chapter screen.
        manager.redirect(dashboard, QuickLinkData.getTextbookSolutionQuickLink(QuickLinkData.getRecentTypeInstance(),
                "Real Numbers", "Solutions", null, 1, 1001, 2001));
        Intent solution = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(NcrtSolutionActivity.class.getName(), solution.getComponent().getClassName());
        assertEquals(1001, solution.getIntExtra("textbookID", 0));
    }
}
