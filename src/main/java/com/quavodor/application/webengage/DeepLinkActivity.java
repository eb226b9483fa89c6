/*
 * Receives a VIEW intent, reads the URI host and sends the user to the matching screen, copying
 * query parameters into extras before finishing itself. onCreate calls handleDeepLinks, which
 * checks the action and the URI and passes the host to redirectAccordingToUri. That method, and
 * deepLinkTestLauncherScreen for test links, asks AuthManager whether the user is logged in and
 * picks either the target screen or SplashActivity. The host values in DEEP_LINK_HOSTS are also
 * used by PushNotificationCallbacksImpl as values of the push "screen" key. When the action is not
 * VIEW, the URI or host is null, or the host matches no case, no screen is opened and this
 * activity is not finished.
 */
package com.quavodor.application.webengage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.quavodor.R;
import com.quavodor.application.analytics.mn_analytics.MnActivityLifecycleCallbacks;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.ana.controller.activities.AnaQuestionDetailActivity;
import com.quavodor.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.content.controller.activities.SubjectDetailActivity;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;

public class DeepLinkActivity extends BaseActivity implements MnActivityLifecycleCallbacks.BypassLabelCheck {
    /**
     * Only intents carrying this action are routed; any other action leaves the activity showing
     * its own layout.
     */
    public static final String DEEP_LINK_ACTION= Intent.ACTION_VIEW;
    /**
     * Marker flag set in extras for logged-in routes built by getDeepLinkBundle.
     */
    public static final String IS_DEEP_LINK_BUNDLE= "isDeepLinkBundle";
    /**
     * Marker flag for launches while logged out, set by the question route here and by the product
     * and fun fact push clicks.
     */
    public static final String IS_DEEP_LINK_BUNDLE_SPLASH= "isDeepLinkBundle_splash";
    private Bundle chapterScreenBundle = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_link);
        // Routing runs before SDK setup, and because finish() only schedules teardown,
        // initSingularSDK still runs after a route has finished the activity.
        handleDeepLinks();
        AppUtils.initSingularSDK(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns a new Bundle on each call, so extras from one route never carry into another.
     */
    private Bundle getDeepLinkBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_DEEP_LINK_BUNDLE, true);
        return bundle;
    }

    private Bundle getDeepLinkBundleForSplash() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_DEEP_LINK_BUNDLE_SPLASH, true);
        return bundle;
    }

    private void handleDeepLinks() {
        Intent intent = getIntent();
        String action = intent.getAction();
        // Comparing against the constant only after the null check avoids a NullPointerException
        // for intents with no action.
        if (action != null && action.equals(DEEP_LINK_ACTION)) {
            Uri uri = intent.getData();
            if (uri == null) return;
            String host = uri.getHost();
            // The null host is filtered here because a switch on a null String throws a
            // NullPointerException.
            if (host != null) {
                redirectAccordingToUri(uri, host);
            }
        }
    }

    private void redirectAccordingToUri(Uri uri, String host) {
        // Matching is a case-sensitive String equals, so "Dashboard" would match no case and fall
        // through without finishing.
        switch (host) {
            case DEEP_LINK_HOSTS.ANA_QUESTION_SCREEN:
                Bundle bundle;
                // The question screen opens whether or not the user is logged in; login state only
                // picks which marker flag the bundle carries.
                if(new AuthManager().isUserLoggedIn())
                    bundle = getDeepLinkBundle();
                else
                    bundle = getDeepLinkBundleForSplash();
                // An absent questionId parameter yields null, which is stored in the bundle as is.
                String questionId = uri.getQueryParameter("questionId");
                bundle.putString("questionId", questionId);
                openActivity(AnaQuestionDetailActivity.class,bundle);
                finish();
                break;
            case DEEP_LINK_HOSTS.TEST_LAUNCHER_SCREEN:
                deepLinkTestLauncherScreen(uri);
                break;
            case DEEP_LINK_HOSTS.DASHBOARD:
                if(new AuthManager().isUserLoggedIn()) {
                    String tabName = uri.getQueryParameter("tabName");

                    Bundle bundleDash = new Bundle();
                    bundleDash.putString("selected_tab",tabName);
                    Intent dashboardIntent = new Intent(this, DashboardActivity.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP, an existing DashboardActivity in the task is
                    // brought forward and the activities above it are closed, instead of a second
                    // copy being stacked.
                    dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    dashboardIntent.putExtras(bundleDash);
                    openActivity(dashboardIntent);
                }else{
                    // A logged-out user gets the splash screen with no extras, so the requested
                    // tab is not passed on.
                    openActivity(SplashActivity.class);
                }
                finish();
                break;
            case DEEP_LINK_HOSTS.SUBJECT_DETAIL_L2_SCREEN:
                if(new AuthManager().isUserLoggedIn()){
                    String courseIdl2 = uri.getQueryParameter("courseId");
                    String subjectIdl2 = uri.getQueryParameter("subjectId");
                    String featurel2 = uri.getQueryParameter("feature");

                    // The feature parameter is stored under the key passedCurrentFeature, not
                    // feature.
                    Bundle subjectDetailBundle = getDeepLinkBundle();
                    subjectDetailBundle.putString("courseId",courseIdl2);
                    subjectDetailBundle.putString("subjectId",subjectIdl2);
                    subjectDetailBundle.putString("passedCurrentFeature",featurel2);
                    openActivity(SubjectDetailActivity.class,subjectDetailBundle);
                }else{
                    openActivity(SplashActivity.class);
                }
                finish();
                break;
        }
    }

    /**
     * Copies eight query parameters into the launcher extras; isPause, testExpirationId and
     * test_category are turned into ints through AppUtils.parseInt with 0 passed as the fallback,
     * and the rest stay Strings, null when absent.
     */
    private void deepLinkTestLauncherScreen(Uri uri) {
        if(new AuthManager().isUserLoggedIn()) {
            String name = uri.getQueryParameter("displayName");
            String testId = uri.getQueryParameter("testId");
            String testType = uri.getQueryParameter("testType");
            String feature = uri.getQueryParameter("testFeature");
            String isPause =  uri.getQueryParameter("isPause");
            String test_category = uri.getQueryParameter("test_category");
            String testScreenNavigation =  uri.getQueryParameter("testScreenNavigation");
            String testExpirationId =  uri.getQueryParameter("testExpirationId");

            Bundle bundle = new Bundle();
            bundle.putString("passedTestName",name);
            bundle.putString("testId",testId);
            bundle.putString("testType",testType);
            bundle.putString("testFeature",feature);
            bundle.putInt("IS_PAUSE", AppUtils.parseInt(isPause, 0));
            bundle.putString("testScreenNavigation",testScreenNavigation);
            bundle.putInt("TestExpirationId", AppUtils.parseInt(testExpirationId,0));
            bundle.putInt("testCategory",AppUtils.parseInt(test_category,0));
            openActivity(TestLauncherActivity.class, bundle);
        }
        else{
            openActivity(SplashActivity.class);
        }
        finish();
    }

    /**
     * Host names recognised as link targets; PRODUCT_DESCRIPTION, FUN_FACT and CUSTOM_TAB have no
     * case in redirectAccordingToUri and are matched only against the push "screen" value in
     * PushNotificationCallbacksImpl.
     */
    public interface DEEP_LINK_HOSTS{
        String PRODUCT_DESCRIPTION = "product_description";
        String FUN_FACT = "funFact";
        String ANA_QUESTION_SCREEN = "question_detail";
        String TEST_LAUNCHER_SCREEN = "start_test";
        String CUSTOM_TAB = "custom_tab";
        String DASHBOARD = "dashboard";
        String SUBJECT_DETAIL_L2_SCREEN = "subject_detail_l2_screen";
    }

    public interface DEEP_LINK_PATH_PREFIX{
    }

}
