package app.emg.auth;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import jp.co.weltalin.yconnect.core.api.ApiClientException;

/**
 * Calls an API that takes the signed-in user's access token (Bearer) off the main thread and hands
 * the answer to its {@link ApiCallback}. {@code execute(url, method)}: GET and DELETE send the
 * parameters in the query, POST and PUT in the body (JSON when the headers say
 * {@code Content-Type: application/json}, else as a form). A 401 answer is an
 * {@code invalid_token} error, any other status from 400 on an error named by its status.
 * Written from its callers (favourites, POI detail, voice search of saved spots).
 */
public class ApiRequestTask extends AsyncTask<String, Integer, ApiResponse> {

    private static final int TIMEOUT_MS = 30000;

    private final String accessToken;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    private ApiCallback callback;

    public ApiRequestTask(String accessToken, Map<String, String> params) {
        this(accessToken, params, null);
    }

    public ApiRequestTask(String accessToken, Map<String, String> params, Map<String, String> headers) {
        this.accessToken = accessToken;
        this.params = params;
        this.headers = headers;
    }

    public void setCallback(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected ApiResponse doInBackground(String... args) {
        String url = args[0];
        String method = args.length > 1 ? args[1] : "GET";
        boolean hasBody = "POST".equals(method) || "PUT".equals(method);
        boolean json = headers != null && headers.containsKey("Content-Type")
                && headers.get("Content-Type").startsWith("application/json");
        try {
            String body = null;
            if (params != null && !params.isEmpty()) {
                if (!hasBody) {
                    url = url + (url.contains("?") ? "&" : "?") + formOf(params);
                } else {
                    body = json ? new JSONObject(params).toString() : formOf(params);
                }
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setRequestMethod(method);
                if (accessToken != null && !accessToken.isEmpty()) {
                    connection.setRequestProperty("Authorization", "Bearer " + accessToken);
                }
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                if (body != null) {
                    if (!json) {
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    }
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = connection.getResponseCode();
                InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                String text = in == null ? "" : read(in);
                ApiClientException error = null;
                if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    error = new ApiClientException("invalid_token", text);
                } else if (status >= 400) {
                    error = new ApiClientException("http_" + status, text);
                }
                return new ApiResponse(status, text, error);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return new ApiResponse(0, "", new ApiClientException("network_error", String.valueOf(e.getMessage())));
        }
    }

    @Override
    protected void onPostExecute(ApiResponse response) {
        if (callback != null) {
            callback.onPostExecute(response);
        }
    }

    @Override
    protected void onCancelled() {
        if (callback != null) {
            callback.onCancelled();
        }
    }

    private static String formOf(Map<String, String> values) throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() != null ? e.getValue() : "", "UTF-8"));
        }
        return form.toString();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
