// Stand-in for the WebEngage Android SDK's push notification model, which no registry serves.
// Built from the data map handed to WebEngage.receive: "title" and "message" are the texts,
// "experimentId" names the campaign, and every entry of the map is also the custom data.
package com.webengage.sdk.android.actions.render;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import java.util.Map;

public class PushNotificationData {

    private final String title;
    private final String contentText;
    private final String experimentId;
    private final Bundle customData = new Bundle();
    private Uri sound;
    private boolean vibrateFlag;
    private int accentColor;
    private int smallIcon;
    private Bitmap largerIcon;
    private boolean shouldRender = true;

    public PushNotificationData(Map<String, String> data) {
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                customData.putString(entry.getKey(), entry.getValue());
            }
        }
        title = customData.getString("title");
        contentText = customData.getString("message");
        experimentId = customData.getString("experimentId");
    }

    public String getTitle() {
        return title;
    }

    public String getContentText() {
        return contentText;
    }

    public String getExperimentId() {
        return experimentId;
    }

    /**
     * The live bundle: changes made to it by a callback stay with this notification.
     */
    public Bundle getCustomData() {
        return customData;
    }

    public Uri getSound() {
        return sound;
    }

    public void setSound(Uri sound) {
        this.sound = sound;
    }

    public boolean getVibrateFlag() {
        return vibrateFlag;
    }

    public void setVibrateFlag(boolean vibrateFlag) {
        this.vibrateFlag = vibrateFlag;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public Bitmap getLargerIcon() {
        return largerIcon;
    }

    public void setLargerIcon(Bitmap largerIcon) {
        this.largerIcon = largerIcon;
    }

    public boolean shouldRender() {
        return shouldRender;
    }

    public void setShouldRender(boolean shouldRender) {
        this.shouldRender = shouldRender;
    }
}
