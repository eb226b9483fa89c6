/*
 * Shows a bottom-sheet dialog listing the chapters of one textbook, passes a tapped chapter to the
 * hosting activity and can launch a test built from selected chapters. Chapters come either from
 * offline storage, read on a background thread, or from ContentManager's cache. When the cache is
 * empty, a network request is made and its response re-reads the cache. handleChapterData binds
 * the list to the RecyclerView once it is ready. The adapter reports chapter selections back
 * through tgButtonVisible, and the sheet's collapsed or expanded state then decides which of two
 * floating buttons appears. The host must implement ChapterListBottomSheetCallBackListener and be
 * a BaseActivity, because the attached context is cast to both.
 */
package com.quavodor.modules.content.controller.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.content.constants.ContentModuleConstants;
import com.quavodor.modules.content.controller.adapter.FragmentChapterListBottomSheetAdapter;
import com.quavodor.modules.content.model.data.ChapterData;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.live_classes.model.manager.LiveClassManager;
import com.quavodor.modules.offline.vendor.mnoffline.Quavodor;
import com.quavodor.modules.offline.vendor.mnoffline.controller.OfflineController;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's callbacks (taps and test-generator selections) and the network listener
 * used when the chapter cache is empty.
 */
public class ChapterListBottomSheetFragment extends BottomSheetDialogFragment
        implements ContentModuleConstants.OnChapterListCallbacks, OnAPIResponseListener {

    /**
     * Grid layouts split each row into 6 spans and every item takes 6 / 2 = 3 of them, so tablets
     * show two chapters per row.
     */
    int SPAN_COUNT = 6;
    /**
     * True only while testGeneratorMap is non-empty; the sheet-state callback reads it to decide
     * whether either test button may appear.
     */
    boolean tgFabVisibility;
    private Context context;
    private ChapterListBottomSheetCallBackListener callBackListener;
    private FloatingActionButton fabTgUp;
    private FloatingActionButton fabTgBottom;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private BottomSheetBehavior mBottomSheetBehavior;
    private View root;
    private List<ChapterData> chapterDataList;
    /**
     * The selection map received from the adapter; it is sent to the test screen under
     * "testId_key" and cleared after a test starts and on resume, which empties the very map
     * object the adapter handed in.
     */
    private HashMap<String, Integer> chapter_selected;
    private HashMap<Integer, Boolean> testGeneratorMap;
    /**
     * Read from the arguments in setupDialog and passed to the adapter, which decides whether
     * chapters can be selected for tests.
     */
    private boolean mEnableTgFeature;

    /**
     * Keys written here are the ones read back elsewhere; the textbook id is stored as a long
     * under "textbookID" and is narrowed to int only on the offline path.
     */
    public static ChapterListBottomSheetFragment newInstance(int subjectId, long textbookId, int courseId, String textbookName, boolean mEnableTgFeatureArgs) {
        ChapterListBottomSheetFragment fragment = new ChapterListBottomSheetFragment();
        Bundle args = new Bundle();
        args.putLong("textbookID", textbookId);
        args.putInt("subjectId", subjectId);
        args.putInt("courseId", courseId);
        args.putString("textbookName", textbookName);
        args.putBoolean("mEnableTgFeature", mEnableTgFeatureArgs);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the callback interface, or this cast throws
        // ClassCastException during attach.
        callBackListener = (ChapterListBottomSheetCallBackListener) context;
        this.context = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // A dim of 0.8 strongly darkens the screen behind the sheet; the flag is needed for
            // dimAmount to take effect.
            windowParams.dimAmount = 0.8f;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(windowParams);
        }
    }

    /**
     * Order matters here: setBottomSheetHeight assigns mBottomSheetBehavior, so it must run before
     * the state callback is registered below. The online load can call handleChapterData
     * synchronously before that point.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        root = View.inflate(getContext(), R.layout.fragment_chapter_list_bottom_sheet, null);
        dialog.setContentView(root);

        recyclerView = root.findViewById(R.id.recyclerView);
        progressBar = root.findViewById(R.id.progressBar);
        fabTgUp = root.findViewById(R.id.fabTgUp);
        fabTgBottom = root.findViewById(R.id.fabTgBottom);


        CommonUtils.setProgressBarColor(getActivity(), progressBar);
        View shadowView = root.findViewById(R.id.fakeShadow);
        TextView tvChapterList = root.findViewById(R.id.title_tv);
        TextView tvChapterList_1 = root.findViewById(R.id.title_tv1);

        AppBarLayout appBarLayout = root.findViewById(R.id.appBarLayout);

        // Lollipop and later draw elevation shadows themselves, so the fake shadow view is only
        // needed on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            shadowView.setVisibility(View.GONE);
        }

        if (getArguments() != null) {
            // With no name stored, the title reads just " chapters".
            tvChapterList.setText(getArguments().getString("textbookName", "") + " chapters");
            tvChapterList_1.setText(getArguments().getString("textbookName", "") + " chapters");
            mEnableTgFeature = getArguments().getBoolean("mEnableTgFeature", false);
        }

        setListener(fabTgUp);
        setListener(fabTgBottom);

        // The app bar starts hidden and is only shown by the state callback once the sheet is
        // fully expanded.
        appBarLayout.setVisibility(View.INVISIBLE);
        // The offline read goes to a background thread, while the online path runs on the calling
        // thread and may reach the network asynchronously.
        if (Quavodor.getInstance().isOffline()) {
            QuavodorApplication.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    getChaptersDataOffline();
                }
            });
        } else {
            getChaptersData();
        }

        setBottomSheetHeight();

        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Expanded shows the app bar and the lower test button, and collapsed hides the
                // app bar and shows the upper one. Both buttons are shown only while
                // tgFabVisibility is set. Dragging and settling change nothing.
                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                        Log.d("ContentValues", "State Dragging");
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        Log.d("ContentValues", "State Settling");

                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        Log.d("ContentValues", "State Expanded");
                        appBarLayout.setVisibility(View.VISIBLE);
                        if (tgFabVisibility) {
                            fabTgBottom.setVisibility(View.VISIBLE);
                            fabTgUp.setVisibility(View.GONE);

                        } else {
                            fabTgBottom.setVisibility(View.GONE);
                            fabTgUp.setVisibility(View.GONE);
                        }
                        break;

                    case BottomSheetBehavior.STATE_COLLAPSED:
                        Log.d("ContentValues", "State Collapsed");
                        appBarLayout.setVisibility(View.INVISIBLE);
                        if (tgFabVisibility) {
                            fabTgBottom.setVisibility(View.GONE);
                            fabTgUp.setVisibility(View.VISIBLE);
                        } else {
                            fabTgBottom.setVisibility(View.GONE);
                            fabTgUp.setVisibility(View.GONE);
                        }
                        break;
                    // Dragging the sheet away or calling hideBottomSheet ends here, so the dialog
                    // is dismissed rather than left as an invisible window.
                    case BottomSheetBehavior.STATE_HIDDEN:
                        Log.d("ContentValues", "State Hidden");
                        if (getDialog() != null)
                            getDialog().dismiss();
                        break;
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });

    }

    /**
     * The parameter shadows the field of the same name; both buttons get the same handler, which
     * starts a test only when the selection map has at least one entry.
     */
    private void setListener(FloatingActionButton fabTgBottom) {

        fabTgBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chapter_selected != null && chapter_selected.size() >= 1) {
                    startTest();
                } else {
                    ((BaseActivity) getActivity()).showShortToast("Select at least 1 chapters to generate a test");
                }
            }
        });
    }

    /**
     * Runs on a background thread. If parsing throws midway, chapterDataList keeps the chapters
     * read before the failure and those are still shown.
     */
    private void getChaptersDataOffline() {


        Bundle argMap = getArguments();
        long textbookId = argMap.getLong("textbookID", 0);

        try {
            OfflineController offlineController = new OfflineController(context);
            JSONArray chaptersArray = offlineController.getChapters((int) textbookId, QuavodorApplication.getInstance().getCourseId());
            chapterDataList = new ArrayList<>();

            for (int i = 0; i < chaptersArray.length(); i++) {
                JSONObject chapterObj = chaptersArray.getJSONObject(i);
                ChapterData chapterData = new ChapterData();
                chapterData.setChapterId(chapterObj.getInt("id"));
                chapterData.setChapterName(chapterObj.getString("name"));

                // getString returns the text "null" for a JSON null, which is why that text is
                // compared. Otherwise only the file name is kept: an imgUrl ending in
                // ".../ch1.png" maps to the data path plus "/resources/images/ch1.png".
                if (!chapterObj.getString("imgUrl").equalsIgnoreCase("null")) {
                    String imageUrlParts[] = chapterObj.getString("imgUrl").split("/");
                    chapterData.setOfflineIconImgPath(Quavodor.getInstance().getADDATAPath()+"/resources/images/"+ imageUrlParts[imageUrlParts.length-1]);

                }
                chapterData.setTextbookId(chapterObj.getInt("textbookId"));
                chapterData.setVideoCount(chapterObj.getInt("videoCount"));
                chapterData.setRevisionNotesCount(chapterObj.getInt("rnCount"));
                chapterData.setChapterTestCount(chapterObj.getInt("ctCount"));
                // The offline data has no separate count for this field, so it reuses videoCount.
                chapterData.setLpVideoCount(chapterObj.getInt("videoCount"));
                chapterData.setHasEbook(chapterObj.getInt("hasEbook"));
                // A missing or non-positive accessId counts as no access (0); any positive id
                // gives 1.
                chapterData.setHasAccess(chapterObj.optInt("accessId", 0) > 0 ? 1 : 0);
                // Offline chapters are always marked as having a chapter test.
                chapterData.setHasChapterTest(1);
                chapterDataList.add(chapterData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (chapterDataList == null || chapterDataList.isEmpty()) {

        } else {
            // Only a non-empty list is handed on. handleChapterData touches views, so it must run
            // on the UI thread, and only while the sheet still has its activity: a sheet closed
            // before the list was read drops it.
            ((BaseActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null)
                        handleChapterData();
                }
            });
        }

    }

    /**
     * Tries the cached chapters first. Only when that list is null or empty does it issue a
     * request tagged "get_chapter_data", whose result arrives in onAPIResponse. The progress bar
     * shown here is hidden in handleChapterData or in the error callbacks.
     */
    private void getChaptersData() {

        ((BaseActivity) context).showProgressBar(progressBar);
        Bundle argMap = getArguments();
        if (argMap != null) {
            int subjectId = argMap.getInt("subjectId", 0);
            long textbookId = argMap.getLong("textbookID", 0);
            int courseId = argMap.getInt("courseId", 0);

            List<Long> arrTextbookId = new ArrayList<>();
            arrTextbookId.add(textbookId);
            chapterDataList = new ContentManager().getChapters(textbookId);

            if (chapterDataList == null || chapterDataList.isEmpty()) {
                ContentParser parser = new ContentParser(subjectId, textbookId);
                ContentManager manager = new ContentManager(parser, this);
                manager.getChapters("get_chapter_data", textbookId+"", courseId+"");
            } else {
                handleChapterData();
            }
        }
    }

    /**
     * The host is notified before the sheet closes, so it receives the chapter even though the
     * dialog is dismissed right after.
     */
    public void onItemClick(ChapterData chapterData) {
        if (callBackListener != null) {
            callBackListener.onClickChapter(chapterData);
        }
        hideBottomSheet();
    }

    /**
     * Setting STATE_HIDDEN also reaches the state callback, which dismisses the dialog; the
     * explicit dismiss covers a behavior that was never found.
     */
    private void hideBottomSheet() {
        if (mBottomSheetBehavior != null) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    /**
     * Every position gets the same span size, giving a uniform two-column grid (see SPAN_COUNT).
     */
    private GridLayoutManager getGridLayoutManager() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return SPAN_COUNT / 2;
            }
        });
        return gridLayoutManager;
    }

    /**
     * Any server failure hides the progress bar, shows the message and closes the sheet, so no
     * empty list is left open.
     */
    @Override
    public void onInternalServerError(String message, String requestTag) {
        ((BaseActivity) context).hideProgressBar(progressBar);
        ((BaseActivity) context).showShortToast(message);
        hideBottomSheet();
    }

    /**
     * Parsing failures are handled the same way as server errors, with the exception's message
     * shown as the toast.
     */
    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        ((BaseActivity) context).hideProgressBar(progressBar);
        ((BaseActivity) context).showShortToast(e.getMessage());
        hideBottomSheet();
    }

    /**
     * A null appData only hides the progress bar. A successful "get_chapter_data" response is not
     * read here; handleChapterData fetches the chapters again from ContentManager.
     */
    @Override
    public void onAPIResponse(AppData appData, String responseTag) {
        ((BaseActivity) context).hideProgressBar(progressBar);
        if (appData != null) {
            if (appData.isSucceeded()) {
                switch (responseTag) {
                    case "get_chapter_data":
                        handleChapterData();
                        break;
                }
            } else {
                ((BaseActivity) context).handleCommonErrors(appData);
                hideBottomSheet();
            }
        }
    }

    /**
     * The sheet's BottomSheetBehavior sits on root's parent inside the dialog's CoordinatorLayout.
     * Peek height is set only after layout, when root has a measured height, using integer maths:
     * 1000 px gives (1000 / 3) * 2 = 666 px.
     */
    private void setBottomSheetHeight() {
        View view = (View) root.getParent();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) (view).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            mBottomSheetBehavior = (BottomSheetBehavior) behavior;

            root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so each call to this method sets the peek
                    // height once; it is called again after the list is bound so the height
                    // reflects the filled list.
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int layoutHeight = root.getMeasuredHeight();
                    mBottomSheetBehavior.setPeekHeight((layoutHeight / 3) * 2);
                }

            });

        }

    }

    /**
     * Online, the list is always re-read from ContentManager, covering both the cached and the
     * just-downloaded case; offline, the list built by getChaptersDataOffline is used as is. An
     * empty result closes the sheet.
     */
    private void handleChapterData() {
        Bundle argMap = getArguments();
        if (argMap != null) {
            long textbookId = argMap.getLong("textbookID", 0);
            ((BaseActivity) context).hideProgressBar(progressBar);
            if (!Quavodor.getInstance().isOffline()) {
                chapterDataList = new ContentManager().getChapters(textbookId);
            }
            if (chapterDataList == null || chapterDataList.isEmpty()) {
                hideBottomSheet();
            } else {
                if (callBackListener != null) {
                    // The host gets the list before the "Other Classes" entry is added, but it is
                    // the same list object, so a host that keeps the reference will also see that
                    // entry.
                    callBackListener.onChaptersFetched(chapterDataList);
                }
                recyclerView.setHasFixedSize(true);

                // Only large tablets get the two-column grid; every other device gets a single
                // vertical list.
                if (((BaseActivity) getActivity()).checkIsTablet10Inch()) {
                    recyclerView.setLayoutManager(getGridLayoutManager());

                } else {
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                    recyclerView.setLayoutManager(mLayoutManager);
                }

                // A missing subjectId argument is read as 0.
                boolean isOtherClassAvailable = new LiveClassManager().isOtherClassAvailable(QuavodorApplication.getInstance().getCourseId(), argMap.getInt("subjectId"));

                if (isOtherClassAvailable) {
                    // The extra entry uses chapter id 0 and a fixed image, and is added at the end
                    // of the list after the real chapters.
                    ChapterData chapterData = new ChapterData();
                    chapterData.setChapterId(0);
                    chapterData.setChapterName("Other Classes");
                    chapterData.setImageUrl("https://assets.example/img/chapter-default-bg.png");
                    chapterDataList.add(chapterData);
                }

                FragmentChapterListBottomSheetAdapter adapter = new FragmentChapterListBottomSheetAdapter(getActivity(), chapterDataList, this, mEnableTgFeature);
                recyclerView.setAdapter(adapter);
                setBottomSheetHeight();
            }
        }
    }

    /**
     * Adapter tap callback: the chapter is handed to the host and the sheet closes before the
     * event is tracked.
     */
    @Override
    public void onNavigateToChapterDetail(ChapterData chapterData, int position) {
        onItemClick(chapterData);
        AppUtils.trackWebEngageEvent("SS_Chapter");
    }

    /**
     * Adapter callback for selection changes; it only forwards to setTgButtonVisibility.
     */
    @Override
    public void tgButtonVisible(boolean visibility, HashMap<String, Integer> hashMap, HashMap<Integer, Boolean> testGeneratorMap) {
        setTgButtonVisibility(visibility, hashMap, testGeneratorMap);
    }

    /**
     * Stores the adapter's maps, then picks a button from the current sheet state. In dragging,
     * settling or hidden states neither button is touched here; the state callback sets them when
     * the sheet next settles collapsed or expanded.
     */
    public void setTgButtonVisibility(boolean visibility, HashMap<String, Integer> hashMap, HashMap<Integer, Boolean> testGeneratorMap) {
        this.chapter_selected = hashMap;
        this.testGeneratorMap = testGeneratorMap;
        tgFabVisibility = testGeneratorMap != null && !testGeneratorMap.isEmpty();

        if (tgFabVisibility) {
            int state = mBottomSheetBehavior.getState();
            switch (state) {
                case BottomSheetBehavior.STATE_COLLAPSED:
                    fabTgBottom.setVisibility(View.GONE);
                    fabTgUp.setVisibility(View.VISIBLE);
                    break;
                case BottomSheetBehavior.STATE_EXPANDED:
                    fabTgBottom.setVisibility(View.VISIBLE);
                    fabTgUp.setVisibility(View.GONE);
                    break;
            }
        } else {
            fabTgBottom.setVisibility(View.GONE);
            fabTgUp.setVisibility(View.GONE);
        }

        // visibility only controls this preference write; which button shows depends solely on
        // testGeneratorMap.
        if (visibility) {
            SharedPrefUtils.putIsTgShown(getActivity(), true);
        }
    }

    /**
     * Puts the selection and navigation keys into the fragment's own arguments bundle, so these
     * keys also remain in this fragment's arguments afterwards.
     */
    private void startTest() {
        if (getActivity() == null)
            return;

        Bundle bundle = getArguments();
        fabTgBottom.setVisibility(View.GONE);
        fabTgUp.setVisibility(View.GONE);

        bundle.putSerializable("testId_key", chapter_selected);
        bundle.putString("testScreenNavigation", "TestInstruction");

        bundle.putInt("testCategory", 5);
        Intent intent = new Intent(getActivity(), TestLauncherActivity.class);
        intent.putExtras(bundle);
        // The intent carries FLAG_ACTIVITY_NEW_TASK, so the test screen is opened in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        //Clearing chapters selection state.
        int dataSize = (chapterDataList == null) ? 0 : chapterDataList.size();
        for (int i = 0; i < dataSize; i++) {
            chapterDataList.get(i).setPressed(false);
        }
        if (chapter_selected != null) {
            chapter_selected.clear();
        }
        if (testGeneratorMap != null) {
            testGeneratorMap.clear();
        }
        // The remaining steps refresh views, so they stop if the fragment's view is gone.
        if (getView() == null)
            return;

        if (recyclerView == null)
            return;

        recyclerView.getAdapter().notifyDataSetChanged();

        // Dont show tg button after starting tg
        fabTgBottom.setVisibility(View.GONE);
        fabTgUp.setVisibility(View.GONE);

    }

    /**
     * Returns early before data is bound, which includes the first resume while chapters are still
     * loading. Otherwise it resets any chapter selection, for example when coming back from the
     * test screen, and redraws the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (chapterDataList == null || recyclerView.getAdapter() == null) {
            return;
        }
        //Clearing chapters selection state.
        int dataSize = (chapterDataList == null) ? 0 : chapterDataList.size();
        for (int i = 0; i < dataSize; i++) {
            chapterDataList.get(i).setPressed(false);
        }
        if (chapter_selected != null) {
            chapter_selected.clear();
        }
        if (testGeneratorMap != null) {
            testGeneratorMap.clear();
        }
        if (recyclerView == null)
            return;

        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Implemented by the host activity: onChaptersFetched is called once a non-empty list is
     * bound, and onClickChapter is called when a chapter is tapped, just before the sheet closes.
     */
    public interface ChapterListBottomSheetCallBackListener {
        void onClickChapter(ChapterData chapterData);

        void onChaptersFetched(List<ChapterData> chapterDataList);
    }


}
