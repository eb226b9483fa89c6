/*
 * Shows a bottom sheet of checkable filter chips built from the "filterDataMap" argument, with an
 * "All" chip of id 0 placed first. onCreateView wires the views, builds the chips, checks the
 * applied filters (or "All" when there are none) and then sets the listeners, in that order,
 * because preselection indexes the chip list built just before it. Checking "All" unchecks every
 * other chip, and checking any other chip unchecks "All". Apply passes the ids of the checked
 * chips to the callback listener and dismisses the sheet, while Cancel only dismisses it.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.quavodor.R;
import com.quavodor.modules.test.main_test.model.data.LtsTestFilterData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class TestFilterBottomSheet extends BottomSheetDialogFragment {

    public static int allFilterItemId = 0;//To keep "All" always at fixed position
    private ProgressBar progressBar;
    private ChipGroup chipGroupFilter;
    private TextView tvApplyFilter;
    private TextView tvCancel;
    private TestFilterBottomSheetCallbackListener callbackListener;

    /**
     * Holds the chips in the same order as filterDataList, so index 0 is always the "All" chip;
     * the check listener and preselection both rely on this.
     */
    private ArrayList<Chip> chipsList = new ArrayList<>();

    private ArrayList<LtsTestFilterData> filterDataList = new ArrayList<>();

    /**
     * Caption shown on the "All" chip, padded with spaces.
     */
    private String allFilterItemCaption = " All ";

    public static TestFilterBottomSheet newInstance(Bundle bundle) {
        TestFilterBottomSheet fragment = new TestFilterBottomSheet();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setCallbackListener(TestFilterBottomSheetCallbackListener listener) {
        this.callbackListener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs once the dialog exists and dims the content behind the sheet to 80%.
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.dimAmount = 0.80f;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(windowParams);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style must be set here in onCreate, before the dialog is created, for the custom
        // bottom sheet theme to take effect.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_filter_bottom_sheet, container, false);

        progressBar = view.findViewById(R.id.progressBar);
        chipGroupFilter = view.findViewById(R.id.chipGroupFilter);
        tvApplyFilter = view.findViewById(R.id.tvApplyFilter);
        tvCancel = view.findViewById(R.id.tvCancel);
        setPeekHeight(view);
        setFilterData();
        setPreselectedFilter();
        setClickListeners();

        return view;
    }

    /**
     * Before the first layout pass the content has no measured height, so expanding the sheet and
     * setting the peek height wait for the first global layout callback.
     */
    private void setPeekHeight(View view) {
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Remove listener first so this runs only once.
                BottomSheetDialog d = (BottomSheetDialog) getDialog();
                ViewTreeObserver obs = view.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);

                FrameLayout bottomSheet = (FrameLayout) d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                // Expanding at once shows the whole chip list without the user having to drag.
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                // Peek height is the full measured height of the content
                behavior.setPeekHeight(view.getMeasuredHeight());
            }
        });
    }


    private void setClickListeners() {
        tvCancel.setOnClickListener(view -> dismiss());
        tvApplyFilter.setOnClickListener(view -> applyFilters());
    }

    /**
     * Without a listener the click does nothing and the sheet stays open. Each checked id is
     * collected once: with "All" checked the listener receives [0], and with nothing checked it
     * receives an empty list.
     */
    private void applyFilters() {
        if (callbackListener != null) {
            ArrayList<Integer> selectedFilterList = new ArrayList<>();
            for (Chip chip : chipsList) {
                if (chip.isChecked()) {
                    Log.d("Selected id,", " " + chip.getId() + " " + chip.isChecked());
                    if (!selectedFilterList.contains(chip.getId())) {
                        selectedFilterList.add(chip.getId());
                    }
                }
            }
            callbackListener.applyFilters(selectedFilterList);
            dismiss();
        }
    }


    /**
     * The filter id is used as both the view id and the tag, so applyFilters and preselection tell
     * chips apart by their id.
     */
    private Chip getChip(int filterId, String chipCaption) {
        final Chip chip = (Chip) View.inflate(getActivity(), R.layout.view_test_chipt_filter_item, null);
        chip.setId(filterId);

        chip.setTag(filterId);
        chip.setText(chipCaption);
        chip.setCheckable(true);

        chip.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            int filterId1 = (int) compoundButton.getTag();
            int id = compoundButton.getId();
            if (isChecked) {
                // Example: with chip 5 checked, checking "All" unchecks every chip and then checks
                // the first chip, "All", again, so Apply would send [0].
                if (id == allFilterItemId) {

                    //Remove other selected chips and put "All" caption at first place.
                    for (int i = 0; i < chipsList.size(); i++) {
                        chipsList.get(i).setChecked(false);
                    }
                    chipsList.get(0).setChecked(true);

                } else {
                    //Remove All chip selection......
                    for (int i = 0; i < chipsList.size(); i++) {
                        if (chipsList.get(i).getId() == 0) {
                            chipsList.get(i).setChecked(false);
                        }
                    }
                }
            }
        });
        return chip;
    }


    /**
     * Without arguments no chips are built; when arguments exist, they must contain
     * "filterDataMap".
     */
    private void setFilterData() {
        Bundle bundle = getArguments();
        if (bundle == null)
            return;

        LinkedHashMap<Integer, String> filterDataMap = (LinkedHashMap<Integer, String>) bundle.getSerializable("filterDataMap");
        //Add default "All" filter....
        LtsTestFilterData ltsTestFilterData = new LtsTestFilterData(allFilterItemId, allFilterItemCaption);
        filterDataList.add(ltsTestFilterData);
        //Add other filters......

        for (Map.Entry<Integer, String> entry : filterDataMap.entrySet()) {
            filterDataList.add(new LtsTestFilterData(entry.getKey(), entry.getValue()));
        }

        // Set chips on UI
        for (int i = 0; i < filterDataList.size(); i++) {
            LtsTestFilterData filterData = filterDataList.get(i);
            Chip chip = getChip(filterData.getFilterId(), filterData.getFilterName());
            chipGroupFilter.addView(chip);
            chipsList.add(chip);
        }

        // Once the chips exist, the Apply and Cancel buttons are shown and the progress bar is
        // hidden.
        chipGroupFilter.invalidate();
        tvApplyFilter.setVisibility(View.VISIBLE);
        tvCancel.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

    }

    private void setPreselectedFilter() {
        Bundle bundle = getArguments();
        if (bundle == null)
            return;

        ArrayList<Integer> appliedFilterList = (ArrayList<Integer>) bundle.getSerializable("appliedFilterList");
        // With no applied filters, only the "All" chip is checked.
        if (appliedFilterList == null || appliedFilterList.isEmpty()) {
            if (chipsList != null && !chipsList.isEmpty()) {
                chipsList.get(0).setChecked(true);
            }
            return;
        }

        // Pre-select applied filters...
        for (int i = 0; i < filterDataList.size(); i++) {
            Chip chip = chipsList.get(i);
            if (chip != null && appliedFilterList.contains(chip.getId())) {
                chip.setChecked(true);
            }
        }
    }

    /**
     * Receives the ids of the checked chips; it is called only from Apply.
     */
    public interface TestFilterBottomSheetCallbackListener {
        void applyFilters(ArrayList<Integer> appliedFilterList);
    }

}
