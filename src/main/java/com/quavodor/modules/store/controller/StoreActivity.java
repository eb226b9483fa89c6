package com.quavodor.modules.store.controller;

import android.os.Bundle;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;

/**
 * The store page: hosts StoreFragment, which finishes this page once a purchase has gone through.
 */
public class StoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, StoreFragment.newInstance(), StoreFragment.class.getSimpleName())
                    .commit();
        }
    }
}
