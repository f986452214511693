/*
 * Holds one position result in two groups: the corrected particle-filter estimate (position,
 * accuracies, speed, course, altitude, timestamp) and the raw GPS fix that fed it. It also carries
 * received flags for GPS and course input, plus the drive and bicycle modes. Every field is a
 * public primitive filled by direct assignment. copy() takes a snapshot by building a fresh
 * instance field by field, so later writes to the source do not reach the snapshot.
 */
package jp.co.garmeno.palocctrl.struct;

public class LOCATION_INFO
{
    /**
     * PAJNIから返された補正後の位置情報/状態<br>
     * --粒子フィルタ結果:緯度<br>
     */
    public double latitude;

    /**
     * PAJNIから返された補正後の位置情報/状態<br>
     *  --粒子フィルタ結果:経度<br>
     */
    public double longitude;

    /**
     * PAJNIから返された補正後の位置情報/状態<br>
     * --粒子フィルタ結果:水平方向の推定精度<br>
     */
    public double haccuracy;

    /**
     * PAJNIから返された補正後の位置情報/状態<br>
     * --粒子フィルタ結果:垂直方向の推定精度<br>
     */
    public double vaccuracy;

    /**
     * PAJNIから返された補正後の位置情報/状態<br>
     * --粒子フィルタ結果:速度(km/h)<br>
     */
    public double speed;

    /**
     *  PAJNIから返された補正後の位置情報/状態<br>
     * --粒子フィルタ結果:進行方向<br>
     */
    public double course;

    /**
     * PAJNIから返された補正後の位置情報/状態<br>
     *  --粒子フィルタ結果:高度(m)<br>
     */
    public double altitude;

    /**
     * PAJNIから返された補正後の位置情報/状態<br>
     * --粒子フィルタ結果:タイムスタンプ<br>
     */
    public double original_timestamp;

    /**
     * PAJNIから返された補正後の位置情報/状態<br>
     * --粒子フィルタ結果:GPSを利用しているかどうかの状態<br>
     * ---0:paMatchingNotifyState() の呼び出し無し<br>
     * ---1:paMatchingNotifyState() の呼び出し有り<br>
     */
    public int gps_sts;

    /**
     * paMatchingNotifyPosition()で受け取ったGPS-Raw位置情報<br>
     */
    public int gps_received;

    /**
     * paMatchingNotifyPosition()で受け取ったGPS-Raw位置情報<br>
     * --GPS-Raw:緯度<br>
     */
    public double gps_latitude;

    /**
     * paMatchingNotifyPosition()で受け取ったGPS-Raw位置情報<br>
     * --GPS-Raw:経度<br>
     */
    public double gps_longitude;

    /**
     * paMatchingNotifyPosition()で受け取ったGPS-Raw位置情報<br>
     * --GPS-Raw:速度<br>
     */
    public double gps_speed;

    /**
     * paMatchingNotifyPosition()で受け取ったGPS-Raw位置情報<br>
     * --GPS-Raw:進行方向<br>
     */
    public double gps_course;

    /**
     * paMatchingNotifyPosition()で受け取ったGPS-Raw位置情報<br>
     * --GPS-Raw:タイムスタンプ<br>
     */
    public double gps_timestamp;

    /**
     * paMatchingNotifyGyroFixedValue()で受け取った進行方向<br>
     */
    public int course_received;

    /**
     * マップマッチングで返された走行モード<br>
     * PA_DRIVE_MODE_HIGHWAY	0x01	//! 高速道路走行中<br>
     * PA_DRIVE_MODE_OTHERROAD	0x02	//! 一般道走行中<br>
     * PA_DRIVE_MODE_PARKING	0x04	//! 停車中(駐車中)<br>
     * PA_DRIVE_MODE_UNKNOWN	0xFF	//! 未定義<br>
     */
    public int drive_mode;

    /**
     * マップマッチングで返された自転車モード<br>
     * PA_BICYCLE_MODE_ON	0x01 //! 道路リンク上を走行中<br>
     * PA_BICYCLE_MODE_OFF	0x02 //! 道路リンク上以外を走行中<br>
     * PA_BICYCLE_MODE_NO_SURVEY	0x03 //! 自転車の進行方向調査無し<br>
     * PA_BICYCLE_MODE_UNKNOWN	0x00 //! 不明<br>
     */
    public int bicycle_mode;

    /**
     * Returns a new instance holding the same values as this one; because every field is a
     * primitive, the copy shares no state with the source. Returns null if anything is thrown, so
     * callers must check before use.
     */
    public LOCATION_INFO copy() {
        try {
            // A fresh object is made first, so the source is only read here.
            LOCATION_INFO newLoc = new LOCATION_INFO();

            // All eighteen fields are copied; a field added to the class must also be added here
            // or the copy keeps Java's default of zero.
            newLoc.latitude = latitude;
            newLoc.longitude = longitude;
            newLoc.haccuracy = haccuracy;
            newLoc.vaccuracy = vaccuracy;
            newLoc.speed = speed;
            newLoc.course = course;
            newLoc.altitude = altitude;
            newLoc.original_timestamp = original_timestamp;
            newLoc.gps_sts = gps_sts;
            newLoc.gps_received = gps_received;
            newLoc.gps_latitude = gps_latitude;
            newLoc.gps_longitude = gps_longitude;
            newLoc.gps_speed = gps_speed;
            newLoc.gps_course = gps_course;
            newLoc.gps_timestamp = gps_timestamp;
            newLoc.course_received = course_received;
            newLoc.drive_mode = drive_mode;
            newLoc.bicycle_mode = bicycle_mode;

            return  newLoc;
        } catch (Throwable t) {
            // Any Throwable, including errors, is printed and swallowed here instead of
            // propagating.
            t.printStackTrace();
            // Null tells the caller that the copy failed.
            return null;
        }
    }
}
