/*
 * Callback that hands back a key and a value for a country, state or city.
 */
package com.quavodor.modules.user_profile.user.model.listeners;

public interface InterfaceGetValue {

	void getCountry(String key, String value);

	void getState(String key, String value);

	void getCity(String key, String value);

}
