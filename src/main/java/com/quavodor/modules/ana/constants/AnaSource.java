/*
 * Implicitly static final string constants naming three sources: similar question, search and ask.
 */
package com.quavodor.modules.ana.constants;

public interface AnaSource {

    String SIMILAR_QUESTION = "SIMILAR_QUESTION_APP";
    String SEARCH = "SEARCH";
    String ASK = "ASK";
}
