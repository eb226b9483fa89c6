/*
 * Holds fixed values for the content module: endpoint addresses built by appending a domain
 * constant to content API paths, tags that label requests, chapter-selection limits and messages,
 * on-screen feature and tab titles, course tag strings, and one callback interface for chapter
 * list screens. Nothing here holds mutable state, and nothing needs calls in any order.
 */
package com.quavodor.modules.content.constants;

import com.quavodor.application.constants.CommonConstants;
import com.quavodor.modules.content.model.data.ChapterData;

import java.util.HashMap;

public class ContentModuleConstants {
    public static final int ENGLISH = 1;
    public static final int BILINGUAL = 2;

    /**
     * Each URL is the shared domain constant plus a content API path. Those ending in '=' or '/'
     * are incomplete, and the caller appends an id. For example, FETCH_SLOS + 42 ends in
     * "slos?filters[chapterId]=42".
     */
    public interface ApiUrlConstants {
        String FETCH_SLOS = CommonConstants.MN_DOMAIN_NAME +"/contentapi/v1/slos?filters[chapterId]=";
        String COURSE_API = CommonConstants.MN_DOMAIN_NAME + "/contentapi/v1/courses";
        String COURSE_API_V2 = CommonConstants.MN_DOMAIN_NAME + "/contentapi/v2/courses";
        String API_CHAPTERS = CommonConstants.MN_DOMAIN_NAME + "/contentapi/v2/chapters?types=number&filters[textbookId]=";
        String API_NOTES = CommonConstants.MN_DOMAIN_NAME + "/contentapi/v3/revision_notes?filters[chapter_id]=";
        String API_CHAPTER_VIDEOS_LIST = CommonConstants.MN_DOMAIN_NAME + "/contentapi/v3/study_material/_fat_video?filters[chapterId]=";
        String API_VIDEO_FEEDBACK = CommonConstants.MN_DOMAIN_NAME + "/contentapi/v3/fat_videos/";
        /**
         * This URL already fixes the video type, top-video and active filters, so only the course
         * id is appended at the end.
         */
        String API_SUBJECT_POPULAR_VIDEOS_LIST = CommonConstants.MN_DOMAIN_NAME + "/contentapi/v3/study_material/_fat_video?filters[video_type]=2&filters[top_video]=1&filters[is_active]=1&filters[courseId]=";
        String API_CHAPTER_HOTNESS = CommonConstants.MN_DOMAIN_NAME + "/contentapi/v1/chapters?filters[id]=";
        String VIDEO_API_URL = CommonConstants.MN_DOMAIN_NAME + "/contentapi/v1/study_material?entity=fat_video&filters[video_id]=";

        /**
         * Same path as API_VIDEO_FEEDBACK; LATEST_VIDEO_API_V4 differs only in its version
         * segment.
         */
        String LATEST_VIDEO_API=CommonConstants.MN_DOMAIN_NAME + "/contentapi/v3/fat_videos/";
        String LATEST_VIDEO_API_V4=CommonConstants.MN_DOMAIN_NAME + "/contentapi/v4/fat_videos/";
    }

    /**
     * Request labels; a tag is only a name, so any code matching on it must use these exact
     * strings.
     */
    public interface RequestTagConstants {
        String GET_CHAPTER_DATA = "get_chapter_data";
        String GET_CHAPTER_LIST = "get_chapter_list";
        String REQUEST_FETCH_SLOS_TAG = "fetch_slos";
    }

    /**
     * Both limits are 1, so a single selected chapter meets each threshold. The two booleans stand
     * for selected (true) and unselected (false).
     */
    public interface MultipleChoiceRecyclerView{
         int START_TEST_LIMIT = 1;
         int TG_BUTTON_VISIBILITY_LIMIT = 1;
         boolean SELCET_CHAPTER = true;
         boolean UNSELCET_CHAPTER = false;
         String TG_MESSAGE = "Select at least 1 chapters to generate a test";
         String TG_MESSAGE_SNACK_BAR = "LONG PRESS ON A CHAPTER TO SEE WHAT HAPPENS";

    }

    /**
     * A chapter list screen implements this interface. tgButtonVisible receives a visibility flag
     * plus two maps, one from String to Integer and one from Integer to Boolean.
     * onNavigateToChapterDetail receives the chosen chapter and an int type.
     */
    public interface OnChapterListCallbacks{
        void tgButtonVisible(boolean status,HashMap<String,Integer>chapterIdList,HashMap<Integer,Boolean> chapterlist);
        void onNavigateToChapterDetail(ChapterData chapterData, int type);

    }

    /**
     * Display labels compared as exact strings; BOARD_PAPAER_QUES and BOARD_PAPER_QUES hold the
     * same text, so either name compares equal.
     */
    public interface ChapterFeatures{
        String EBOOKS = "E-BOOKS";
        String TEST = "TESTS";
        String LIVE_CLASS = "LIVE CLASS";
        String NOTES = "NOTES";
        String CHAPTER_VIDEO = "VIDEOS";
        String STUDY = "STUDY";
        String BOARD_PAPAER_QUES = "Board Paper Questions";
        String BOARD_PAPER_QUES = "Board Paper Questions";
        String JEE_NEET_QUES = "JEE/NEET Questions";
        String PUZZLES_ACTIVITY = "Activities";
    }

    public interface SubjectFeaturesTabTitle{
        String SAMPLE_PAPERS = "Sample Papers";
        String LIVE_TEST_SERIES = "Live Test Series";
        String BOARD_PAPER_SOLUTION = "Board Paper Solutions";
    }

    /**
     * Each tag token is wrapped in '#' on both sides. Because of that, a substring search for
     * "#13#" cannot match inside "#113#".
     */
    public interface CourseTagIDs{
        String FOUNDATION = "#13#";
        String ENGINEERING = "#14#";
        String MEDICAL = "#15#";
        String PRE_BOARD_ENABLED_COURSE = "#32#";
        String BOARD_PREP = "#34#";
        String COURSE_VALIDITY_ONE_YEAR = "#26#";
        String COURSE_VALIDITY_TWO_YEAR = "#27#";
        String OLD_MAIN_APP_COURSE_ID_TAG = "#25#";
        String DEFAULT_COURSE_TAG = "#21#";
        String EXAM_PREP_AITS_ID_TAG = "#29#";
        String MAIN_APP_COURSE_ID_TAG = "#31#";
        String MULTI_SUBJECT_TEST_ID_TAG = "#22#";
        String BOOKMARK_ENABLED_COURSE = "#33#";
        String JEE_POWER_PREP = "#35#";
        String NEET_CATALYST = "#36#";
        String TEST_PLANNER = "#37#";
    }

    /**
     * Unlike ApiUrlConstants, these paths carry no domain, so a caller must prefix the host.
     * CHAPTER_LIST, BOARD_PAPER_QUES and DOWNLOAD_REVISION_NOTES end in '=' and take an id.
     */
    public static final String FEEDBACK_CATEGORIES = "/contentapi/v3/video_category";
    public static final String VIDEO_FEEDBACK = "/contentapi/v3/fat_videos/";

    public static final String CHAPTER_LIST = "/contentapi/v3/chapters?filters[courseId]=";
    public static final String BOARD_PAPER_QUES = "/contentapi/v2/slos?filters[chapterId]=";

    /**
     * The output=pdf parameter requests the revision notes as a PDF for the chapter id appended at
     * the end.
     */
    public static final String DOWNLOAD_REVISION_NOTES = "/contentapi/v2/revision_notes?output=pdf&filters[chapter_id]=";
}
