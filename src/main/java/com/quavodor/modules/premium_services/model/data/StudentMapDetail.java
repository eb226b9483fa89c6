/*
 * Pairs an smap_id with a class_id, both kept as strings in package-private fields with plain
 * accessors.
 */
package com.quavodor.modules.premium_services.model.data;

public class StudentMapDetail {
    String smap_id;
    String class_id;

    public String getSmap_id() {
        return smap_id;
    }

    public void setSmap_id(final String smap_id) {
        this.smap_id = smap_id;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(final String class_id) {
        this.class_id = class_id;
    }
}
