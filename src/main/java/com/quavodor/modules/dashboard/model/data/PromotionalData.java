package com.quavodor.modules.dashboard.model.data;

import com.quavodor.application.model.data.AppData;

/**
 * One marketing banner from the remote config key marketing_banner_json. Banners are shown in
 * ascending index order; the image opens url when tapped, and campaign_name names the tracked
 * event.
 */
public class PromotionalData extends AppData {

    private int index;
    private String img;
    private String url;
    private String campaign_name;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCampaign_name() {
        return campaign_name;
    }

    public void setCampaign_name(String campaign_name) {
        this.campaign_name = campaign_name;
    }
}
