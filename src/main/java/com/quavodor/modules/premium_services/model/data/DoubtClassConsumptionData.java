/*
 * Holds four counters of allotted and consumed doubt classes, overall and per week, as a plain
 * bean with no derived values.
 */
package com.quavodor.modules.premium_services.model.data;

public class DoubtClassConsumptionData {

    /**
     * Nothing here computes what is left, so a remaining count has to be derived from the pairs:
     * total_alloted 10 and total_consumed 4 leave 6. All four counts default to 0.
     */
    private int total_alloted;
    private int total_weekly_alloted;
    private int total_consumed;
    private int total_consumed_weekly;

    public int getTotal_alloted() {
        return total_alloted;
    }

    public void setTotal_alloted(final int total_alloted) {
        this.total_alloted = total_alloted;
    }

    public int getTotal_weekly_alloted() {
        return total_weekly_alloted;
    }

    public void setTotal_weekly_alloted(final int total_weekly_alloted) {
        this.total_weekly_alloted = total_weekly_alloted;
    }

    public int getTotal_consumed() {
        return total_consumed;
    }

    public void setTotal_consumed(final int total_consumed) {
        this.total_consumed = total_consumed;
    }

    public int getTotal_consumed_weekly() {
        return total_consumed_weekly;
    }

    public void setTotal_consumed_weekly(final int total_consumed_weekly) {
        this.total_consumed_weekly = total_consumed_weekly;
    }
}
