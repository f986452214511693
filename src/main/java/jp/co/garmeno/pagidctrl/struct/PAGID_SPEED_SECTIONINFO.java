/*
 * Describes a route section with one speed limit: its index, start and end trip distances and
 * coordinates, and limitSpeed. It has PAGID_SECTIONINFO's layout plus limitSpeed, and its
 * constructors follow the same pattern of unset values first, then a field-by-field copy when a
 * source is given.
 */
package jp.co.garmeno.pagidctrl.struct;

import java.io.Serializable;

/**
 * 速度区間情報
 */
public class PAGID_SPEED_SECTIONINFO implements Serializable {
    /** シリアルバージョン */
    private static final long serialVersionUID = -8254747995883738491L;

    /**
     * 区間番号[0～]
     */
    public int index;

    /**
     * 開始距離（トリップ距離）
     */
    public int startDistance;

    /**
     * 開始位置の経度
     */
    public double startLongitude;

    /**
     * 開始位置の緯度
     */
    public double startLatitude;

    /**
     * 終了距離（トリップ距離）
     */
    public int endDistance;

    /**
     * 終了位置の経度
     */
    public double endLongitude;

    /**
     * 終了位置の緯度
     */
    public double endLatitude;

    /**
     * 制限速度
     */
    public int limitSpeed;

    /**
     * コンストラクタ
     */
    public PAGID_SPEED_SECTIONINFO() {
        try {
            this.index = 0;
            this.startDistance = -1;
            this.startLongitude = 999999;
            this.startLatitude = 999999;
            this.endDistance = -1;
            this.endLongitude = 999999;
            this.endLatitude = 999999;
            // -1 means no limit value has been set, so test for it before comparing or computing
            // with limitSpeed.
            this.limitSpeed = -1;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * コピーコンストラクタ
     *
     * @param src コピー元
     */
    public PAGID_SPEED_SECTIONINFO(PAGID_SPEED_SECTIONINFO src) {
        // Calling this() first means a null src gives the unset defaults. Each field, limitSpeed
        // included, is copied by name, so a field added to the class must be added here too.
        this();
        if (src != null) {
            try {
                this.index = src.index;
                this.startDistance = src.startDistance;
                this.startLongitude = src.startLongitude;
                this.startLatitude = src.startLatitude;
                this.endDistance = src.endDistance;
                this.endLongitude = src.endLongitude;
                this.endLatitude = src.endLatitude;
                this.limitSpeed = src.limitSpeed;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
