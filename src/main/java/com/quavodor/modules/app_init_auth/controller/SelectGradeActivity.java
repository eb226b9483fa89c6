/*
 * Shows the grade list and records the learner's grade choice. onCreate reads the flow type and
 * board id from the intent, then fills the RecyclerView from grades AuthManager already holds. If
 * it holds none, it requests them from the server under the tag "YOUR_GRADE" and fills the list in
 * onAPIResponse. gradeSelected sends analytics events, then acts on navigationFlow: flow 1 returns
 * the board and grade ids to the caller as the activity result. Flow 0 sends a profile update, and
 * its "UPDATE_USER_PROFILE_TAG" response navigates onward.
 */
package com.quavodor.modules.app_init_auth.controller;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.app_init_auth.model.data.BoardData;
import com.quavodor.modules.app_init_auth.model.data.GradeData;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.singular.sdk.Singular;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class SelectGradeActivity extends BaseActivity implements OnAPIResponseListener {

    private RecyclerView rvGrade;
    /**
     * 0 unless the intent says otherwise; gradeSelected only acts for 1 (return a result) or 0
     * (update the profile), so any other value sends analytics and stops.
     */
    private int navigationFlow = 0;
    /**
     * Keeps 1 only when the intent has no extras; if extras exist without the key, getInt
     * overwrites it with 0.
     */
    private int selectedBoardId = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set while the base class's
        // onCreate runs.
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        // Order matters: the board id must be read before getGradeList uses it, and initViews must
        // create rvGrade before setAdapter can run on the cached-list path.
        initNavigationFlow();
        initViews();
        getGradeList();
        makeStatusBarDim();
    }

    private void initNavigationFlow() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            navigationFlow = bundle.getInt("flow_type");
            selectedBoardId = bundle.getInt("selectedBoardId");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        WebEngage.get().analytics().screenNavigated("Signup_Grade_Select");
    }

    /**
     * Reuses grades AuthManager already holds; only a null or empty result triggers a network
     * request.
     */
    private void getGradeList() {
        AuthManager authManager = new AuthManager(new AuthParser(), SelectGradeActivity.this);
        ArrayList<GradeData> lstGradeData = authManager.getGradeList();

        if (lstGradeData == null || lstGradeData.size() <= 0) {
            showProgressDialog();
            // Builds a one-element board list from selectedBoardId; the name is fixed, and only
            // the id reaches the request.
            ArrayList<BoardData> boardDataArrayList = new ArrayList<>();
            BoardData boardData = new BoardData();
            boardData.setBoardId(selectedBoardId);
            boardData.setBoardName("CBSE");
            boardDataArrayList.add(boardData);

            if (boardDataArrayList.size() > 0) {
                // The parser gets the board list, and the result returns asynchronously to
                // onAPIResponse with the tag "YOUR_GRADE".
                new AuthManager(new AuthParser(boardDataArrayList),
                        SelectGradeActivity.this).
                        pullGradeFromServer("YOUR_GRADE",
                                getCommaSepCurrIds(boardDataArrayList));
            } else {
                hideProgressDialog();
                showLongToast("Please select board first");
                finish();
            }
        }

        else setAdapter(lstGradeData);
    }

    /**
     * Joins board ids with commas and no trailing comma, e.g. ids 1 and 4 give "1,4"; an empty
     * list gives "".
     */
    public String getCommaSepCurrIds(ArrayList<BoardData> arrayList) {
        String val = "";
        for (int i = 0; i < arrayList.size(); i++) {
            if (i != (arrayList.size() - 1)) {
                val += arrayList.get(i).getBoardId() + ",";
            } else val += arrayList.get(i).getBoardId();
        }
        return val;
    }

    private void setAdapter(ArrayList<GradeData> mDataset) {

        GradeAdapter adapter = new GradeAdapter(this, mDataset);
        rvGrade.setAdapter(adapter);

    }

    private void initViews() {
        setContentView(R.layout.activity_select_grade);
        rvGrade = findViewById(R.id.rvGrade);
        rvGrade.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvGrade.setLayoutManager(mLayoutManager);
    }

    // hardcoded "XII Pass" grade
    private GradeData getXIIPlusGradeData() {
        GradeData gradeData = new GradeData();
        gradeData.setId(17);
        gradeData.setGradeId(17);
        gradeData.setGradeName("XII Pass");
        return gradeData;
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {

        // Dismissed first so that every outcome, success or failure, clears the dialog.
        hideProgressDialog();

        if (appData == null || !appData.isSucceeded()) {
            handleCommonErrors(appData);
            return;
        }

        switch (requestTag) {
            case "YOUR_GRADE":
                // Unchecked cast of the parsed payload; a null or empty list leaves the
                // RecyclerView as it was.
                ArrayList<GradeData> arrayList = (ArrayList<GradeData>) appData.getData();
                if (arrayList != null && arrayList.size() > 0) setAdapter(arrayList);
                break;
            case "UPDATE_USER_PROFILE_TAG":
                NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
                int gradeId = newProfileData.getGradeId();
                // Grade ids below 11 get the FOUNDATION stream (3) locally, matching the "stream"
                // value 3 sent in gradeSelected; e.g. grade 10 becomes foundation, grade 11 keeps
                // its stream.
                if (gradeId < 11) {
                    newProfileData.setStream(SelectStreamActivity.STREAM.FOUNDATION);
                    Singular.event(newProfileData.getStreamName() + "_Stream_Selected");
                    sendFireBaseAnalyticsEvent(newProfileData.getStreamName() + "_Stream_Selected");
                }
                new AppNavigationManager().navigate(SelectGradeActivity.this, newProfileData);
                break;
        }
    }

    @Override
    public void onInternalServerError(String errorMsg, String requestTag) {
        hideProgressDialog();
        showLongToast(errorMsg);
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        hideProgressDialog();
        showLongToast(e.getMessage());
    }

    public void gradeSelected(GradeData
                                      selectedGradeData) {

        if (selectedGradeData != null) {
            // Spaces become underscores, e.g. "XII Pass" gives the event name "XII_Pass_SELECTED".
            String webEngageTagName = selectedGradeData.getGradeName().replaceAll(" ",
                    "_") + "_SELECTED";
            sendFireBaseAnalyticsEvent(webEngageTagName);
            Singular.event(webEngageTagName);
            AppUtils.trackWebEngageEvent(webEngageTagName);

            // Flow 1 only reports the choice back to the caller and closes, without updating the
            // profile.
            if (navigationFlow == 1) {
                Intent intent = new Intent();
                intent.putExtra("selectedBoardId", selectedBoardId);
                intent.putExtra("selectedGradeId", selectedGradeData.getGradeId());
                setResult(RESULT_OK, intent);
                finish();
            } else if (navigationFlow == 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("selectedGradeId", selectedGradeData.getGradeId());
                bundle.putInt("selectedBoardId", selectedBoardId);
                int gradeIdOpted = selectedGradeData.getGradeId();

                // All values go to the server as strings.
                Map<String, String> updateProfileParams = new HashMap<>();
                updateProfileParams.put("curriculum_id", selectedBoardId + "");
                updateProfileParams.put("grade_id", gradeIdOpted + "");
                // Grade 10 adds stream "3"; grade 11 or above sends no stream field.
                if (gradeIdOpted < 11) {
                    updateProfileParams.put("stream", "3");
                }

                // The dialog stays up until onAPIResponse or an error callback hides it.
                showProgressDialog();
                new AuthManager(new AuthParser(), SelectGradeActivity.this)
                        .updateProfile("UPDATE_USER_PROFILE_TAG",
                                updateProfileParams,
                                QuavodorApplication.getInstance().getLoggedInUserId());
            }
        }
    }
}
