// Stand-in for Firebase Performance's URL connection wrapper: connections are handed on unmeasured.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.net.URL;

public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {}

    public static Object instrument(Object connection) {
        return connection;
    }

    public static Object getContent(URL url) throws IOException {
        return url.openConnection().getInputStream(); // as on Android, which has no content handlers: the body's stream
    }
}
