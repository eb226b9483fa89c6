/*
 * Shows a bottom-sheet dialog that lists a chapter's live classes and passes a tapped row back to
 * the host. newInstance stores the selected index and the list in the arguments Bundle.
 * setupDialog reads them back into a vertical list with that index marked as selected, then sizes
 * the sheet's collapsed height to the content once it has been laid out. Row taps arrive from the
 * adapter's OnRowClick callback in onRowItemClick, which forwards them to the
 * SessionChangeListener given to setOnTextbookSelectionListener.
 */
package com.quavodor.modules.live_classes.controller.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavodor.R;
import com.quavodor.modules.live_classes.controller.adapters.ChapterMoreLiveClassAdapter;
import com.quavodor.modules.live_classes.model.data.LiveClassData;

import java.util.ArrayList;

public class ChapterLiveClassBottomSheetFragment extends BottomSheetDialogFragment
        implements ChapterMoreLiveClassAdapter.OnRowClick {
    private ChapterMoreLiveClassAdapter chapterMoreSessionsAdapter;
    /**
     * Set in setupDialog only when the sheet container's behavior is a BottomSheetBehavior; it
     * stays null otherwise.
     */
    BottomSheetBehavior mBottomSheetBehavior;
    private SessionChangeListener sessionChangeListener;

    /**
     * Values travel in the arguments Bundle so the framework can recreate the fragment with them.
     * The keys "index" and "chapterSessions" must match the ones read in setupDialog.
     */
    public static ChapterLiveClassBottomSheetFragment newInstance(int selectedTextbookIndex, ArrayList<LiveClassData> moreSessionDataList) {
        ChapterLiveClassBottomSheetFragment fragment = new ChapterLiveClassBottomSheetFragment();

        Bundle args = new Bundle();
        args.putInt("index", selectedTextbookIndex);
        args.putSerializable("chapterSessions", moreSessionDataList);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // getWindow can return null, for example before the dialog is attached; the dimming is
        // then skipped.
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Dims the screen behind the sheet at 0.8 on a 0 to 1 scale; dimAmount only takes
            // effect together with FLAG_DIM_BEHIND.
            params.dimAmount = 0.8f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.layout_chapter_live_class_list, null);
        dialog.setContentView(contentView);

        ((TextView) contentView.findViewById(R.id.tv_heading)).setText("MORE LIVE CLASSES FROM THIS CHAPTER");

        RecyclerView chapterListRv = contentView.findViewById(R.id.textbook_list);

        // Assumes the fragment was built through newInstance; without arguments, bundle is null
        // here.
        Bundle bundle = getArguments();
        int selectedTextbookPos = bundle.getInt("index");
        ArrayList<LiveClassData> moreSessionDataList = (ArrayList<LiveClassData>) bundle.getSerializable("chapterSessions");
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        chapterListRv.setLayoutManager(layoutManager);
        chapterMoreSessionsAdapter = new ChapterMoreLiveClassAdapter(moreSessionDataList, getActivity(), this);
        chapterMoreSessionsAdapter.setSelected(selectedTextbookPos);
        chapterListRv.setAdapter(chapterMoreSessionsAdapter);

        //changing the height of the bottom sheet
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the peek height is set once, on the first layout pass, and
                    // not on every later relayout.
                    contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int height = contentView.getMeasuredHeight();
                    // The peek height equals the full measured content, so the collapsed sheet
                    // already shows the whole list: content measured at 600px gives a 600px peek.
                    mBottomSheetBehavior.setPeekHeight(height);
                }
            });
        }
    }


    @Override
    public void onRowItemClick(LiveClassData liveClassData, int position) {
        // With no listener set, a tap is ignored and the sheet stays open. Otherwise the host is
        // told first and the sheet is then closed.
        if (sessionChangeListener != null) {
            sessionChangeListener.changeSession(liveClassData, position);
            dismiss();
        }
    }

    public interface SessionChangeListener {
        void changeSession(LiveClassData sessionData, int index);
    }

    public void setOnTextbookSelectionListener(SessionChangeListener listener) {
        this.sessionChangeListener = listener;
    }


    private void highlightTextbookInList(int selectedln) {


    }
}
