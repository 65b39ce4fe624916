// Stand-in for Firebase Performance's OkHttp hook: enqueues the call on OkHttp itself and
// times it with a Trace that is only logged.
package com.google.firebase.perf.network;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {
    private FirebasePerfOkHttpClient() {
    }

    public static void enqueue(Call call, final Callback callback) {
        // Each call gets a custom trace named http; the SDK records a network-request metric
        // instead, with method, status, payload sizes and timings.
        final Trace trace = FirebasePerformance.getInstance().newTrace("http");
        trace.putAttribute("url", call.request().url().toString());
        trace.start();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                trace.putAttribute("result", "failure");
                trace.stop();
                callback.onFailure(c, e);
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                trace.putAttribute("result", String.valueOf(response.code()));
                trace.stop();
                callback.onResponse(c, response);
            }
        });
    }
}
