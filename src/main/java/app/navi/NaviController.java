/*
 * Wraps a YNNaviWrapper with navigation controls meant for debug builds. Nearly every method first
 * checks one of several DebugBuildChecker conditions, null-checks the wrapper, and otherwise does
 * nothing. The controller also holds a debug destination, a route listener and a zoom level.
 * setListener must succeed before writeDestinationLog will write anything.
 */
package app.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.utility.AppLogger;
import navi.settings2.DebugBuildChecker;

public class NaviController {

    /**
     * May be null; each method that uses it checks for null before calling it.
     */
    private YNNaviWrapper naviWrapper = null;
    private LatLng destination = null;
    /**
     * Stored only on a debug-key-signed build. Its origin, destination and jamPoints are the
     * source for each line written by writeDestinationLog.
     */
    private YNNaviWrapper.RouteConfig listener = null;
    /**
     * Starts at 14. setZoomLevel and applyZoomLevel update it even when their debug check fails.
     */
    private int zoomLevel = 14;

    public NaviController(YNNaviWrapper naviWrapper) {
        this.naviWrapper = naviWrapper;
    }

    public YNNaviWrapper.YNMapMatchDebugLog getMatchDebugLog() {
        if (naviWrapper != null) {
            return naviWrapper.getMapMatchDebugLog();
        }
        // Reported when there is no wrapper to ask.
        return YNNaviWrapper.YNMapMatchDebugLog.ynMapMatchDebugUnknown;
    }

    public int getZoomLevel() {
        return this.zoomLevel;
    }

    /**
     * Outside a debug app this returns null even if a destination is held.
     */
    public LatLng getDestination(Context context) {
        if (DebugBuildChecker.isDebugApp(context)) {
            return destination;
        }
        return null;
    }

    public boolean isNaviRunning() {
        if (naviWrapper != null) {
            return naviWrapper.hasLogFile();
        }
        return false;
    }

    /**
     * Reports the wrapper's simulation mode, but only on a debug variant; otherwise false.
     */
    public boolean isRouteActive(Context context) {
        if (DebugBuildChecker.isDebugVariant(context) && naviWrapper != null) {
            return naviWrapper.isSimulationMode();
        }
        return false;
    }

    /**
     * Appends one line to destination_log.txt in the app's external files directory. The line is
     * in Shift-JIS and is laid out as time,layer,originLat,originLng,destLat,destLng, followed by
     * one lat,lng pair per jam point.
     */
    public void writeDestinationLog(MainActivity mainActivity) {
        //debug keysign チェック、リスナー存在チェック
        if(DebugBuildChecker.isDebugKeySigned(mainActivity)
                && listener!=null
                && mainActivity!=null
                && mainActivity.getExternalFilesDir("") != null){

            //書き出し先作成
            String logPath = mainActivity.getExternalFilesDir("").getAbsolutePath() + "/destination_log.txt";

            // Colons rather than commas separate the date parts, so the timestamp stays a single
            // comma-separated field.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss", Locale.JAPAN);

            try {

                // Opened in append mode, so each call adds a line and keeps earlier ones.
                BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logPath, true), "Shift-JIS"));

                //日付
                out.append(dateFormat.format(new Date()));
                out.append(",");

                //レイヤー名
                if(mainActivity.getCurrentLayer() != null){
                    out.append(mainActivity.getCurrentLayer().getName());
                }
                out.append(",");
                //出発地
                if(listener.origin != null){
                    out.append(listener.origin.latitude + "," + listener.origin.longitude);
                }else{
                    // When no origin is set, the map centre from NaviStateHub is used instead.
                    LatLng pos = NaviStateHub.getInstance().getNaviMap();//マップ中心
                    if(pos!=null){
                        out.append(pos.latitude + "," + pos.longitude);
                    }else{
                        // A lone comma stands in for the two-field pair so the column count stays
                        // fixed. With no origin, no map centre and no destination, the line is
                        // "T,L,,,," — six fields, the same as "T,L,a,b,c,d".
                        out.append(",");
                    }
                }
                out.append(",");
                //目的地
                if(listener.destination != null){
                    out.append(listener.destination.latitude + "," + listener.destination.longitude);
                }else{
                    out.append(",");
                }
                //経由地
                if(listener.jamPoints != null){
                    // Each jam point adds ",lat,lng", so the number of columns grows with the
                    // number of points.
                    for(int i = 0 ; i < listener.jamPoints.length ; i++){
                        out.append("," + listener.jamPoints[i].latitude + "," + listener.jamPoints[i].longitude);
                    }
                }

                out.newLine();
                out.close();

            }catch(IOException e){
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Asks for any text file through YfilerRecommendDialog under request code 100.
     */
    public void pickFile(Activity activity) {
        if (DebugBuildChecker.hasDebugSignature(activity)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("text/*");
            YfilerRecommendDialog.launchYfiler(activity, intent, 100);
        }
    }

    public void restartNavi(Context context) {
        if (DebugBuildChecker.hasDebugSignature(context)) {
            if (naviWrapper != null) {
                naviWrapper.restartGuidance();
            }
        }
    }

    /**
     * If the build is not debug-key signed, the call is ignored and any earlier listener stays in
     * place.
     */
    public void setListener(Context context, YNNaviWrapper.RouteConfig listener) {
        if(DebugBuildChecker.isDebugKeySigned(context)){
            this.listener = listener;
        }
    }

    /**
     * Shares zoomLevel with applyZoomLevel but passes the level to setSimulationMoveLength.
     * applyZoomLevel passes it to setRoutePriority instead.
     */
    public void setZoomLevel(Context context, int level) {
        this.zoomLevel = level;
        if (DebugBuildChecker.isDebugVariant(context)) {
            if (naviWrapper != null) {
                naviWrapper.setSimulationMoveLength(level);
            }
        }
    }

    /**
     * デバッグモードで目的地を設定
     *
     * @param destination 設定する地点。設定済みの場合は解除される
     * @return true:新たに設定した場合
     */
    public boolean setDestination(Context context, LatLng destination) {
        // Works as a toggle. If nothing is set, a non-null point is stored as a new LatLng and
        // true is returned. If a point is already set, any call clears it, clears the wrapper's
        // pending location and returns false. A null argument with nothing set changes nothing.
        boolean result = false;
        if (DebugBuildChecker.isDebugApp(context)) {
            if (destination != null && this.destination == null) {
                this.destination = new LatLng(destination.latitude, destination.longitude);
                result = true;
            } else if (this.destination != null) {
                this.destination = null;
                if (naviWrapper != null) {
                    naviWrapper.clearPendingLocation();
                }
            }
        }
        return result;
    }

    public void pauseNavi(Context context) {
        if (DebugBuildChecker.hasDebugSignature(context)) {
            if (naviWrapper != null) {
                naviWrapper.pauseNavi();
            }
        }
    }

    public void applyZoomLevel(Context context, int level) {
        this.zoomLevel = level;
        if (DebugBuildChecker.isDebugVariant(context)) {
            if (naviWrapper != null) {
                naviWrapper.setRoutePriority(level);
            }
        }
    }

    /**
     * Calls the same wrapper method as toggleDebug, but under the signature check rather than the
     * variant check.
     */
    public void stopReroute(Context context) {
        if (DebugBuildChecker.hasDebugSignature(context)) {
            if (naviWrapper != null) {
                naviWrapper.enableLocationDebugLog();
            }
        }
    }

    /**
     * Clears the wrapper's debug log file.
     */
    public void resetNavi(Context context) {
        if (DebugBuildChecker.hasDebugSignature(context)) {
            if (naviWrapper != null) {
                naviWrapper.clearDebugLogFile();
            }
        }
    }

    public void toggleDebug(Context context) {
        if (DebugBuildChecker.isDebugVariant(context)) {
            if (naviWrapper != null) {
                naviWrapper.enableLocationDebugLog();
            }
        }
    }

}
