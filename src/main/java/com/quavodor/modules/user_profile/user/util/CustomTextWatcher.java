package com.quavodor.modules.user_profile.user.util;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

/**
 * Watches a location field (country, state or city) of the address forms; it attaches itself to
 * the view when built. Typing clears the field's error, and in an auto-complete field with a list
 * already loaded it opens the drop-down so the list filters as the user types.
 */
public class CustomTextWatcher implements TextWatcher {

    private final View view;
    private final Context context;

    public CustomTextWatcher(View view, Context context) {
        this.view = view;
        this.context = context;
        if (view instanceof TextView) {
            ((TextView) view).addTextChangedListener(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (view instanceof TextView && ((TextView) view).getError() != null) {
            ((TextView) view).setError(null);
        }
    }

    /**
     * The drop-down is opened only while the field has focus (so text set by code does not open
     * it) and only on a live screen.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!(view instanceof AutoCompleteTextView)) {
            return;
        }
        AutoCompleteTextView field = (AutoCompleteTextView) view;
        boolean screenAlive = !(context instanceof Activity) || !((Activity) context).isFinishing();
        if (screenAlive && field.hasFocus() && field.getAdapter() != null && field.getAdapter().getCount() > 0
                && s.length() >= field.getThreshold()) {
            field.showDropDown();
        }
    }
}
