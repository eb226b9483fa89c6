// Stand-in for the JW Player Android SDK (com.longtailvideo.jwplayer), which no registry serves:
// only the members this app calls, so the player screens compile and run (see JWPlayerView).
package com.longtailvideo.jwplayer.configuration;

/**
 * A named skin and the URL of its CSS. The stand-in draws no skin, so the values are only kept.
 */
public class SkinConfig {

    private final String name;
    private final String url;

    private SkinConfig(Builder builder) {
        this.name = builder.name;
        this.url = builder.url;
    }

    public static class Builder {
        private String name;
        private String url;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public SkinConfig build() {
            return new SkinConfig(this);
        }
    }
}
