/*
 * Holds shared constants in three groups: string request tags, item type codes 0 to 3 for a batch
 * schedule list, and live class category codes that start at 30.
 */
package com.quavodor.modules.live_classes.constants;

public class LiveClassConstants {

    public interface RequestTagConstants{
        String GET_CHAPTER_IMAGE_URL = "GET_CHAPTER_IMAGE_URL";
        String ASSIGN_SELECTED_BATCH = "ASSIGN_SELECTED_BATCH";
        String GET_ALL_POSSIBLE_BATCHES_WITH_OUT_ATT = "GET_ALL_POSSIBLE_BATCHES_WITH_OUT_ATT";
        String GET_ALL_POSSIBLE_BATCHES_WITH_ATT = "GET_ALL_POSSIBLE_BATCHES_WITH_ATT";
        String GET_BATCH_SCHEDULE_BY_BATCH_ID = "GET_BATCH_SCHEDULE_BY_BATCH_ID";
        String GET_PROFESSORS_DETAIL = "GET_PROFESSORS_DETAIL";
        String GET_PAID_LIVE_CLASSES = "GET_PAID_LIVE_CLASSES";
    }

    //Type
    public interface BATCH_SCHEDULE_ITEM{
        int HEADER = 0;
        int BATCH_CARD = 1;
        int HELPLINE_CARD = 2;
        int NO_BATCH_MESSAGE = 3;
    }


    //CategoryType
    public interface LIVE_CLASS_CATEGORY{
        int ALL_CLASS = 30;
        /**
         * The categories are offsets from ALL_CLASS, so UPCOMING_CLASS is 31 and PAST_CLASS is 32.
         * Changing ALL_CLASS shifts both.
         */
        int UPCOMING_CLASS = ALL_CLASS + 1;
        int PAST_CLASS = ALL_CLASS + 2;
    }
}
