// Stand-in for the barteksc Android PdfViewer (com.github.barteksc.pdfviewer): the served build needs
// the native pdfium renderer, which cannot load on the JVM. Only the members this app calls.
package com.github.barteksc.pdfviewer.listener;

/**
 * Called on the main thread when a page, or (in this stand-in) the document, cannot be shown.
 */
public interface OnPageErrorListener {

    void onPageError(int page, Throwable t);
}
