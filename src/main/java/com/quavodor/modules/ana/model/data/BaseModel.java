/*
 * Holds the shared values of one card: id, subject name, text, follower count, an image flag, and
 * follow and like state. It builds on AnaCardTypeData and is Serializable. Every method only reads
 * or replaces one field, with no checks.
 */
package com.quavodor.modules.ana.model.data;

import java.io.Serializable;

public class BaseModel extends AnaCardTypeData implements Serializable{

	private String idBase;
	private String subjectNameBase;
	/**
	 * Until their setters run, followed and both like counts read -1 and isLiked reads 0; these
	 * are boxed Integers, so a setter may also store null, which the getter returns as is.
	 */
	private Integer followed=-1;
	private Integer initialLikeCount=-1;
	private Integer modifiedLikeCount=-1;
	private Integer isLiked=0;
	private String text;
	private boolean isImageContained;
	/**
	 * The follower count is kept as a String, not a number.
	 */
	private String no_of_followers;

	/**
	 * Accessor names drop the Base suffix: getSubjectName and getId read subjectNameBase and
	 * idBase.
	 */
	public String getSubjectName() {
		return subjectNameBase;
	}

	public void setSubjectName(String subjectName) {
		this.subjectNameBase = subjectName;
	}

	public Integer getInitialLikeCount() {
		return initialLikeCount;
	}

	public void setInitialLikeCount(Integer initialLikeCount) {
		this.initialLikeCount = initialLikeCount;
	}

	/**
	 * The initial and modified like counts are separate fields; nothing here derives one from the
	 * other or keeps them in step.
	 */
	public Integer getModifiedLikeCount() {
		return modifiedLikeCount;
	}

	public void setModifiedLikeCount(Integer modifiedLikeCount) {
		this.modifiedLikeCount = modifiedLikeCount;
	}
	public Integer getIsLiked() {
		return isLiked;
	}
	public void setIsLiked(Integer isLiked) {
		this.isLiked = isLiked;
	}

	public Integer getFollowed() {
		return followed;
	}

	public void setFollowed(Integer followed) {
		this.followed = followed;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isImageContained() {
		return isImageContained;
	}

	public void setImageContained(boolean isImageContained) {
		this.isImageContained = isImageContained;
	}

	public String getId() {
		return idBase;
	}

	public void setId(String id) {
		this.idBase = id;
	}

	public String getNoOfFollowers() {
		return no_of_followers;
	}

	public void setNoOfFollowers(String no_of_followers) {
		this.no_of_followers = no_of_followers;
	}
}
