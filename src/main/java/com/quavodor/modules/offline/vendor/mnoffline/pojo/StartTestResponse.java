/*
 * Plain mutable holder for three int values, testUserId, timeLeft and currentQuestion, read and
 * written through getters and setters; each is 0 until its setter runs, and nothing checks their
 * range.
 */
package com.quavodor.modules.offline.vendor.mnoffline.pojo;

public class StartTestResponse {

    private int testUserId;
    private int timeLeft;
    private int currentQuestion;

    public int getTestUserId() {
        return testUserId;
    }

    public void setTestUserId(int testUserId) {
        this.testUserId = testUserId;
    }

    public int getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(int timeLeft) {
        this.timeLeft = timeLeft;
    }

    public int getCurrentQuestion() {
        return currentQuestion;
    }

    public void setCurrentQuestion(int currentQuestion) {
        this.currentQuestion = currentQuestion;
    }
}
