/*
 * Maps a course to the ORMLite table course_table. It stores id, name, tags, paid flag and a flow
 * value, with chainable setters. Equality and hashing depend only on courseId, so two instances
 * with the same id are treated as the same course in sets and maps.
 */
package com.quavodor.modules.content.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;

@DatabaseTable(tableName = "course_table")
public class CourseData extends AppData{

  /**
   * id = true makes courseId the table's primary key, so saving a second row with the same
   * courseId targets the existing row.
   */
  @DatabaseField(id = true)
  private int courseId;
  @DatabaseField
  private String name;
  @DatabaseField
  private String courseTags;
  @DatabaseField
  private boolean isPaidCourse;
  @DatabaseField
  private int courseFlow;

  public int getCourseId() {
    return courseId;
  }

  public CourseData setCourseId(int courseId) {
    this.courseId = courseId;
    return this;
  }

  public String getName() {
    return name;
  }

  public CourseData setName(String name) {
    this.name = name;
    return this;
  }

  /**
   * Only courseId is compared: a course with id 5 named A equals one with id 5 named B. Any
   * subclass instance with that id also matches.
   */
  @Override
  public boolean equals(Object obj) {
    return obj instanceof CourseData && this.courseId == ((CourseData) obj).getCourseId();
  }

  @Override
  public int hashCode() {
    // The id itself is the hash, which stays consistent with equals because both use only
    // courseId.
    return courseId;
  }

  public String getCourseTags() {
    return courseTags;
  }

  public CourseData setCourseTags(String courseTags) {
    this.courseTags = courseTags;
    return this;
  }

  public boolean isPaidCourse() {
    return isPaidCourse;
  }

  public CourseData setPaidCourse(boolean paidCourse) {
    isPaidCourse = paidCourse;
    return this;
  }

  public int getCourseFlow() {
    return courseFlow;
  }

  public CourseData setCourseFlow(int courseFlow) {
    this.courseFlow = courseFlow;
    return this;
  }

  @Override
  public String toString() {
    return "CourseData{" +
        "courseId=" + courseId +
        ", name='" + name + '\'' +
        ", courseTags='" + courseTags + '\'' +
        ", courseFlow=" + courseFlow +
        ", isPaidCourse=" + isPaidCourse +
        '}';
  }
}
