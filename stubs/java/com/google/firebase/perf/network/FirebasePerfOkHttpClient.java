// Stand-in for com.google.firebase.perf.network.FirebasePerfOkHttpClient (performance tracing of OkHttp calls); firebase-perf is not served, and this build traces nothing.
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {

    /** Runs the call as it is. */
    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}
