// Stand-in for Firebase Performance Monitoring's URL instrumentation. The only served firebase-perf
// (22.0.5) needs firebase-common 22 and androidx.core 1.13, which Debian's aapt 10 cannot link, so this
// pass-through does the plain connection and measures nothing.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }

    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}
