/*
 * Wraps a single exam type id with a getter and setter; a new instance holds 0 until one is set.
 */
package com.quavodor.modules.test.main_test.model.data;

import com.quavodor.application.model.data.AppData;

public class TestExamTypeData extends AppData {
    private int examNameTypeId;

    public int getExamNameTypeId() {
        return examNameTypeId;
    }

    public void setExamNameTypeId(int examNameTypeId) {
        this.examNameTypeId = examNameTypeId;
    }
}
