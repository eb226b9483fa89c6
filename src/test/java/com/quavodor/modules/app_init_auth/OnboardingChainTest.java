/*
 * Drives the onboarding chain screen by screen under Robolectric against a replacement server,
 * then checks what the server stored. Each test builds its first screen itself, and the `next`
 * helper waits on the main looper until some activity starts another, asserts which class it is,
 * and builds it from the captured intent. The steps must therefore follow the order in which the
 * app opens its screens. The server's store and seed are read back to check the user, trial and
 * lead records, and the application's shared profile data is compared with them.
 */
package com.quavodor.modules.app_init_auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.analytics.salesforce.TrackUserInSalesForceActivity;
import com.quavodor.application.constants.RequestTagConstants;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.controller.AuthenticationActivity;
import com.quavodor.modules.app_init_auth.controller.FreeTrialActivationScreen;
import com.quavodor.modules.app_init_auth.controller.InitProfileActivity;
import com.quavodor.modules.app_init_auth.controller.PostAuthActivity;
import com.quavodor.modules.app_init_auth.controller.RegisterActivity;
import com.quavodor.modules.app_init_auth.controller.SelectGradeActivity;
import com.quavodor.modules.app_init_auth.controller.SelectStreamActivity;
import com.quavodor.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.modules.app_init_auth.controller.UserTypeVerificationActivity;
import com.quavodor.modules.app_init_auth.controller.VerifyMobileActivity;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.maneger.ConfigManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.dashboard.DashboardTest;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.live_classes_free.controller.FreemiumLiveClassCourseEnrolmentActivity;
import com.quavodor.testsupport.TestHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import server.ReplacementServer;
import server.Store;

/** The onboarding screens AppNavigationManager opens one after another until the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingChainTest {

    /**
     * Set anew by setUp before each test; the tests read its store to see what the app's requests
     * created.
     */
    private ReplacementServer server;

    @Before
    public void setUp() {
        // Done before any activity is built, so the requests those activities send go to this
        // server.
        server = TestHost.pointAppAtServer();
    }

    @Test
    public void mobileSignUpRunsTheOnboardingToTheDashboard() {
        // Putting 9 before a unique suffix gives a number no earlier run has used, so the OTP flow
        // registers a new user instead of signing in an old one.
        String mobile = "9" + TestHost.unique(9);
        // With the cache marked as not needing a refresh, the splash starts the sign-in hub
        // without the remote-config wait, so its intent can be read straight away with no idling.
        SharedPrefUtils.changeRemoteConfigCacheState(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts the hub for a result, and the hub's result is delivered back by hand
        // further down.
        IntentForResult signIn = shadowOf(splash).getNextStartedActivityForResult();
        // Robolectric also records a for-result start in the plain started-activity queue, so this
        // consumes that copy; otherwise the later wait for the dashboard would see the hub's
        // intent first.
        shadowOf(splash).getNextStartedActivity();
        // Building the hub from the captured intent gives it the extras the splash sent.
        AuthenticationActivity hub = Robolectric.buildActivity(AuthenticationActivity.class, signIn.intent).setup().get();
        hub.findViewById(R.id.tvGetStarted).performClick();
        ((EditText) hub.findViewById(R.id.etMobileNo)).setText(mobile);
        hub.findViewById(R.id.tvVerify).performClick();
        // The OTP field only exists once the server has answered the verify request and the hub
        // has switched views, hence the wait.
        TestHost.idleUntil("the OTP screen", () -> hub.findViewById(R.id.etOtp) != null);
        ((EditText) hub.findViewById(R.id.etOtp)).setText(ReplacementServer.lastOtp(mobile));
        hub.findViewById(R.id.tvNext).performClick();
        // The hub finishes when the sign-up completes; its result code is then handed to the
        // splash, as Android would do through onActivityResult.
        TestHost.idleUntil("the sign-up", hub::isFinishing);
        // Kept until the end, where grade, stream and name are checked after the later screens
        // have sent them.
        Store.User user = server.store().findByMobile("91", mobile);
        shadowOf(splash).receiveResult(signIn.intent, shadowOf(hub).getResultCode(), null);

        // From here each screen is reached through next, in the order the app opens them.
        SelectGradeActivity grade = (SelectGradeActivity) next(SelectGradeActivity.class);
        RecyclerView grades = grade.findViewById(R.id.rvGrade);
        // The wait is for exactly six rows, so the count must match the grades the server serves.
        TestHost.idleUntil("the grades", () -> grades.getChildCount() == 6);
        for (int i = 0; i < grades.getChildCount(); i++) {
            // Only the row labelled "Class 12" is clicked, which is why grade_id is expected to be
            // 12 at the end.
            if ("Class 12".contentEquals(((TextView) grades.getChildAt(i).findViewById(R.id.tvGradeName)).getText())) {
                grades.getChildAt(i).findViewById(R.id.gradeContainer).performClick();
            }
        }

        Activity profile = next(InitProfileActivity.class);
        // Lets pending main-looper work on the profile screen run before its fields are filled.
        TestHost.idleFor(300);
        ((EditText) profile.findViewById(R.id.etFirstName)).setText("Kiran");
        ((EditText) profile.findViewById(R.id.etEmail)).setText("kiran" + TestHost.unique(9) + "@example.org");
        profile.findViewById(R.id.tvContinue).performClick();

        // PostAuthActivity is only checked and built; it moves on by itself.
        next(PostAuthActivity.class);
        // This stream choice is what the final check expects as stream 1.
        next(SelectStreamActivity.class).findViewById(R.id.rlJee).performClick();
        next(UserTypeVerificationActivity.class).findViewById(R.id.llStudent).performClick();
        // The tracking screen sends the lead whose record is checked at the end.
        next(TrackUserInSalesForceActivity.class);
        // The sign-up started the server's trial, whose days (the seed's) and end date the screen shows.
        Store.Trial trial = server.store().trial(user.id);
        Object days = server.seed().setting("freeTrialDays");
        Activity trialScreen = next(FreeTrialActivationScreen.class);
        String pass = ((TextView) trialScreen.findViewById(R.id.tvDescription)).getText().toString();
        // The description must contain the seed's day count and end with the trial's end time,
        // formatted as for example "Mar 05, 2025" in the default locale.
        assertTrue(pass, pass.contains("a " + days + "-day pass") && pass.endsWith("Valid through "
                + new SimpleDateFormat("MMM dd, yyyy").format(new Date(trial.endMillis)) + "."));
        trialScreen.findViewById(R.id.btnStart).performClick();
        // The free classes on offer: none in this course, so the screen moves on by itself.
        next(FreemiumLiveClassCourseEnrolmentActivity.class);
        // The dashboard intent is read through the splash's shadow, which sees the shared
        // started-activity queue.
        TestHost.idleUntil("the dashboard", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), home.getComponent().getClassName());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, home).setup().get();
        // Waits until a card of type 24 is in the list, then reads that card's title by its
        // adapter position.
        TestHost.idleUntil("the trial card", () -> DashboardTest.cardTypes(dashboard).contains(24));
        RecyclerView cards = dashboard.getDashboardFragment().getView().findViewById(R.id.rvDashboard);
        assertEquals("Your free trial will expire in " + days + " days.", ((TextView) cards.findViewHolderForAdapterPosition(
                DashboardTest.cardTypes(dashboard).indexOf(24)).itemView.findViewById(R.id.tvTitle)).getText().toString());
        // No second trial for the same user: the server refuses another start and keeps the first.
        new AuthManager(new AuthParser(), hub).activateFreeTrial(RequestTagConstants.ACTIVATE_FREE_TRIAL,
                QuavodorApplication.getInstance().getLoginCookieValue());
        TestHost.idleUntil("the refusal", () -> "You have already used your free trial".equals(ShadowToast.getTextOfLatestToast()));
        // assertSame shows the store still holds the very same trial object, not a replacement.
        assertSame(trial, server.store().trial(user.id));

        assertEquals(12, user.getLong("grade_id"));
        assertEquals(1, user.getLong("stream"));
        assertEquals("Kiran", user.get("first_name"));
        List<JSONObject> leads = server.store().records("salesforce_leads");
        // The newest lead record is the last one in the list.
        JSONObject lead = leads.get(leads.size() - 1);
        assertEquals(mobile, lead.optString("primaryMobile"));
        NewProfileData saved = QuavodorApplication.getInstance().getNewProfileData();
        // The app's saved profile must carry the record ID the server returned for that lead.
        assertEquals(lead.optString("recordId"), saved.getSalesForceRecordID());
    }

    @Test
    public void passwordSignUpVerifiesTheMobileNumber() {
        // Unique e-mail and mobile, so the registration always creates a new user.
        String email = "verify" + TestHost.unique(9) + "@example.org";
        String mobile = "7" + TestHost.unique(9);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.etName)).setText("Anil Das");
        ((EditText) register.findViewById(R.id.etEmail)).setText(email);
        ((EditText) register.findViewById(R.id.etMobileNo)).setText(mobile);
        ((EditText) register.findViewById(R.id.etPassword)).setText("secret123");
        // Calls the register click handler directly; it is passed no view.
        register.onRegister(null);

        // The profile screen reads back the name and e-mail the sign-up sent and moves on.
        next(InitProfileActivity.class);
        // After PostAuthActivity the flow goes to mobile verification, not to the stream choice.
        next(PostAuthActivity.class);
        Activity verify = next(VerifyMobileActivity.class);
        // Waits until the server has issued an OTP for this number before typing it.
        TestHost.idleUntil("the OTP", () -> ReplacementServer.lastOtp(mobile) != null);
        ((EditText) verify.findViewById(R.id.etOtp)).setText(ReplacementServer.lastOtp(mobile));
        verify.findViewById(R.id.btnVerifyMobile).performClick();
        next(UserTypeVerificationActivity.class);
        // The user is looked up again by e-mail to read the verified flag the OTP check set.
        assertEquals(1, server.store().findByEmail(email).getLong("is_mobile_verified"));
        assertNotNull("the sign-up started the trial", server.store().trial(server.store().findByEmail(email).id));
    }

    @Test
    public void refusedLeadLetsTheOnboardingGoOn() {
        // Registers and signs in through the helper rather than the screens, so only the tracking
        // step is exercised.
        TestHost.registerAndSignIn("Dev Patel", "secret123");
        // These three settings give the tracking screen the state it finds after a sign-up:
        // profile fetched, data fetched and the sign-up flow.
        QuavodorApplication.getInstance().getNewProfileData().setProfileDetailFetched(true);
        SharedPrefUtils.setDataFetchStatus(true);
        SharedPrefUtils.setNavigationFlow(AppNavigationManager.APP_NAVIGATION_FLOW.SIGN_UP);
        // Replaces the "LSF_PS" default in the shared config map and applies the whole map as
        // remote-config defaults. The checks below show that the lead request then fails.
        ConfigManager.DEFAULT_CONFIG_MAP.put("LSF_PS", "not-the-password");
        TestHost.setRemoteConfigDefaults(ConfigManager.DEFAULT_CONFIG_MAP);
        // Lead count before the screen runs, compared afterwards to show that no record was added.
        int leads = server.store().records("salesforce_leads").size();

        Robolectric.buildActivity(TrackUserInSalesForceActivity.class).setup();
        // Even with the lead refused, the app still goes on to the trial screen.
        next(FreeTrialActivationScreen.class);
        assertEquals(leads, server.store().records("salesforce_leads").size());
        // With no lead created, no record ID is saved in the profile.
        assertNull(QuavodorApplication.getInstance().getNewProfileData().getSalesForceRecordID());
    }

    /** Waits for the screen the app opens next and starts it as Android would, with its intent. */
    private static Activity next(Class<? extends Activity> expected) {
        // Built only for its shadow: Robolectric keeps one queue of started intents for the whole
        // app, so this throwaway activity sees starts made by any screen.
        Activity any = Robolectric.buildActivity(Activity.class).get();
        // The screen's simple name labels the wait in the helper's timeout message.
        TestHost.idleUntil(expected.getSimpleName(), () -> shadowOf(any).peekNextStartedActivity() != null);
        // Consumes the intent so that the next call waits for a new start.
        Intent intent = shadowOf(any).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume with the app's own intent, as a
        // real launch would.
        Activity activity = Robolectric.buildActivity(expected, intent).setup().get();
        assertNotNull(activity);
        return activity;
    }
}
