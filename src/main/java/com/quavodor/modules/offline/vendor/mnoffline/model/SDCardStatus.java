package com.quavodor.modules.offline.vendor.mnoffline.model;

/**
 * Plain int codes 0 to 8, one for each card activation and binding state.
 */
public class SDCardStatus {
    /**
     * SD Card Not Activated : 0
     */
    public final static int NOT_ACTIVATED = 0;

    //SD Card Activated Not Bind To Profile : 1
    public final static int ACTIVATED_NOT_BINDED = 1;

    //Activated & SD Card Binded On This Device : 2
    public final static int BINDED_ON_THIS_DEVICE = 2;

    //Binded On Other Device : 3
    public final static int BINDED_ON_OTHER_DEVICE = 3;

    /**
     * Product Expired : 4
     */
    public final static int PRODUCT_EXPIRED = 4;

    //Profile Course And SD Card Course Different :5
    public final static int NOT_ACTIVATED_PROFILE_COURSE_SD_COURSE_DIFFERENT = 5;

    /**
     * Activated & Binded, Profile Course And SD Card Course Different : 6
     */
    public final static int ACTIVATED_BINDED_PROFILE_COURSE_SD_COURSE_DIFFERENT = 6;

    //Insert SD Card 1 : 7
    public final static int NOT_ACTIVATED_INSERT_SDCARD_1 = 7;

    //This SD Card Activated with Different User : 8
    public static final int REGISTERED_USER_DIFFERENT_FROM_CURRENT_USER = 8;
}
