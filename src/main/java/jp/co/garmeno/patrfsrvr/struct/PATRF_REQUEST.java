/*
 * Public constants and fields that describe one information request. The request-type values are
 * bit flags that can be OR-ed together. Download kinds and area codes are plain codes. A caller
 * fills the five public int fields directly, with no validation.
 */
package jp.co.garmeno.patrfsrvr.struct;

/**
 * *****************************************************************
 * <p>
 * 情報提供リクエスト情報
 * *****************************************************************
 */
public class PATRF_REQUEST
{
    /**
     * Each type constant sets a single distinct bit, so several can be OR-ed into requestType and
     * each tested with a mask.
     */
    public static final int     PATRF_REQ_TYPE_JAM_VICS         = 0x00000001;
    public static final int     PATRF_REQ_TYPE_REG_VICS         = 0x00000002;
    public static final int     PATRF_REQ_TYPE_PROBE            = 0x00000004;
    public static final int     PATRF_REQ_TYPE_PROBE_ALL        = 0x00000008;
    public static final int     PATRF_REQ_TYPE_REG_JTIS         = 0x00000020;
    /**
     * Jam JTIS (0x10) is declared after regulation JTIS (0x20); only the values matter, not the
     * order.
     */
    public static final int     PATRF_REQ_TYPE_JAM_JTIS         = 0x00000010;
    public static final int     PATRF_REQ_TYPE_PARKING_VICS     = 0x00000200;
    public static final int     PATRF_REQ_TYPE_SAPA_VICS        = 0x00000400;
    public static final int     PATRF_REQ_TYPE_SAPA_JTIS        = 0x00000800;
    public static final int     PATRF_REQ_TYPE_PROBE_REAL       = 0x00001000;
    public static final int     PATRF_REQ_TYPE_PROBE_REAL_ALL   = 0x00002000;

    /**
     * 0x0C is the same bit pattern as PROBE (0x04) OR PROBE_ALL (0x08); 0x0F covers the four
     * lowest type bits.
     */
    public static final int     PATRF_REQ_INFO_JAM		        = 0x0000000C;
    public static final int     PATRF_REQ_INFO_ALL		        = 0x0000000F;

    /**
     * These are sequential codes 1, 2 and 3, not bit flags, so they must be compared for equality,
     * not combined.
     */
    public static final int     PATRF_DL_KIND_CYCLE             = 0x00000001;
    public static final int     PATRF_DL_KIND_REQUEST           = 0x00000002;
    public static final int     PATRF_DL_KIND_DEL               = 0x00000003;

    public static final int     PATRF_AREA_NARROW		        = 0x00000001;
    /**
     * 0x09 also has bit 0x01 set, so a mask test against NARROW matches WIDE too; compare whole
     * values.
     */
    public static final int     PATRF_AREA_WIDE		            = 0x00000009;

    public int     requestType;	    /* データ要求種別 */
    public int     requestArea;	    /* プローブの場合リクエストエリア指定 */
    public int     infoJam;		    /* リクエスト情報の指定 */
    public int     intervalSec;	    /* インターバル(秒) */
    public int     holdSec;		    /* ホールド時間(秒) */
}
