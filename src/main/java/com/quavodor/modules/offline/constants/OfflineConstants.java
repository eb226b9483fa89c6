/*
 * Offline module constants kept in nested interfaces. They hold user-facing messages for SD card
 * registration, unregistration and activation, a request tag, and miscellaneous values such as a
 * list of user ids and the battery threshold.
 */
package com.quavodor.modules.offline.constants;

public class OfflineConstants {

    public interface Messages {

        public static final String STR_UNBIND_CONFIRM_TITLE = "Change Device";
        /**
         * Shown before unregistering; it warns that saved data is lost.
         */
        public static final String STR_UNBIND_TEXT = "SD Card will be unregistered from this device. After this operation you will loose all saved data. Do you want to continue?";
        public static final String STR_UNBIND_SUCCESS_TEXT = "Unregister successful";

        public static final String STR_SD_CARD_NOT_REGISTERED_HEADER = "SD Card not Registered";
        public static final String STR_SD_CARD_NOT_REGISTERED_CONTENT = "Proceed with Registration?";

        public static final String STR_SD_CARD_REGISTER_SUCCESS_HEADER = "SD Card successfully Registered";
        public static final String STR_SD_CARD_REGISTER_ERROR_HEADER = "Error in SD Card registration";

        public static final String STR_SD_CARD_GRADE_MISMATCH = "SD card inserted is of another class. Please change your class from 'Edit Profile' section to access the content.";
        public static final String STR_ACTIVATION_ERROR_HEADER = "Activation Error";
        public static final String STR_ACTIVATION_INSERT_A1 = "SD Card course not activated, please insert SD Card A1 to activate";
        public static final String STR_REGISTERED_USER_DIFFERENT_FROM_CURRENT_USER = "Please login with registered offline user's account to use SD Card";
    }

    public interface RequestTagConstants {

        /**
         * Tag that identifies the unregister request.
         */
        public static final String UNBIND = "UNBIND";
    }

    public interface Other {

        public static final String[] debugUserIds = {"61220241","60771541","26291195", "61274675"};
        /**
         * A battery percentage: SDCardActivationActivity blocks activation when the reported
         * capacity is below this value.
         */
        public static final int MIN_BATTERY_LEVEL = 2;
    }
}
