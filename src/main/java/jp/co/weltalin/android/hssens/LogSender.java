/*
 * Sends batches of log records as one HTTP POST and reports the server's reply to a listener.
 * postLogs refreshes a shared static JSON object of device and app parameters, then wraps the
 * records and that object together. It gzips and Base64-encodes the result, puts it in a query
 * string and posts it to a URL built from the current host. Batch-parameter reads and writes go
 * through batchLock so concurrent senders and callers of addBatchParam see a whole object. The
 * host is static, so setEnvironment changes the target for every instance.
 */
package jp.co.weltalin.android.hssens;

import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LogSender {
  private HSSensCore settings = null;

  /**
   * Given to the executor as its work queue; the executor itself is not stored anywhere in this
   * class.
   */
  private LinkedBlockingQueue<Runnable> queue = null;
  /**
   * Shared by all instances and created lazily by initBatchParams; every read or write goes
   * through batchLock.
   */
  private static JSONObject batchParams;

  protected static LogSender instance = null;

  private static String host = "log-collector.example";

  /**
   * Replaced with a fresh holder on each postLogs call on API 14 and later, so it reflects the
   * most recent fetch.
   */
  AdvertisingIdHolder adInfo;

  private static final Object batchLock = new Object();
  private static final Object sendLock = new Object();
  private static final String version = HSmartSensor.getVersion();

  /**
   * Read under this object's monitor in postLogs; when empty, postLogs falls back to the token
   * that SdkUtils has stored.
   */
  private String accessToken;

  public LogSender() {
    // Any failure here is only logged, so settings can stay null and later calls that read
    // settings.context would then fail inside their own catch blocks.
    try {
      this.settings = HSSensCore.getInstance();

      this.queue = new LinkedBlockingQueue<Runnable>();
      new ThreadPoolExecutor(2, 4, 90, TimeUnit.SECONDS, queue);
    } catch (Exception e) {
      SdkUtils.logErrorMessage(SdkUtils.getStackTraceString(e));
    }
  }

  /**
   * Adds the advertising ID and the limit-ad-tracking flag to the batch parameters only when the
   * ID is non-empty and the flag is known. Otherwise any values from an earlier send are left in
   * place and not removed.
   */
  private void putAdvertisingParams() {
    if (batchParams == null) {
      initBatchParams();
    }
    synchronized (batchLock) {
      try {
        if (adInfo != null) {
          String duid = adInfo.getAdvertisingId();
          Boolean diaidoo = adInfo.getLimitAdTracking();
          if (SdkUtils.isNotEmpty(duid) && diaidoo != null) {
            batchParams.put("_diaidu", duid);
            batchParams.put("_diaidoo", UltUtil.toOnOff(diaidoo));
          }
        }
      } catch (Exception e) {
        SdkUtils.logErrorMessage("batch params 作成失敗(GooglePlayService AdvertisingID)（ログの送信処理は継続されます）");
        SdkUtils.logErrorMessage(SdkUtils.getStackTraceString(e));
      }
    }
  }

  /**
   * 送信ロックを取得し、他スレッドが保持している場合はその解放を待つ
   */
  protected static void releaseSendLock(boolean isSuccess) {
    synchronized (sendLock) {
    }
  }

  /**
   * シングルトンで本クラスを利用する
   */
  static LogSender getInstance() {
    // The instance is created on the first call and the same object is returned afterwards.
    if(instance == null) {
      instance = new LogSender();
    }
    return instance;
  }

  /**
   * 端末固有IDをバッチパラメータに設定する
   */
  private void putDeviceUid() {
    if (batchParams == null) {
      initBatchParams();
    }
    synchronized (batchLock) {
      try {
        // The device ID is re-read from preferences on every send instead of being cached in
        // batchParams once.
        PreferenceStore pstore = new PreferenceStore(settings.context);
        batchParams.put("_duid", pstore.getDuid());
      } catch (Exception e) {
        SdkUtils.logErrorMessage("updateBatchParams 失敗（ログの送信処理は継続されます）");
        SdkUtils.logErrorMessage(SdkUtils.getStackTraceString(e));
      }
    }
  }

  /**
   * postLogs reads the HTTP status only through this method.
   */
  int getResponseCode(HttpURLConnection conn) throws IOException {
    return conn.getResponseCode();
  }

  /**
   * Builds the endpoint URL, with the scheme chosen by settings.isSecureTransport() and sc passed
   * through as yhlCompressed. For example, compress returning "1" yields
   * "...&yhlCompressed=1&yhlURLEncoded=0&yhlClient=app&yhlVer=2".
   */
  String buildUrl(String sc) {

    // build url string
    StringBuilder sbUrl = new StringBuilder(256);
    sbUrl.append(this.settings.isSecureTransport() ? "https://" : "http://").append(host).append("/v1/public/yql");
    sbUrl.append("?format=json").append("&debug=").append(this.settings.getYqlDebugString()).append("&diagnostics=")
    .append(this.settings.getYqlDebugString()).append("&yhlCompressed=").append(sc).append("&yhlURLEncoded=0")
    .append("&yhlClient=").append("app").append("&yhlVer=").append(2);

    // アプリのパッケージ名を追加
    if (settings.context != null) {
      sbUrl.append("&aid=").append(settings.context.getPackageName());
    }

    return sbUrl.toString();
  }

  /**
   * Returns false for an empty key or value, for a key that either UltUtil check rejects, or when
   * the put throws. A key that is already present is overwritten with the new value.
   */
  boolean addBatchParam(String key, String value) {


    if (SdkUtils.isNotEmpty(key) && SdkUtils.isNotEmpty(value)) {
      if (!UltUtil.isValidUltKey(key)) return false;
      if (!UltUtil.isValidPageParam(key)) return false;
      // 未初期化の場合は初期化する
      if(batchParams == null) {
        // The null check is made outside the lock, so two first callers may both initialise, and
        // the later call replaces the earlier object.
        initBatchParams();
      }
      try {
        synchronized(batchLock) {
          batchParams.put(key, value);
        }
        return true;
      } catch (Exception e) {
        SdkUtils.logErrorMessage("batch params 作成失敗（ログの送信処理は継続されます）");
        SdkUtils.logErrorMessage(SdkUtils.getStackTraceString(e));
      }
    }
    return false;
  }

  /**
   * Returns exactly what postLogs returned, or false if it threw. releaseSendLock runs in every
   * case, after the send attempt, whatever its outcome.
   */
  boolean sendLogs(JSONArray logsArray, ArrayList < Integer > pkeys, boolean requireLogin) {
    boolean result = false;

    try {
      if (postLogs(logsArray, requireLogin)) {
        SdkUtils.logDebug("ログ送信に成功したのでデータを削除します");
        result = true;
      } else {
        SdkUtils.logDebug("ログ送信に失敗したのでデータは削除しません");
      }
    } catch (Exception e) {
      SdkUtils.logErrorMessage("ログ送信出来ませんでした");
    }
    releaseSendLock(false);
    return result;
  }

  /**
   * Returns true only for HTTP 200. Every other status and every exception yield false, and the
   * listener is called only when a response body was read. The connection is always disconnected
   * in finally.
   */
  protected boolean postLogs(JSONArray logsArray, boolean requireLogin) {
    boolean result = false;
    HttpURLConnection conn = null;

    try {
      String st = Long.toString(System.currentTimeMillis());

      SdkUtils.logDebug("ログ送信処理実行開始 " + st);
      SdkUtils.logDebug("送信ログ数: " + Integer.toString(logsArray.length()));

      // The advertising ID is fetched synchronously on the sending thread before the request is
      // built.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        adInfo = new AdvertisingIdHolder();
        adInfo.fetchAdvertisingId();
        putAdvertisingParams();
      }

      putDeviceUid();

      JSONObject q = new JSONObject();

      try {
        // The payload object has two keys: "r" holds the log records and "bp" holds the shared
        // batch parameters.
        q.put("r", logsArray);

        // batchParamsの参照は同期化して行う
        synchronized (batchLock) {
          q.put("bp", batchParams);
        }
      } catch (Exception e) {
        SdkUtils.logErrorMessage(SdkUtils.getStackTraceString(e));
      }

      String query = q.toString();

      // s[0] is the payload: Base64 gzip if compression worked, otherwise the raw JSON. s[1] is
      // the matching "1" or "0" flag, and buildUrl forwards it.
      String[] s = compress(query, settings.getCompression());
      StringBuilder sbQuery = new StringBuilder();
      sbQuery.append("SELECT * FROM s WHERE a = '").append(s[0]).append("'");

      SdkUtils.logDebug("送信ログクエリ: " + sbQuery.toString());

      // open new connection
      String stringUrl = buildUrl(s[1]);

      SdkUtils.logDebug("送信先URL: " + stringUrl);

      URL url = new URL(stringUrl);
      conn = (HttpURLConnection) url.openConnection();
      conn.setDoOutput(true);
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

      String userAgent = SdkUtils.getUserAgent();
      if(userAgent != null) {
        conn.setRequestProperty("User-Agent", userAgent);
      }
      String sendtHeader = "";

      // cookie -> request property
      ArrayList spcc = new ArrayList();
      // Each tracking parameter becomes "key=value", and the pairs are joined with ';' into a
      // single Cookie header, e.g. {a=1, b=2} gives "a=1;b=2".
      for (Map.Entry cookie : SdkUtils.getTrackingParams().entrySet()) {
        spcc.add((String) cookie.getKey() + "=" + (String) cookie.getValue());
      }
      if (spcc.size() > 0) {
        conn.setRequestProperty("Cookie", SdkUtils.join(spcc, ';'));
        sendtHeader += "[Cookie] " + spcc + "\n";
      }

      String atdb = SdkUtils.getAccessToken();

      // The token this instance holds takes precedence over the stored one, and the debug header
      // log masks either as "***".
      synchronized (this) {
        if (SdkUtils.isNotEmpty(this.accessToken)) {
          conn.setRequestProperty("Authorization", "Bearer " + accessToken);
          sendtHeader += ("[Authorization] Bearer ***\n");
        } else if (SdkUtils.isNotEmpty(atdb)) {
          // 保持しているトークンがない場合は保存済みのトークンを使う
          conn.setRequestProperty("Authorization", "Bearer " + atdb);
          sendtHeader += ("[Authorization] Bearer ***\n");
        }
      }

      SdkUtils.logDebug("送信ヘッダ: " + sendtHeader);

      // 保存済みのトークンがない場合は送信しない
      if (requireLogin && !SdkUtils.isNotEmpty(atdb)) {
        conn.disconnect();
        SdkUtils.logDebug("ログアウト状態なのでログは送信されませんでした。");
        return false;
      }

      JSONObject responseResult = new JSONObject();
      // send request
      BufferedOutputStream os = new BufferedOutputStream(conn.getOutputStream());
      // The whole query is form-encoded as UTF-8 under the single field "q".
      os.write(("q=" + URLEncoder.encode(sbQuery.toString(), "UTF-8")).getBytes());
      os.close();

      int resCode = getResponseCode(conn);

      String returnStr = "";
      SdkUtils.logDebug("HTTPレスポンスステータス : " + Integer.toString(resCode));

      BufferedInputStream responseBodyStream;
      // For status 400 and above the body comes from the error stream. For a status such as 204 or
      // 302 the input stream is read, but result stays false.
      if (resCode >= 400) {
        if (resCode >= 500) {
          SdkUtils.logErrorMessage("サーバーでエラーが発生しました");
        } else if (resCode >= 400) {
          SdkUtils.logErrorMessage("リクエストが不正です");
        }
        responseBodyStream = new BufferedInputStream(conn.getErrorStream());
      } else if (resCode == 200) {
        result = true;
        responseBodyStream = new BufferedInputStream(conn.getInputStream());
      } else {
        SdkUtils.logErrorMessage("リクエストに失敗しました");
        responseBodyStream = new BufferedInputStream(conn.getInputStream());
      }

      ByteArrayOutputStream responseBody = new ByteArrayOutputStream();
      byte[] data = new byte[1024];
      // Copies the body in 1024-byte chunks until read returns -1. The bytes are then turned into
      // a string with the platform default charset.
      for(int r; (r = responseBodyStream.read(data)) != -1; ) {
        responseBody.write(data, 0, r);
      }
      responseBodyStream.close();
      returnStr = responseBody.toString();

      SdkUtils.logDebug("HTTPレスポンス内容 : " + returnStr);

      responseResult.put("status", Integer.toString(resCode));
      responseResult.put("response", returnStr);

      // 送信処理が終わったのでコールバックを実行する
      SdkUtils.logDebug("ログを送信したのでコールバックを行います");
      // The listener gets the status as a string and the raw body, for error statuses as well as
      // for 200.
      settings.notifyListener(responseResult);
      SdkUtils.logDebug("ログ送信処理実行終了 " + st);
    } catch (UnknownHostException e) {
      SdkUtils.logErrorMessage("YQLへのデータ送信に失敗しました。存在しないサーバーを指定しています。");
      SdkUtils.logErrorMessage(SdkUtils.getStackTraceString(e));
    } catch (UnsupportedEncodingException e) {
      SdkUtils.logErrorMessage("YQLへのデータ送信に失敗しました。サポートしていないエンコーディングが指定されました。");
      SdkUtils.logErrorMessage(SdkUtils.getStackTraceString(e));
    } catch (SSLException e) {
      SdkUtils.logErrorMessage("YQLへのデータ送信に失敗しました。SSL証明書が不正です。");
      SdkUtils.logErrorMessage(SdkUtils.getStackTraceString(e));
    } catch (IOException e) {
      SdkUtils.logErrorMessage("YQLへのデータ送信に失敗しました");
      SdkUtils.logErrorMessage(SdkUtils.getStackTraceString(e));
    } catch (JSONException e) {
      SdkUtils.logErrorMessage("YQLへのデータ送信に失敗しました");
      SdkUtils.logErrorMessage(SdkUtils.getStackTraceString(e));
    } catch (Exception e) {
      SdkUtils.logErrorMessage("YQLへのデータ送信に失敗しました");
      SdkUtils.logErrorMessage(SdkUtils.getStackTraceString(e));
    } finally {
      if (conn != null) conn.disconnect();
    }

    return result;
  }

  // gzip圧縮してBase64にする。失敗時は元の文字列と"0"を返す
  String[] compress(String s, int level) {
    // result[0] is the payload string and result[1] is the flag.
    String[] result = new String[2];
    String id_str = "0";
    try {
      byte[] sbytes = s.getBytes("UTF-8");

      SdkUtils.logDebug("ログ圧縮レベル: " + Integer.toString(level));
      // 圧縮
      ByteArrayOutputStream buf = new ByteArrayOutputStream(sbytes.length);
      // The anonymous subclass sets the compression level on the protected Deflater field inside
      // an instance initializer. A level outside -1 to 9 makes setLevel throw, so the method falls
      // back to the uncompressed string with flag "0".
      GZIPOutputStream gos = new GZIPOutputStream(buf) {
        {
          def.setLevel(level);
        }
      };
      gos.write(sbytes);
      gos.close();
      buf.close();

      String encoded = SdkUtils.toBase64(buf.toByteArray());
      // The flag becomes "1" only after encoding succeeds, so any earlier exception leaves the
      // original string paired with "0".
      id_str = "1";

      SdkUtils.logDebug("圧縮前送信内容: " + s);
      SdkUtils.logDebug("圧縮後送信内容: " + encoded);
      s = encoded;
    } catch (Exception e) {
      SdkUtils.logErrorMessage("ログの圧縮に失敗しました");
      SdkUtils.logErrorMessage(SdkUtils.getStackTraceString(e));
    }

    result[0] = s;
    result[1] = id_str;

    return result;
  }

  void setEnvironment(String env) {
    // The three known names map to fixed hosts, any other non-empty value is used verbatim as the
    // host, and null or empty restores the production host.
    if (SdkUtils.isNotEmpty(env)) {
      if (env.equals("production")) {
        this.host = "log-collector.example";
      } else if (env.equals("staging")) {
        this.host = "log-collector-staging.example";
      } else if (env.equals("development")) {
        this.host = "log-collector-dev.example";
      } else {
        this.host = env;
      }
    } else {
      this.host = "log-collector.example";
    }
  }

  /**
   * Creates a new object each time, so keys added earlier through addBatchParam or the advertising
   * and device-ID helpers are dropped until they are put again.
   */
  synchronized void initBatchParams() {
    synchronized (batchLock) {
      batchParams = new JSONObject();

      // initialize batch params
      try {
        // If one put throws, the keys after it are missing, but the partly filled object is still
        // used.
        batchParams.put("_tzoff", SdkUtils.getTimezoneOffset());
        batchParams.put("_v", this.version);
        batchParams.put("_vc", Integer.toString(HSmartSensor.getVersionCode()));
        batchParams.put("apptype", "app");
        batchParams.put("_os", "android");
        batchParams.put("_osv", android.os.Build.VERSION.RELEASE);
        // Without a context, the app name, the app version code and the package name are left out.
        if (settings.context != null) {
          batchParams.put("_an", UltUtil.getAppName(settings.context));
          batchParams.put("_av", UltUtil.getAppVersionCode(settings.context));
          batchParams.put("aid", settings.context.getPackageName());
        }
        // アプリのバージョン
        batchParams.put("appv", UltUtil.getAppVersion());
        batchParams.put("_dm", android.os.Build.MANUFACTURER);
        batchParams.put("_dl", android.os.Build.MODEL);
        batchParams.put("_dv", android.os.Build.DEVICE);
        batchParams.put("_sr", UltUtil.getScreenSize());
        batchParams.put("_mnc", UltUtil.getMnc());
        batchParams.put("_mcc", UltUtil.getMcc());
        batchParams.put("_nt", UltUtil.getPhoneTypeName());
        batchParams.put("_lo", java.util.Locale.getDefault().getLanguage());
        batchParams.put("_dc", java.util.Locale.getDefault().getCountry());
        // GooglePlayServiceのバージョン
        batchParams.put("_gpv", UltUtil.getGooglePlayVersion());
        batchParams.put("dpr", UltUtil.getDisplayDensity());
      } catch (Exception e) {
        SdkUtils.logErrorMessage("batch params 作成失敗（ログの送信処理は継続されます）");
        SdkUtils.logErrorMessage(SdkUtils.getStackTraceString(e));
      }
    }
  }
}
