/*
 * Carries what one like or unlike action needs: the message, rating and progress ids, a list
 * position, the image, text and progress views to update, a listener, a question marker and the
 * raw response text. Every method reads or replaces one field; nothing here updates a view or
 * sends a request.
 */
package com.quavodor.modules.ana.model.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavodor.application.model.data.AppData;
import com.quavodor.modules.ana.utils.InitListener;

public class LikeUnlikeData extends AppData {

	private int messageId;
	/**
	 * Separate references for the liked and the unliked image; this class never creates or changes
	 * either view.
	 */
	private ImageView likedImageView,unLikedImageView;
	private TextView likedTextView;
	private TextView helpfullTextView;
	private InitListener initListener;
	private int progressId;
	private View progressView;
	private int position;
	private int ratingId;
	/**
	 * isQuestion is kept as a String rather than a boolean, and no value is checked here.
	 */
	private String isQuestion;
	/**
	 * Holds the raw response text as the caller sets it; nothing here parses it.
	 */
	private String jsonResponse;
	/**
	 * Unlike the other fields, the tag has package access, so classes in this package can read it
	 * directly as well as through the accessors.
	 */
	String likeUnlikeViewTag;

	/**
	 * Despite its name, this returns the stored tag String, not a View.
	 */
	public String getLikeUnlikeView() {
		return likeUnlikeViewTag;
	}

	public void setLikeUnlikeView(String likeUnlikeViewTag) {
		this.likeUnlikeViewTag = likeUnlikeViewTag;
	}
	
	
	public int getRatingId() {
		return ratingId;
	}

	public void setRatingId(int ratingId) {
		this.ratingId = ratingId;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public ImageView getLikedImageView() {
		return likedImageView;
	}

	public void setLikedImageView(ImageView likedImageView) {
		this.likedImageView = likedImageView;
	}

	public TextView getLikedTextView() {
		return likedTextView;
	}

	public void setLikedTextView(TextView likedTextView) {
		this.likedTextView = likedTextView;
	}

	public InitListener getInitListener() {
		return initListener;
	}

	public void setInitListener(InitListener initListener) {
		this.initListener = initListener;
	}
	
	public int getProgressId() {
		return progressId;
	}

	public void setProgressId(int progressId) {
		this.progressId = progressId;
	}

	public View getProgressView() {
		return progressView;
	}

	public void setProgressView(View progressView) {
		this.progressView = progressView;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public ImageView getUnLikedImageView() {
		return unLikedImageView;
	}

	public void setUnLikedImageView(ImageView unLikedImageView) {
		this.unLikedImageView = unLikedImageView;
	}

	public TextView getHelpfullTextView() {
		return helpfullTextView;
	}

	/**
	 * Stores the given TextView as helpfullTextView; the parameter name differs from the field it
	 * writes.
	 */
	public void setHelpfullTextView(TextView viewWhoVoted) {
		this.helpfullTextView = viewWhoVoted;
	}

	public String getIsQuestion() {
		return isQuestion;
	}

	public void setIsQuestion(String isQuestion) {
		this.isQuestion = isQuestion;
	}

	public String getJsonResponse() {
		return jsonResponse;
	}

	public void setJsonResponse(String jsonResponse) {
		this.jsonResponse = jsonResponse;
	}
	
	
}
