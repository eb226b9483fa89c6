/*
 * Resolves which SD card number holds a textbook. It looks first in the sdcards table by textbook
 * and chapter, then falls back to con_course_subject_textbook_map by textbook alone.
 */
package com.quavodor.modules.offline.vendor.mnoffline.model;

import android.content.Context;

import org.json.JSONArray;

public class CourseSubjectTextbookMapModel extends Model {
    public CourseSubjectTextbookMapModel(Context applicationContext) {
        super(applicationContext);
    }

    public int getCardNumber(int textbookId, int chapterId) {
        JSONArray access = new JSONArray();
        // -1 remains the result when both lookups find nothing or throw; a matching row without an
        // sdCard value yields 0.
        int sdCardId = -1;
        try {
            String where = " `textbookId` = '" + textbookId + "' AND `chapterId`=" + chapterId;
            access = sqlite.fetchObject("`sdcards`", null, where);
            if (access.length() > 0) {
                sdCardId = access.getJSONObject(0).optInt("sdCard", 0);
            }
            // A missing or non-positive card from the chapter-level lookup triggers the
            // textbook-level fallback.
            if (sdCardId <= 0) {
                where = " `textbookId` = '" + textbookId + "'";
                access = sqlite.fetchObject("`con_course_subject_textbook_map`", null, where);
                if (access.length() > 0) {
                    sdCardId = access.getJSONObject(0).optInt("sdCard", 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sdCardId;
    }
}
