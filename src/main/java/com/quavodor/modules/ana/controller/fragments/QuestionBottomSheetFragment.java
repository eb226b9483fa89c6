/*
 * Shows a question's full text in a bottom sheet. newInstance stores the text in the fragment
 * arguments, and onCreateView reads it back, renders it and wires the close icon to dismiss the
 * sheet.
 */
package com.quavodor.modules.ana.controller.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavodor.R;
import com.quavodor.modules.ana.utils.AnAUtils;

/**
 * Bottom sheet with the full text of a question that the asking screen shows cut short (answer
 * screen, expert chat). The question is HTML or plain text; it is shown as formatted text that
 * scrolls, with links clickable.
 */
public class QuestionBottomSheetFragment extends BottomSheetDialogFragment {

    private static final String ARG_QUESTION = "question";

    /**
     * The question goes into the arguments bundle so that it survives the fragment being
     * recreated. Create the sheet through this method, not through the bare constructor.
     */
    public static QuestionBottomSheetFragment newInstance(String question) {
        QuestionBottomSheetFragment fragment = new QuestionBottomSheetFragment();
        Bundle args = new Bundle();
        args.putString(ARG_QUESTION, question);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_question_bottom_sheet, container, false);
        TextView tvQuestion = root.findViewById(R.id.tvQuestion);
        // Missing arguments, a null question and an empty question all give a blank sheet.
        String question = getArguments() != null ? getArguments().getString(ARG_QUESTION) : null;
        if (TextUtils.isEmpty(question)) {
            tvQuestion.setText("");
        } else {
            // Closing tags such as </p> leave trailing line breaks after Html.fromHtml. Trimming
            // the source first and then cutting trailing whitespace keeps the sheet from ending in
            // empty lines.
            tvQuestion.setText(AnAUtils.noTrailingwhiteLines(Html.fromHtml(question.trim())));
        }
        // Without this movement method, the link spans built from the HTML would not respond to
        // taps.
        tvQuestion.setMovementMethod(LinkMovementMethod.getInstance());
        root.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return root;
    }
}
