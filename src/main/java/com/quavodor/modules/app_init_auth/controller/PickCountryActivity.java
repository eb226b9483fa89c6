/*
 * Lets the user pick a country from a searchable list and returns the matching CountryDetails to
 * the caller. Country details are loaded once, and their names feed an ArrayAdapter that the
 * search view filters as the query changes. A tap maps the shown name back to its details and
 * finishes with RESULT_OK and a "selected_country" extra. The back arrow finishes without setting
 * a result.
 */
package com.quavodor.modules.app_init_auth.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.app_init_auth.model.data.CountryDetails;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.List;

public class PickCountryActivity extends BaseActivity {
    private ListView countriesListView;
    private MaterialSearchView searchView;
    /**
     * Filled in the same order as countryDetailsList. It holds only the names, which is what the
     * adapter shows and filters.
     */
    private List<String> countryNames = new ArrayList<>();
    private List<CountryDetails> countryDetailsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_list);
        // Looked up before setupToolbar, which attaches it to the toolbar's search menu item.
        searchView = findViewById(R.id.search_view);
        searchView.setVoiceSearch(false);
        countriesListView = findViewById(R.id.countriesListView);

        // The names must be filled in before initializeUi hands the list to the adapter.
        initCountryNameArray();
        initializeUi();
        setupToolbar();

        AppUtils.hideKeyboardOnLoadingScreen(this);
        sendScreenView("Pick country for registration");
    }

    private void initCountryNameArray(){
        countryDetailsList = AppUtils.getCountryDetails(this);
        for(CountryDetails countryDetails:countryDetailsList){
            countryNames.add(countryDetails.getCountryName());
        }
    }

    private void initializeUi() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,
                countryNames);
        countriesListView.setAdapter(adapter);

        countriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // After filtering, a position no longer matches the index in countryDetailsList,
                // so the tapped name is matched by equality instead.
                String country = (String) adapterView.getItemAtPosition(position);
                for(CountryDetails  countryDetails:countryDetailsList){
                    if(countryDetails.getCountryName().equals(country)){
                        Intent intent = new Intent();
                        intent.putExtra("selected_country",countryDetails);
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                }
            }
        });
        countriesListView.setTextFilterEnabled(true);
    }

    @Override
    public void setupToolbar() {
        Toolbar toolbarTop = findViewById(R.id.countryListToolbar);
        toolbarTop.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbarTop.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbarTop.inflateMenu(R.menu.menu_pick_isd);
        MenuItem item = toolbarTop.getMenu().findItem(R.id.action_search);
        searchView.setMenuItem(item);


        searchView.setHint("Search by country name");
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting filters the list and closes the keyboard, returning true to mark the
                // submit as handled. Typing only filters and returns false.
                applyTextSearch(query);
                AppUtils.hideKeyboardOnLeavingScreen(PickCountryActivity.this,
                        searchView.getWindowToken());
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                applyTextSearch(newText);
                return false;
            }
        });
    }

    private void applyTextSearch(String query) {
        ArrayAdapter arrayAdapter = (ArrayAdapter)countriesListView.getAdapter();
        // ArrayAdapter's filter runs asynchronously. It keeps names whose whole text, or any
        // space-separated word in it, starts with the query, ignoring case; for example, "kong"
        // keeps "Hong Kong".
        arrayAdapter.getFilter().filter(query);
    }
}
