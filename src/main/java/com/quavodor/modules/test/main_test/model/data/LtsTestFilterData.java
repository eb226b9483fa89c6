package com.quavodor.modules.test.main_test.model.data;

import com.quavodor.application.model.data.AppData;

/**
 * One exam-name filter chip of the live-test listing: the id doubles as the chip id, and id 0 is
 * the "All" chip.
 */
public class LtsTestFilterData extends AppData {

    private int filterId;
    private String filterName;

    public LtsTestFilterData(int filterId, String filterName) {
        this.filterId = filterId;
        this.filterName = filterName;
    }

    public int getFilterId() {
        return filterId;
    }

    public String getFilterName() {
        return filterName;
    }
}
