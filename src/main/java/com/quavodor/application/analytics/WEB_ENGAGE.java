/*
 * Declares only string constants and no methods: attribute keys, event names, and fixed values
 * declared beside some of those keys, loosely grouped by feature with a few section comments.
 * Every field is implicitly public, static and final because it sits in an interface, and each is
 * a compile-time constant, so Java copies the literal into every class that reads it. Changing a
 * value therefore needs each referencing class recompiled, while renaming a field breaks those
 * references at compile time. There is no state and no required call order.
 */
package com.quavodor.application.analytics;

public interface WEB_ENGAGE {
    String STATE = "State";
    String CITY = "City";
    String COUNTRY = "Country";
    String SCHOOL = "School";
    String SELECT_SUBJECT = "Select Subject";
    String SELECT_TOPIC = "Select Topic";
    String TOPIC_NAME = "Topic Name";
    String SEARCH_TEXT = "Search Text";
    String REVIEWS = "Review";
    String RATING = "Rating";
    String RATING_STARS = "Rating Star";
    String TEACHER = "Teacher";
    String ASKED_QUESTION = "Asked Question ";
    String SEARCHED_QUESTION = "Searched Question";
    String QUESTION_FOUND = "Question Found";
    String QUESTION_ID = "Question ID";
    String REFERRAL = "Referral";
    String ANSWERED_QUESTION = "Answered Question";
    String ANSWER_ID = "Answer ID";
    String ANSWER_TEXT = "Answer Text";
    String ASKER_USER_ID = "AskerUserId";
    String ANSWERER_USER_ID = "AnswererUserId";
    String RATED_ANSWER = "Rated Answer";
    String OPEN_SEARCH = "Open Search";
    String CHANGE_CLASS = "Change Class";
    String UPGRADE_TO_NEXT_GRADE = "Upgrade to next grade";
    String LOGOUT = "Logout";
    String RATE_APP = "Rate App";
    String SIGN_UP = "Sign-up";
    String LOGIN = "Login";
    String PAYMENT_SUCCESSFUL = "Payment Successful";
    String ADD_TO_CART = "Add_to_Cart";
    String PURCHASE_PAGE = "purchase_page";
    String FILLED_SCHOOL = "Filled School";
    String ADD_PARENT_DETAILS = "Add Parent Details";
    String MOBILE_NUMBER_VERIFIED = "Mobile Number Verified";
    String SALES_FORCE_SUCCESS = "Sales Force Success";
    String SALES_FORCE_FAILED = "Sales Force Failed";
    String NUMBER_EDIT_SIGNUP = "Number_Edit_Signup";
    /**
     * PRODUCT_IDs and PRODUCT_ID differ by one letter in both name and value ("ProductIDs" versus
     * "ProductID"), so they are two distinct strings and are easy to swap by mistake.
     */
    String PRODUCT_IDs = "ProductIDs";
    String PRODUCT_NAME = "ProductName";
    String PRODUCT_ID = "ProductID";
    String CAREER_TYPE = "career type";
    String STREAM = "Stream";
    String GRADE = "Grade";
    String USER_ID = "UserId";
    String IS_MOBILE_VERIFIED = "isMobileVerified";
    String IS_EMAIL_VERIFIED = "isEmailVerified";
    String SIGNUP_DATE = "SignUpDate";
    String INTERESTSHOWNFROM = "InterestShownFrom";
    /**
     * Several values end in "_Int", as here and in USERTYPE, IS_PAID, PINCODE and CHAPTER_INT; the
     * suffix is part of the literal itself and is not added by any code in this interface.
     */
    String MENTOR_ID = "MentorId_Int";
    String DASHBOARD_SEARCH_MIC = "Dashboard Search Mic";
    String DASHBOARD_TEXT_AREA = "Dashboard Text Area";
    String LIST_TEXT_AREA = "List Text Area";
    String LIST_CAMERA = "List Camera";
    String FOLLOWED_QUESTION = "Followed Question";
    String PLAYED_A_VIDEO = "Played a video";
    String PLAYED_FROM = "Played_From";
    String LIST_QUESTION_CARD = "List Question Card";
    String QUESTION_DETAILS_BOTTOM_BAR = "Question Details Bottom Bar";
    String QUESTION_DETAILS_CARD = "Question Details Card";
    String QUESTION_DETAILS_SIMILAR_QUES = "Question Details Similar Ques Card";
    String ENTERED_FROM = "EnteredFrom";
    String NO_ANSWER_CARD = "No Answer Card";
    String NO_RESULT_POST_QUESTION = "No Result Post Question";
    String SHARE_QUESTION = "Share Question";
    String RATED_DOWN_VOTE = "Rated Down";
    String RATED_UP_VOTE = "Rated Up";
    String VIEWED_QUESTION = "Viewed Question";
    String ANSWER_NOW = "Answer Now";
    String INBOUND = "Inbound";
    /**
     * INBOUND_TYPE is declared next to the lowercase literals CALL and CHAT, but they are separate
     * constants with no enum tying them together, so the type system does not restrict which
     * string goes with this key.
     */
    String INBOUND_TYPE = "Type";
    String CALL = "call";
    String CHAT = "chat";
    String ASK_FAB = "Ask Fab";
    String FILTER_FAB = "Filter Fab";
    String LOCATION = "Location";
    String USERTYPE = "UserType_Int";
    String HAS_WHATS_APP_OPT_IN = "HasWhatsAppOptIn";
    String WHATS_APP_OPT_IN = "WhatsApp_Opt_In";
    String WHATS_APP_OPT_OUT = "WhatsApp_Opt_Out";
    String CLASS = "Class";
    String BOARD = "Board";
    String CHAPTER = "Chapter";
    /**
     * SUBJECT holds lowercase "subject", unlike most values here; Java string comparison is case
     * sensitive, so "Subject" would be a different value.
     */
    String SUBJECT = "subject";
    String TEXTBOOK = "Textbook";
    String EBOOK_TITLE = "Ebook Title";
    String TITLE = "Title";
    String CHAPTER_INT = "Chapter_Int";
    String IS_PAID = "IsPaid_Int";
    String SUBSCRIBED = "Subscribed";
    String PINCODE = "PinCode_Int";
    String FREEMIUM_INTERESTED = "Freemium_Interested";
    String FREEMIUM_ENTER_CLASS = "Freemium_Enter_Class";
    String FREEMIUM_WATCH_RECORDING = "Freemium_Watch_Recording";
    String CATEGORY = "Category";
    String SLO_ID = "Slo ID";
    String SCHOOL_ID = "SchoolId";
    String PRODUCTS_PURCHASED = "Products_Purchased";
    String FREEMIUM_SHARE = "Freemium_Share";
    String FREEMIUM_BOARD_DOWNLOAD = "Freemium_Board_Download";
    String FREEMIUM_VIEW_ALL = "Freemium_View_All";
    String DURATION = "Duration";
    String EBOOK_READ = "ebook_read";
    /**
     * Each of these three mixed-case names holds a value identical to the name itself.
     */
    String Dashboard_DOC = "Dashboard_DOC";
    String Dashboard_Rate = "Dashboard_Rate";
    String Dashboard_Share = "Dashboard_Share";
    String START_TIME = "StartTime";
    String END_TIME = "EndTime";
    String CHAPTER_ID = "ChapterId";
    String STREAM_NAME = "stream_name";
    String CLASS_NAME = "class_name";
    String COURSE = "course";
    String CHAPTER__NAME = "chapter_name";
    String ERROR_URL = "error url";
    String GUESTURL = "GuestURL";
    String MOTHER_NAME = "motherName";
    String MOTHER_EMAIL = "motherEmail";
    String MOTHER_PHONE = "motherPhone";
    String FATHER_NAME = "fatherName";
    String FATHER_EMAIL = "fatherEmail";
    String FATHER_PHONE = "fatherPhone";
    String JW_ERROR_WHILE_PLAY_VIDEO = "jw_error_while_play_video";
    /**
     * _VIDEO_TITLE ("video_title") and VIDEO_TITLE ("video title") differ only by underscore
     * versus space, so they are two distinct strings despite the near-identical names.
     */
    String _VIDEO_TITLE = "video_title";
    String VIDEO_DURATION = "duration of video (secs)";
    String VIDEO_DURATION_WATCHED = "duration watched (secs)";
    String VIDEO_FEEDBACK = "video_feedback";
    String VIDEO_TITLE = "video title";
    String VIDEO_WATCHED = "Video_watched";
    String REASON_SELECTED = "reason_selected";
    String FEEDBACK_SHARED = "feedback_shared";
    String FEEDBACK_TEXT = "feedback_text";
    /**
     * These five constants use mixed naming styles in their values, from "Dashboard" to
     * "view_all_class_page", and each string must be kept character for character.
     */
    String INTEREST_SHOWN_FROM_DASHBOARD = "Dashboard";
    String INTEREST_SHOWN_FROM_ON_BOARD = "OnBoarding";
    String INTEREST_SHOWN_FROM_SUBJECTPAGE = "SubjectPage";
    String INTEREST_SHOWN_FROM_DETAILPAGE = "DetailPage";
    String INTEREST_SHOWN_FROM_VIEW_ALL = "view_all_class_page";
    String IS_TRIAL_EXPIRED = "Is_trial_expired";
    String END_DATE = "End_date";
    String START_DATE = "Start_date";
    String REQUEST_TAG = "request tag";
    String POST_PARAMS = "post params";
    String METHOD_TYPE = "method type";
    String INTERNAL_SERVER_ERROR = "Internal Server Error";
    String SSL_SERVER_ERROR = "SSL Server Error";
    String HTTP_RESPONSE_CODE = "response code";
    String HTTP_ERROR_MESSAGE = "error message";
    /**
     * SUBJECTID and SUBJECT_ID (below) both hold "SubjectId", so either name yields the same
     * string; editing only one of them would make them diverge.
     */
    String SUBJECTID = "SubjectId";
    String SUBJECTNAME = "SubjectName";
    String CREATED_INACTIVE_ORDER = "Created Inactive Order";
    String TP_CREATED = "TP_Created";
    String SUBJECT_ID = "SubjectId";
    String CLASSID = "ClassId";
    /**
     * CHAPTER_NAME ("Chapter Name") and CHAPTER__NAME ("chapter_name") are different strings
     * despite their similar names.
     */
    String CHAPTER_NAME = "Chapter Name";
    /**
     * This value, "Install Referrer", differs from MnFirebaseAnalytics.PARAMS.INSTALL_REFERRER,
     * which is "Install_Referrer", even though both constants share the same name.
     */
    String INSTALL_REFERRER = "Install Referrer";

    /**
     * QUESTION_POSTED, ASK_METHOD, ASK_BUTTON, CHAT_CONNECTED, BOTTOM_NAV_TAP, CHAT_RATING,
     * POST_ASK_ANSWER and RETRY_ON_CHAT hold the same values as their DOC_-prefixed counterparts
     * further down, so each pair is interchangeable by value.
     */
    String QUESTION_POSTED = "DOC_Question_Posted";
    String ASK_METHOD = "DOC_Ask_Method";
    String ASK_BUTTON = "DOC_Ask_Button";
    String CHAT_CONNECTED = "DOC_Chat_Connected";
    String BOTTOM_NAV_TAP = "DOC_Bottom_Nav_Tap";
    String CHAT_RATING = "DOC_Chat_Rating";
    String POST_ASK_ANSWER = "DOC_Post_Ask_Answer";
    String RETRY_ON_CHAT = "DOC_Retry_On_Chat";
    String DOC_QR = "DOC_Qr";
    String TEXT_SEARCH_RESULTS = "Text Search Results";
    String IMAGE_URL = "ImageURL";

    // Tests
    String EVENT_TEST_ATTEMPTED = "test_attempted";
    /**
     * EVENT_TEST_ATTEMPTED and this constant use lowercase words joined by underscores, while the
     * TEST_ constants that follow use lowercase words separated by spaces; the two styles are part
     * of the values.
     */
    String EVENT_TEST_RESULT = "test_result";
    String TEST_NAME = " test name";
    String TEST_TYPE = "test type";
    String TEST_QUESTIONS = "test questions";
    String TEST_ATTEMPTED_QUESTIONS = "test attempted questions";
    String TEST_CORRECT_ANSWERS = "test correct answers";
    String TEST_MARKS = "test marks";
    String TEST_MARKS_OBTAINED = "test marks obtained";
    String TEST_MAX_MARKS = "test max marks";

    //Image Search
    String IMAGE_SEARCH = "Image Search";
    String IMAGE_POSTED_FOR_SEARCH = "Image posted for search";
    String IMAGE_SEARCH_RESULTS = "Image Search Results";
    String IMAGE_SEARCH_MODE = "Image Search Mode";
    /**
     * GALLERY and CAMERA are plain literals declared right after IMAGE_SEARCH_MODE, and nothing in
     * this interface links them to that key.
     */
    String GALLERY = "Gallery";
    String CAMERA = "Camera";
    String VOICE_SEARCH = "Voice Search";
    String VOICE_SEARCH_RESULTS = "Voice Search Results";
    String VOICE_SEARCH_TEXT = "Voice Search Text";
    String QUESTION_TEXT = "Question Text";
    String GRADE_ID = "Grade_Id";

    //Success Event
    String ANA_QUESTION_ASKED = "AnA_question_asked";
    /**
     * ANA_QUESTION_ASKED ("AnA_question_asked") and this constant ("Question_asked") are different
     * strings, and the mixed case in the first is part of its value.
     */
    String EVENT_QUESTION_ASKED = "Question_asked";
    String SEARCH_ASK_ANYWAY = "Search Ask Anyway";

    //Live Class Notification
    String LIVE_CLASS_NOTIFICATION_FULL_SCREEN_OPEN = "LIVE_CLASS_NOTIFICATION_FULL_SCREEN_OPEN";
    /**
     * Each of these four values equals its own constant name, written in upper case with
     * underscores.
     */
    String NOTIFICATION_FULL_SCREEN_ENTER_CLASS = "NOTIFICATION_FULL_SCREEN_ENTER_CLASS";
    String LIVE_CLASS_NOTIFICATION_FULL_SCREEN_CLOSE = "LIVE_CLASS_NOTIFICATION_FULL_SCREEN_CLOSE";
    String LIVE_CLASS_NOTIFICATION_MUTE = "LIVE_CLASS_NOTIFICATION_MUTE";

    //DOC3 Web ENgagge event
    String DOC_ASK_BUTTON = "DOC_Ask_Button";
    String DOC_ASK_METHOD = "DOC_Ask_Method";
    String DOC_QUESTION_POSTED = "DOC_Question_Posted";
    String DOC_CHAT_CONNECTED = "DOC_Chat_Connected";
    String DOC_BOTTOM_NAV_TAP = "DOC_Bottom_Nav_Tap";
    String DOC_CHAT_RATING = "DOC_Chat_Rating";
    String DOC_END_CHAT= "DOC_End_Chat";
    String DOC_POST_ASK_ANSWER= "DOC_Post_Ask_Answer";
    String DOC_API_FAIL = "DOC_api_fail";
    /**
     * DOC_FILTER_FAB holds "Filter Fab" with no DOC_ prefix in its value, which is the same string
     * as FILTER_FAB.
     */
    String DOC_FILTER_FAB = "Filter Fab";
    String DOC_RETRY_ON_CHAT = "DOC_Retry_On_Chat";
    /**
     * QUESTION_PAID_ALERT is the only name in this group without the DOC_ prefix, even though its
     * value "DOC_Paid_Alert" carries that prefix.
     */
    String QUESTION_PAID_ALERT = "DOC_Paid_Alert";
}
