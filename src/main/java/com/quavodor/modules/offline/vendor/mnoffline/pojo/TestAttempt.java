/*
 * Mutable holder for one attempt at a test, filled field by field through setters with no checks.
 */
package com.quavodor.modules.offline.vendor.mnoffline.pojo;

/**
 * One te_test_users row of a test. id and testUserId both hold the row id; status 1 is in
 * progress and 2 finished.
 */
public class TestAttempt {

    private int id;
    private int testUserId;
    private int attempt;
    /**
     * Separate from status: setting status to 2 does not change this flag, and setting this flag
     * does not change status, so both are set on their own.
     */
    private boolean finished;
    /**
     * Kept as text in whatever form the caller gives; nothing here parses or formats it.
     */
    private String date;
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTestUserId() {
        return testUserId;
    }

    public void setTestUserId(int testUserId) {
        this.testUserId = testUserId;
    }

    public int getAttempt() {
        return attempt;
    }

    public void setAttempt(int attempt) {
        this.attempt = attempt;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
