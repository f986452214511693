/*
 * Measures download speed from one URL. measure sends a single GET, reads the body in laps of
 * about a second, turns each lap into a megabits-per-second sample and averages the samples into
 * the passed ThroughputResult. Each stage writes its own status code into that same result, so a
 * later stage can replace an earlier one. The connection is disconnected on each path: right after
 * connecting when no stream was opened, or in the read loop's finally block otherwise.
 */
package jp.co.lorrara.networkreachability.throughput.task;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import jp.co.lorrara.networkreachability.throughput.ThroughputResult;
import jp.co.lorrara.networkreachability.utils.CommonUtils;
import jp.co.lorrara.networkreachability.utils.DebugLog;

/**
 * ダウンロード速度を測定
 */
public class FileDownloadTask {
    private static final String TAG = "FileDownloadTask";
    private static final int SOCKET_TIMEOUT = 10000; // ソケットタイムアウト
    private static final int TEST_TIMEOUT = 10000; // テストタイムアウト
    private static final int BUFFER_LENGTH = 10240; // バッファサイズ
    private static final int LAP_LENGTH = 1000; // 区切り時間(ミリ秒)

    // 結果ステータス
    private static final int SPEED_SUCCESS = 8;
    private static final int PASS_BG_LOGGING = 11;
    private static final int CLIENT_TIMEOUT_EXCEPTION = 12;
    private static final int SERVER_EXCEPTION = 100;

    public Context context;

    /**
     * ダウンロードファイルのurl
     */
    public String url;

    public FileDownloadTask(String url, Context context) {
        this.url = url;
        this.context = context;
    }

    /**
     * Fills and returns the same response object. actualSpeed ends up as the mean lap speed in
     * megabits per second, or -1 when no lap closed.
     */
    public ThroughputResult measure(ThroughputResult response) {
        DataInputStream is = null;
        HttpURLConnection urlConnection = null;

        long totalSize = 0;
        try {
            // ファイルダウンロードする
            URL url = new URL(this.url);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(SOCKET_TIMEOUT);
            urlConnection.setReadTimeout(SOCKET_TIMEOUT);
            urlConnection.setUseCaches(false);
            // An uncompressed body keeps the bytes counted below equal to the bytes received, so
            // they can be compared with Content-Length.
            urlConnection.setRequestProperty("Accept-Encoding", "identity");
            urlConnection.setIfModifiedSince(0);
            urlConnection.setRequestProperty("Connection", "close");
            urlConnection.connect();

            int responseCode = urlConnection.getResponseCode();
            // Any status but 200 skips reading and keeps the status code as errorMessage.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                response.status = SERVER_EXCEPTION;
                response.errorMessage = String.valueOf(responseCode);
            } else {
                // getContentLength gives -1 when the server sends no length, and then the
                // end-of-body test in the loop never matches.
                totalSize = urlConnection.getContentLength();
                is = new DataInputStream(urlConnection.getInputStream());
                response.status = SPEED_SUCCESS;
            }
        } catch (SocketTimeoutException e) {
            // Caught ahead of IOException, its superclass, so timeouts get their own status.
            Log.e(TAG, e.getMessage(), e);
            response.status = CLIENT_TIMEOUT_EXCEPTION;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            response.status = SERVER_EXCEPTION;
        }

        // Without an active network the status becomes PASS_BG_LOGGING, whatever happened above. A
        // stream that was already opened is still read, and the loop can overwrite this status
        // again.
        if (!CommonUtils.isNetworkConnected(this.context)) {
            response.status = PASS_BG_LOGGING;
        }

        // Without a stream, the read block and its finally are skipped, so the connection is
        // released here.
        if (is == null && urlConnection != null) {
            urlConnection.disconnect();
        }

        long loopStartTime = System.currentTimeMillis();
        ArrayList<BigDecimal> list = new ArrayList<>();
        long totalDownloadLen = 0;
        if (is != null) {
            BufferedInputStream in = new BufferedInputStream(is);
            byte buffer[] = new byte[BUFFER_LENGTH];
            double len;
            try {
                long lapTime = System.currentTimeMillis();
                long downloadLen = 0;

                while ((len = in.read(buffer)) > 0) {
                    long curTime = System.currentTimeMillis() - lapTime;
                    totalDownloadLen += len;
                    downloadLen += len;

                    // A lap closes after more than LAP_LENGTH ms, or when its bytes equal
                    // Content-Length. Because downloadLen resets each lap, only a body that
                    // arrives within the first lap can meet that second test. curTime > 0 keeps
                    // the division by lap seconds away from zero.
                    if (curTime > LAP_LENGTH || (downloadLen == totalSize && curTime > 0)) {
                        double tmpCurTime = ((double) curTime) / 1000;
                        DebugLog.debug(TAG, "LAPTIME:" + String.valueOf(tmpCurTime));

                        // Bytes to megabits, then per second: 1,310,720 bytes give 10 megabits,
                        // and over a 1.25 s lap the division that follows gives 8.0.
                        BigDecimal speed = new BigDecimal((double) downloadLen * 8 / 1024 / 1024);
                        DebugLog.debug(TAG, "SRCSPEED:" + String.valueOf(speed.doubleValue()));

                        speed = speed.divide(new BigDecimal(tmpCurTime), 7, RoundingMode.HALF_UP);
                        DebugLog.debug(TAG, "SPEED:" + String.valueOf(speed.doubleValue()));

                        list.add(speed);
                        lapTime = System.currentTimeMillis();
                        downloadLen = 0;
                    }

                    long elapsedTime = System.currentTimeMillis() - loopStartTime;
                    // Past 10 s from the start of reading, the status becomes a timeout, but the
                    // samples gathered so far are still averaged.
                    if (elapsedTime > TEST_TIMEOUT) {
                        response.status = CLIENT_TIMEOUT_EXCEPTION;
                        break;
                    }
                }
            } catch (SocketTimeoutException e) {
                Log.e(TAG, e.getMessage(), e);
                response.status = CLIENT_TIMEOUT_EXCEPTION;
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
                response.status = SERVER_EXCEPTION;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        // 全部の結果を合計して、平均値を計算
        BigDecimal sumns = new BigDecimal(0);

        BigDecimal ret = null;
        // The mean is rounded half up to seven places: samples 8.0 and 10.0 give 9.0.
        if (list.size() > 0) {
            for (int i = 0, j = list.size(); i < j; i++) {
                sumns = sumns.add(list.get(i));
            }
            ret = sumns.divide(new BigDecimal(list.size()), 7, RoundingMode.HALF_UP);
        } else {
            ret = new BigDecimal(-1);
        }
        DebugLog.debug(TAG, "calcSpeedAverage.speed:" + ret.doubleValue());
        double speed = ret.doubleValue();

        response.elapsedTime = totalDownloadLen;
        response.actualSpeed = speed;

        DebugLog.debug(TAG, "file download finish...");

        return response;
    }
}
