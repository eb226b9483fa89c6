/*
 * Shows a paid-content prompt whose description comes from shared preferences, with a chat button
 * that opens the product purchase web view and a customer care row that dials a phone number read
 * from Firebase Remote Config. The number's config key is chosen by the profile's subscription
 * status, and the permission callbacks for request code 7 choose between a direct call when
 * CALL_PHONE is granted and the dialer otherwise. markAsRecentStudied turns the chapter feature
 * list in the arguments into a recent revision-note quick link and logs a "view_item" analytics
 * event. Arguments are never null, because newInstance substitutes an empty Bundle.
 */
package com.quavodor.modules.content.controller.fragments;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.BaseFragment;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.modules.quicklinks.model.manager.QuickLinkManager;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;

import org.json.JSONException;

@SuppressWarnings("unused")
public class FragmentPaidContentWithChat extends BaseFragment
        implements View.OnClickListener, OnAPIResponseListener, BaseActivity.PermissionListener {

    private TextView tvDescription;
    private Button bChat;
    private LinearLayout llCustomerCareNo;

    /**
     * Replaces a null bundle with an empty one, so later getArguments() reads return defaults
     * instead of failing.
     */
    public static FragmentPaidContentWithChat newInstance(final Bundle bundle) {
        final FragmentPaidContentWithChat fragmentPaidContentWithChat =
                new FragmentPaidContentWithChat();
        fragmentPaidContentWithChat.setArguments(bundle != null ? bundle : new Bundle());
        return fragmentPaidContentWithChat;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = inflater
                .inflate(R.layout.fragment_paid_content_with_chat, container, false);
        initUi(view);
        setListeners();
        return view;
    }

    /**
     * Keeps the layout's default description unless a paid-user text is stored, so a missing
     * preference leaves the placeholder in place.
     */
    private void initUi(final View view) {
        tvDescription = view.findViewById(R.id.tvDescription);
        if (SharedPrefUtils.getUserPaidText() != null)
            tvDescription.setText(SharedPrefUtils.getUserPaidText());
        bChat = view.findViewById(R.id.bChat);
        // Forces the chat button visible whatever the layout declares.
        bChat.setVisibility(View.VISIBLE);
        llCustomerCareNo = view.findViewById(R.id.llCustomerCareNo);
    }

    private void setListeners() {
        bChat.setOnClickListener(this);
        llCustomerCareNo.setOnClickListener(this);
    }

    /**
     * Returns early when detached, because both handlers cast getActivity() to BaseActivity and
     * would fail on null.
     */
    @Override
    public void onClick(View v) {
        if (getActivity() == null)
            return;

        switch (v.getId()) {
            case R.id.bChat:
                onChatWithUs();
                break;

            case R.id.llCustomerCareNo:
                // The care row always goes through the dialer (false), which needs no CALL_PHONE
                // permission.
                makeCallOnCare(false);
                break;

        }
    }

    private void onChatWithUs() {
        if (getActivity() != null)
            AppUtils.openProductPurchaseInWebView((BaseActivity) getActivity());
    }

    /**
     * Asks for CALL_PHONE with request code 7, which the three permission callbacks below match;
     * if it is already held, it calls straight away.
     */
    private void onClickCallUs() {
        if (!((BaseActivity) getActivity()).checkPermission(Manifest.permission.CALL_PHONE)) {
            ((BaseActivity) getActivity()).requestPermission(FragmentPaidContentWithChat.this,
                    Manifest.permission.CALL_PHONE, 7,
                    "Allow app to access call ?\nGo to permission setting");
        } else
            makeCallOnCare(true);
    }

    /**
     * Picks the Remote Config key from the subscription status: status 1 reads "paid_user" and any
     * other value, such as 0, reads "free_user". The string becomes "tel:<number>" for ACTION_CALL
     * when isCallDirectly is true, or for ACTION_DIAL, which only pre-fills the dialer.
     */
    private void makeCallOnCare(boolean isCallDirectly) {
        FirebaseRemoteConfig remoteConfig;
        String configKey;
        if (QuavodorApplication
                .getInstance().getNewProfileData().getSubscriptionStatus() == 1) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            configKey = "paid_user";
        } else {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            configKey = "free_user";
        }

        String phoneNumber = remoteConfig.getString(configKey);

        if (isCallDirectly) {
            Intent intentCall = new Intent(Intent.ACTION_CALL);
            intentCall.setData(Uri.parse("tel:" + phoneNumber));
            ((BaseActivity) getActivity()).openActivity(intentCall);
        } else {
            Intent intentDial = new Intent(Intent.ACTION_DIAL);
            intentDial.setData(Uri.parse("tel:" + phoneNumber));
            ((BaseActivity) getActivity()).openActivity(intentDial);
        }
    }

    /**
     * Request code 7 with permission granted places the call directly.
     */
    @Override
    public void permissionGranted(int requestCode) {
        if (requestCode == 7) {
            makeCallOnCare(true);
        }
    }

    /**
     * On denial it still opens the dialer, so the user can call by hand.
     */
    @Override
    public void permissionDenied(int requestCode) {
        if (requestCode == 7) {
            makeCallOnCare(false);
        }
    }

    @Override
    public void permissionDeniedAndToldToNeverAsk(int requestCode) {
        if (requestCode == 7) {
            makeCallOnCare(false);
        }
    }

    /**
     * Sends the "Chapter_Revision_Notes" screen event each time the fragment becomes visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Bundle bundle = getArguments();

        if (isVisibleToUser) {

            String title = bundle.getString("CHAPTER_NAME", "Chapter");
            String subTitle = bundle.getString("subTitle", "Revision Notes");
            String imageUrl = bundle.getString("imageUrl", null);

            WebEngage.get().analytics().screenNavigated("Chapter_Revision_Notes");
        }
    }

    @Override
    public void onAPIResponse(AppData obj, String requestTag) {

    }

    @Override
    public void onInternalServerError(String msg, String requestTag) {

    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {

    }

    /**
     * Stops when the feature list is null or empty or hasAccess is 0, so only accessible chapters
     * are recorded. Each known feature string sets its flag to 1; for example, ["TESTS", "VIDEOS"]
     * gives hasTests 1 and hasVideos 1, with the rest 0.
     */
    public void markAsRecentStudied(String title, String subTaxt, String imgUrl) {
        Bundle bundle = getArguments();
        int hasAccess = bundle.getInt("hasAccess");
        ArrayList<String> stringArrayList = bundle.getStringArrayList("ChapterFeaturekey");

        if (stringArrayList == null || stringArrayList.isEmpty() || hasAccess == 0) {
            return;
        }

        int hasTests = 0, hasNotes = 0, hasLive = 0, hasBoardPaper = 0,hasVideos = 0,hasEBooks = 0;
        if (stringArrayList.contains("TESTS")) {
            hasTests = 1;
        }
        if (stringArrayList.contains("NOTES")) {
            hasNotes = 1;
        }

        // Popular questions
        boolean hasPopularQuestion =
                bundle.getInt("hasPopularQuestion") == 0 ? false : true;

        if (stringArrayList.contains("LIVE CLASS")) {
            hasLive = 1;
        }
        int subjectId = bundle.getInt("subjectId", 0);
        // The textbook id is stored as a long and narrowed to int here, and that value is used for
        // both the quick link and the analytics.
        int textBookId = (int) bundle.getLong("textbookID", 0);
        int chapterId = bundle.getInt("chapter1d", 0);

        if (stringArrayList.contains("Board Paper Questions")) {
            hasBoardPaper = 1;
        }
        if (stringArrayList.contains("VIDEOS")) {
          hasVideos = 1;
        }
        if (stringArrayList.contains("E-BOOKS")) {
          hasEBooks = 1;
        }
        QuickLinkManager quickLinkManager = new QuickLinkManager();
        quickLinkManager.addRecentQuickLinkData(
                QuickLinkData.getRevisionNoteLink(QuickLinkData.getRecentTypeInstance(), title, subTaxt,
                        imgUrl, title, hasTests, hasNotes, hasLive, subjectId, textBookId, chapterId,
                        hasBoardPaper,hasVideos,hasAccess,hasEBooks));

        // The "" + prefix turns a null title, subtitle or id into the text "null" instead of
        // passing null.
        Bundle bundleAnalytics = new Bundle();
        bundleAnalytics.putString("item_name", "" + title);
        bundleAnalytics.putString("item_category", "" + subTaxt);
        bundleAnalytics.putString("item_id", "" + chapterId);
        bundleAnalytics.putInt("SubjectId", subjectId);
        bundleAnalytics.putInt("TextbookId", textBookId);
        bundleAnalytics.putInt("ChapterId", chapterId);
        AppUtils.sendFireBaseAnalyticsEvent(getActivity(), "view_item", bundleAnalytics);
    }
}
