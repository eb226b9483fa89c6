package com.quavodor.modules.app_init_auth.model.data;

import java.io.Serializable;

/**
 * One entry of the country list: its name, dial code (such as "+91") and two-letter code (such as
 * "IN"). Serializable so the country picker can return it in an intent.
 */
public class CountryDetails implements Serializable {

    private final String countryName;
    private final String countryDialCode;
    private final String countryCode;

    public CountryDetails(String countryName, String countryDialCode, String countryCode) {
        this.countryName = countryName;
        this.countryDialCode = countryDialCode;
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryDialCode() {
        return countryDialCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
