package com.quavodor.application.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView inside a vertical pager. It tells the pager, through ViewPagerStatus, when paging may
 * take over: true once the content has been scrolled to its top or bottom edge (or does not
 * scroll at all), false while the content is scrolled in between.
 */
public class CustomWebView extends WebView {

    private ViewPagerStatus viewPagerStatus;

    public interface ViewPagerStatus {
        void onStatusChanged(boolean status);
    }

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setViewPagerStatus(ViewPagerStatus viewPagerStatus) {
        this.viewPagerStatus = viewPagerStatus;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (clampedY) {
            report(true);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        report(isAtVerticalEdge());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && isAtVerticalEdge()) {
            report(true);
        }
        return handled;
    }

    private boolean isAtVerticalEdge() {
        return !canScrollVertically(1) || !canScrollVertically(-1);
    }

    private void report(boolean status) {
        if (viewPagerStatus != null) {
            viewPagerStatus.onStatusChanged(status);
        }
    }
}
