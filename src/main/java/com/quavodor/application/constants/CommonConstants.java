package com.quavodor.application.constants;

import com.quavodor.application.utilities.SharedPrefUtils;

/**
 * Server addresses, endpoints and keys shared across modules.
 *
 * The base URLs are not compile-time constants: they come from the domain settings in
 * SharedPrefUtils (GlobalPref), so one setting points the app at any server. They are read when
 * this class is first used, which must be after QuavodorApplication.onCreate.
 * AppConstants.setDomainName stores new settings and refreshes every field here; classes that
 * copied a URL into a static final field of their own keep the old one until the process
 * restarts.
 */
public class CommonConstants {

    // ---- Base URLs (from the domain settings) ----

    /** API server, e.g. https://srv1.learnportal.example; every endpoint is built on it. */
    public static String MN_DOMAIN_NAME;
    /** Server for the test APIs; TestConstants builds its URLs on it. */
    public static String TEST_API_SERVER;
    /** Web site used for help and FAQ pages. */
    public static String WEB_PAGE_DOMAIN_NAME;
    /** Host of the live-class web app, without a scheme. */
    public static String LIVE_CLASS_DOMAIN_NAME;

    /**
     * Fragment of a live-class attendee URL that marks it as served by the live-class web app; such
     * URLs get the login cookie appended.
     */
    public static String CRYSTAL_URL;

    // ---- Web pages ----

    public static String HELP_WEB_PAGE;
    public static String FAQ_WEB_PAGE;

    // ---- Ask & Answer ----

    public static String MN_ASKANDANSWER_QUESTION_ANSWERLIST;
    public static String MN_ASKANDANSWER_SEARCH_LIST;
    /** "/?searchterm=..." is appended. */
    public static String MN_ASKANDANSWER_INSTANT_SEARCH_LIST;
    public static String MN_ASKANDANSWER_ANSWERS_FOR_QUSTIONS;
    public static String MN_ASKANDANSWER_FLAG_MARKED;
    public static String MN_ASKANDANSWER_EXPERT_RATING_DOWN;
    public static String MN_ASK_QUESTION;
    public static String MN_PUT_ANSWER;
    public static String MN_ASK_LIKE;
    public static String MN_ANA_SUBJECTS;
    /** The question id is appended directly. */
    public static String MN_MY_QUESTION_STATUS;

    // ---- Doubts on chat ----

    public static String MN_GET_CHAT_QUESTIONLIST;
    public static String SEND_NOTIFICATION;
    public static String END_CHAT;
    public static String GET_RATING;
    public static String PUT_RATING;

    // ---- Push notifications ----

    /** POST registers the device; "/{userId}?fields=status&..." is appended for the status GET. */
    public static String API_NOTIFICATION_DEVICE;
    public static String TRACK_NOTIFICATIONS_API;

    // ---- Textbook questions ----

    /** Ends with '?'; the filter query is appended. */
    public static String API_QUESTION_LISTING;
    /** Ends with '/'; the question ids and the query are appended. */
    public static String GET_QUESTIONS_URL;

    // ---- Ask & Answer keys and list names ----

    public static final String TOTAL_QUESTIONS = "totalQuestions";
    public static final String ANSWERABLE_QUESTION_LIST = "answerableQuestionList";
    public static final String TOPIC_ID = "topicId";
    public static final String KEYWORD = "keyword";
    public static final String MYQUESTIONS = "myQuestion";
    public static final String MYANSWERS = "myAnswer";
    public static final String MYFOLLOWUP = "myFollowUp";
    public static final String NO_ANSWERS = "No answers yet";

    // ---- Ask & Answer list state shared by the parsers ----

    /** Set by the parsers while a search result is being parsed. */
    public static boolean isSearch;
    public static boolean isInstantSearch;
    /** Last index of the parsed question list and the counter it is compared with. */
    public static int size;
    public static int counter;

    /**
     * Kind of HTML passed to CommonUtils.manipulateHtml.
     */
    public interface CONTENT_TYPE {
        int STUDY_MATERIAL = 1;
        int REVISION_NOTES = 2;
    }

    static {
        refreshDomainNames();
    }

    /**
     * Reads the four domain settings again and rebuilds every URL field from them.
     */
    static void refreshDomainNames() {
        MN_DOMAIN_NAME = trimTrailingSlash(SharedPrefUtils.getDomainNameConfig());
        TEST_API_SERVER = trimTrailingSlash(SharedPrefUtils.getTestDomainNameConfig());
        WEB_PAGE_DOMAIN_NAME = trimTrailingSlash(SharedPrefUtils.getWebPageDomainNameConfig());
        LIVE_CLASS_DOMAIN_NAME = trimTrailingSlash(SharedPrefUtils.getLiveCLassDomainNameConfig());

        CRYSTAL_URL = LIVE_CLASS_DOMAIN_NAME;

        HELP_WEB_PAGE = WEB_PAGE_DOMAIN_NAME + "/help";
        FAQ_WEB_PAGE = WEB_PAGE_DOMAIN_NAME + "/faq";

        MN_ASKANDANSWER_QUESTION_ANSWERLIST = MN_DOMAIN_NAME + "/askanswerapi/v1/getQuestionList";
        MN_ASKANDANSWER_SEARCH_LIST = MN_DOMAIN_NAME + "/askanswerapi/v1/searchQuestion";
        MN_ASKANDANSWER_INSTANT_SEARCH_LIST = MN_DOMAIN_NAME + "/askanswerapi/v1/instantSearch";
        MN_ASKANDANSWER_ANSWERS_FOR_QUSTIONS = MN_DOMAIN_NAME + "/askanswerapi/v1/getAnswersForQuestion";
        MN_ASKANDANSWER_FLAG_MARKED = MN_DOMAIN_NAME + "/askanswerapi/v1/putMarkOffensive";
        MN_ASKANDANSWER_EXPERT_RATING_DOWN = MN_DOMAIN_NAME + "/askanswerapi/v1/putExpertRatingDownReason";
        MN_ASK_QUESTION = MN_DOMAIN_NAME + "/mn_ask_answer/api/putQuestion";
        MN_PUT_ANSWER = MN_DOMAIN_NAME + "/mn_ask_answer/api/putAnswer";
        MN_ASK_LIKE = MN_DOMAIN_NAME + "/askanswerapi/v1/putLike";
        MN_ANA_SUBJECTS = MN_DOMAIN_NAME + "/askanswerapi/v1/getResources";
        MN_MY_QUESTION_STATUS = MN_DOMAIN_NAME + "/expertapi/v1/questionstatus/";

        MN_GET_CHAT_QUESTIONLIST = MN_DOMAIN_NAME + "/expertapi/v1/getquestionlist";
        SEND_NOTIFICATION = MN_DOMAIN_NAME + "/expertapi/v1/retryquestion";
        END_CHAT = MN_DOMAIN_NAME + "/expertapi/v1/end_chat";
        GET_RATING = MN_DOMAIN_NAME + "/expertapi/v1/getstarratinglist";
        PUT_RATING = MN_DOMAIN_NAME + "/askanswerapi/v1/putanswerrating";

        API_NOTIFICATION_DEVICE = MN_DOMAIN_NAME + "/notificationapi/v1/devices";
        TRACK_NOTIFICATIONS_API = MN_DOMAIN_NAME + "/notificationapi/v1/track";

        API_QUESTION_LISTING = MN_DOMAIN_NAME + "/contentapi/v2/questions?";
        GET_QUESTIONS_URL = MN_DOMAIN_NAME + "/contentapi/v2/questions/";
    }

    private static String trimTrailingSlash(String url) {
        if (url == null) {
            return "";
        }
        url = url.trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
