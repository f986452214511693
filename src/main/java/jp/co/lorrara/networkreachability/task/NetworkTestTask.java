/*
 * Measures reachability and latency for one measurement URL and records the results in the shared
 * result map. run() broadcasts a cell-info intent, checks the INTERNET permission, snapshots the
 * network state into resultMap, optionally times three TCP connects to port 80 of the URL's host
 * when the ping preference is on, then times a GET of the URL, including a full read of its body.
 * After a second broadcast and a 3 s wait, it takes the end snapshot and writes timings, status,
 * error code and ping figures into resultMap. The stopped flag inherited from StoppableTask is
 * checked only at the start of run and just before the HTTP request.
 */
package jp.co.lorrara.networkreachability.task;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import jp.co.lorrara.networkreachability.utils.CommonUtils;
import jp.co.lorrara.networkreachability.utils.DebugLog;
import jp.co.lorrara.networkreachability.utils.ServerSettings;
import jp.co.lorrara.networkreachability.utils.PreferenceHelper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Latency Task.
 */
public class NetworkTestTask extends StoppableTask {
    public static final String TAG = NetworkTestTask.class.getSimpleName();

    /**
     * Used for both broadcasts, the permission check, the preference lookup and the connectivity
     * check, and passed to ServerSettings.url.
     */
    public Context context;

    /**
     * Output map shared with the caller; this class only puts into it, and the ping block reads
     * back errorInfo and errorCode to decide whether to add its own values.
     */
    public final Map<String, Object> resultMap;
    /**
     * Compared against 12 when choosing between the two latency URLs.
     */
    public final int radioType;
    /**
     * Source of both the start and end snapshots; its networkType entry also steers the URL
     * choice, so that entry must be an Integer for the alternate URL to be used.
     */
    public final Map<String, Object> networkInfo;


    /**
     * constructor.
     *
     * @param context  context
     * @param resultMap   result map.
     * @param radioType radio type.
     */
    public NetworkTestTask(Context context,
                           Map<String, Object> resultMap,
                           int radioType,
                           Map<String,Object> networkInfo) {
        this.context = context;
        this.resultMap = resultMap;
        this.radioType = radioType;
        this.networkInfo = networkInfo;
    }


    @Override
    public void run() {
        // A task stopped before it starts writes nothing into resultMap and sends no broadcast.
        if (stopped) {
            return;
        }
        DebugLog.debug(TAG, "run");

        // Kept as a local constant so the generic-exception branch can reset errorCode to it.
        final String DEFAULT_ERROR_CODE = "-9999";
        String errorCode = DEFAULT_ERROR_CODE;

        //Notify CellInfo
        Intent intent = new Intent(NavigationDispatcher.CELL_INFO_ACTION);
        // Sent before the permission check, so it goes out even when that check then ends the run.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        // Permission check
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) {
            DebugLog.error(TAG, "INTERNET permission is required.");
            // Returning here happens before the start snapshot, so resultMap is left untouched.
            return;
        }


        // 開始直後のネットワーク状態を保持
        recordNetworkState(false);

        //Latency Check
        //Connection
        String latencyUrl = "https://measure.example/test.gif";

        // The alternate file is chosen only when radioType is 12 and networkType is an Integer
        // other than 1; a missing or non-Integer networkType keeps the default URL.
        if(radioType == 12){
            if(networkInfo.get("networkType") instanceof Integer){
                if((Integer) networkInfo.get("networkType") != 1){
                    latencyUrl = "https://measure.example/latency_test/latency_file.dat";
                }
            }
        }

        // ServerSettings may rewrite the chosen URL; its result is what both the ping host and the
        // GET use.
        latencyUrl = ServerSettings.url(context, latencyUrl);
        DebugLog.debug(TAG, latencyUrl);

        URL url = null;
        try {
            url = new URL(latencyUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // A malformed URL ends the run after the start snapshot, so resultMap then holds only the
        // start-state keys.
        if (url == null) {
            DebugLog.error(TAG, "Wrong URL format.");
            return;
        }

        TaskUtils.Measurement ping = null;

        // Ping is off unless the preference is explicitly true; when off, ping stays null and no
        // ping keys are written.
        if (new PreferenceHelper(context).preferences.getBoolean("pref_enable_ping_test", false)) {

            ping = new TaskUtils.Measurement();
            long pingRttNanoTime = 0;
            String host = null;

            // socket connection to port 80, three times; the last result is kept
            for (int i = 0; i < 3; i++) {
                host = url.getHost();
                String pingErrorCode = "0";
                String pingErrorMsg = null;

                // A fresh socket is used for each attempt and closed in finally whether or not
                // connect succeeded.
                Socket socket = new Socket();
                long before = System.nanoTime();
                InetSocketAddress ipSockAddress = null;

                ipSockAddress = new InetSocketAddress(host, 80);
                try {
                    // With a 2000 ms connect timeout, a timeout gives -3001, any other failure
                    // gives -3002, and the elapsed time is recorded in every case.
                    socket.connect(ipSockAddress, 2000);
                    long after = System.nanoTime();
                    pingRttNanoTime = after - before;
                } catch (SocketTimeoutException e) {
                    long after = System.nanoTime();
                    pingErrorCode = "-3001";
                    pingErrorMsg = "SK:" + e.toString();
                    pingRttNanoTime = after - before;
                } catch (Exception e) {
                    long after = System.nanoTime();
                    pingErrorCode = "-3002";
                    pingErrorMsg = "SK:" + e.toString();
                    pingRttNanoTime = after - before;
                } finally {
                    try {
                        socket.close();
                    } catch (IOException ioException) {
                        // A close failure replaces the message but keeps the error code, so a
                        // successful connect can end with code 0 and a non-null message.
                        pingErrorMsg = "SK:" + ioException.toString();
                    }
                }
                ping = new TaskUtils.Measurement();
                // maxValue keeps the raw nanoseconds and minValue the same span truncated to
                // milliseconds, e.g. 45,678,901 ns gives 45 ms.
                ping.maxValue = pingRttNanoTime;
                ping.minValue = TimeUnit.NANOSECONDS.toMillis(pingRttNanoTime);
                ping.first = pingErrorCode;
                ping.second = pingErrorMsg;
            }
        }

        // Checked after up to three ping attempts of up to 2 s each; once the HTTP request starts,
        // stop is not checked again.
        if (stopped){
            return;
        }

        String tag = TaskTags.tag;
        BufferedInputStream in = null;
        URL originalUrl = null;
        String responseRedirectUrl = "";

        // -1 reaches resultMap when no response code was obtained; contentLength also stays -1 for
        // non-200 responses and failures.
        int responseCode = -1;
        int contentLength = -1;
        // コネクション開始からダウンロード終了までのミリ秒(nanoTimeで計測)
        long actualRunTime = 0;
        // 起動して実際のダウンロードが終了した時刻のミリ秒
        long responseRunTime = 0;
        // 起動して実際にコネクションが出来きた時刻のミリ秒
        long connectionRunTime = 0;
        // coststart is a wall-clock origin for responseRunTime, while costConnectionRunTimeStart
        // is a nanoTime origin shared by connectionRunTime and actualRunTime.
        long coststart = 0;
        long costConnectionRunTimeStart = 0;

        //Error情報の取得
        boolean isConnectionOpened = false;

        // 計測処理
        String responseErrorInfo = null;

        HttpURLConnection connection = null;

        try {
            originalUrl = new URL(latencyUrl);

            // Cleared before the request; the -1003 set just below survives only if a non-IO
            // exception ends the request, since every other path reassigns errorCode.
            errorCode = "";
            if (!CommonUtils.isNetworkConnected(context)) {
                errorCode = "-1003";
            }

            DebugLog.debug(tag, "Downloading Starting ");
            new Date();
            connection = (HttpURLConnection) originalUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setUseCaches(false);
            // Together with disabled caches and the close header, this makes each run fetch the
            // file from the server again.
            connection.setIfModifiedSince(0);
            connection.setRequestProperty("Connection", "close");
            coststart = System.currentTimeMillis();
            costConnectionRunTimeStart = System.nanoTime();
            connection.connect();
            new Date();
            // Covers only the connect() call; e.g. a 120 ms handshake gives connectionRunTime 120.
            connectionRunTime = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - costConnectionRunTimeStart);

            isConnectionOpened = true;
            DebugLog.debug(tag, "Connection Finished");
            // 発行したリクエストに対するレスポンスを取得する
            responseCode = connection.getResponseCode();
            // Only a 200 response is read; HttpURLConnection follows same-protocol redirects by
            // default, so getURL() then points at the final location.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                in = new BufferedInputStream(connection.getInputStream());
                // Bufferを読み込むことで読み込み時間を計測させる
                int c = -1;
                while ((c = in.read()) != -1) {
                }
                if(!originalUrl.getHost().equals(connection.getURL().getHost())){
                    DebugLog.debug(tag, "Url was redirected");
                }
                // This is the header value, -1 when the server sends none, not a count of the
                // bytes read.
                contentLength = connection.getContentLength();

                DebugLog.debug(tag, String.format("Download file size (%d) ", contentLength));
                // Host plus path of the final URL with the query dropped; this becomes latencyUrl
                // in resultMap.
                responseRedirectUrl = connection.getURL().getHost() + connection.getURL().getPath();
                DebugLog.debug(tag, "File Loading Success");
                errorCode = "";
            } else {
                errorCode = "-1005"; // Download NG
                DebugLog.debug(tag, "File Loading Failure:" + responseCode);
            }
            new Date();
            responseRunTime = System.currentTimeMillis() - coststart;
            // Continuing the example, a body fully read by 350 ms after connect started gives
            // actualRunTime about 350, while responseRunTime measures the same span by wall clock.
            actualRunTime = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - costConnectionRunTimeStart);
            // An empty errorInfo is stored on both success and HTTP error, which keeps the ping
            // error message out of errorInfo on those paths.
            responseErrorInfo = "";

        } catch (SocketTimeoutException e) {
            new Date();
            responseRunTime = System.currentTimeMillis() - coststart;
            actualRunTime = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - costConnectionRunTimeStart);
            DebugLog.error(tag, "Connection Timeout.a " + e.getMessage());
            // タイムアウトエラーが発生した際には、オープン済みかで異なるエラーコードを設定
            if(isConnectionOpened){
                errorCode = "-1001";
            } else {
                errorCode = "-1004";
            }
            // Messages are cut to 30 characters by CommonUtils.truncate before they are stored.
            responseErrorInfo = CommonUtils.truncate(e.getMessage(), 30);

        } catch (SSLException e){
            // This branch computes no run times, so all three stay 0 for an SSL failure.
            new Date();
            DebugLog.error(tag, "Exception " + e.getMessage());
            errorCode = "-9999";
            responseErrorInfo = CommonUtils.truncate(e.getMessage(),30);

        } catch (IOException e) {
            new Date();

            responseRunTime = System.currentTimeMillis() - coststart;
            actualRunTime = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - costConnectionRunTimeStart);
            DebugLog.error(tag, String.format("IOException (%s). ", responseCode) + e.getMessage());
            // 接続後なら -2001、接続前なら -1003
            if (isConnectionOpened) {
                errorCode = "-2001";
            } else {
                errorCode = "-1003";
            }
            responseErrorInfo = CommonUtils.truncate(e.getMessage(), 30);

        }catch (Exception e) {
            new Date();
            DebugLog.error(tag, "Exception " + e.getMessage());
            // ネットワーク未接続(-1003)の場合はそのエラーコードを残す
            if (!errorCode.equals("-1003")) {
                errorCode = DEFAULT_ERROR_CODE;
            }
            responseErrorInfo = CommonUtils.truncate(e.getMessage(), 30);

        } finally {
            // Runs on every path; when openConnection never returned, connection is null and is
            // skipped.
            if (connection != null) {
                connection.disconnect();
            }
            if(in!=null){
                try {
                    in.close();
                }catch (Exception e2){

                }
            }

        }

        // Boxed so resultMap receives Long and Integer values.
        Long latencyTime_ = responseRunTime;
        Long latencyRunTime_ = actualRunTime;
        Long connectionRunTime_ = connectionRunTime;
        Integer speedSize_ = contentLength;

        if (originalUrl != null) {
            originalUrl.toString();
        }
        // An empty redirect URL, left by every non-200 or failed request, is stored as null.
        if (!TextUtils.isEmpty(responseRedirectUrl)) {
            tag = TaskTags.tag;
            DebugLog.debug(tag, String.format("responseRedirectUrl=%s", responseRedirectUrl));
        } else {
            responseRedirectUrl = null;
        }
        Integer responseCode_ = responseCode;
        String latencyErrorCode_ = errorCode;

        tag = TaskTags.tag;
        DebugLog.debug(tag, String.format("ErrorCode=%s", latencyErrorCode_));
        DebugLog.debug(tag, String.format("StatusCode=%d, Latency=%d", responseCode, responseRunTime));

        //Notify CellInfo
        Intent intentAfterTest = new Intent(NavigationDispatcher.CELL_INFO_ACTION);
        // Sent after the request finishes and before the wait and end snapshot below.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentAfterTest);


        // wait before recording the end network state
        try{
            // An interrupt restores the thread's interrupt flag and ends the run; otherwise this
            // adds at least 3 s to every run.
            Thread.sleep(3000);
        }catch (InterruptedException e){
            Thread.currentThread().interrupt();
            // Returning here skips the end snapshot and all measurement keys, so resultMap keeps
            // only the start snapshot.
            return;
        }

        DebugLog.debug(TAG,"RF Wait time end.");

        // 終了時直後のネットワーク状態を保持
        recordNetworkState(true);

        // Measurement keys are written only after the wait and the end snapshot, so a caller sees
        // them last.
        resultMap.put("latencyTime", latencyTime_);
        resultMap.put("latencyUrl", responseRedirectUrl);
        resultMap.put("responseCode", responseCode_);
        resultMap.put("latencyRunTime", latencyRunTime_);
        String logMessage = "latencyRunTime:" + resultMap.get("latencyRunTime");
        DebugLog.debug(TAG,logMessage);
        resultMap.put("connectionRunTime", connectionRunTime_);
        logMessage = "connectionRunTime:" + resultMap.get("connectionRunTime");
        DebugLog.debug(TAG,logMessage);
        resultMap.put("speedSize", speedSize_);
        logMessage = "speedSize:" + resultMap.get("speedSize");
        DebugLog.debug(TAG,logMessage);
        resultMap.put("errorCode", latencyErrorCode_);
        if (responseErrorInfo != null) {
            resultMap.put("errorInfo",responseErrorInfo);
            logMessage = "errorInfo:" + resultMap.get("errorInfo");
            DebugLog.debug(TAG,logMessage);
        }

        int pingResult_;
        Long pingRtt_;
        if (ping != null) {
            // ping の値は未設定の項目にのみ設定する。
            if (ping.second != null && !resultMap.containsKey("errorInfo")) {
                resultMap.put("errorInfo", ping.second);
                logMessage = "pingErrorInfo:" + resultMap.get("errorInfo");
                DebugLog.debug(TAG,logMessage);
            }
            if (ping.first != null && !resultMap.containsKey("errorCode")) {
                resultMap.put("errorCode", ping.first);
                logMessage = "pingErrorCode:" + resultMap.get("errorCode");
                DebugLog.debug(TAG,logMessage);
            }
            // 8 is used for any ping code not matched below, including the success code 0; e.g.
            // "-3001" maps to 12 and "-3002" to 11.
            pingResult_ = 8;
            if (!TextUtils.isEmpty(ping.first)) {
                if (ping.first.equals("-3002")) {
                    pingResult_ = 11;
                } else if (ping.first.equals("-3001")) {
                    pingResult_ = 12;
                } else if (ping.first.equals("-3999")) {
                    pingResult_ = 100;
                }
            }

            resultMap.put("pingResult", pingResult_);
            logMessage = "pingResult:" + resultMap.get("pingResult");
            DebugLog.debug(TAG,logMessage);

            // pingRtt_ becomes null only for a negative value; otherwise the millisecond figure
            // from the last attempt is stored, whether it connected or failed.
            pingRtt_ = ping.minValue;
            if (pingRtt_ == null || pingRtt_ < 0) {
                pingRtt_ = null;
            } else {
                pingRtt_ = ping.minValue;
            }
            resultMap.put("pingRtt", pingRtt_);
            logMessage = "pingRtt:" + resultMap.get("pingRtt");
            DebugLog.debug(TAG,logMessage);

            // Keeps the untruncated nanosecond span alongside the millisecond pingRtt.
            resultMap.put("pingRttNanoTime", ping.maxValue);
        }
    }

    /**
     * Copies the same seven networkInfo entries into resultMap, under their own names for the
     * start snapshot and with an end prefix for the end snapshot; the end values differ from the
     * start only if networkInfo's contents change in between.
     */
    public final void recordNetworkState(boolean isEnd){
        if(isEnd){
            resultMap.put("endRadioNetworkType", networkInfo.get("radioNetworkType"));
            resultMap.put("endNetworkType", networkInfo.get("networkType"));
            resultMap.put("endLteRsrpV2", networkInfo.get("lteRsrpV2"));
            resultMap.put("endLteRsrqV2", networkInfo.get("lteRsrqV2"));

            resultMap.put("endDozeMode", networkInfo.get("dozeMode"));
            resultMap.put("endPowerSaveMode", networkInfo.get("powerSaveMode"));

            resultMap.put("endEcgi", networkInfo.get("ecgi"));

        } else {
            resultMap.put("radioNetworkType", networkInfo.get("radioNetworkType"));
            resultMap.put("networkType", networkInfo.get("networkType"));
            resultMap.put("lteRsrpV2", networkInfo.get("lteRsrpV2"));
            resultMap.put("lteRsrqV2", networkInfo.get("lteRsrqV2"));

            resultMap.put("dozeMode", networkInfo.get("dozeMode"));
            resultMap.put("powerSaveMode", networkInfo.get("powerSaveMode"));

            resultMap.put("ecgi", networkInfo.get("ecgi"));

        }
    }
}
