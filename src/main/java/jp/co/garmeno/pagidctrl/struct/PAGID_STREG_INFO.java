/*
 * Describes one traffic regulation on a route section: where it starts and ends by trip distance
 * and coordinates, its code and detail, the vehicle class, a limit value and the period it
 * applies. The int constants list the codes for those fields. PASS_RUNOVER and ONEWY_FWD are both
 * 0x0001, and PASS_OTHER and ONEWY_RWD are both 0x0002, so the field a value came from decides its
 * meaning. The default constructor marks everything unset, and the copy constructor duplicates a
 * source field by field. Because the class is Serializable with a fixed serialVersionUID, changing
 * its fields affects stored copies.
 */
package jp.co.garmeno.pagidctrl.struct;

import java.io.Serializable;

/**
 * 規制情報
 */
public class PAGID_STREG_INFO implements Serializable {
    /** シリアルバージョン */
    private static final long serialVersionUID = 8001500858223969265L;
    /**
     * 通過状態：乗り越え
     */
    public static final int PAGID_GUIDE_STREG_PASS_RUNOVER = 0x0001;

    /**
     * 通過状態：その他
     */
    public static final int PAGID_GUIDE_STREG_PASS_OTHER = 0x0002;

    /**
     * 一方通行：逆方向
     */
    public static final int PAGID_GUIDE_STREG_ONEWY_RWD = 0x0002;

    /**
     * 一方通行：順方向
     */
    public static final int PAGID_GUIDE_STREG_ONEWY_FWD = 0x0001;

    /**
     * 車線方向
     * その他
     */
    public static final int PAGID_GUIDE_STREG_DIR_OTR = 0x0000;

    /**
     * 車線方向
     * 直進
     */
    public static final int PAGID_GUIDE_STREG_DIR_STR = 0x0001;

    /**
     * 車線方向
     * 左折
     */
    public static final int PAGID_GUIDE_STREG_DIR_LFT = 0x0002;

    /**
     * 車線方向
     * 左折・直進
     */
    public static final int PAGID_GUIDE_STREG_DIR_LFT_STR = 0x0003;

    /**
     * 車線方向
     * 右折・直進
     */
    public static final int PAGID_GUIDE_STREG_DIR_RGT_STR = 0x0004;

    /**
     * 車線方向
     * 右折
     */
    public static final int PAGID_GUIDE_STREG_DIR_RGT = 0x0005;

    /**
     * 車線方向
     * 左右折
     */
    public static final int PAGID_GUIDE_STREG_DIR_LFT_RGT = 0x0006;

    /**
     * 車種 その他
     */
    public static final int PAGID_GUIDE_CLOSED_OTHER = 0;

    /**
     * 車種 すべて
     */
    public static final int PAGID_GUIDE_CLOSED_ALL = 1;

    /**
     * 車種 歩行者以外
     */
    public static final int PAGID_GUIDE_CLOSED_NOT_HUMAN = 2;

    /**
     * 車種 二輪以外
     */
    public static final int PAGID_GUIDE_CLOSED_NOT_BIKE = 3;

    /**
     * 車種 大型貨物
     */
    public static final int PAGID_GUIDE_CLOSED_BIG_CARRY = 4;

    /**
     * 車種 大型バス
     */
    public static final int PAGID_GUIDE_CLOSED_BIG_BUS = 5;

    /**
     * 車種 二輪
     */
    public static final int PAGID_GUIDE_CLOSED_BIKE = 6;

    /**
     * 車種 自動車すべて
     */
    public static final int PAGID_GUIDE_CLOSED_ALL_MOTOR = 7;

    /**
     * 車種 大型車
     */
    public static final int PAGID_GUIDE_CLOSED_BIG_CAR = 8;

    /**
     * 車種 軽車両
     */
    public static final int PAGID_GUIDE_CLOSED_LIGHT = 9;

    /**
     * 車種 二輪車
     */
    public static final int PAGID_GUIDE_CLOSED_TWO_WHEEL = 10;

    /**
     * 車種 自転車
     */
    public static final int PAGID_GUIDE_CLOSED_BICYCLE = 11;

    /**
     * 車種 自転車以外
     */
    public static final int PAGID_GUIDE_CLOSED_NOT_BICYCLE = 12;

    /**
     * 車種 大型二輪
     */
    public static final int PAGID_GUIDE_CLOSED_BIG_BIKE = 13;

    /**
     * 規制コード：通行止め
     */
    public static final int PAGID_GUIDE_STREG_CLOSED = 301;

    /**
     * 規制コード：進入禁止
     */
    public static final int PAGID_GUIDE_STREG_DONT_ENTER = 303;

    /**
     * 規制コード：指定方向外進行禁止
     */
    public static final int PAGID_GUIDE_STREG_OUT_OF_DIR = 311;

    /**
     * 規制コード：横断禁止
     */
    public static final int PAGID_GUIDE_STREG_DONT_CROSSING = 312;

    /**
     * 規制コード：転回禁止
     */
    public static final int PAGID_GUIDE_STREG_DONT_ROTATION = 313;

    /**
     * 規制コード：追越し禁止
     */
    public static final int PAGID_GUIDE_STREG_DONT_PASSING = 314;

    /**
     * 規制コード：危険物積載車両通行止め
     */
    public static final int PAGID_GUIDE_STREG_CLOSED_DANGER = 319;

    /**
     * 規制コード：重量制限
     */
    public static final int PAGID_GUIDE_STREG_LIMIT_WEIGHT = 320;

    /**
     * 規制コード：高さ制限
     */
    public static final int PAGID_GUIDE_STREG_LIMIT_HEIGHT = 321;

    /**
     * 規制コード：幅制限
     */
    public static final int PAGID_GUIDE_STREG_LIMIT_WIDTH = 322;

    /**
     * 規制コード：専用道路
     */
    public static final int PAGID_GUIDE_STREG_EXC_ROAD = 325;

    /**
     * 規制コード：一方通行
     */
    public static final int PAGID_GUIDE_STREG_ONE_WAY = 326;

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
     * 交通規制コード
     */
    public int regCode;

    /**
     * 交通規制コード(詳細)
     */
    public int regDetail;

    /**
     * 車種
     */
    public int carType;

    /**
     * 制限値
     */
    public int capacity;

    /**
     * 期間：範囲
     */
    public int termRange;

    /**
     * 期間：週
     */
    public int termWek;

    /**
     * 開始：年
     */
    public int strYear;

    /**
     * 開始：月
     */
    public int strMonth;

    /**
     * 開始：日
     */
    public int strDay;

    /**
     * 開始：時間
     */
    public int strTime;

    /**
     * 終了：年
     */
    public int endYear;

    /**
     * 終了：月
     */
    public int endMonth;

    /**
     * 終了：日
     */
    public int endDay;

    /**
     * 終了：時間
     */
    public int endTime;

    /**
     * ダミー
     */
    public int dummy;

    /**
     * コンストラクタ
     */
    public PAGID_STREG_INFO() {
        try {
            this.index = 0;
            this.startDistance = -1;
            this.startLongitude = 999999;
            this.startLatitude = 999999;
            this.endDistance = -1;
            this.endLongitude = 999999;
            this.endLatitude = 999999;
            // These three start at 0, which matches none of the regulation codes 301 to 326.
            // carType 0 equals PAGID_GUIDE_CLOSED_OTHER, so carType alone cannot tell a fresh
            // record from one set to that class.
            this.regCode = 0x00000000;
            this.regDetail = 0x00000000;
            this.carType = 0x00000000;
            // Capacity and every period field start at -1, so a record whose period was never
            // filled has -1 in each of them.
            this.capacity = -1;
            this.termRange = -1;
            this.termWek = -1;
            this.strYear = -1;
            this.strMonth = -1;
            this.strDay = -1;
            this.strTime = -1;
            this.endYear = -1;
            this.endMonth = -1;
            this.endDay = -1;
            this.endTime = -1;
            // dummy is set and copied like the other fields, and as a non-transient field it is
            // also serialized.
            this.dummy = -1;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * コピーコンストラクタ
     *
     * @param src コピー元
     */
    public PAGID_STREG_INFO(PAGID_STREG_INFO src) {
        // Runs the default constructor first, so a null src yields an all-unset record rather than
        // a NullPointerException.
        this();
        if (src != null) {
            try {
                // Copies all 22 instance fields. A new field must be added both here and in the
                // default constructor, or copies will carry its default instead of the source
                // value.
                this.index = src.index;
                this.startDistance = src.startDistance;
                this.startLongitude = src.startLongitude;
                this.startLatitude = src.startLatitude;
                this.endDistance = src.endDistance;
                this.endLongitude = src.endLongitude;
                this.endLatitude = src.endLatitude;
                // regCode holds values such as PAGID_GUIDE_STREG_CLOSED (301) or
                // PAGID_GUIDE_STREG_ONE_WAY (326), and carType holds a PAGID_GUIDE_CLOSED code
                // from 0 to 13.
                this.regCode = src.regCode;
                this.regDetail = src.regDetail;
                this.carType = src.carType;
                this.capacity = src.capacity;
                this.termRange = src.termRange;
                this.termWek = src.termWek;
                // Start and end moments are split into year, month, day and time fields and copied
                // one by one, so a partly filled period keeps its -1 parts in the copy.
                this.strYear = src.strYear;
                this.strMonth = src.strMonth;
                this.strDay = src.strDay;
                this.strTime = src.strTime;
                this.endYear = src.endYear;
                this.endMonth = src.endMonth;
                this.endDay = src.endDay;
                this.endTime = src.endTime;
                this.dummy = src.dummy;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
