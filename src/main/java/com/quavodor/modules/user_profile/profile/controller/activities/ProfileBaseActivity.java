/*
 * Base activity for profile screens: it colors the status bar, inserts a header chosen by the
 * concrete subclass into a shared top bar, and styles the toolbar search view. Subclasses call
 * onSetContentView rather than setContentView, so the header is added only after the layout that
 * holds the top bar container exists. The remaining public methods close the screen, show a short
 * notice, or do nothing when a view is clicked.
 */
package com.quavodor.modules.user_profile.profile.controller.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.user_profile.user.controller.activities.AddSchoolActivity;
import com.quavodor.modules.user_profile.user.controller.activities.AddYourSchoolActivity;

import java.lang.reflect.Field;

public class ProfileBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setColorForStatusBar(getResources().getColor(R.color.color_primary_dark));
    }

    public void onSetContentView(int layout) {
        setContentView(layout);
        setUpActionBar();
    }

    public void setSerachViewToolBar(AppCompatActivity appCompatActivity) {
        SearchView searchView = (SearchView) appCompatActivity.findViewById(R.id.searchView);

        // The magnifier icon is found through its platform resource name, then gets a white icon
        // with 16dp top and bottom margins.
        ImageView searchViewIcon = (ImageView) searchView.findViewById(searchView.getResources().getIdentifier("android:id/search_mag_icon", null, null));
        searchViewIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_white_18dp));
        LinearLayout.LayoutParams lytParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lytParams.setMargins(0, AppUtils.convertDpToPixel(16, this), 0, AppUtils.convertDpToPixel(16, this));
        searchViewIcon.setLayoutParams(lytParams);
        // If the reflection fails for any reason, such as the field being absent, the exception is
        // ignored and the close button keeps its default look.
        try {
            // The close button is private in SearchView, so it is reached by reflection
            Field searchField = SearchView.class.getDeclaredField("mCloseButton");
            searchField.setAccessible(true);
            ImageView closeButton = (ImageView) searchField.get(searchView);
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_close_white_24dp));
        } catch (Exception e) {

        }

    }

    public void setUpActionBar() {
        // Only these two subclasses get a header; any other activity leaves the top bar empty.
        if (this instanceof AddYourSchoolActivity) {
            addTopBarViewToActivity(getLayoutInflater().inflate(R.layout.add_your_school_header_view, null));
        } else if (this instanceof AddSchoolActivity) {
            addTopBarViewToActivity(getLayoutInflater().inflate(R.layout.e_addschool_toolbar, null));
        }
    }

    private void addTopBarViewToActivity(View view) {
        // The current layout must contain a LinearLayout with id top_bar_view, otherwise
        // findViewById returns null and addView throws.
        LinearLayout layout = findViewById(R.id.top_bar_view);
        layout.addView(view);
        // The header is sized to fill the top bar in both directions.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void onFrndReqstNotifictionClick(View view) {
    }

    /**
     * The close and back handlers both just finish this activity.
     */
    public void onCloseIconClick(View view) {
        finish();
    }

    public void onClickBackIcon(View view) {
        finish();
    }
    public void onNotifictionClick(View view) {
        // Shows only a short placeholder toast.
        Toast.makeText(ProfileBaseActivity.this, "Notification", Toast.LENGTH_SHORT).show();
    }
}
