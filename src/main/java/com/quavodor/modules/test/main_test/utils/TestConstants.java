/*
 * Collects the constants shared by the test module: API endpoint URLs, feature and category ids,
 * question and status codes, bundle keys, request tags and captions. They are grouped into nested
 * interfaces whose fields are implicitly public static final. Many URL constants end in "=" or "?"
 * so callers append an id or a query string. getTestFeatureName is the only method and maps a
 * feature id string to a readable name. Three callback interfaces declare methods that take
 * TestListingData or return lists of TestQuestionData.
 */
package com.quavodor.modules.test.main_test.utils;

import com.quavodor.application.constants.CommonConstants;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;

import java.util.ArrayList;
import java.util.List;

public class TestConstants {

    public static final String GET_QUESTIONS_FOR_BOARD_PAPER = "get_questions_for_BOARD_PAPER";
    /**
     * Built on MN_DOMAIN_NAME rather than TEST_API_SERVER; it ends in "filters[sloId]=" so the
     * caller appends the id, e.g. id 42 gives ...filters[sloId]=42.
     */
    public static final String GET_QUESTIONS_BY_SLOID = CommonConstants.MN_DOMAIN_NAME+"/contentapi/v2/questions/?filters[sloId]=";

    /**
     * Codes are strings, so compare them with equals rather than ==.
     */
    public interface TEST_TYPE {
        String MCQ = "1";
        String WRITTEN = "2";
        String BOTH = "3";
    }

    /**
     * Constants ending in "=" expect an id appended, those ending in "?" expect query parameters
     * appended, and those ending in "/" expect a path segment.
     */
    public interface ApiUrlConstants {
        String TEST_API_SERVER = CommonConstants.TEST_API_SERVER;

        /**
         * Holds the same string as GET_ACTIVE_TEST_LISTS; any difference between the two requests
         * comes from what the caller appends after "?".
         */
        String GET_TEST_LISTS = TEST_API_SERVER+"/contentapi/v2/tests?";

        /**
         * Same string as MN_TEST_STATS below.
         */
        String GET_TEST_STATS = TEST_API_SERVER + "/contentapi/v2/tests?stats=true";

        String GET_ACTIVE_TEST_LISTS = TEST_API_SERVER+"/contentapi/v2/tests?";

        /**
         * The projection limits the response to id, name, instructions, duration, question count
         * and marks; the testStcMapId is appended after the final "=".
         */
        String GET_TEST_INSTRUCTIONS = TEST_API_SERVER + "/contentapi/v2/tests/?projection=id,name,instructions,duration,noOfQuestions,marks&filters[testStcMapId]=";

        String START_TEST = TEST_API_SERVER + "/contentapi/v2/tests?stats=true&entity=start_test";

        /**
         * Has no query string, so any parameters the caller adds must start with "?".
         */
        String GET_TEST_QUESTIONS = TEST_API_SERVER +  "/contentapi/v2/questions";

        /**
         * The test user id is appended after filters[test_user_id]=, and filters[hasTg]=true is
         * already set.
         */
        String GET_TG_QUESTIONS = TEST_API_SERVER +  "/contentapi/v2/questions?filters[hasTg]=true&filters[test_user_id]=";

        String GET_BOARD_PAPER_TEST_QUESTIONS = TEST_API_SERVER + "/contentapi/v2/questions?filters[testStcMapId]=";

        String SAVE_QUESTION_RESPONSE = TEST_API_SERVER + "/contentapi/v2/tests?stats=true&entity=question_response";

        String SAVE_TG_QUESTION_RESPONSE = TEST_API_SERVER + "/contentapi/v2/tests?stats=true&entity=save_test_gen_question";

        String POST_TEST_QUESTIONS_TO_SERVER = TEST_API_SERVER + "/contentapi/v2/questions/_save_entrance_user_response";

        String API_TIME_TAKEN_REPORT = TEST_API_SERVER + "/time_wise_report/";

        String GET_TOPIC_REPORT = TEST_API_SERVER + "/topic_wise_report/";
        /**
         * The video id is appended after filters[video_id]=.
         */
        String VIDEO_API_URL=TEST_API_SERVER+"/contentapi/v2/study_material?entity=fat_video&filters[video_id]=";
        String GET_SYLLABUS      = TEST_API_SERVER + "/contentapi/v2/tests?types=syllabus&filters[testStcMapId]=";

        String FINISH_MCQ_TEST_REQUEST         = TEST_API_SERVER  + "/contentapi/v2/tests?stats=true&entity=finish_mcq_test_response";
        String FINISH_DESCRIPTIVE_TEST_REQUEST = TEST_API_SERVER  + "/contentapi/v2/tests?stats=true&entity=finish_descriptive_test_response";
        String FINISH_TG_TEST                  = TEST_API_SERVER  + "/contentapi/v2/tests?stats=true&entity=finish_test_gen_question";
        String GET_TG_INSTRUCTIONS             = TEST_API_SERVER  + "/contentapi/v2/tests?entity=create_tg";
        /**
         * Like GET_TG_QUESTIONS, it sets filters[hasTg]=true and expects the test user id
         * appended.
         */
        String TG_TEST_REPORT                  = TEST_API_SERVER  + "/contentapi/v2/tests?stats=true&filters[hasTg]=true&filters[test_user_id]=";
        String MN_TEST_STATS                  = TEST_API_SERVER  + "/contentapi/v2/tests?stats=true";
        String SYNC_QUESTION_TIME_TAKEN        = TEST_API_SERVER  + "/contentapi/v2/tests?stats=true&entity=timer_update";
        String GET_TEST_FILTERS                = TEST_API_SERVER  + "/testengineapi/v1/examtype";
    }

    /**
     * Feature ids as strings; ACTIVE_TEST and LIVE_TEST share "2", and PREVIOUS_YEAR_PAPERS and
     * SOLVED_PAPERS share "3", so comparisons by value treat each pair as one feature.
     */
    public interface TestFeature {
        String ACTIVE_TEST = "2";
        String CHAPTER_TEST = "1";
        String PREVIOUS_YEAR_PAPERS = "3";
        String LIVE_TEST = "2";
        String PRACTICE_TEST = "8";
        String MOCK_TEST = "25";
        String BOARD_PAPER_TEST = "4";
        String AITS = "17";
        String DAILY_PRACTICE_TEST = "22";
        String PRE_BOARD = "10";
        String SAMPLE_PAPERS = "5";
        String CLASS_TEST = "9";
        String SOLVED_PAPERS = "3";
        /**
         * One comma-joined string, equal to neither "3" nor "5" on its own.
         */
        String MODEL_TEST = "3,5";
        String SLO_TEST="12";
        String FORTNIGHTLY_TEST = "24";
        String AIATS_TEST = "23";
    }

    /**
     * The switch matches by String.equals; a null id throws NullPointerException, and ids with no
     * case, such as AITS "17", return the empty string.
     */
    public static String getTestFeatureName(String testFeatureId) {
        String featureName = "";
        switch (testFeatureId) {
            case TestFeature.CHAPTER_TEST: {
                featureName = "CHAPTER_TEST";
                break;
            }
            // Only one case can use "2", so an ACTIVE_TEST id also comes back as "LIVE_TEST".
            case TestFeature.LIVE_TEST: {
                featureName = "LIVE_TEST";
                break;
            }
            // Likewise a SOLVED_PAPERS id "3" comes back as "PREVIOUS_YEAR_PAPERS".
            case TestFeature.PREVIOUS_YEAR_PAPERS: {
                featureName = "PREVIOUS_YEAR_PAPERS";
                break;
            }
            case TestFeature.PRACTICE_TEST: {
                featureName = "PRACTICE_TEST";
                break;
            }
            case TestFeature.MOCK_TEST: {
                featureName = "MOCK_TEST";
                break;
            }
            case TestFeature.BOARD_PAPER_TEST: {
                featureName = "BOARD_PAPER_TEST";
                break;
            }
            case TestFeature.DAILY_PRACTICE_TEST: {
                featureName = "DAILY_PRACTICE_TEST";
                break;
            }
            case TestFeature.PRE_BOARD: {
                featureName = "PRE_BOARD";
                break;
            }
            case TestFeature.SAMPLE_PAPERS: {
                featureName = "SAMPLE_PAPERS";
                break;
            }
            case TestFeature.CLASS_TEST: {
                featureName = "CLASS_TEST";
                break;
            }
            // Matches only the exact string "3,5"; an input of "3" or "5" hits
            // PREVIOUS_YEAR_PAPERS or SAMPLE_PAPERS instead.
            case TestFeature.MODEL_TEST: {
                featureName = "MODEL_TEST";
                break;
            }
            case TestFeature.SLO_TEST: {
                featureName = "SLO_TEST";
                break;
            }
            case TestFeature.AIATS_TEST: {
                featureName = "AIATS_TEST";
                break;
            }
            case TestFeature.FORTNIGHTLY_TEST: {
                featureName = "FORTNIGHTLY_TEST";
                break;
            }
        }
        return featureName;
    }

    /**
     * Request codes for startActivityForResult, numbered 1000 to 1005; each must stay distinct
     * from the others and from any other code used by the same activity.
     */
    public interface REQUEST_CODE {
        int OPEN_TEST_LAUNCHER_SCREEN_REQUEST_CODE = 1000;
        int OPENT_REPORT_SCREEN_REQUEST_CODE = 1001;
        int TEST_INSTRUCTION_SCREEN_REQUEST_CODE = 1002;
        int TEST_QUESTION_SCREEN_REQUEST_CODE = 1003;
        int TEST_NEET_QUESTION_PRACTICE_SCREEN_REQUEST_CODE = 1004;
        int OPEN_VIEW_SOLUTION_SCREEN_REQUEST_CODE = 1005;
    }

    public interface TestMessages {
        /**
         * Ends with a newline so text appended after it starts on a new line.
         */
        String VIEW_REPORT = "Reports will be available after\n";
    }

    public interface TestActionButtonCaptions {
        String TAKE_TEST = "Take Test";
        String MCQ = "MCQ";
        String WRITTEN = "Written";
        String RESUME = "Resume";
        String VIEW_REPORT = "View Report";
        String RE_TAKE_TEST = "Re-take";
        String VIEW_SOLUTIONS = "View Solution";
        String SYLLABUS = "Syllabus";
    }

    public interface TestNavigationScreen {
        String TEST_INSTRUCTION_BOARD_PAPER_SOLUTIONS = "Test Instruction Board Paper Solutions";
        String TEST_INSTRUCTION = "TestInstruction";
        String TEST_QUESTION_ACTIVITY = "Test Question Activity ";
        String NEET_TEST_PRACTICE = "Neet Test Practice";
        String TAKE_TEST = "Take Test";
        String VIEW_REPORT = "View Report";
        String VIEW_SOLUTIONS = "View Solution";
        String NAVIGATION_BACK = "NAVIGATION_BACK";
    }

    /**
     * Keys for Intent extras and Bundles; sender and receiver must use the same constant, since a
     * mismatched key reads back as null or a default.
     */
    public interface BundleKey {
        String PASSED_QUESTION_DATA_LIST = "passedQuestionDataList";
        String PASSED_QUESTION_DATA = "questionData";
        String PASSED_QUESTION_ID = "questionId";
        String PASSED_INSTRUCTION_DATA = "passedInstructionData";
        String TEST_MARKS = "TEST_MARKS";
        String TOTAL_QUESTIONS = "TOTAL_QUESTIONS";
        String TEST_START_DATE = "TEST_START_DATE";
        String TEST_END_DATE = "TEST_END_DATE";
        String TEST_IS_PAUSE = "IS_PAUSE";
        String PASSED_TEST_CATEGORY = "testCategory";
        String TEST_FEATURE = "testFeature";
        String TEST_STC_MAP_ID = "testStcMapId";
        String TEST_DURATION = "testDuration";
        String TEST_ID = "testId";
        String TEST_TYPE = "testType";
        String TEST_SCREEN_NAVIGATION = "testScreenNavigation";
        String TEST_USER_ID = "testUserId";
        String TEST_EXPIRATION_ID = "TestExpirationId";
        String PASSED_TEST_NAME = "passedTestName";
        String PASSED_BUNDLE = "passedBundle";
    }

    /**
     * Question type codes run 1 to 8 with no gaps.
     */
    public interface QUESTION_TYPE {
        int MCQ_SINGLE_SELECT = 1;
        int MCQ_MULTIPLE_SELECT = 2;
        int Q_TYPE_0_9_CHOICE_1ST_PLACE = 3;
        int MATRIX_MATCH = 4;
        int Q_TYPE_DESCRIPTIVE = 5;
        int Q_TYPE_INPUT_TYPE_KEYBOARD = 6;
        int Q_TYPE_0_9_CHOICE_10TH_PLACE = 7;
        int WRITTEN_TYPE = 8;
    }

    /**
     * Per-question status codes 0 to 6; NOT_SEEN is 0, which is also the default value of an unset
     * int field.
     */
    public interface QUESTION_ATTEMPT_STATUS {
        int NOT_SEEN = 0;
        int ATTEMPTED = 1;
        int NOT_ATTEMPTED = 2;
        int ATTEMPTED_AND_MARKED = 3;
        int NOT_ATTEMPTED_AND_MARKED = 4;
        int NOT_CONSIDERED_FOR_EVALUATION = 5;
        int ATTEMPTED_QUESTIONS_WITH_MAX_QS_ATTEMPTABLE = 6;
    }

    public interface TEST_STATUS {
        int ACTIVE = 1;
        int UPCOMING = 2;
        int MISSED = 3;
        int COMPLETED = 4;
    }

    /**
     * VIEW_REPORT and RE_TAKE both equal 3, so code cannot tell these two states apart by value.
     */
    public interface TEST_STATE_STATUS {
        int TAKE_TEST = 1;
        int RESUME = 2;
        int VIEW_REPORT = 3;
        int RE_TAKE = 3;
    }

    /**
     * Ids are not in declaration order but cover 0 to 17, each exactly once;
     * CONST_BOARD_PAPER_SOLUTION is 0, the same as an unset int.
     */
    public interface TEST_CATEGORY {
        int CHAPTER_TEST = 1;
        int LIVE_TEST_SERIES = 2;
        int COURSE_LEVEL_LIVE_TEST_SERIES = 3;
        int CONST_TEST_ONLINE_TUITION = 8;
        int CONST_MODEL_TEST = 4;
        int CONST_BOARD_PAPER_SOLUTION = 0;
        int COURSE_LEVEL_SAMPLE_PAPERS = 7;
        int SAMPLE_PAPERS = 6;
        int COURSE_LEVEL_PAST_YEAR_PAPERS = 17;
        int PAST_YEAR_PAPERS = 16;
        int TEST_GENERATOR = 5;
        int DAILY_DOSE_TESTS = 11;
        int TEST_PREP_TESTS = 9;
        int OLYMPIAD_TESTS = 10;
        int PLANNER_TESTS = 14;
        int PRE_BOARD_TESTS = 13;
        int CLASS_TESTS = 12;
        int ACTIVE_TESTS = 15;
    }

    /**
     * SYNCED is 1 and NOT_SYNCED is -1, so 0 matches neither.
     */
    public interface QuestionSyncStatus {
        int SYNCED = 1;
        int NOT_SYNCED = -1;
    }

    /**
     * Exam ids are sparse: 5 to 8 are unused here, BOARD_PAPER is 9 and NEET is 10.
     */
    public interface ExamNameIds {
        int JEE = 1;
        int AIPMT = 2;
        int AIEEE = 3;
        int AIIMS = 4;
        int NEET = 10;
        int BOARD_PAPER = 9;
    }

    /**
     * Card type codes 1 to 3 for listing rows.
     */
    public interface ChapterTestListingCardsType {
        int NEET_PRACTICE_QUESTION_CARD = 1;
        int TEST_CARD = 2;
        int TEST_LEVEL_CAPTION = 3;
    }

    /**
     * Every tag value here is distinct; GET_TEST_INSTRUCTIONS exists both here and in
     * ApiUrlConstants with different values, so qualify it with the interface name.
     */
    public interface RequestTagConstants {
        String GET_TEST_LIST_TAG = "get_test_list_tag";
        String GET_ACTIVE_TEST_LIST_TAG = "get_active_test_list_tag";
        String GET_TEST_INSTRUCTIONS = "request_tag_get_test_instructions";
        String GET_TG_TEST_INSTRUCTIONS = "request_tag_get_tg_test_instructions";
        String REQUEST_TAG_START_TEST = "request_tag_start_test";
        String REQUEST_TAG_GET_QUESTIONS = "request_tag_get_questions";
        String REQUEST_TAG_GET_EXAM_TYPE = "request_tag_get_exam_type";
        String REQUEST_TAG_GET_PRE_YEAR_QUESTIONS = "REQUEST_TAG_GET_PRE_YEAR_QUESTIONS";
        String SYNC_QUESTION_TIME_TAKEN = "SYNC_QUESTION_TIME_TAKEN";
        String REQUEST_TAG_POST_QUESTION_DATA_TO_SERVER = "REQUEST_TAG_POST_QUESTION_DATA_TO_SERVER";
        String REQUEST_TAG_POST_TEST_QUESTIONS_STATUS_TO_SERVER = "request_tag_post_test_questions_status_to_server";
        String REQUEST_TAG_PAUSE_TEST = "request_tag_pause_test";
        String REQUEST_TAG_END_TEST = "request_tag_end_test";
        String REQUEST_TAG_FINISH_MCQ_TEST = "request_tag_finish_mcq_test";
        String REQUEST_TAG_FINISH_DESCRIPTIVE_TEST = "request_tag_finish_descriptive_test";
        String REQUEST_TAG_GET_TIMEREPORT = "REQUEST_TAG_GET_TIMEREPORT";
        String GET_TEST_SYLLABUS_TAG = "get_test_syllabus_tag";
        String TOPIC_WISE_REPORT_TAG = "TOPIC_WISE_REPORT_TAG";
        String REQUEST_TAG_GET_ATTEMPT_HISTORY = "get_attempt_history";
        String GET_TEST_STATS_TAG = "get_test_stats_tag";
        String REQUEST_TAG_GET_SINGLE_O_TEST_STATS = "request_tag_get_single_o_test_stats";
        String REQUEST_TAG_GET_SIMILAR_QUESTIONS = "request_tag_get_similar_questions";
        String GET_VIDEOS_REQ_TAG = "get_videos_req_tag";
        String GET_BOARD_PAPER_DATA = "board_paper_data";
        String GET_TEST_STATS_LTS_TAG = "get_test_stats_lts_tag";
        String REQUEST_TAG_GET_NEET_QUESTIONS = "request_tag_get_neet_questions";
    }

    /**
     * Implementers supply NEET question lists: all questions plus the correct, attempted and
     * unattempted subsets, each as an ArrayList of TestQuestionData.
     */
    public interface NeetDataCallbackListener {
        void openNeetTestPracticeActivity(String testId);

        ArrayList<TestQuestionData> getNeetCorrectQuestionsList();

        ArrayList<TestQuestionData> getNeetAllQuestionDataArrayList();

        ArrayList<TestQuestionData> getNeetAllUnAttemptedQuestionsList();

        ArrayList<TestQuestionData> getNeetAllAttemptedQuestionsList();
    }

    /**
     * TestBtnActionCallbackListener below reuses these method names with an extra refSource
     * argument, plus the attempt history list for reports, so a class implementing both gets
     * overloads rather than clashes.
     */
    public interface TestActionBtnCallbackListener {
        void startTest(TestListingData testListingData);

        void openTestReportScreen(TestListingData testListingData);

        void openViewSolutionsScreen(TestListingData testListingData);
    }

    public interface TestBtnActionCallbackListener {
        void startTest(TestListingData testListingData, String refSource);

        void openTestReportScreen(TestListingData testListingData, List<AttemptHistoryData> attemptHistoryDataList, String refSource);

        void openViewSolutionsScreen(TestListingData testListingData, String refSource);
    }

    /**
     * Event codes run 1 to 18 with no gaps; FINISH, FINISH_TIMER, FINISH_YES and FINISH_NO are the
     * separate codes 11 to 14.
     */
    public interface UserEvents {
        int PROCEED = 1;
        int START_TEST = 2;
        int RESUME_TEST = 3;
        int DISP_QUE = 4;
        int OPTION_CHOOSEN = 5;
        int NEXT_QUE = 6;
        int PREV_QUE = 7;
        int PART_CLICKED = 8;
        int JUMP_QUE = 9;
        int QUE_FILTER = 10;
        int FINISH = 11;
        int FINISH_TIMER = 12;
        int FINISH_YES = 13;
        int FINISH_NO = 14;
        int PAUSE_TEST=15;
        int CLEAR_ALL_OPTION=16;
        int MARK_FOR_REVIEW = 17;
        int UNMARK_FOR_REVIEW = 18;
    }
}
