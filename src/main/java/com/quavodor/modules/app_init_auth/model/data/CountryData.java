package com.quavodor.modules.app_init_auth.model.data;

import com.quavodor.application.model.data.AppData;

/**
 * The country the server places the device in from its IP address (the ip_location lookup). All
 * values are kept as the text the server sent.
 */
public class CountryData extends AppData {

    private String ipAddress;
    private String countryId;
    private String countryName;
    /**
     * Two-letter code, such as "IN".
     */
    private String countryCode;
    private String isActive;
    private String geoIpId;

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public void setGeoIpId(String geoIpId) {
        this.geoIpId = geoIpId;
    }
}
