/*
 * Turns beacon fields into a BeaconPayload and POSTs its JSON to a fixed URL with OkHttp. The call
 * is synchronous, so it belongs on a background thread such as BrokerJob's worker.
 */
package jp.co.weltalin.android.mapboxsdk.styleviewbeacon.internal;

import java.io.IOException;

import httpclient.HttpClientProvider;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class BeaconSender {
    private static MediaType MEDIA_TYPE_JSON = MediaType.get("application/json; charset=utf-8");

    private OkHttpClient client;
    private String url;

    BeaconSender(String url) {
        // The default client comes from HttpClientProvider, while the second constructor lets a
        // caller supply its own.
        this(url, HttpClientProvider.getClient());
    }

    BeaconSender(String url, OkHttpClient client) {
        this.url = url;
        this.client = client;
    }

    /**
     * Blocks until the server responds, and network failures surface as IOException.
     */
    final Response send(String adid, String auid, String appName, String type, long timestamp) throws IOException {
        BeaconPayload beaconPayload = new BeaconPayload(adid, auid, appName, type, timestamp);
        String json = beaconPayload.toJsonString();
        // The body is sent as JSON with a UTF-8 charset, even when toJsonString returned "".
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        return client.newCall(request).execute();
    }
}
