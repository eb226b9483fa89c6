/*
 * String constants grouped in nested interfaces: a bundle key, tags naming two requests, and two
 * relative API paths under /askanswerapi/v1.
 */
package com.quavodor.modules.ana.constants;

public class AnaConstants {

    public interface BundleKey {
        String PASSED_BUNDLE = "PASSED_BUNDLE";
    }

    public interface RequestTagConstants {
        String POPULAR_QUES_REQ_TAG = "popular_questions";
        String GET_USER_QUESTION_ASK_LIMIT = "GET_USER_QUESTION_ASK_LIMIT";
    }

    public interface ApiUrlConstants {
        String POPULAR_QUES_API = "/askanswerapi/v1/getQuestionList/";
        String GET_USER_QUESTION_ASK_LIMIT_API = "/askanswerapi/v1/getuserquestionlimit";
    }
}
