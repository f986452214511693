/*
 * Records one route section as an index, start and end trip distances, and start and end longitude
 * and latitude, and can be copied field by field. The no-argument constructor marks every position
 * as unset with -1 distances and 999999 coordinates, the same value as
 * PAGID_RTECALC_LONLAT_INVALID.
 */
package jp.co.garmeno.pagidctrl.struct;

import java.io.Serializable;

/**
 * 区間情報
 */
public class PAGID_SECTIONINFO implements Serializable {
    /** シリアルバージョン */
    private static final long serialVersionUID = 8253037943899800734L;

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
     * コンストラクタ
     */
    public PAGID_SECTIONINFO() {
        try {
            // Index 0 is a valid first section, so index alone cannot tell a filled record from a
            // fresh one; check the -1 and 999999 markers instead.
            this.index = 0;
            this.startDistance = -1;
            this.startLongitude = 999999;
            this.startLatitude = 999999;
            this.endDistance = -1;
            this.endLongitude = 999999;
            this.endLatitude = 999999;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * コピーコンストラクタ
     *
     * @param src コピー元
     */
    public PAGID_SECTIONINFO(PAGID_SECTIONINFO src) {
        // Runs the unset defaults first, so a null src gives the same object as the no-argument
        // constructor instead of failing.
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
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
