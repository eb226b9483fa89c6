/*
 * Shows the store screen as a single RecyclerView list made of a banner carousel, a text header,
 * and either subject product cards or a loading placeholder. Each entry's card type picks both the
 * layout inflated in onCreateViewHolder and the binding branch in onBindViewHolder. On a product
 * card, the add label, the card container and the checkbox all end up in one checked-change
 * listener. That listener updates the card's look, sets the product's selected flag and reports
 * the change to the owner's OnProductSelectionChangeListener.
 */
package com.quavodor.modules.store.controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.modules.content.constants.SubjectDesignConstants;
import com.quavodor.modules.dashboard.model.data.SectionCard;
import com.quavodor.modules.purchase.model.data.MicroProduct;
import com.quavodor.modules.store.model.data.STORE_ITEM_TYPE;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import java.util.List;

public class StoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Index in storeItems of the first product entry. setGradient subtracts it so the first
     * product gets gradient slot 0, whatever header rows come before it.
     */
    private final int PRODUCT_START_INDEX;
    private Context context;
    /**
     * The list is held by reference, not copied, so the owner can add or remove entries and then
     * call notifyDataSetChanged on this adapter.
     */
    private List<AppData> storeItems;
    private StoreAdapter.OnProductSelectionChangeListener onProductSelectionChangeListener;

    public StoreAdapter(Context context, List<AppData> storeItems, int startIndex, StoreAdapter.OnProductSelectionChangeListener onProductSelectionChangeListener) {
        this.context = context;
        this.storeItems = storeItems;
        this.PRODUCT_START_INDEX = startIndex;
        this.onProductSelectionChangeListener = onProductSelectionChangeListener;
    }


    @Override
    public int getItemViewType(int position) {
        // Any failure while reading the entry, such as an index outside the list, is caught, and
        // the method returns -1 instead of throwing.
        try {
            return storeItems.get(position).getMnCardType();
        } catch (Exception je) {
            je.printStackTrace();
            return -1;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;


        // Each case here has a matching case in onBindViewHolder, which casts the holder to the
        // class created here for that type.
        switch (viewType) {
            //top card
            case STORE_ITEM_TYPE.TOP_HEADER:
                view = LayoutInflater.from(context).inflate(R.layout.view_store_top_header, parent, false);
                holder = new TopHeaderViewHolder(view);
                break;

            //row header text
            case STORE_ITEM_TYPE.TEXT_HEADER:
                view = LayoutInflater.from(context).inflate(R.layout.view_text_header, parent, false);
                holder = new RowHeaderViewHolder(view);
                break;

            //product card
            case STORE_ITEM_TYPE.PRODUCT:
                view = LayoutInflater.from(context).inflate(R.layout.view_store_product, parent, false);
                holder = new ProductViewHolder(view);
                break;

            case STORE_ITEM_TYPE.PRODUCT_PLACEHOLDER:
                view = LayoutInflater.from(context).inflate(R.layout.view_product_place_holder, parent, false);
                holder = new ProductPlaceHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        switch (itemType) {

            case STORE_ITEM_TYPE.TOP_HEADER:
                TopHeaderViewHolder topHeaderViewHolder = (TopHeaderViewHolder) holder;
                // The back arrow closes the hosting activity, so the context passed in must be a
                // BaseActivity.
                topHeaderViewHolder.iv_back.setOnClickListener(v -> ((BaseActivity) context).finish());
                SectionCard sectionCard = (SectionCard) getItem(position);
                if (sectionCard != null) {

                    // A new pager adapter is built from the section's banner items each time this
                    // row is bound.
                    ViewPager2Adapter viewPager2Adapter = new ViewPager2Adapter(context, sectionCard.getSectionItems());
                    topHeaderViewHolder.view_pager_banner.setAdapter(viewPager2Adapter);
                    topHeaderViewHolder.dots_indicator.setViewPager2(topHeaderViewHolder.view_pager_banner);
                }
                break;

            case STORE_ITEM_TYPE.TEXT_HEADER:
                RowHeaderViewHolder rowHeaderViewHolder = (RowHeaderViewHolder) holder;
                rowHeaderViewHolder.rowHeaderTv.setText("Select subjects you want to subscribe");
                break;
            case STORE_ITEM_TYPE.PRODUCT:

                ProductViewHolder productViewHolder = (ProductViewHolder) holder;

                MicroProduct microProduct = (MicroProduct) getItem(position);

                if (microProduct != null) {
                    // The gradient is chosen from the adapter position, while the icon is chosen
                    // from the product's own icon id.
                    setGradient(position, productViewHolder.productIcon);
                    setSubjectIcon(microProduct.getIconId(), productViewHolder.productIcon);
                    productViewHolder.tv_product_name.setText(microProduct.getProductName());
                    productViewHolder.tv_product_price.setText("₹ " + microProduct.getPrice());

                    //add button clicked
                    productViewHolder.tv_add.setOnClickListener(v -> productViewHolder.addRemoveCheckBox.performClick());

                    //container clicked
                    productViewHolder.rl_container.setOnClickListener(v -> productViewHolder.addRemoveCheckBox.performClick());

                    productViewHolder.addRemoveCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                        if (isChecked) {
                            addProductToCart(microProduct, productViewHolder);
                        } else { //remove from cart
                            removeProductFromCart(microProduct, productViewHolder);

                        }
                    });
                    // This restores the card's look from the product's stored flag, because a
                    // recycled holder may still show the state of the product it last displayed.
                    if (microProduct.isSelected()) {
                        selectProductUIChange(microProduct, productViewHolder);
                    } else {
                        deSelectProductUIChange(microProduct, productViewHolder);
                    }

                }

                break;
            case STORE_ITEM_TYPE.PRODUCT_PLACEHOLDER:
                ProductPlaceHolder productPlaceHolder = (ProductPlaceHolder) holder;
                // The shimmer starts on bind, and this placeholder row stays until the owner
                // removes it from the list.
                productPlaceHolder.shimmer_view_container.startShimmerAnimation();
                break;

        }


    }


    /**
     * setChecked(true) here does nothing more when the box is already checked, because CheckBox
     * only calls its listener when the state actually changes.
     */
    private void selectProductUIChange(MicroProduct microProduct, ProductViewHolder productViewHolder) {
        productViewHolder.tv_add.setVisibility(View.GONE);
        productViewHolder.addRemoveCheckBox.setChecked(true);
        productViewHolder.rl_container.setBackgroundResource(R.drawable.selection_bg);
        productViewHolder.cardViewRoot.setCardElevation(context.getResources().getDimension(R.dimen.mn_6dp));
    }

    private void deSelectProductUIChange(MicroProduct microProduct, ProductViewHolder productViewHolder) {
        productViewHolder.tv_add.setVisibility(View.VISIBLE);
        productViewHolder.addRemoveCheckBox.setChecked(false);
        productViewHolder.rl_container.setBackgroundResource(android.R.color.transparent);
        productViewHolder.cardViewRoot.setCardElevation(context.getResources().getDimension(R.dimen.mn_4dp));

    }

    /**
     * The UI is updated first, then the model flag, and only then is the listener called. The
     * callback therefore always receives true through isSelected().
     */
    private void addProductToCart(MicroProduct microProduct, ProductViewHolder productViewHolder) {
        selectProductUIChange(microProduct, productViewHolder);
        microProduct.setSelected(true);
        onProductSelectionChangeListener.onProductSelectionChange(microProduct, microProduct.isSelected());
    }


    /**
     * This mirrors addProductToCart: the unchecked look and the cleared flag are applied before
     * the owner is told, so the owner sees isSelected as false.
     */
    private void removeProductFromCart(MicroProduct microProduct, ProductViewHolder productViewHolder) {
        deSelectProductUIChange(microProduct, productViewHolder);
        microProduct.setSelected(false);
        onProductSelectionChangeListener.onProductSelectionChange(microProduct, microProduct.isSelected());
    }

    /**
     * Ids missing from the map fall back to the image stored under key 0, so key 0 must exist in
     * SUBJECT_ID_IMAGE_MAP.
     */
    private void setSubjectIcon(int id, ImageView mSubjectIconIv) {
        if (SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.containsKey(id))
            mSubjectIconIv.setImageResource(SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.get(id));
        else
            mSubjectIconIv.setImageResource(SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.get(0));
    }

    /**
     * The parameter receives the adapter position, not a subject id. Products cycle through eight
     * gradient slots: with PRODUCT_START_INDEX 2, position 2 gives slot 0, position 9 gives slot 7
     * and position 10 wraps back to slot 0. When no gradient exists for the slot, no background is
     * set.
     */
    private void setGradient(int subjectId, ImageView mSubjectIconIv) {
        subjectId = (subjectId - PRODUCT_START_INDEX) % 8;
        if (SubjectDesignConstants.SUBJECT_ID_GRADIENT_1.containsKey(subjectId)) {

            final int color1 = Color.parseColor(SubjectDesignConstants.SUBJECT_ID_GRADIENT_1.get(subjectId));
            final int color2 = Color.parseColor(SubjectDesignConstants.SUBJECT_ID_GRADIENT_2.get(subjectId));

            // color1 appears twice in the array, so the first color covers about two thirds of the
            // bottom-left to top-right sweep before it blends into color2.
            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.BL_TR,
                    new int[]{color1, color1, color2});
            gd.setCornerRadius(context.getResources().getDimension(R.dimen.mn_20dp));
            mSubjectIconIv.setBackgroundDrawable(gd);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows and never asks for
        // getItem.
        return storeItems == null ? 0 : storeItems.size();
    }

    private AppData getItem(int position) {
        // Returns null only when the whole list is null. Any position out of range still throws
        // from List.get.
        return this.storeItems == null ? null : storeItems.get(position);

    }

    private static class TopHeaderViewHolder extends RecyclerView.ViewHolder {

        private final ViewPager2 view_pager_banner;
        private final WormDotsIndicator dots_indicator;
        private final ImageView iv_back;

        public TopHeaderViewHolder(@NonNull View view) {
            super(view);
            view_pager_banner = view.findViewById(R.id.view_pager_banner);
            dots_indicator = view.findViewById(R.id.dots_indicator);
            iv_back = view.findViewById(R.id.iv_back);

        }
    }


    private static class ProductViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_product_name;
        private final TextView tv_product_price;
        private final TextView tv_add;
        private final CheckBox addRemoveCheckBox;
        private final ImageView productIcon;
        private final RelativeLayout rl_container;
        private final CardView cardViewRoot;

        public ProductViewHolder(@NonNull View view) {
            super(view);
            tv_product_name = view.findViewById(R.id.tv_product_name);
            tv_product_price = view.findViewById(R.id.tv_product_price);
            tv_add = view.findViewById(R.id.tv_add);
            addRemoveCheckBox = view.findViewById(R.id.addRemoveCheckBox);
            productIcon = view.findViewById(R.id.productIcon);
            rl_container = view.findViewById(R.id.rl_container);
            cardViewRoot = view.findViewById(R.id.cardViewRoot);
        }
    }


    /**
     * Holds the placeholder card's shimmer container, which onBindViewHolder animates while
     * products are loading.
     */
    public static class ProductPlaceHolder extends RecyclerView.ViewHolder {

        public ShimmerFrameLayout shimmer_view_container;

        public ProductPlaceHolder(@NonNull View v) {
            super(v);
            shimmer_view_container = v.findViewById(R.id.shimmer_view_container);
        }
    }


    private static class RowHeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView rowHeaderTv;

        public RowHeaderViewHolder(@NonNull View view) {
            super(view);
            rowHeaderTv = view.findViewById(R.id.rowHeaderTv);
        }
    }


    /**
     * Implemented by the owner of the adapter. It is called once for each checked-state change on
     * a product card, after the product's selected flag has been updated.
     */
    public interface OnProductSelectionChangeListener {
        public void onProductSelectionChange(MicroProduct microProduct, boolean isSelected);
    }

}
