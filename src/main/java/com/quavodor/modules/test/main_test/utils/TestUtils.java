/*
 * Static helpers that turn test data into display text and access decisions. They format dates and
 * percentages and choose captions and labels from type codes. Two helpers compare a test's start
 * and end times, read through AppUtils, against ServerTimerHelper's current time rather than the
 * device clock. They keep no state, so they can be called in any order.
 */
package com.quavodor.modules.test.main_test.utils;

import android.text.TextUtils;

import com.quavodor.application.controller.ServerTimerHelper;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class TestUtils {

    /**
     * The Calendar and SimpleDateFormat here both use the device's default time zone and locale,
     * so the same millis can show differently on other devices.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    public static CharSequence getFormattedDate(String dateInRawFormat) {
        String testDate = "";
        String[] monthArray = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        // Input is expected as year-month-day parts split on dashes; a non-numeric part is caught
        // below and leaves the empty string as the result.
        String[] dateArray = dateInRawFormat.split("-");
        try {
            int year = Integer.valueOf(dateArray[0]);
            int month = Integer.valueOf(dateArray[1]);
            int day = Integer.valueOf(dateArray[2]);

            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH) + 1;
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

            if (year == currentYear && month == currentMonth && day == currentDay) {
                testDate = "Today";
            } else {
                // The day part is kept as written, including any leading zero, and year%2000
                // shortens the year, so 2024 becomes 24.
                testDate = dateArray[2] + " " + monthArray[month-1] + " " + year%2000;
            }
        } catch (NumberFormatException exception) {
            exception.printStackTrace();
        }
        return testDate;
    }

    public static String formatUpToOneDecimalPlace(float percentage) {
        DecimalFormat decim = new DecimalFormat("#0.0");
        String returnValue=decim.format(percentage);
        if(returnValue.endsWith(".0")){
            // Turns 12.0f, formatted as "12.0", into "12", while 12.34f stays "12.3"; replace acts
            // on every ".0" in the string, not only the trailing one.
            returnValue=returnValue.replace(".0","");
        }
        return returnValue;
    }

    public static String getTestViewCaption(String testType, TestListingData testDetailData) {
        List<AttemptHistoryData> attemptDataList = testDetailData.getAttemptsList();
        // For type "1" the first attempt in the list decides: status 1 gives "Resume", any other
        // status gives "View Report".
        if (testType.equals("1")) {
            if (attemptDataList == null || attemptDataList.size() == 0) {
                // not attempted yet
                return "Take Test";
            } else {
                if (attemptDataList.get(0).getStatus() != 1) {
                    // completed
                    return "View Report";
                } else {
                    // inprogress
                    return "Resume";
                }
            }

        } else {
            // Every type other than "1" only tells apart no attempts from some attempts.
            if (attemptDataList == null || attemptDataList.size() == 0) {
                // not attempted yet
                return "Take Test";
            } else {
                return "View Solution";
            }
        }
    }

    public static String getTestTypeLabel(String testType) {
        // Any code other than "1" or "2" gets an empty label, including "3".
        if (testType.equals("2")) {
            return "Written";
        } else if (testType.equals("1")) {
            return "MCQ";
        } else if (testType.equals("3")) {

        }
        return "";
    }


    // For feature "2" the report opens only once the test has ended
    public static boolean canNavigateToReportScreen(String testEndDateTime, String passedTestFeature) {
        // An end time that is empty, blank or the literal "null", or any feature other than "2",
        // allows navigation at once.
        if (!TextUtils.isEmpty(testEndDateTime) && !testEndDateTime.equalsIgnoreCase("null")
                && !testEndDateTime.trim().equals("") && !TextUtils.isEmpty(passedTestFeature)
                && passedTestFeature.equalsIgnoreCase("2")) {
            long testEndingTimeMillis = AppUtils.convert_yyyyMMdd_HHMMSS_IntoMillis(testEndDateTime);
            long currentTimeMillis = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
            // The comparison is inclusive, so the report opens at the exact end millisecond.
            if(currentTimeMillis>=testEndingTimeMillis){
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    public static boolean getTestValidityStatus(TestListingData testDetailData){
        String testStartDateTime=testDetailData.getTestStartDate();
        String testEndDateTime=testDetailData.getTestEndDate();
        // If either time is missing, blank or the literal "null", the test counts as not valid.
        if (!TextUtils.isEmpty(testStartDateTime) && !testStartDateTime.equalsIgnoreCase("null")
                && !testStartDateTime.trim().equals("")&&!TextUtils.isEmpty(testEndDateTime) &&
                !testEndDateTime.equalsIgnoreCase("null") && !testEndDateTime.trim().equals("")) {
            long testStartingTimeMillis = AppUtils.convert_yyyyMMdd_HHMMSS_IntoMillis(testStartDateTime);
            long testEndingTimeMillis = AppUtils.convert_yyyyMMdd_HHMMSS_IntoMillis(testEndDateTime);
            long currentTimeMillis = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
            // Both bounds are inclusive, so the exact start and end instants count as valid.
            if(currentTimeMillis>=testStartingTimeMillis && currentTimeMillis<=testEndingTimeMillis){
                return true;
            }
        }
        return false;
    }

}
