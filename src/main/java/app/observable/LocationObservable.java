package app.observable;

import java.util.Date;
import java.util.Observable;

import beacon2.ActionLogger;
import beacon2.LogHelper;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;
import jp.co.weltalin.android.apps.navi.utility.GeoUtils;

public class LocationObservable extends Observable {
    private LatLng location = null;
    private float speed = 0.0f;
    private double altitude = 0.0;
    private double accuracy = -1.0;
    private int status = 0;
    private int flag = 0;
    private int count = 0;
    private double distance = -1.0;
    private Date time = null;
    private int priority = -1;
    // The matched road's kind (NaviStateHub passes the wrapper's road_kind last); 1 is a highway.
    private int roadState = -1;
    MainActivity activity = null;

    public float getSpeed() {
        return this.speed;
    }

    public Date getTime() {
        return this.time;
    }

    public double getAccuracy() {
        return this.accuracy;
    }

    public double getDistance() {
        return this.distance;
    }

    public LatLng getLocation() {
        return this.location;
    }

    public int getCount() {
        return this.count;
    }

    public int getStatus() {
        return this.status;
    }

    public double getAltitude() {
        return this.altitude;
    }

    public int getPriority() {
        return this.priority;
    }

    public int getRoadState() {
        return this.roadState;
    }

    public boolean isActive() {
        return this.flag == 1;
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    public void update(double lat, double lon, double speed, double altitude, double accuracy, int status, int flag, int count, int priority, double distance, double unusedValue, int roadState) {
        LatLng latLng = new LatLng(lat, lon);
        // The first location update is logged once
        if(this.location == null && this.activity != null) {
            ActionLogger logger = LogHelper.newLoggerWithPageData(this.activity, "YOUR_SPACE_ID", "uses=create");
            if(logger != null) {
                DebugLog.writeDebug("navidev", "MainActivity > uses_create " + logger);
                logger.sendView("");
            }

            logger = LogHelper.newLoggerWithPageData(this.activity, "YOUR_SPACE_ID", "oncreate=" + GeoUtils.getMeshCodeAtLevel(latLng, 2));
            if(logger != null) {
                DebugLog.writeDebug("navidev", "MainActivity > oncreate " + logger);
                logger.sendView("");
            }
        }

        this.location = latLng;
        if(speed != -1) {
            this.speed = Float.valueOf(Double.toString(speed)).floatValue();
        }

        if(altitude != -1) {
            this.altitude = altitude;
        }

        this.accuracy = accuracy;
        this.status = status;
        this.flag = flag;
        this.count = count;
        this.time = new Date();
        if(priority != -1 && (priority == 0 || priority == 1)) {
            this.priority = priority;
        }
        else {
            this.priority = -1;
        }

        this.distance = distance;
        this.roadState = roadState;
        this.setChanged();
    }
}
