package com.quavodor.modules.ana.model.data;

import java.io.Serializable;

/**
 * One user of an AnA response, filled by Gson from an entry of "allUserArr". Field names are the
 * JSON keys. The lists key users by getId, so every entry needs its own "id".
 */
public class AskandAnswerUserData implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String userFullName;
	private String userImageUrl;

	public String getId() {
		return id;
	}

	public String getUserFullName() {
		return userFullName;
	}

	public String getUserImageUrl() {
		return userImageUrl;
	}
}
