/*
 * Holds three receiver key strings and the endpoint URLs of the etutorapi v2 service, each built
 * by putting CommonConstants.MN_DOMAIN_NAME in front of a path. Most URLs end in an open filter
 * such as filters[course_id]=, so callers append the id value straight onto the constant. Several
 * constants hold exactly the same string, so changing one leaves its twins as they are.
 */
package com.quavodor.modules.premium_services.constants;

import com.quavodor.application.constants.CommonConstants;

public class PremiumServicesConstants {

    /**
     * Each value equals its constant's name, which keeps the three keys distinct from one another.
     */
    public static final String REGISTERED_CLASS_RECEIVER = "REGISTERED_CLASS_RECEIVER";
    public static final String UPCOMING_CLASS_RECEIVER = "UPCOMING_CLASS_RECEIVER";
    public static final String PAST_CLASS_RECEIVER = "PAST_CLASS_RECEIVER";

    /**
     * The slots resource filtered by course id, with the id appended at the end;
     * BOOK_DOUBT_CLASSES below is the same path without a query.
     */
    public static final String GET_AVAILABLE_SLOTS =  CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/slots?filters[course_id]=";
    public static final String BOOK_DOUBT_CLASSES =  CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/slots";
    /**
     * The same string as ATTENDED_1TO1_PAST_CLASSES on the next line; editing one does not change
     * the other.
     */
    public static final String GET_ENROLLED_DOUBT_CLASSES =  CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/classes?filters[course_id]=";
    public static final String ATTENDED_1TO1_PAST_CLASSES =  CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/classes?filters[course_id]=";
    public static final String GET_PROF_DETAILS =  CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/professors?filters[prof_id]=";
    public static final String GET_CURRENT_BATCH_INFO =  CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/batch_student_maps?filters[course_id]=";
    /**
     * Differs from the plain classes URL only by type=details placed before the filter, so an
     * appended value still lands in filters[course_id].
     */
    public static final String GET_ALL_CHAPTERS =  CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/classes?type=details&filters[course_id]=";
    /**
     * Filters classes by student_id rather than course_id, so the value appended here is a student
     * id.
     */
    public static final String GET_DOUBT_CLASS_CONSUMPTION_STATUS =  CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/classes?filters[student_id]=";

    /**
     * The type parameter selects the class list: unlimited here, scheduled for the next two
     * constants and GET_EXPLORE_BATCHES_LIVE_CLASSES, and oneonone for
     * GET_ONE_TO_ONE_LIVE_CLASSES.
     */
    public static final String EXPLORE_UPCOMING_CLASSES =  CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/classes?type=unlimited&filters[course_id]=";
    /**
     * EXPLORE_REGISTERED_CLASSES, EXPLORE_ATTENDED_PAST_CLASSES and
     * GET_EXPLORE_BATCHES_LIVE_CLASSES hold the identical type=scheduled URL.
     */
    public static final String EXPLORE_REGISTERED_CLASSES =  CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/classes?type=scheduled&filters[course_id]=";
    public static final String EXPLORE_ATTENDED_PAST_CLASSES =  CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/classes?type=scheduled&filters[course_id]=";
    /**
     * ENROLL_TO_UPCOMING_CLASSES and UNSUBSCRIBE_FOR_REGISTERED_CLASS are the same bare /classes
     * path with no query.
     */
    public static final String ENROLL_TO_UPCOMING_CLASSES =  CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/classes";
    public static final String UNSUBSCRIBE_FOR_REGISTERED_CLASS =  CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/classes";

    public static final String GET_EXPLORE_BATCHES_LIVE_CLASSES = CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/classes?type=scheduled&filters[course_id]=";
    public static final String GET_ONE_TO_ONE_LIVE_CLASSES = CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/classes?type=oneonone&filters[course_id]=";
    /**
     * Filters student maps on smap_class_id, so the appended value is a class id.
     */
    public static final String GET_STUDENT_MAP =  CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/student_maps?filters[smap_class_id]=";
}
