/*
 * Builds the profile and settings screen from the profile data held by the application singleton:
 * user name, board and grade, subscription state, and which rows are visible. Taps go through one
 * shared click listener that opens other screens, sends feedback mail, shares the app, calls
 * support or logs out. Logging out is a chain: a confirmation dialog, a network check, a progress
 * dialog, then an AuthManager request tagged "LOGOUT_USER" whose reply arrives in onAPIResponse.
 * That reply clears the user and restarts the app at the splash screen. Calling support asks for
 * the call permission with request code 9 and finishes in the PermissionListener callbacks, which
 * dial instead of calling when the permission is refused.
 */
package com.quavodor.modules.dashboard.controller.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.toolbox.ImageLoader;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.GsonBuilder;
import com.quavodor.application.exception.AppErrorCodes;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.BaseFragment;
import com.quavodor.application.downloader.FileDownloadReceiver;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.application.utilities.NetworkUtils;
import com.quavodor.application.widgets.AutoFontFitTextView;
import com.quavodor.application.widgets.CircleImageView;
import com.quavodor.modules.app_init_auth.ProfileUtils;
import com.quavodor.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.offline.services.OfflineService;
import com.quavodor.modules.offline.vendor.mnoffline.Quavodor;
import com.quavodor.modules.product.controller.PurchasedProductsActivity;
import com.quavodor.modules.user_profile.user.controller.activities.FeedbackActivity;
import com.quavodor.modules.user_profile.user.controller.activities.ProfileActivity;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Implements four callback interfaces. The permission callbacks carry the support-call flow and
 * the API callbacks carry the logout flow. The text-size and file-download callbacks have empty
 * bodies.
 */
public class ProfileFragment extends BaseFragment implements AutoFontFitTextView.textSizeChangeListener,
        FileDownloadReceiver.FileDownloaderListener, BaseActivity.PermissionListener, OnAPIResponseListener {

    private static final int DRAWABLE_STROKE_WIDTH = 2;
    private static final String Tag = "ProfileFragment";
    private String TAG = ProfileFragment.this.Tag;
    private TextView mUserNameTv;
    private TextView mUserBoardAndClassTv;
    private LinearLayout mBadgesLl;
    private TextView mBadgesCountTv;
    private LinearLayout mFriendsCountLl;
    private TextView mFrndsCountTv;
    private TextView mTotalPointsTv;
    private TextView mUserRankTv;
    private RelativeLayout rlOfflineMode;
    private CircleImageView mUserProfileImageIv;
    private LinearLayout mUpgradeUserLl;
    private TextView mUserSubscriptionTv;
    private TextView mUpgradeAccountTv;
    private TextView mEditProfileTv;
    private TextView mInviteFrndsTv, mFeedbackTv;
    private CheckBox mNotificationsCb;
    private LinearLayout mPushNotificationLl;
    private TextView mLogoutTv;
    private TextView mRateOnPlayStoreTv;
    private String mBoardName, mGradeName;
    private String mImageUri;
    private SwitchCompat mChangeModeToggleBtn;
    private TextView tvCheckForAppUpdate;
    private TextView tvContactUs;
    private TextView tvUnbind;
    private LinearLayout llUnbind;
    private OfflineModeListener offlineModeListener;
    private TextView tvUpdate, tvViewSubscriptionDetails, tvEditSubscribedClass;
    private LinearLayout llEditSubscription, llSeparator1, llSeparator2, llTopContainer;
    private ImageView mBackButtonIv;
    private long badgesPoints;

    /**
     * Created fresh in each onResume and set back to null by unregisterReceivers in onStop or
     * onDestroy, so it is null whenever the fragment is stopped.
     */
    private FileDownloadReceiver fileDownloadReceiver;
    private int clickedProductId;
    private int pbmId;
    /**
     * One listener shared by every view that setClickListeners registers; it dispatches on the
     * tapped view's id. A registered view with no matching case reaches default and does nothing.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Each case ends in break, so exactly one action runs per tap. The feedback case also
            // breaks early once it has opened the in-app form.
            switch (view.getId()) {
                case R.id.tvUserName:
                case R.id.tvUserBoardAndClass:
                case R.id.ivUserProfileImage:
                    openUserProfilePageActivity();
                    break;
                case R.id.tvUpgradeUser:
                    openGoProLink();
                    break;
                case R.id.tvEditProfile:
                    ((BaseActivity) getActivity()).openActivity(ProfileActivity.class, null);
                    break;
                case R.id.tvInviteFrnds:
                    handleShareWithFrdnsClick();
                    break;
                case R.id.tvRateOnPlayStore:
                    handleRateQuavodorClick();
                    break;
                case R.id.tvCheckForAppUpdate:
                    AppUtils.openPlayStore(getActivity(), getActivity().getPackageName());
                    break;
                case R.id.tvFeedback:
                    // With no mail app to take the feedback mail, the in-app feedback form sends it.
                    if (new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).resolveActivity(getActivity().getPackageManager()) == null) {
                        ((BaseActivity) getActivity()).openActivity(FeedbackActivity.class, null);
                        break;
                    }
                    // Any failure while gathering the metadata or building the mail is printed and
                    // swallowed, so the tap then has no visible effect.
                    try {
                        Map<String, HashMap<String, String>> metaData = AppUtils.getMetaData(getActivity());

                        String metaDataJson = new GsonBuilder()
                                .serializeNulls()
                                .disableHtmlEscaping()
                                .create()
                                .toJson(metaData);
                        // The metadata JSON sits below a block of blank lines left for the user to
                        // type into. The subject ends with the logged-in user id, so each mail can
                        // be matched to an account.
                        AppUtils.sendEmailUsingGmail(getBaseActivity(), "feedback@support.example", "Sample Study Android App Feedback - " + QuavodorApplication.getInstance().getLoggedInUserId(), "\n\n\n-----Write your feedback below-----\n\n\n\n\n\n\n" + metaDataJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.llPushNotifications:
                    handlePushNotificationClick();
                    break;
                case R.id.tvLogout:
                    handleLogoutClick();
                    break;
                case R.id.tvContactUs:
                    callQuavodorCustomerCare();
                    break;
                case R.id.ivBackButton:
                    getActivity().finish();
                    break;
                case R.id.tvUnbind:
                    // Unbinding needs the network; without it the user only sees a long toast and
                    // nothing is unbound.
                    if (AppUtils.isInternetConnected(getActivity())) {
                        OfflineService offlineService = new OfflineService(getActivity());
                        offlineService.unbind();
                    } else {
                        showLongToast("No Internet Access! Please check your network settings and try again.");
                    }
                    break;
                case R.id.tvUpdate:
                    UpdateSubscription();
                    break;
                case R.id.tvViewSubscriptionDetails:
                    openActivity(new Intent(getActivity(), PurchasedProductsActivity.class));
                    break;
                case R.id.tvEditSubscribedClass:
                    editSubscribedClass();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters. The application-held profile picture and profile data are cleared
        // first. The text-size listener is then registered, and the board and grade labels are
        // filled before the view exists, so that call depends on its own null check and catch.
        super.onCreate(savedInstanceState);
        QuavodorApplication.getInstance().setUserProfilePicBitmap(null);
        QuavodorApplication.getInstance().setNewProfileData(null);
        setTextSizeChangeListener();
        setLayoutBoardGradeData();
        setOfflineUserMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        // Inflates with a null parent and attachToRoot false. The root's layout_ attributes
        // therefore get no parent LayoutParams here; the fragment manager attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_profile, null, false);
        // initializeUi must run before setClickListeners, because the latter dereferences the view
        // fields that the former assigns. initializeUi assigns all of them before its early return
        // on missing profile data, so that return does not break the listener setup.
        initializeUi(view);
        setClickListeners();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fires a global broadcast with the action "Change Theme Color" only when the fragment
        // attaches to an Activity context.
        if (context instanceof Activity)
            context.sendBroadcast(new Intent("Change Theme Color"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the class-wide text-size listener so it no longer points at this destroyed
        // fragment; onCreate and onResume set it again.
        AutoFontFitTextView.setTextSizeChangeListener(null);
        unregisterReceivers();
    }

    /**
     * Called from both onStop and onDestroy. Setting the field to null after unregistering turns
     * the second call into a no-op instead of a second unregister.
     */
    private void unregisterReceivers() {
        final FragmentActivity activity = getActivity();
        if (fileDownloadReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(fileDownloadReceiver);
            fileDownloadReceiver = null;
        }
    }

    /**
     * Every view passed here must already be bound by initializeUi, or setOnClickListener throws a
     * NullPointerException.
     */
    private void setClickListeners() {
        mUserProfileImageIv.setOnClickListener(mClickListener);
        mBadgesLl.setOnClickListener(mClickListener);
        mFriendsCountLl.setOnClickListener(mClickListener);
        mUpgradeAccountTv.setOnClickListener(mClickListener);
        mEditProfileTv.setOnClickListener(mClickListener);
        mInviteFrndsTv.setOnClickListener(mClickListener);
        mFeedbackTv.setOnClickListener(mClickListener);
        mPushNotificationLl.setOnClickListener(mClickListener);
        mLogoutTv.setOnClickListener(mClickListener);
        tvCheckForAppUpdate.setOnClickListener(mClickListener);
        mRateOnPlayStoreTv.setOnClickListener(mClickListener);
        mBackButtonIv.setOnClickListener(mClickListener);
        tvUpdate.setOnClickListener(mClickListener);
        tvViewSubscriptionDetails.setOnClickListener(mClickListener);
        tvEditSubscribedClass.setOnClickListener(mClickListener);
        tvContactUs.setOnClickListener(mClickListener);
        tvUnbind.setOnClickListener(mClickListener);
        setSwitchListener();
    }

    /**
     * With CALL_PHONE granted, the call starts at once. Otherwise the activity asks for the
     * permission with request code 9, and the answer comes back through permissionGranted,
     * permissionDenied or permissionDeniedAndToldToNeverAsk.
     */
    private void callQuavodorCustomerCare() {
        BaseActivity bActivity = (BaseActivity) getActivity();
        if (bActivity.checkPermission(Manifest.permission.CALL_PHONE)) {
            makeCallOnCare(true);
        } else {
            // 9 is the request code of the phone call permission
            bActivity.requestPermission(this, Manifest.permission.CALL_PHONE,
                    9, "Allow app to access call ?\nGo to permission setting");
        }
    }

    /**
     * intendCall true tries a direct call and falls back to the dialer; false goes straight to the
     * dialer, which needs no permission. Any exception is printed and swallowed. One example is a
     * NullPointerException when the application holds no profile data, and then nothing opens.
     */
    private void makeCallOnCare(boolean intendCall) {
        Intent callIntent;
        try {
            String carePhoneNumber;

            // The support number comes from a Firebase Remote Config key chosen by subscription
            // status. A status of 1 reads "paid_user", and any other value, such as 0, reads
            // "free_user".
            if (QuavodorApplication.getInstance().getNewProfileData().getSubscriptionStatus() == 1)
                carePhoneNumber = FirebaseRemoteConfig.getInstance().getString("paid_user");
            else
                carePhoneNumber = FirebaseRemoteConfig.getInstance().getString("free_user");

            if (intendCall) {
                callIntent = new Intent(Intent.ACTION_CALL);
                // The tel: data is set before the check, so it resolves on the action and number.
                callIntent.setData(Uri.parse("tel:" + carePhoneNumber));
                if (callIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    ((BaseActivity) getActivity()).openActivity(callIntent);
                } else {
                    // In this fallback the dialer is checked before its tel: data is set, so
                    // resolution depends on the ACTION_DIAL action alone.
                    callIntent = new Intent(Intent.ACTION_DIAL);
                    if (callIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        callIntent.setData(Uri.parse("tel:" + carePhoneNumber));
                        ((BaseActivity) getActivity()).openActivity(callIntent);
                    } else {
                        ((BaseActivity) getActivity()).showShortToast("Sorry! Something went wrong. Please try again later.");
                    }
                }
            } else {
                // This path opens the dialer without a resolveActivity check; if nothing handles
                // it, the resulting exception is caught by the catch below.
                callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + carePhoneNumber));
                ((BaseActivity) getActivity()).openActivity(callIntent);
            }

            Map<String, String> map = new HashMap<>();
            map.put("Type", "call");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from the tvEditSubscribedClass tap, which ignores the returned dialog. The dialog's
     * own Update button runs UpdateSubscription and then dismisses the dialog.
     */
    private AlertDialog editSubscribedClass() {
        // Builder.show() creates and shows the dialog first, so its window exists. setContentView
        // then replaces the builder's default layout with the card layout.
        AlertDialog dialog = new AlertDialog.Builder(getContext()).show();
        dialog.setContentView(R.layout.edit_subscribed_class_aler_card);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        params.copyFrom(dialog.getWindow().getAttributes());
        // FILL_PARENT has the same value as MATCH_PARENT, so the dialog spans the screen width and
        // is only as tall as its content.
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        // This local tvUpdate shadows the field of the same name. dialog.findViewById searches
        // only the dialog's content, so it finds the card's button, not the one in the fragment
        // layout.
        TextView tvUpdate = (TextView) dialog.findViewById(R.id.tvUpdate);
        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateSubscription();
                dialog.dismiss();
            }
        });

        dialog.show();
        return dialog;
    }

    private void UpdateSubscription() {
    }

    private void disableSettingIcon() {
    }

    public void enableSettingIcon() {
    }

    private void enableDisableSwitchButton() {
    }

    private void handleRateQuavodorClick() {
        if (getActivity() != null) {
            try {
                // Shown through the activity's fragment manager under the tag "rateBottomSheet".
                // The catch absorbs failures from show(), such as an IllegalStateException after
                // the activity's state has been saved.
                RateAppBottomSheetFragment bsFrag = RateAppBottomSheetFragment.newInstance();
                bsFrag.show(((BaseActivity) getActivity()).getSupportFragmentManager(), "rateBottomSheet");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends a plain-text ACTION_SEND through a chooser titled "Share with", so the user picks the
     * target app each time. The message body comes from AppUtils.getShareAppText and the subject
     * from a string resource.
     */
    private void handleShareWithFrdnsClick() {

        if (getActivity() != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.getShareAppText(getActivity()));
            sendIntent.putExtra(Intent.EXTRA_EMAIL, "");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject));
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
        }
    }

    private void handlePushNotificationClick() {
    }

    private void logout() {
        // This fragment is passed as the response listener. The tag "LOGOUT_USER" must match the
        // case in onAPIResponse, or the local cleanup after a successful logout never runs.
        AuthManager authManager = new AuthManager(new AuthParser(), this);
        authManager.logoutApp(getActivity(), "LOGOUT_USER");
        Map<String, String> map = new HashMap<>();
        map.put("UserId", "" + QuavodorApplication.getInstance().getLoggedInUserId());
    }

    /**
     * The dialog is not cancelable, so only Yes or No closes it. On Yes, the network check uses
     * the activity captured when the dialog opened. getActivity() is checked again because the
     * fragment may have detached while the dialog was open.
     */
    private void handleLogoutClick() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Are you sure you want to log out?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (!NetworkUtils.isConnected(activity)) {
                            Toast.makeText(activity, "No Internet Access! Please check your network settings and try again.",
                                    Toast.LENGTH_LONG).show();
                            dialog.cancel();
                            return;
                        }
                        if (getActivity() == null) {
                            return;
                        }
                        ((BaseActivity) getActivity()).showProgressDialog();
                        logout();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setTitle("Log Out!")
                .setIcon(R.drawable.ic_dialog_alert_holo_light);

        AlertDialog envSwtichDialog = builder.create();
        envSwtichDialog.show();
    }

    private void onClick3DotsIcon(View view) {
    }

    private void openFRndsNotoficationActivity() {
    }

    private void openGoProLink() {

        if (getActivity() != null)
            AppUtils.openProductPurchaseInWebView((BaseActivity) getActivity());
    }

    /**
     * Clears any listener already registered on AutoFontFitTextView before registering this one.
     * It runs from both onCreate and onResume, so returning to the screen re-claims the listener.
     */
    private void setTextSizeChangeListener() {
        AutoFontFitTextView.setTextSizeChangeListener(null);
        AutoFontFitTextView.setTextSizeChangeListener(this);
    }

    private void onclickSwitch(boolean state) {
    }

    private void setSwitchListener() {
    }

    public void setSwitchMode(boolean value) {
    }

    public void setRankPointsBagesFRnds() {
    }

    /**
     * Runs on every return to the screen. It reloads the profile picture through the Volley image
     * loader, re-reads the board and grade labels, and creates a new download receiver that onStop
     * will drop. It also reports the "Profile" screen to WebEngage.
     */
    @Override
    public void onResume() {
        setTextSizeChangeListener();

        // A failure here, such as missing profile data, is printed and skipped, so the rest of
        // onResume still runs.
        try {
            ImageLoader mImageLoader = QuavodorApplication.getInstance().getImageLoader();
            mUserProfileImageIv.setImageUrl(QuavodorApplication.getInstance().getNewProfileData().getUserImageUrlOriginal(), mImageLoader);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setLayoutBoardGradeData();
        super.onResume();
        fileDownloadReceiver = new FileDownloadReceiver(this);

        enableDisableSwitchButton();
        WebEngage.get().analytics().screenNavigated("Profile");

    }

    /**
     * When profile data exists, the label shows board and grade separated by a space. For example,
     * board "CBSE" and grade "Class 8" give "CBSE Class 8", while an empty or null board shows
     * only "Class 8". Any exception, for instance from a view that is not yet inflated when this
     * runs from onCreate, is printed and ignored.
     */
    public void setLayoutBoardGradeData() {

        try {
            NewProfileData userProfileData = QuavodorApplication.getInstance().getNewProfileData();
            if (userProfileData != null) {

                mBoardName = userProfileData.getBoardName();
                mGradeName = userProfileData.getGradeName();

                if (!TextUtils.isEmpty(userProfileData.getBoardName())) {
                    mUserBoardAndClassTv.setText(mBoardName + " " + mGradeName);
                } else {
                    mUserBoardAndClassTv.setText(mGradeName);
                }
            }

            // The name is set even when profile data is null, but only after the view has been
            // inflated.
            if (mUserNameTv != null) {
                mUserNameTv.setText(ProfileUtils.getNameString().trim());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Binds every view field first and only then reads the profile data. Missing data sends the
     * LOG_OUT_USER error to the activity's common handler and leaves the subscription rows in
     * their layout defaults.
     */
    private void initializeUi(View view) {
        FragmentActivity activity = getActivity();
        final ScrollView mScrollcontainer = (ScrollView) view.findViewById(R.id.svUserProfileContainer);
        mBackButtonIv = (ImageView) view.findViewById(R.id.ivBackButton);
        mUserProfileImageIv = (CircleImageView) view.findViewById(R.id.ivUserProfileImage);
        mUserNameTv = (TextView) view.findViewById(R.id.tvUserName);
        mUserBoardAndClassTv = (TextView) view.findViewById(R.id.tvUserBoardAndClass);
        mBadgesLl = (LinearLayout) view.findViewById(R.id.llBadges);
        mBadgesCountTv = (TextView) view.findViewById(R.id.tvBadgesCount);
        mFriendsCountLl = (LinearLayout) view.findViewById(R.id.llFriendsCount);
        mFrndsCountTv = (TextView) view.findViewById(R.id.tvFrndsCount);
        mTotalPointsTv = (TextView) view.findViewById(R.id.tvTotalPoints);
        mUserRankTv = (TextView) view.findViewById(R.id.tvUserRank);
        rlOfflineMode = (RelativeLayout) view.findViewById(R.id.rlOfflineMode);
        mUpgradeUserLl = (LinearLayout) view.findViewById(R.id.llUpgradeUser);
        mUserSubscriptionTv = (TextView) view.findViewById(R.id.tvUserSubscription);
        mUpgradeAccountTv = (TextView) view.findViewById(R.id.tvUpgradeUser);
        mEditProfileTv = (TextView) view.findViewById(R.id.tvEditProfile);
        mInviteFrndsTv = (TextView) view.findViewById(R.id.tvInviteFrnds);
        mRateOnPlayStoreTv = (TextView) view.findViewById(R.id.tvRateOnPlayStore);
        mFeedbackTv = (TextView) view.findViewById(R.id.tvFeedback);
        mPushNotificationLl = (LinearLayout) view.findViewById(R.id.llPushNotifications);
        mNotificationsCb = (CheckBox) view.findViewById(R.id.cbPushNotifications);
        mLogoutTv = (TextView) view.findViewById(R.id.tvLogout);
        tvCheckForAppUpdate = (TextView) view.findViewById(R.id.tvCheckForAppUpdate);
        tvContactUs = (TextView) view.findViewById(R.id.tvContactUs);
        tvUnbind = (TextView) view.findViewById(R.id.tvUnbind);
        llUnbind = (LinearLayout) view.findViewById(R.id.llUnbind);
        mChangeModeToggleBtn = (SwitchCompat) view.findViewById(R.id.userModeTogglebtn);
        tvUpdate = (TextView) view.findViewById(R.id.tvUpdate);
        tvViewSubscriptionDetails = (TextView) view.findViewById(R.id.tvViewSubscriptionDetails);
        tvEditSubscribedClass = (TextView) view.findViewById(R.id.tvEditSubscribedClass);
        llEditSubscription = (LinearLayout) view.findViewById(R.id.llEditSubscription);
        llSeparator1 = (LinearLayout) view.findViewById(R.id.llSeparator1);
        llSeparator2 = (LinearLayout) view.findViewById(R.id.llSeparator2);
        llTopContainer = (LinearLayout) view.findViewById(R.id.llTopContainerTabs);

        NewProfileData userProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if (userProfileData == null) {
            // error code 3: profile data is missing
            if (getActivity() != null)
                ((BaseActivity) getActivity()).handleCommonErrors(new AppData().setErrorCode(AppErrorCodes.LOG_OUT_USER));
            return;
        }
        // A status of exactly 1 counts as paid and shows the subscription details and the second
        // separator. Any other value is treated as free and hides the details, the edit-class row,
        // its container and both separators. The paid branch leaves the edit-class row and the
        // first separator as the layout defines them.
        if (userProfileData.getSubscriptionStatus() == 1) {
            mUserSubscriptionTv.setText(getActivity().getResources().getString(R.string.subscription_paid_msg));
            mUpgradeAccountTv.setText(getActivity().getResources().getString(R.string.upgrade_text));
            tvViewSubscriptionDetails.setVisibility(View.VISIBLE);
            llSeparator2.setVisibility(View.VISIBLE);
        } else {
            mUserSubscriptionTv.setText(getActivity().getResources().getString(R.string.subscription_free_msg));
            mUpgradeAccountTv.setText(getActivity().getResources().getString(R.string.go_pro_msg));
            tvViewSubscriptionDetails.setVisibility(View.GONE);
            tvEditSubscribedClass.setVisibility(View.GONE);
            llEditSubscription.setVisibility(View.GONE);
            llSeparator1.setVisibility(View.GONE);
            llSeparator2.setVisibility(View.GONE);
        }
        mBoardName = userProfileData.getBoardName();
        mGradeName = userProfileData.getGradeName();

        if (!TextUtils.isEmpty(userProfileData.getBoardName())) {
            mUserBoardAndClassTv.setText(mBoardName + " " + mGradeName);
        } else {
            mUserBoardAndClassTv.setText(mGradeName);
        }


        mImageUri = userProfileData.getUserImageUrlOriginal();
        // The unbind row stays visible only when an SD-card product is present.
        if (!Quavodor.getInstance().hasSDCardProduct())
            llUnbind.setVisibility(View.GONE);
    }

    @Override
    public void setTextSize() {
    }

    public void getBoardGradeData(Intent data, int requestCode) {
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();

        MLog.e("DEBUG123-ProfileFragment", "onresume called");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the receiver created in onResume, so each resume/stop cycle creates and then
        // drops one receiver.
        unregisterReceivers();
    }

    public void refreshProfilePic() {
    }

    /**
     * Joins board and grade with a hyphen, for example "CBSE-Class 8". The next
     * setLayoutBoardGradeData call, run from onResume, rewrites the label with a space.
     */
    public void updateBoardGradeData(String boardName, String upadtedGrade) {
        mUserBoardAndClassTv.setText(boardName + "-" + upadtedGrade);
    }

    public void setUserProfileFragmentPic() {

    }

    public void openUserProfilePageActivity() {
        ProfileUtils.goToLoggedInUsersProfile(getActivity());
    }

    /**
     * The progress dialog is hidden for every response before success is checked, so a failed
     * request just returns quietly with the dialog gone.
     */
    @Override
    public void onAPIResponse(AppData data, String requestTag) {

        if (getActivity() == null) {
            return;
        }

        ((BaseActivity) getActivity()).hideProgressDialog();

        if (data == null || !data.isSucceeded()) {
            return;
        }

        // requestTag must not be null, since a switch on a null String throws a
        // NullPointerException.
        switch (requestTag) {
            case "LOGOUT_USER":

                // Logs the user out of WebEngage and deletes the locally stored user. It then
                // sends the logout action through LocalBroadcastManager, so only receivers in this
                // process hear it. Finally it opens the splash screen in a cleared task and
                // finishes this activity.
                WebEngage.get().user().logout();
                QuavodorApplication.getInstance().deleteUser();
                Intent intent = new Intent();
                intent.setAction("study.aakash.digital.ACTION_LOGOUT");
                if (getActivity() != null) {
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    ((BaseActivity) getActivity()).openActivityClearTask(SplashActivity.class, null);
                    getActivity().finish();
                }
                break;

            case "SEND_PUSH_NOTIFICATION_STATUS":
                break;

        }

    }

    /**
     * Shows the server's message and hides the progress dialog opened before the logout request.
     */
    @Override
    public void onInternalServerError(String message, String requestTag) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showShortToast(message);
            ((BaseActivity) getActivity()).hideProgressDialog();
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {

        if (getActivity() != null) {

            ((BaseActivity) getActivity()).showShortToast(e.toString());
            ((BaseActivity) getActivity()).hideProgressDialog();
        }
    }

    /**
     * Only request code 9, the call permission, is handled; once it is granted the call goes
     * through.
     */
    @Override
    public void permissionGranted(int permissionReqCode) {
        if (permissionReqCode == 9) {
            makeCallOnCare(true);
        }
    }

    /**
     * When the call permission is refused, the dialer opens instead, since the dialer needs no
     * permission.
     */
    @Override
    public void permissionDenied(int permissionReqCode) {
        if (permissionReqCode == 9) {
            makeCallOnCare(false);
        }
    }

    /**
     * Code 9 still falls back to the dialer. Code 7 shows the settings hint as a short toast, and
     * any other code is ignored.
     */
    @Override
    public void permissionDeniedAndToldToNeverAsk(int permissionReqCode) {
        if (permissionReqCode == 9) {
            makeCallOnCare(false);
        } else if (permissionReqCode == 7) {
            ((BaseActivity) getActivity()).showShortToast("Allow app to access call ?\nGo to permission setting");
        }
    }

    @Override
    public void onDownloadCompleted(ArrayList<String> filePaths) {
    }

    @Override
    public void onProgress(long lastDownloaded, long totalBytes, String speedMessage) {

    }

    @Override
    public void onPreparingDownload(long resourcePage, long totalResponsePage) {

    }

    @Override
    public void onError(String error) {

    }


    /**
     * Callbacks for moving between offline and online mode: a toggle that reports its checked
     * state, plus one method to set each mode directly.
     */
    public interface OfflineModeListener {

        public void onClickSwitchMode(boolean isChecked);

        public void setOfflineMode();

        public void setOnlineMode();
    }

    private void setOfflineUserMode() {

    }
}
