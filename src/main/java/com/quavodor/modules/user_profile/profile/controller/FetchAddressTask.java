/*
 * Looks up a street address for a latitude and longitude off the main thread and hands it, with
 * the same coordinates, to a callback. doInBackground asks the platform Geocoder for at most one
 * address, and onPostExecute passes the result on the UI thread.
 */
package com.quavodor.modules.user_profile.profile.controller;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class FetchAddressTask extends AsyncTask<Void, Integer, Address> {
	private AddressCallBack addressCallBack;
	private Context context;
	private Double latitude, longitude;

	public interface AddressCallBack {
		void gotAddress(Address address, double latitude, double longitude);
	}

	public FetchAddressTask(Context context, Double latitude, Double longitude, AddressCallBack addressCallBack) {
		this.context = context;
		this.latitude = latitude;
		this.longitude = longitude;
		this.addressCallBack = addressCallBack;
	}

	@Override
	protected Address doInBackground(Void... voids) {
		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		List<Address> addresses = null;
		try {
			addresses = geocoder.getFromLocation(latitude, longitude, 1);
		} catch (IOException ioException) {
		} catch (IllegalArgumentException illegalArgumentException) {
		}
		// An I/O or argument failure leaves the list null, so a failure and an empty result both
		// reach the callback as a null address.
		if (addresses == null || addresses.size() == 0) {
			return null;
		} else {
			return addresses.get(0);
		}
	}

	@Override
	protected void onPostExecute(Address address) {
		super.onPostExecute(address);
		addressCallBack.gotAddress(address, latitude, longitude);
	}
}
