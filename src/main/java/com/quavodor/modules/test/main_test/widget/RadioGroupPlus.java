/*
 * Keeps at most one RadioButton checked among all buttons found in the added children, however
 * deeply they are nested. Each button gets the shared childListener when it is added, and
 * checkedId records the current choice. protectFromCheckedChange is set while the group changes
 * buttons itself, so the callbacks those changes cause are ignored.
 */
package com.quavodor.modules.test.main_test.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A RadioGroup whose RadioButtons may sit at any depth inside child layouts: checking one
 * unchecks the others. Each button's OnCheckedChangeListener is taken by the group. It lays out
 * like a LinearLayout, so the layout sets the orientation.
 */
public class RadioGroupPlus extends LinearLayout {

    /**
     * View.NO_ID when no button is checked.
     */
    private int checkedId = View.NO_ID;
    private boolean protectFromCheckedChange;

    private final CompoundButton.OnCheckedChangeListener childListener = (button, isChecked) -> {
        // Callbacks caused by the group's own setChecked calls end here.
        if (protectFromCheckedChange) {
            return;
        }
        if (isChecked) {
            protectFromCheckedChange = true;
            // Unchecking the previous button fires this listener again for it, which returns at
            // once because the flag is set.
            if (checkedId != View.NO_ID && checkedId != button.getId()) {
                setCheckedStateForView(checkedId, false);
            }
            protectFromCheckedChange = false;
            checkedId = button.getId();
        } else if (checkedId == button.getId()) {
            // A button cleared from code releases the choice only if it was the recorded one.
            checkedId = View.NO_ID;
        }
    };

    public RadioGroupPlus(Context context) {
        super(context);
    }

    public RadioGroupPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioGroupPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Only the buttons present in the child when it is added are scanned here.
        attachButtons(child);
    }

    /**
     * Unchecks every button in the group.
     */
    public void clearCheck() {
        protectFromCheckedChange = true;
        uncheckAll(this);
        // The flag is lowered before checkedId is reset, and the listener ignored every uncheck
        // made during the scan.
        protectFromCheckedChange = false;
        checkedId = View.NO_ID;
    }

    private void attachButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            if (button.getId() == View.NO_ID) {
                // A generated id lets checkedId and findViewById refer to buttons declared without
                // one.
                button.setId(View.generateViewId());
            }
            if (button.isChecked()) {
                // a later checked button wins, as in RadioGroup
                if (checkedId != View.NO_ID && checkedId != button.getId()) {
                    protectFromCheckedChange = true;
                    setCheckedStateForView(checkedId, false);
                    protectFromCheckedChange = false;
                }
                checkedId = button.getId();
            }
            button.setOnCheckedChangeListener(childListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                attachButtons(group.getChildAt(i));
            }
        }
    }

    private void uncheckAll(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setChecked(false);
            } else if (child instanceof ViewGroup) {
                uncheckAll((ViewGroup) child);
            }
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // findViewById searches this group's whole subtree, so nested buttons are found.
        View view = findViewById(viewId);
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(checked);
        }
    }
}
