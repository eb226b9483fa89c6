/*
 * Runs the main dashboard, where a bottom navigation bar picks which fragment fills the container.
 * The study tab opens by default, or the tab named by the "selected_tab" intent extra. onCreate
 * runs a fixed sequence: check the session, build the views and menu, open the first tab, start an
 * in-app update check, then set up offline SD-card mode, chat push tokens and a WhatsApp opt-in
 * prompt. Most fragments are found by their simple class name used as a tag, so an existing
 * instance is reused instead of recreated. SD-card handling runs from setUpOfflineMode through
 * permission results and onActivityResult into onSDCardPermission, which branches on the stored
 * card status.
 */
package com.quavodor.modules.dashboard.controller.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.freshchat.consumer.sdk.ConversationOptions;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.ServerTimerHelper;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.ana.controller.fragments.AnaDashboardFragment;
import com.quavodor.modules.ana.controller.fragments.DashboardAnaUserModeListingBottomSheet;
import com.quavodor.modules.ana.controller.fragments.NoBatchFoundForUserFragment;
import com.quavodor.modules.ana.controller.fragments.QuestionStatusBottomSheetFragment;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.dashboard.controller.fragments.DashboardFragment;
import com.quavodor.modules.doc.controller.activities.RateExpertActivity;
import com.quavodor.modules.doc.controller.fragments.DocQuestionDashboardFragment;
import com.quavodor.modules.doc.model.data.RateExpertTableData;
import com.quavodor.modules.live_classes.model.data.UserBatch;
import com.quavodor.modules.live_classes.model.manager.LiveClassManager;
import com.quavodor.modules.medtalk.controller.fragments.MedTalkFragment;
import com.quavodor.modules.offline.controller.SDCardActivationActivity;
import com.quavodor.modules.offline.services.OfflineService;
import com.quavodor.modules.offline.services.SDCard;
import com.quavodor.modules.offline.vendor.mnoffline.Quavodor;
import com.quavodor.modules.offline.vendor.mnoffline.controller.CardController;
import com.quavodor.modules.offline.vendor.mnoffline.controller.SetupController;
import com.quavodor.modules.product.model.manager.ProductManager;
import com.quavodor.modules.school_talk.controller.fragments.SchoolTalkFragment;
import com.quavodor.modules.test.main_test.controller.fragments.DashboardPreviousPaperTestListingFragment;
import com.quavodor.modules.test.main_test.controller.fragments.DashboardSamplePaperTestListingFragment;
import com.quavodor.modules.test.main_test.controller.fragments.DashboardTestFragment;
import com.quavodor.modules.test.main_test.controller.fragments.DashboardTestListingBottomSheet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

import zendesk.chat.Chat;
import zendesk.chat.ChatConfiguration;
import zendesk.chat.ChatEngine;
import zendesk.chat.ChatProvidersConfiguration;
import zendesk.chat.PushNotificationsProvider;
import zendesk.chat.VisitorInfo;
import zendesk.messaging.MessagingActivity;

/**
 * Implements both bottom-sheet callbacks, so the test and ana-mode sheets it shows can swap the
 * main fragment and set the checked tab here.
 */
public class DashboardActivity extends BaseActivity implements DashboardTestListingBottomSheet.DashboardTestListingBottomSheetCallbackListener, DashboardAnaUserModeListingBottomSheet.DashboardAnaUserModeListingBottomSheetCallbackListener {
    /**
     * Set in initViews. Every tab lookup and check-state change goes through its menu, so it must
     * exist before setBottomNavItems, openBottomNavTab or any back press.
     */
    private BottomNavigationView bottomNavTabs;
    /**
     * Holds the sticky notification card. Its visibility tells showStickyInAppNotification whether
     * the card is already inflated and shown.
     */
    private LinearLayout cardContainer;
    /**
     * Pixel sizes read once in initViews and added to the card height reported through
     * DashboardCardChange.
     */
    public int staticPadding;
    public int recyclerViewCommonPadding;
    /**
     * Assigned only when the sticky card is inflated, so they stay null until the first successful
     * showStickyInAppNotification.
     */
    private TextView tvTitle, tvSubTitle, tv_action_button;
    /**
     * Callback that receives a pixel height: the measured sticky card plus staticPadding and
     * recyclerViewCommonPadding.
     */
    public interface DashboardCardChange {
        void onChange(int v);
    }

    /**
     * True for three seconds after the first back press on the study tab. A second press inside
     * that window exits.
     */
    private boolean mIsBackButtonClicked = false;
    /**
     * Matched in onRequestPermissionsResult to recognise the storage permission answer.
     */
    private int REQUEST_CODE_SD_CARD_PERMISSION = 1001;
    private FloatingActionButton btnChat;

    /**
     * String values of the extra read by openBottomNavTab. SELECTED_TAB is the extra's key, not a
     * tab value.
     */
    public interface TABS {
        String STUDY = "STUDY";
        String ANA = "ANA";
        String TEST = "TEST";
        String STORE = "STORE";
        String MED_TALK = "MED_TALK";
        String SCHOOL_TALK = "SCHOOL_TALK";
        String SELECTED_TAB = "selected_tab";
    }

    /**
     * Passed as the request code to startUpdateFlowForResult in both update checks.
     */
    private static final int REQUEST_APP_UPDATE = 201;

    // creates the variables for
    // app update manager and task
    private AppUpdateManager mAppUpdateManager;
    /**
     * Created in setUpOfflineMode. onSDCardPermission dereferences it, so that path must only run
     * after onCreate has called setUpOfflineMode.
     */
    private OfflineService offlineService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initViews sets bottomNavTabs, setBottomNavItems inflates the menu
        // that openBottomNavTab looks up, and checkAppImmediateUpdate sets the update manager that
        // onResume uses.
        checkUserSession();
        initViews();
        setBottomNavItems();
        openBottomNavTab();
        checkAppImmediateUpdate();
        QuavodorApplication.getInstance().initWebEngageUser();
        // Must come before any onSDCardPermission path, because it creates offlineService and may
        // start the permission request that leads there.
        setUpOfflineMode();
        registerTokenForChat();
        // Runs last, so the opt-in screen opens on top of a dashboard that is already built.
        checkForWhatsAppOptIn();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Relies on mAppUpdateManager, which onCreate always sets before the first onResume.
        checkAppUpdateResumeState();
    }

    /**
     * A missing extra or an unrecognised value opens study. MED_TALK and SCHOOL_TALK call their
     * setup methods directly, so this path checks no menu item for them.
     */
    private void openBottomNavTab() {
        String whichFragment = getIntent().getStringExtra(TABS.SELECTED_TAB);

        if (whichFragment == null) {
            selectFragment(bottomNavTabs.getMenu().findItem(R.id.menu_study));
        } else {
            switch (whichFragment) {
                case TABS.STUDY: {
                    selectFragment(bottomNavTabs.getMenu().findItem(R.id.menu_study));
                }
                break;
                case TABS.ANA: {
                    selectFragment(bottomNavTabs.getMenu().findItem(R.id.menu_ana));
                }
                break;
                case TABS.TEST: {
                    selectFragment(bottomNavTabs.getMenu().findItem(R.id.menu_test));
                }
                break;
                case TABS.STORE: {
                    // STORE first shows study, so the container holds the dashboard with study
                    // checked. The store item then opens a web view and returns false, which
                    // leaves study checked.
                    selectFragment(bottomNavTabs.getMenu().findItem(R.id.menu_study));
                    selectFragment(bottomNavTabs.getMenu().findItem(R.id.menu_store));
                }
                break;
                case TABS.MED_TALK: {
                    setupMedTalkFragment();
                }
                break;
                case TABS.SCHOOL_TALK: {
                    setupSchoolTalkFragment();
                }
                break;
                default: {
                    selectFragment(bottomNavTabs.getMenu().findItem(R.id.menu_study));
                }
            }
        }
    }

    /**
     * Starts the session check asynchronously. Only a failed or null response acts, by passing it
     * to handleCommonErrors. A success tagged CHECK_USER_SESSION does nothing, and parsing and
     * server errors are ignored.
     */
    private void checkUserSession() {
        new AuthManager(new AuthParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData responseObject, String responseTAG) {
                // The null test comes first so isSucceeded is never called on null.
                // handleCommonErrors then receives the null response itself.
                if (responseObject == null || !responseObject.isSucceeded()) {
                    handleCommonErrors(responseObject);
                    return;
                }
                switch (responseTAG) {
                    case "CHECK_USER_SESSION":
                        break;
                }
            }

            @Override
            public void onAPIParsingException(JSONException exception, String responseTAG) {

            }

            @Override
            public void onInternalServerError(String errorMsg, String responseTAG) {

            }
        }).checkUserSession("CHECK_USER_SESSION");
    }

    /**
     * setContentView must run before the findViewById calls, or they would return null. Everything
     * that touches bottomNavTabs, cardContainer or btnChat depends on this method.
     */
    private void initViews() {
        setContentView(R.layout.activity_dashboard);
        // Both paddings are in pixels, so they can be added to a measured height. For example,
        // 56dp at density 3 is 168px.
        staticPadding = getResources().getDimensionPixelSize(R.dimen.mn_56dp);
        recyclerViewCommonPadding = getResources().getDimensionPixelSize(R.dimen.mn_96dp);
        bottomNavTabs = (BottomNavigationView) findViewById(R.id.bottomNavTabs);
        cardContainer = (LinearLayout) findViewById(R.id.cardContainer);
        // A null tint list keeps each icon drawable's own colours instead of a uniform tint.
        bottomNavTabs.setItemIconTintList(null);
        btnChat = findViewById(R.id.btnChat);
        // Called after btnChat is assigned, because setChatButton sets its visibility and click
        // listener.
        setChatButton();
    }

    /**
     * Zendesk is chosen when the remote flag zendesk_chat is on and subscription status is 0.
     * Freshchat is chosen when fresh_chat_support is on and status is 1. The statuses differ, so
     * at most one branch runs. Otherwise the button's visibility is left as it was. showChat calls
     * this again, which replaces the click listener and repeats the user setup.
     */
    private void setChatButton() {
        //Zen Desk chat
        if(FirebaseRemoteConfig.getInstance() != null && FirebaseRemoteConfig.getInstance().getBoolean("zendesk_chat") && QuavodorApplication.getInstance() != null && QuavodorApplication.getInstance().getNewProfileData() != null && QuavodorApplication.getInstance().getNewProfileData().getSubscriptionStatus() == 0) {
            btnChat.setVisibility(View.VISIBLE);
            NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
            VisitorInfo visitorInfo = VisitorInfo.builder()
                    .withName(profileData.getFullName())
                    .withEmail(profileData.getEmail())
                    .withPhoneNumber(profileData.getMobileNumber())
                    .build();
            ChatProvidersConfiguration chatProvidersConfiguration = ChatProvidersConfiguration.builder()
                    .withVisitorInfo(visitorInfo)
                    .build();
            // The visitor's name, email and phone are registered before any launch, so the chat
            // session starts with the profile's identity.
            Chat.INSTANCE.setChatProvidersConfiguration(chatProvidersConfiguration);

            btnChat.setOnClickListener((view)-> {
                launchZendeskChat();
            });

            // One-shot flag: it is cleared before launching, so a later setChatButton call through
            // showChat does not open the chat a second time.
            if(QuavodorApplication.getInstance().isChatNotification) {
                QuavodorApplication.getInstance().isChatNotification = false;
                launchZendeskChat();
            }
        }
        //Fresh Chat
        else if(FirebaseRemoteConfig.getInstance() != null && FirebaseRemoteConfig.getInstance().getBoolean("fresh_chat_support") && QuavodorApplication.getInstance() != null && QuavodorApplication.getInstance().getNewProfileData() != null && QuavodorApplication.getInstance().getNewProfileData().getSubscriptionStatus() == 1) {
            btnChat.setVisibility(View.VISIBLE);
            // If Freshchat throws MethodNotAllowedException during user setup, the error is only
            // printed. The button stays visible and still gets its click listener below.
            Freshchat freshchat = null;
            try {
                freshchat = Freshchat.getInstance(getApplicationContext());
                NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
                FreshchatUser freshChatUser = freshchat.getUser();
                freshChatUser.setFirstName(profileData.getFirstName());
                freshChatUser.setLastName(profileData.getLastName());
                freshChatUser.setEmail(profileData.getEmail());
                // The fixed country prefix is passed separately from the profile's mobile number.
                freshChatUser.setPhone("+91", profileData.getMobileNumber());
                freshchat.identifyUser(String.valueOf(profileData.getUserId()), null);
                freshchat.setUserProperty("gradeId", String.valueOf(profileData.getGradeId()));
                freshchat.setUser(freshChatUser);
            } catch (MethodNotAllowedException e) {
                e.printStackTrace();
            }
            // Each tap builds a tag filter so the conversation list shows only threads tagged
            // ad_chat_app, under the title "Message Us".
            btnChat.setOnClickListener((view)-> {
                //Tags Message Us
                final List<String> tags = new ArrayList<String>();
                tags.add("ad_chat_app");
                //Create the Conversation Options with the required filter using tags
                ConversationOptions convOptions = new ConversationOptions().filterByTags(tags, "Message Us");
                //Launching the Freshchat Message fragment with tags
                Freshchat.showConversations(this, convOptions);
            });
        }
    }

    /**
     * Opens the messaging screen backed only by the chat engine, with agent availability turned
     * off in its configuration.
     */
    private void launchZendeskChat() {
        ChatConfiguration chatConfiguration = ChatConfiguration.builder()
                .withAgentAvailabilityEnabled(false)
                .build();

        MessagingActivity.builder()
                .withEngines(ChatEngine.engine())
                .show(this, chatConfiguration);
    }

    /**
     * If the show_in_app_sticky_notification flag is off, the container is set to GONE and the
     * callback never fires. If the flag is on and the card is not visible, it is inflated, filled
     * from remote config and animated up, and the callback fires when the animation ends. If the
     * card is already visible, the height is reported at once without reinflating. For example, a
     * 200px card with 168px and 288px paddings reports 656.
     */
    public void showStickyInAppNotification(DashboardCardChange dashboardCardChange) {
        if(FirebaseRemoteConfig.getInstance().getBoolean("show_in_app_sticky_notification")) {

            final Animation myAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.card_up);
            myAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The card goes from INVISIBLE to VISIBLE only when the animation starts, so
                    // it is not drawn in place before sliding up.
                    cardContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(dashboardCardChange != null) {
                        // Reports the card height plus both paddings from initViews, 56dp and
                        // 96dp in pixels.
                        dashboardCardChange.onChange(cardContainer.getMeasuredHeight() + staticPadding + recyclerViewCommonPadding);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // INVISIBLE also counts as not visible here, so a call made before a previous
            // animation has started inflates the card again.
            if (cardContainer.getVisibility() != View.VISIBLE) {
                View view = getLayoutInflater().inflate(R.layout.sticky_notification_layout, null);

                // Clearing first keeps exactly one card in the container when this branch runs
                // again after the container was hidden.
                cardContainer.removeAllViews();
                cardContainer.addView(view);

                // These activity-level lookups find the card's views only because the inflated
                // card was added to the container just above.
                tvTitle = findViewById(R.id.tvTitle);
                tvSubTitle = findViewById(R.id.tvSubTitle);
                tv_action_button = findViewById(R.id.tv_action_button);

                tvTitle.setText(FirebaseRemoteConfig.getInstance().getString("sticky_notification_title"));
                tvSubTitle.setText(FirebaseRemoteConfig.getInstance().getString("sticky_notification_sub_title"));
                tv_action_button.setText(FirebaseRemoteConfig.getInstance().getString("sticky_notification_action"));

                cardContainer.setOnClickListener(v -> {
                    try {
                        String event = FirebaseRemoteConfig.getInstance().getString("sticky_notification_campaign_name");
                        if (!TextUtils.isEmpty(event)) {
                            // Trims the campaign name and turns each space into an underscore,
                            // e.g. " Big Sale " becomes "Big_Sale". A name made only of spaces
                            // becomes empty and sends no event.
                            String temporaryString = event.trim().replaceAll(" ", "_");
                            if (!TextUtils.isEmpty(temporaryString)) {
                                AppUtils.trackWebEngageEvent("" + temporaryString);
                                sendFireBaseAnalyticsEvent("" + temporaryString);
                            }
                        }
                        // If the URL fails to parse or the activity fails to open, the exception
                        // is recorded to Crashlytics instead of crashing the tap handler.
                        openActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FirebaseRemoteConfig.getInstance().getString("sticky_notification_action_url"))));
                    } catch(Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                });
                // INVISIBLE keeps the card in layout, so it is measured before the animation ends
                // and getMeasuredHeight reports a real value.
                cardContainer.setVisibility(View.INVISIBLE);
                cardContainer.startAnimation(myAnim);
            } else {
                if(dashboardCardChange != null) {
                    dashboardCardChange.onChange(cardContainer.getMeasuredHeight() + staticPadding + recyclerViewCommonPadding);
                }
            }
        } else {
            cardContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The listener returns selectFragment's result. Returning false for test and store leaves the
     * previously checked item highlighted.
     */
    private void setBottomNavItems() {
        bottomNavTabs.inflateMenu(R.menu.menu_bottom_navigation);
        bottomNavTabs.setOnNavigationItemSelectedListener(item -> selectFragment(item));
        disableShiftMode(bottomNavTabs);
        enableDisableMenuItem();
    }

    public void disableShiftMode(BottomNavigationView view) {
        // 1 = labels always shown
        view.setLabelVisibilityMode(1);
    }

    /**
     * Study and ana replace the fragment, check their item and return true. Test opens a bottom
     * sheet and store opens a web view; both return false and check nothing, because the sheet
     * callback checks test later. Unknown ids fall through, are checked and return true.
     */
    private boolean selectFragment(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_study:
                setDashboardFragment();
                break;

            case R.id.menu_test:
                setupTestBottomSheetFragment();
                return false;

            case R.id.menu_ana:
                onClickAnaNavMenuItem();
                break;
            case R.id.menu_store:
                AppUtils.openProductPurchaseInWebView(this);
                return false;
        }
        // Calls from openBottomNavTab, moveToFragment and onBackPressed bypass the view's own
        // selection, so the item is checked explicitly here.
        bottomNavTabs.getMenu().findItem(item.getItemId()).setChecked(true);
        return true;
    }

    public void setDashboardFragment() {
        // Reuses the fragment already tagged with DashboardFragment's simple name, or creates a
        // new one if none is attached.
        setFragment((getDashboardFragment() == null ) ? new DashboardFragment() : getDashboardFragment(), DashboardFragment.class.getSimpleName());
    }

    public DashboardFragment getDashboardFragment() {
        return (DashboardFragment) getSupportFragmentManager().findFragmentByTag(DashboardFragment.class.getSimpleName());
    }
    public void setDoubtsFragment() {
        // Same reuse-by-tag pattern as setDashboardFragment, keyed on
        // DocQuestionDashboardFragment's simple name.
        setFragment((geDocDashboardFragment() == null ) ? new DocQuestionDashboardFragment() : geDocDashboardFragment(), DocQuestionDashboardFragment.class.getSimpleName());
    }
    public DocQuestionDashboardFragment geDocDashboardFragment() {
        return (DocQuestionDashboardFragment) getSupportFragmentManager().findFragmentByTag(DocQuestionDashboardFragment.class.getSimpleName());
    }

    /**
     * Reads the learning mode from preferences, then loads the user's batches for the paid course
     * ids. In mode 2 with no batches, it shows the no-batch screen. Otherwise it builds the ana
     * fragment for that mode.
     */
    public void onClickAnaNavMenuItem() {
        int anaUserMode = SharedPrefUtils.getUserLearningMode();
        Set<Integer> courseIds = new ProductManager().getPaidCourseIdsSet();
        List<UserBatch> userBatches = new LiveClassManager().getUserBatchesFor(courseIds);
        // 2 = classroom mode
        if (anaUserMode == 2) {
            // A null list from getUserBatchesFor is treated the same as an empty one.
            if (userBatches == null || userBatches.isEmpty()) {
                // Registered under AnaDashboardFragment's tag, so the container's ana slot keeps a
                // single tag whichever screen fills it.
                setFragment(NoBatchFoundForUserFragment.newInstance(), AnaDashboardFragment.class.getSimpleName());
                return;
            }
        }
        setupAnaFragment(anaUserMode);
    }

    /**
     * Overwrites questionId with "0" and filterid with 0 on the activity's own intent, replacing
     * any values it was launched with, so later getIntent readers see these defaults. The empty
     * bundle adds no extras.
     */
    public void setupAnaFragment(@DashboardAnaUserModeListingBottomSheet.DashboardAnaUserModeListingBottomSheetTypes int anaUserMode) {
        Intent intent = getIntent();
        intent.putExtra("questionId", "0");
        intent.putExtra("filterid", 0);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        setIntent(intent);
        setFragment(getAskAndAnswerFragment(anaUserMode), AnaDashboardFragment.class.getSimpleName());
    }

    public AnaDashboardFragment getAskAndAnswerFragment(@DashboardAnaUserModeListingBottomSheet.DashboardAnaUserModeListingBottomSheetTypes int anaUserMode) {
        // Always creates a new instance for the given mode. Unlike the other tabs, no existing
        // fragment is looked up for reuse.
        return AnaDashboardFragment.newInstance(anaUserMode);
    }

    public void setupMedTalkFragment() {
        setFragment((getMedTalkFragment() == null ) ? new MedTalkFragment() : getMedTalkFragment(), MedTalkFragment.class.getSimpleName());
    }

    /**
     * The chosen test type comes back through onclickDashboardTestListingBottomSheetItem, which
     * replaces the fragment and checks the test tab.
     */
    public void setupTestBottomSheetFragment() {
        DashboardTestListingBottomSheet dashboardTestListingBottomSheet = DashboardTestListingBottomSheet.newInstance();
        dashboardTestListingBottomSheet.setCallbackListener(this);
        dashboardTestListingBottomSheet.show(getSupportFragmentManager(), "dashboardTestListingBottomSheetDialog");
    }

    public DashboardTestFragment getDashboardTestFragmentFragment() {
        return (DashboardTestFragment) getSupportFragmentManager().findFragmentByTag(DashboardTestFragment.class.getSimpleName());
    }

    public DashboardSamplePaperTestListingFragment getDashboardSamplePaperTestListingFragment() {
        return (DashboardSamplePaperTestListingFragment) getSupportFragmentManager().findFragmentByTag(DashboardSamplePaperTestListingFragment.class.getSimpleName());
    }

    public DashboardPreviousPaperTestListingFragment getDashboardPreviousPaperTestListingFragment() {
        return (DashboardPreviousPaperTestListingFragment) getSupportFragmentManager().findFragmentByTag(DashboardPreviousPaperTestListingFragment.class.getSimpleName());
    }

    public MedTalkFragment getMedTalkFragment() {
        return (MedTalkFragment) getSupportFragmentManager().findFragmentByTag(MedTalkFragment.class.getSimpleName());
    }

    public void setupSchoolTalkFragment() {
        setFragment((getSchoolTalkFragment() == null ) ? new SchoolTalkFragment() : getSchoolTalkFragment(), SchoolTalkFragment.class.getSimpleName());
    }

    public SchoolTalkFragment getSchoolTalkFragment() {
        return (SchoolTalkFragment) getSupportFragmentManager().findFragmentByTag(SchoolTalkFragment.class.getSimpleName());
    }

    /**
     * The tag given to replace is what the get*Fragment methods search for.
     * commitAllowingStateLoss lets a switch that arrives after onSaveInstanceState still commit,
     * at the cost that the change can be lost when state is restored.
     */
    private void setFragment(Fragment fragment, String type) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, type);
        fragmentTransaction.commitAllowingStateLoss();
    }


    /**
     * Copies the expert's image, answer, question, user and display name into extras, marks the
     * bundle as a deep link, and finishes the dashboard after starting the rating screen.
     */
    private void openRateExpertActivity(RateExpertTableData rateExpertTableData) {
        Intent intent = new Intent(this, RateExpertActivity.class);

        intent.putExtra("imageUrl", rateExpertTableData.getProfileImageUrl());
        intent.putExtra("answerId", rateExpertTableData.getAnswerId());
        intent.putExtra("questionId", rateExpertTableData.getQuestionId());
        intent.putExtra("userId", rateExpertTableData.getUserId());
        intent.putExtra("displayName", rateExpertTableData.getDisplayName());
        intent.putExtra("isDeepLinkBundle", true);
        openActivity(intent);
        finish();
    }

    /**
     * Restarts the dashboard with the same extras, so the same selected_tab opens again, then
     * finishes this instance.
     */
    public void reloadActivity() {
        openActivity(DashboardActivity.class, getIntent().getExtras());
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared server timer whenever the dashboard is destroyed, including by
        // reloadActivity's finish.
        ServerTimerHelper.getInstance().stopTimer();
    }

    /**
     * Ids not found in the bottom menu are ignored instead of reaching selectFragment with null.
     */
    public void moveToFragment(int id) {
        MenuItem menuItem = bottomNavTabs.getMenu().findItem(id);
        if (null != menuItem) {
            selectFragment(menuItem);
        }
    }

    /**
     * From any tab other than study, back returns to study. On study it goes to the double-press
     * exit check.
     */
    @Override
    public void onBackPressed() {
        if (isStudyMenuChecked()) {
            onClickBackPress();
        } else {
            MenuItem menuItem = bottomNavTabs.getMenu().findItem(R.id.menu_study);
            if (null != menuItem) {
                selectFragment(menuItem);
            }
        }
    }

    private void enableDisableMenuItem(){
    }

    private boolean isStudyMenuChecked() {
        // Assumes the study item is always in the inflated menu. Without it, findItem returns null
        // here.
        return bottomNavTabs.getMenu().findItem(R.id.menu_study).isChecked();
    }

    /**
     * Example: the first press at 0s shows the toast and sets the flag, and a press at 2s exits. A
     * press at 4s counts as a first press again, because the delayed reset has already run.
     */
    private void onClickBackPress() {
        if (mIsBackButtonClicked) {
            super.onBackPressed();
            ServerTimerHelper.getInstance().stopTimer();
            return;
        }
        this.mIsBackButtonClicked = true;
        showShortToast(getResources().getString(R.string.press_back_to_exit_msg));
        // The reset runs on the thread that created this Handler, here the main thread, so it
        // never races with the back-press check.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsBackButtonClicked = false;
            }
        }, 3000L);
    }

    public void showQuestionStatusBottomSheet(String questionId) {
        QuestionStatusBottomSheetFragment questionStatusBottomSheetFragment = QuestionStatusBottomSheetFragment.newInstance(
                questionId);
        questionStatusBottomSheetFragment.show(getSupportFragmentManager(), "QuestionStatusBottomSheetFragment");
    }



    /**
     * Asynchronous. The immediate flow starts only when an update is available and the immediate
     * type is allowed. A failure to start it is printed and ignored.
     */
    private void checkAppImmediateUpdate() {
        mAppUpdateManager = AppUpdateManagerFactory.create(this);
        // onResume requests fresh update info from mAppUpdateManager.
        mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, DashboardActivity.this, REQUEST_APP_UPDATE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void checkAppUpdateResumeState() {
        // Requests fresh update info on every resume, so an update in progress is seen.
        mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {

            // An immediate update that had started but was interrupted is resumed, so returning to
            // the app brings back the blocking update screen.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                try {
                    mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, DashboardActivity.this, REQUEST_APP_UPDATE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onclickDashboardTestListingBottomSheetItem(int testTypes) {
        // Any type other than 3, 17 or 7 is ignored: no fragment change, and the test tab is not
        // checked.
        switch (testTypes) {
            // custom test
            case 3:
                setFragment((getDashboardTestFragmentFragment() == null ) ? new DashboardTestFragment() : getDashboardTestFragmentFragment(), DashboardTestFragment.class.getSimpleName());
                bottomNavTabs.getMenu().findItem(R.id.menu_test).setChecked(true);
                break;
            // previous year papers
            case 17:
                setFragment((getDashboardPreviousPaperTestListingFragment() == null ) ? new DashboardPreviousPaperTestListingFragment() : getDashboardPreviousPaperTestListingFragment(), DashboardPreviousPaperTestListingFragment.class.getSimpleName());
                bottomNavTabs.getMenu().findItem(R.id.menu_test).setChecked(true);
                break;
            // sample papers
            case 7:
                setFragment((getDashboardSamplePaperTestListingFragment() == null ) ? new DashboardSamplePaperTestListingFragment() : getDashboardSamplePaperTestListingFragment(), DashboardSamplePaperTestListingFragment.class.getSimpleName());
                bottomNavTabs.getMenu().findItem(R.id.menu_test).setChecked(true);
                break;
        }
    }

    @Override
    public void onclickAnaUserModeBottomSheetItem(int anaUserMode) {
        // Uses the mode picked in the sheet directly, without the classroom batch check that
        // onClickAnaNavMenuItem applies.
        setupAnaFragment(anaUserMode);
        bottomNavTabs.getMenu().findItem(R.id.menu_ana).setChecked(true);
    }

    /**
     * Resets the offline flag to false on each call. If the offline product is not activated, it
     * asks asynchronously whether the user owns an SD-card product, and requests permission only
     * if they do. An activated product is treated as owning one.
     */
    private void setUpOfflineMode() {

        Quavodor.getInstance().setIsOffline(false);

        offlineService = new OfflineService(this);
        //if OFFLINE product activated
        if (!offlineService.isOfflineProductActivated()) {
            //checking if user has sdCard product or not
            offlineService.hasSdCardProduct(hasSdCardProduct -> {
                Quavodor.getInstance().setHasSDCardProduct(hasSdCardProduct);
                if (hasSdCardProduct)
                    requestSDCardPermission(); //get user permission for SD Card
            });

        } else {
            Quavodor.getInstance().setHasSDCardProduct(true);
            requestSDCardPermission(); //get user permission for SD Card
        }
    }

    /**
     * From Android 11 no runtime permission is requested. The warning popup appears only while the
     * preference allows it. On older versions the storage permission is requested if missing;
     * otherwise it goes straight to onSDCardPermission.
     */
    private void requestSDCardPermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if(SharedPrefUtils.isShowSDCardWarningPopupForOs11()) {
                showPermissionPopup();
            }
        } else {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_SD_CARD_PERMISSION);
            } else {
                onSDCardPermission();
            }
        }
    }

    private void showPermissionPopup() {
        // When the popup's callback reports false, the preference setter is called, which changes
        // what isShowSDCardWarningPopupForOs11 returns on later checks.
        showCustomPopupMessage("SD Card is not accessible. Please contact customer support.", true , showPermissionAskAgainStatus -> {
            if(!showPermissionAskAgainStatus) {
                SharedPrefUtils.setShowSDCardWarningPopupForOs11();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, because one permission was requested. A denial or an
        // empty result array does nothing further.
        if (requestCode == REQUEST_CODE_SD_CARD_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                onSDCardPermission();
        }
    }

    /**
     * Returns early while bindSdCard is set and no tree URI is stored, waiting for
     * onActivityResult to call back. Otherwise, with a card inserted, an activated product
     * branches on the card status saved in the Quavodor singleton. A product that is not activated
     * compares the card's course and card number instead. With no card inserted, nothing happens.
     */
    private void onSDCardPermission() {

        if (Quavodor.bindSdCard && (new SDCard(this)).getAlohaUri() == null) {
            //just wait for user response
            return;
        }

        if (offlineService.isSDCardInserted(this)) {

            Log.d("robin", "SD Card is inserted");
            if (offlineService.isOfflineProductActivated()) {

                Log.d("robin", "Offline product is activated");
                Quavodor.getInstance().setOfflineProductActivated(true);
                new SetupController(this).onAppUpdate();
                int status = OfflineService.userController.getSDCardStatus();

                Quavodor.getInstance().setSdCardStatus(status);

                if (status == 8) {
                    //SD card is bound to another user's account
                    showCustomPopupMessage("Please login with registered offline user's account to use SD Card", false, null);
                } else if (status == 0) {
                    //SD course need activation
                        Log.d("robin", "SD Card course not activated");
                    askForOfflineProductActivation();
                } else if (status == 3) {
                    //Wrong SDCard
                        Log.d("robin", "Invalid SD card, It's binded on some other device");
                } else if (status == 1) {
                    //binding of sd card need to be done
                        Log.d("robin", "SD card not registered, trying to register now");
                    // Binding runs only after the database version check completes. On success,
                    // both SQLite controllers connect and the offline service starts. The
                    // isUpdated value is not used in this branch.
                    offlineService.checkDBVersion(this, isUpdated -> {
                        boolean success = OfflineService.userController.bindSDCard(true);

                        if (success) {
                            showCustomPopupMessage("SD Card successfully Registered", false, null);
                            OfflineService.userController.updateSDCardInSubject(this);
                            Quavodor.isOffline = true;
                            Quavodor.getInstance().setIsOffline(true);
                            Quavodor.offlineController.connectToSQLite();
                            Quavodor.userController.connectToSQLite();
                            offlineService.init();
                        } else
                            showCustomPopupMessage("Error in SD Card registration", false, null);
                    });
                } else if (status == 5) {
                    //SD card belongs to another class
                    showCustomPopupMessage("SD card inserted is of another class. Please change your class from 'Edit Profile' section to access the content.", false, null);
                } else if (status == 2) {
                    offlineService.checkDBVersion(this, isUpdated -> {
                        // Subjects are refreshed only when the version check reports an update.
                        // The offline state is switched on either way.
                        if (isUpdated)
                            OfflineService.userController.updateSDCardInSubject(this);

                        Log.d("robin", "SD card is already binded");
                        Quavodor.isOffline = true;
                        Quavodor.getInstance().setIsOffline(true);
                        offlineService.init();
                    });
                }else if (status == 6) {
                    Log.d("robin", "ACTIVATED_BINDED_PROFILE_COURSE_SD_COURSE_DIFFERENT");
                }else if (status == 7) {
                    showCustomPopupMessage("SD Card course not activated, please insert SD Card A1 to activate", false, null);
                }

            } else // OfflineProduct is not activated !
            {
                // A course mismatch wins first. Card number 1 leads to activation, and any larger
                // number shows the insert-A1 message. Card numbers of zero or below fall through
                // with no action.
                if (QuavodorApplication.getInstance().getCourseId() != new CardController(this, false).getCourseId())
                    showCustomPopupMessage("SD card inserted is of another class. Please change your class from 'Edit Profile' section to access the content.", false, null);
                else if (new CardController(this, false).getCardNumber() == 1) {
                    //A1 Card, ask for user to bind card via activation
                    askForOfflineProductActivation();
                }else if (new CardController(this, false).getCardNumber() > 1) {
                    showCustomPopupMessage("SD Card course not activated, please insert SD Card A1 to activate", false, null);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // onSDCardPermission is called after every result, including cancelled ones and other
        // request codes. The early return on a missing tree URI covers the case where no folder
        // was granted.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SDCard.SD_CARD_WRITE_PERMISSION_USING_TREE && resultCode == Activity.RESULT_OK) {

            if (data != null) {
                Uri alohaUri = data.getData();

                // Grants read and write on the chosen URI to this app's own package before making
                // the grant persistent.
                grantUriPermission(getPackageName(), alohaUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Keeps only the read and write grant bits from the result flags, the only ones
                // passed to takePersistableUriPermission. Other bits set on the returned intent
                // are dropped.
                final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getContentResolver().takePersistableUriPermission(alohaUri, takeFlags);
            }
        }
        onSDCardPermission();
    }

    public void askForOfflineProductActivation() {
        startActivity(new Intent(this, SDCardActivationActivity.class));
    }

    /**
     * Makes two separate registrations. The default app's FCM token goes to the Zendesk push
     * provider when the token task completes. A token from the Firebase app named "freshchat" goes
     * to Freshchat, fetched on a background thread because that getToken call blocks.
     */
    private void registerTokenForChat() {

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                // Get new FCM registration token
                String token = task.getResult();

                // Register push token with Chat
                PushNotificationsProvider provider = Chat.INSTANCE.providers().pushNotificationsProvider();
                // If no push provider is available, the token is simply not registered with chat.
                if (provider != null) {
                    provider.registerPushToken(token);
                }
            }
        });

        QuavodorApplication.getInstance().runInBackground( new Runnable() {
            @Override
            public void run() {
                FirebaseApp firebaseApp = FirebaseApp.getInstance("freshchat");
                try {
                    String fcmToken = FirebaseInstanceId.getInstance(firebaseApp).getToken("YOUR_FCM_SENDER_ID", "FCM");
                    // On IOException the token fetch fails and Freshchat gets no push token; the
                    // error is only printed.
                    Freshchat.getInstance(getApplicationContext()).setPushRegistrationToken(fcmToken);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Hides the button only if it is showing. showChat re-runs setChatButton, which re-checks the
     * flags and profile and can open Zendesk if the notification flag is set.
     */
    public void hideChat() {
        if(btnChat != null && btnChat.getVisibility() == View.VISIBLE)
            btnChat.setVisibility(View.GONE);
    }

    public void showChat() {
        setChatButton();
    }

    /**
     * Opens the opt-in screen when the profile's WhatsApp value is null or empty. With no profile
     * loaded, nothing happens.
     */
    private void checkForWhatsAppOptIn() {
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if(newProfileData != null && newProfileData.getWhatsAppOptIn() == null) {
            openActivity(WhatsAppOptInActivity.class);
        } else if(newProfileData != null && newProfileData.getWhatsAppOptIn() != null && newProfileData.getWhatsAppOptIn().isEmpty()) {
            openActivity(WhatsAppOptInActivity.class);
        }
    }
}
