/*
 * Wraps a list of UserSchool items as an AppData result, filled one at a time by addFeedList or
 * replaced whole by setFeed.
 */
package com.quavodor.modules.user_profile.user.model.data;

import com.quavodor.application.model.data.AppData;

import java.util.ArrayList;
import java.util.List;

public class Schools extends AppData {

	private List<UserSchool> schoolList = new ArrayList<UserSchool>();

	public List<UserSchool> getSchoolList() {
		return schoolList;
	}

	/**
	 * Swaps in the given list itself, so later addFeedList calls append to the caller's list.
	 */
	public void setFeed(List<UserSchool> feedList) {
		this.schoolList = feedList;

	}

	public void addFeedList(UserSchool activitiesFeed) {
		schoolList.add(activitiesFeed);
	}
}
