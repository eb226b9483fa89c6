/*
 * Declares an AppData subtype with no fields or methods of its own.
 */
package com.quavodor.modules.school_talk.model.data;

import com.quavodor.application.model.data.AppData;

public class SchoolTalkData extends AppData {

    }
