package com.quavodor.modules.content.model.data;

/**
 * interface for all data type that will land on subject detail page
 */
public interface SubjectDetailItem {

         /**
          * Implementations return constants; Speciality returns type 4 and flow 0.
          */
         int getSubjectDetailItemType();

         int getSubjectDetailItemFlow();

}
