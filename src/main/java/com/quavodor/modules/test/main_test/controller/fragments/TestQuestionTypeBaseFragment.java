package com.quavodor.modules.test.main_test.controller.fragments;

/**
 * Base for question fragments that a host can ask to clear their screen.
 */
public abstract class TestQuestionTypeBaseFragment extends TestBaseFragment {
    /**
     * This will clear all the view shown on the screen.
     */
    public abstract void onClearScreen();
}
