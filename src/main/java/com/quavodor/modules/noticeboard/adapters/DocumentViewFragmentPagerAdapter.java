/*
 * Pages a PdfRenderer in a ViewPager, one DocumentViewFragment per PDF page, all sharing the same
 * renderer.
 */
package com.quavodor.modules.noticeboard.adapters;

import android.graphics.pdf.PdfRenderer;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavodor.modules.noticeboard.fragments.DocumentViewFragment;

public class DocumentViewFragmentPagerAdapter extends FragmentStatePagerAdapter {
    PdfRenderer pdfRenderer;
    DocumentViewFragment documentViewFragment;

    public DocumentViewFragmentPagerAdapter(FragmentManager fm, PdfRenderer pdfRenderer) {
        super(fm);
        this.pdfRenderer = pdfRenderer;
    }

    @Override
    public Fragment getItem(int position) {
        // Creates a new fragment on every call; the field keeps only the latest one created, which
        // need not be the page on screen.
        documentViewFragment = DocumentViewFragment.init(position,pdfRenderer);
        return documentViewFragment;
    }

    @Override
    public int getCount() {
        // The renderer must still be open, since PdfRenderer throws once closed.
        return pdfRenderer.getPageCount();
    }
}
