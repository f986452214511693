/*
 * Base class for URL-scheme handlers. It holds the intent's data URI and exposes its parts to
 * subclasses. Callers create a handler, then call handle with the activity. replaceQueryParameter
 * swaps in a rebuilt URI, so later getters see the changed query.
 */
package app.nav.intent;

import android.content.Intent;
import android.net.Uri;

import java.util.Set;

import jp.co.weltalin.android.apps.navi.MainActivity;

/**
 * URLスキームからの同期/非同期処理をハンドリングする抽象クラス
 */
public abstract class UrlSchemeHandler {
    private Uri uri;

    /**
     * Uri.EMPTY gives handlers built without an intent a non-null URI for the getters.
     */
    UrlSchemeHandler() {
        this.uri = Uri.EMPTY;
    }

    UrlSchemeHandler(Intent intent) {
        this.uri = intent.getData();
    }

    /**
     * スキームの処理を行う
     *
     * @param activity アクティビティ
     */
    public abstract void handle(MainActivity activity);

    /**
     * クエリパラメータ"client"の値を取得する
     *
     * @return clientの値、ない場合は空文字
     */
    String getClientParam() {
        // Returns "" both when there is no URI and when the client parameter is absent.
        if (this.uri == null) return "";
        if (this.uri.getQueryParameter("client") != null)
            return this.uri.getQueryParameter("client");
        return "";
    }

    public String getHost() {
        return this.uri.getHost();
    }

    public String getPath() {
        return this.uri.getPath();
    }

    public String getQuery() {
        return this.uri.getQuery();
    }

    public String getQueryParameter(String key) {
        return this.uri.getQueryParameter(key);
    }

    public Set<String> getQueryParameterNames() {
        return this.uri.getQueryParameterNames();
    }

    public String getScheme() {
        return this.uri.getScheme();
    }

    public Uri getUri() {
        return this.uri;
    }

    /**
     * Rebuilds the whole query: other parameters keep all their values in order, while the key's
     * values collapse into one value at the key's first position. For "a=1&b=2&b=3", replacing b
     * with x gives "a=1&b=x", and replacing c with y gives "a=1&b=2&b=3&c=y".
     */
    public void replaceQueryParameter(String key, String value) {
        Uri.Builder builder = this.uri.buildUpon().clearQuery();
        for (String paramName : getQueryParameterNames()) {
            if (key.equals(paramName)) {
                builder.appendQueryParameter(paramName, value);
            } else {
                for (String paramValue : this.uri.getQueryParameters(paramName)) {
                    builder.appendQueryParameter(paramName, paramValue);
                }
            }
        }
        if (getQueryParameter(key) == null) {
            builder.appendQueryParameter(key, value);
        }
        this.uri = builder.build();
    }
}
