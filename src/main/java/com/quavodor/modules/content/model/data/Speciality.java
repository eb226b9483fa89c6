/*
 * Subject-detail item that wraps a list of SpecialityData and always reports item type 4 and flow
 * 0 through the SubjectDetailItem interface.
 */
package com.quavodor.modules.content.model.data;

import java.util.ArrayList;

public class Speciality implements SubjectDetailItem{

    private ArrayList<SpecialityData> specialityDataArrayList;

    /**
     * Starts with an empty list, so getSpecialityDataArrayList stays non-null unless
     * setSpecialityDataArrayList is passed null.
     */
    public Speciality() {
        specialityDataArrayList = new ArrayList<SpecialityData>();
    }

    public ArrayList<SpecialityData> getSpecialityDataArrayList() {
        return specialityDataArrayList;
    }

    public void setSpecialityDataArrayList(ArrayList<SpecialityData> specialityDataArrayList) {
        this.specialityDataArrayList = specialityDataArrayList;
    }

    private int itemType;

    @Override
    public int getSubjectDetailItemType() {
        return 4;
    }

    @Override
    public int getSubjectDetailItemFlow() {
        return 0;
    }
}
