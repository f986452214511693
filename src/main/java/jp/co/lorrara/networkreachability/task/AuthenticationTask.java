/*
 * Decides which tests the server allows. It reuses cached flags from preferences while their
 * expiry time is in the future and a user country is stored; otherwise it asks the authentication
 * endpoint, sending the stored sender token. run() reads the three cached flags, then either
 * reports them at once or performs the GET, parses the body with readJson and overwrites whichever
 * flags and country code the response contains. The values known after the request, fetched or
 * cached, are written back to preferences and passed to the listener, which must be a
 * NetworkTestController because it is cast to that type. releaseResource clears the listener, so
 * later null checks skip the callback.
 */
package jp.co.lorrara.networkreachability.task;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.lorrara.networkreachability.process.NetworkTestController;
import jp.co.lorrara.networkreachability.utils.AppPrefs;
import jp.co.lorrara.networkreachability.utils.DebugLog;
import jp.co.lorrara.networkreachability.utils.PreferenceHelper;
import jp.co.lorrara.networkreachability.utils.ServerSettings;

/**
 * サーバーから各テストタイプの許可有無を取得する
 * 取得結果をアプリに保存
 */
public class AuthenticationTask extends StoppableTask {

    public static final String TAG = AuthenticationTask.class.getSimpleName();
    public final Context       context;
    /**
     * Not final, so releaseResource can drop it; each callback site checks it for null first.
     */
    public AuthenticationListener listener;

    /**
     * Declares no methods; results are delivered by casting the listener to NetworkTestController.
     */
    public interface AuthenticationListener {
    }

    public AuthenticationTask(Context context, AuthenticationListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (stopped) {
            return;
        }
        DebugLog.debug(TAG, "run");

        // Null means the flag is unknown: it was never stored and the server did not send it. Such
        // nulls can reach the listener unchanged.
        Boolean isNetworkTest = null;
        Boolean isThroughputTest = null;
        Boolean isAvailable = null;

        PreferenceHelper preferenceHelper = new PreferenceHelper(context);
        if (preferenceHelper.preferences.contains("pref_key_is_server_enable_throughput_test")) {
            isThroughputTest = preferenceHelper.preferences.getBoolean("pref_key_is_server_enable_throughput_test", false);
        }

        preferenceHelper = new PreferenceHelper(context);
        if (preferenceHelper.preferences.contains("pref_key_is_server_enable_network_test")) {
            isNetworkTest = preferenceHelper.preferences.getBoolean("pref_key_is_server_enable_network_test", false);
        }

        preferenceHelper = new PreferenceHelper(context);
        if (preferenceHelper.preferences.contains("pref_key_is_server_enable_logging")) {
            isAvailable = preferenceHelper.preferences.getBoolean("pref_key_is_server_enable_logging", false);
        }

        String currentIsoCc = AppPrefs.getUserIsoCountry(context);

        preferenceHelper = new PreferenceHelper(context);
        long expire = preferenceHelper.preferences.getLong("pref_key_server_enable_expire", 0L);
        // Expired when no expiry was stored (0) or when it lies in the past. For example, expire =
        // now + 60000 gives isExpired false, so the cached flags are used without a request.
        boolean isExpired = !(expire != 0L && expire >= System.currentTimeMillis());
        // The cache is trusted only when a country code is also stored; otherwise the server is
        // asked even if the flags are still fresh.
        if (!isExpired && currentIsoCc != null) {
            if (listener != null) {
                ((NetworkTestController) listener).onAuthenticationResult(isNetworkTest, isThroughputTest, isAvailable);
            }
            return;
        }

        String senderToken = AppPrefs.getAuthentication(context);
        HttpURLConnection connection = null;
        try {
            URL url = new URL(ServerSettings.url(context, "https://api.service.example/v1/authentication"));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setUseCaches(false);
            connection.setRequestProperty("X-Authentication-Sender", senderToken);
            connection.connect();

            // Any status other than 200 becomes an IOException, so it shares the catch path with
            // network and parse failures and leaves the cached values in place.
            final int http_status_code = connection.getResponseCode();
            if (http_status_code == HttpURLConnection.HTTP_OK) {
                JSONObject json = readJson(connection.getInputStream());
                // Each key is optional, and a missing key keeps the value read from preferences. A
                // non-boolean value throws JSONException, and keys applied before it stay changed.
                if (json.has("isNetworkTest")) {
                    isNetworkTest = json.getBoolean("isNetworkTest");
                }
                if (json.has("isThroughputTest")) {
                    isThroughputTest = json.getBoolean("isThroughputTest");
                }
                if (json.has("isAvailable")) {
                    isAvailable = json.getBoolean("isAvailable");
                }
                if (json.has("currentIsoCc")) {
                    currentIsoCc = json.getString("currentIsoCc");
                }
            } else {
                throw new IOException();
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Flags are saved only when all three are known, so a partial set never overwrites the
            // stored ones. After a failed request this saves the cached values again.
            if (isNetworkTest != null && isThroughputTest != null && isAvailable != null) {
                AppPrefs.setServerEnable(context, isNetworkTest, isThroughputTest, isAvailable);
            }
            // An empty country string from the response is not stored.
            if (currentIsoCc != null && !currentIsoCc.isEmpty()) {
                AppPrefs.setUserIsoCountry(context, currentIsoCc);
            }
        }

        // Copied to a local so that a releaseResource call between the null check and the callback
        // cannot null it out.
        AuthenticationListener currentListener = listener;
        if (currentListener != null) {
            ((NetworkTestController) currentListener).onAuthenticationResult(isNetworkTest, isThroughputTest, isAvailable);
        }
    }

    /**
     * Reads every line and joins them without separators before parsing. The reader, and with it
     * the stream, is closed even when reading throws.
     */
    public static JSONObject readJson(InputStream is) throws IOException, JSONException {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            if (br != null) {
                br.close();
            }
        }
        return new JSONObject(sb.toString());
    }

    @Override
    public void releaseResource() {
        DebugLog.debug(AuthenticationTask.class.getSimpleName(), "releaseResource");
        listener = null;
    }
}
