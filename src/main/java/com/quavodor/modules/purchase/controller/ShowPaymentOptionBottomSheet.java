/*
 * Shows a bottom sheet with five payment-method rows and reports the tapped row to a registered
 * callback as an integer code, then closes. newInstance packs the product into the argument
 * bundle, and setupDialog reads it back. setupDialog takes productType from the product only when
 * no nonzero type was set beforehand. It also wires every row to one shared click listener and
 * sets the sheet's peek height after the first layout pass. The callback has to be registered
 * before the user taps.
 */
package com.quavodor.modules.purchase.controller;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavodor.R;
import com.quavodor.modules.purchase.model.data.MicroProduct;

public class ShowPaymentOptionBottomSheet extends BottomSheetDialogFragment {

    private BottomSheetBehavior mBottomSheetBehavior;

    private MicroProduct product;
    /**
     * 0 means not set: setupDialog then copies the type from the product.
     */
    private int productType;

    public void setPaymentOptionCallback(PaymentOptionCallback paymentOptionCallback) {
        this.paymentOptionCallback = paymentOptionCallback;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public static interface PaymentOptionCallback{
        public void onPaymentOptionSelection(int paymentOption);
    }

    private PaymentOptionCallback paymentOptionCallback;

    private View.OnClickListener itemSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no callback registered, a tap is ignored and the sheet stays open.
            if( paymentOptionCallback != null ){
                int paymentOption = 0;
                switch (v.getId()){
                    case R.id.tvCreditCard:
                        if( product != null ){
                            product.getSubscriptionType().equals("1");
                        }
                        // credit card falls through to the same option as the other card/bank/wallet choices
                    case R.id.tvDebitCard:
                    case R.id.tvNetBanking:
                    case R.id.tvWallet:
                        // Credit card, debit card, net banking and wallet all map to code 4; only
                        // the Paytm row yields 1.
                        paymentOption = 4;
                        break;
                    case R.id.tvPaytm:
                        paymentOption = 1;
                        break;
                }

                // The callback runs before dismiss, so it sees the choice while the sheet is still
                // attached.
                paymentOptionCallback.onPaymentOptionSelection(paymentOption);
                dismiss();
            }
        }
    };

    public static ShowPaymentOptionBottomSheet newInstance(MicroProduct product) {
        Bundle args = new Bundle();
        // A null product leaves the bundle without the key, so setupDialog reads null and
        // productType keeps whatever setProductType gave.
        if(product != null) {
            args.putParcelable("product", product);
        }

        ShowPaymentOptionBottomSheet fragment = new ShowPaymentOptionBottomSheet();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.e_payment_option, null);
        dialog.setContentView(contentView);

        Bundle bundle = getArguments();
        if(bundle != null) {
            product = bundle.getParcelable("product");
            if( product != null ) {
                // A caller's nonzero type wins: after setProductType(2), the value stays 2 even if
                // the product reports 1.
                if( productType == 0 ) {
                    productType = product.getProductType();
                }
            }
        }

        TextView tvCreditCard = (TextView)contentView.findViewById(R.id.tvCreditCard);
        TextView tvDebitCard = (TextView)contentView.findViewById(R.id.tvDebitCard);
        TextView tvNetBanking = (TextView)contentView.findViewById(R.id.tvNetBanking);
        TextView tvWallet = (TextView)contentView.findViewById(R.id.tvWallet);
        TextView tvPaytm = (TextView)contentView.findViewById(R.id.tvPaytm);

        tvCreditCard.setOnClickListener( itemSelectListener );
        tvDebitCard.setOnClickListener( itemSelectListener );
        tvNetBanking.setOnClickListener( itemSelectListener );
        tvWallet.setOnClickListener( itemSelectListener );
        tvPaytm.setOnClickListener( itemSelectListener );

        // After setContentView, the inflated view's parent sits in the dialog's CoordinatorLayout;
        // this cast throws ClassCastException if its parameters are of another type.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if( behavior instanceof BottomSheetBehavior) {
            mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            final View finalContentView = contentView;
            // expand the sheet to the full content height once it has been measured
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes the peek height be set once, on the first
                    // layout, instead of on every layout pass.
                    finalContentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int NavViewHeight = finalContentView.getMeasuredHeight();
                    // A peek height equal to the full measured height means the collapsed sheet
                    // already shows all rows.
                    mBottomSheetBehavior.setPeekHeight(NavViewHeight);
                }
            });

        }
    }
}
