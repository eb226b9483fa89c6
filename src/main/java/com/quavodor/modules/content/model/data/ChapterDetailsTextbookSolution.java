/*
 * Holds one textbook-solution record of a chapter: the question and solution HTML, where the
 * question sits in the book (set, exercise, page, question number and flow values), its links to a
 * chapter, textbook and SLO, and its video data. All identifiers, positions and active flags are
 * kept as Strings, so callers compare or parse them as text. The only state beyond plain data is
 * the pair hasVideo and isVideoFetched. Because the class is Serializable, a whole record can be
 * passed through Java serialization.
 */
package com.quavodor.modules.content.model.data;

import java.io.Serializable;

public class ChapterDetailsTextbookSolution implements Serializable {

  private     String  id;
  private     String  chapterId;
  private     String  textbookId;
  private     String  tcMapId;
  private     String  setNo;
  private     String  exerciseId;
  private     String  questionNo;
  private     String  pageNo;
  private     String  pageFlow;
  private     String  flow;
  private     String  exerciseFlow;
  private     String  questionHtml;
  private     String  solutionHtml;
  /**
   * Active flags here are Strings, not booleans or ints, so a check against them must match the
   * exact text the data source supplies.
   */
  private     String  isActive;
  private     String  edition;
  private     String  exerciseName;
  private     String  video;
  private     String  videoId;
  private     String  sloId;
  /**
   * Separate active flags for the textbook-chapter mapping and the SLO mapping; each is kept apart
   * from the record's own isActive.
   */
  private     String  tcMapIsActive;
  private     String  sloMapIsActive;
  /**
   * Holds several video ids joined in one String, beside the single videoId field; nothing in this
   * class splits or checks it.
   */
  private String commaSepVideoIds;
  /**
   * Kept as an int, not a boolean, so any nonzero meaning is up to the caller; its setter returns
   * this for chaining.
   */
  private int hasVideo;
  /**
   * Starts false on every new instance and changes only through setVideoFetched. Because it is not
   * transient it also travels with Java serialization.
   */
  private boolean isVideoFetched = false;

  /**
   * The getter shares its name with the field; Java keeps field and method names apart, so both
   * compile.
   */
  public boolean isVideoFetched() {
    return isVideoFetched;
  }

  public void setVideoFetched(boolean videoFetched) {
    isVideoFetched = videoFetched;
  }

  public int getHasVideo() {
    return hasVideo;
  }

  /**
   * Only this setter returns the instance, so a call such as new
   * ChapterDetailsTextbookSolution().setHasVideo(1) can be chained. Every other setter returns
   * void.
   */
  public ChapterDetailsTextbookSolution setHasVideo(int hasVideo) {
    this.hasVideo = hasVideo;
    return this;
  }

  public String getVideo() {
    return video;
  }

  public void setVideo(String video) {
    this.video = video;
  }

  public String getVideoId() {
    return videoId;
  }

  public void setVideoId(String videoId) {
    this.videoId = videoId;
  }

  public String getQuestionHtml() {
    return questionHtml;
  }

  public void setQuestionHtml(String questionHtml) {
    this.questionHtml = questionHtml;
  }

  public String getSloMapIsActive() {
    return sloMapIsActive;
  }

  public void setSloMapIsActive(String sloMapIsActive) {
    this.sloMapIsActive = sloMapIsActive;
  }

  public String getTcMapIsActive() {
    return tcMapIsActive;
  }

  public void setTcMapIsActive(String tcMapIsActive) {
    this.tcMapIsActive = tcMapIsActive;
  }

  public String getSloId() {
    return sloId;
  }

  public void setSloId(String sloId) {
    this.sloId = sloId;
  }

  public String getExerciseName() {
    return exerciseName;
  }

  public void setExerciseName(String exerciseName) {
    this.exerciseName = exerciseName;
  }

  public String getEdition() {
    return edition;
  }

  public void setEdition(String edition) {
    this.edition = edition;
  }

  public String getExerciseFlow() {
    return exerciseFlow;
  }

  public void setExerciseFlow(String exerciseFlow) {
    this.exerciseFlow = exerciseFlow;
  }

  public String getQuestionNo() {
    return questionNo;
  }

  public void setQuestionNo(String questionNo) {
    this.questionNo = questionNo;
  }

  public String getPageNo() {
    return pageNo;
  }

  public void setPageNo(String pageNo) {
    this.pageNo = pageNo;
  }

  public String getSetNo() {
    return setNo;
  }

  public void setSetNo(String setNo) {
    this.setNo = setNo;
  }

  public String getFlow() {
    return flow;
  }

  public void setFlow(String flow) {
    this.flow = flow;
  }

  public String getPageFlow() {
    return pageFlow;
  }

  public void setPageFlow(String pageFlow) {
    this.pageFlow = pageFlow;
  }

  public String getExerciseId() {
    return exerciseId;
  }

  public void setExerciseId(String exerciseId) {
    this.exerciseId = exerciseId;
  }

  public String getChapterId() {
    return chapterId;
  }

  public void setChapterId(String chapterId) {
    this.chapterId = chapterId;
  }

  public String getTextbookId() {
    return textbookId;
  }

  public void setTextbookId(String textbookId) {
    this.textbookId = textbookId;
  }

  public String getTcMapId() {
    return tcMapId;
  }

  public void setTcMapId(String tcMapId) {
    this.tcMapId = tcMapId;
  }

  public String getIsActive() {
    return isActive;
  }

  public void setIsActive(String isActive) {
    this.isActive = isActive;
  }

  public String getSolutionHtml() {
    return solutionHtml;
  }

  public void setSolutionHtml(String solutionHtml) {
    this.solutionHtml = solutionHtml;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getCommaSepVideoIds() {
    return commaSepVideoIds;
  }

  public void setCommaSepVideoIds(String commaSepVideoIds) {
    this.commaSepVideoIds = commaSepVideoIds;
  }
}
