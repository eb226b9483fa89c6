/*
 * Plain holder for the same SLO details as SloData but without ORMLite annotations, so nothing
 * here maps it to a table. It lacks the sloTitle and taggedChapterIds fields. Its id field has no
 * getter or setter, so only reflection-based code can fill or read it.
 */
package com.quavodor.modules.content.model.data;

public class SloDetailsData {

	/**
	 * Separate from id; sloId is the value set by setSloId and shown by toString.
	 */
	private int sloId;

	private String name ;

	private String description;

	private int chapterId;

	private int flow;

	private String sloDefaultThumbnail;

	private int classId;

	private int noOfLoggedOutQuestion;

	private int noOfLogInQuestion;

	/**
	 * Stored as an int like hasWorksheet; this class does not restrict its values.
	 */
	private int hasPracticeQuestion;

	private int hasWorksheet;

	private int id;	
	
	public int getHasPracticeQuestion() {
		return hasPracticeQuestion;
	}

	public void setHasPracticeQuestion(int hasPracticeQuestion) {
		this.hasPracticeQuestion = hasPracticeQuestion;
	}

	public int getHasWorksheet() {
		return hasWorksheet;
	}

	public void setHasWorksheet(int hasWorksheet) {
		this.hasWorksheet = hasWorksheet;
	}

	public String getSloDefaultThumbnail() {
		return sloDefaultThumbnail;
	}

	public void setSloDefaultThumbnail(String sloDefaultThumbnail) {
		this.sloDefaultThumbnail = sloDefaultThumbnail;
	}

	public int getNoOfLoggedOutQuestion() {
		return noOfLoggedOutQuestion;
	}

	public void setNoOfLoggedOutQuestion(int noOfLoggedOutQuestion) {
		this.noOfLoggedOutQuestion = noOfLoggedOutQuestion;
	}

	public int getNoOfLogInQuestion() {
		return noOfLogInQuestion;
	}

	public void setNoOfLogInQuestion(int noOfLogInQuestion) {
		this.noOfLogInQuestion = noOfLogInQuestion;
	}

	public int getFlow() {
		return flow;
	}

	public void setFlow(int flow) {
		this.flow = flow;
	}

	public int getSloId() {
		return sloId;
	}

	public void setSloId(int sloid) {
		this.sloId = sloid;
	}

	
	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	@Override
	public String toString() {
		// Same format as SloData.toString, so log lines from the two classes look alike; only
		// sloId, description and name appear.
		return "ClassPojo [id = "+sloId+", description = "+description+", name = "+name+"]";
	}
}
