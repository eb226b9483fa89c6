/*
 * A plain holder filled through chained setters and read by BaseActivity.showPermissionReason to
 * show an explanation dialog and then request one permission. Nothing is validated, so fields left
 * unset stay null or 0. headerColor has only a getter, so every instance keeps the primary color.
 */
package com.quavodor.application.controller;

import android.graphics.drawable.Drawable;

import com.quavodor.R;

/**
 * What BaseActivity.showPermissionReason needs to explain and then request one runtime
 * permission. Setters return this for chaining.
 */
public class UserPermission {

    private Drawable icon;
    private String title;
    private String requestMessage;
    private BaseActivity.PermissionListener permissionGrantListener;
    /**
     * A permission name from Manifest.permission, such as android.permission.CAMERA.
     */
    private String manifestPermission;
    /**
     * Distinguishes this request from others; it stays 0 unless set, so two unset requests carry
     * the same tag.
     */
    private int permissionRequestTag;
    /** Color resource of the dialog header. */
    private int headerColor = R.color.color_primary;

    public Drawable getIcon() {
        return icon;
    }

    public UserPermission setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public UserPermission setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getRequestMessage() {
        return requestMessage;
    }

    public UserPermission setRequestMessage(String requestMessage) {
        this.requestMessage = requestMessage;
        return this;
    }

    public BaseActivity.PermissionListener getPermissionGrantListener() {
        return permissionGrantListener;
    }

    public UserPermission setPermissionGrantListener(BaseActivity.PermissionListener permissionGrantListener) {
        this.permissionGrantListener = permissionGrantListener;
        return this;
    }

    public String getManifestPermission() {
        return manifestPermission;
    }

    public UserPermission setManifestPermission(String manifestPermission) {
        this.manifestPermission = manifestPermission;
        return this;
    }

    public int getPermissionRequestTag() {
        return permissionRequestTag;
    }

    public UserPermission setPermissionRequestTag(int permissionRequestTag) {
        this.permissionRequestTag = permissionRequestTag;
        return this;
    }

    public int getHeaderColor() {
        return headerColor;
    }
}
