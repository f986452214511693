/*
 * Describes one speed limit change on a route: the distance and coordinates where it happens and
 * the speed before and after it. Unset values are -1 for distance and speeds and 999999 for
 * coordinates, and the copy constructor duplicates all five fields.
 */
package jp.co.garmeno.pagidctrl.struct;

/**
 * 制限速度構造体
 */
public class PAGID_SPEEDINFO {

    /**
     * 距離
     */
    public int distance;

    /**
     * 位置経度
     */
    public double longitude;

    /**
     * 位置緯度
     */
    public double latitude;

    /**
     * 変化前速度
     */
    public int beforeSpeed;

    /**
     * 変化後速度
     */
    public int afterSpeed;

    /**
     * コンストラクタ
     */
    public PAGID_SPEEDINFO() {
        try {
            this.distance = -1;
            this.longitude = 999999;
            this.latitude = 999999;
            this.beforeSpeed = -1;
            this.afterSpeed = -1;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * コピーコンストラクタ
     *
     * @param src コピー元
     */
    public PAGID_SPEEDINFO(PAGID_SPEEDINFO src) {
        // Calling this() first means a null src leaves those unset defaults in place.
        this();
        if (src != null) {
            try {
                this.distance = src.distance;
                this.longitude = src.longitude;
                this.latitude = src.latitude;
                this.beforeSpeed = src.beforeSpeed;
                this.afterSpeed = src.afterSpeed;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
