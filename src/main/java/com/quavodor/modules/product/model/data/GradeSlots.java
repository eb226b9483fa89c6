package com.quavodor.modules.product.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;

/**
 * A grade the user's paid access is valid for, with its validity window in epoch milliseconds.
 * startDate and endDate are -1 when the order names no window (always valid).
 */
@DatabaseTable(tableName = "GradeSlots")
public class GradeSlots extends AppData {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int gradeId;

    @DatabaseField
    private long startDate;

    @DatabaseField
    private long endDate;

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }
}
