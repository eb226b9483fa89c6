/*
 * Holds purchase settings on an AppData subclass: a chapter-purchase product id that stays -1
 * until set, and a map from grade id to its subject ids that starts empty. The getter returns the
 * live map, so changes made through it change this config.
 */
package com.quavodor.modules.purchase.model.data;

import com.quavodor.application.model.data.AppData;

import java.util.ArrayList;
import java.util.HashMap;

public class PurchaseConfig extends AppData {

    public static final String MICRO_PAY_CONFIG = "microPayConfig";

    private int chapterPurchaseProductId = -1;
    private HashMap<Integer, ArrayList<Integer>> gradeIdSubjectIdMap = new HashMap<>();

    public int getChapterPurchaseProductId() {
        return chapterPurchaseProductId;
    }

    public void setChapterPurchaseProductId(int chapterPurchaseProductId) {
        this.chapterPurchaseProductId = chapterPurchaseProductId;
    }

    public HashMap<Integer, ArrayList<Integer>> getGradeIdSubjectIdMap() {
        return gradeIdSubjectIdMap;
    }

    public void setGradeIdSubjectIdMap(HashMap<Integer, ArrayList<Integer>> gradeIdSubjectIdMap) {
        this.gradeIdSubjectIdMap = gradeIdSubjectIdMap;
    }
}
