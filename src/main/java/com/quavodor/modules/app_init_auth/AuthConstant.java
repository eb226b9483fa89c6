/*
 * Shared static lookup data for onboarding: board and grade ID constants, plus maps from IDs to
 * resources. Only boardColorMap is filled here, for the default and CBSE boards.
 */
package com.quavodor.modules.app_init_auth;

import com.quavodor.R;

import java.util.HashMap;

public class AuthConstant {

    public static String BOARD_NAME = "CBSE";

    /**
     * Keyed by BOARD_ID values and holding color resource IDs.
     */
    public static HashMap<Integer, Integer> boardColorMap = new HashMap<>();
    static {
        boardColorMap.put(BOARD_ID.DEFAULT, R.color.defaultBoard);
        boardColorMap.put(BOARD_ID.CBSE, R.color.cbse);
    }

    public static HashMap<Integer, Integer> boardIconMap = new HashMap<>();

    public static HashMap<Integer, Integer> gradeColorMap = new HashMap<>();

    public interface GRADE_ID {
        int DEFAULT = 0;
        int I = 1;
        int II = 2;
        int III = 3;
        int IV = 4;
        int V = 5;
        int VI = 6;
        int VII = 7;
        int VIII = 8;
        int IX = 9;

        int X = 10;
        /**
         * Grade IDs are not in grade order: XII_SCIENCE is 12 while XI_COMMERCE is 13.
         */
        int XI_SCIENCE = 11;
        int XI_COMMERCE = 13;
        int XI_HUMANITIES = 14;
        int XII_SCIENCE = 12;
        int XII_COMMERCE = 15;
        int XII_HUMANITIES = 16;
        int XII_PASS = 17;
    }

    public interface BOARD_ID {
        int DEFAULT = 0;
        int CBSE = 1;
        int PG_PLUS = 45;
    }
}
