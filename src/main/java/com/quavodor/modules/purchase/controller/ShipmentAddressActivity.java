/*
 * Collects a shipping address: a state and a city from server-fed spinners, a six-character pin
 * code and a free-text address. onCreate loads the states for country id 1, and choosing a state
 * loads that state's cities. saveAddress checks the form locally and then asks the server to
 * validate the pin code; only a valid pin leads to posting the address. The returned address id
 * goes back to the caller with RESULT_OK before the screen closes. Every server reply arrives in
 * onAPIResponse and is told apart by its request tag.
 */
package com.quavodor.modules.purchase.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.validator.FormValidatorBuilder;
import com.quavodor.modules.purchase.model.data.CityData;
import com.quavodor.modules.purchase.model.data.StateData;
import com.quavodor.modules.purchase.model.manager.PurchaseManager;
import com.quavodor.modules.purchase.model.parser.PurchaseParser;

import java.util.ArrayList;

import org.json.JSONException;

public class ShipmentAddressActivity extends BaseActivity implements OnAPIResponseListener {

    /**
     * Used both for the state request and for the country of the placeholder state.
     */
    private static final int INDIA_COUNTRY_ID = 1;

    private Spinner spinnerState;
    private Spinner spinnerCity;
    private TextView tvCityTitle;
    private EditText etAddress;
    private EditText etPinCode;
    private TextInputLayout tilAddress;
    private TextInputLayout tilPinCode;

    private ArrayList<StateData> stateDataArrayList = new ArrayList<>();
    private StateData selectedStateData;
    private CityData selectedCityData;
    /**
     * Position i indexes stateDataArrayList because the spinner's adapter is built from that same
     * list. A real state clears the city choice and hides the city spinner until its cities
     * arrive. The placeholder (id -1) clears both choices.
     */
    private AdapterView.OnItemSelectedListener stateSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // The size check skips selection events fired while the list is still empty.
            if (stateDataArrayList != null && stateDataArrayList.size() > 0) {
                if (stateDataArrayList.get(i).getStateId() != -1) {
                    selectedCityData = null;
                    spinnerCity.setVisibility(View.GONE);
                    tvCityTitle.setVisibility(View.GONE);
                    getCitiesList(stateDataArrayList.get(i).getCountryId(), stateDataArrayList.get(i).getStateId());
                    selectedStateData = stateDataArrayList.get(i);
                } else {
                    selectedStateData = null;
                    selectedCityData = null;
                    spinnerCity.setVisibility(View.GONE);
                    tvCityTitle.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
    ArrayList<CityData> cityArrayList = new ArrayList<>();
    /**
     * Choosing the "Select City" placeholder (id -1) clears the city, so isFormValid rejects the
     * form.
     */
    private AdapterView.OnItemSelectedListener citySelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            if (cityArrayList != null && cityArrayList.size() > 0) {
                if (cityArrayList.get(i).getCityId() != -1) {
                    selectedCityData = cityArrayList.get(i);
                } else {
                    selectedCityData = null;
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews sets the layout, so it must run before initToolbar looks up the toolbar.
        initViews();
        initToolbar();

        getStateList(INDIA_COUNTRY_ID);
    }

    private void getStateList(int countryId) {
        showProgressDialog();
        // The state request passes 0 as the parser's state id; getCitiesList passes both real ids.
        new PurchaseManager(new PurchaseParser(countryId, 0), this).getStatesListByCountryId("GET_STATES_LIST", countryId);
    }

    private void getCitiesList(int countryId, int stateId) {
        showProgressDialog();
        new PurchaseManager(new PurchaseParser(countryId, stateId), this).getCitiesListByStateId("GET_CITIES_LIST", stateId);
    }

    private void initViews() {
        setContentView(R.layout.activity_shipment_address);
        spinnerState = findViewById(R.id.spinnerState);
        spinnerCity = findViewById(R.id.spinnerCity);
        spinnerState.setOnItemSelectedListener(stateSelectListener);
        spinnerCity.setOnItemSelectedListener(citySelectListener);
        tvCityTitle = findViewById(R.id.tvCityTitle);
        etAddress = findViewById(R.id.etAddress);
        etPinCode = findViewById(R.id.etPinCode);
        tilAddress = findViewById(R.id.tilAddress);
        tilPinCode = findViewById(R.id.tilPinCode);
        // Any edit to the pin code clears an error left by validation or by the server.
        etPinCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tilPinCode.setErrorEnabled(false);
                tilPinCode.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Your Address");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The server pin check runs only after every local check passes. Its reply, under
     * "validate_pincode", decides whether the address is posted.
     */
    public void saveAddress(View view) {
        if (isFormValid()) {
            showProgressDialog();
            new PurchaseManager(new PurchaseParser(), this).
                    validatePinCode("validate_pincode", etPinCode.getText().toString().trim());
        }
    }

    /**
     * Checks run in order: state, city, pin code, then address, and the first failure stops. A
     * missing state or city shows a toast and opens that spinner's dropdown with performClick.
     */
    private boolean isFormValid() {
        if (selectedStateData != null && selectedStateData.getStateId() != -1) {
            if (selectedCityData != null && selectedCityData.getCityId() != -1) {
                if (!isPinCodeValid(etPinCode.getText().toString().trim())) {
                    return false;
                }
                if (!FormValidatorBuilder.buildAppFormValidator(this).isNotBlank(etAddress, "Please fill Address", tilAddress)) {
                    return false;
                }
                return true;
            } else {
                showLongToast("Please select city");
                spinnerCity.performClick();
                return false;
            }
        } else {
            showLongToast("Please select state");
            spinnerState.performClick();
            return false;
        }
    }

    private boolean isPinCodeValid(String pinCodeStr) {

        // Only the length is checked here. For example, "56001" gets "Pin code must be 6 digits
        // long", and an empty string gets "Enter pin code".
        if (!TextUtils.isEmpty(pinCodeStr) && pinCodeStr.length() == 6) {
            return true;
        } else if (TextUtils.isEmpty(pinCodeStr)) {
            tilPinCode.setError("Enter pin code");
            return false;
        } else {
            tilPinCode.setError("Pin code must be 6 digits long");
            return false;
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            switch (requestTag) {
                case "GET_STATES_LIST":
                    // A null list becomes an empty one, so the spinner still shows the placeholder
                    // alone.
                    stateDataArrayList = (ArrayList<StateData>) appData.getData();
                    if (stateDataArrayList == null) {
                        stateDataArrayList = new ArrayList<>();
                    }
                    // placeholder entry with id -1 heads the list
                    stateDataArrayList.add(0, new StateData(INDIA_COUNTRY_ID).setStateId(-1).setStateName("Select State"));
                    StateAdapter stateAdapter = new StateAdapter(this, stateDataArrayList);
                    spinnerState.setAdapter(stateAdapter);
                    break;
                case "GET_CITIES_LIST":
                    cityArrayList = (ArrayList<CityData>) appData.getData();
                    if (cityArrayList == null) {
                        cityArrayList = new ArrayList<>();
                    }
                    // The city spinner and its title become visible only once a city list has
                    // arrived.
                    spinnerCity.setVisibility(View.VISIBLE);
                    tvCityTitle.setVisibility(View.VISIBLE);
                    cityArrayList.add(0, new CityData(0).setCityId(-1).setCityName("Select City"));
                    CityAdapter cityAdapter = new CityAdapter(this, cityArrayList);
                    spinnerCity.setAdapter(cityAdapter);
                    break;
                case "validate_pincode":
                    if (appData.getData() != null) {
                        // A true reply posts the address and a false one marks the pin invalid; a
                        // null reply does nothing beyond hiding the dialog.
                        if ((boolean) appData.getData()) {
                            submitAddressToServer();
                        } else {
                            tilPinCode.setError("Invalid area pin code");
                            etPinCode.requestFocus();
                        }
                    }
                    break;
                case "post_address":
                    String addressId = (String) appData.getData();
                    // If the id is null, the activity still finishes, but without setting a
                    // result, so the caller gets the default RESULT_CANCELED.
                    if (addressId != null) {
                        Intent data = new Intent();
                        data.putExtra("addressId", addressId);
                        setResult(RESULT_OK, data);
                    }
                    finish();
                    break;
            }
        } else {
            // Null or unsuccessful replies for any tag go to handleCommonErrors.
            handleCommonErrors(appData);
        }
    }

    private void submitAddressToServer() {
        showProgressDialog();
        PurchaseManager purchaseManager = new PurchaseManager(new PurchaseParser(), this);
        Bundle bundle = new Bundle();
        // The ids come from the state and city selected at the moment the pin code reply arrives.
        bundle.putInt("countryId", selectedStateData.getCountryId());
        bundle.putInt("stateId", selectedStateData.getStateId());
        bundle.putInt("cityId", selectedCityData.getCityId());
        bundle.putString("pincode", etPinCode.getText().toString().trim());
        bundle.putString("address", etAddress.getText().toString().trim());
        purchaseManager.postAddressForShipmentOrder("post_address", bundle);
    }

    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {
        // Server errors hide the dialog and show the message as a toast.
        hideProgressDialog();
        showLongToast(errorMessage);
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String requestTag) {
        hideProgressDialog();
        showLongToast(jsonException.getMessage());
    }
}
