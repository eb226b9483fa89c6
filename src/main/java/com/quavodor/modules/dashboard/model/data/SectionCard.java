/*
 * Generic AppData holder for a list of section items. It starts with an empty ArrayList, and the
 * setter swaps in the caller's list reference.
 */
package com.quavodor.modules.dashboard.model.data;

import com.quavodor.application.model.data.AppData;

import java.util.ArrayList;
import java.util.List;

public class SectionCard<T> extends AppData {

    private List<T> sectionItems;

    public SectionCard() {
        sectionItems = new ArrayList<>();
    }

    public List<T> getSectionItems() {
        return sectionItems;
    }

    public void setSectionItems(List<T> sectionItems) {
        this.sectionItems = sectionItems;
    }
}
