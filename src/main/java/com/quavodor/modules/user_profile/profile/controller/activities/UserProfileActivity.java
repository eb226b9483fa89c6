/*
 * Shows a user's profile header (name, board and grade, school, friend count, avatar and cover)
 * and lets the signed-in user replace their profile or cover picture. onCreate binds the views and
 * reads the target userId, and onStart fills the header from the app-wide stored profile when that
 * id is the signed-in user's. Picking a picture sets one of changePic or changeCover and passes
 * control to ImageCropHelper, whose setProfilePic callback uploads the file. The "UPLOAD_FILE"
 * response then starts a second request that saves the uploaded location as the new picture, and
 * that response updates the view and clears the flag. Server or parsing errors close the screen.
 */
package com.quavodor.modules.user_profile.profile.controller.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.tabs.TabLayout;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.widgets.CircleImageView;
import com.quavodor.leonidas.Quavodor;
import com.quavodor.modules.app_init_auth.ProfileUtils;
import com.quavodor.modules.app_init_auth.controller.ImageCropHelper;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.user_profile.user.controller.activities.ProfileActivity;
import com.quavodor.modules.user_profile.user.model.manager.UserManager;
import com.quavodor.modules.user_profile.user.model.parser.UserParser;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Every request made through UserManager or AuthManager answers through onAPIResponse with a
 * sender string naming the request, which selects the branch that handles it; CropHelperCallback
 * supplies setProfilePic once an image has been picked.
 */
public class UserProfileActivity extends BaseActivity implements OnAPIResponseListener,ImageCropHelper.CropHelperCallback{

    private TextView tvUploadCover;
    private ImageView ivRejectReq,whatsapp_tv,share_tv,back_iv;
    private LinearLayout llStarVideo;
    private TabLayout tabLayout;
    private LinearLayout fragment_container;
    private Button upload_vdo_btn;
    private int userId;
    private String starredVideoId = "";
    /**
     * isLoggedInUser becomes true only when the intent's userId matches the stored profile's id.
     * changePic and changeCover say which image the current pick is for: click handlers set one
     * true and the other false, and each stays set until its upload response clears it, which
     * keeps crop results routed to imageCropHelper.
     */
    private boolean isLoggedInUser, refresh = false, changeCover, changePic;
    Button btnEditProfile;

    private ImageCropHelper imageCropHelper;

    /**
     * Results with these request codes are consumed in onActivityResult before any image-crop
     * handling.
     */
    public final static int EDIT_VIDEO_FILE = 9394,
            GET_VIDEO_DETAIL = 9395, UPLOAD_VIDEO = 9396;
    CircleImageView user_civ;
    NetworkImageView ivCover;
    TextView tvName, tvClass;
    TextView tvSchool, tvFollowers, tvFollowing;
    ImageView ivChangePic, ivChangeCover;
    private NewProfileData profileToShow;


    /**
     * Taken once from the application singleton when the activity is built; every NetworkImageView
     * url on this screen loads through it.
     */
    ImageLoader imageLoader = QuavodorApplication.getInstance().getImageLoader();
    private long MIN_SIZE = 10485760L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_user_activity);


        imageCropHelper =  new ImageCropHelper(this)
                .setCropHelperCallback(this);

        // The intent must carry extras with a long "userId", or getExtras() returns null and this
        // throws. The cast keeps the low 32 bits, so an id above Integer.MAX_VALUE wraps to
        // another number.
        userId = (int) getIntent().getExtras().getLong("userId");

        // When the ids differ, isLoggedInUser keeps its default false and onStart takes the
        // other-user branch.
        if(userId==QuavodorApplication.getInstance().getNewProfileData().getUserId()){
            isLoggedInUser = true;
        }

        back_iv     = (ImageView)findViewById(R.id.back_iv);

        llStarVideo = (LinearLayout) findViewById(R.id.llStarVideo);
        // The starred-video row and the tabs below start hidden.
        llStarVideo.setVisibility(View.GONE);
        upload_vdo_btn   = (Button) findViewById(R.id.upload_vdo_btn);

        btnEditProfile = (Button)findViewById(R.id.btnEditProfile);
        tvFollowers = (TextView)findViewById(R.id.tvFollowers);
        tvFollowing = (TextView)findViewById(R.id.tvFollowing);
        tvName = (TextView) findViewById(R.id.tvName);
        tvClass = (TextView) findViewById(R.id.tvClass);
        tvUploadCover = (TextView) findViewById(R.id.tvUploadCover);
        user_civ = (CircleImageView)findViewById(R.id.user_civ);
        ivCover = (NetworkImageView)findViewById(R.id.ivCover);
        ivChangePic = (ImageView)findViewById(R.id.ivChangePic);
        ivChangeCover = (ImageView)findViewById(R.id.ivChangeCover);
        tvSchool = (TextView)findViewById(R.id.tvSchool);
        whatsapp_tv = (ImageView)findViewById(R.id.whatsapp_tv);
        ivRejectReq = (ImageView)findViewById(R.id.ivRejectReq);
        share_tv    = (ImageView)findViewById(R.id.share_tv);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setVisibility(View.GONE);
        // Position 0 loads the videos view and 1 the about view; any other position is ignored.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                int position = tab.getPosition();
                switch(position){
                    case 0:
                        setVideosFragment();
                        break;
                    case 1:
                        setAboutFragment();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });


        fragment_container = (LinearLayout)findViewById(R.id.fragment_container);
        // Listeners are attached last because they use views bound above; ivChangePic, ivCover,
        // ivChangeCover and back_iv must already be non-null.
        handleButtonClick();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Reloaded on every start so edits made in ProfileActivity show on return. The stored
        // profile is used only when userId is the signed-in user's own id.
        if(!isLoggedInUser){
            getOtherUserProfileData();
            return;
        }
        profileToShow    = QuavodorApplication.getInstance().getNewProfileData();
        if(profileToShow !=null) {
            setProfileData();

        }
    }

    /**
     * Requires profileToShow to be non-null, which onStart checks. Name fields are joined with a
     * space, so a null part shows as the text "null".
     */
    private void setProfileData(){

        tvName.setText(profileToShow.getFirstName()+" "+profileToShow.getLastName());

        // Example: board "B" and grade "7" show "B 7"; an empty or null board shows only "7".
        if(!TextUtils.isEmpty(profileToShow.getBoardName())){
            tvClass.setText(profileToShow.getBoardName()+" "+profileToShow.getGradeName());
        }else{
            tvClass.setText(profileToShow.getGradeName());
        }

        tvSchool.setText(profileToShow.getSchoolName());

        int friendCount=profileToShow.getFriendCount();

        // truncateNumber shortens the count and the <br> in the HTML puts "Friends" on a second
        // line under it.
        tvFollowing.setText(Html.fromHtml(ProfileUtils.truncateNumber(friendCount)+"<br> "+"Friends"));

        // Any exception during image setup is printed and swallowed, so the text fields set above
        // still stay on screen.
        try{
            user_civ.setImageUrl(profileToShow.getUserImageUrlOriginal(),imageLoader);
            // A cover counts as absent when it is null, empty or the literal string "null"; only
            // then are the gradient and prompt shown.
            if(profileToShow.getCoverPicture()!=null&&!profileToShow.getCoverPicture().isEmpty()&&!profileToShow.getCoverPicture().equals("null")){
                ivCover.setImageUrl(profileToShow.getCoverPicture(),imageLoader);
            }else{
                ivCover.setBackground(getResources().getDrawable(R.drawable.cover_gradient));
                tvUploadCover.setVisibility(View.VISIBLE);

                // The owner is invited to upload, while others only see that no cover exists.
                if(isLoggedInUser){
                    tvUploadCover.setText("Tap to Upload Cover Pic");
                }else{
                    tvUploadCover.setText("No cover image");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void getVideoDetails(String fileUrl) {}

    private void gerStarredVideos() {}

    private void getUserRelation() {}

    private void setVideosFragment() {}

    private void setActivitiesFragment() {}

    private void setAboutFragment() {}

    private void getOtherUserProfileData() {}

    public void handleFriendRequests(String status){}

    private void handleRequestStatusBtn(String relation) {}

    private void launchProfileEditActivity(int default_state) {}

    public void OnClickUpdateProfileCard(View view) {
        view.getId();
    }

    private void showMediaOptions() {}

    public void uploadSuccess(){
        refresh = true;
    }

    /**
     * Reads the shared profile, lowers its friend count by one and saves it through AuthManager.
     * No lower bound is applied, so a count of 0 becomes -1, and the stored profile must be
     * non-null.
     */
    public void decrementFrndsCount(){
        NewProfileData userData = QuavodorApplication.getInstance().getNewProfileData();
        userData.setFriendCount(userData.getFriendCount()-1);
        new AuthManager().updateUserProfile(userData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Successful results for the three video request codes return here; the other video codes
        // need no work beyond that.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case EDIT_VIDEO_FILE:
                    if (data != null) {
                        getVideoDetails(data.getStringExtra("videoFilePath"));
                    }
                    return;
                case GET_VIDEO_DETAIL:
                    return;
                case UPLOAD_VIDEO:
                    return;
            }
        }

        // Every other result, cancelled ones included, reaches the crop helper only while a
        // picture change is pending, so unrelated results don't restart the image flow.
        if(changePic || changeCover){
            imageCropHelper.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void setProfilePic(Bitmap imageBitmap, String picturePath) {

        if(changePic){
            user_civ.setImageBitmap(imageBitmap);
            String accessKey =  getPackageName();
            uploadFile(picturePath, new Quavodor().initAccessKey(accessKey).initSecretKey("YOUR_SECRET_KEY").getToken());
        }else if(changeCover){
            String accessKey =  getPackageName();
            uploadFile(picturePath, new Quavodor().initAccessKey(accessKey).initSecretKey("YOUR_SECRET_KEY").getToken());
        }
    }

    private void uploadUserImage(String filePath) {
        // Sends the local path directly under sender "UPLOAD_USER_PROFILE_PIC", so its reply lands
        // in the same branch as uploadProfilePic, and records an analytics event.
        new AuthManager(new AuthParser(), this).updateProfilePicture("UPLOAD_USER_PROFILE_PIC",getAppUserId(),filePath);
        sendGAEvents("Sign Up", "Upload", "User Image");
    }

    /**
     * Builds a multipart request with the token, module "user" and one file under key "file[0]"
     * marked image/jpeg whatever the picked file's real format; the reply arrives as sender
     * "UPLOAD_FILE".
     */
    private void uploadFile(String imagePath, String token) {
        final Map<String,String> reqParams = new HashMap<>();
        final Map<String,File> fileParams = new HashMap<>();
        final Map<String,String> fileMimeTypes = new HashMap<>();

        reqParams.put("token", token);
        reqParams.put("module", "user");

        fileParams.put("file[0]", new File(imagePath) );
        fileMimeTypes.put("file[0]","image/jpeg");

        new UserManager(new UserParser(), this).uploadFile("UPLOAD_FILE", reqParams, fileParams, fileMimeTypes);
    }

    @Override
    public void onAPIResponse(AppData data, String sender) {
        // The dialog is hidden before anything else for every response; a null or failed result is
        // then dropped with no message.
        hideProgressDialog();
        if(data != null && data.isSucceeded()) {
            switch (sender) {
                case "UPLOAD_FILE":
                    JSONArray uploadedFileData = (JSONArray) data.getData();
                    String domainName = "";
                    String filePath = "";

                    // Only the first uploaded entry is read. Its domain and path are joined with
                    // no separator, so domain "D/" and path "img/x.jpg" give "D/img/x.jpg".
                    if(uploadedFileData != null && uploadedFileData.length()>0) {
                        try {

                            domainName = uploadedFileData.getJSONObject(0).getString("domain");
                            filePath=(uploadedFileData.getJSONObject(0).getString("path"));
                            // Shown again for the follow-up save request; its response hides it.
                            showProgressDialog();
                            if (changePic) {
                                uploadProfilePic(domainName, filePath);
                            }
                            if(changeCover){
                                uploadCoverPic(domainName, filePath);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "UPLOAD_USER_COVER_PIC":
                    if(data != null) {
                        // The cast relies on the parser returning NewProfileData for this sender.
                        profileToShow = (NewProfileData) data;
                        if(profileToShow!=null){

                            tvUploadCover.setVisibility(View.GONE);
                            ivCover.setImageUrl(profileToShow.getCoverPicture(),imageLoader);
                        }
                        // Clearing the flag stops later activity results from going to the crop
                        // helper.
                        changeCover = false;
                    }
                    break;
                case "UPLOAD_USER_PROFILE_PIC":
                    if(data != null) {
                        profileToShow = (NewProfileData) data;
                        user_civ.setImageUrl(profileToShow.getUserImageUrlOriginal(),imageLoader);
                        // Clearing the flag ends this picture change, so results that follow are
                        // no longer passed to the crop helper.
                        changePic = false;
                    }
                    break;
            }
        }
    }

    /**
     * Stores the joined domain and path as the user's profile picture; the reply returns as
     * "UPLOAD_USER_PROFILE_PIC".
     */
    private void uploadProfilePic(String domain, String modifiedFilePath) {
        String picturePath = domain+modifiedFilePath;
        AuthManager authManager = new AuthManager(new AuthParser(),this);
        authManager.updateProfilePicture("UPLOAD_USER_PROFILE_PIC", getAppUserId(), picturePath);
    }

    /**
     * Same as uploadProfilePic but saves a cover picture; the reply returns as
     * "UPLOAD_USER_COVER_PIC".
     */
    private void uploadCoverPic(String domain, String modifiedFilePath) {
        String picturePath = domain+modifiedFilePath;
        AuthManager authManager = new AuthManager(new AuthParser(),this);
        authManager.updateCoverPicture("UPLOAD_USER_COVER_PIC", getAppUserId(), picturePath);
    }

    @Override
    public void onInternalServerError(String serverErrorMsg, String sender) {
        hideProgressDialog();
        showShortToast(serverErrorMsg);
        finish();
    }

    @Override
    public void onAPIParsingException(JSONException e, String sender) {
        hideProgressDialog();
        showShortToast(e.getMessage());
        finish();
    }

    /**
     * Prefers the stored profile's id and falls back to the application's logged-in id when no
     * profile is stored.
     */
    public long getAppUserId(){
        if(QuavodorApplication.getInstance()!=null&&QuavodorApplication.getInstance().getNewProfileData()!=null){
            return QuavodorApplication.getInstance().getNewProfileData().getUserId();
        }
        return QuavodorApplication.getInstance().getLoggedInUserId();
    }

    private void handleButtonClick(){

        btnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button acts only when its label is exactly "Edit Profile"; any other label
                // does nothing here.
                String text = btnEditProfile.getText().toString();
                if (text.equals("Edit Profile")) {
                    openActivity(ProfileActivity.class,null);
                }
            }
        });

        ivChangePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCover = false;
                changePic = true;
                // A profile picture goes through cropping; the two cover handlers below set
                // setNotToCrop(true) to skip it.
                imageCropHelper.setNotToCrop(false);
                imageCropHelper.showProfilePicOptions();
            }
        });

        ivCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the cover starts a change only on the user's own profile.
                if(isLoggedInUser) {
                    changeCover = true;
                    changePic = false;
                    imageCropHelper.setNotToCrop(true);
                    imageCropHelper.showProfilePicOptions();
                }
            }
        });

        ivChangeCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCover = true;
                changePic = false;
                imageCropHelper.setNotToCrop(true);
                imageCropHelper.showProfilePicOptions();
            }
        });


        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void openActivityForResult(Class targetActivity, Bundle paramsBundle, int requestCode) {
        Intent intent = new Intent(this, targetActivity);
        if(paramsBundle!=null){
            intent.putExtras(paramsBundle);
        }
        startActivityForResult(intent,requestCode);
    }
}
