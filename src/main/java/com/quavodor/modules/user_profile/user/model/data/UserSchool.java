package com.quavodor.modules.user_profile.user.model.data;

/**
 * A school of the school search results, filled by Gson, so field names follow the JSON keys.
 * Numbers are kept as text: cityId and stateId are parsed by the caller, latitude and longitude
 * are turned into map positions.
 */
public class UserSchool {

    private String id;
    private String name;
    private String address;
    private String image;
    private String latitude;
    private String longitude;
    private String usersCount;
    private String cityId;
    private String stateId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getImage() {
        return image;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getUsersCount() {
        return usersCount;
    }

    public String getCityId() {
        return cityId;
    }

    public String getStateId() {
        return stateId;
    }
}
