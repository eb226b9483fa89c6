/*
 * Models a lesson: its id, title and HTML body, a glossary of term-to-text pairs, a list of
 * flash-test McQuestions, and flags for active state, fetched topic tests and replaced video. It
 * can be passed by Java serialization or Android Parcel. getHashedLessonHtml wraps the body in a
 * full HTML page with JavaScript hooks and passes it through CommonUtils for either full or lite
 * processing. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.quavodor.modules.content.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.utilities.CommonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Lesson implements Serializable,Parcelable {

  private static final long serialVersionUID = 6966771064137648597L;
  private static final String NEXT_LESSON_BUTTON = "<button type='button' class='nextLessonButton' onClick=nextLesson()>Next Lesson</button>";
  public static final Creator<Lesson> CREATOR = new Creator<Lesson>() {
    @Override
    public Lesson createFromParcel(Parcel source) {
      return new Lesson(source);
    }

    @Override
    public Lesson[] newArray(int size) {
      return new Lesson[size];
    }
  };
  /**
   * Held only in memory through the getter and setter; it does not go into the parcel.
   */
  private boolean isVideoReplaced;
  private Integer lessonId;
  private String lessonTitle;
  private String lessonHtml;
  /**
   * Starts as an empty HashMap so writeToParcel can call size() on it. Setting it to null with
   * setGlossary would make parceling throw a NullPointerException.
   */
  private Map<String,String> glossary = new HashMap<>();
  private List<McQuestion> flashTestQuestions;
  private int isLessonActive;
  private String commaSepVideoIds;
  private int topicTestsFetched;

  public Lesson() {
  }

  protected Lesson(Parcel in) {
    // readValue, with the Integer class loader, pairs with writeValue so a null lessonId comes
    // back as null rather than 0.
    this.lessonId = (Integer) in.readValue(Integer.class.getClassLoader());
    this.lessonTitle = in.readString();
    this.lessonHtml = in.readString();
      // The glossary is read as a count followed by that many key and value String pairs, in the
      // same layout writeToParcel produces.
      int glossarySize = in.readInt();
      this.glossary = new HashMap<String, String>(glossarySize);
      for (int i = 0; i < glossarySize; i++) {
          String key = in.readString();
          String value = in.readString();
          this.glossary.put(key, value);
      }
      // Rebuilds each question through McQuestion.CREATOR; a null list written earlier comes back
      // as null.
      this.flashTestQuestions = in.createTypedArrayList(McQuestion.CREATOR);
      this.commaSepVideoIds = in.readString();
      this.isLessonActive = in.readInt();
      this.topicTestsFetched = in.readInt();
  }

  public boolean getVideoReplaced() {
    return isVideoReplaced;
  }

  public void setVideoReplaced(boolean videoReplaced) {
    isVideoReplaced = videoReplaced;
  }

  public int getTopicTestsFetched() {
    return topicTestsFetched;
  }

  public void setTopicTestsFetched(int topicTestsFetched) {
    this.topicTestsFetched = topicTestsFetched;
  }

  public Integer getLessonId() {
    return lessonId;
  }

  public void setLessonId(Integer lessonId) {
    this.lessonId = lessonId;
  }

  public String getLessonTitle() {
    return lessonTitle;
  }

  public void setLessonTitle(String lessonTitle) {
    this.lessonTitle = lessonTitle;
  }

  public String getLessonHtml() {
    return lessonHtml;
  }

  public void setLessonHtml(String lessonHtml) {
    this.lessonHtml = lessonHtml;
  }

  public Map<String, String> getGlossary() {
    return glossary;
  }

  public void setGlossary(Map<String, String> glossary) {
    this.glossary = glossary;
  }

  public List<McQuestion> getFlashTestQuestions() {
    return flashTestQuestions;
  }

  public void setFlashTestQuestions(List<McQuestion> flashTestQuestions) {
    this.flashTestQuestions = flashTestQuestions;
  }

  /**
   * Builds a full HTML document around lessonHtml, meta viewport included. The script defines
   * Large and imageClick, which forward to an object the hosting WebView exposes under the name
   * Android: Large passes extension, id and vidSrc to showVideo, and imageClick passes src to
   * imagePath. If manipulateHtml is true, the page goes through CommonUtils.manipulateHtml with
   * the STUDY_MATERIAL content type; otherwise it goes through manipulateHtmlLite.
   */
  public String getHashedLessonHtml(boolean manipulateHtml) {
    StringBuilder finalHtml = new StringBuilder();
    finalHtml.append("<html><head><title>Lesson</title><meta name='viewport' content='width=device-width'/></head><body>")
        .append(this.lessonHtml)
        .append("</body>"+"<script type='text/javascript'>" +
            " function Large(obj, extension, height, width, vidSrc, path,id){" +
            "  Android.showVideo(extension,id,vidSrc);" +
            " }" +
            " function imageClick(src){" +
            "  Android.imagePath(src);" +
            " }" +"</script></html>");

    return manipulateHtml ? CommonUtils.manipulateHtml(finalHtml.toString(), CommonConstants.CONTENT_TYPE.STUDY_MATERIAL)
        : CommonUtils.manipulateHtmlLite(finalHtml.toString());
  }

  public int getIsLessonActive() {
    return isLessonActive;
  }

  public void setIsLessonActive(int isLessonActive) {
    this.isLessonActive = isLessonActive;
  }

  public String getCommaSepVideoIds() {
    return commaSepVideoIds;
  }

  public void setCommaSepVideoIds(String commaSepVideoIds) {
    this.commaSepVideoIds = commaSepVideoIds;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.lessonId);
    dest.writeString(this.lessonTitle);
    dest.writeString(this.lessonHtml);
    // Writes the entry count before the pairs so the reader knows how many to read. Entries follow
    // the HashMap's iteration order.
    dest.writeInt(this.glossary.size());
    for (Map.Entry<String, String> entry : this.glossary.entrySet()) {
      dest.writeString(entry.getKey());
      dest.writeString(entry.getValue());
    }
    dest.writeTypedList(this.flashTestQuestions);
    dest.writeString(this.commaSepVideoIds);
    dest.writeInt(this.isLessonActive);
    dest.writeInt(this.topicTestsFetched);
  }
}
