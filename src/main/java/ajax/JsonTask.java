/*
 * Fetches a response as text in the background and parses it as a JSONObject on the main thread
 * for the callback. A static in-memory cache keyed by the full URL from AjaxConfig.getUrl is
 * shared by all instances. The constructor looks up a fresh entry and stores its text on the
 * config; doInBackground then returns that text without the network. Otherwise it may sleep a
 * random time, opens the connection and reads the body or error body. onPostExecute caches text
 * that came from the network and parsed, then sweeps out expired or collected entries.
 */
package ajax;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import jp.co.weltalin.android.apps.navi.utility.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

class JsonTask extends AsyncTask<AjaxConfig, Void, AjaxResult<String>> {
    /**
     * Static, so every JsonTask shares it for the life of the process; the method, headers and
     * body are not part of the key.
     */
    private static HashMap<String, CacheEntry> cache = new HashMap<String, CacheEntry>();

    private final AjaxConfig config;

    private final AjaxCallback<JSONObject> callback;

    private ProgressDialog dialog = null;

    /**
     * Kept only when a dialog is requested, because showDialog reads it.
     */
    private Context context;

    public JsonTask(final Context context, final AjaxConfig setting, final AjaxCallback<JSONObject> callback) {
        config = setting;
        this.callback = callback;
        // A null config skips the lookup and the dialog; doInBackground then returns a
        // NullPointerException error.
        if (setting != null) {
            setting.setCacheKey(getCachedResponse());
            if (setting.isDialogEnabled()) {
                this.context = context;
                showDialog(setting.getDialogMessage());
            }
        }
        execute(setting);
    }

    /**
     * Returns the text only while expiresAt is later than now; an expired or GC-cleared entry
     * yields null. For example, stored at 1000000 ms with cacheTime 300, expiresAt is 1300000, so
     * a lookup at 1299999 hits and one at 1300000 misses.
     */
    private String getCachedResponse() {
        String url = config.getUrl();
        CacheEntry entry = cache.get(url);
        if (entry != null) {
            Date now = new Date();
            long timeStamp = now.getTime();
            if (entry.expiresAt > timeStamp) {
                return entry.value.get();
            }
        }
        return null;
    }

    private void dismissDialog() {
        // The isShowing check keeps a dialog that is already closed from being dismissed again.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Stores only a non-empty response, and only when cacheTime > 0, with expiry now + cacheTime ×
     * 1000 ms (T + 300000 for the default). Then it sweeps every entry in the shared map.
     */
    private synchronized void cacheResponse(final String response) {
        Date now = new Date();
        long timeStamp = now.getTime();
        // Cache only if valid data have been returned
        if (response != null && response.length() > 0) {
            long cacheTime = config.getCacheTime();
            if (cacheTime > 0) {
                CacheEntry entry = new CacheEntry(response, timeStamp + cacheTime * 1000);
                cache.put(config.getUrl(), entry);
            }
        }

        // Keys are collected first and removed after the loop, because removing from the HashMap
        // while iterating its keySet throws ConcurrentModificationException.
        ArrayList<String> expired = new ArrayList<String>();
        Set<String> keys = cache.keySet();
        for (String key : keys) {
            CacheEntry cacheEntry = cache.get(key);
            // An entry whose expiresAt equals now survives this sweep, but getCachedResponse
            // already treats it as stale.
            if (cacheEntry == null ||
                    cacheEntry.value == null ||
                    cacheEntry.value.get() == null ||
                    cacheEntry.expiresAt < timeStamp) {
                expired.add(key);
            }
        }

        for (String key : expired) {
            cache.remove(key);
        }
    }

    private void showDialog(final String message) {
        // A null context also fails this check, so the request runs without a dialog.
        if (context instanceof Activity == false) {
            DebugLog.logException(new Throwable());
            return;
        }
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The message is never null, because getDialogMessage falls back to a default.
        dialog.setMessage(message);
        dialog.show();
    }

    @Override
    protected AjaxResult doInBackground(final AjaxConfig... params) {
        AjaxConfig setting = params[0];
        if (setting == null) {
            return new AjaxResult<String>(null, new NullPointerException("setting becomes null"));
        }
        DebugLog.writeDebug("cwhite", "Setting: " + setting.toString());
        String cached = setting.getCacheKey();
        // Non-empty cached text returns at once, skipping both the wait and the network; an empty
        // string counts as a miss.
        if (cached != null && cached.length() > 0) {
            return new AjaxResult<String>(cached, null);
        }
        try {
            // An interrupt only ends the wait early; the request still goes ahead.
            long randomWait = setting.getRandomWait();
            if (randomWait > 0) {
                Thread.sleep((long) (randomWait * Math.random()));
            }
        } catch (InterruptedException e) {
            // 何もしない
        }
        HttpURLConnection conn = null;
        try {
            conn = setting.openConnection();
            Exception ex = null;
            InputStream is = null;
            String errorText = null;
            // On an HTTP error the error body becomes the response text and the exception is kept.
            // onPostExecute then reports only the exception.
            try {
                is = conn.getInputStream();
            } catch (IOException e) {
                is = conn.getErrorStream();
                errorText = StreamUtil.readString(is);
                DebugLog.writeInfo("API Error", "RESPONSE CODE: " + conn.getResponseCode() + ": " + errorText);
                DebugLog.logException(e);
                ex = e;
            }
            String response = ex != null ? errorText : StreamUtil.readString(is);
            is.close();
            return new AjaxResult<String>(response, ex);
        } catch (Exception e) {
            return new AjaxResult<String>(null, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onCancelled(final AjaxResult<String> result) {
        dismissDialog();
        callback.onCancelledAjax(config);
    }

    @Override
    protected void onPostExecute(final AjaxResult<String> result) {
        // Dismisses only when a dialog was requested; a null config skips this.
        if (config != null && config.isDialogEnabled()) {
            dismissDialog();
        }
        if (result == null) {
            callback.onCallbackAjax(null, new NullPointerException("result becomes null"), config);
            return;
        }
        Exception error = result.getError();
        if (error != null) {
            callback.onCallbackAjax(null, error, config);
            return;
        }
        // A JSONException is reported as the error with a null object.
        JSONObject jobj = null;
        try {
            DebugLog.writeWarning("asmith", result.getResult());
            jobj = new JSONObject(result.getResult());
            // A non-empty value means the text came from the cache, so it is not stored again and
            // its expiry is not extended.
            String cacheKey = config.getCacheKey();
            if (cacheKey == null || cacheKey.length() == 0) {
                cacheResponse(result.getResult());
            }
        } catch (JSONException e) {
            error = e;
        }
        callback.onCallbackAjax(jobj, error, config);
    }

    @Override
    protected void onCancelled() {
        dismissDialog();
        callback.onCancelledAjax(config);
    }
}
