/*
 * Shows a board and its grades as toggle buttons inside two flexbox layouts, and saves the chosen
 * grade and board to the user's profile. Grade data is read from AuthManager's stored board/grade
 * data. If no grades are stored, they are pulled from the server under the tag "YOUR_GRADE". If
 * the board or grade calls fail, the fragment falls back to JSON read through CommonUtils. The
 * fragment, its inner adapter and the click handlers share currentboardsList, selectedBoardPos and
 * the selected id/name fields. A save is sent as an update-profile request, and the shared
 * in-memory profile is changed only in the success callback before the app navigates on.
 */
package com.quavodor.modules.user_profile.profile.controller.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.AuthConstant;
import com.quavodor.modules.app_init_auth.model.data.BoardData;
import com.quavodor.modules.app_init_auth.model.data.GradeData;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ChangeBoardGradeFragment extends Fragment implements OnAPIResponseListener {

    public static final String TAG = "ChangeBoardGradeFragment";
    /**
     * Board id used for every stored-data lookup, the fallback board and the preselection in this
     * fragment.
     */
    private static final int NEET_PG_ID = 1;
    private FlexboxLayout flexboxBoard, flexboxGrade;
    private TextView tvSelectBoard, tvSelectGrade;
    private Button saveButton;
    /**
     * Buttons created by the adapter, indexed by item position, so a click can restyle every
     * button in place without rebuilding them. Each array must be sized to the current item count
     * before getView runs, or the store into it goes out of bounds.
     */
    private View[] boardViews, gradeViews;
    /**
     * This same list instance is handed to FlexBoxViewAdapter, so selection flags set by the
     * adapter are seen here and the reverse.
     */
    List<BoardData> currentboardsList = new ArrayList<>();
    private ProgressBar progressBar;
    /**
     * Rebuilt on each grade refresh; its flexbox reference decides whether it serves boards or
     * grades.
     */
    FlexBoxViewAdapter gradeViewAdapter;
    private String selectedGradeName;
    private String selectedBoardName;
    /**
     * -1 marks "nothing selected" for both ids and is paired with a null name. selectedBoardPos
     * defaults to 0 and indexes currentboardsList for all grade lookups.
     */
    private int selectedBoardPos, selectedGradeId = -1, selectedBoardId = -1, selectedTestypePos;


    public ChangeBoardGradeFragment() {
        super();
    }

    public static Fragment newInstance() {
        return new ChangeBoardGradeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // initView must run before any data is loaded, because setBoardGradeData and the click
        // handler use the views it looks up.
        View v = inflater.inflate(R.layout.activity_board_grade, container, false);
        initView(v);
        ArrayList<BoardData> boradGradeData = new ArrayList<>();
        BoardData boardData = new BoardData();
        // The returned List is cast to ArrayList, so at runtime it must be an ArrayList or null.
        ArrayList<BoardData> boardsData = (ArrayList<BoardData>) new AuthManager().getNeetPgBoardGradeData(NEET_PG_ID);
        if (boardsData != null && !boardsData.isEmpty()) {
            boardData = boardsData.get(0);
            boradGradeData.add(boardData);
        } else {
            boardData.setBoardId(NEET_PG_ID);
            boardData.setBoardName(AuthConstant.BOARD_NAME);
            boradGradeData.add(boardData);
        }
        // Grades are fetched when the chosen board has none. The request carries the comma-joined
        // ids of boradGradeData, here the single board's id. The reply comes back through
        // onAPIResponse with the "YOUR_GRADE" tag.
        if (boardData.getGradeList() == null || boardData.getGradeList().isEmpty()) {
            AuthManager authManager = new AuthManager(new AuthParser(boradGradeData), ChangeBoardGradeFragment.this);
            authManager.pullGradeFromServer("YOUR_GRADE", getCommaSepCurrIds(boradGradeData));
        } else {
            for (int index = 0; index < boardsData.size(); index++) {
                if (boardsData.get(index).getBoardId() == NEET_PG_ID) {
                    boradGradeData.add(boardsData.get(index));
                    break;
                }
            }
            setBoardGradeData(boradGradeData);
        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                if (!AppUtils.isInternetConnected(getActivity())) {
                    ((BaseActivity) getActivity()).showShortToast("No Internet Access! Please check your network settings and try again.");
                } else {
                    // A null name means either no selection was ever made or the last click
                    // toggled the selection off.
                    if (selectedBoardName == null || selectedGradeName == null) {
                        Toast.makeText(getActivity(), "Please select board and grade first !!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
                    // Both trimmed names must match the profile for the save to be skipped.
                    // Changing only one of them still sends the request.
                    if (selectedBoardName.trim().equals(profileData.getBoardName()) && selectedGradeName.trim().equals(profileData.getGradeName())) {
                        ((BaseActivity) getActivity()).showShortToast("No changes to save");
                        return;
                    }

                    // The shared in-memory profile is changed only after the server confirms the save.
                    // A value of -1 means nothing is selected, so the previous id is kept.
                    int boardId = selectedBoardId != -1 ? selectedBoardId : profileData.getBoardId();
                    int gradeId = selectedGradeId != -1 ? selectedGradeId : profileData.getGradeId();

                    setUpdateProfileData();

                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).showProgressDialog();
                    }

                    Map<String, String> params = new HashMap<>();

                    // An id of 0 is left out of the request. For example, boardId 4 with gradeId 0
                    // sends only curriculum_id=4.
                    if (gradeId != 0) {
                        params.put("grade_id", Integer.toString(gradeId));

                    }

                    if (boardId != 0) {
                        params.put("curriculum_id", Integer.toString(boardId));
                    }


                    // The reply arrives in onAPIResponse under "UPDATE_USER_PROFILE_TAG". The
                    // success path then runs onEditProfileAPIResponse, which reads the selected*
                    // fields again, so they must not change while the request is pending.
                    AuthManager authManager = new AuthManager(new AuthParser(), ChangeBoardGradeFragment.this);
                    authManager.updateProfile("UPDATE_USER_PROFILE_TAG",
                            params,
                            QuavodorApplication.getInstance()
                                    .getLoggedInUserId());
                }
            }
        });
        return v;
    }

    private boolean setUpdateProfileData() {
        return true;
    }

    /**
     * Marks the current profile's grade as selected, under the fixed board, before the buttons are
     * built. It also sizes boardViews and gradeViews, which getView writes into. Example: if the
     * profile's grade id is 3 and the board's grades have ids 2, 3 and 4, the grade at index 1 is
     * flagged and the method returns. If no grade id matches, nothing is highlighted, but
     * selectedGradeId and selectedGradeName still hold the profile's values.
     */
    private void setPreslectedFlex() {
        boardViews = new View[currentboardsList.size()];
        selectedBoardId = NEET_PG_ID;
        selectedBoardName = AuthConstant.BOARD_NAME;
        selectedGradeId = QuavodorApplication.getInstance().getNewProfileData().getGradeId();
        selectedGradeName = QuavodorApplication.getInstance().getNewProfileData().getGradeName();
        for (int i = 0; i < currentboardsList.size(); i++) {
            // Only a board whose id matches gets selectedBoardPos and a gradeViews array. If none
            // matches, selectedBoardPos keeps its earlier value.
            if (currentboardsList.get(i).getBoardId() == selectedBoardId) {
                currentboardsList.get(i).setSelected(true);
                selectedBoardPos = i;
                gradeViews = new View[currentboardsList.get(selectedBoardPos).getGradeList().size()];
                List<GradeData> subCategorysLists = currentboardsList.get(selectedBoardPos).getGradeList();
                for (int checkedPos = 0; checkedPos < subCategorysLists.size(); checkedPos++) {
                    if (subCategorysLists.get(checkedPos).getGradeId() == selectedGradeId) {
                        subCategorysLists.get(checkedPos).setSelected(true);
                        return;
                    }
                }
            }
        }
    }

    private void setFlexBoxItems() {
        setGradeAdapter(false);
    }

    /**
     * Rebuilds the grade buttons for the board at selectedBoardPos. With ifGradeChange true, which
     * is the case after a board click, gradeViews is resized to the new board's grade count and
     * every grade flag is cleared, so the user must pick a grade again. With false, the existing
     * flags are kept, as after preselection.
     */
    private void setGradeAdapter(boolean ifGradeChange) {
        // The old adapter is dropped and its buttons removed only when one existed, so the first
        // build starts with an empty flexbox.
        if (gradeViewAdapter != null) {
            gradeViewAdapter = null;
            if (flexboxGrade.getChildCount() > 0) {
                flexboxGrade.removeAllViews();
            }
        }
        if (ifGradeChange)
            gradeViews = new View[currentboardsList.get(selectedBoardPos).getGradeList().size()];

        gradeViewAdapter = new FlexBoxViewAdapter(getActivity(), flexboxGrade, currentboardsList);
        for (int j = 0; j < currentboardsList.get(selectedBoardPos).getGradeList().size(); j++) {
            if (ifGradeChange)
                currentboardsList.get(selectedBoardPos).getGradeList().get(j).setSelected(false);
            // No convertView or parent is passed, so each call inflates a new button. getView also
            // stores that button in gradeViews[j].
            View adapterView = gradeViewAdapter.getView(j, null, null);
            flexboxGrade.addView(adapterView);
            gradeViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the progress bar and hides the save button and both labels until setBoardGradeData has
     * data to show.
     */
    private void initView(View v) {
        flexboxBoard = (FlexboxLayout) v.findViewById(R.id.flexboxBoard);
        flexboxGrade = (FlexboxLayout) v.findViewById(R.id.flexboxGrade);
        saveButton = (Button) v.findViewById(R.id.btn_save);
        progressBar = (ProgressBar) v.findViewById(R.id.progressCircular);
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showProgressBar(progressBar);
        }
        saveButton.setVisibility(View.GONE);
        tvSelectBoard = (TextView) v.findViewById(R.id.tvSelectBoard);
        tvSelectGrade = (TextView) v.findViewById(R.id.tvSelectGrade);
        tvSelectBoard.setVisibility(View.GONE);
        tvSelectGrade.setVisibility(View.GONE);
    }

    @Override
    public void onAPIResponse(AppData response, String responseTAG) {

        // Both spinners are hidden for every tag before anything else. The "YOUR_BOARD" branch
        // shows the progress bar again because another request follows.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideProgressBar(progressBar);
            ((BaseActivity) getActivity()).hideProgressDialog();
        }
        // A null response ends the call with no message and no fallback.
        if (response == null) {
            return;
        }
        if (response.isSucceeded()) {
            switch (responseTAG) {

                case "YOUR_BOARD":
                    ArrayList<BoardData> boardsData = (ArrayList<BoardData>) response.getData();
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).showProgressBar(progressBar);
                    }
                    // The parser is seeded with the boards just received, and all their ids are
                    // sent comma-joined to fetch their grades.
                    AuthManager authManager = new AuthManager(new AuthParser(boardsData), ChangeBoardGradeFragment.this);
                    authManager.pullGradeFromServer("YOUR_GRADE", getCommaSepCurrIds(boardsData));
                    break;

                case "YOUR_GRADE":
                    // The data shown is read back from AuthManager for the fixed board, not taken
                    // from response.getData().
                    setBoardGradeData((ArrayList<BoardData>) new AuthManager().getNeetPgBoardGradeData(NEET_PG_ID));
                    break;

                case "UPDATE_USER_PROFILE_TAG":
                    onEditProfileAPIResponse();
                    break;
            }
        } else {
            // Only the board and grade requests fall back to the local JSON. A failed profile
            // update only has its spinners hidden.
            if (responseTAG == "YOUR_BOARD" || responseTAG == "YOUR_GRADE") {
                fetchBoardGradeDataFromAssetFile();
            }
        }
    }

    @Override
    public void onInternalServerError(String errorMessage, String responseTAG) {
        // For the board and grade tags, the local JSON fallback runs before the spinners are
        // hidden and the message is shown.
        if (responseTAG == "YOUR_BOARD" || responseTAG == "YOUR_GRADE") {
            fetchBoardGradeDataFromAssetFile();
        }
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideProgressDialog();
            ((BaseActivity) getActivity()).hideProgressBar(progressBar);
            ((BaseActivity) getActivity()).showShortToast(errorMessage);
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String responseTAG) {
        // Follows the same order as onInternalServerError, but the toast shows the parsing
        // exception's message.
        if (responseTAG == "YOUR_BOARD" || responseTAG == "YOUR_GRADE") {
            fetchBoardGradeDataFromAssetFile();
        }
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideProgressDialog();
            ((BaseActivity) getActivity()).showShortToast((e.getMessage()));
            ((BaseActivity) getActivity()).hideProgressBar(progressBar);
        }
    }

    /**
     * One adapter class serves both flexboxes. It tells them apart by comparing its flexbox
     * reference with flexboxBoard. In board mode the items are the boards. In grade mode they are
     * the grade list of the board at the fragment's selectedBoardPos. The adapter also writes the
     * fragment's selection fields directly.
     */
    public class FlexBoxViewAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflter;
        FlexboxLayout flexbox;
        List<BoardData> boardsList = new ArrayList<>();

        public FlexBoxViewAdapter(Context applicationContext, FlexboxLayout flexbox, List<BoardData> boardsList) {
            this.context = applicationContext;
            this.inflter = (LayoutInflater.from(applicationContext));
            this.flexbox = flexbox;
            this.boardsList = boardsList;
        }

        @Override
        public int getCount() {
            if (flexbox == flexboxBoard) {
                return boardsList != null ? boardsList.size() : 0;
            } else {
                // Grade mode returns 0 for a null grade list, but it assumes selectedBoardPos is a
                // valid index into boardsList.
                return boardsList.get(selectedBoardPos).getGradeList() != null ? boardsList.get(selectedBoardPos).getGradeList().size() : 0;
            }
        }

        @Override
        public AppData getItem(int position) {
            if (flexbox == flexboxBoard) {
                return boardsList != null ? boardsList.get(position) : null;
            } else {
                return boardsList.get(selectedBoardPos).getGradeList() != null ? (AppData) boardsList.get(selectedBoardPos).getGradeList().get(position) : null;
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates a new item every time, ignoring the passed view. It records the button for
         * later restyling, sets its label and style from the item's selection flag, and sends
         * clicks to the board or grade handler.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            view = inflter.inflate(R.layout.view_flexbox_item, null);
            final Button buttonView = view.findViewById(R.id.btnFlexBox);

            if (flexbox == flexboxBoard) {
                boardViews[position] = buttonView;
            } else {
                gradeViews[position] = buttonView;
            }

            setData(position, buttonView);

            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (flexbox == flexboxBoard) {
                        onClickBoard(position);
                    } else {
                        onClickGrade(position);
                    }
                }
            });

            return view;
        }

        /**
         * Clears all four selection fields first, then toggles the clicked board and unselects the
         * others. For example, clicking the already selected board turns it off, leaving
         * selectedBoardId at -1 and the name null. The grade buttons are then rebuilt with all
         * grades unselected, so board and grade must both be chosen again before saving.
         */
        private void onClickBoard(int position) {
            selectedBoardId = -1;
            selectedGradeId = -1;
            selectedBoardName = null;
            selectedGradeName = null;
            selectedBoardPos = position;
            AppData item = getItem(position);
            if (item != null) {
                BoardData boardData = new BoardData();
                for (int i = 0; i < boardsList.size(); i++) {
                    if (i != position) {
                        boardsList.get(i).setSelected(false);
                    } else {
                        boardData = boardsList.get(i);
                        // boardData refers to the same object, so after this line isSelected()
                        // returns the toggled value used just below.
                        boardsList.get(i).setSelected(!boardData.isSelected());
                    }
                }

                selectedBoardId = boardData.isSelected() ? boardData.getBoardId() : -1;
                selectedBoardName = boardData.isSelected() ? boardData.getBoardName() : null;

                for (int i = 0; i < boardsList.size(); i++) {
                    setData(i, (Button) boardViews[i]);
                }
            }
            setGradeAdapter(true);
        }

        /**
         * Unselects every other grade, then toggles the clicked one. Example: with grades of ids 5
         * and 7 and id 5 selected, clicking 7 leaves only 7 selected and selectedGradeId becomes
         * 7. Clicking 7 again leaves nothing selected, with the id at -1 and the name null.
         */
        private void onClickGrade(int position) {
            selectedTestypePos = position;
            AppData categoryData = getItem(position);
            if (categoryData != null) {
                for (int i = 0; i < boardsList.get(selectedBoardPos).getGradeList().size(); i++) {
                    if (i != position) {
                        boardsList.get(selectedBoardPos).getGradeList().get(i).setSelected(false);
                    }
                }
                // In grade mode getItem returns an element of a grade list, so this cast relies on
                // those elements being GradeData.
                GradeData itemData = (GradeData) categoryData;
                itemData.setSelected(!itemData.isSelected());
                selectedGradeId = itemData.isSelected() ? itemData.getGradeId() : -1;
                selectedGradeName = itemData.isSelected() ? itemData.getGradeName() : null;
                for (int i = 0; i < boardsList.get(selectedBoardPos).getGradeList().size(); i++) {
                    setData(i, (Button) gradeViews[i]);
                }
            }
        }

        /**
         * The label and style are chosen by the item's runtime type rather than by which flexbox
         * the adapter serves.
         */
        private void setData(int pos, Button btnFlexBox) {
            AppData appData = getItem(pos);
            if (appData == null) {
                return;
            }
            if (appData instanceof BoardData) {
                BoardData data = (BoardData) appData;
                if (data != null) {
                    btnFlexBox.setText(data.getBoardName());
                    setView(data.isSelected(), btnFlexBox);
                }
            } else if (appData instanceof GradeData) {
                GradeData categoryData = (GradeData) appData;
                if (categoryData != null) {
                    btnFlexBox.setText(categoryData.getGradeName());
                    setView(categoryData.isSelected(), btnFlexBox);
                }
            }
        }

        /**
         * Selected items get white text on the filled green drawable. Unselected items get
         * primary-colour text on the rounded green drawable.
         */
        private void setView(boolean isSeleceted, Button buttonView) {
            if (isSeleceted) {
                buttonView.setTextColor(ContextCompat.getColor(context, R.color.white));
                buttonView.setBackgroundResource(R.drawable.shape_flex_box_item_with_green_bg);
            } else {
                buttonView.setTextColor(ContextCompat.getColor(context, R.color.color_primary));
                buttonView.setBackgroundResource(R.drawable.rounded_corner_green);
            }
        }
    }

    private void UpdateSubscription() {
    }

    private AlertDialog editSubscribedClass() {
        final AlertDialog progressDialog = new AlertDialog.Builder(getActivity()).show();
        progressDialog.setCancelable(false);
        progressDialog.setContentView(R.layout.edit_subscribed_class_aler_card);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = progressDialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        TextView tvUpdate = progressDialog.findViewById(R.id.tvUpdate);
        TextView tvClose = progressDialog.findViewById(R.id.tvClose);
        tvClose.setVisibility(View.VISIBLE);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.dismiss();
            }
        });
        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateSubscription();
                progressDialog.dismiss();
            }
        });
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Replaces currentboardsList with the given boards and clears every board and grade flag. It
     * then preselects from the profile, builds the grade buttons and reveals the save button and
     * grade label. Each board here must have a non-null grade list, because the reset loop calls
     * size() on it. A null or empty input shows an error toast and hides the progress bar.
     */
    private void setBoardGradeData(ArrayList<BoardData> boardsData) {
        if (getActivity() == null) {
            return;
        }
        if (boardsData == null || boardsData.isEmpty()) {
            ((BaseActivity) getActivity()).showShortToast("Sorry! Something went wrong. Please try again later.");
            ((BaseActivity) getActivity()).hideProgressBar(progressBar);
            return;
        }

        currentboardsList.clear();
        currentboardsList.addAll(boardsData);
        for (int i = 0; i < currentboardsList.size(); i++) {
            currentboardsList.get(i).setSelected(false);
            for (int j = 0; j < currentboardsList.get(i).getGradeList().size(); j++) {
                currentboardsList.get(i).getGradeList().get(j).setSelected(false);
            }
        }
        setPreslectedFlex();
        setFlexBoxItems();
        saveButton.setVisibility(View.VISIBLE);
        tvSelectBoard.setVisibility(View.GONE);
        tvSelectGrade.setVisibility(View.VISIBLE);

        // The progress bar is hidden half a second later, and only if the fragment is still
        // attached.
        progressBar.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() != null) {
                                            ((BaseActivity) getActivity()).hideProgressBar(progressBar);
                                        }
                                    }
                                },
                500);
    }

    private void getBoardGradeData() {
    }

    /**
     * The fallback path. It parses the board JSON from CommonUtils as a "YOUR_BOARD" response,
     * then parses the grade JSON as "YOUR_GRADE" with a parser seeded with those boards. It then
     * shows what AuthManager holds for the fixed board. An empty board string does nothing. A
     * JSONException is only logged, so no error toast is shown on this path.
     */
    private void fetchBoardGradeDataFromAssetFile() {
        if (getActivity() == null) {
            return;
        }
        try {
            String boardjson = CommonUtils.getBoardList(getActivity());
            if (!TextUtils.isEmpty(boardjson)) {
                AppData boardData = new AuthParser().parseApiResponse("", boardjson, "YOUR_BOARD");
                if (boardData != null) {
                    ArrayList<BoardData> boardsData = (ArrayList<BoardData>) boardData.getData();
                    if (boardsData != null && boardsData.size() > 0) {
                        String gradeJson = CommonUtils.getModifiedGradeList(getActivity());
                        ArrayList<BoardData> boardList = (ArrayList<BoardData>) new AuthParser(boardsData).parseApiResponse(
                                "", gradeJson, "YOUR_GRADE").getData();
                        if (boardList != null) {
                            boardList.size();
                        }
                    }
                    // Runs whenever the board JSON parsed to non-null data, even if its board list
                    // was empty. In that case setBoardGradeData shows its error toast for an empty
                    // result.
                    ArrayList<BoardData> boardsGradeData = (ArrayList<BoardData>) new AuthManager().getNeetPgBoardGradeData(NEET_PG_ID);
                    setBoardGradeData(boardsGradeData);
                }
            }
        } catch (JSONException e) {
            MLog.d(TAG, e.getMessage());
        }
    }

    /**
     * Runs only after the server accepts the update. The names are copied as they are, while each
     * id is copied only when it is not -1, so an unselected id keeps the profile's previous value.
     * The order matters: the profile is changed and stored before the course id is reset, the test
     * listing is cleared and navigation is decided from that same profile.
     */
    private void onEditProfileAPIResponse() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLongToast("Profile updated successfully");
            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            newProfileData.setBoardName(selectedBoardName);
            newProfileData.setGradeName(selectedGradeName);
            if (selectedBoardId != -1)
                newProfileData.setBoardId(selectedBoardId);
            if (selectedGradeId != -1)
                newProfileData.setGradeId(selectedGradeId);
            newProfileData.setProfileDetailFetched(false);
        /*
            Make profile fetch status to false.
            Need to fetch profile again from server
        */
            SharedPrefUtils.setDataFetchStatus(false);
            AuthManager authManager = new AuthManager();
            authManager.updateUserProfile(newProfileData);
            QuavodorApplication.getInstance().setCourseId(-1);
            //Clear test listing entries from DB
            QuavodorApplication.getInstance().getHelper().clearTestListingTable();
            AppNavigationManager appNavigationManager = new AppNavigationManager();
            appNavigationManager.navigate((BaseActivity) getActivity(), QuavodorApplication.getInstance().getNewProfileData());

        }
    }

    /**
     * Joins the board ids with commas and no trailing comma. For example, ids 4, 7 and 9 give
     * "4,7,9", one board gives just its id, and an empty list gives an empty string.
     */
    public String getCommaSepCurrIds(ArrayList<BoardData> boardsData) {

        String seplist = "";

        for (int i = 0; i < boardsData.size(); i++) {
            if (i != boardsData.size() - 1) {
                seplist = seplist + boardsData.get(i).getBoardId() + ",";
            } else {
                seplist = seplist + boardsData.get(i).getBoardId();
            }
        }
        return seplist;
    }

}
