/*
 * Holds one latitude and longitude pair as an AppData result. Each setter returns the same object,
 * so calls can be chained.
 */
package com.quavodor.modules.user_profile.user.model.data;

import com.quavodor.application.model.data.AppData;

public class MnLocation extends AppData {

	private Double latitude;
	private Double longitude;

	public Double getLatitude() {
		return latitude;
	}

	public MnLocation setLatitude(Double latitude) {
		this.latitude = latitude;
		return this;
	}

	public Double getLongitude() {
		return longitude;
	}

	public MnLocation setLongitude(Double longitude) {
		this.longitude = longitude;
		return this;
	}

}
