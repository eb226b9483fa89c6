// Stand-in for the barteksc Android PdfViewer (com.github.barteksc.pdfviewer): the served build needs
// the native pdfium renderer, which cannot load on the JVM. Only the members this app calls.
package com.github.barteksc.pdfviewer.listener;

/**
 * Called on the main thread once a document has been opened.
 */
public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
