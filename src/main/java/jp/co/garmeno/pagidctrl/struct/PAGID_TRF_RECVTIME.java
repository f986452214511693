/*
 * Holds the hour and minute at which traffic information was received, and both start at 0.
 */
package jp.co.garmeno.pagidctrl.struct;

import java.io.Serializable;

/**
 * 交通情報受信時刻構造体
 */
public class PAGID_TRF_RECVTIME implements Serializable {
    /** シリアルバージョン */
    private static final long serialVersionUID = -2201231518655067005L;

    /**
     * 受信時(hour)
     */
    public int hour;
    
    /**
     * 受信分(minute)
     */
    public int min;

    /**
     * コンストラクタ
     */
    public PAGID_TRF_RECVTIME() {
        try {
            // Hour 0 and minute 0 is also a real time, so a fresh object cannot be told from one
            // received at that moment.
            this.hour = 0;
            this.min = 0;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
