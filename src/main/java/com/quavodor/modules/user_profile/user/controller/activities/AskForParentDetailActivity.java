/*
 * Collects contact details for mother, father and guardian on three swipeable cards and checks
 * each name, mobile and email. The results go into a 3x3 status matrix, with rows for the person
 * and columns for the detail. If the matrix passes, non-empty fields are copied into the shared
 * NewProfileData and sent to the server as a profile update. MyPagerAdapter creates a ViewHolder
 * for each card and registers it in viewHolderMap, which activateAccount and submitFormValues then
 * read. The server reply comes back through the OnAPIResponseListener callbacks on this same
 * activity. On success, the profile is stored and the screen either closes or navigates onward.
 */
package com.quavodor.modules.user_profile.user.controller.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class AskForParentDetailActivity extends BaseActivity implements OnAPIResponseListener {

    /**
     * Passed to updateProfile and matched in onAPIResponse to recognise the reply to that request.
     */
    private static final String UPDATE_USER_PROFILE_TAG = "UPDATE_USER_PROFILE_TAG";

    ViewPager pager;
    NewProfileData newProfileData;

    /**
     * Keyed by pager position 0..2, the same values as the PARENTS row indices; activateAccount
     * and submitFormValues look up all three keys.
     */
    private Map<Integer, ViewHolder> viewHolderMap = new HashMap<>();
    /**
     * Outer key is the PARENTS row, inner key the PARENTS_DETAIL column; filled by the instance
     * initializer at the end of the class, which runs before onCreate.
     */
    HashMap<Integer, HashMap<Integer, String>> errorMessagesMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so any read of it inside BaseActivity.onCreate already
        // sees 1.
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        // Application-wide profile object: the cards are prefilled from it and submitFormValues
        // writes back into it.
        newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        makeScreenFullScreen();
        setContentView(R.layout.activity_ask_for_parent_detail);
        AppUtils.hideKeyboardOnLoadingScreen(this);
        pager = (ViewPager) findViewById(R.id.view_pager);
        PagerAdapter adapter = new MyPagerAdapter(this);
        pager.setAdapter(adapter);
        // The limit equals the page count, so all three pages stay instantiated and each card's
        // holder is present in viewHolderMap when validating.
        pager.setOffscreenPageLimit(adapter.getCount());

        // In the edit-profile flow only the button label changes here; onAPIResponse then finishes
        // instead of navigating.
        if (isUserCameFromEditProfile())
            ((TextView) findViewById(R.id.tvActivate)).setText("Save Detail");
    }

    /**
     * Called with a View (usable as a layout click handler) or with null from the keyboard Done
     * action. Both dimensions are 3, and new int cells start at 0, which equals NOT_FILLED, so
     * every cell is overwritten below.
     */
    public void activateAccount(View view) {
        int[][] validation = new int[PARENTS_DETAIL.TOTAL][PARENTS.TOTAL];

        for (int i = 0; i < PARENTS.TOTAL; i++) {

            ViewHolder holder = viewHolderMap.get(i);

            // Name
            if (TextUtils.isEmpty(holder.etParentName.getText().toString().trim())) {
                validation[i][PARENTS_DETAIL.NAME] = VALIDATION_STATUS.NOT_FILLED;

            } else if (isNameValid(holder.etParentName.getText().toString().trim())) {
                validation[i][PARENTS_DETAIL.NAME] = VALIDATION_STATUS.FILLED_VALID;

            } else {
                validation[i][PARENTS_DETAIL.NAME] = VALIDATION_STATUS.FILLED_NOT_VALID;
            }

            // MOBILE
            if (TextUtils.isEmpty(holder.etParentMobile.getText().toString().trim())) {
                validation[i][PARENTS_DETAIL.MOBILE] = VALIDATION_STATUS.NOT_FILLED;
            } else {
                // Leading zeros are stripped and written back into the field before checking, so
                // the user sees the normalised number and submitFormValues later reads it from the
                // field; "00987654321" becomes "987654321".
                String mobile = trimZeroFromPrefix(holder.etParentMobile.getText().toString().trim());
                holder.etParentMobile.getText().clear();
                holder.etParentMobile.setText(mobile);
                // Replacing the text would otherwise leave the cursor at the start.
                holder.etParentMobile.setSelection(mobile.length());
                if (isMobileNumberValid(mobile)) {
                    validation[i][PARENTS_DETAIL.MOBILE] = VALIDATION_STATUS.FILLED_VALID;
                } else {
                    validation[i][PARENTS_DETAIL.MOBILE] = VALIDATION_STATUS.FILLED_NOT_VALID;
                }
            }

            // EMAIL
            if (TextUtils.isEmpty(holder.etParentEmail.getText().toString().trim())) {
                validation[i][PARENTS_DETAIL.EMAIL] = VALIDATION_STATUS.NOT_FILLED;
            } else if (isEmailIdValid(holder.etParentEmail.getText().toString().trim())) {
                validation[i][PARENTS_DETAIL.EMAIL] = VALIDATION_STATUS.FILLED_VALID;
            } else {
                validation[i][PARENTS_DETAIL.EMAIL] = VALIDATION_STATUS.FILLED_NOT_VALID;
            }

        }

        saveParentInformation(validation);
    }

    /**
     * Submission happens only when the matrix passes; otherwise isValidToSave has already shown an
     * error dialog.
     */
    private void saveParentInformation(int[][] validationMatrix) {
        if (isValidToSave(validationMatrix)) {
            submitFormValues();
        }
    }

    /**
     * If at least one row is fully valid, empty cells elsewhere are allowed but any filled-invalid
     * cell still blocks. Cells are scanned mother, father, guardian and name, mobile, email, so
     * the first bad cell decides the message. Example: mother all valid, father name "J0hn" gives
     * validParents [0]; cell [1][0] is FILLED_NOT_VALID, so "Father's name is not valid" is shown
     * and the pager moves to the father card.
     */
    private boolean isValidToSave(int[][] validationMatrix) {
        ArrayList<Integer> validParents = findValidParents(validationMatrix);
        if (validParents.size() > 0) {
            if (validParents.size() == PARENTS.TOTAL) {
                // All Parents contact detail are valid
                return true;
            } else {
                // AT least one parent valid
                for (int i = 0; i < PARENTS.TOTAL; i++) {
                    for (int j = 0; j < PARENTS_DETAIL.TOTAL; j++) {
                        if (validationMatrix[i][j] == VALIDATION_STATUS.FILLED_NOT_VALID) {
                            error(getValidationError(i, j));
                            return false;
                        }
                    }
                }
                return true;
            }
        } else {
            // No row is fully valid here, so each partially filled row holds at least one invalid
            // or empty cell, which the loop below reports.
            ArrayList<Integer> partialFilledParents = findPartiallyFilledParentsDetail(validationMatrix);
            if (partialFilledParents.size() > 0) {
                for (int i = 0; i < PARENTS.TOTAL; i++) {
                    for (int j = 0; j < PARENTS_DETAIL.TOTAL; j++) {
                        if (validationMatrix[i][j] == VALIDATION_STATUS.FILLED_NOT_VALID) {
                            error(getValidationError(i, j));
                            return false;
                        }
                        // An empty cell only counts as an error when its row has some filled
                        // value; completely blank rows are skipped. Example: father name and email
                        // filled, mobile empty shows "Father's mobile is not valid".
                        if (validationMatrix[i][j] == VALIDATION_STATUS.NOT_FILLED && !isWholeRowZero(validationMatrix, i)) {
                            error(getValidationError(i, j));
                            return false;
                        }
                    }
                }
            } else {
                // Reached when every cell is NOT_FILLED.
                error("Please provide at least one parent's complete contact details to activate the account");
                return false;
            }
        }

        return false;
    }

    /**
     * True only when all three cells of row i are NOT_FILLED.
     */
    private boolean isWholeRowZero(int[][] validationMatrix, int i) {
        boolean isWholeRowZero = false;
        int zeroCount = 0;
        for (int j = 0; j < PARENTS_DETAIL.TOTAL; j++)
            if (validationMatrix[i][j] == VALIDATION_STATUS.NOT_FILLED)
                zeroCount++;

        if (zeroCount==PARENTS_DETAIL.TOTAL)
            isWholeRowZero = true;

        return isWholeRowZero;
    }

    /**
     * Side effect: switches the pager to card i so the offending field is visible before the
     * dialog shows its message.
     */
    private String getValidationError(int i, int j) {
        pager.setCurrentItem(i);
        return errorMessagesMap.get(i).get(j);
    }

    /**
     * Rows with at least one filled cell, valid or not; callers only use the list's size.
     */
    private ArrayList<Integer> findPartiallyFilledParentsDetail(int[][] validationMatrix) {

        ArrayList<Integer> partiallyFilledParents = new ArrayList<>();

        for (int i = 0; i < PARENTS.TOTAL; i++) {
            int partiallyFilledDetailCount = 0;
            for (int j = 0; j < PARENTS_DETAIL.TOTAL; j++) {
                if (validationMatrix[i][j] == VALIDATION_STATUS.FILLED_NOT_VALID
                        || validationMatrix[i][j] == VALIDATION_STATUS.FILLED_VALID)
                    partiallyFilledDetailCount++;
            }
            if (partiallyFilledDetailCount > 0)
                partiallyFilledParents.add(i);
        }

        return partiallyFilledParents;
    }

    /**
     * Rows whose three cells are all FILLED_VALID.
     */
    private ArrayList<Integer> findValidParents(int[][] validationMatrix) {
        ArrayList<Integer> validParents = new ArrayList<>();

        for (int i = 0; i < PARENTS.TOTAL; i++) {
            int validDetailCount = 0;
            for (int j = 0; j < PARENTS_DETAIL.TOTAL; j++) {
                if (validationMatrix[i][j] == VALIDATION_STATUS.FILLED_VALID) {
                    validDetailCount++;
                }
            }
            if (validDetailCount == PARENTS_DETAIL.TOTAL) {
                validParents.add(i);
            }
        }

        return validParents;
    }

    /**
     * Modal dialog with a single OK button that dismisses it; nothing else happens on close.
     */
    private void error(String msgBody) {
        new MaterialStyledDialog.Builder(this)
                .setIcon(new IconicsDrawable(this)
                        .icon(MaterialDesignIconic.Icon.gmi_alert_triangle).color(Color.WHITE))
                .withDialogAnimation(true)
                .setTitle("Error")
                .setHeaderColor(R.color.color_primary)
                .setDescription(msgBody)
                .setNegativeText("OK")
                .show();
    }

    /**
     * Holders 0, 1 and 2 map to mother, father and guardian. An empty field leaves any earlier
     * value in newProfileData untouched, so a prefilled value cleared by the user is still sent by
     * saveParentContactInfo.
     */
    private void submitFormValues() {

        ViewHolder holder;
        holder = viewHolderMap.get(0);
        if (!TextUtils.isEmpty(holder.etParentName.getText().toString().trim()))
            newProfileData.setMotherName(holder.etParentName.getText().toString().trim());
        if (!TextUtils.isEmpty(holder.etParentMobile.getText().toString().trim()))
            newProfileData.setMotherMobileNumber(holder.etParentMobile.getText().toString().trim());
        if (!TextUtils.isEmpty(holder.etParentEmail.getText().toString().trim()))
            newProfileData.setMotherEmail(holder.etParentEmail.getText().toString().trim());

        holder = viewHolderMap.get(1);
        if (!TextUtils.isEmpty(holder.etParentName.getText().toString().trim()))
            newProfileData.setFatherName(holder.etParentName.getText().toString().trim());
        if (!TextUtils.isEmpty(holder.etParentMobile.getText().toString().trim()))
            newProfileData.setFatherMobileNumber(holder.etParentMobile.getText().toString().trim());
        if (!TextUtils.isEmpty(holder.etParentEmail.getText().toString().trim()))
            newProfileData.setFatherEmail(holder.etParentEmail.getText().toString().trim());

        holder = viewHolderMap.get(2);
        if (!TextUtils.isEmpty(holder.etParentName.getText().toString().trim()))
            newProfileData.setGuardianName(holder.etParentName.getText().toString().trim());
        if (!TextUtils.isEmpty(holder.etParentMobile.getText().toString().trim()))
            newProfileData.setGuardianMobileNumber(holder.etParentMobile.getText().toString().trim());
        if (!TextUtils.isEmpty(holder.etParentEmail.getText().toString().trim()))
            newProfileData.setGuardianEmail(holder.etParentEmail.getText().toString().trim());

        // Each of the three listener callbacks hides this progress dialog.
        showProgressDialog();
        saveParentContactInfo();
    }

    /**
     * Builds the request from newProfileData rather than from the fields, so only non-empty values
     * get a key. The reply arrives later through this activity's listener methods, tagged
     * UPDATE_USER_PROFILE_TAG.
     */
    public void saveParentContactInfo() {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(newProfileData.getMotherName()))
            params.put("mother_name", newProfileData.getMotherName());
        if (!TextUtils.isEmpty(newProfileData.getMotherMobileNumber()))
            params.put("mother_mobile", newProfileData.getMotherMobileNumber());
        if (!TextUtils.isEmpty(newProfileData.getMotherEmail()))
            params.put("mother_email", newProfileData.getMotherEmail());

        if (!TextUtils.isEmpty(newProfileData.getFatherName()))
            params.put("father_name", newProfileData.getFatherName());
        if (!TextUtils.isEmpty(newProfileData.getFatherMobileNumber()))
            params.put("father_mobile", newProfileData.getFatherMobileNumber());
        if (!TextUtils.isEmpty(newProfileData.getFatherEmail()))
            params.put("father_email", newProfileData.getFatherEmail());

        if (!TextUtils.isEmpty(newProfileData.getGuardianName()))
            params.put("guardian_name", newProfileData.getGuardianName());
        if (!TextUtils.isEmpty(newProfileData.getGuardianMobileNumber()))
            params.put("guardian_mobile", newProfileData.getGuardianMobileNumber());
        if (!TextUtils.isEmpty(newProfileData.getGuardianEmail()))
            params.put("guardian_email", newProfileData.getGuardianEmail());

        new AuthManager(new AuthParser(), this)
                .updateProfile(UPDATE_USER_PROFILE_TAG, params,
                        QuavodorApplication.getInstance().getLoggedInUserId());
    }

    /**
     * Missing extras or a missing key both give false.
     */
    private boolean isUserCameFromEditProfile() {
        boolean isUserCameFromEditProfile = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isUserCameFromEditProfile = extras.getBoolean("isUserCameFromEditProfile", false);
        }
        return isUserCameFromEditProfile;
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        hideProgressDialog();
        // A null or unsuccessful reply falls to handleCommonErrors instead.
        if (appData != null && appData.isSucceeded()) {
            switch (tag) {
                case UPDATE_USER_PROFILE_TAG:
                    // The reply data is cast to Boolean; a false status only hides the progress
                    // dialog.
                    Boolean status = (Boolean) appData.getData();
                    if (status) {

                        new AuthManager().updateUserProfile(newProfileData);
                        showLongToast(getString(R.string.parents_detail_updated));

                        // Edit flow returns to the previous screen; otherwise navigation uses
                        // clear-task, based on the stored profile data.
                        if (isUserCameFromEditProfile()) {
                            finish();
                        } else {
                            new AppNavigationManager().setClearTask(true)
                                    .navigate(this, newProfileData);
                        }

                        // Runs after finish() or navigate, since neither stops this method; the
                        // event carries the user id, then the WebEngage user is initialised again.
                        Map<String, Object> data = new HashMap<>();
                        data.put("UserId", newProfileData.getUserId());
                        AppUtils.trackWebEngageEvent("Add Parent Details", data);
                        QuavodorApplication.getInstance().initWebEngageUser();
                    }
                    break;
                default:
            }
        } else {
            handleCommonErrors(appData);
        }
    }

    @Override
    public void onInternalServerError(String error, String tag) {
        hideProgressDialog();
        showLongToast(error);
    }

    @Override
    public void onAPIParsingException(JSONException exception, String tag) {
        hideProgressDialog();
        showLongToast(exception.getMessage());
    }

    /**
     * Removes leading '0' characters but keeps at least one character: "000" gives "0", "0123"
     * gives "123", and empty input gives "".
     */
    private String trimZeroFromPrefix(String validMobileNumber) {

        if (TextUtils.isEmpty(validMobileNumber)) {
            return "";
        }

        // The string is never empty inside the loop because it stops at length 1, so charAt(0)
        // stays in range.
        while (validMobileNumber.charAt(0) == '0' && validMobileNumber.length() > 1) {
            validMobileNumber = validMobileNumber.substring(1);
        }

        return validMobileNumber;
    }

    /**
     * Done on a card's email field runs the same validation as the button; returning false also
     * lets the keyboard's default Done handling run.
     */
    private void setOnEditorAction(EditText editText) {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    activateAccount(null);
                }

                return false;
            }
        });
    }

    /**
     * Letters, spaces and periods only, with at least one character; digits, hyphens and
     * apostrophes fail.
     */
    public boolean isNameValid(String name) {
        if (name.matches("[a-zA-Z .]+")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the Android platform's built-in email address pattern.
     */
    public boolean isEmailIdValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public boolean isMobileNumberValid(String toValidate) {
        boolean isValid = true;

        // Rejects numbers that start with the same digit repeated 8 or more times, e.g. 0000000000.
        if (toValidate.matches("(.)\\1{7,}.*")) {
            return false;
        }

        // Length 8 to 16 inclusive, counted after leading zeros were stripped.
        isValid = toValidate.length() >= 8 && toValidate.length() <= 16;

        if (!isValid) {
            return isValid;
        }
        // Rejects numbers containing 7 consecutive ascending or descending digits
        String substringToValidateForMatches = "_" + toValidate.substring(0, 6);
        for (int i = 6; i < toValidate.length(); i++) {
            substringToValidateForMatches = substringToValidateForMatches.substring(1) + toValidate.charAt(i);
            String forwardSequence = "0123456789";
            String backwardSequence = "9876543210";

            if (forwardSequence.indexOf(substringToValidateForMatches) > -1) {
                return false;
            }
            if (backwardSequence.indexOf(substringToValidateForMatches) > -1) {
                return false;
            }

        }

        return isValid;
    }

    /**
     * Row indices of the matrix, keys of viewHolderMap and errorMessagesMap, and pager positions,
     * in the same order as the instantiateItem cases.
     */
    interface PARENTS {//Array row
        int MOTHER = 0;
        int FATHER = 1;
        int GUARDIAN = 2;

        int TOTAL = 3;
    }

    /**
     * Column indices of the matrix and inner keys of errorMessagesMap.
     */
    interface PARENTS_DETAIL {//Array column
        int NAME = 0;
        int MOBILE = 1;
        int EMAIL = 2;

        int TOTAL = 3;
    }

    /**
     * NOT_FILLED is 0, so a freshly allocated int matrix starts as all unfilled.
     */
    interface VALIDATION_STATUS {
        int NOT_FILLED = 0;
        int FILLED_NOT_VALID = 1;
        int FILLED_VALID = 2;
    }


    /**
     * Builds the three cards, prefills them from newProfileData and registers each card's holder
     * by position.
     */
    private class MyPagerAdapter extends PagerAdapter {
        Context mContext;
        LayoutInflater mLayoutInflater;

        public MyPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return PARENTS.TOTAL;
        }

        @Override
        public float getPageWidth(int position) {
            return 0.999f;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key object.
            return (view == object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching; the view is added to the container explicitly below, as
            // PagerAdapter requires.
            View view = mLayoutInflater.inflate(R.layout.layout_parent_detail_card, container, false);

            final ViewHolder viewHolder = new ViewHolder(view);

            switch (position) {
                case 0:
                    viewHolder.ivIcon.setImageResource(R.drawable.ic_woman);
                    viewHolder.title.setText("Mother");
                    viewHolder.tilName.setHint("Mother's Name");
                    viewHolder.tilMobile.setHint("Mother's mobile");
                    viewHolder.tilEmail.setHint("Mother's email id");

                    if (!TextUtils.isEmpty(newProfileData.getMotherName()))
                        viewHolder.etParentName.setText(newProfileData.getMotherName());
                    if (!TextUtils.isEmpty(newProfileData.getMotherMobileNumber()))
                        viewHolder.etParentMobile.setText(newProfileData.getMotherMobileNumber());
                    if (!TextUtils.isEmpty(newProfileData.getMotherEmail()))
                        viewHolder.etParentEmail.setText(newProfileData.getMotherEmail());

                    // Only the mother card, the first page, requests initial focus.
                    viewHolder.etParentName.requestFocus();
                    setOnEditorAction(viewHolder.etParentEmail);
                    // A re-created page replaces the earlier holder under the same key, so lookups
                    // see the current views.
                    viewHolderMap.put(0, viewHolder);
                    break;
                case 1:
                    viewHolder.ivIcon.setImageResource(R.drawable.ic_man);
                    viewHolder.title.setText("Father");
                    viewHolder.tilName.setHint("Father's Name");
                    viewHolder.tilMobile.setHint("Father's mobile");
                    viewHolder.tilEmail.setHint("Father's email id");

                    if (!TextUtils.isEmpty(newProfileData.getFatherName()))
                        viewHolder.etParentName.setText(newProfileData.getFatherName());
                    if (!TextUtils.isEmpty(newProfileData.getFatherMobileNumber()))
                        viewHolder.etParentMobile.setText(newProfileData.getFatherMobileNumber());
                    if (!TextUtils.isEmpty(newProfileData.getFatherEmail()))
                        viewHolder.etParentEmail.setText(newProfileData.getFatherEmail());

                    setOnEditorAction(viewHolder.etParentEmail);
                    viewHolderMap.put(1, viewHolder);

                    break;
                case 2:
                    viewHolder.ivIcon.setImageResource(R.drawable.ic_guardian);
                    viewHolder.title.setText("Guardian");
                    viewHolder.tilName.setHint("Guardian's Name");
                    viewHolder.tilMobile.setHint("Guardian's mobile");
                    viewHolder.tilEmail.setHint("Guardian's email id");

                    if (!TextUtils.isEmpty(newProfileData.getGuardianName()))
                        viewHolder.etParentName.setText(newProfileData.getGuardianName());
                    if (!TextUtils.isEmpty(newProfileData.getGuardianMobileNumber()))
                        viewHolder.etParentMobile.setText(newProfileData.getGuardianMobileNumber());
                    if (!TextUtils.isEmpty(newProfileData.getGuardianEmail()))
                        viewHolder.etParentEmail.setText(newProfileData.getGuardianEmail());

                    setOnEditorAction(viewHolder.etParentEmail);
                    viewHolderMap.put(2, viewHolder);
                    break;
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The holder for this position stays in viewHolderMap after its view is removed.
            container.removeView((View) object);
        }
    }

    /**
     * Extends RecyclerView.ViewHolder only to hold one card's view references; it is used with the
     * ViewPager, not a RecyclerView.
     */
    class ViewHolder extends RecyclerView.ViewHolder {//Card view

        EditText etParentName, etParentMobile, etParentEmail;
        LinearLayout cardContainer;
        ImageView ivIcon;
        TextView title;
        TextInputLayout tilName, tilMobile, tilEmail;

        public ViewHolder(View itemView) {
            super(itemView);

            etParentName = (EditText) itemView.findViewById(R.id.etParentName);
            etParentMobile = (EditText) itemView.findViewById(R.id.etParentMobile);
            etParentEmail = (EditText) itemView.findViewById(R.id.etParentEmail);
            cardContainer = (LinearLayout) itemView.findViewById(R.id.cardContainer);
            ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);
            title = (TextView) itemView.findViewById(R.id.title);
            tilName = (TextInputLayout) itemView.findViewById(R.id.tilName);
            tilMobile = (TextInputLayout) itemView.findViewById(R.id.tilMobile);
            tilEmail = (TextInputLayout) itemView.findViewById(R.id.tilEmail);

        }
    }

    {
        // Instance initializer: runs before the constructor body and onCreate, so errorMessagesMap
        // is complete before any validation. The same "is not valid" text is also shown for an
        // empty cell in a partly filled row.
        HashMap<Integer, String> motherErrorMsgs = new HashMap<>();
        motherErrorMsgs.put(PARENTS_DETAIL.NAME, "Mother's name is not valid");
        motherErrorMsgs.put(PARENTS_DETAIL.MOBILE, "Mother's mobile is not valid");
        motherErrorMsgs.put(PARENTS_DETAIL.EMAIL, "Mother's email is not valid");
        errorMessagesMap.put(PARENTS.MOTHER, motherErrorMsgs);

        HashMap<Integer, String> fatherErrorMsgs = new HashMap<>();
        fatherErrorMsgs.put(PARENTS_DETAIL.NAME, "Father's name is not valid");
        fatherErrorMsgs.put(PARENTS_DETAIL.MOBILE, "Father's mobile is not valid");
        fatherErrorMsgs.put(PARENTS_DETAIL.EMAIL, "Father's email is not valid");
        errorMessagesMap.put(PARENTS.FATHER, fatherErrorMsgs);

        HashMap<Integer, String> guardianErrorMsgs = new HashMap<>();
        guardianErrorMsgs.put(PARENTS_DETAIL.NAME, "Guardian's name is not valid");
        guardianErrorMsgs.put(PARENTS_DETAIL.MOBILE, "Guardian's mobile is not valid");
        guardianErrorMsgs.put(PARENTS_DETAIL.EMAIL, "Guardian's email is not valid");
        errorMessagesMap.put(PARENTS.GUARDIAN, guardianErrorMsgs);
    }
}
