/*
 * Lists the user's purchased products. initViews sets the layout and the back arrow, then loads
 * the list from ProductManager. If the list has items, it binds them with
 * PurchasedProductsAdapter. If the list is null or empty, it builds an AppData with error code 5
 * and a "not subscribed" message and passes it to BaseActivity.handleCommonErrors.
 */
package com.quavodor.modules.product.controller;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.modules.product.model.data.PurchasedProduct;
import com.quavodor.modules.product.model.manager.ProductManager;

import java.util.List;

public class PurchasedProductsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_purchased_products);
        Toolbar tool_bar = findViewById(R.id.toolbar);
        tool_bar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // The toolbar's back arrow closes this screen.
        tool_bar.setNavigationOnClickListener((view) -> finish());
        RecyclerView recyclerView = findViewById(R.id.rv_products);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        ProductManager productManager = new ProductManager();
        List<PurchasedProduct> purchasedProductsList = productManager.getPurchasedProductsList();
        if (purchasedProductsList != null && !purchasedProductsList.isEmpty()) {
            recyclerView.setAdapter(new PurchasedProductsAdapter(this, purchasedProductsList));
        } else {
            // The empty case goes through the same handler that API failures use, with a locally
            // built AppData instead of a server response.
            AppData appData = new AppData();
            appData.setErrorCode(5);
            appData.setErrorMessage("You haven't subscribed yet");
            handleCommonErrors(appData);
        }
    }
}
