/*
 * Writes a debug pseudo-log file that replays a guide route as if it were driven at constant
 * speed, with one text line per 0.1 s. writeJalbeLix walks consecutive pairs of points and asks
 * GeoUtils for each segment's distance and bearing. It then splits the segment into equal steps of
 * speed × 0.1 metres, and formatLogLine turns each step into one comma-separated line. The file is
 * placed in the dbg folder of the app's external files directory, named by the current epoch
 * milliseconds, and its path is shown in a toast.
 */
package app.jalbelix;

import android.content.Context;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;
import jp.co.weltalin.android.apps.navi.utility.GeoUtils;

/**
 * 経路の点列から疑似ログファイルを生成するデバッグ用クラス。
 */
public class JalbeLixWriter {
    /**
     * ログを1行フォーマット
     *
     * @param longitude 経度
     * @param latitude 緯度
     * @param azimuth 方位角
     * @param speed 速度
     * @param unixtime_sec UNIX時間[秒]
     * @return フォーマット済みのログ行
     */
    private static String formatLogLine(double longitude, double latitude, double azimuth, double speed, double unixtime_sec) {
        // Locale.JAPAN keeps the decimal separator a period. Each line holds a leading 0, then
        // longitude before latitude, the bearing, a fixed 0.000000, the speed, a fixed 9.000000
        // and the timestamp, all with six decimals and a trailing newline.
        return String.format(Locale.JAPAN, "0,%1$.6f,%2$.6f,%3$.6f,0.000000,%4$.6f,9.000000,%5$.6f\n",
                longitude, latitude,
                azimuth,
                speed,
                unixtime_sec);
    }

    /**
     * 地点を10Hzで通過する疑似ログを生成する。
     *
     * @param context コンテキスト
     * @param points 経路の点列
     * @param speed_mps 速度[m/s]
     */
    public static void writeJalbeLix(Context context, ArrayList<YNNaviWrapper.GuidePoint> points, double speed_mps) {

        // 出力パスの作成：<外部ファイル領域>/dbg/pseudo_log_<ミリ秒>.txt
        Date now = new Date();
        long systemTime_ms = now.getTime();
        String exStoragePath = context.getExternalFilesDir("dbg").getAbsolutePath();
        // The millisecond stamp gives each call its own file name, so the append-mode open below
        // starts from an empty file unless two calls land in the same millisecond.
        String downloadLocalPath = exStoragePath + "/pseudo_log_" + String.format(Locale.JAPAN,"%1$d", systemTime_ms) + ".txt";

        try {
            double lineTimeInterval = 0.1;                                // 擬似ログ出力間隔 秒
            // Metres covered per line: at 10 m/s each 0.1 s line advances 1.0 m.
            double moveInterval = lineTimeInterval * speed_mps;
            // Timestamps start from this fixed value rather than the clock and grow by 0.1 for
            // every line written, across all segments.
            double unixtime = 1467024872;

            // 出力用ファイルハンドラを生成
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(
                            new FileOutputStream(downloadLocalPath, true),
                            "UTF-8"));

            // With fewer than two points the loop never runs, and an empty file is still created
            // and reported.
            int pointsLen = points.size();
            for (int i = 1; i < pointsLen; i++) {
                double segmentStartLatitude = points.get(i - 1).coordinate.latitude;
                double segmentStartLongitude = points.get(i - 1).coordinate.longitude;
                double segmentEndLatitude = points.get(i).coordinate.latitude;
                double segmentEndLongitude = points.get(i).coordinate.longitude;

                // ２ポイント間の距離
                double d = GeoUtils.roundedDistance(
                        new LatLng(segmentStartLatitude, segmentStartLongitude),
                        new LatLng(segmentEndLatitude, segmentEndLongitude)
                );

                // ２ポイント間のbearing
                double azimuth = GeoUtils.bearing(
                        new LatLng(segmentStartLatitude, segmentStartLongitude),
                        new LatLng(segmentEndLatitude, segmentEndLongitude)
                );

                // セグメントのlineサンプル数
                int numLoops = (int)(d / moveInterval);

                // Only segments longer than one step are split; numLoops is then at least 1, so
                // the division below never divides by zero. Example at 10 m/s: a 25.7 m segment
                // gives numLoops 25, lines at 0/25 to 24/25 of the way, and 2.5 s on the clock; a
                // 0.8 m segment takes the else branch and writes one line at its start.
                if (moveInterval < d) {
                    // セグメント分割 ------------------------------------------------------------>

                    // ２点間を均等間隔に移動（0.1秒間隔，moveIntervalで割り切れない場合の端数は切り捨て）
                    for (int j = 0; j < numLoops; j++) {
                        unixtime += lineTimeInterval;
                        // Because j stops at numLoops-1, a segment's end point appears only as the
                        // start of the next segment, and the route's final point gets no line.
                        double latitude = segmentStartLatitude + ((segmentEndLatitude - segmentStartLatitude) / numLoops) * j;
                        double longitude = segmentStartLongitude  + ((segmentEndLongitude - segmentStartLongitude) / numLoops) * j;

                        //////////////////////////////////////////
                        // フォーマットして疑似ログを出力
                        writer.append(formatLogLine(longitude, latitude, azimuth, speed_mps, unixtime));
                    }

                    // <------------------------------------------------------------ セグメント分割
                }else{
                    // セグメント分割なし -------------------------------------------------------->

                    unixtime += lineTimeInterval;

                    //////////////////////////////////////////
                    // フォーマットして疑似ログを出力
                    writer.append(formatLogLine(segmentStartLongitude, segmentStartLatitude, azimuth, speed_mps, unixtime));

                    // <--------------------------------------------------------セグメント分割なし
                }
            }

            Toast.makeText(context, "擬似ログPath：" + downloadLocalPath, Toast.LENGTH_LONG).show();
            // ファイルを閉じる
            writer.close();
        } catch (IOException e) {
            // A failure while opening or writing skips the toast and is only logged.
            DebugLog.logException(e);  // 出力ﾌｧｲﾙがない場合
        }
    }
}
