/*
 * Shows a test's syllabus details in a bottom sheet, with every field taken from string arguments.
 * onStart darkens the screen behind the dialog. onCreateView fills the text views, makes the
 * cancel text dismiss the sheet, and registers a one-time layout listener that opens the sheet
 * fully expanded, sized to its content.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavodor.R;

/**
 * A BottomSheet which shows chapter wise syllabus details of tests.
 */

public class SyllabusPopUpBottomSheet extends BottomSheetDialogFragment {


    public static SyllabusPopUpBottomSheet newInstance(Bundle args) {
        SyllabusPopUpBottomSheet myPopUpBottomSheet = new SyllabusPopUpBottomSheet();
        myPopUpBottomSheet.setArguments(args);
        return myPopUpBottomSheet;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are set in onStart, after the dialog and its window exist. A null
        // window leaves the default dimming in place.
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // The dim amount only takes effect together with FLAG_DIM_BEHIND, so both are set before
        // the attributes are applied again.
        params.dimAmount = 0.8f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final @Nullable ViewGroup container,
                             final @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.s_syllabus_screen, container, false);
        Bundle args = getArguments();
        // Without arguments, the text views keep their layout defaults and the cancel text gets no
        // click listener.
        if(args != null){
            String testname=args.getString("testname");
            String duration=args.getString("text_duration");
            String chaptername=args.getString("text_chaptername");
            String curriculumnae=args.getString("text_curriculumnae");
            String textbookname=args.getString("text_textbookname");
            String subjectname=args.getString("text_subjectname");

            TextView name = view.findViewById(R.id.name);
            TextView cancel = view.findViewById(R.id.cancel);
            TextView edit_testname = view.findViewById(R.id.edit_testname);
            TextView edit_duration = view.findViewById(R.id.edit_duration);
            TextView edit_chaptername = view.findViewById(R.id.edit_chaptername);
            TextView edit_curriculumname = view.findViewById(R.id.edit_curriculumname);
            TextView edit_subjectname = view.findViewById(R.id.edit_subjectname);
            TextView edit_textbookname = view.findViewById(R.id.edit_textbookname);

            edit_testname.setText(testname);
            // The title is the test name followed by "- Syllabus". A missing name prints as "null-
            // Syllabus" through string concatenation.
            name.setText(testname + "- Syllabus");
            edit_duration.setText(duration);
            edit_chaptername.setText(chaptername);
            edit_curriculumname.setText(curriculumnae);
            edit_textbookname.setText(textbookname);
            edit_subjectname.setText(subjectname);


            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        }
        // The listener waits for the first layout pass, because the view's measured height is
        // still zero before then.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                BottomSheetDialog d = (BottomSheetDialog) getDialog();
                // The listener removes itself at once, so the expansion runs only once even though
                // later layout passes happen.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                // Setting the peek height to the content's full measured height means that a
                // collapsed sheet still shows all of the content.
                behavior.setPeekHeight(view.getMeasuredHeight());
            }
        });

        return view;
    }


}
