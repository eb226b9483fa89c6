/*
 * Binds a list of PurchasedProduct into cards, each showing the product description and its start
 * and end dates. Every position reports the single view type PURCHASED_PRODUCTS_CARD, and both
 * onCreateViewHolder and onBindViewHolder switch on it. A null list counts as empty through
 * getItemCount and getItem.
 */
package com.quavodor.modules.product.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.product.model.data.PurchasedProduct;

import java.util.List;

public class PurchasedProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The only view type; getItemViewType returns it for every position.
     */
    private final int PURCHASED_PRODUCTS_CARD = 1;
    /**
     * Stored as given and may be null, in which case getItemCount reports 0 and nothing is bound.
     */
    private List<PurchasedProduct> purchasedProductList;
    private BaseActivity activity;

    public PurchasedProductsAdapter(BaseActivity activity, List<PurchasedProduct> purchasedProductList) {
        this.activity = activity;
        this.purchasedProductList = purchasedProductList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case PURCHASED_PRODUCTS_CARD:
                View view = LayoutInflater.from(activity).inflate(R.layout.view_purchased_product, viewGroup, false);
                holder = new PurchasedProductViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        switch (getItemViewType(position)) {
            case PURCHASED_PRODUCTS_CARD:
                PurchasedProduct purchasedProduct = getItem(position);
                // Null entries are skipped, so that card keeps whatever text its holder already
                // showed.
                if (purchasedProduct != null) {
                    PurchasedProductViewHolder purchasedProductViewHolder = (PurchasedProductViewHolder) viewHolder;
                    purchasedProductViewHolder.tv_product_name.setText(purchasedProduct.getProductDescription());
                    // Both dates are formatted with the pattern "dd MMM, yyyy": a two-digit day,
                    // the short month name, a comma and a four-digit year.
                    purchasedProductViewHolder.tv_start_date.setText(AppUtils.getFormattedDateTime(purchasedProduct.getStartDate(), "dd MMM, yyyy"));
                    purchasedProductViewHolder.tv_end_date.setText(AppUtils.getFormattedDateTime(purchasedProduct.getEndDate(), "dd MMM, yyyy"));
                }
                break;
        }
    }

    private PurchasedProduct getItem(int position) {
        // RecyclerView only asks for positions below getItemCount, so with a non-null list the
        // index is in range.
        return purchasedProductList != null ? purchasedProductList.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return purchasedProductList != null ? purchasedProductList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return PURCHASED_PRODUCTS_CARD;
    }

    /**
     * Static, so it holds no reference to the adapter. It looks up the three text views once per
     * inflated card, so binding does not repeat findViewById.
     */
    private static class PurchasedProductViewHolder extends RecyclerView.ViewHolder {
        public final TextView tv_product_name;
        public final TextView tv_start_date;
        public final TextView tv_end_date;

        public PurchasedProductViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_product_name = itemView.findViewById(R.id.tv_product_name);
            tv_start_date = itemView.findViewById(R.id.tv_start_date);
            tv_end_date = itemView.findViewById(R.id.tv_end_date);
        }
    }
}
