/*
 * Holds named String constants and nothing else: the class has no methods, no instance state and
 * no initialization logic, so using it means reading a static field to get a fixed literal. Each
 * field is a compile-time constant, so javac copies its text into every class that reads it, and
 * these fields can serve as case labels in a string switch. Values mix upper snake case, lower
 * snake case and one camel case, and a value does not always match its field's name, so code
 * matching by value depends on the exact text on the right-hand side.
 */
package com.quavodor.application.constants;

/**
 * Every member is static, so instances carry no state and each field is read through the class
 * name. When adding a field, pick a literal not already used by another field, since code that
 * compares values cannot tell two equal values apart.
 */
public class RequestTagConstants {    
    /**
     * Lower snake case value; String.equals is case-sensitive, so the upper-case form of this text
     * would not match it.
     */
    public static final String REQ_TAG_GET_FILTERED_SUBJECTS = "req_tag_get_filtered_subjects";
    public static final String ADD_SCHOOL_MANUALLY_TAG="ADD_SCHOOL_MANUALLY_TAG" ;
    /**
     * The value is spelled differently from the field's name, so anything that compares or logs
     * this value sees the text on the right; a search for the name's spelling among values finds
     * nothing.
     */
    public static final String USER_PROFILE_OBJECT_TAG = "USER_POFILE_OBJECT_TAG";
    public static final String EXPLORE_PAST_CLASSES = "EXPLORE_PAST_CLASSES";
    public static final String GET_VIDEOS_REQ_TAG = "get_videos_req_tag";
    public static final String VALIDATE_PIN_CODE_REQ_TAG = "validate_pincode";
    public static final String GET_VIDEOS_DETAIL_INFO =  "GET_VIDEOS_DETAIL_INFO";
    public static final String GET_VIDEO_FEEDBACK = "GET_VIDEO_FEEDBACK";
    public static final String SUBMIT_VIDEO_FEEDBACK = "SUBMIT_VIDEO_FEEDBACK" ;
    public static final String GET_POPULAR_VIDEOS="GET_POPULAR_VIDEOS";
    public static final String GET_CHAPTER_HOTNESS = "GET_CHAPTER_HOTNESS";
    public static final String GET_CHAPTER_VIDEOS = "GET_CHAPTER_VIDEOS";
    public static final String GET_PROF_DETAIL = "GET_PROF_DETAIL";
    public static final String EXPLORE_REGISTERED_CLASSES = "EXPLORE_REGISTERED_CLASSES";
    public static final String EXPLORE_UPCOMING_CLASSES = "EXPLORE_UPCOMING_CLASSES";
    public static final String ATTENDED_1TO1_PAST_CLASSES = "ATTENDED_1TO1_PAST_CLASSES";
    public static final String UNSUBSCRIBE_FOR_REGISTERED_CLASS = "UNSUBSCRIBE_FOR_REGISTERED_CLASS";
    public static final String GET_NOTES = "GET_NOTES";
    /**
     * REGISTER and LOGIN both appear inside the value of DO_REGISTER_OR_LOGIN declared later, so a
     * contains test on either would also accept that value; only a full equals comparison
     * separates them.
     */
    public static final String REGISTER = "REGISTER";
    public static final String LOGIN = "LOGIN";    
    public static final String CHANGE_PASSWORD = "CHANGE_PASSWORD";
    public static final String UPDATE_PROFILE_VALUE = "UPDATE_PROFILE_VALUE";
    public static final String ENROLL_TO_UPCOMING_CLASSES = "ENROLL_TO_UPCOMING_CLASSES";
    public static final String GET_STATES = "GET_STATES";
    /**
     * UPDATE_USER_PROFILE_TAG, declared later, ends with this exact value, so an endsWith or
     * contains test on this value would also accept that one.
     */
    public static final String USER_PROFILE_TAG = "USER_PROFILE_TAG";
    /**
     * The value carries a MOBILE_ prefix that the field name lacks, so code or logs keyed by the
     * text see MOBILE_CONFIG rather than CONFIG.
     */
    public static final String CONFIG = "MOBILE_CONFIG";
    public static final String GET_TEST_LIST_TAG = "get_test_list_tag";
    public static final String GET_TEST_STATS_TAG = "get_test_stats_tag";
    public static final String REQ_TAG_LIVE_CLASS_DETAILS = "req_tag_live_class_details";
    public static final String REQ_TAG_LIVE_CLASS_QUIZ_IDS = "req_tag_live_class_quiz_ids";
    /**
     * LOGOUT_USER, declared later, has this value as a prefix, so the two are told apart only by
     * full-string comparison.
     */
    public static final String LOGOUT = "LOGOUT";
    public static final String RESET_PASSWORRD_TAG = "RESET_PASSWORRD_TAG";
    public static final String UPDATE_PASSWORD_TAG = "UPDATE_PASSWORD_TAG";
    public static final String STUDY_MATERIAL_CONTENT_REQ_TAG = "study_material_content_req_tag";
    public static final String GET_PDF_LIST = "GET_PDF_LIST";
    public static final String GET_SERVER_TIME_REQ_TAG = "get_server_time";
    public static final String POST_DEVICE_DETAILS = "POST_DEVICE_DETAILS";
    public static final String GET_FLASH_VIDEOS="get_flash_videos";
    public static final String UPDATE_USER_PROFILE_TAG = "UPDATE_USER_PROFILE_TAG";
    public static final String USER_UPDATE_PROFILE_SCHOOL_TAG="USER_UPDATE_PROFILE_SCHOOL_TAG";
    public static final String TOTAL_ATTENDANCE_REQUEST_TAG = "TOTAL_ATTENDANCE_REQUEST_TAG";
    /**
     * GET_CURRENT_MONTH_ATTENDANCE_TILL_DATE, declared further down, starts with this exact value,
     * so a startsWith check on this value would also accept that one; only equals keeps them
     * apart.
     */
    public static final String GET_CURRENT_MONTH_ATTENDANCE = "GET_CURRENT_MONTH_ATTENDANCE";
    
    public static final String ANA_SUBJECT="ANA_SUBJECT";
    public static final String ANA_SUBJECT_TEXTBOOK="ANA_SUBJECT_TEXTBOOK";
    public static final String ANA_SUBJECT_TEXTBOOK_CHAPTERS="ANA_SUBJECT_TEXTBOOK_CHAPTERS";
    /**
     * The only camel case value among these fields; even equalsIgnoreCase would not match it to
     * ALL_QUESTION_STATUS spelled in upper snake case, because the underscores make the two
     * strings differ in length.
     */
    public static final String ALL_QUESTION_STATUS="allQuestionStatus";    
    public static final String MY_QUESTION_STATUS_TIMELINE="myQuestionStatusTimeLine";     
    public static final String QUESTION_LISTING="QUESTION_LISTING"; 
    public static final String NEARBY_SCHOOL_LIST_BY_PIN_CODE="nearby_school_list_by_pin_code";
    public static final String ANA_ASK_QUESTION="ANA_ASK_QUESTION";
    public static final String ANA_UPLOAD_IMAGE="ANA_UPLOAD_IMAGE";
    public static final String TRACK_ANA_EVENTS="TRACK_ANA_EVENTS";
    public static final String GET_PUSH_NOTIFICATION_STATUS ="GET_PUSH_NOTIFICATION_STATUS";
    public static final String SEND_PUSH_NOTIFICATION_STATUS ="SEND_PUSH_NOTIFICATION_STATUS";
    public static final String UPDATE_STREAM ="UPDATE_STREAM";
    public static final String YOUR_BOARD ="YOUR_BOARD";
    public static final String YOUR_GRADE="YOUR_GRADE";
	public static final String GET_NOTICE_BOARD_CATEGORY = "GET_NOTICE_BOARD_CATEGORY";
	public static final String GET_NOTICE_BOARD_SUB_CATEGORY = "GET_NOTICE_BOARD_SUB_CATEGORY";
	public static final String GET_EXPLORE_BATCHES_LIVE_CLASSES=  "GET_EXPLORE_BATCHES_LIVE_CLASSES";
	public static final String  GET_COURSES= "GET_COURSES";
	
	public static final String  GET_FEEDBACK_CATEGORIES= "GET_FEEDBACK_CATEGORIES";
	public static final String  REQUEST_TAG_NEARBY_SCHOOL_LIST= "request_tag_nearby_school_list";
	public static final String  GET_STUDENT_BATCHES_DETAILS= "GET_STUDENT_BATCHES_DETAILS";

	
	public static final String  REQ_TAG_GET_RATING_OPTIONS= "req_tag_get_rating_options";
	public static final String  REQ_TAG_SEND_RATING= "req_tag_send_rating";
    /**
     * The value reads feedback_post, so log output for this field shows that text rather than
     * anything beginning with req_tag.
     */
    public static final String REQ_TAG_FEEDBACK= "feedback_post";

    public static final String GET_RECENT_NOTICE_BOARD_LIST = "GET_RECENT_NOTICE_BOARD_LIST";
	public static final	String ASKANSWER_LIKE_UNLIKE_TAG= "ASKANSWER_LIKE_UNLIKE_TAG";
	 public static final String ASKANSWER_FOLLOW_TAG="ASKANSWER_FOLLOW_TAG";
	 public static final String ASKANSWER_FLAG_MARKED_TAG="ASKANSWER_FLAG_MARKED_TAG";
	 public static final String ASKANSWER_SEARCH_TAG="ASKANSWER_SEARCH_TAG";
	 public static final String ASKANSWER_ASK_QUESTION_TAG="ASKANSWER_ASK_QUESTION_TAG";
	 public static final String REQ_TAG_GET_ANS_INFO= "req_tag_get_ans_info";
	 public static final String REQ_TAG_GET_LEFT_TIME= "REQ_TAG_GET_LEFT_TIME";
	 public static final String REQ_TAG_GET_EXPERT_DETAIL= "req_tag_get_expert_detail";
	 public static final String REQ_TAG_PUT_CHAT= "req_tag_put_chat";
	 public static final String ASKANSWER_INSTANT_SEARCH_TAG="ASKANSWER_INSTANT_SEARCH_TAG";
	 public static final String REQ_TAG_GET_CHAT_QUESTIONLIST= "req_tag_get_chat_questionlist";
	 public static final String REQ_TAG_GET_EXPERTID= "req_tag_get_expertid";
	 public static final String REQ_TAG_END_CHAT= "req_tag_end_chat";
	 public static final String REQ_TAG_MOVE_QUES_TO_NORMAL= "req_tag_move_ques_to_normal";
	 public static final String ASKANSWER_ADD_USER_ANSWER_TAG="ASKANSWER_ADD_USER_ANSWER_TAG";
	 public static final String GET_LATEST_PDF_URL="GET_LATEST_PDF_URL";
	 public static final String GET_LATEST_VIDEO = "GET_LATEST_VIDEO";
	 public static final String ASKANSWER_EXPERT_RATING_DOWN_TAG="ASKANSWER_EXPERT_RATING_DOWN_TAG";
	 public static final String REQ_TAG_ENROLL_ME="req_tag_enroll_me";
	 public static final String REQ_TAG_TESTIMONIALS="REQ_TAG_TESTIMONIALS";
	 public static final String ASKANSWER_QUESTION_THREAD_TAG="ASKANSWER_QUESTION_THREAD_TAG";
	 
	 /**
	  * Distinct from CONFIG above: that field holds MOBILE_CONFIG while this one holds lower snake
	  * case text with different words, so the two never compare equal, even ignoring case.
	  */
	 public static final String REQ_TAG_GET_CONFIG= "req_tag_get_config";
	 /**
	  * The detail field on the next line uses lower case, so its value begins with this value only
	  * under a case-insensitive comparison; a plain startsWith on this value does not match it.
	  */
	 public static final String SESSION_DATA_BY_COURSEID="SESSION_DATA_BY_COURSEID";
	 public static final String SESSION_DATA_BY_COURSEID_DETAIL="session_data_by_courseid_detail";
	 /**
	  * This value is a prefix of both V2 values below, so a startsWith test on it would accept all
	  * three. The first V2 value ends in an upper-case V2 while the second contains a lower-case
	  * v2, so the first is not a case-sensitive prefix of the second.
	  */
	 public static final String REQ_TAG_GET_LIVE_CLASS_TEACHER_PROFILE="req_tag_get_live_class_teacher_profile";

	 public static final String REQ_TAG_GET_LIVE_CLASS_TEACHER_PROFILE_V2="req_tag_get_live_class_teacher_profile_V2";
	 public static final String REQ_TAG_GET_LIVE_CLASS_TEACHER_PROFILE_V2_DETEAIL="req_tag_get_live_class_teacher_profile_v2_deteail";
	 public static final String REQ_TAG_TRACK_NOTIFICATIONS= "REQ_TAG_TRACK_NOTIFICATIONS";
	 public static final String GET_COUNTRIES="GET_COUNTRIES";
	 public static final String GET_STUDENT_MAP="GET_STUDENT_MAP";
	 public static final String GET_FREE_TRIAL_DETAILS = "GET_FREE_TRIAL_DETAILS";
	 public static final String ACTIVATE_FREE_TRIAL = "ACTIVATE_FREE_TRIAL";
	 public static final String GET_DOUBT_CLASS_CONSUMPTION_STATUS = "GET_DOUBT_CLASS_CONSUMPTION_STATUS";
	 public static final String GET_SUBJECT_AND_TEXTBOOK_FROM_COURSE = "GET_SUBJECT_AND_TEXTBOOK_FROM_COURSE";
	 public static final String BOOK_DOUBT_CLASS = "BOOK_DOUBT_CLASS";
    public static final String REQ_TAG_USER_BASIC_PROFILE = "REQ_TAG_USER_BASIC_PROFILE";
     public static final String DO_REGISTER_OR_LOGIN = "DO_REGISTER_OR_LOGIN";
     public static final String SEND_AUTH_OTP = "SEND_AUTH_OTP";
    public static final String VERIFY_OTP = "VERIFY_OTP";
    public static final String SEND_ACTIVITY_TRACKING = "SEND_ACTIVITY_TRACKING";
	public static final String GET_ENROLLED_DOUBT_CLASSES = "GET_ENROLLED_DOUBT_CLASSES";
	public static final String GET_CURRENT_MONTH_ATTENDANCE_TILL_DATE = "GET_CURRENT_MONTH_ATTENDANCE_TILL_DATE";
	public static final String GET_CURRENT_BATCH_INFO = "GET_CURRENT_BATCH_INFO";
	public static final String LOGOUT_USER = "LOGOUT_USER";
	 public static final String CREATE_POST = "CREATE_POST";
	public static final String BOARD_PAPER_QUES = "BOARD_PAPER_QUES";
	public static final String GET_MY_ENROLLED_CLASSES = "GET_MY_ENROLLED_CLASSES";
	public static final String TAG_APP_VERSION_UPDATE = "TAG_APP_VERSION_UPDATE";
	
	public static final String GET_CHAT_EXPERT_DETAIL= "GET_CHAT_EXPERT_DETAIL";
	
	public static final String QUESTION_DETAIL = "QUESTION_DETAIL";
	
	public static final String REQ_TAG_GET_ATTENDEE_URL= "REQ_TAG_GET_ATTENDEE_URL";

	public static final String GET_ENROLLED_STUDENT_COUNT="GET_ENROLLED_STUDENT_COUNT";
	/**
	 * The value begins with GET_ although the field name does not, so any value comparison or log
	 * sees that longer text.
	 */
	public static final String CLASS_RECORDING_URL_REQUEST_TAG="GET_CLASS_RECORDING_URL_REQUEST_TAG";
	
	public static final String CHECK_USER_SESSION="CHECK_USER_SESSION";
    public static final String TRIGGER_THE_BUSINESS_EVENT = "TRIGGER_THE_BUSINESS_EVENT";
    
        
    public static final String GET_USER_SCHOOL_TAG="GET_USER_SCHOOL_TAG";
    
    //medtalk requests
    public static final String MED_TALK_GET_COMMENTS = "MED_TALK_GET_COMMENTS";
    /**
     * The values of MED_TALK_GET_COMMENTS above and of the MED_TALK_ fields from here through
     * MED_TALK_SUBMIT_FILE_DATA, eight in all, start with MED_TALK_, which MARK_POST_OFFENSIVE
     * after them lacks; a prefix test for MED_TALK_ would select those eight and not that one.
     */
    public static final String MED_TALK_POST_FEED = "MED_TALK_POST_FEED";
    public static final String MED_TALK_MY_POST = "MED_TALK_MY_POST";
    public static final String MED_TALK_ALL_POST = "MED_TALK_ALL_POST";
    
    public static final String MED_TALK_POST_COMMENT = "MED_TALK_POST_COMMENT";
    public static final String MED_TALK_LIKE_POST = "MED_TALK_LIKE_POST";
    public static final String MED_TALK_UN_LIKE_POST = "MED_TALK_UN_LIKE_POST";
    public static final String MED_TALK_SUBMIT_FILE_DATA="MED_TALK_SUBMIT_FILE_DATA";
    public static final String MARK_POST_OFFENSIVE="MARK_POST_OFFENSIVE";
    
    public static final String GET_ACTIVITIES = "get_activities";
    public static final String GET_ALL_CHAPTERS ="GET_ALL_CHAPTERS";

    
   public static final String UPLOAD_FILE = "UPLOAD_FILE";
   public static final String UPLOAD_USER_PROFILE_PIC = "UPLOAD_USER_PROFILE_PIC";
	 public static final String UPLOAD_USER_COVER_PIC = "UPLOAD_USER_COVER_PIC";

	 public static final String POST_COMMENT_REPLY = "POST_COMMENT_REPLY";
	 public static final String GET_SCHOOL_TALK = "GET_SCHOOL_TALK";
	 public static final String GET_SCHOOL_TALK_COMMENT_LIST = "GET_SCHOOL_TALK_COMMENT_LIST";
	 

    public static final String REQ_TAG_SEND_NOTIFICATION = "req_tag_send_notification";
    public static final String GET_CITIES = "GET_CITIES";
    public static final String GET_INFO_FROM_PINCODE ="GET_INFO_FROM_PINCODE";
    public static final String GET_ONE_TO_ONE_LIVE_CLASSES = "GET_ONE_TO_ONE_LIVE_CLASSES";
    public static final String GET_CURRENT_COUNTRY_DETAIL = "current_country_detail";
    public static final String CHAPTER_IMAGE_URL_TAG = "CHAPTER_IMAGE_URL_TAG";
    public static final String CHECK_DOC_FREEMIUM = "CHECK_DOC_FREEMIUM";
    /**
     * Every field here is a constant expression, so a changed value reaches other classes only
     * after they are recompiled; class files built earlier keep the old text inlined.
     */
    public static final String GET_AVAILABLE_SLOTS = "GET_AVAILABLE_SLOTS";
    
    

}
