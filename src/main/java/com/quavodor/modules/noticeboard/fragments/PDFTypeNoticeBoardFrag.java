/*
 * Shows one PDF or document notice with a View button and, when the notice allows it, a Download
 * button. The notice arrives as a parcel under the "data" argument, and onCreate reads it. View
 * opens a viewer activity on the first upload item's url. Download first passes the host
 * BaseActivity's storage permission check, which resumes in permissionGranted. It then asks
 * NoticeBoardManager for the upload detail under the tag "req_tag_get_upload_detail", and on
 * success hands the returned path and file name to NoticeBoardDownloadService. The host must be a
 * BaseActivity, since each step casts mContext to it.
 */
package com.quavodor.modules.noticeboard.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.noticeboard.NoticeBoardDownloadService;
import com.quavodor.modules.noticeboard.controller.DocumentViewActivity;
import com.quavodor.modules.noticeboard.controller.DocumentViewerWebviewActivity;
import com.quavodor.modules.noticeboard.model.constant.NoticeBoardConstants;
import com.quavodor.modules.noticeboard.model.NoticeBoardManager;
import com.quavodor.modules.noticeboard.model.NoticeBoardParser;
import com.quavodor.modules.noticeboard.model.data.NoticeBoardDetailData;
import com.quavodor.modules.noticeboard.model.data.NoticeBoardUploadItems;

import java.util.ArrayList;

import org.json.JSONException;

public class PDFTypeNoticeBoardFrag extends Fragment implements BaseActivity.PermissionListener, OnAPIResponseListener {
    private Context mContext;
    private Button btnView;
    private Button btnDownload;
    /**
     * Null when the fragment has no arguments or no parcel under "data"; onCreate then finishes
     * the host instead of reading the upload list.
     */
    NoticeBoardDetailData detailData;
    /**
     * Upload items of the notice; both buttons use only the element at index 0.
     */
    ArrayList<NoticeBoardUploadItems> itemsDataArrayList;

    /**
     * Stores the notice under the key "data", the same key onCreate reads back, so the two must
     * change together.
     */
    public static PDFTypeNoticeBoardFrag newInstance(NoticeBoardDetailData detailData) {
        PDFTypeNoticeBoardFrag frag = new PDFTypeNoticeBoardFrag();
        Bundle args = new Bundle();
        args.putParcelable("data", detailData);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            detailData = getArguments().getParcelable("data");
        }
        // onAttach runs before onCreate in the fragment lifecycle, so mContext already holds the
        // host when it is finished here.
        if (detailData != null)
            itemsDataArrayList = detailData.getNoticeBoardUploadItemsDataArrayList();
        else
            ((BaseActivity) mContext).finish();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.notice_pdflayout, container, false);

        btnView = view.findViewById(R.id.btnView);
        btnDownload = view.findViewById(R.id.btnDownload);

        // Only the exact string "1" makes the button visible; "0", an empty value or anything else
        // leaves the visibility the layout gives it.
        if (detailData != null && detailData.getIsDownloadable().equals("1"))
            btnDownload.setVisibility(View.VISIBLE);

        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A document notice pages through DocumentViewerWebviewActivity; a PDF opens in
                // DocumentViewActivity. Both take the same extras.
                Intent intent = new Intent(mContext, detailData.getContentType() == NoticeBoardConstants.CONTENT_TYPE_DOC
                        ? DocumentViewerWebviewActivity.class : DocumentViewActivity.class);
                intent.putExtra("title", detailData.getTitle());
                // Only the first upload item is opened, whatever the size of the list.
                intent.putExtra("filePath", itemsDataArrayList.get(0).getUrl());
                intent.putExtra("noticeId", detailData.getId());
                startActivity(intent);
            }
        });

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Request code 0 is the value the three permission callbacks below check, so the
                // download resumes only for this request.
                if (!((BaseActivity) mContext).checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ((BaseActivity) mContext).requestPermission(PDFTypeNoticeBoardFrag.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 0, "Allow app to access photos, media and storage permissions ?\nGo to permission setting");
                } else
                    getDownloadFileUrl();
            }
        });


        return view;
    }

    /**
     * Continues the download click once the user grants storage access; other request codes are
     * ignored.
     */
    @Override
    public void permissionGranted(int permissionReqCode) {
        if (permissionReqCode == 0) {
            getDownloadFileUrl();
        }
    }

    @Override
    public void permissionDenied(int permissionReqCode) {
        if (permissionReqCode == 0) {
            ((BaseActivity) mContext).showShortToast("Allow app to access photos, media and storage permissions ?\nGo to permission setting");
        }
    }

    @Override
    public void permissionDeniedAndToldToNeverAsk(int permissionReqCode) {
        if (permissionReqCode == 0) {
            ((BaseActivity) mContext).showShortToast("Allow app to access photos, media and storage permissions ?\nGo to permission setting");
        }
    }


    /**
     * The url becomes "downloadPath" and the saved name is the file name, a dot and the extension,
     * e.g. "notes" and "pdf" give "notes.pdf".
     */
    private void startDownloadService(NoticeBoardUploadItems items) {
        String path = items.getUrl();
        int lastPeriodPos = path.lastIndexOf(".");
        String ext = lastPeriodPos >= 0 ? path.substring(lastPeriodPos, path.length()) : "";
        Intent intent = new Intent(mContext, NoticeBoardDownloadService.class);
        intent.putExtra("downloadPath", items.getUrl());
        intent.putExtra("uploadFileName", items.getUploadfileName() + "." + items.getExt());
        mContext.startService(intent);
    }

    /**
     * Shows a progress dialog, then requests the detail of the first upload item; whichever of
     * onAPIResponse, onInternalServerError or onAPIParsingException answers hides the dialog.
     */
    private void getDownloadFileUrl() {
        ((BaseActivity) mContext).showProgressDialog();
        NoticeBoardManager manager = new NoticeBoardManager(new NoticeBoardParser(), this);
        // This tag must match the case in NoticeBoardParser and the checks in the callbacks below,
        // or the reply is neither parsed nor acted on.
        manager.getUploadItemDetail("req_tag_get_upload_detail", itemsDataArrayList.get(0).getUploadId());
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        if (mContext instanceof BaseActivity)
            ((BaseActivity) mContext).hideProgressDialog();
        // A successful reply for this tag holds the NoticeBoardUploadItems built by
        // NoticeBoardParser.parseUploadDetail, which is why the cast matches.
        if (appData != null && appData.isSucceeded())
            switch (requestTag) {
                case "req_tag_get_upload_detail":
                    NoticeBoardUploadItems uploadItems = (NoticeBoardUploadItems) appData.getData();
                    startDownloadService(uploadItems);
                    break;
            }
        else if (requestTag.equalsIgnoreCase("req_tag_get_upload_detail")) {
            if (mContext instanceof BaseActivity) {
                ((BaseActivity) mContext).handleCommonErrors(appData);
            }
        }

    }

    @Override
    public void onInternalServerError(String message, String requestTag) {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).hideProgressDialog();
            // Only failures of the upload-detail request show the server's message as a toast.
            if (requestTag.equalsIgnoreCase("req_tag_get_upload_detail"))
                ((BaseActivity) mContext).showShortToast(message);
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).hideProgressDialog();
            // Shows the parser's exception message for the same request.
            if (requestTag.equalsIgnoreCase("req_tag_get_upload_detail"))
                ((BaseActivity) mContext).showShortToast(e.getMessage());
        }
    }
}
