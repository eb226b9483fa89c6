/*
 * Shows one PDF page as a bitmap, as one of several page fragments that share a single static
 * PdfRenderer set by init. Each fragment keeps its page number in its arguments and reads it in
 * onCreateView. It renders when it is visible to the user, either at view creation or later
 * through setUserVisibleHint. Rendering first shows the progress bar; showPage then opens the
 * page, draws it into an ARGB bitmap and passes it to updateUI, which swaps the spinner for the
 * image. The opened page stays in currentPage until the fragment is hidden and closePage releases
 * it.
 */
package com.quavodor.modules.noticeboard.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.utilities.CommonUtils;

public class DocumentViewFragment extends Fragment {
    /**
     * Shared by every instance, and each init call replaces it, so fragments already created
     * render from whichever renderer was passed last.
     */
    static PdfRenderer pdfRend;
    /**
     * Left open after rendering. PdfRenderer allows only one open page at a time, so this page
     * must be closed before another fragment opens its own.
     */
    public PdfRenderer.Page currentPage;
    private int index ;
    private Activity context;
    private ImageView pdf_image;
    private ProgressBar progressBar;

    public static DocumentViewFragment init(int pageIndex, PdfRenderer pdfRend) {
        DocumentViewFragment fragment = new DocumentViewFragment();
        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", pageIndex);
        fragment.setArguments(args);
        DocumentViewFragment.pdfRend = pdfRend;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity.
        this.context = (Activity) context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onCreateView the image view is still null, so rendering waits here; onCreateView
        // checks the hint itself and renders at that point.
        if(isVisibleToUser){
            if (pdf_image != null) {
                renderPdfPage(index);
            }
        }else {
            closePage();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout resource that'll be returned
        View rootView = inflater.inflate(R.layout.notice_content_layout, container, false);
        progressBar = rootView.findViewById(R.id.progressBar);
        CommonUtils.setProgressBarColor(getActivity(), progressBar);
        pdf_image = rootView.findViewById(R.id.pdf_image);
        
        index = getArguments().getInt("index");
        if (getUserVisibleHint()) {
            renderPdfPage(index);
        }
        return rootView;
    }

    /**
     * Posts to the host activity's UI thread. When the fragment is detached, getActivity is null
     * and the visibility stays as it was.
     */
    public void showProgress(boolean flag){
        Activity activity  = getActivity();
        if(activity != null){
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if(flag){
                        progressBar.setVisibility(View.VISIBLE);
                        pdf_image.setVisibility(View.GONE);
                    }else {
                        progressBar.setVisibility(View.GONE);
                        pdf_image.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private void updateUI(Bitmap imagePath) {
        // A null bitmap leaves the progress bar showing and the image hidden.
        if(imagePath != null) {
            showProgress(false);
            pdf_image.setImageBitmap(imagePath);
        }
    }

    public void renderPdfPage(int index) {
        showProgress(true);
        // The spinner is made visible first, and the page work is then handed to the application's
        // runOnUiThread.
        QuavodorApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPage(index);
            }
        });
    }

    public void closePage() {
        if(null != currentPage) {
            currentPage.close();
            currentPage = null;
        }
    }

    /**
     * A 600 by 800 page gives a 600 by 800 bitmap at 4 bytes per pixel, about 1.9 MB per rendered
     * page.
     */
    private void showPage(int index) {
        // An index at or past the page count renders nothing; with 5 pages, index 5 returns here.
        if (pdfRend.getPageCount() <= index) {
            return;
        }
        // Use `openPage` to open a specific page in PDF.
        currentPage = pdfRend.openPage(index);
        // Important: the destination bitmap must be ARGB (not RGB).
        Bitmap bmp = Bitmap.createBitmap(currentPage.getWidth(),
                currentPage.getHeight(), Bitmap.Config.ARGB_8888);

        // Here, we render the page onto the Bitmap.
        // To render a portion of the page, use the second and third parameter. Pass nulls to get the default result.
        // Pass either RENDER_MODE_FOR_DISPLAY or RENDER_MODE_FOR_PRINT for the last parameter.
        currentPage.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

        // Display the page
        updateUI(bmp);
    }
}
