/*
 * Shows a chapter's e-books in a two-column grid, loading them from the offline store or from the
 * server. The source is chosen in onCreateView. Offline items are added straight away. Online,
 * ContentManager is asked for the list under the tag "GET_PDF_LIST", and the reply comes back
 * through the OnAPIResponseListener callbacks, each of which hides the progress bar. The arguments
 * Bundle set by newInstance is read in onCreate, handed whole to the adapter, and read again when
 * the page becomes visible. On that visible event the chapter is recorded as a recent quick link
 * and analytics events are sent.
 */
package com.quavodor.modules.content.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.content.controller.adapter.EBookAdapter;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.offline.services.OfflineService;
import com.quavodor.modules.offline.vendor.mnoffline.Quavodor;
import com.quavodor.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.modules.quicklinks.model.manager.QuickLinkManager;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;

import org.json.JSONException;

public class EBookFragment extends Fragment implements OnAPIResponseListener {

    private RecyclerView recyclerView;
    private EBookAdapter eBookAdapter;
    /**
     * Read from the "chapter1d" argument. It is 0 when the key is absent.
     */
    private int chapterId;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on newInstance having set the arguments, because getArguments() is dereferenced
        // directly.
        chapterId = getArguments().getInt("chapter1d");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ebook_fragment, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        // The adapter starts with an empty list and is filled later through addItem. It also gets
        // the full arguments Bundle.
        eBookAdapter = new EBookAdapter(getActivity(), new ArrayList(), getArguments());
        recyclerView.setAdapter(eBookAdapter);

        // The offline flag decides whether items come synchronously from local storage or later
        // from the server reply.
        if (Quavodor.getInstance().isOffline()){
            // Any failure while reading offline e-books is logged and shown to the user. In that
            // case the list stays empty and the progress bar is hidden.
            try{
                OfflineService mService = new OfflineService(getActivity());
                eBookAdapter.addItem(mService.getEbooks(chapterId));
                progressBar.setVisibility(View.GONE);
            }catch (Exception e){
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).showLongToast(e.toString());
                }
            }
        }else{
            // Asynchronous. The grid stays empty and the progress bar stays visible until one of
            // the listener callbacks runs.
            getPDFList(chapterId);
        }

        return view;
    }

    public static EBookFragment newInstance(Bundle bundleObj) {
        EBookFragment fragment = new EBookFragment();
        fragment.setArguments(bundleObj);
        return fragment;
    }


    /**
     * The tag passed here must match the case in onAPIResponse, or the reply is ignored.
     */
    private void getPDFList(int chapterId) {
        ContentManager contentManager = new ContentManager(new ContentParser(),this);
        contentManager.getPDFList("GET_PDF_LIST",chapterId);
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // Hidden first, so it also disappears when appData is null. In that case nothing else
        // happens and the grid stays empty.
        progressBar.setVisibility(View.GONE);
        if (appData != null) {
            if (appData.isSucceeded()) {

                switch (tag) {
                    case "GET_PDF_LIST":
                        // Raw cast: the data returned for this tag is assumed to be a list the
                        // adapter accepts.
                        ArrayList eBooksDataArrayList = (ArrayList) appData.getData();
                        eBookAdapter.addItem(eBooksDataArrayList);
                        break;
                }
            } else {
                // Failures go to the host activity, which is cast to BaseActivity.
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).handleCommonErrors(appData);
                }
            }
        }
    }

    @Override
    public void onInternalServerError(String data, String tag) {
        // When the fragment is detached, the toast is skipped and the progress bar is left as it
        // is.
        if (getActivity() != null) {
            progressBar.setVisibility(View.GONE);
            ((BaseActivity) getActivity()).showLongToast(data);
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        if (getActivity() != null) {
            progressBar.setVisibility(View.GONE);
            ((BaseActivity) getActivity()).showLongToast(e.toString());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Read before the visibility check. It is used only when the page becomes visible to the
        // user.
        Bundle bundle = getArguments();
        if (isVisibleToUser) {
            String chapterName = bundle.getString("CHAPTER_NAME", "Chapter");
            String subTitle = bundle.getString("subTitle", "E_BOOK");
            String imageUrl = bundle.getString("imageUrl", null);
            markAsRecentStudied(chapterName, subTitle, imageUrl);
            // Sent on every visible transition, even when markAsRecentStudied returns early.
            WebEngage.get().analytics().screenNavigated("Chapter_E_BOOK");
        }
    }

    /**
     * Records nothing unless the "ChapterFeaturekey" list is present and non-empty and "hasAccess"
     * is non-zero. Each has* flag is 1 when the list contains that exact string. For example,
     * ["VIDEOS","E-BOOKS"] with hasAccess 1 gives hasVideos=1, hasEBooks=1 and every other flag 0.
     */
    public void markAsRecentStudied(String chapterName, String subTitle, String imageUrl) {
        boolean needLoginpopUp = false;
        Bundle bundle = getArguments();
        int isFree = bundle.getInt("hasAccess");
        ArrayList<String> arrayList = bundle.getStringArrayList("ChapterFeaturekey");

        if (arrayList == null || arrayList.isEmpty() || (isFree == 0)) {
            needLoginpopUp = true;
        }

        if (needLoginpopUp) {
            return;
        }

        if ((arrayList != null) && (isFree != 0)) {
            int hasTests = 0, hasNotes = 0, hasLiveClass = 0;
            if (arrayList.contains("TESTS")) {
                hasTests = 1;
            } else {
                hasTests = 0;
            }
            if (arrayList.contains("NOTES") || arrayList.contains("NOTES")) {
                hasNotes = 1;
            } else {
                hasNotes = 0;
            }

            if (arrayList.contains("LIVE CLASS")) {
                hasLiveClass = 1;
            } else {
                hasLiveClass = 0;
            }

            int subjectId = bundle.getInt("subjectId", 0);
            // The textbook id is stored as a long in the Bundle and narrowed to int here.
            int textbookId = (int) bundle.getLong("textbookID", 0);
            // This local shadows the field and falls back to 0 if the key is missing.
            int chapterId = bundle.getInt("chapter1d", 0);

            int hasBoardPapers = 0, hasVideos = 0, hasEBooks = 0;

            if (arrayList.contains("Board Paper Questions")) {
                hasBoardPapers = 1;
            } else {
                hasBoardPapers = 0;
            }

            if (arrayList.contains("VIDEOS")) {
                hasVideos = 1;
            } else {
                hasVideos = 0;
            }

            if (arrayList.contains("E-BOOKS")) {
                hasEBooks = 1;
            } else {
                hasEBooks = 0;
            }

            QuickLinkManager quickLinkManager = new QuickLinkManager();
            quickLinkManager.addRecentQuickLinkData(QuickLinkData.getEBookLink(QuickLinkData.getRecentTypeInstance(), chapterName, subTitle, imageUrl, chapterName, hasTests, hasNotes, hasLiveClass , subjectId, textbookId, chapterId, hasBoardPapers, hasVideos, isFree, hasEBooks));

            Bundle logEventBundle = new Bundle();
            // String concatenation turns a null value into the text "null" rather than failing.
            logEventBundle.putString("item_name", ""+chapterName);
            logEventBundle.putString("item_category", "" +subTitle);
            logEventBundle.putString("item_id", "" + chapterId );
            logEventBundle.putInt("SubjectId", subjectId);
            logEventBundle.putInt("TextbookId", textbookId);
            logEventBundle.putInt("ChapterId", chapterId);
            // Sends the standard "view_item" event with the same ids that went into the quick
            // link.
            AppUtils.sendFireBaseAnalyticsEvent(getActivity(), "view_item",logEventBundle);
        }
    }
}
