package jp.co.lorrara.networkreachability.utils;

import android.content.Context;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Where the SDK's servers are. With no setting a URL stays as written; when the SDK preference
 * "pref_key_server_base_url" holds a base such as "http://127.0.0.1:8080", that base replaces the
 * URL's scheme, host and port (path and query are kept), e.g. to reach a server on this machine.
 */
public final class ServerSettings {
    public static final String KEY_SERVER_BASE_URL = "pref_key_server_base_url";

    private ServerSettings() {
    }

    public static String url(Context context, String url) {
        String base = new PreferenceHelper(context).preferences.getString(KEY_SERVER_BASE_URL, null);
        if (TextUtils.isEmpty(base)) {
            return url;
        }
        try {
            return base.replaceAll("/+$", "") + new URL(url).getFile();
        } catch (MalformedURLException e) {
            return url;
        }
    }
}
