/*
 * A bottom sheet that shows a locked-content prompt. It shows a title, subtitle and description
 * passed through newInstance, and a customer care number read from the Remote Config key
 * "free_user". It adds a chat button only when SharedPrefUtils.getUserPaidText() is non-null.
 * setupDialog inflates the layout, then initUi finds the views and fills in the text, then
 * setListeners attaches clicks; this order matters because bChat is only assigned inside initUi.
 * Tapping the care row opens the dialer, while chat opens the product purchase web view and closes
 * the sheet. The API and permission callbacks hide progress, report errors, or fall back to the
 * dialer.
 */
package com.quavodor.modules.product.controller;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.SharedPrefUtils;

import org.json.JSONException;

public class PurchaseBottomSheetWithChat extends BottomSheetDialogFragment
        implements View.OnClickListener, OnAPIResponseListener, BaseActivity.PermissionListener {

    private PurchaseBottomSheetDismissListener purchaseBottomSheetDismissListener;
    private TextView tvDescription, tvTitle, tvSubTitle, contactNumber;
    private ImageView imageView;
    BottomSheetBehavior mBottomSheetBehavior;
    private Button  bChat;
    private LinearLayout llCustomerCareNo;

    /**
     * Only non-empty strings go into the arguments bundle, so setCustomisedText reads null for any
     * omitted value and leaves that view's layout default.
     */
    public static PurchaseBottomSheetWithChat newInstance(String title, String subTitle,
                                                          String description) {
        Bundle bundle = new Bundle();
        PurchaseBottomSheetWithChat purchaseBottomSheetWithChat = new PurchaseBottomSheetWithChat();
        if (!TextUtils.isEmpty(title))
            bundle.putString("title", title);
        if (!TextUtils.isEmpty(subTitle))
            bundle.putString("subTitle", subTitle);
        if (!TextUtils.isEmpty(description))
            bundle.putString("description", description);
        purchaseBottomSheetWithChat.setArguments(bundle);
        return purchaseBottomSheetWithChat;
    }

    /**
     * Optional; when it is null, cancelling the sheet notifies nobody.
     */
    public void setPurchaseBottomSheetDismissListener(PurchaseBottomSheetDismissListener purchaseBottomSheetDismissListener) {
        this.purchaseBottomSheetDismissListener = purchaseBottomSheetDismissListener;
    }

    /**
     * Runs when the user cancels the dialog, for example by pressing back or tapping outside. A
     * programmatic dismiss(), such as the one in onChatWithUs, does not reach the listener.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (purchaseBottomSheetDismissListener != null)
            purchaseBottomSheetDismissListener.onPurchaseScreenHide();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        final View view = View.inflate(getContext(), R.layout.fragment_paid_content_with_chat, null);
        dialog.setContentView(view);
        initUi(view);
        setListeners();

        // The inflated view's parent holds the CoordinatorLayout params that carry the
        // BottomSheetBehavior; the parent only exists once setContentView above has attached the
        // view.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the peek height is set once, after the
                    // first layout pass has measured the content. For example, a measured height
                    // of 800 px gives a peek of 600 px, so three quarters of the sheet shows when
                    // collapsed.
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    //BottomSheet height
                    final int peekHeight = view.getMeasuredHeight();
                    //set BottomSheet peek height
                    int newPeekHeight = (peekHeight * 3) / 4;
                    mBottomSheetBehavior.setPeekHeight(newPeekHeight);

                }
            });
        }
    }


    private void initUi(View view) {
        tvDescription = view.findViewById(R.id.tvDescription);
        imageView = view.findViewById(R.id.imageView);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvSubTitle = view.findViewById(R.id.tvSubTitle);
        llCustomerCareNo = view.findViewById(R.id.llCustomerCareNo);
        contactNumber = view.findViewById(R.id.contactNumber);
        // Uses the same Remote Config key that makeCallOnCare dials, so the shown number and the
        // dialed number come from one source.
        String number=FirebaseRemoteConfig.getInstance().getString("free_user");
        contactNumber.setText(number);
        // bChat stays null unless this branch runs, which is why setListeners null-checks it
        // before attaching the click handler.
        if (SharedPrefUtils.getUserPaidText() != null) {
            bChat = view.findViewById(R.id.bChat);
            bChat.setVisibility(View.VISIBLE);
        }
        // Must run after every findViewById above, because it writes into tvTitle, tvSubTitle,
        // tvDescription and imageView.
        setCustomisedText();
    }

    private void setCustomisedText() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            String title = bundle.getString("title");
            // A custom title also turns off all-caps and swaps the image for the gray lock icon.
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
                tvTitle.setAllCaps(false);
                imageView.setImageResource(R.drawable.ic_lock_gray_18dp);
            }
            String subTitle = bundle.getString("subTitle");
            // A whitespace-only subtitle passes the first check, trims to empty, and then hides
            // the subtitle view. For example, "  " leads to View.GONE.
            if (!TextUtils.isEmpty(subTitle)) {
                subTitle = subTitle.trim();
                if (!TextUtils.isEmpty(subTitle))
                    tvSubTitle.setText(subTitle);
                else tvSubTitle.setVisibility(View.GONE);
            }
            String description = bundle.getString("description");
            if (!TextUtils.isEmpty(description)) {
                tvDescription.setText(description);
            }
        }
    }

    private void setListeners() {
        if (bChat != null) bChat.setOnClickListener(this);
        llCustomerCareNo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ignores clicks that arrive after the fragment has detached, since every handler casts
        // getActivity().
        if (getActivity() == null)
            return;

        switch (v.getId()) {

            case R.id.bChat:
                onChatWithUs();
                break;
            case R.id.llCustomerCareNo:
                // Passes false, so it opens the dialer with the number filled in rather than
                // placing the call, and no CALL_PHONE permission is needed.
                makeCallOnCare(false);
                break;

        }
    }

    private void onChatWithUs() {
        if (getActivity() != null) {
            // The host activity must be a BaseActivity, or this cast throws ClassCastException.
            AppUtils.openProductPurchaseInWebView((BaseActivity) getActivity());
            dismiss();
        }
    }

    /**
     * When CALL_PHONE is missing, this requests it with code 7, and the answer comes back through
     * the permission callbacks below, which check that same code. When the permission is already
     * granted, it calls directly.
     */
    private void onClickCallUs() {
        if (!(((BaseActivity) getActivity()).checkPermission(Manifest.permission.CALL_PHONE))) {
            ((BaseActivity) getActivity()).requestPermission(this,
                    Manifest.permission.CALL_PHONE, 7,
                    "Allow app to access call ?\nGo to permission setting"
            );
        } else {
            makeCallOnCare(true);
        }

    }

    /**
     * use of this method is subject to available permission
     */
    private void makeCallOnCare(boolean directCall) {
        String number = FirebaseRemoteConfig.getInstance().getString("free_user");
        // ACTION_CALL places the call at once and requires CALL_PHONE; ACTION_DIAL only opens the
        // dialer with the number prefilled.
        if (directCall) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + number));
            ((BaseActivity) getActivity()).openActivity(intent);

        } else {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + number));
            ((BaseActivity) getActivity()).openActivity(intent);
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        ((BaseActivity) getActivity()).hideProgressDialog();
        // Returns before reading a null response; the progress dialog has already been hidden
        // above.
        if (appData == null) {
            return;
        }
        if (appData.isSucceeded()) {
            switch (requestTag) {

            }
        } else {
            // Handling common failures
            ((BaseActivity) getActivity()).handleCommonErrors(appData);
        }
    }

    @Override
    public void onInternalServerError(String message, String requestTag) {
        // Both error callbacks skip the UI work once the fragment has detached.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideProgressDialog();
            ((BaseActivity) getActivity()).showLongToast(message);
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideProgressDialog();
            ((BaseActivity) getActivity()).showLongToast(e.toString());
        }
    }

    @Override
    public void permissionGranted(int permissionReqCode) {
        // Code 7 matches the request made in onClickCallUs; other codes belong to other requesters
        // and are ignored.
        if (permissionReqCode == 7) {
            makeCallOnCare(true);
        }
    }

    @Override
    public void permissionDenied(int permissionReqCode) {

        if (permissionReqCode == 7) {
            // If permission is refused, it falls back to the dialer, which needs no permission, so
            // the care number can still be reached.
            makeCallOnCare(false);
        }
    }

    @Override
    public void permissionDeniedAndToldToNeverAsk(int permissionReqCode) {
        if (permissionReqCode == 7) {
            makeCallOnCare(false);
        }
    }


    /**
     * Implemented by the host to learn that the user cancelled the sheet.
     */
    public interface PurchaseBottomSheetDismissListener {
        void onPurchaseScreenHide();
    }
}
