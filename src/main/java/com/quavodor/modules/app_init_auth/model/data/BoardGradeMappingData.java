package com.quavodor.modules.app_init_auth.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One board-to-grade pair: a row says the board with boardId offers the grade with gradeId.
 */
@DatabaseTable(tableName = "board_grade_mapping")
public class BoardGradeMappingData {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int boardId;

    @DatabaseField
    private int gradeId;

    public BoardGradeMappingData() {
    }

    public int getBoardId() {
        return boardId;
    }

    public void setBoardId(int boardId) {
        this.boardId = boardId;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }
}
