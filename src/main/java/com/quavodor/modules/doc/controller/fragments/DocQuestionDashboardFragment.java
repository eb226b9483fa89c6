/*
 * Shows the doubts dashboard: a two-tab pager of doubt lists, a button that opens the doubt-asking
 * screen, and the server requests made on startup. When the view is created, it requests the
 * doubts config, binds the views, adds the tabs and attaches the pager adapter. It then asks for
 * either paid access info or the freemium check, depending on the profile's subscription status.
 * Each request shows the host activity's progress dialog, every callback hides it again, and a
 * failed response goes to the activity's common error handling. If the chat SDK has no logged-in
 * user, it logs in from the profile data and registers for push.
 */
package com.quavodor.modules.doc.controller.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.applozic.mobicomkit.Applozic;
import com.applozic.mobicomkit.api.account.register.RegistrationResponse;
import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.applozic.mobicomkit.api.account.user.User;
import com.applozic.mobicomkit.listners.AlLoginHandler;
import com.applozic.mobicomkit.listners.AlPushNotificationHandler;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.NetworkUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.doc.controller.activities.DoubtQuestionScreen;
import com.quavodor.modules.doc.controller.adapters.QuestionViewPagerAdapter;
import com.quavodor.modules.doc.model.manager.DocManager;
import com.quavodor.modules.doc.model.parser.DocParser;
import com.quavodor.modules.product.model.manager.ProductManager;
import com.quavodor.modules.product.model.parser.ProductPurchaseParser;

import org.json.JSONException;

public class DocQuestionDashboardFragment extends Fragment implements OnAPIResponseListener {

    /**
     * The index in this array is both the tab position and the tab tag set in setUpTabLayout.
     */
    private final String[] TAB_TITLES = new String[]{
            "Open Doubts",
            "Closed Doubts"};
    private FloatingActionButton fab;

    public TabLayout tabLayout;

    public ViewPager viewPager;

    private QuestionViewPagerAdapter viewPagerAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order of the calls below matters. initUi assigns tabLayout and viewPager, and
        // setUpTabLayout needs both. setViewPager reads the tab count, which is 2 only after
        // setUpTabLayout has added the tabs; called earlier, it would give the adapter 0 pages.
        View view = inflater.inflate(R.layout.frag_question_dashboard, container, false);
        //Get Config again to update the state again.
        getConfig();
        initUi(view);
        setUpTabLayout();
        setViewPager();
        initOrderSearch();
        return view;
    }

    /**
     * A subscription status above 0 asks for paid access info under tag ORDER_SEARCH_PAID_INFO. A
     * null profile or a status of 0 or less falls back to the freemium check. The dialog shown
     * here is closed by any of the three response callbacks, whatever the tag.
     */
    private void initOrderSearch(){
            if(getActivity() instanceof BaseActivity){
                ((BaseActivity) getActivity()).showProgressDialog();
            }

          NewProfileData   mNewProfileData= QuavodorApplication.getInstance().getNewProfileData();
            if(mNewProfileData !=null && mNewProfileData.getSubscriptionStatus() >0) {
                new ProductManager(new ProductPurchaseParser(), this).getUserAccessInfo("ORDER_SEARCH_PAID_INFO", QuavodorApplication.getInstance().getLoggedInUserId());
            }else{
               getFreeDOCQuestions();
            }
    }

    /**
     * This fragment is the listener, so the result arrives in onAPIResponse, which acts on it only
     * when it fails.
     */
    private  void getFreeDOCQuestions(){
        DocManager docManager = new DocManager(new DocParser() , this);
        docManager.checkDOC_Freemium("CHECK_DOC_FREEMIUM");
    }

    /**
     * The two tabs get tags 0 and 1, matching their positions. The page-change listener moves the
     * tab indicator on a swipe, and the tab listener moves the pager on a tap, so both stay on the
     * same index either way.
     */
    private void setUpTabLayout() {
        tabLayout.addTab(tabLayout.newTab().setText(TAB_TITLES[0]).setTag(0));
        tabLayout.addTab(tabLayout.newTab().setText(TAB_TITLES[1]).setTag(1));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                int tabType = (int) tab.getTag();
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * The chat SDK login starts only when its stored preference reports no logged-in user, so
     * reopening the dashboard after a login does not log in again.
     */
    private void initUi(View view) {
        fab = view.findViewById(R.id.fab);
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.viewpager);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).openActivity(DoubtQuestionScreen.class);
                }
            }
        });
        if (!MobiComUserPreference.getInstance(getActivity()).isLoggedIn()) {
            loginInAppLozicSDK();
        }
    }

    /**
     * Builds the chat SDK user from the stored profile. With no profile nothing happens and no
     * dialog is shown. The id gets a fixed domain suffix, and the dialog stays up until the login
     * finishes and, for a registered user, the push registration finishes too.
     */
    private void loginInAppLozicSDK() {

        NewProfileData mNewProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if (mNewProfileData != null) {
            User user = new User();
            user.setUserId(mNewProfileData.getUserId() + "@tutorchat.example");
            user.setDisplayName("" + mNewProfileData.getFullName());
            user.setEmail("" + mNewProfileData.getEmail());//optional
            user.setAuthenticationTypeId(User.AuthenticationType.APPLOZIC.getValue());
            user.setPassword("" + mNewProfileData.getUserId());
            user.setImageLink(mNewProfileData.getUserImageUrlOriginal());//optional,pass your image link
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).showProgressDialog();
            }
            Applozic.loginUser(getActivity(), user, new AlLoginHandler() {
                @Override
                public void onSuccess(RegistrationResponse registrationResponse, Context context) {
                    //After successful registration with Applozic server the callback will come here
                    if (MobiComUserPreference.getInstance(context).isRegistered()) {
                        // Push registration runs only once the SDK reports the user as registered.
                        // Both of its outcomes just close the dialog, so a push failure does not
                        // block the dashboard.
                        Applozic.registerForPushNotification(context, Applozic.getInstance(context).getDeviceRegistrationId(), new AlPushNotificationHandler() {
                            @Override
                            public void onSuccess(RegistrationResponse registrationResponse) {
                                if (getActivity() != null) {
                                    ((BaseActivity) getActivity()).hideProgressDialog();
                                }
                            }

                            @Override
                            public void onFailure(RegistrationResponse registrationResponse, Exception e) {
                                if (getActivity() != null) {
                                    ((BaseActivity) getActivity()).hideProgressDialog();
                                }
                            }
                        });

                    } else {
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).hideProgressDialog();
                        }
                    }
                }

                @Override
                public void onFailure(RegistrationResponse registrationResponse, Exception exception) {
                    // A toast appears only when the SDK supplies an exception; the dialog is
                    // closed in every failure case.
                    if (exception != null) {
                        Toast.makeText(getActivity(), "" + exception.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).hideProgressDialog();
                    }
                }
            });
        }
    }

    private void setViewPager() {
        // The adapter gets the tab count, 2 here, as its page count. Setting the offscreen limit
        // to the same count keeps both pages alive while switching tabs.
        viewPagerAdapter = new QuestionViewPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOffscreenPageLimit(tabLayout.getTabCount());
    }

    /**
     * Takes no arguments; the state comes from the views and the application singleton.
     */
    public static DocQuestionDashboardFragment newInstance() {

        DocQuestionDashboardFragment fragment = new DocQuestionDashboardFragment();

        return fragment;
    }


    /**
     * Without a connection, only a toast is shown, and no request or dialog starts. The config
     * result itself is not read here.
     */
    public void getConfig(){
        //First Check internet is available
        if(NetworkUtils.isConnected(getActivity())){
            ((BaseActivity)getActivity()).showProgressDialog();
            DocManager docManager = new DocManager(new DocParser() ,this);
            docManager.getConfig("req_tag_get_config");
        } else {
            ((BaseActivity)getActivity()).showShortToast("No Internet Access! Please check your network settings and try again.");
        }
    }

    /**
     * Every request tag is handled the same way. A null or successful response only closes the
     * dialog, and a non-null failed one is also passed to the activity's common error handling.
     */
    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        if (getActivity() != null){
            ((BaseActivity) getActivity()).hideProgressDialog();
        }


        if (appData != null && !appData.isSucceeded() && getActivity() != null) {
            ((BaseActivity)getActivity()).handleCommonErrors(appData);
        }

    }

    /**
     * Server errors only close the dialog; no message is shown and nothing is retried.
     */
    @Override
    public void onInternalServerError(String err, String requestTag) {
        if (getActivity() != null){
            ((BaseActivity) getActivity()).hideProgressDialog();
        }

    }

    /**
     * Handled the same way as onInternalServerError.
     */
    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        if (getActivity() != null){
            ((BaseActivity) getActivity()).hideProgressDialog();
        }
    }

}
