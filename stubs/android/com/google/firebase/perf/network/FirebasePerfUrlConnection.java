// Stand-in for Firebase Performance Monitoring's URL connection wrapper (not served here).
// Performance monitoring is a service this host lacks: the connection is handed back unchanged.
package com.google.firebase.perf.network;

import java.io.IOException;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) throws IOException {
        // Hands back the same object, unlike Firebase, which wraps HTTP(S) connections to record
        // network timings.
        return connection;
    }
}
