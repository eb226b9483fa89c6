// Stand-in for the MaterialStyledDialogs library, which no registry serves: a small working dialog
// on an AppCompat AlertDialog (com.afollestad.materialdialogs.MaterialDialog) with a coloured
// header carrying the icon, a title, a description or custom view, and positive/negative buttons
// whose callbacks get the dialog and the served DialogAction. Written from the app's calls.
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * The Builder only collects settings; build() lays out the header and body views once, while the
 * overlay and animation flags are applied on each show() and the button callbacks are read from
 * the builder when a button is clicked.
 */
public class MaterialStyledDialog {

    private final Builder builder;
    private final MaterialDialog dialog;

    private MaterialStyledDialog(Builder builder) {
        this.builder = builder;
        this.dialog = new MaterialDialog(builder.context);
        dialog.setCancelable(builder.cancelable);
        dialog.setView(buildContent());
        if (!TextUtils.isEmpty(builder.positiveText)) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, builder.positiveText, (d, which) -> {
                if (builder.positiveCallback != null) {
                    builder.positiveCallback.onClick(dialog, DialogAction.POSITIVE);
                }
            });
        }
        if (!TextUtils.isEmpty(builder.negativeText)) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, builder.negativeText, (d, which) -> {
                if (builder.negativeCallback != null) {
                    builder.negativeCallback.onClick(dialog, DialogAction.NEGATIVE);
                }
            });
        }
    }

    private View buildContent() {
        Context context = builder.context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        FrameLayout header = new FrameLayout(context);
        header.setBackgroundColor(builder.headerColor);
        header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(96)));
        if (builder.icon != null) {
            ImageView iconView = new ImageView(context);
            iconView.setImageDrawable(builder.icon);
            FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.CENTER);
            header.addView(iconView, iconParams);
        }
        root.addView(header);

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(dp(24), dp(16), dp(24), dp(8));
        if (!TextUtils.isEmpty(builder.title)) {
            TextView titleView = new TextView(context);
            titleView.setText(builder.title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            body.addView(titleView);
        }
        if (!TextUtils.isEmpty(builder.description)) {
            TextView descriptionView = new TextView(context);
            descriptionView.setText(builder.description);
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            descriptionView.setPadding(0, dp(8), 0, 0);
            body.addView(descriptionView);
        }
        if (builder.customView != null) {
            if (builder.customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) builder.customView.getParent()).removeView(builder.customView);
            }
            FrameLayout customFrame = new FrameLayout(context);
            customFrame.setPadding(builder.customViewPadding[0], builder.customViewPadding[1],
                    builder.customViewPadding[2], builder.customViewPadding[3]);
            customFrame.addView(builder.customView);
            body.addView(customFrame);
        }
        root.addView(body);
        return root;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                builder.context.getResources().getDisplayMetrics());
    }

    public void show() {
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            if (builder.darkerOverlay) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setDimAmount(0.8f);
            }
            if (builder.dialogAnimation) {
                window.setWindowAnimations(android.R.style.Animation_Dialog);
            }
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public MaterialDialog getDialog() {
        return dialog;
    }

    public static class Builder {
        private final Context context;
        private Drawable icon;
        private int headerColor = Color.DKGRAY;
        private String title;
        private String description;
        private View customView;
        private final int[] customViewPadding = new int[4];
        private String positiveText;
        private String negativeText;
        private MaterialDialog.SingleButtonCallback positiveCallback;
        private MaterialDialog.SingleButtonCallback negativeCallback;
        private boolean cancelable = true;
        private boolean darkerOverlay;
        private boolean dialogAnimation;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        /**
         * @param colorRes a colour resource id
         */
        public Builder setHeaderColor(int colorRes) {
            this.headerColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setCustomView(View customView, int left, int top, int right, int bottom) {
            this.customView = customView;
            customViewPadding[0] = left;
            customViewPadding[1] = top;
            customViewPadding[2] = right;
            customViewPadding[3] = bottom;
            return this;
        }

        public Builder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            this.positiveCallback = callback;
            return this;
        }

        public Builder onNegative(MaterialDialog.SingleButtonCallback callback) {
            this.negativeCallback = callback;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder withDarkerOverlay(boolean darkerOverlay) {
            this.darkerOverlay = darkerOverlay;
            return this;
        }

        public Builder withDialogAnimation(boolean dialogAnimation) {
            this.dialogAnimation = dialogAnimation;
            return this;
        }

        public MaterialStyledDialog build() {
            return new MaterialStyledDialog(this);
        }

        public MaterialStyledDialog show() {
            MaterialStyledDialog styledDialog = build();
            styledDialog.show();
            return styledDialog;
        }
    }
}
