/*
 * Robolectric tests of the paid live class flow against a replacement server. Each test signs a
 * fresh user in through PostAuthActivity, with an optional purchase, and syncs classes through
 * LiveClassManager. It then opens screens with intent extras and checks the RecyclerView holders
 * they bind. The helpers share the server field set up before each test, and a test must sign in
 * before syncing and sync before opening a stored class. setUp swaps the default time zone and
 * tearDown puts back the zone it was given, so a test that changes the zone itself is also undone.
 */
package com.quavodor.modules.live_classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.utilities.DateTimeUtils;
import com.quavodor.modules.app_init_auth.controller.PostAuthActivity;
import com.quavodor.modules.app_init_auth.model.maneger.ConfigManager;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.content.controller.activities.SubjectDetailActivity;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.controller.activities.SubjectFeaturesActivity;
import com.quavodor.modules.live_classes.controller.LiveClassDetailActivity;
import com.quavodor.modules.live_classes.controller.SelectLiveClassBatchActivity;
import com.quavodor.modules.live_classes.controller.adapters.LiveClassDetailAdapter;
import com.quavodor.modules.live_classes.model.data.AttendanceWrapper;
import com.quavodor.modules.live_classes.model.data.LiveClassAttendance;
import com.quavodor.modules.live_classes.model.data.LiveClassData;
import com.quavodor.modules.live_classes.model.data.LiveClassSLOData;
import com.quavodor.modules.live_classes.model.manager.LiveClassManager;
import com.quavodor.modules.live_classes_free.controller.SessionVideoActivity;
import com.quavodor.testsupport.TestHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import server.ReplacementServer;

/**
 * Paid live classes (seed-live.json, batch 601 of product 502): the sync and attendance, the class detail screen,
 * the upcoming/past lists and the batch choice, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidLiveClassesTest {

    /**
     * Set in setUp; used to record purchases, edit the seed, build expected URLs from the base
     * URL, and read stored records.
     */
    private ReplacementServer server;
    /**
     * The zone returned by useEarlyAfternoonZone; tearDown and the batch test both set it back as
     * the default.
     */
    private TimeZone deviceZone;

    @Before
    public void setUp() {
        TestHost.pauseFrames();
        // Every later server call in a test goes to this instance, so seed edits and store reads
        // see the same data the app used.
        server = TestHost.pointAppAtServer();
        // The remote config defaults, as the splash screen sets them.
        TestHost.setRemoteConfigDefaults(ConfigManager.DEFAULT_CONFIG_MAP);
        // Timing cases such as a class on now, or a class later today, are asserted against this
        // zone.
        deviceZone = TestHost.useEarlyAfternoonZone();
    }

    @After
    public void tearDown() {
        // Runs after every test, including ones that failed part way, so a changed default zone
        // never leaks into the next test.
        TimeZone.setDefault(deviceZone);
    }

    /** Signs a new user up, records a purchase when asked, and loads the access info as the app does after a login. */
    private long signIn(long productId) {
        // Each call registers a new user, so a second call in one test switches to a user with no
        // purchases.
        long userId = TestHost.registerAndSignIn("Asha Rao", "secret123");
        // A productId of 0 or below skips the purchase, which is how the refused-sync case gets a
        // user who bought nothing.
        if (productId > 0) {
            server.recordPurchase(userId, productId);
        }
        PostAuthActivity postAuth = Robolectric.buildActivity(PostAuthActivity.class).setup().get();
        // The post-login loading counts as done once PostAuthActivity starts its next screen; this
        // waits up to 20000 ms for it.
        TestHost.idleUntil("the loading after sign-in", () -> shadowOf(postAuth).getNextStartedActivity() != null, 20000);
        return userId;
    }

    private static void syncPaidClasses() {
        // The sync reports through a callback, so its success flag is collected in a list and the
        // caller idles until the list is non-empty.
        List<Boolean> done = new ArrayList<>();
        new LiveClassManager().getPaidLiveClassList(done::add);
        TestHost.idleUntil("the class sync", () -> !done.isEmpty());
        // Only the first reported flag is checked; the sync must report success.
        assertTrue(done.get(0));
    }

    /**
     * Returns the holder at the first adapter position whose view type matches, or null when there
     * is no match or that holder is not yet bound with the type. Later positions of the same type
     * are never tried.
     */
    private static RecyclerView.ViewHolder holderOfType(RecyclerView list, int viewType) {
        // Forces a layout 1080 wide and up to 20000 tall, so that long lists bind holders for
        // their rows without scrolling.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == viewType) {
                // A holder still bound to the position's former card does not count.
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                // After a data change, findViewHolderForAdapterPosition can return a holder whose
                // type is stale. Returning null here lets idleUntil keep waiting for the new card.
                return holder != null && holder.getItemViewType() == viewType ? holder : null;
            }
        }
        return null;
    }

    private static LiveClassDetailActivity openDetail(long classId) {
        Bundle extras = new Bundle();
        extras.putLong("passed_live_class_id", classId);
        // Builds the detail screen with only the class id extra, which the screen looks up in the
        // stored rows.
        LiveClassDetailActivity detail = Robolectric.buildActivity(LiveClassDetailActivity.class,
                new Intent().putExtras(extras)).setup().get();
        // Gives the screen 300 ms to load and bind its cards before the caller looks them up.
        TestHost.idleFor(300);
        return detail;
    }

    private static RecyclerView.ViewHolder sessionCard(Activity detail) {
        // The session card carries the enter/reminder/recording button and the date and topic
        // views most tests check.
        return holderOfType(detail.findViewById(R.id.rvLiveClassDetail), LiveClassDetailActivity.LiveClassDetailItemType.LIVE_CLASS_CARD);
    }

    private static String caption(RecyclerView.ViewHolder card) {
        // The button caption shows the class state, for example "Enter class" for a class on now
        // and "View Recording" for a past one.
        return ((Button) card.itemView.findViewById(R.id.btnEnterClassandReminder)).getText().toString();
    }

    @Test
    public void paidClassSyncStoresTheBatchClassesProfessorsAndChapterImages() throws Exception {
        // As the dashboard and the subject screen start it when the stored classes are stale.
        signIn(502);
        // Before any sync, the stored data for course 103 counts as stale.
        assertFalse(new LiveClassManager().isClassDataFresh(103));
        syncPaidClasses();

        List<Long> stored = new ArrayList<>();
        for (LiveClassData row : QuavodorApplication.getInstance().getHelper().getPaidLiveClassDao().queryForAll()) {
            stored.add(row.getClassId());
        }
        Collections.sort(stored);
        // Ids are sorted because the DAO's row order is not asserted; the batch yields exactly
        // these eight classes.
        assertEquals(Arrays.asList(9101L, 9102L, 9103L, 9104L, 9105L, 9106L, 9107L, 9108L), stored);
        LiveClassManager manager = new LiveClassManager();
        assertEquals("Meera Iyer", manager.getProfessorData(41).getName());
        assertTrue(manager.getLiveClassDetails(9101).getChapterImageUrl().endsWith("/img/chapters/2001.png"));
        // Concept rows are looked up by a class id wrapped in '#' on both sides.
        assertEquals(4001, manager.getLiveClassSloDataList("#9101#").get(0).getId());
        // A successful sync marks course 103's data fresh, which stops the dashboard and subject
        // screen from syncing again.
        assertTrue(manager.isClassDataFresh(103));

        // Without live classes bought, a sync finds nothing and leaves the tables empty.
        signIn(0);
        List<Boolean> done = new ArrayList<>();
        new LiveClassManager().getPaidLiveClassList(done::add);
        TestHost.idleUntil("the refused sync", () -> !done.isEmpty());
        // The new user has no purchase, so the sync reports failure. The table count is then 0
        // even though the first user's sync stored eight rows.
        assertFalse(done.get(0));
        assertEquals(0, QuavodorApplication.getInstance().getHelper().getPaidLiveClassDao().countOf());
    }

    @Test
    public void subjectScreenSyncsStaleClassesAndOpensTheOngoingOne() throws Exception {
        signIn(502);
        // As the dashboard's subject card opens it.
        Bundle extras = new Bundle();
        // The subject travels as a Serializable, and the course and subject ids as strings, unlike
        // the int extras the class list screen takes.
        extras.putSerializable("passedSubject", new ContentManager().getSubjectByCourseAndSubjectId("103", "1"));
        extras.putString("courseId", "103");
        extras.putString("subjectId", "1");
        SubjectDetailActivity subject = Robolectric.buildActivity(SubjectDetailActivity.class,
                new Intent().putExtras(extras)).setup().get();
        RecyclerView cards = subject.findViewById(R.id.rvSubjectDetail);
        // The card appears only after the screen's own sync of stale classes completes, so the
        // test waits for its holder, not a fixed time.
        TestHost.idleUntil("the ongoing class card", () -> holderOfType(cards, 21) != null);

        RecyclerView.ViewHolder ongoing = holderOfType(cards, 21);
        assertEquals("Division algorithm for polynomials",
                ((TextView) ongoing.itemView.findViewById(R.id.chapterNameBannerTv)).getText().toString());
        assertEquals("Meera Iyer", ((TextView) ongoing.itemView.findViewById(R.id.tvProfileName)).getText().toString());
        // Tapping the card's container, not the card root, opens the detail screen for the ongoing
        // class 9103.
        ongoing.itemView.findViewById(R.id.container).performClick();
        Intent next = shadowOf(subject).getNextStartedActivity();
        assertEquals(LiveClassDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(9103L, next.getLongExtra("passed_live_class_id", 0));
    }

    @Test
    public void attendanceKeepsTheThreeCountsForTheDashboard() throws Exception {
        signIn(502);
        syncPaidClasses();
        List<Boolean> done = new ArrayList<>();
        new LiveClassManager().fetchAttendance(done::add);
        TestHost.idleUntil("the attendance", () -> !done.isEmpty());
        assertTrue(done.get(0));

        LiveClassManager manager = new LiveClassManager();
        // Subject -1 gives the all-subject row, whose counts are the sums of the per-subject rows:
        // attended 1+1=2, not attended 1+0=1, total 3+1=4.
        assertCounts(manager.getLiveClassAttendanceForSubject(-1), 2, 1, 4);
        assertCounts(manager.getLiveClassAttendanceForSubject(1), 1, 1, 3);
        assertCounts(manager.getLiveClassAttendanceForSubject(2), 1, 0, 1);

        // This month's rows: the held classes that started since the month began (sent in seconds), and all of
        // this month's classes.
        long monthStart = DateTimeUtils.getStartMonthMillis();
        long monthEnd = DateTimeUtils.getLastMilliOfMonth();
        long now = System.currentTimeMillis();
        int attendedThisMonth = 0;
        int heldThisMonth = 0;
        int inMonth = 0;
        for (LiveClassData row : QuavodorApplication.getInstance().getHelper().getPaidLiveClassDao().queryForAll()) {
            // A class counts as held this month when it started between the month's first
            // millisecond and now.
            boolean started = row.getStartTime() >= monthStart && row.getStartTime() <= now;
            heldThisMonth += started ? 1 : 0;
            // Only 9101 and 9106 were attended, so only those two add to the attended count when
            // they fall in this month.
            attendedThisMonth += started && (row.getClassId() == 9101 || row.getClassId() == 9106) ? 1 : 0;
            inMonth += row.getStartTime() >= monthStart && row.getStartTime() <= monthEnd ? 1 : 0;
        }
        // initAttendanceWrapper fills in the wrapper it is given and returns it.
        AttendanceWrapper card = manager.initAttendanceWrapper(new AttendanceWrapper());
        // The overall held and attended totals match the all-subject row's total 4 and attended 2.
        assertEquals(4, card.getTotalClassesHeld());
        assertEquals(2, card.getTotalClassesAttended());
        assertEquals(attendedThisMonth, card.getCurrentMonthAttended());
        assertEquals(heldThisMonth, card.getCurrentMonthClassesHeld());
        assertEquals(inMonth, card.getCurrentMonthTotalClass());
        // One subject row each for subjects 1 and 2.
        assertEquals(2, card.getSubjectAttendanceList().size());
    }

    private static void assertCounts(LiveClassAttendance row, int attended, int notAttended, int total) {
        assertNotNull(row);
        assertEquals(attended, row.getAttendedClasses());
        assertEquals(notAttended, row.getNotAttendedClasses());
        assertEquals(total, row.getTotalClasses());
    }

    @Test
    public void classDetailJoinsTheLiveClassAndOpensRecordingsAndNotes() throws Exception {
        signIn(502);
        // A class with no professor yet (id 0) shows "to be updated" in place of its date.
        JSONObject noProfessor = server.seed().byId("liveClasses", 9102);
        noProfessor.put("professorId", 0);
        try {
            syncPaidClasses();
        } finally {
            // Restored in finally so the seed is put back even when the sync assertion fails.
            noProfessor.put("professorId", 41);
        }
        View unscheduled = sessionCard(openDetail(9102)).itemView;
        assertEquals(View.VISIBLE, unscheduled.findViewById(R.id.tvUpdated).getVisibility());
        assertEquals(View.GONE, unscheduled.findViewById(R.id.llDateTime).getVisibility());

        LiveClassDetailActivity live = openDetail(9103);
        RecyclerView.ViewHolder card = sessionCard(live);
        assertEquals("Enter class", caption(card));
        assertEquals(View.GONE, card.itemView.findViewById(R.id.tvUpdated).getVisibility());
        // Joining opens the server's classroom page in a view intent, with a cookie query added to
        // the stored attendee URL.
        card.itemView.performClick();
        Intent classroom = shadowOf(live).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, classroom.getAction());
        assertTrue(classroom.getDataString().startsWith(server.getBaseUrl() + "/live/classroom/9103?cookie="));
        assertNull("no notes before the class is over",
                holderOfType(live.findViewById(R.id.rvLiveClassDetail), LiveClassDetailActivity.LiveClassDetailItemType.DOWNLOAD_NOTES));

        LiveClassDetailActivity past = openDetail(9101);
        // The concepts card, with the thumbnail of its concept's video.
        RecyclerView details = past.findViewById(R.id.rvLiveClassDetail);
        int conceptsCard = LiveClassDetailActivity.LiveClassDetailItemType.CONCEPTS_CARD;
        // The concepts card is added only after its concept video data comes back, so the test
        // waits for it.
        TestHost.idleUntil("the concepts card", () -> holderOfType(details, conceptsCard) != null);
        // The card's data is read from the adapter item at the holder's position and not from its
        // views, to check the stored thumbnail URL.
        LiveClassSLOData concept = (LiveClassSLOData) ((LiveClassDetailAdapter) details.getAdapter())
                .getItem(holderOfType(details, conceptsCard).getAdapterPosition()).getData();
        assertEquals(server.getBaseUrl() + "/img/videos/3005.jpg", concept.getVideoThumbnail());
        RecyclerView.ViewHolder notes = holderOfType(past.findViewById(R.id.rvLiveClassDetail),
                LiveClassDetailActivity.LiveClassDetailItemType.DOWNLOAD_NOTES);
        notes.itemView.performClick();
        // Once the class is over, its notes card opens the notes page with a query string
        // appended.
        assertTrue(shadowOf(past).getNextStartedActivity().getDataString().startsWith(server.getBaseUrl() + "/notes/9101.html?"));
        card = sessionCard(past);
        assertEquals("View Recording", caption(card));
        card.itemView.performClick();
        Intent player = shadowOf(past).getNextStartedActivity();
        assertEquals(SessionVideoActivity.class.getName(), player.getComponent().getClassName());
        // The player gets the class id as an int extra named sessionId.
        assertEquals(9101, player.getIntExtra("sessionId", -1));

        // The player asks the server for the class's recording and plays it.
        SessionVideoActivity video = Robolectric.buildActivity(SessionVideoActivity.class, player).setup().get();
        ShadowVideoView videoView = shadowOf((android.widget.VideoView) video.findViewById(R.id.videoView));
        // Playback starts only after the player has fetched the recording from the server, hence
        // the wait for the START state.
        TestHost.idleUntil("the recording plays", () -> videoView.getCurrentVideoState() == ShadowVideoView.START);

        // A recording that is not a video file opens in a tab.
        LiveClassDetailActivity earlier = openDetail(9102);
        // 9102's recording is a watch page and not a video file, so the tap opens a view intent
        // instead of the player.
        sessionCard(earlier).itemView.performClick();
        assertTrue(shadowOf(earlier).getNextStartedActivity().getDataString().startsWith(server.getBaseUrl() + "/rec/9102/watch?"));
    }

    @Test
    public void upcomingPastAndLiveFollowTheServerClock() throws Exception {
        signIn(502);
        syncPaidClasses();
        LiveClassManager manager = new LiveClassManager();
        // The ongoing class of course 103 is 9103; with subject 2 added as a filter there is none.
        assertEquals(9103L, manager.getOnGoingClass(103).getClassId());
        assertNull(manager.getOnGoingClass(103, 2));

        // The subject's live class list: upcoming soonest first, past newest first; the class on now is in neither.
        Bundle extras = new Bundle();
        extras.putInt("testCategory", 30);
        extras.putInt("subjectId", 1);
        extras.putInt("courseId", 103);
        SubjectFeaturesActivity lists = Robolectric.buildActivity(SubjectFeaturesActivity.class,
                new Intent().putExtras(extras)).setup().get();
        TestHost.idleFor(200);
        RecyclerView list = lists.findViewById(R.id.list);
        assertEquals(Arrays.asList("Solving quadratic equations", "Relation between zeroes and coefficients",
                "Polynomials: practice session"), titles(list));
        ((RadioButton) lists.findViewById(R.id.rb_past_classes)).setChecked(true);
        assertEquals(Arrays.asList("Zeroes of a polynomial", "Euclid's division lemma"), titles(list));
        // The first past row is the newest past class, 9102, and tapping it passes that id to the
        // detail screen.
        holderOfType(list, 0).itemView.findViewById(R.id.cvPaidLiveClass).performClick();
        assertEquals(9102L, shadowOf(lists).getNextStartedActivity().getLongExtra("passed_live_class_id", 0));

        // A class later today counts down; its chapter's other upcoming class is one tap away in the sheet.
        LiveClassDetailActivity upcoming = openDetail(9104);
        // A class later today shows the countdown label instead of a date.
        assertEquals("Starting in ", ((TextView) sessionCard(upcoming).itemView.findViewById(R.id.tvLiveClassTimeLabel)).getText().toString());
        // 9104 has no other upcoming class in its chapter, so the button for more chapter classes
        // stays hidden; 9107 has one, so it shows.
        assertEquals(View.GONE, upcoming.findViewById(R.id.fabBtnChapterMoreLiveClass).getVisibility());
        LiveClassDetailActivity chapter = openDetail(9107);
        View fab = chapter.findViewById(R.id.fabBtnChapterMoreLiveClass);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        TestHost.idleFor(200);
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment)
                chapter.getSupportFragmentManager().findFragmentByTag("Dialog");
        RecyclerView rows = sheet.getDialog().findViewById(R.id.textbook_list);
        // Called only to lay out the sheet's list so that position 1 has a holder to click.
        holderOfType(rows, rows.getAdapter().getItemViewType(1));
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestHost.idleFor(200);
        // After the pick, the same session card shows the picked class's topic and description.
        TextView topic = sessionCard(chapter).itemView.findViewById(R.id.tvTopicName);
        assertEquals("Polynomials", topic.getText().toString());
        assertEquals("Solved examples", ((TextView) sessionCard(chapter).itemView.findViewById(R.id.tvTopicDescription)).getText().toString());
    }

    @Test
    public void aClassPickedWhileTheLastOnesDetailsLoadShowsOnlyItsOwn() throws Exception {
        signIn(502);
        syncPaidClasses();
        LiveClassDetailActivity detail = openDetail(9102);
        LiveClassManager manager = new LiveClassManager();
        // Two picks in the class sheet, the second before the first one's concept video has come back.
        detail.changeSession(manager.getLiveClassDetails(9101), 0);
        detail.changeSession(manager.getLiveClassDetails(9102), 1);
        TestHost.idleFor(1000);
        // After the wait, the card shows only 9102's state, and the late reply for 9101 has added
        // no concepts card.
        assertEquals("View Recording", caption(sessionCard(detail)));
        assertNull(holderOfType(detail.findViewById(R.id.rvLiveClassDetail), LiveClassDetailActivity.LiveClassDetailItemType.CONCEPTS_CARD));
    }

    private static List<String> titles(RecyclerView list) {
        // The -1 view type is passed only to force a layout; its return value is ignored.
        holderOfType(list, -1);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Reads every position, so every row must have a holder after the layout, or this
            // throws a NullPointerException.
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvClassTitle)).getText().toString());
        }
        return titles;
    }

    @Test
    public void joiningNeedsTheSubjectPaidOrAFreeClass() throws Exception {
        // Not paid for live classes: the synced rows of a paid and of a free class (as kept from an earlier sync).
        signIn(501);
        LiveClassData paid = new LiveClassData();
        paid.setClassId(9103);
        paid.setCourseId(103);
        paid.setSubjectId(1);
        paid.setChapterId(2002);
        paid.setClassTitle("Division algorithm for polynomials");
        paid.setClassDescription("");
        paid.setTaggedClassTestIds("");
        long now = System.currentTimeMillis();
        // Both rows start a minute ago and end in an hour, so each counts as on now and shows a
        // join tap.
        paid.setStartTime(now - 60000);
        paid.setEndTime(now + 3600000);
        paid.setsMapAttendeeURL(server.getBaseUrl() + "/live/classroom/9103");
        LiveClassData free = new LiveClassData();
        free.setClassId(9302);
        free.setCourseId(103);
        free.setSubjectId(1);
        free.setClassTitle("Quadratic equations live");
        free.setClassDescription("");
        free.setTaggedClassTestIds("");
        free.setStartTime(now - 60000);
        free.setEndTime(now + 3600000);
        free.setFreeClass(true);
        free.setsMapAttendeeURL(server.getBaseUrl() + "/live/classroom/9302");
        new LiveClassManager().savePaidLiveClassesListInDB(Arrays.asList(paid, free), null, true);

        LiveClassDetailActivity locked = openDetail(9103);
        sessionCard(locked).itemView.performClick();
        TestHost.idleFor(200);
        // The paid class starts nothing and shows the fragment tagged paid_alert instead.
        assertNull(shadowOf(locked).getNextStartedActivity());
        assertNotNull("the paid alert", locked.getSupportFragmentManager().findFragmentByTag("paid_alert"));

        LiveClassDetailActivity open = openDetail(9302);
        sessionCard(open).itemView.performClick();
        // The free class joins even without the purchase.
        assertTrue(shadowOf(open).getNextStartedActivity().getDataString().startsWith(server.getBaseUrl() + "/live/classroom/9302?"));
    }

    @Test
    public void batchChoiceOffersTheOpenBatchesWithSeatsAndJoinsOne() throws Exception {
        // No class times here: the purchase's dates (India's days) are read in the device's own zone, India's.
        TimeZone.setDefault(deviceZone);
        long userId = signIn(505);
        // A purchase of product 505 makes the app ask for a batch choice on course 103.
        assertTrue(AppNavigationManager.shouldAskToChooseLiveClassBatch(QuavodorApplication.getInstance().getNewProfileData(), 103));
        Activity choose = Robolectric.buildActivity(SelectLiveClassBatchActivity.class).setup().get();
        RecyclerView batches = choose.findViewById(R.id.recyclerView);
        // The batch list arrives from the server, so the test waits until the adapter is set.
        TestHost.idleUntil("the batches", () -> batches.getAdapter() != null);
        // 602 has seats; 603 is full and left out.
        assertNotNull(holderOfType(batches, 1));
        assertEquals(3, batches.getAdapter().getItemCount());
        TextView name = holderOfType(batches, 1).itemView.findViewById(R.id.tvBatchName);
        assertEquals("Class 10 Weekend Batch", name.getText().toString());
        RecyclerView times = holderOfType(batches, 1).itemView.findViewById(R.id.rvClassTime);
        assertEquals("10:00 - 11:00 AM", ((TextView) times.getChildAt(0).findViewById(R.id.tvTime)).getText().toString());
        assertEquals("4:00 - 4:45 PM", ((TextView) times.getChildAt(1).findViewById(R.id.tvTime)).getText().toString());
        // Tapping the card selects the batch; the confirm handler is then called directly with a
        // null view.
        holderOfType(batches, 1).itemView.findViewById(R.id.cardViewRoot).performClick();
        ((SelectLiveClassBatchActivity) choose).onBatchSelect(null);
        // peekNextStartedActivity leaves the started intent in place; the wait ends once joining
        // starts the next screen.
        TestHost.idleUntil("the batch is joined", () -> shadowOf(choose).peekNextStartedActivity() != null);
        // After joining, the app no longer asks for a batch, the user's first batch is 602, and
        // exactly one choice record exists for this user.
        assertTrue(new LiveClassManager().haveUserChosenBatch());
        assertFalse(AppNavigationManager.shouldAskToChooseLiveClassBatch(QuavodorApplication.getInstance().getNewProfileData(), 103));
        assertEquals(602, new LiveClassManager().getAllUserBatches().get(0).getBatchId());
        assertEquals(1, server.store().records("liveBatchChoices").stream().filter(r -> r.optLong("userId") == userId).count());
    }
}
