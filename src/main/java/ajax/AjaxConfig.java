/*
 * Holds the settings for one HTTP request and turns them into an open HttpURLConnection. The
 * settings are the base URL with query parameters, the method, headers, form fields, an optional
 * body or file, the timeout, the cache lifetime, a random delay and the progress-dialog flags.
 * Setters return this so calls can be chained. The task classes read the getters and call
 * openConnection from their background thread, which writes any POST payload before returning, so
 * callers only read the response. Each task constructor stores a cached response string on the
 * instance through setCacheKey, and doInBackground reads it back.
 */
package ajax;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import jp.co.weltalin.android.apps.navi.utility.DebugLog;

public class AjaxConfig {
    private static final String DEFAULT_DIALOG_MESSAGE = "検索中…";

    private final String url;

    private String method = "GET";

    /**
     * Set by each task constructor before execute. JsonTask stores the still-fresh cached response
     * text here, and a non-empty value makes the request skip the network; the other tasks store
     * null.
     */
    private String cacheKey;

    /**
     * Appended to the URL by getUrl in insertion order, with values URL-encoded; duplicates are
     * kept.
     */
    private final ArrayList<QueryParam> queryParams = new ArrayList<>();

    /**
     * Applied as request properties in insertion order; setRequestProperty replaces, so a later
     * header with the same name wins.
     */
    private final ArrayList<QueryParam> headers = new ArrayList<>();

    /**
     * Used only for POST when both file and body are null, joined as name=value pairs separated by
     * '&'.
     */
    private final ArrayList<QueryParam> formParams = new ArrayList<>();

    /**
     * For POST this takes precedence over body and formParams and is streamed as the whole request
     * body.
     */
    private File file = null;

    /**
     * For POST without a file, this is sent as UTF-8 bytes and takes precedence over formParams.
     */
    private String body = null;

    /**
     * In seconds; JsonTask multiplies it by 1000 for the expiry time, so the default of 300 keeps
     * a response for 300000 ms.
     */
    private long cacheTime = 5 * 60;

    /**
     * In milliseconds, used for both the connect and read timeouts.
     */
    private int timeout = 5 * 1000;

    /**
     * Upper bound in ms for JsonTask's sleep of randomWait × Math.random(); 2000 gives a sleep
     * from 0 up to just under 2000 ms, and 0 means no sleep.
     */
    private long randomWait = 0L;

    private boolean dialogEnabled = false;

    /**
     * null makes getDialogMessage fall back to DEFAULT_DIALOG_MESSAGE.
     */
    private String dialogMessage = null;

    public AjaxConfig(String url) {
        this.url = url;
    }

    /**
     * Builds the URL from getUrl, then applies the method, the headers and one timeout for both
     * connect and read. For POST it writes exactly one payload, in priority order file, body, form
     * params. On success the caller owns the connected connection and must disconnect it. On
     * IOException every opened stream is closed, the connection is disconnected and the exception
     * is rethrown.
     */
    public HttpURLConnection openConnection() throws IOException {
        HttpURLConnection conn = null;
        FileInputStream fileInputStream = null;
        OutputStream out = null;
        BufferedReader br = null;
        try {
            URL url = new URL(this.getUrl());
            DebugLog.logTaggedInfo("asmith", url);

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(this.getMethod());
            for (QueryParam param : headers) {
                DebugLog.writeDebug("bjones", param.getName() + "=" + param.getValue());
                DebugLog.writeDebug("cwhite", param.getName() + "=" + param.getValue());
                conn.setRequestProperty(param.getName(), param.getValue());
            }
            conn.setConnectTimeout(getTimeout());
            conn.setReadTimeout(getTimeout());
            // Only POST writes a payload; every other method goes straight to connect below.
            if (this.getMethod().equals("POST")) {
                if (file == null) {
                    if (body != null) {
                        byte[] body = this.body.getBytes("UTF-8");
                        out = conn.getOutputStream();
                        out.write(body);
                        out.close();
                    } else {
                        // With formParams also empty, the POST is sent with no body.
                        if (formParams.size() > 0) {
                            String delimiter = "";
                            StringBuilder params = new StringBuilder();
                            for (QueryParam param : formParams) {
                                // The empty delimiter marks the first pair so no leading '&' is
                                // written; a=1 and b=2 give "a=1&b=2".
                                if (delimiter.equals("")) {
                                    delimiter = "&";
                                } else {
                                    params.append(delimiter);
                                }
                                params.append(param.getName() + "=" + param.getValue());
                            }
                            byte[] contents = params.toString().getBytes("UTF-8");
                            out = conn.getOutputStream();
                            out.write(contents);
                            out.close();
                        }
                    }
                } else {
                    fileInputStream = new FileInputStream(file);
                    // The length is declared before connect so the file is streamed with a fixed
                    // Content-Length instead of being buffered; this mode must be set before
                    // connecting.
                    conn.setFixedLengthStreamingMode(fileInputStream.available());
                    conn.connect();
                    br = new BufferedReader(new FileReader(file));
                    out = conn.getOutputStream();
                    int readSize = 0;

                    byte[] buffer = new byte[1024];
                    // Copies in 1 KB chunks and flushes each one; a read returning 0 or -1 ends
                    // the loop.
                    while ((readSize = fileInputStream.read(buffer)) > 0) {
                        out.write(buffer, 0, readSize);
                        out.flush();
                    }
                    out.close();
                    fileInputStream.close();
                    fileInputStream = null;
                    br.close();
                    // 送信前に接続済みのため、ここで返す
                    return conn;
                }
            }
            // Reached for non-POST requests and for POSTs sent with a body or form params; connect
            // is ignored if the connection is already open.
            conn.connect();
            return conn;
        } catch (IOException e) {
            // 失敗時のみ後始末して例外を投げ直す
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e1) {
                    // 何もしない
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e1) {
                    // 何もしない
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e1) {
                    // 何もしない
                }
            }
            // The connection is not returned on failure, so it is released here.
            if (conn != null) {
                conn.disconnect();
            }
            // Close failures above are swallowed so they cannot replace this original exception.
            throw e;
        }
    }

    /**
     * Only sets the flag, which the task constructors read; call it before passing the config to
     * AjaxRequests.
     */
    public AjaxConfig enableDialog() {
        this.dialogEnabled = true;
        return this;
    }

    /**
     * Not range-checked; 0 or a negative value stops JsonTask from storing the response.
     */
    public AjaxConfig setCacheTime(long sec) {
        cacheTime = sec;
        return this;
    }

    String getCacheKey() {
        return this.cacheKey;
    }

    public String getDialogMessage() {
        if (this.dialogMessage == null) {
            return DEFAULT_DIALOG_MESSAGE;
        }

        return this.dialogMessage;
    }

    public long getCacheTime() {
        return this.cacheTime;
    }

    public String getMethod() {
        return this.method;
    }

    public long getRandomWait() {
        return this.randomWait;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public String getUrl() {
        StringBuilder url = new StringBuilder();
        url.append(this.url);
        if (queryParams.isEmpty()) {
            return url.toString();
        }
        if (this.url.contains("?")) {
            url.append("&");
        } else {
            url.append("?");
        }
        boolean isFirstQuery = true;
        for (QueryParam param : queryParams) {
            if (isFirstQuery) {
                isFirstQuery = false;
            } else {
                url.append("&");
            }
            url.append(param.toQueryString());
        }
        return url.toString();
    }

    /**
     * The value is stored raw and applied in openConnection.
     */
    public AjaxConfig addHeader(final String key, final String value) {
        headers.add(new QueryParam(key, value));
        return this;
    }

    public boolean isDialogEnabled() {
        return this.dialogEnabled;
    }

    /**
     * The value is encoded later in getUrl, and a null value yields "name=".
     */
    public AjaxConfig addQueryParam(final String key, final String value) {
        queryParams.add(new QueryParam(key, value));
        return this;
    }

    /**
     * 負数の場合は変更しない
     *
     * @param randomWait
     *
     * @return
     */
    public AjaxConfig setRandomWait(long randomWait) {
        // Zero is accepted and turns the wait off.
        if (randomWait < 0) {
            DebugLog.logVerbose("randomWait に負数: " + randomWait + " : randomWait の変更はしない");
        } else {
            this.randomWait = randomWait;
        }
        return this;
    }

    /**
     * Package-private; the task constructors call it before execute so doInBackground sees the
     * value.
     */
    void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }
}
