package com.quavodor.modules.live_classes_free.model.data;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable part of a text ("View More" style links). It is drawn bold, underlined when asked
 * for; callers override onClick with what the link does.
 */
public class MySpannable extends ClickableSpan {

    private final boolean isUnderline;

    public MySpannable(boolean isUnderline) {
        this.isUnderline = isUnderline;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(isUnderline);
        ds.setFakeBoldText(true);
    }

    @Override
    public void onClick(View widget) {
    }
}
