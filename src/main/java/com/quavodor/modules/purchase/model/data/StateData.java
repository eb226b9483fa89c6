/*
 * Holds a state record tied to the country id given at construction. The state id is 0 and the
 * name is null until set, and setters return this for chaining, e.g. new
 * StateData(1).setStateId(4).setStateName(name).
 */
package com.quavodor.modules.purchase.model.data;

public class StateData {

    private int countryId;
    private int stateId;
    private String StateName;

    public StateData(int countryId) {
        this.countryId = countryId;
    }

    public int getStateId() {
        return stateId;
    }

    public StateData setStateId(int stateId) {
        this.stateId = stateId;
        return this;
    }

    public String getStateName() {
        return StateName;
    }

    public StateData setStateName(String stateName) {
        StateName = stateName;
        return this;
    }

    public int getCountryId() {
        return countryId;
    }

    public StateData setCountryId(int countryId) {
        this.countryId = countryId;
        return this;
    }
}
