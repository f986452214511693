/*
 * Decides from the user's country whether a network test may go on. run reads a cached Japan flag
 * from AppPrefs and, only when none is cached, asks a server through fetchIsJapan, which also
 * caches the country code and the flag. The controller then launches the next task group when the
 * user is in Japan or the country is unknown, and stops tasks otherwise.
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
import jp.co.lorrara.networkreachability.utils.ServerSettings;

/**
 * Get user's country
 */
public class UserCountryTask extends StoppableTask {

    public static final String TAG = UserCountryTask.class.getSimpleName();

    public final Context context;
    /**
     * Cleared by releaseResource, after which run notifies no one.
     */
    public Callback2 callback;

    /**
     * @return true if it is in Japan, null if the country is unknown
     */
    public final Boolean fetchIsJapan() throws IOException, JSONException {
        // Sends one GET request with 10 s connect and read timeouts, caching off, and the stored
        // authentication in a header. A non-200 reply throws IOException, and the connection is
        // disconnected in every case.
        HttpURLConnection urlConnection = null;
        String isoCountry = null;
        Boolean isJapan = null;
        final String authentication = AppPrefs.getAuthentication(this.context);
        try {
            URL url = new URL(ServerSettings.url(this.context, "https://api.geoip.example/v1/geoip/is-eu"));
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(10 * 1000);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("X-Authentication-Sender", authentication);
            urlConnection.connect();

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream stream = urlConnection.getInputStream();
                StringBuilder sb = new StringBuilder();
                String line;
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(stream));
                    // Lines are joined without separators, which is enough for the JSON parsed
                    // below.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } finally {
                    if (reader != null) {
                        reader.close();
                    }
                }
                String result = sb.toString();
                JSONObject resultObj = new JSONObject(result);

                // Without countryIsoCode the result is null and no flag is cached; otherwise only
                // the exact code JP counts as Japan.
                if (resultObj.has("countryIsoCode")) {
                    isoCountry = resultObj.getString("countryIsoCode");
                    isJapan = "JP".equals(isoCountry);
                }
            } else {
                throw new IOException();
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            // An empty country code is not saved, and the Japan flag below is cached only when it
            // could be determined.
            if (isoCountry != null && !isoCountry.isEmpty()) {
                AppPrefs.setUserIsoCountry(context, isoCountry);
            }
        }

        if (isJapan != null) {
            AppPrefs.setCurrentCountryIsJp(context, isJapan);
        }

        return isJapan;
    }

    public interface Callback2 {
    }

    public UserCountryTask(Context context, Callback2 callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void releaseResource() {
        this.callback = null;
    }

    @Override
    public void run() {

        if (stopped) {
            return;
        }
        DebugLog.debug(TAG, "run");
        // A cached flag skips the network call, while a fetch error is only printed and leaves the
        // country unknown.
        Boolean isJapan = AppPrefs.isCurrentCountryJp(this.context);
        if (isJapan == null) {
            try {
                isJapan = fetchIsJapan();
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
        if (callback != null) {
            // An unknown country counts as permission to proceed, so only a confirmed code other
            // than JP stops the tasks; callback must be a NetworkTestController for the cast.
            boolean proceed = isJapan == null || isJapan == true;
            NetworkTestController controller = (NetworkTestController) callback;
            if (proceed) {
                DebugLog.info(NetworkTestController.LOG_TAG, "UserCountryTask finished");
                controller.launchTaskGroup();
            } else {
                DebugLog.info(NetworkTestController.LOG_TAG, "Not JP user, STOP tasks");
                controller.stopTasks(false);
            }
        }
    }
}
