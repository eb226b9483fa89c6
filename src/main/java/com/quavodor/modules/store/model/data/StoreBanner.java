/*
 * Holds one banner's integer type, one of BANNER_TYPE's codes 1 to 4, which ViewPager2Adapter uses
 * to pick layout and content.
 */
package com.quavodor.modules.store.model.data;

public class StoreBanner {
    public int bannerType;

    public StoreBanner(int bannerType) {
        this.bannerType = bannerType;
    }

    public interface BANNER_TYPE {
        int VIDEOS = 1;
        int MOCK_TEST = 2;
        int REVISION_NOTES = 3;
        int DISCOUNT = 4;
    }
}
