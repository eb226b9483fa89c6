// Stand-in for the barteksc Android PdfViewer (com.github.barteksc.pdfviewer): the served build needs
// the native pdfium renderer, which cannot load on the JVM. Only the members this app calls.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The page indicator shown at the side of a PDFView: "3 / 12" for the current page.
 */
public class DefaultScrollHandle extends TextView {

    public DefaultScrollHandle(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x99000000);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setGravity(Gravity.CENTER);
        int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Shows the zero-based page as one-based out of pageCount.
     */
    public void setPageNum(int page, int pageCount) {
        setText((page + 1) + " / " + pageCount);
    }
}
