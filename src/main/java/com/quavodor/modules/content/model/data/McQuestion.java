/*
 * Represents one multiple-choice question: id, question HTML, a list of option HTML strings, the
 * answer, the option the user chose, a solution, its position and an image flag. It can be passed
 * by Java serialization or Android Parcel, and the Parcel constructor and writeToParcel must keep
 * the same field order. The chosen option is parceled along with the answer, so a pick is kept
 * when the question moves between components.
 */
package com.quavodor.modules.content.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class McQuestion implements Serializable, Parcelable {

  private static final long serialVersionUID = -8781911360240285420L;
  public static final Creator<McQuestion> CREATOR = new Creator<McQuestion>() {
    @Override
    public McQuestion createFromParcel(Parcel source) {
      return new McQuestion(source);
    }

    @Override
    public McQuestion[] newArray(int size) {
      return new McQuestion[size];
    }
  };
  private Integer questionId;
  private String questionHtml;
  private List<String> optionsHtml;
  private int answer;
  /**
   * Starts at -1 until setChoosenOption is called. Because it is parceled, the current pick
   * survives a round trip.
   */
  private int choosenOption = -1;
  private String solution;
  private int questionIndex;
  private boolean isImageContained;

  public McQuestion() {
  }

  protected McQuestion(Parcel in) {
    // readValue with the Integer class loader pairs with writeValue, so a null questionId is
    // preserved.
    this.questionId = (Integer) in.readValue(Integer.class.getClassLoader());
    this.questionHtml = in.readString();
    // The option list is read as a String list, matching writeStringList; a null list comes back
    // as null.
    this.optionsHtml = in.createStringArrayList();
    this.answer = in.readInt();
    this.choosenOption = in.readInt();
    this.solution = in.readString();
    this.questionIndex = in.readInt();
    // The boolean is carried as a byte: any nonzero value reads as true, matching the 1 or 0
    // written below.
    this.isImageContained = in.readByte() != 0;
  }

  public int getQuestionIndex() {
    return questionIndex;
  }

  public void setQuestionIndex(int questionIndex) {
    this.questionIndex = questionIndex;
  }

  public boolean isImageContained() {
    return isImageContained;
  }

  public void setImageContained(boolean imageContained) {
    isImageContained = imageContained;
  }

  public String getSolution() {
    return solution;
  }

  public void setSolution(String solution) {
    this.solution = solution;
  }

  public int getChoosenOption() {
    return choosenOption;
  }

  public void setChoosenOption(int choosenOption) {
    this.choosenOption = choosenOption;
  }

  public Integer getQuestionId() {
    return questionId;
  }

  public void setQuestionId(Integer questionId) {
    this.questionId = questionId;
  }

  public String getQuestionHtml() {
    return questionHtml;
  }

  public void setQuestionHtml(String questionHtml) {
    this.questionHtml = questionHtml;
  }

  public List<String> getOptionsHtml() {
    return optionsHtml;
  }

  public void setOptionsHtml(List<String> optionsHtml) {
    this.optionsHtml = optionsHtml;
  }

  public int getAnswer() {
    return answer;
  }

  public void setAnswer(int answer) {
    this.answer = answer;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.questionId);
    dest.writeString(this.questionHtml);
    dest.writeStringList(this.optionsHtml);
    dest.writeInt(this.answer);
    dest.writeInt(this.choosenOption);
    dest.writeString(this.solution);
    dest.writeInt(this.questionIndex);
    // Written last to match the final readByte in the Parcel constructor.
    dest.writeByte(this.isImageContained ? (byte) 1 : (byte) 0);
  }
}
