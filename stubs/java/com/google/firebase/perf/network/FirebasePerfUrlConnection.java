// Stand-in for com.google.firebase.perf.network.FirebasePerfUrlConnection (performance tracing of URL connections); firebase-perf is not served, and this build traces nothing.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    /** Hands the connection back unchanged. */
    public static Object instrument(Object connection) {
        return connection;
    }
}
