/*
 * Holds a city record tied to the state id given at construction; each setter returns the same
 * instance so calls chain, e.g. new CityData(5).setCityId(12).setCityName(name).
 */
package com.quavodor.modules.purchase.model.data;

public class CityData {
    private int cityId;
    private int StateId;
    private String cityName;

    public CityData(int stateId) {
        StateId = stateId;
    }

    public int getCityId() {
        return cityId;
    }

    public CityData setCityId(int cityId) {
        this.cityId = cityId;
        return this;
    }

    public int getStateId() {
        return StateId;
    }

    public CityData setStateId(int stateId) {
        StateId = stateId;
        return this;
    }

    public String getCityName() {
        return cityName;
    }

    public CityData setCityName(String cityName) {
        this.cityName = cityName;
        return this;
    }
}
