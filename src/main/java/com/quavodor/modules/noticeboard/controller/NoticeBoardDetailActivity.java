/*
 * Shows one notice fetched by id and, once it arrives, a list of notices from the same category
 * and subcategory. onCreate reads the notice id and batch ids from the launching intent and
 * requests the detail. onAPIResponse fills the title, the category line and the short description,
 * then adds either a document fragment or a tappable web link, depending on the content type. The
 * detail response also starts the second request, and only a non-empty result from it reveals the
 * floating button, which opens a bottom sheet built from that stored list.
 */
package com.quavodor.modules.noticeboard.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.noticeboard.fragments.NoticeBoardListFragment;
import com.quavodor.modules.noticeboard.fragments.PDFTypeNoticeBoardFrag;
import com.quavodor.modules.noticeboard.model.NoticeBoardManager;
import com.quavodor.modules.noticeboard.model.NoticeBoardParser;
import com.quavodor.modules.noticeboard.model.constant.NoticeBoardConstants;
import com.quavodor.modules.noticeboard.model.data.NoticeBoardData;
import com.quavodor.modules.noticeboard.model.data.NoticeBoardDetailData;
import com.quavodor.modules.noticeboard.model.data.NoticeBoardUploadItems;

import java.util.ArrayList;

import org.json.JSONException;

public class NoticeBoardDetailActivity extends BaseActivity implements OnAPIResponseListener {
    private TextView tvTitle, tvCategory, tvShortDesc, tvLink;
    /**
     * Sent with the related-list request and passed to the bottom sheet; onCreate overwrites the
     * empty default with the intent extra, which is null when the extra is absent.
     */
    private String batchIds = "";
    /**
     * Set by the detail response; the floating button's click reads it and does nothing while it
     * is still null.
     */
    NoticeBoardDetailData detailData;
    private Toolbar toolbar;
    private FloatingActionButton askFabButton;
    /**
     * Holds the related notices only once a non-empty list has arrived; until then it stays null
     * and the button stays hidden.
     */
    private ArrayList<NoticeBoardData> noticeList;

    /**
     * Notice requested from the server; 0 when the intent carries no such extra.
     */
    private int noticeId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notice_board_detail_card);
        // Marks the window secure, so the system blocks screenshots and screen recording of the
        // notice.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        askFabButton = (FloatingActionButton) findViewById(R.id.askFabButton);
        // Kept hidden until the related-list response brings at least one notice.
        askFabButton.hide();
        initTestSeriesView();
        noticeId = getIntent().getIntExtra("noticeId", 0);
        batchIds = getIntent().getStringExtra("batchIds");
        // The views and toolbar must be bound before this call, since the response handler writes
        // into them.
        getNoticeDetail();

        askFabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (detailData != null) {
                    NoticeBoardListFragment frag = NoticeBoardListFragment.newInstance(detailData.getSubCategoryName(), noticeList,batchIds);
                    frag.show(getSupportFragmentManager(), "bottomSheetDialog");
                }
            }
        });
    }


    private void initTestSeriesView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvShortDesc = (TextView) findViewById(R.id.tvShortDesc);
        tvCategory = (TextView) findViewById(R.id.tvCategory);
        tvLink = (TextView) findViewById(R.id.tvLink);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar();
    }


    /**
     * Shows the progress dialog and starts the detail request; this activity's listener callbacks
     * receive the result under the tag req_tag_get_notice_detail.
     */
    private void getNoticeDetail() {
        showProgressDialog();
        NoticeBoardManager manager = new NoticeBoardManager(new NoticeBoardParser(), this);
        manager.getNoticeBoardDetail("req_tag_get_notice_detail", noticeId);
    }

    /**
     * Second request, made only from the detail response; it opens the progress dialog again, and
     * each callback hides it.
     */
    private void getCatSubcatNoticeList(String catId, String subcatId) {
        showProgressDialog();
        NoticeBoardManager manager = new NoticeBoardManager(new NoticeBoardParser(), this);
        manager.getCatSubcatNoticeList("req_tag_get_cat_subcat_notice_list",batchIds, catId, subcatId);
    }

    @Override
    protected void setupToolbar() {
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Dispatches on the request tag, which decides how getData() is cast: a NoticeBoardDetailData
     * for the detail tag, a list of NoticeBoardData for the list tag. Failed results go to
     * handleCommonErrors only for the detail tag, so a failed related list leaves the button
     * hidden with no message.
     */
    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            switch (requestTag) {
                case "req_tag_get_notice_detail":
                    this.detailData = (NoticeBoardDetailData) appData.getData();
                     if (detailData!=null){
                        toolbar.setTitle(detailData.getTitle());
                        // The related list is requested as soon as the detail is known, keyed on
                        // its category and subcategory ids.
                        getCatSubcatNoticeList(detailData.getCatId(),detailData.getSubCatId());

                         tvCategory.setVisibility(View.VISIBLE);
                         tvTitle.setVisibility(View.VISIBLE);
                         tvShortDesc.setVisibility(View.VISIBLE);
                        // Category and subcategory names joined by a dash; for example, Exams and
                        // Results give Exams - Results.
                        tvCategory.setText(detailData.getCategoryName()+ " - "+ detailData.getSubCategoryName());
                        tvTitle.setText(detailData.getTitle());
                        tvShortDesc.setText(detailData.getShortDescription());
                        ArrayList<NoticeBoardUploadItems> noticeBoardUploadItemsDataArrayList = detailData.getNoticeBoardUploadItemsDataArrayList();
                        // The content area is filled only when the notice carries at least one
                        // upload item; otherwise only the text fields show.
                        if (noticeBoardUploadItemsDataArrayList!=null && noticeBoardUploadItemsDataArrayList.size()>0 ){
                            // PDF and DOC share one fragment that receives the whole detail
                            // object; content types other than these and the web URL type add
                            // nothing here.
                            if (detailData.getContentType()==NoticeBoardConstants.CONTENT_TYPE_PDF || detailData.getContentType()==NoticeBoardConstants.CONTENT_TYPE_DOC){
                                PDFTypeNoticeBoardFrag frag = PDFTypeNoticeBoardFrag.newInstance(detailData);
                                // Each successful detail response replaces the fragment in
                                // llAddView.
                                getSupportFragmentManager().beginTransaction().replace(R.id.llAddView, frag).commit();
                            }else if (detailData.getContentType()==NoticeBoardConstants.CONTENT_TYPE_YOU_WEBURL){
                                tvLink.setVisibility(View.VISIBLE);
                                // Only the first upload item's url is linked; any further items
                                // are ignored for this type.
                                String url = noticeBoardUploadItemsDataArrayList.get(0).getUrl();
                                // The visible text is the HTML-parsed url, and the span covers
                                // all of it.
                                Spannable spannable = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(url));

                                try {
                                    // If setSpan throws, the link shows as plain text with no
                                    // click handling.
                                    spannable.setSpan(new MyClickableSpan(url),0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                tvLink.setText(spannable);
                                // this line adds the ability of url click within the TextView
                                tvLink.setMovementMethod(LinkMovementMethod.getInstance());

                            }
                        }
                    }

                        break;
                // A null or empty list leaves noticeList and the button as they were.
                case "req_tag_get_cat_subcat_notice_list":
                    ArrayList<NoticeBoardData> noticeBoardDataArrayList = (ArrayList<NoticeBoardData>) appData.getData();
                    if (noticeBoardDataArrayList!=null && noticeBoardDataArrayList.size()>0){
                        noticeList = noticeBoardDataArrayList;
                        askFabButton.show();
                    }
                    break;
            }
        } else {
            if (requestTag.equalsIgnoreCase("req_tag_get_notice_detail")) {
                handleCommonErrors(appData);
            }
        }
    }


    /**
     * Server and parsing errors are shown only for the detail request; for the list request the
     * dialog is just closed.
     */
    @Override
    public void onInternalServerError(String errorMsg, String requestTag) {
        hideProgressDialog();
        if (requestTag.equalsIgnoreCase("req_tag_get_notice_detail")) {
            showLongToast(errorMsg);
        }
    }

    @Override
    public void onAPIParsingException(JSONException je, String requestTag) {
        hideProgressDialog();
        if (requestTag.equalsIgnoreCase("req_tag_get_notice_detail")) {
            showLongToast(je.getMessage());
        }
    }

    /**
     * Span that draws the link blue and underlined and opens its url in a Custom Tab when tapped;
     * it is an inner class so it can use the activity as context and call startActivity.
     */
    class MyClickableSpan extends ClickableSpan {

        String url;
        public MyClickableSpan(String url){
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
              openCustomTabs(url, NoticeBoardDetailActivity.this);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false); // set to false to remove underline
            ds.setColor(Color.BLUE);
            ds.setUnderlineText(true);
        }

        /**
         * Builds a Custom Tab with no title, a hiding URL bar, the dark primary toolbar color and
         * a back-arrow close icon. If launching it throws, a plain ACTION_VIEW intent for the same
         * Uri is tried, and a failure there is only logged.
         */
        private void openCustomTabs(String url, Context mContext) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setShowTitle(false);
            builder.enableUrlBarHiding();
            builder.setToolbarColor(ContextCompat.getColor(mContext, R.color.color_primary_dark));
            builder.setCloseButtonIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.arrow_back_white_24dp));
            CustomTabsIntent customTabsIntent = builder.build();
            try {
                customTabsIntent.launchUrl(mContext, Uri.parse(url));
            }catch (Exception e){
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }
}
