/*
 * Lets the user pick a school by typing a name or by finding schools near their location, and
 * shows nearby results as markers on a map. Name searches of three or more characters go through
 * UserManager, and every reply comes back to onAPIResponse, which routes on the request tag. The
 * location path is a chain of callbacks: country lookup, then location permission, then the Play
 * services client connection, then a location-settings check, then location fixes. A fix leads
 * either to a pin-code lookup or straight to a nearby-school search. When location is denied or
 * unavailable, the flow falls back to a saved pin code or to a pin-code entry screen, with the
 * India check deciding which.
 */
package com.quavodor.modules.user_profile.user.controller.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.NetworkUtils;
import com.quavodor.modules.app_init_auth.ProfileUtils;
import com.quavodor.modules.app_init_auth.model.data.CountryData;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.user_profile.profile.controller.FetchAddressTask;
import com.quavodor.modules.user_profile.profile.controller.activities.ProfileBaseActivity;
import com.quavodor.modules.user_profile.profile.controller.adapter.AddSchoolAdapter;
import com.quavodor.modules.user_profile.user.model.data.MnLocation;
import com.quavodor.modules.user_profile.user.model.data.Schools;
import com.quavodor.modules.user_profile.user.model.data.UserSchool;
import com.quavodor.modules.user_profile.user.model.manager.UserManager;
import com.quavodor.modules.user_profile.user.model.parser.UserParser;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;
import com.webengage.sdk.android.WebEngage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * The activity acts as its own listener for API replies, address lookups, permission results, Play
 * services connection events, location fixes, map readiness and marker clicks, so one instance's
 * fields carry state across all of these callbacks.
 */
public class AddSchoolActivity extends ProfileBaseActivity implements FetchAddressTask.AddressCallBack,OnAPIResponseListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, BaseActivity.PermissionListener,
        LocationListener, OnMapReadyCallback, GoogleMap.OnMarkerClickListener  {

    private ListView mList;
    private SearchView svSearchSchool;
    private Button btn_add_school;
    private TextView tvSearch;
    private TextView tvChangeCountry;
    private UserManager userManager;
    /**
     * Stays null until the first list of schools arrives; after that, onLocationChanged ignores
     * every further fix.
     */
    private AddSchoolAdapter mAdapter;
    private SupportMapFragment mapFragment ;
    private GoogleMap mgoogleMap ;
    /**
     * Country used for name searches and passed to the manual-add screen; these defaults hold
     * until the country dialog returns a choice.
     */
    private String userSelectedCountryId = "1" ;
    private String userSelectedCountry = "India" ;
    /**
     * Result list behind the adapter, the map markers and onMarkerClick; it is replaced on each
     * successful search.
     */
    private Schools schoolList ;
    private String searchText ;
    private ProgressBar progressBar = null ;
    /**
     * Index of the list row that matched the last clicked marker.
     */
    private int last_selected ;
    private String parentActivity;
    private int themeColor;
    /**
     * Footer holding the "add your school" button; setUserSchoolList adds it to the list at most
     * once.
     */
    private ViewGroup footer;
    private int sdk = Build.VERSION.SDK_INT;
    private Schools schools ;
    /**
     * Set on the first handled location fix so that later fixes start no second lookup.
     */
    private boolean searchingForSchool = false ;
    /**
     * Null until buildGoogleApiClient runs, so onStart and onStop check it before connecting or
     * disconnecting.
     */
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Request codes shared with onActivityResult; each is tested in its own if, and 4 is the
     * permission request code used with requestPermission and permissionGranted.
     */
    private int REQUEST_CODE_LOCATION_POPUP = 2  ;
    private int REQUEST_CODE_COUNTRY_DIALOG = 1  ;
    private int REQUEST_CODE_PINCODE = 2585  ;
    /**
     * Set only by the country lookup in initCountry, and read when location is denied or a postal
     * code cannot be found to decide whether to force pin-code entry.
     */
    private boolean isCurrentCountryIndia = false ;
    private static final String QUAVODOR_SCHOOL_ID_FOR_SCHOOL_123 = "465365";
    /**
     * Postal code taken from the last reverse-geocoded address in gotAddress.
     */
    String pinCode;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must exist before the setup below, and the map loads asynchronously, so mgoogleMap
        // stays null until onMapReady.
        onSetContentView(R.layout.add_school_list);
        progressBar = findViewById(R.id.s_school_progressBar);
        mapFragment  = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        userManager = new UserManager(new UserParser(), this);
        tvChangeCountry = findViewById(R.id.tvChangeCountry);
        tvSearch = findViewById(R.id.tvSearch);

        // Must run before the footer inflate, which uses mList as the layout parent without
        // attaching to it, and before setTextWatcher, which needs svSearchSchool.
        getLayoutElementViewsById();
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.add_school_list_header_view, mList, false);

        footer = (ViewGroup) inflater.inflate(R.layout.add_school_list_footer, mList, false);
        btn_add_school = footer.findViewById(R.id.add_tv_btn);


        // Country changes go through CountryDialogActivity; its result is handled under
        // REQUEST_CODE_COUNTRY_DIALOG in onActivityResult.
        tvChangeCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isConnected(AddSchoolActivity.this)) {
                    Intent i = new Intent(AddSchoolActivity.this, CountryDialogActivity.class);
                    i.putExtra("addressType","SchoolAddress");
                    startActivityForResult(i,REQUEST_CODE_COUNTRY_DIALOG);
                } else
                    showShortToast("No Internet Access! Please check your network settings and try again.");
            }
        });

        // themeColor must be set before handleAddSchoolClick reads it for the button background.
        setColorTheme();
        handleAddSchoolClick();
        Bundle b = getIntent().getExtras();
        if (b == null) {
            parentActivity = "EditProfile";
        } else {
            // parentActivity must be non-null for destroyActivity; a missing extra or key falls
            // back to "EditProfile". ProfileUtils.launchActivity passes the trace under the key
            // "OnBoardingSplashActivity" instead.
            parentActivity = b.getString("parentActivity", b.getString("OnBoardingSplashActivity", "EditProfile"));

        }
        setTextWatcher();
        // Starts the location chain; the permission check runs only once the country lookup
        // answers or fails.
        initCountry();
    }

    private void setTextWatcher() {
        // Submitting and typing both search once the query has three or more characters. The
        // pending request under GET_USER_SCHOOL_TAG is cancelled first, so a slow reply to an
        // older query cannot overwrite the newer one. For example, typing "sch" then "scho" sends
        // two requests, and the first is cancelled.
        svSearchSchool.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submit skips the network check because doMySearch makes its own.
                if (s.length() >= 3) {
                    userManager.cancelRequestByTag("GET_USER_SCHOOL_TAG");

                    searchText = s;
                    doMySearch(searchText);
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke while offline shows the toast, even for queries shorter than
                // three characters.
                if (NetworkUtils.isConnected(AddSchoolActivity.this)) {
                    if (newText.length() >= 3) {
                        userManager.cancelRequestByTag("GET_USER_SCHOOL_TAG");

                        searchText = newText;
                        doMySearch(searchText);
                    }
                } else
                    showLongToast(
                            "No Internet Access! Please check your network settings and try again.");
                return false;
            }
        });
    }


    /**
     * With the permission already held, the client is built and connected straight away; otherwise
     * the request under code 4 ends in permissionGranted, permissionDenied or
     * permissionDeniedAndToldToNeverAsk.
     */
    private void checkLocationPermission() {
        if (!checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestPermission(AddSchoolActivity.this, Manifest.permission
                    .ACCESS_FINE_LOCATION, 4, "Allow app to access location ?\nGo to permission setting");

        } else {
            buildGoogleApiClient();
        }
    }

    /**
     * The client reports back through onConnected and onConnectionFailed; it connects at once only
     * if fine location is granted.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        if (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION))
            if (mGoogleApiClient != null)
                mGoogleApiClient.connect();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Reconnects the client when the screen becomes visible again, but only if it was built
        // and permission is still held.
        if (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION))
            if (mGoogleApiClient != null) {
                mGoogleApiClient.connect();
            }
        WebEngage.get().analytics().screenNavigated("Signup_school_suggest");


    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnecting here stops the client while the screen is hidden; onStart connects it
        // again.
        if (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION))
            if (mGoogleApiClient != null) {
                mGoogleApiClient.disconnect();
            }
    }
    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * When the caller was the onboarding splash (matched case-insensitively), back is ignored and
     * the screen stays open; any other caller closes it.
     */
    private void destroyActivity(){
        if(parentActivity.equalsIgnoreCase("OnBoardingSplashActivity")){
            return ;
        }
        finish();
    }

    private void doMySearch(String searchText) {
        // The queries "123" and "1234" skip the school search entirely. They fill the profile with
        // fixed school details and send QUAVODOR_SCHOOL_ID_FOR_SCHOOL_123 as the school id, and
        // the reply is handled under USER_UPDATE_PROFILE_SCHOOL_TAG.
        if (searchText.equals("123") || searchText.equals("1234")) {
            initializeSchoolObj();
            if (QuavodorApplication.getInstance().getNewProfileData() != null)
                QuavodorApplication.getInstance().getNewProfileData().setSchoolName("Meritons (Internal Use)");
            if (NetworkUtils.isConnected(this)) {
                showProgressDialog();
                Map<String, String> inputParams = new HashMap<String, String>();
                inputParams.put("school_id",QUAVODOR_SCHOOL_ID_FOR_SCHOOL_123);
                AuthManager authManager = new AuthManager(new AuthParser(), this);
                authManager.updateProfile("USER_UPDATE_PROFILE_SCHOOL_TAG",inputParams, QuavodorApplication.getInstance().getLoggedInUserId());
            }else{
                showShortToast("No Internet Access! Please check your network settings and try again.");
            }
            return;
        }
        // Normal path: the map is hidden while name results replace it, and the reply arrives
        // under GET_USER_SCHOOL_TAG with the current country id.
        if (searchText.length() >= 3) {
            if (!NetworkUtils.isConnected(this)) {
                showShortToast("No Internet Access! Please check your network settings and try again.");
                return;
            }
            showProgressBar();
            mapFragment.getView().setVisibility(View.GONE);
            userManager.getUserSchool("GET_USER_SCHOOL_TAG", this.searchText, userSelectedCountryId);

        }
    }

    /**
     * Fills the shared NewProfileData with fixed school details and passes it to
     * AuthManager.updateUserProfile. It reads getNewProfileData without a null check, while the
     * caller checks it afterwards.
     */
    private void initializeSchoolObj(){
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        newProfileData.setSchoolName("Meritons (Internal Use)");
        newProfileData.setSchoolCityName("New Delhi");
        newProfileData.setSchoolStateName("Delhi");
        newProfileData.setSchoolCountryName("India");
        newProfileData.setSchoolCityId(392);
        newProfileData.setSchoolStateId(10);
        newProfileData.setSchoolCountryId(1);
        newProfileData.setSchoolAddress("1 Example Street, Sample Town 000000");
         AuthManager  authManager = new AuthManager();
         authManager.updateUserProfile(newProfileData);
     }

    //default settings
    private void setColorTheme() {
        themeColor = ContextCompat.getColor(this, R.color.color_primary);
    }

    private void getLayoutElementViewsById() {
        svSearchSchool = findViewById(R.id.searchView);
        svSearchSchool.setQueryHint("Enter your school name");
        setSerachViewToolBar(this);
        mList = findViewById(R.id.listview);
    }

    public void onClickEditIcon(View view) {
    }

    /**
     * Builds a new adapter on every result. The footer count guard keeps the footer from stacking
     * on repeat searches. An empty list shows "No School found" with no dividers. Only nearby
     * results, not name results, put markers on the map.
     */
    public void setUserSchoolList(Schools list, String tag) {
        onSearchSuccess();
        this.schoolList = list;
        mAdapter = new AddSchoolAdapter(this, this.schoolList);
        mList.setAdapter(mAdapter);
        if (mList.getFooterViewsCount() == 0)
            mList.addFooterView(footer);
        if (list.getSchoolList().size()>0) {
            ((TextView) findViewById(R.id.label_tv)).setText("Not in the list?");

            mList.setDividerHeight(2);
        } else {
            ((TextView) findViewById(R.id.label_tv)).setText("No School found");
            mList.setDividerHeight(0);
        }

        if (tag.equals("request_tag_nearby_school_list"))
            setMarkersInmap();
    }

    @Override
    public void onBackPressed() {
        destroyActivity();
    }

    /**
     * The touch listener works as a press effect: ACTION_DOWN darkens the button using
     * ProfileUtils.darker with factor 0.9, and ACTION_UP restores the color and opens the
     * manual-add screen with the current search text and country.
     */
    public void handleAddSchoolClick() {
        btn_add_school.setBackgroundColor(themeColor);
        btn_add_school.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int color = ProfileUtils.darker(themeColor, 0.9);
                    btn_add_school.setBackgroundColor(color);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    btn_add_school.setBackgroundColor(themeColor);
                    Intent i = new Intent(AddSchoolActivity.this, AddYourSchoolActivity.class);
                    i.putExtra("school_name_search", searchText);
                    i.putExtra("school_country_address_name", userSelectedCountry);
                    i.putExtra("school_country_address_id", userSelectedCountryId);
                    i.putExtra("school_name_search", searchText);
                    i.putExtra("add_your_school_manually", true);
                    startActivity(i);

                }
                // Returning false leaves the touch unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });
    }

    public void onSearchSuccess() {
        hideProgressBar();
    }


    public void onSearchFailed() {
        hideProgressBar();
    }

    public void onSearchCancelled() {
        hideProgressBar();
    }

    private void hideProgressBar() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    private void showProgressBar() {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    public void onSucess() {
        finish();
    }

    /**
     * Reply handler for the school search, nearby-school and profile-update requests made with
     * this activity as listener. Both progress indicators are hidden first, whatever the tag. A
     * null reply shows the "no schools found" toast for every tag, and a failed reply goes to
     * handleCommonErrors.
     */
    @Override
    public void onAPIResponse(AppData appData, String requestTag) {

        hideProgressDialog();
        hideProgressBar();
        if (appData != null) {
            if (appData.isSucceeded()) {

                switch (requestTag) {
                    // A pin-code lookup returns coordinates, which start a second request for
                    // schools near that point.
                    case "nearby_school_list_by_pin_code":
                        MnLocation location = (MnLocation) appData;
                        findNearBySchools(location.getLatitude(), location.getLongitude());
                        break;
                    // Reached only after the "123" or "1234" shortcut. It records an analytics
                    // event, shows a toast and hands the profile to AppNavigationManager for the
                    // next screen.
                    case "USER_UPDATE_PROFILE_SCHOOL_TAG":
                        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();

                        Map<String,Object> event_data  = new HashMap<String,Object>();
                        event_data.put("UserId",newProfileData.getUserId());
                        AppUtils.trackWebEngageEvent("Filled School",event_data);

                        QuavodorApplication.getInstance().initWebEngageUser();
                        Toast.makeText(this, "Your school info has been updated..", Toast.LENGTH_SHORT).show();
                        new AppNavigationManager().navigate(this,newProfileData);
                        break;
                    case "GET_USER_SCHOOL_TAG":
                    // Name and nearby results share one handler, and the tag decides whether map
                    // markers are drawn.
                    case "request_tag_nearby_school_list":
                        setUserSchoolList((Schools) appData, requestTag);

                        break;
                }
            } else {
                handleCommonErrors(appData);

            }
        } else {
            Toast toast = Toast.makeText(this, "No schools found in this search in our database.. Please search again", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public void onInternalServerError(String error,String tag) {

        hideProgressDialog();
        hideProgressBar();
        // Pin-code lookups get a message pointing the user to name search; other tags show the raw
        // error text.
        if(tag.equals("nearby_school_list_by_pin_code")){
            showLongToast("Could not search nearby schools from your pin code.\nPlease search your school by name");
        }else{
            showShortToast(error);
        }

    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        hideProgressDialog();
        hideProgressBar();
        // Same split as the server-error handler, except that other tags show the exception's
        // text.
        if(tag.equals("nearby_school_list_by_pin_code")){
            showLongToast("Could not search nearby schools from your pin code.\nPlease search your school by name");
        }else{
            showShortToast(e.toString());
        }
    }

    /**
     * Connection is the trigger for the settings check, and location updates start only after that
     * check succeeds.
     */
    @Override
    public void onConnected(Bundle bundle) {
        createLocationRequest();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void permissionGranted(int  permissionReqCode) {
        // buildGoogleApiClient already connects when permission is held, so the second connect
        // below repeats that call on the new client.
        if (permissionReqCode == 4) {
            buildGoogleApiClient();
            if (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION))
                if (mGoogleApiClient != null)
                    mGoogleApiClient.connect();
        }
    }

    private void openPinCodeActivity(){
        openActivityForResult(PinCodeActivity.class,null,REQUEST_CODE_PINCODE);
    }


    /**
     * Plain denial. In India with no saved pin code, the pin-code screen opens; with any saved pin
     * code, schools near it are searched; otherwise the user is told to search by name.
     */
    @Override
    public void permissionDenied(int permissionReqCode) {
        if(isCurrentCountryIndia && TextUtils.isEmpty( QuavodorApplication.getInstance().getNewProfileData().getPinCode() )){
            openPinCodeActivity();
        }else if(!TextUtils.isEmpty(QuavodorApplication.getInstance().getNewProfileData().getPinCode())){
            findNearBySchools(QuavodorApplication.getInstance().getNewProfileData().getPinCode());
        }else{
            showShortToast("Search your school by name");
        }
    }

    @Override
    public void permissionDeniedAndToldToNeverAsk(int permissionReqCode) {
        // Outside the India-without-pin case, a dialog offers to open app settings so the
        // permission can be granted there.
        if(isCurrentCountryIndia && TextUtils.isEmpty(QuavodorApplication.getInstance().getNewProfileData().getPinCode())){
            openPinCodeActivity();
        }else{
            new MaterialStyledDialog.Builder(this)
                    .setIcon(new IconicsDrawable(this)
                            .icon(MaterialDesignIconic.Icon.gmi_my_location).color(Color.WHITE))
                    .withDialogAnimation(Boolean.valueOf(true))
                    .setTitle("Permission")
                    .setHeaderColor(R.color.color_primary)
                    .setDescription("To find nearby schools, please allow Location permission")
                    .setPositiveText("Allow")
                    .withDarkerOverlay(true)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            showLongToast("Allow location permission");
                            openAppInfoActivity();
                        }
                    })
                    .setNegativeText("Deny")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Fall back to the saved pin code for nearby schools
                            if (!TextUtils.isEmpty(QuavodorApplication.getInstance().getNewProfileData().getPinCode())){
                                findNearBySchools(QuavodorApplication.getInstance().getNewProfileData().getPinCode());
                            }
                           }
                    }).show();

        }
    }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Result of the location-settings dialog opened from createLocationRequest. Accepting
            // starts updates, and cancelling takes the same fallback as a permission denial.
            if (requestCode == REQUEST_CODE_LOCATION_POPUP) {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        startLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        if(isCurrentCountryIndia && TextUtils.isEmpty( QuavodorApplication.getInstance().getNewProfileData().getPinCode()) ){
                            openPinCodeActivity();
                        }else  if(!TextUtils.isEmpty(QuavodorApplication.getInstance().getNewProfileData().getPinCode())){
                            findNearBySchools(QuavodorApplication.getInstance().getNewProfileData().getPinCode());

                        }else{
                            showShortToast("Search your school by name");
                        }

                        break;
                    default:
                        break;
                }
            }
            // The country dialog returns the name and id in extras. A query already of three or
            // more characters is searched again in the new country.
            if(requestCode == REQUEST_CODE_COUNTRY_DIALOG){
                if(data != null) {
                    userSelectedCountry = data.getExtras().getString("CountrySelection");
                    tvSearch.setText("Searching In : " + userSelectedCountry);
                    userSelectedCountryId = data.getExtras().getString("countryIdSelected");
                    if (svSearchSchool.getQuery().toString().length() >= 3) {
                        searchText = svSearchSchool.getQuery().toString();
                        doMySearch(searchText);
                    }

                }
            }
            // Pin-code screen result. On OK, the search uses the pin code read back from
            // NewProfileData; any other result reopens the screen, so it keeps returning until a
            // pin code is given.
            if(requestCode == REQUEST_CODE_PINCODE){
                if(resultCode == Activity.RESULT_OK){
                    findNearBySchools(QuavodorApplication.getInstance().getNewProfileData().getPinCode());
                }else{
                    openPinCodeActivity();
                }

            }


    }

    /**
     * Asks for high-accuracy updates about every 10 s and at most every 5 s, then checks whether
     * device settings allow them before any update is requested.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // SUCCESS starts updates at once. RESOLUTION_REQUIRED shows the system dialog,
                // whose answer comes back to onActivityResult under REQUEST_CODE_LOCATION_POPUP.
                // SETTINGS_CHANGE_UNAVAILABLE leaves location off, and name search still works.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        startLocationUpdates();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result
                            // in onActivityResult().
                            status.startResolutionForResult(
                                    AddSchoolActivity.this, REQUEST_CODE_LOCATION_POPUP);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        break;
                }
            }
        });
    }

    protected void startLocationUpdates() {
        // Either fine or coarse permission is enough to continue; with neither, no updates are
        // requested.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,  Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Skipped while the client is not connected, for example after onStop has disconnected it.
        if(mGoogleApiClient.isConnected()){
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Once any school list is showing, location fixes no longer start a search.
        if (mAdapter != null)
            return;

        if(!searchingForSchool){
            searchingForSchool = true;
            // Without a saved pin code, the fix is first reverse-geocoded to find one. Otherwise
            // the map and nearby search use the coordinates directly.
            if(TextUtils.isEmpty(QuavodorApplication.getInstance().getNewProfileData().getPinCode())) {
                findAreaPinCode(location.getLatitude(), location.getLongitude());
            }else{
                findLocationAndUpdateMap(location.getLatitude(), location.getLongitude());
            }
        }

    }

    /**
     * Find schools in the user location and update the map
     * @param latitude
     * @param longitude
     */
    private void findLocationAndUpdateMap(double latitude,double longitude){
        // The nearby search is sent even before the map is ready; only the map drawing below waits
        // for mgoogleMap.
        findNearBySchools(latitude,longitude);
        if(mgoogleMap == null)
            return;
        //Adding the marker at current location
        mgoogleMap.addMarker(new MarkerOptions().position(new LatLng(latitude,longitude)).title("You"));

        //Centering the map view on current location
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude))// Center Set
                .zoom(calculateZoomLevel())
                .build();                   // Creates a CameraPosition from the builder

        // 1 - Structure the data you need
        LatLng center = new LatLng(latitude, longitude) ;
        // Radius in meters of the circle drawn around the user; the DraggableCircle constructor
        // adds both its marker and its circle to the map.
        double radius = 5000;
        // 2 - make the circle clickable
        boolean clickable = true;

        // 3 - build the circle using structured data
        DraggableCircle circle = new DraggableCircle(center, radius, clickable);
        mgoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }
    /**
     * Finds area pincodes based on the lat/lng
     * @param userLatitude
     * @param userLongitude
     */
    private void findAreaPinCode(double userLatitude, double userLongitude) {
        // Guards again against an existing pin code, because callers other than onLocationChanged
        // may reach this method.
        if(TextUtils.isEmpty(QuavodorApplication.getInstance().getNewProfileData().getPinCode())) {
            showProgressDialog();
            FetchAddressTask task = new FetchAddressTask(this, userLatitude, userLongitude,this);
            task.execute();
        }
    }

    /**
     * find the pin code from the lat/lng
     * @param address
     */
    @Override
    public void gotAddress(Address address, double userLatitude, double userLongitude) {
        hideProgressDialog();
        // A missing address or postal code ends the location path. In India without a saved pin,
        // the pin-code screen opens instead.
        if (address == null || TextUtils.isEmpty(address.getPostalCode())) {
            showLongToast("Unable to find your pin code. Please update it manually");
            if(isCurrentCountryIndia && TextUtils.isEmpty( QuavodorApplication.getInstance().getNewProfileData().getPinCode())){
                openPinCodeActivity();
            }
        }else{
            // With a postal code, the map is centered on the user and the pin code is saved to the
            // profile under UPDATE_USER_PROFILE_TAG. No case in onAPIResponse matches that tag, so
            // a successful reply only hides the progress indicators.
            findLocationAndUpdateMap(userLatitude,userLongitude);
            pinCode = address.getPostalCode();
            Map<String,String> inputParams = new HashMap<String,String>() ;
            inputParams.put("pincode",address.getPostalCode());
            showProgressDialog();
            AuthManager authManager = new AuthManager(new AuthParser(),this);
            authManager.updateProfile("UPDATE_USER_PROFILE_TAG",inputParams,QuavodorApplication.getInstance().getLoggedInUserId());
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored so that findLocationAndUpdateMap and setMarkersInmap, which return early while it
        // is null, can draw.
        mgoogleMap = googleMap ;

        // Adding a marker
        googleMap.addMarker(new MarkerOptions().position(new LatLng(0,0)).title("Marker"));

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(0, 0))
                .build();                   // Creates a CameraPosition from the builder
        mgoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returns true to take over the click, so the info window is shown here by hand. The list
        // scrolls to the first school whose name equals the marker title; markers such as "You"
        // match no row unless a school has that name. schoolList is set before this listener is
        // registered.
        marker.showInfoWindow();
        for (int i = 0; i < schoolList.getSchoolList().size(); i++) {
            if (schoolList.getSchoolList().get(i).getName().equals(marker.getTitle())) {
                last_selected = i;
                mList.smoothScrollToPosition(last_selected);
                break;
            }
        }
        return true;
    }

    /**
     * Starts at zoom 1 and halves meters-per-pixel until the screen width spans no more than 10000
     * m. For a 1080-pixel-wide screen: 6378140 / 256 ≈ 24914.6 m per pixel, giving about 26.9
     * million m across. Twelve halvings bring this to about 6569 m, so the zoom level is 13.
     */
    private int calculateZoomLevel() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        double equatorLength = 6378140; // in meters
        double widthInPixels = size.x;
        double metersPerPixel = equatorLength / 256;
        int zoomLevel = 1;
        double radius = 10000;
        while ((metersPerPixel * widthInPixels) > radius) {
            metersPerPixel /= 2;
            ++zoomLevel;
        }
        Log.i("JDOE", "zoom level = "+zoomLevel);
        return zoomLevel;
    }

    /**
     * Coordinate search whose reply arrives under request_tag_nearby_school_list and goes on to
     * setMarkersInmap.
     */
    private void findNearBySchools(Double latitude,Double longitude) {
        if(NetworkUtils.isConnected(this)){
            showProgressBar();
            userManager.getNearBySchoolSearchResults("request_tag_nearby_school_list",latitude,longitude);
        }      else
            showLongToast("No Internet Access! Please check your network settings and try again.");

    }

    /**
     * Pin-code search; the reply carries coordinates that start the coordinate search. The manager
     * is created again here with this activity as listener before the request is sent.
     */
    private void findNearBySchools(String pinCode) {
        if(pinCode == null){
            return;
        }
        if(NetworkUtils.isConnected(this)){
            userManager = new UserManager(new UserParser(), this);
            showProgressBar();
            userManager.getNearBySchoolSearchResults("nearby_school_list_by_pin_code",pinCode);
        }else
            showLongToast("No Internet Access! Please check your network settings and try again.");

    }

    /**
     * Draws at most 50 markers. A list of 80 schools gives 50 markers, and a list of 12 gives 12.
     * The latitude and longitude strings are parsed with Double.valueOf.
     */
    private void setMarkersInmap() {
        if (mgoogleMap == null)
            return;
        mgoogleMap.setOnMarkerClickListener(this);
        int number_of_markers = 50;
        if (schoolList.getSchoolList().size() <= number_of_markers)
            number_of_markers = schoolList.getSchoolList().size();
        for (int i = 0; i < number_of_markers; i++) {
            UserSchool school = schoolList.getSchoolList().get(i);
            mgoogleMap.addMarker(new MarkerOptions().position(new LatLng(Double.valueOf(school.getLatitude()), Double.valueOf(school.getLongitude()))).title(school.getName()));
        }
    }

    /**
     * Uses its own listener, so the country reply does not reach the main switch. Success, server
     * error and parsing error all go on to checkLocationPermission. The India flag changes only
     * when the reply has a two-letter code, matched against "in" case-insensitively; otherwise it
     * keeps its previous value.
     */
    private void initCountry() {
        showProgressDialog();
        UserManager countryManager = new UserManager(new UserParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String requestTag) {
                hideProgressDialog();
                if (appData != null && appData.isSucceeded()) {
                    String countryCode = ((CountryData) appData).getCountryCode();
                    if (!TextUtils.isEmpty(countryCode) && countryCode.length() == 2) {
                        if (countryCode.equalsIgnoreCase("in")) {
                            isCurrentCountryIndia = true;
                        } else {
                            isCurrentCountryIndia = false;
                        }
                    }
                }
                checkLocationPermission();
            }

            @Override
            public void onInternalServerError(String error, String tag) {
                hideProgressDialog();
                checkLocationPermission();
            }

            @Override
            public void onAPIParsingException(JSONException e, String tag) {
                hideProgressDialog();
                checkLocationPermission();
            }
        });
        countryManager.getCurrentCountryDetail("current_country_detail");
    }

    /**
     * Draggable circle
     */
    private class DraggableCircle {
        private final Marker centerMarker;
        private final Circle circle;
        private double radius;

        public DraggableCircle(LatLng center, double radius, boolean clickable) {
            // Computed from HSV with alpha 127, hue 0 and full saturation and value.
            int colorPrimary = Color.HSVToColor(127, new float[]{0, 1, 1});
            this.radius = radius;

            centerMarker = mgoogleMap.addMarker(new MarkerOptions()
                    .position(center)
                    .draggable(true)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

            circle = mgoogleMap.addCircle(new CircleOptions()
                    .center(center)
                    .radius(radius)
                    .strokeWidth(0)
                    .strokeColor(Color.WHITE)
                    .fillColor(0x5576D7C4)
                    .clickable(clickable));
        }


    }
}
