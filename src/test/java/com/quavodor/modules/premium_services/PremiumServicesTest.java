/*
 * Robolectric tests of the premium services screens against the replacement server, each starting
 * from a fresh user whose purchase is recorded on the server before sign-in. A test opens a
 * screen, waits with TestHost.idleUntil for the background loads to fill a list, and only then
 * reads rows, because the lists are filled asynchronously. The rows are read through layOut, which
 * forces a measure and layout so that view holders exist. setUp fixes the default time zone and
 * the remote config defaults, which the assertions on slot times, days and eligibility rely on,
 * and tearDown puts the device's zone back.
 */
package com.quavodor.modules.premium_services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.app_init_auth.controller.PostAuthActivity;
import com.quavodor.modules.app_init_auth.model.maneger.ConfigManager;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.premium_services.controller.activities.Book1To1DoubtClassActivity;
import com.quavodor.modules.premium_services.controller.activities.ExploreOtherBatchesActivity;
import com.quavodor.modules.premium_services.controller.fragments.Attended1to1PastClassesFragment;
import com.quavodor.modules.premium_services.controller.fragments.AttendedPastClassesFragment;
import com.quavodor.modules.premium_services.controller.fragments.EnrollForDoubtClassFragment;
import com.quavodor.modules.premium_services.controller.fragments.EnrolledClassesFragment;
import com.quavodor.modules.premium_services.controller.fragments.RegisteredClassesFragment;
import com.quavodor.modules.premium_services.controller.fragments.UpcomingClassesFragment;
import com.quavodor.modules.premium_services.model.data.LiveClassChapter;
import com.quavodor.modules.premium_services.model.manager.PremiumServicesManager;
import com.quavodor.testsupport.TestHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import server.ReplacementServer;

/**
 * Premium services of course 103 (seed-live.json): product 506 gives batch 604 with the premium attribute; the
 * other English batches 601 and 602 hold the classes to explore; the mentor slots are the 1:1 doubt classes.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumServicesTest {

    /**
     * The replacement server of this test: purchases are recorded on it, and bookings and removals
     * are read back from its store and seed.
     */
    private ReplacementServer server;
    /**
     * The default zone in force before setUp changed it, so that tearDown can restore it for the
     * classes that run next in the same JVM.
     */
    private TimeZone deviceZone;
    /**
     * Set by signIn, so that records in the server store can be filtered down to this test's user.
     */
    private long userId;

    @Before
    public void setUp() {
        TestHost.pauseFrames();
        server = TestHost.pointAppAtServer();
        // A device in India, like the server's clock.
        deviceZone = TimeZone.getDefault();
        // Calendar.getInstance() in search and in the empty-range test uses this zone, so a day
        // such as "today + 2" is the same calendar day the server counts from.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // The baseline of every test: course 103 offers premium services; a test that changes this
        // puts "[103]" back itself.
        config("[103]");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(deviceZone);
    }

    /** The remote config defaults, as the splash screen sets them, with the courses offering premium services. */
    private static void config(String premiumCourses) {
        // A copy, so the put below changes only this map and leaves
        // ConfigManager.DEFAULT_CONFIG_MAP as it was.
        Map<String, Object> defaults = new HashMap<>(ConfigManager.DEFAULT_CONFIG_MAP);
        // The courses are given as a list in a string, e.g. "[103]" or "[111, 112]".
        defaults.put("premium_services_courses", premiumCourses);
        TestHost.setRemoteConfigDefaults(defaults);
    }

    /**
     * Registers and signs in a user, records the purchase of productId for that user, then runs
     * PostAuthActivity. Starting its next activity is taken as the sign-in loading being finished,
     * waited for with the longer limit of 20000. A second call in a test replaces userId with the
     * new user's id.
     */
    private void signIn(long productId) {
        userId = TestHost.registerAndSignIn("Neha Singh", "secret123");
        server.recordPurchase(userId, productId);
        PostAuthActivity postAuth = Robolectric.buildActivity(PostAuthActivity.class).setup().get();
        TestHost.idleUntil("the loading after sign-in", () -> shadowOf(postAuth).getNextStartedActivity() != null, 20000);
    }

    /**
     * A RecyclerView has view holders only for the positions it has laid out. A width of 1080 and
     * a height of up to 20000 lets every row of these short lists get one, provided the rows fit
     * in that height.
     */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 20000);
    }

    /**
     * Reads the text of the view with this id from each row in adapter order. Every row must have
     * a holder after layOut, since a missing holder is not checked for.
     */
    private static List<String> texts(RecyclerView list, int id) {
        layOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static View item(RecyclerView list, int position, int id) {
        layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The list of the pager page showing a fragment of this class, once it has rows. */
    private static RecyclerView listOf(FragmentActivity host, Class<? extends Fragment> page, int listId, int rows) {
        List<RecyclerView> found = new ArrayList<>();
        TestHost.idleUntil(page.getSimpleName() + " rows", () -> {
            for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
                if (page.isInstance(fragment) && fragment.getView() != null) {
                    RecyclerView list = fragment.getView().findViewById(listId);
                    // An adapter not yet set counts as not ready, so the wait goes on instead of
                    // failing.
                    if (list.getAdapter() != null && list.getAdapter().getItemCount() == rows) {
                        found.add(list);
                        return true;
                    }
                }
            }
            return false;
        });
        return found.get(0);
    }

    /**
     * Reads the message view of the platform alert layout in the latest dialog. There is no null
     * check, so it is called only once a dialog is known to be showing.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void dashboardOffersThePremiumServicesToEligibleStudents() {
        signIn(506);
        assertTrue(new PremiumServicesManager().canAccessUnlimitedOffering());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView cards = dashboard.findViewById(R.id.rvDashboard);
        // A one-element array, because the lambda cannot assign a local variable.
        RecyclerView[] premium = new RecyclerView[1];
        TestHost.idleUntil("the premium services card", () -> {
            // The layout is redone on each poll, because the dashboard adds its cards over several
            // passes.
            layOut(cards);
            for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder holder = cards.findViewHolderForAdapterPosition(i);
                // Only laid-out rows have a holder, so rows of the matching view type without one
                // are skipped until a later poll.
                if (cards.getAdapter().getItemViewType(i) == 26 && holder != null) {
                    premium[0] = holder.itemView.findViewById(R.id.innerRecyclerView);
                }
            }
            // The card's inner list gets its adapter after the card itself, so both are waited
            // for.
            return premium[0] != null && premium[0].getAdapter() != null;
        });
        RecyclerView services = premium[0];
        assertEquals(Arrays.asList("Explore Other Batches", "Book 1-1 Doubt Live class Slot"), texts(services, R.id.tvTitle));
        services.findViewHolderForAdapterPosition(0).itemView.performClick();
        // getNextStartedActivity takes the intent off the queue, so the assertion after the second
        // click sees only the second activity.
        assertEquals(ExploreOtherBatchesActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        services.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Book1To1DoubtClassActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void premiumServicesNeedTheConfiguredCourseAndThePremiumBatchAttribute() {
        // Live classes without the premium attribute: no offer, and the server refuses the slots.
        signIn(502);
        // Product 502 gives live classes without the premium attribute, so the offer is refused on
        // the device and the slot screen shows the server's refusal.
        assertFalse(new PremiumServicesManager().canAccessUnlimitedOffering());
        Book1To1DoubtClassActivity book = Robolectric.buildActivity(Book1To1DoubtClassActivity.class).setup().get();
        TestHost.idleUntil("the refusal", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Premium services are not part of your subscription", dialogMessage());

        // The premium attribute, but the course is not one the config offers premium services in.
        signIn(506);
        // The check reads the config on each call: with the same user, "[111, 112]" turns the
        // offer off and "[103]" turns it back on.
        config("[111, 112]");
        assertFalse(new PremiumServicesManager().canAccessUnlimitedOffering());
        config("[103]");
        assertTrue(new PremiumServicesManager().canAccessUnlimitedOffering());
    }

    @Test
    public void exploreOtherBatchesEnrolsUnsubscribesAndPlaysAttendedClasses() {
        signIn(506);
        ExploreOtherBatchesActivity explore = Robolectric.buildActivity(ExploreOtherBatchesActivity.class).setup().get();
        // The next two days' classes of the other English batches, soonest first.
        RecyclerView upcoming = listOf(explore, UpcomingClassesFragment.class, R.id.recyclerView, 5);
        assertEquals(Arrays.asList("Weekend batch: nature of roots", "Solving quadratic equations", "Balancing chemical equations",
                "Weekend batch: life processes", "Relation between zeroes and coefficients"), texts(upcoming, R.id.tvClassTitle));
        // Enrolling removes that class from the upcoming list (5 rows become 4) and moves it to
        // the registered tab, which then shows exactly it.
        item(upcoming, 0, R.id.llBtn).performClick();
        TestHost.idleUntil("the enrolment", () -> upcoming.getAdapter().getItemCount() == 4);
        assertEquals(explore.getString(R.string.enrolled_success), dialogMessage());

        ViewPager pager = explore.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        RecyclerView registered = listOf(explore, RegisteredClassesFragment.class, R.id.recyclerView, 1);
        assertEquals(Arrays.asList("Weekend batch: nature of roots"), texts(registered, R.id.tvClassTitle));
        // The professor's name loads after the row itself, so it is waited for on its own.
        TestHost.idleUntil("the professor's name", () -> "Meera Iyer".equals(((TextView) item(registered, 0, R.id.tvProfileName)).getText().toString()));
        item(registered, 0, R.id.llBtn).performClick();
        TestHost.idleUntil("the unsubscription", () -> registered.getAdapter().getItemCount() == 0);
        assertEquals(explore.getString(R.string.unsubscribed_success), dialogMessage());
        // Unsubscribing leaves exactly one removal record for this user on the server.
        assertEquals(1, server.store().records("liveStudentMapsRemoved").stream().filter(r -> r.optLong("userId") == userId).count());

        pager.setCurrentItem(2);
        RecyclerView attended = listOf(explore, AttendedPastClassesFragment.class, R.id.recyclerView, 1);
        assertEquals(Arrays.asList("Weekend batch: irrational numbers"), texts(attended, R.id.tvClassTitle));
        item(attended, 0, R.id.llBtn).performClick();
        // The play button of an attended class opens its recording with ACTION_VIEW at the
        // server's watch address.
        Intent recording = shadowOf(explore).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, recording.getAction());
        assertTrue(recording.getDataString().startsWith(server.getBaseUrl() + "/rec/9403/watch"));
    }

    @Test
    public void oneToOneSlotsSkipTheOwnBatchClassesAndBookingsStopAtTheWeeklyLimit() {
        signIn(506);
        Book1To1DoubtClassActivity book = Robolectric.buildActivity(Book1To1DoubtClassActivity.class).setup().get();
        View page = slotPage(book);
        TextView detail = page.findViewById(R.id.detail);
        // The consumption line is shown only once its numbers have loaded. The expected text
        // follows from the seed: 5 in all, 1 consumed, 5 − 1 = 4 remaining, and 2 left this week.
        TestHost.idleUntil("the consumption", () -> detail.getVisibility() == View.VISIBLE);
        // One 1:1 class had already (seed); five in all, two a week.
        assertEquals("Total Doubt Class : 5\nRemaining Doubt Class : 4\nDoubt Class Consumed : 1\nRemaining Doubt Class(This Week) : 2",
                detail.getText().toString());

        // The day after tomorrow the premium batch has a class at 16:15, so the 16:00 slot is left out.
        RecyclerView dayAfter = search(book, page, "Mathematics", 2);
        // Of the day's three slots (10:00, 16:00 and 18:00), the 16:00–16:30 slot overlaps the
        // premium batch's 16:15 class and is left out, leaving 2.
        assertEquals(2, dayAfter.getAdapter().getItemCount());
        assertTrue(((TextView) item(dayAfter, 0, R.id.dateTimeValue)).getText().toString().endsWith("10:00 AM-10:30 AM"));
        assertTrue(((TextView) item(dayAfter, 1, R.id.dateTimeValue)).getText().toString().endsWith("06:00 PM-06:30 PM"));
        item(dayAfter, 0, R.id.enrollNow).performClick();
        TestHost.idleUntil("the booking", () -> explainDialog().startsWith("Your 1:1 doubt class is booked for"));
        assertEquals(book.getString(R.string.enrolled), ((TextView) item(dayAfter, 0, R.id.enrollNow)).getText().toString());
        // The second booking uses up the weekly limit of 2, so the button text is waited for
        // instead of a dialog.
        item(dayAfter, 1, R.id.enrollNow).performClick();
        TestHost.idleUntil("the second booking", () -> ((TextView) item(dayAfter, 1, R.id.enrollNow)).getText().toString()
                .equals(book.getString(R.string.enrolled)));

        // Tomorrow: all three slots, but two bookings this week are the limit.
        RecyclerView slots = search(book, page, "Mathematics", 1);
        assertEquals(3, slots.getAdapter().getItemCount());
        // With both weekly bookings used, the third is refused, and the server still holds only
        // the 2 bookings for this user.
        item(slots, 0, R.id.enrollNow).performClick();
        TestHost.idleUntil("the refusal", () -> explainDialog().equals("You have used all your 1:1 doubt classes for this week"));
        assertEquals(2, server.store().records("oneToOneBookings").stream().filter(r -> r.optLong("userId") == userId).count());

        ViewPager pager = book.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        RecyclerView enrolled = listOf(book, EnrolledClassesFragment.class, R.id.recyclerView, 2);
        assertEquals(Arrays.asList("1:1 doubt class", "1:1 doubt class"), texts(enrolled, R.id.tvClassTitle));
        // The mentor's name loads after the rows, as with the professor's name on the explore
        // screen.
        TestHost.idleUntil("the mentor's name", () -> "Kavya Rao".equals(((TextView) item(enrolled, 0, R.id.tvProfileName)).getText().toString()));

        pager.setCurrentItem(2);
        RecyclerView attended = listOf(book, Attended1to1PastClassesFragment.class, R.id.recyclerView, 1);
        assertEquals(Arrays.asList("1:1 doubt class: Real Numbers"), texts(attended, R.id.tvClassTitle));
        item(attended, 0, R.id.llBtn).performClick();
        assertTrue(shadowOf(book).getNextStartedActivity().getDataString().startsWith(server.getBaseUrl() + "/rec/9501/watch"));
    }

    @Test
    public void aSlotAtTheVeryTimeOfAnOwnBatchClassIsNotOffered() throws Exception {
        signIn(506);
        // The day after tomorrow the premium batch's class takes exactly the 16:00-16:30 slot.
        JSONObject ownClass = server.seed().byId("liveClasses", 9201);
        String dailyAt = ownClass.getString("dailyAt");
        int duration = ownClass.getInt("duration");
        ownClass.put("dailyAt", "16:00:00").put("duration", 30);
        try {
            Book1To1DoubtClassActivity book = Robolectric.buildActivity(Book1To1DoubtClassActivity.class).setup().get();
            View page = slotPage(book);
            RecyclerView dayAfter = search(book, page, "Mathematics", 2);
            // Still 2 slots: a slot that coincides exactly with the batch class is dropped, just
            // as one that overlaps it in part.
            assertEquals(2, dayAfter.getAdapter().getItemCount());
            assertTrue(((TextView) item(dayAfter, 0, R.id.dateTimeValue)).getText().toString().endsWith("10:00 AM-10:30 AM"));
            assertTrue(((TextView) item(dayAfter, 1, R.id.dateTimeValue)).getText().toString().endsWith("06:00 PM-06:30 PM"));
        } finally {
            ownClass.put("dailyAt", dailyAt).put("duration", duration);
        }
    }

    @Test
    public void slotsSearchedForASubjectArriveAfterTheSubjectIsClearedWithoutACrash() {
        signIn(506);
        Book1To1DoubtClassActivity book = Robolectric.buildActivity(Book1To1DoubtClassActivity.class).setup().get();
        View page = slotPage(book);
        pickSubject(page, "Mathematics");
        page.findViewById(R.id.searchSlot).performClick();
        // Back to "Select Subject" while today's slots load.
        ((Spinner) page.findViewById(R.id.subjects)).setSelection(0);
        RecyclerView slots = page.findViewById(R.id.classList);
        TestHost.idleUntil("the slots", () -> slots.getAdapter().getItemCount() > 0);
        // The rows that arrive still carry the subject that was searched, not the spinner's
        // current state.
        assertEquals("Mathematics", ((TextView) item(slots, 0, R.id.subjectValue)).getText().toString());
    }

    @Test
    public void anUpcomingRangeWithoutClassesShowsTheEmptyMessageInsteadOfTheEarlierClasses() {
        signIn(506);
        ExploreOtherBatchesActivity explore = Robolectric.buildActivity(ExploreOtherBatchesActivity.class).setup().get();
        listOf(explore, UpcomingClassesFragment.class, R.id.recyclerView, 5);
        Spinner chapters = explore.findViewById(R.id.chapters);
        String chapterName = null;
        // Index 0 is skipped, since it holds no chapter. The chapter with id "2002" is selected,
        // and its name is kept for the empty message.
        for (int i = 1; i < chapters.getAdapter().getCount(); i++) {
            LiveClassChapter chapter = (LiveClassChapter) chapters.getAdapter().getItem(i);
            if ("2002".equals(chapter.getChapterId())) {
                chapterName = chapter.getChapterName();
                chapters.setSelection(i);
            }
        }
        // Waiting for exactly 1 row makes sure the filtered list has replaced the earlier 5-row
        // list.
        RecyclerView upcoming = listOf(explore, UpcomingClassesFragment.class, R.id.recyclerView, 1);
        assertEquals(Arrays.asList("Relation between zeroes and coefficients"), texts(upcoming, R.id.tvClassTitle));

        // The range now ends tonight, and that chapter has no class before then.
        explore.findViewById(R.id.toParent).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        // The range end is set to today, and the chosen chapter has no class before tonight.
        picker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView emptyMsg = ((View) upcoming.getParent()).findViewById(R.id.emptyMsg);
        TestHost.idleUntil("the empty message", () -> emptyMsg.getVisibility() == View.VISIBLE);
        assertTrue(emptyMsg.getText().toString().startsWith("Classes are not scheduled for " + chapterName + " for "));
        // The list is hidden instead of still showing the earlier class.
        assertEquals(View.GONE, upcoming.getVisibility());
    }

    @Test
    public void leavingTheDoubtClassScreenBeforeTheAttendedClassesArriveDoesNotCrash() {
        signIn(506);
        ActivityController<Book1To1DoubtClassActivity> screen = Robolectric.buildActivity(Book1To1DoubtClassActivity.class).setup();
        ViewPager pager = screen.get().findViewById(R.id.viewPager);
        TestHost.idleUntil("the slot screen", () -> pager.getAdapter() != null);
        pager.setCurrentItem(2);
        // Measuring the pager makes it create the page at index 2, whose fragment then starts
        // loading the attended classes.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        boolean attendedTabShown = false;
        for (Fragment fragment : screen.get().getSupportFragmentManager().getFragments()) {
            // Checks that the attended page really has a view, so its load is in flight when the
            // screen is destroyed.
            attendedTabShown |= fragment instanceof Attended1to1PastClassesFragment && fragment.getView() != null;
        }
        assertTrue(attendedTabShown);
        // The screen is torn down before the answer arrives. The idle that follows delivers the
        // answer to a destroyed screen, and the test passes only if nothing throws.
        screen.pause().stop().destroy();
        // The attended 1:1 class (seed) arrives after the screen is gone.
        TestHost.idleFor(3000);
        assertTrue(screen.get().isDestroyed());
    }

    private static String explainDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" when no dialog is showing, so idleUntil can poll with startsWith or equals
        // without a null check.
        return dialog == null || !dialog.isShowing() ? "" : dialogMessage();
    }

    /** Picks the subject and a day (today + days) on the slot page and searches. */
    /** The slot search page of the 1:1 doubt class screen, once the screen has its tabs. */
    private static View slotPage(Book1To1DoubtClassActivity book) {
        // The pager gets its adapter once the tabs exist, and only then are the page fragments
        // present. If no EnrollForDoubtClassFragment is found, the result is null; if several are,
        // the last one in fragment order is used.
        TestHost.idleUntil("the slot screen", () -> ((ViewPager) book.findViewById(R.id.viewPager)).getAdapter() != null);
        View page = null;
        for (Fragment fragment : book.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EnrollForDoubtClassFragment) {
                page = fragment.getView();
            }
        }
        return page;
    }

    private static void pickSubject(View page, String subject) {
        Spinner subjects = page.findViewById(R.id.subjects);
        for (int i = 0; i < subjects.getAdapter().getCount(); i++) {
            // Items are cast to Subject, and every item whose name matches is selected. The short
            // idle lets the spinner's selection listener run before the next step.
            if (subject.equals(((com.quavodor.modules.content.model.data.Subject) subjects.getAdapter().getItem(i)).getSubjectName())) {
                subjects.setSelection(i);
            }
        }
        TestHost.idleFor(100);
    }

    private static RecyclerView search(Book1To1DoubtClassActivity book, View page, String subject, int days) {
        pickSubject(page, subject);
        // The date picker opened here is the latest dialog, and its day is worked out in the zone
        // set in setUp.
        page.findViewById(R.id.selectDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idleFor(100);
        RecyclerView slots = page.findViewById(R.id.classList);
        page.findViewById(R.id.searchSlot).performClick();
        // The wait ends on the first row, so the chosen day must have at least one slot, or the
        // wait times out.
        TestHost.idleUntil("the slots", () -> slots.getAdapter().getItemCount() > 0);
        return slots;
    }
}
