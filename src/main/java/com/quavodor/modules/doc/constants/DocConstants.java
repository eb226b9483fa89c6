/*
 * Holds the endpoint URLs and request tags used by the doc module's API calls. ApiUrlConstants
 * builds each URL by appending a path to CommonConstants.MN_DOMAIN_NAME, so changing that domain
 * moves every endpoint at once. RequestTagConstants holds strings that are sent with a request and
 * come back with its response, where a listener such as ClosedChatActivity switches on them to
 * tell responses apart.
 */
package com.quavodor.modules.doc.constants;

import com.quavodor.application.constants.CommonConstants;

public class DocConstants {

    public interface ApiUrlConstants {

        String MN_GET_CHAT_QUESTIONLIST = CommonConstants.MN_DOMAIN_NAME
                + "/expertapi/v1/getquestionlist";
        String MN_ASK_QUESTION = CommonConstants.MN_DOMAIN_NAME
                + "/mn_ask_answer/api/putQuestion";
        String SEND_NOTIFICATION = CommonConstants.MN_DOMAIN_NAME
                + "/expertapi/v1/retryquestion";
        String END_CHAT = CommonConstants.MN_DOMAIN_NAME
                + "/expertapi/v1/end_chat";
        String GET_RATING = CommonConstants.MN_DOMAIN_NAME
                + "/expertapi/v1/getstarratinglist";
        String PUT_RATING = CommonConstants.MN_DOMAIN_NAME
                + "/askanswerapi/v1/putanswerrating";
    }

    /**
     * Interface fields are implicitly public static final compile-time constants, which is what
     * lets listeners use them as switch case labels. Each value must stay distinct from the
     * others, or one response would land in another's case. The mixed letter case does not matter,
     * since only string equality is compared.
     */
    public interface RequestTagConstants {
        String ASKANSWER_ASK_QUESTION_TAG = "ASKANSWER_ASK_QUESTION_TAG";
        String REQ_TAG_GET_CHAT_QUESTIONLIST = "req_tag_get_chat_questionlist";
        String REQ_TAG_PUT_CHAT = "req_tag_put_chat";
        String ASKANSWER_QUESTION_THREAD_TAG = "ASKANSWER_QUESTION_THREAD_TAG";
        String ASKANSWER_ADD_USER_ANSWER_TAG = "ASKANSWER_ADD_USER_ANSWER_TAG";
        String REQ_TAG_SEND_RATING = "req_tag_send_rating";
        String REQ_TAG_GET_RATING_OPTIONS = "req_tag_get_rating_options";
        String REQ_TAG_END_CHAT = "req_tag_end_chat";
        String REQ_TAG_SEND_NOTIFICATION = "req_tag_send_notification";
        String GET_SERVER_TIME_REQ_TAG = "get_server_time";
        String REQ_TAG_GET_EXPERTID = "req_tag_get_expertid";
        String GET_CHAT_EXPERT_DETAIL = "GET_CHAT_EXPERT_DETAIL";
        String REQ_TAG_GET_FILTERED_SUBJECTS = "req_tag_get_filtered_subjects";
        String REQ_TAG_GET_ANS_INFO = "req_tag_get_ans_info";
        String REQ_TAG_MOVE_QUES_TO_NORMAL = "req_tag_move_ques_to_normal";
        String REQ_TAG_GET_LEFT_TIME = "REQ_TAG_GET_LEFT_TIME";
        String REQ_TAG_GET_CONFIG = "req_tag_get_config";
        String TRACK_ANA_EVENTS = "TRACK_ANA_EVENTS";
        String ANA_ASK_QUESTION = "ANA_ASK_QUESTION";
        String CHECK_DOC_FREEMIUM = "CHECK_DOC_FREEMIUM";
    }
}
