/*
 * Plain holder for one answer: its text and truncated text, answer, thread and user ids, like
 * count, flags, timestamp and a count named noOfInappropriateAttampt. The int fields default to 0,
 * but the Boolean and Long fields stay null until set, so callers that unbox them must handle
 * null.
 */
package com.quavodor.modules.school_talk.model.data;

import com.quavodor.application.model.data.AppData;

public class AnswerData extends AppData {
	private String text;
	private int answerId;
	private int threadId;
	private int noOfLikes;
	/**
	 * Null until set; unboxing getIsLiked in an if or a boolean assignment throws
	 * NullPointerException.
	 */
	private Boolean isLiked;
	private Long timestamp;
	/**
	 * Set on its own; nothing here derives it from text.
	 */
	private String textTruncated;
	private Boolean isExpert;
	private Boolean isExpertSeal;
	private int userId;
        /**
         * Boxed like the other flags, so unset means null rather than false.
         */
        private Boolean isMarkOffensive;
        private int noOfInappropriateAttampt;

    public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getAnswerId() {
		return answerId;
	}

	public void setAnswerId(int answerId) {
		this.answerId = answerId;
	}

	public int getThreadId() {
		return threadId;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

	public int getNoOfLikes() {
		return noOfLikes;
	}

	public void setNoOfLikes(int noOfLikes) {
		this.noOfLikes = noOfLikes;
	}

	public Boolean getIsLiked() {
		return isLiked;
	}

	public void setIsLiked(Boolean isLiked) {
		this.isLiked = isLiked;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public String getTextTruncated() {
		return textTruncated;
	}

	public void setTextTruncated(String textTruncated) {
		this.textTruncated = textTruncated;
	}

	public Boolean getIsExpert() {
		return isExpert;
	}

	public void setIsExpert(Boolean isExpert) {
		this.isExpert = isExpert;
	}

	public Boolean getIsExpertSeal() {
		return isExpertSeal;
	}

	public void setIsExpertSeal(Boolean isExpertSeal) {
		this.isExpertSeal = isExpertSeal;
	}

	public int getUserId() {
		return userId;
	}

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public Boolean getIsMarkOffensive() {
        return isMarkOffensive;
    }

    public void setIsMarkOffensive(Boolean isMarkOffensive) {
        this.isMarkOffensive = isMarkOffensive;
    }

    public int getNoOfInappropriateAttampt() {
        return noOfInappropriateAttampt;
    }

    public void setNoOfInappropriateAttampt(int noOfInappropriateAttampt) {
        this.noOfInappropriateAttampt = noOfInappropriateAttampt;
    }

}
