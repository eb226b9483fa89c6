// Stand-in for the Singular attribution SDK's configuration, which no registry serves. It keeps
// the keys and the deep link the app was opened with.
package com.singular.sdk;

import android.net.Uri;

public class SingularConfig {

    private final String apiKey;
    private final String secret;
    private Uri openUri;

    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }

    public SingularConfig withOpenURI(Uri openUri) {
        this.openUri = openUri;
        return this;
    }

    public String getApiKey() {
        return apiKey;
    }

    public Uri getOpenUri() {
        return openUri;
    }
}
