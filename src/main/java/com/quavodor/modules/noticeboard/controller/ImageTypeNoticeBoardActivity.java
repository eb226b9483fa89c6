/*
 * Shows one image-type notice and lets the user view or download its images. On create it requests
 * the notice detail by id. A successful detail response sets the toolbar title, fills a vertical
 * list with the notice's upload items and then requests the other notices in the same category and
 * subcategory, because those ids come only from the detail. Responses come back through
 * onAPIResponse, keyed by request tag strings. detailData is filled by the detail response and
 * read by the button handler, the adapter and the download start. A download tap stores
 * selectedItem before any storage permission request, so permissionGranted can resume the same
 * download later.
 */
package com.quavodor.modules.noticeboard.controller;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.ImageViewerActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.widgets.FeedImageView;
import com.quavodor.modules.noticeboard.NoticeBoardDownloadService;
import com.quavodor.modules.noticeboard.fragments.NoticeBoardListFragment;
import com.quavodor.modules.noticeboard.model.NoticeBoardManager;
import com.quavodor.modules.noticeboard.model.NoticeBoardParser;
import com.quavodor.modules.noticeboard.model.constant.NoticeBoardConstants;
import com.quavodor.modules.noticeboard.model.data.NoticeBoardData;
import com.quavodor.modules.noticeboard.model.data.NoticeBoardDetailData;
import com.quavodor.modules.noticeboard.model.data.NoticeBoardUploadItems;

import java.util.ArrayList;

import org.json.JSONException;

public class ImageTypeNoticeBoardActivity extends BaseActivity implements OnAPIResponseListener, BaseActivity.PermissionListener {

    private Toolbar toolbar;
    private FloatingActionButton askFabButton;

    /**
     * Null until a successful detail response; the button listener checks for null, but the
     * adapter and startDownloadService read it directly, which works because both are reached only
     * after the adapter was built from a non-null detail.
     */
    NoticeBoardDetailData detailData;
    /**
     * Replaced by the intent extra in onCreate, so it is null when the caller sent none; it is
     * passed unchanged to the category list request and to the bottom sheet.
     */
    private String batchIds = "";

    private RecyclerView rvImage;

    /**
     * Defaults to 0 when the intent carries no "noticeId" extra, and that 0 is still sent as the
     * detail request id.
     */
    private int noticeId;

    private ImageLoader imageLoader = QuavodorApplication.getInstance().getImageLoader();
    private ArrayList<NoticeBoardData> noticeList;
    /**
     * Links a download tap to the permission callback: set in the tap handler, read with request
     * code 0 in permissionGranted, and cleared by startDownloadService.
     */
    private NoticeBoardUploadItems selectedItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_imagelayout);

        // FLAG_SECURE stops screenshots and screen recording of this window and blanks it in the
        // recent-apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        imageLoader = QuavodorApplication.getInstance().getImageLoader();

        rvImage = findViewById(R.id.rvImage);
        askFabButton = findViewById(R.id.askFabButton);
        // Stays hidden until the related-notice list response brings at least one item.
        askFabButton.hide();
        toolbar = findViewById(R.id.toolbar);

        setupToolbar();

        noticeId = getIntent().getIntExtra("noticeId", 0);
        batchIds = getIntent().getStringExtra("batchIds");

        getNoticeDetail();

        askFabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailData != null) {
                    // noticeList is non-empty here, because the button is shown only after a
                    // non-empty list response.
                    NoticeBoardListFragment.newInstance(detailData.getSubCategoryName(), noticeList, batchIds).show(getSupportFragmentManager(), "bottomSheetDialog");
                }
            }
        });

    }

    private void getNoticeDetail() {
        showProgressDialog();
        // The tag must match the case label in onAPIResponse and the tag checks in the error
        // callbacks, or the response is ignored.
        new NoticeBoardManager(new NoticeBoardParser(), this).getNoticeBoardDetail("req_tag_get_notice_detail", noticeId);
    }

    /**
     * Called only from the detail response, so the list request always follows a successful detail
     * load.
     */
    private void getCatSubcatNoticeList(String catId, String subCatId) {
        showProgressDialog();
        new NoticeBoardManager(new NoticeBoardParser(), this).getCatSubcatNoticeList("req_tag_get_cat_subcat_notice_list", batchIds, catId, subCatId);
    }

    @Override
    protected void setupToolbar() {
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageTypeNoticeBoardActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onAPIResponse(AppData data, String dataTag) {
        hideProgressDialog();

        // Of all failures, only those for the detail request reach handleCommonErrors; a failed
        // list request just leaves the button hidden.
        if (data != null && data.isSucceeded()) {

            switch (dataTag) {
                case "req_tag_get_notice_detail":
                    detailData = (NoticeBoardDetailData) data.getData();

                    if (detailData != null) {
                        toolbar.setTitle(detailData.getTitle());

                        // The list request goes out before the images are bound; its result
                        // arrives later under the other tag.
                        getCatSubcatNoticeList(detailData.getCatId(), detailData.getSubCatId());

                        ArrayList<NoticeBoardUploadItems> uploadItemsArrayList = detailData.getNoticeBoardUploadItemsDataArrayList();
                        if (uploadItemsArrayList != null && uploadItemsArrayList.size() > 0) {
                            // The list is filled only when the content type is image and at least
                            // one upload item exists; otherwise the title still shows over an
                            // empty list.
                            if (detailData.getContentType() == NoticeBoardConstants.CONTENT_TYPE_IMAGE) {
                                ImageAdapter adapter = new ImageAdapter(this, detailData.getNoticeBoardUploadItemsDataArrayList());
                                rvImage.setLayoutManager(new LinearLayoutManager(this));
                                rvImage.setAdapter(adapter);
                            }
                        }
                    }

                    break;

                case "req_tag_get_cat_subcat_notice_list":
                    ArrayList<NoticeBoardData> list = (ArrayList<NoticeBoardData>) data.getData();
                    // A null or empty list leaves noticeList and the button as they were.
                    if (list != null && list.size() > 0) {
                        noticeList = list;
                        askFabButton.show();
                    }

                    break;
            }

        } else if (dataTag.equalsIgnoreCase("req_tag_get_notice_detail")) {
            handleCommonErrors(data);
        }
    }

    @Override
    public void onInternalServerError(String errorMessage, String dataTag) {
        hideProgressDialog();
        // Errors for the list request only close the progress dialog, with no message shown.
        if (dataTag.equalsIgnoreCase("req_tag_get_notice_detail"))
            showShortToast(errorMessage);
    }

    @Override
    public void onAPIParsingException(JSONException e, String dataTag) {
        hideProgressDialog();
        if (dataTag.equalsIgnoreCase("req_tag_get_notice_detail"))
            showShortToast(e.getMessage());
    }


    @Override
    public void permissionGranted(int requestCode) {
        getIntent().getExtras();

        // Code 0 is the only request code this activity passes to requestPermission.
        switch (requestCode) {
            case 0:
                // selectedItem was set by the download tap that triggered the permission request.
                startDownloadService(selectedItem);

                break;
        }
    }

    @Override
    public void permissionDenied(int requestCode) {
        switch (requestCode) {
            case 0:
                showShortToast("Allow app to access photos, media and storage permissions ?\nGo to permission setting");
                break;
        }
    }

    @Override
    public void permissionDeniedAndToldToNeverAsk(int requestCode) {
        switch (requestCode) {
            case 0:
                showShortToast("Allow app to access photos, media and storage permissions ?\nGo to permission setting");
                break;
        }
    }

    /**
     * Declared as an inner class so rows can read detailData and imageLoader and call
     * startActivity, checkPermission and startDownloadService on the activity.
     */
    public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context mContext;
        ArrayList<NoticeBoardUploadItems> itemsDataArrayList;

        public ImageAdapter(Context mContext, ArrayList<NoticeBoardUploadItems> itemsDataArrayList) {
            this.mContext = mContext;
            this.itemsDataArrayList = itemsDataArrayList;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View layoutView;
            layoutView = LayoutInflater.from(mContext)
                    .inflate(R.layout.notice_image_adapter_view, parent, false);
            return new ImageViewHolder(layoutView);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
            final NoticeBoardUploadItems items = itemsDataArrayList.get(position);
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;

            // Only the first row carries the notice header above its image. Recycled views can
            // move between positions, so every other row hides those texts again.
            if (position == 0) {
                imageViewHolder.tvCategory.setVisibility(View.VISIBLE);
                imageViewHolder.tvTitle.setVisibility(View.VISIBLE);
                imageViewHolder.tvShortDesc.setVisibility(View.VISIBLE);
                imageViewHolder.tvCategory.setText(detailData.getCategoryName() + " - " + detailData.getSubCategoryName());
                imageViewHolder.tvTitle.setText(detailData.getTitle());
                imageViewHolder.tvShortDesc.setText(detailData.getShortDescription());
            } else {
                imageViewHolder.tvCategory.setVisibility(View.GONE);
                imageViewHolder.tvTitle.setVisibility(View.GONE);
                imageViewHolder.tvShortDesc.setVisibility(View.GONE);
            }

            // getDimension returns pixels, and dividing by density turns them into dp before
            // AppUtils.convertDpToPixel is applied. For example, 384 px at density 2.0 gives 192.
            float maxHeight = (getResources().getDimension(R.dimen.mn_192dp)) / getResources().getDisplayMetrics().density;
            imageViewHolder.questionImage.applyCustomMaxHeight(AppUtils.convertDpToPixel(maxHeight, ImageTypeNoticeBoardActivity.this));
            imageViewHolder.questionImage.setScaleType(ImageView.ScaleType.CENTER);
            imageViewHolder.questionImage.setImageUrl(items.getUrl(), imageLoader);
            imageViewHolder.questionImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The viewer gets a one-item list with this row's URL, and disableScreenshot
                    // is set to true, matching the secure flag on this screen.
                    Bundle bundle = new Bundle();
                    ArrayList<String> imageList = new ArrayList<String>();
                    imageList.add(items.getUrl());
                    bundle.putBoolean("disableScreenshot", true);
                    bundle.putStringArrayList("imageUrls", imageList);
                    Intent intent = new Intent(mContext, ImageViewerActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            // The check needs the exact string "1". With any other value the icon keeps the
            // visibility of the inflated view, since this code only ever sets it to visible.
            if (detailData.getIsDownloadable().equals("1"))
                imageViewHolder.ivDownloadIcon.setVisibility(View.VISIBLE);

            imageViewHolder.ivDownloadIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before the permission check so that permissionGranted can start the
                    // same item's download after the user allows access.
                    selectedItem = items;
                    final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    boolean permissionGranted = checkPermission(permission);
                    if (!permissionGranted)
                        requestPermission(ImageTypeNoticeBoardActivity.this, permission, 0, "Allow app to access photos, media and storage permissions ?\nGo to permission setting");
                    else
                        startDownloadService(items);
                }
            });

        }

        @Override
        public int getItemCount() {
            return itemsDataArrayList.size();
        }

        private class ImageViewHolder extends RecyclerView.ViewHolder {
            private FeedImageView questionImage;
            private TextView tvTitle, tvShortDesc, tvCategory;
            private ImageView ivDownloadIcon;

            public ImageViewHolder(View itemView) {
                super(itemView);
                questionImage = itemView.findViewById(R.id.questionImage);
                tvTitle = itemView.findViewById(R.id.tvTitle);
                tvShortDesc = itemView.findViewById(R.id.tvShortDesc);
                tvCategory = itemView.findViewById(R.id.tvCategory);
                ivDownloadIcon = itemView.findViewById(R.id.ivDownloadIcon);
            }
        }
    }

    /**
     * Clears selectedItem first, so a later grant callback with no new tap sees null.
     */
    private void startDownloadService(NoticeBoardUploadItems item) {
        selectedItem = null;
        String url = item.getUrl();
        // Uri keeps the query out of the last path segment. For example, ".../a/notice.jpg?v=2"
        // gives "notice.jpg" and an extension of ".jpg", while a segment with no dot gives "".
        String path = Uri.parse(url).getLastPathSegment();
        String extension = (path != null && path.lastIndexOf(".") >= 0) ? path.substring(path.lastIndexOf(".")) : "";

        Intent intent = new Intent(this, NoticeBoardDownloadService.class);
        intent.putExtra("downloadPath", url);
        // The service gets a file name only for image content; in that case the name is the upload
        // name plus the extension taken from the URL.
        if (detailData.getContentType() == NoticeBoardConstants.CONTENT_TYPE_IMAGE)
            intent.putExtra("uploadFileName", item.getUploadfileName() + extension);
        startService(intent);
    }

}
