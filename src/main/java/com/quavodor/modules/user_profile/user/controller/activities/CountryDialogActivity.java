/*
 * Loads the country list once when the dialog opens, keeps the full list in memory and rebuilds
 * the list view from it each time the search text changes or the reply arrives. The request tag
 * sent with getCountriesList is the one onAPIResponse checks, so a successful reply under any
 * other tag goes to the common error handling. The adapter is given this activity as its
 * InterfaceGetValue, and getCountry ends the activity with the chosen id and name; the state and
 * city callbacks of the same listener do nothing.
 */
package com.quavodor.modules.user_profile.user.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.user_profile.user.controller.Adapters.CountryAdapter;
import com.quavodor.modules.user_profile.user.model.data.Place;
import com.quavodor.modules.user_profile.user.model.listeners.InterfaceGetValue;
import com.quavodor.modules.user_profile.user.model.manager.UserManager;
import com.quavodor.modules.user_profile.user.model.parser.UserParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * Country picker shown as a dialog: lists the countries from the server, filters them by the
 * typed text and returns the tapped one as "CountrySelection" (name) and "countryIdSelected" (id)
 * with RESULT_OK. The "addressType" extra ("SchoolAddress") names what the country is for in the
 * title.
 */
public class CountryDialogActivity extends BaseActivity implements OnAPIResponseListener, InterfaceGetValue {

    private ListView lvCountries;
    private EditText etSearchCountry;
    private ProgressBar progressBar;
    /**
     * Full list from the last successful reply; filtering reads it and never changes it, so
     * clearing the search shows every country again.
     */
    private final List<Place> countries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_dialog);
        TextView tvTitle = findViewById(R.id.tvTitle);
        lvCountries = findViewById(R.id.lvCountries);
        etSearchCountry = findViewById(R.id.etSearchCountry);
        progressBar = findViewById(R.id.progressBar);

        // Any other or missing addressType gets the generic title.
        tvTitle.setText("SchoolAddress".equals(getIntent().getStringExtra("addressType"))
                ? "Select the country of your school" : "Select country");
        etSearchCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change; before the reply arrives the full list is empty, so
                // nothing is shown.
                showCountries(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The spinner stays until one of the three callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);
        new UserManager(new UserParser(), this).getCountriesList("GET_COUNTRIES");
    }

    /**
     * Shows the countries whose name contains the query, ignoring case; an empty query shows all.
     */
    private void showCountries(String query) {
        // Trimmed, so a query of only spaces counts as empty and shows every country; both sides
        // use the default locale, so case folding matches.
        String needle = query.trim().toLowerCase(Locale.getDefault());
        List<Place> shown = new ArrayList<>();
        for (Place country : countries) {
            // Countries with a null name are shown only while the query is empty.
            if (needle.isEmpty() || (country.getValue() != null
                    && country.getValue().toLowerCase(Locale.getDefault()).contains(needle))) {
                shown.add(country);
            }
        }
        // A new adapter per call; for example, the query "ind" with India and Indonesia loaded
        // shows both.
        lvCountries.setAdapter(new CountryAdapter(this, R.layout.e_spinner_item, shown, this));
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        progressBar.setVisibility(View.GONE);
        if (appData != null && appData.isSucceeded() && "GET_COUNTRIES".equals(requestTag)) {
            // Cleared first, so a repeated reply replaces the list instead of adding duplicates.
            countries.clear();
            if (appData.getData() != null) {
                // The data is cast to List without a check, so its elements are only checked as
                // Place when they are read.
                countries.addAll((List<Place>) appData.getData());
            }
            if (countries.isEmpty()) {
                showShortToast("No countries found");
            }
            // Applies whatever the user already typed while the request was running.
            showCountries(etSearchCountry.getText().toString());
        } else {
            // Also reached by a successful reply that carries another tag.
            handleCommonErrors(appData);
        }
    }

    @Override
    public void getCountry(String key, String value) {
        // The name goes under CountrySelection and the id under countryIdSelected; finish closes
        // the dialog after the first tap.
        Intent data = new Intent();
        data.putExtra("CountrySelection", value);
        data.putExtra("countryIdSelected", key);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Only countries are listed here, so the state and city callbacks have nothing to do.
     */
    @Override
    public void getState(String key, String value) {
    }

    @Override
    public void getCity(String key, String value) {
    }

    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {
        // On an error the spinner goes away and the dialog stays open with an empty list; the
        // request is not retried.
        progressBar.setVisibility(View.GONE);
        showLongToast(errorMessage);
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String requestTag) {
        progressBar.setVisibility(View.GONE);
        showLongToast(jsonException.getMessage());
    }
}
