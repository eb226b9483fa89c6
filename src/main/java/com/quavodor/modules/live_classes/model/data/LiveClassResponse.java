package com.quavodor.modules.live_classes.model.data;

import com.quavodor.application.model.data.AppData;

import java.util.HashSet;
import java.util.Set;

/**
 * Answer of a paid live-class list request. The classes themselves are saved to the database by
 * the parser; this carries the professor and chapter ids they refer to, so the caller can fetch
 * professor details and chapter images next. Both sets are empty, never null, when the response
 * had no classes.
 */
public class LiveClassResponse extends AppData {

    private Set<Integer> chapterIds = new HashSet<>();
    private Set<Long> professorIds = new HashSet<>();

    public Set<Integer> getChapterIds() {
        return chapterIds;
    }

    public void setChapterIds(Set<Integer> chapterIds) {
        this.chapterIds = chapterIds != null ? chapterIds : new HashSet<Integer>();
    }

    public Set<Long> getProfessorIds() {
        return professorIds;
    }

    public void setProfessorIds(Set<Long> professorIds) {
        this.professorIds = professorIds != null ? professorIds : new HashSet<Long>();
    }
}
