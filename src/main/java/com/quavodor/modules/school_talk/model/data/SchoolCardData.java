/*
 * Declares an empty class that, unlike its neighbours, does not extend AppData.
 */
package com.quavodor.modules.school_talk.model.data;

public class SchoolCardData {

    }
