// Stand-in for the barteksc Android PdfViewer (com.github.barteksc.pdfviewer): the served build needs
// the native pdfium renderer, which cannot load on the JVM. Only the members this app calls.
package com.github.barteksc.pdfviewer.listener;

/**
 * Called on the main thread when the page shown changes; page is zero-based.
 */
public interface OnPageChangeListener {

    void onPageChanged(int page, int pageCount);
}
