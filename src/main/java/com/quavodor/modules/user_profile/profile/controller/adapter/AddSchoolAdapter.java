package com.quavodor.modules.user_profile.profile.controller.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.utilities.NetworkUtils;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.user_profile.user.controller.activities.AddSchoolActivity;
import com.quavodor.modules.user_profile.user.model.data.Schools;
import com.quavodor.modules.user_profile.user.model.data.UserSchool;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists schools for the user to pick one. A tap saves the school into the cached profile and posts
 * its id to the server. A tap while offline posts nothing and can be repeated; once a tap has
 * posted, later taps in the adapter's lifetime do nothing.
 */
public class AddSchoolAdapter extends BaseAdapter {
    private AddSchoolActivity addSchoolActivity;
    private Schools school;
    private TextView tvSchoolName, tvSchoolAddress, tvUsersCount;
    private Dialog loginLoaderWaitDialog;
    /**
     * Shared by every row. It turns true after the first tap on any row that sent a request (a tap
     * while offline leaves it false), and from then on taps return at once.
     */
    private boolean isSchoolSelected = false;

    public AddSchoolAdapter(final AddSchoolActivity addSchoolActivity, Schools schoolList) {
        this.addSchoolActivity = addSchoolActivity;
        this.school = schoolList;
    }


    @Override
    public int getCount() {
        // Returns 0 when either the Schools object or its list is null, so an empty adapter draws
        // no rows.
        return school != null && school.getSchoolList() != null ? school.getSchoolList().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the school. Callers must read the list to get the item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    Button button;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String imageUrl;
        Timestamp timestamp;
        LayoutInflater inflater = (LayoutInflater) addSchoolActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.add_school_profile, null);
        }
        ImageView schoolProfilePic = convertView.findViewById(R.id.school_profile_pic);
        tvSchoolName = convertView.findViewById(R.id.user_name_tv);
        tvSchoolAddress = convertView.findViewById(R.id.user_name_tv2);
        tvUsersCount = convertView.findViewById(R.id.user_name_tv3);

        // This local shadows the field of the same name, so the click handler reaches the list
        // through AddSchoolAdapter.this.school. Elements must be UserSchool or this line throws.
        UserSchool school = this.school.getSchoolList().get(position);

        // Current time appended to the image URL so the picture is not served from cache
        Date date = new Date();
        timestamp = new Timestamp(date.getTime());
        // For an image "x.png" at time 1234 ms this gives "x.png?1234". The suffix changes on
        // every bind, so each bind is a new URL.
        imageUrl = school.getImage() + "?" + String.valueOf(timestamp.getTime());


        // A recycled convertView may still show the previous school's picture, so it is reset
        // before the load.
        schoolProfilePic.setImageResource(R.drawable.schoolfallback);

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.schoolfallback)
                .error(R.drawable.schoolfallback);
        try {
            if (imageUrl != null) {
                Glide.with(addSchoolActivity).applyDefaultRequestOptions(options).load(imageUrl).into(schoolProfilePic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        tvSchoolName.setText(school.getName());
        tvSchoolAddress.setText(school.getAddress());
        // A count of 25 displays as "25 Students".
        tvUsersCount.setText(school.getUsersCount()+" Students");

        LinearLayout school_list_linear_layout = convertView.findViewById(R.id.school_list_linear_layout);
        school_list_linear_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSchoolSelected) {
                    return;
                }


                // Read at click time from the list by position. The "" + turns a null field into
                // the text "null".
                final String id = "" + AddSchoolAdapter.this.school.getSchoolList().get(position).getId();
                final String type = "" + AddSchoolAdapter.this.school.getSchoolList().get(position).getName();
                final String stateName = "" + AddSchoolAdapter.this.school.getSchoolList().get(position).getAddress();
                NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
                if (profileData != null) {
                    try {
                        profileData.setSchoolName(type);
                        // A city or state id that does not parse becomes 0.
                        profileData.setSchoolCityId(Utils.parseInt(AddSchoolAdapter.this.school.getSchoolList().get(position).getCityId(), 0));
                        profileData.setSchoolStateId(Utils.parseInt(AddSchoolAdapter.this.school.getSchoolList().get(position).getStateId(), 0));
                        profileData.setAddress(stateName);
                        AuthManager am = new AuthManager();
                        // The cached profile is updated before the connectivity check, so it
                        // changes even when nothing is posted.
                        am.updateUserProfile(profileData);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }


                if (NetworkUtils.isConnected(addSchoolActivity)) {
                    addSchoolActivity.showProgressDialog();
                    final Map<String, String> params = new HashMap<>();
                    params.put("school_id", id);
                    final AuthManager authManager = new AuthManager(new AuthParser(), addSchoolActivity);
                    // The response goes to the activity, which was passed to AuthManager as the
                    // listener.
                    authManager.updateProfile("UPDATE_USER_PROFILE_TAG", params, QuavodorApplication.getInstance().getLoggedInUserId());
                } else {
                    addSchoolActivity.showLongToast("No Internet Access! Please check your network settings and try again.");
                    return;
                }

                isSchoolSelected = true;

            }
        });
        return convertView;
    }
}
