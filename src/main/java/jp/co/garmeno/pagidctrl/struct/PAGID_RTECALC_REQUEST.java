/*
 * Holds the parameters of one route calculation request as public mutable fields, and declares
 * beside them the int and double codes used for those fields and for related route and guidance
 * results. The constructor is the only behaviour. It creates the start and goal points and a
 * condition string array of PAGID_ROUTE_MAX_NUM slots, and every other field keeps Java's default
 * until a caller assigns it. A fresh request therefore has timeKind 0 (PAGID_RTECALC_TIME_NOW),
 * carType 0 (PAGID_CARTYPE_INVALID), and direction 0.0 rather than PAGID_RTECALC_DIR_UNKNOWN (-1).
 * Nothing here checks a field against its constants.
 */
package jp.co.garmeno.pagidctrl.struct;

/**
 * The constant groups do not share one pattern, so compare against the named values rather than
 * assuming 0 and 1. PAGID_RTECALC_LINK_ENABLE is 2, and the REG codes skip 2 while the JAM codes
 * use it for Probe. PAGID_RTECALC_TRFREG_DYNAMIC is 0 and NO_DYNAMIC is 1. The TOLL_TYPE codes are
 * separate bits from 0x0001 to 0x0020, so LIGHT | STANDARD gives 0x0006 without overlap.
 * TOLL_TYPE_INVALID is -1, with every bit set, so test it by equality, because any bit test
 * against it succeeds.
 */
public class PAGID_RTECALC_REQUEST {

    /**
     * 現在時刻で探索
     */
    public static final int PAGID_RTECALC_TIME_NOW = 0;
    /**
     * 出発時刻で探索
     */
    public static final int PAGID_RTECALC_TIME_DEPARTURES = 1;
    /**
     * 到着時刻で探索
     */
    public static final int PAGID_RTECALC_TIME_ARRIVAL = 2;

    /**
     * 探索種別 マニュアル
     */
    public static final int PAGID_RTECALC_REQUEST_MANUAL = 0;
    /**
     * 探索種別 自動
     */
    public static final int PAGID_RTECALC_REQUEST_AUTO = 1;

    /**
     * マルチルート探索を使わない
     */
    public static final int PAGID_RTECALC_MULTIROUTE_NOUSE = 0;
    /**
     * マルチルート探索を使う
     */
    public static final int PAGID_RTECALC_MULTIROUTE_USE = 1;

    /**
     * 渋滞回避しない
     */
    public static final int PAGID_RTECALC_JAM_DISABLE = 0;
    /**
     * VICS渋滞回避あり
     */
    public static final int PAGID_RTECALC_JAM_VICS = 1;
    /**
     * Probe渋滞回避あり
     */
    public static final int PAGID_RTECALC_JAM_PROBE = 2;
    /**
     * 渋滞詳細回避 あり
     */
    public static final int PAGID_RTECALC_JAM_DETAIL_ENABLE = 3;
    /**
     * JTIS渋滞回避あり
     */
    public static final int PAGID_RTECALC_JAM_JTIS = 4;

    /**
     * 交通規制回避しない
     */
    public static final int PAGID_RTECALC_REG_DISABLE = 0;
    /**
     * VICS規制回避あり
     */
    public static final int PAGID_RTECALC_REG_VICS = 1;
    /**
     * 規制詳細回避 あり
     */
    public static final int PAGID_RTECALC_REG_DETAIL_ENABLE = 3;
    /**
     * JTIS規制回避あり
     */
    public static final int PAGID_RTECALC_REG_JTIS = 4;

    /**
     * ETC情報 なし
     */
    public static final int PAGID_RTECALC_TOLL_TYPE_NONE = 0x0000;
    /**
     * ETC情報 二輪
     */
    public static final int PAGID_RTECALC_TOLL_TYPE_MOTORCYCLES = 0x0001;
    /**
     * ETC情報 軽
     */
    public static final int PAGID_RTECALC_TOLL_TYPE_LIGHT = 0x0002;
    /**
     * ETC情報 普通車
     */
    public static final int PAGID_RTECALC_TOLL_TYPE_STANDARD = 0x0004;
    /**
     * ETC情報 中型
     */
    public static final int PAGID_RTECALC_TOLL_TYPE_MIDIUM = 0x0008;
    /**
     * ETC情報 大型
     */
    public static final int PAGID_RTECALC_TOLL_TYPE_LARGE = 0x0010;
    /**
     * ETC情報 超大型
     */
    public static final int PAGID_RTECALC_TOLL_TYPE_OVERSIZED = 0x0020;

    /**
     * ETC情報 不正値
     */
    public static final int PAGID_RTECALC_TOLL_TYPE_INVALID = -1;

    /**
     * 不正な座標値
     */
    public static final double PAGID_RTECALC_LONLAT_INVALID = 999999;

    /**
     * 方向不明
     */
    public static final double PAGID_RTECALC_DIR_UNKNOWN = -1;

    /**
     * ルート数最大
     */
    public static final int PAGID_ROUTE_MAX_NUM = 6;
    /**
     * 最大経由地数
     */
    public static final int PAGID_PASS_MAX_NUM = 15;
    /**
     * ルート上の最大経由地数
     */
    public static final int PAGID_RTE_PASS_MAX_NUM = 15;

    /**
     * Field initializers that set startPoint, goalPoint, conditionStr and ext_reg to null run
     * before this body even though they appear later in the class, so they do not undo the
     * allocations made here.
     */
    public PAGID_RTECALC_REQUEST()
    {
        try {
            // Each request gets its own pair of point objects, so filling one request's start or
            // goal does not touch another's.
            startPoint = new PAGID_RTECALC_POINT();
            goalPoint = new PAGID_RTECALC_POINT();

            // Six slots, one per route up to PAGID_ROUTE_MAX_NUM; every entry is null until
            // filled, so readers must allow null strings and use indexes 0 to 5 only.
            conditionStr = new String[PAGID_ROUTE_MAX_NUM];

            ext_reg = null;

        } catch (Throwable e) {
            // A failure while allocating is only printed and the request is still returned, so
            // startPoint, goalPoint or conditionStr may then be null.
            e.printStackTrace();
        }
    }

    /**
     * 探索時刻種別
     */
    public int timeKind;
    /**
     * 開始時刻
     */
    public long baseTime;

    /**
     * 探索条件
     */
    public int condition;

    /**
     * 探索車種
     */
    public int carType;

    /**
     * マルチルート探索利用
     */
    public int useMultipleRoute;

    /**
     * 探索車種 自転車
     */
    public static final int PAGID_CARTYPE_BICYCLE = 0x103ff;
    /**
     * 探索車種 小型二輪
     */
    public static final int PAGID_CARTYPE_SMALL_BIKE = 0xc03ff;
    /**
     * 探索車種 二輪
     */
    public static final int PAGID_CARTYPE_BIKE = 0x3003ff;
    /**
     * 探索車種 軽自動車
     */
    public static final int PAGID_CARTYPE_KEI_CAR = 0x4003ff;
    /**
     * 探索車種 普通車
     */
    public static final int PAGID_CARTYPE_NORMAL_CAR = 0x8003ff;
    /**
     * 探索車種 中型車
     */
    public static final int PAGID_CARTYPE_MIDDLE_CAR = 0x1c0003ff;
    /**
     * 探索車種 準中型車
     */
    public static final int PAGID_CARTYPE_SUB_MIDDLE_CAR = 0x30003ff;
    /**
     * 探索車種 大型車
     */
    public static final int PAGID_CARTYPE_LARGE_CAR = 0x200003ff;
    /**
     * 探索車種 特大型車
     */
    public static final int PAGID_CARTYPE_SPECIAL_LARGE_CAR = 0x400003ff;
    /**
     * 探索車種なし
     */
    public static final int PAGID_CARTYPE_INVALID = 0;

    /**
     * 渋滞回避利用フラグ
     */
    public int jamEnable;

    /**
     * 出発地座標
     */
    public PAGID_RTECALC_POINT startPoint = null;
    /**
     * 目的地座標
     */
    public PAGID_RTECALC_POINT goalPoint = null;

    /**
     * ルートごとの探索条件文字列
     */
    public String conditionStr[] = null;

    /**
     * 経由地番号
     */
    public static final int PAGID_USERSET_GOAL = 0;
    /**
     * Point numbers run from PAGID_USERSET_GOAL (0) through via points 1 to 15, sixteen values in
     * all, so an array indexed by them needs PAGID_PASS_MAX_NUM + 1 = 16 slots.
     */
    public static final int PAGID_USERSET_PASS1 = 1;
    public static final int PAGID_USERSET_PASS2 = 2;
    public static final int PAGID_USERSET_PASS3 = 3;
    public static final int PAGID_USERSET_PASS4 = 4;
    public static final int PAGID_USERSET_PASS5 = 5;
    public static final int PAGID_USERSET_PASS6 = 6;
    public static final int PAGID_USERSET_PASS7 = 7;
    public static final int PAGID_USERSET_PASS8 = 8;
    public static final int PAGID_USERSET_PASS9 = 9;
    public static final int PAGID_USERSET_PASS10 = 10;
    public static final int PAGID_USERSET_PASS11 = 11;
    public static final int PAGID_USERSET_PASS12 = 12;
    public static final int PAGID_USERSET_PASS13 = 13;
    public static final int PAGID_USERSET_PASS14 = 14;
    /**
     * The highest via point number equals PAGID_PASS_MAX_NUM and PAGID_RTE_PASS_MAX_NUM, both 15.
     */
    public static final int PAGID_USERSET_PASS15 = 15;

    /**
     * 渋滞情報 すべて
     */
    public static final int PAGID_RTECALC_JAMINFO_ALL = 15;
    /**
     * 渋滞情報 渋滞のみ
     */
    public static final int PAGID_RTECALC_JAMINFO_JAM = 12;

    /**
     * 動的規制を使用しない
     */
    public static final int PAGID_RTECALC_TRFREG_NO_DYNAMIC = 1;
    /**
     * 動的規制を使用する
     */
    public static final int PAGID_RTECALC_TRFREG_DYNAMIC = 0;

    /**
     * ADFリンク利用フラグ
     */
    public int ADFEnable;
    /**
     * ADFリンク なし
     */
    public static final int PAGID_RTECALC_ADF_LINK_DISABLE = 0;
    /**
     * ADFリンク あり
     */
    public static final int PAGID_RTECALC_ADF_LINK_ENABLE = 1;

    /**
     * スマートIC利用
     */
    public int useSmartIC;
    /**
     * スマートICなし
     */
    public static final int PAGID_RTECALC_SMARTIC_OFF = 0;
    /**
     * スマートICあり
     */
    public static final int PAGID_RTECALC_SMARTIC_ON = 1;

    /**
     * カスタムリンク利用フラグ
     */
    public int linkEnable;
    /**
     * カスタムリンク なし
     */
    public static final int PAGID_RTECALC_LINK_DISABLE = 0;
    /**
     * カスタムリンク あり
     */
    public static final int PAGID_RTECALC_LINK_ENABLE = 2;

    /**
     * 規制回避利用フラグ
     */
    public int regEnable;

    /**
     * 通行側 指定なし
     */
    public static final int PAGID_RTECALC_SIDE_NONE = 0;
    /**
     * 右側通行
     */
    public static final int PAGID_RTECALC_SIDE_RIGHT = 1;
    /**
     * 左側通行
     */
    public static final int PAGID_RTECALC_SIDE_LEFT = 2;

    /**
     * 方位
     */
    public double direction;
    /**
     * 探索する時間間隔
     */
    public int intervalSec;
    /**
     * 交通情報ソース
     */
    public int trfSource;
    /**
     * 渋滞情報種別
     */
    public int infoJam;

    /**
     * 静的探索
     */
    public static final int PAGID_RTECALC_TRFSRC_STATIC = 0;
    /**
     * 動的探索 渋滞回避
     */
    public static final int PAGID_RTECALC_TRFSRC_DYNAMIC = 2;
    /**
     * 動的探索 渋滞回避 Probe
     */
    public static final int PAGID_RTECALC_TRFSRC_PROBE = 3;


    /**
     * 規制回避情報送信元
     */
    public int routeRegSource;
    /**
     * 渋滞回避情報送信元
     */
    public int routeJamSource;

    /**
     * 交通規制回避情報
     */
    public int trfReg;

    /**
     * 経路種別 最速
     */
    public static final int PAGID_RTECALC_ROUTE_TYPE_QUICKEST = 27;
    /**
     * 経路種別 最速（無料道路）
     */
    public static final int PAGID_RTECALC_ROUTE_TYPE_QUICKEST_FREE = 28;

    /**
     * 道路種別 なし
     */
    public static final int PAGID_RTECALC_ROAD_TYPE_NONE = 0;
    /**
     * 道路種別 高速
     */
    public static final int PAGID_RTECALC_ROAD_TYPE_HIGHWAY = 1;
    /**
     * 道路種別 一般道
     */
    public static final int PAGID_RTECALC_ROAD_TYPE_NORMAL = 2;


    /**
     * 拡張規制文字列の最大長
     */
    public static final int PAGID_RTECALC_EXTREG_STRING_MAX = 100;
    /**
     * 拡張規制の最大数
     */
    public static final int PAGID_RTECALC_EXTREG_NUM_MAX = 3;
    /**
     * 拡張規制でパスとして扱う属性値
     */
    public static final int PAGID_RTECALC_ATT_PASS = 0x0010;
    /**
     * 拡張規制でスルーとして扱う属性値
     */
    public static final int PAGID_RTECALC_ATT_THROUGH = 0x0020;
    /**
     * EXT_REG
     */
    public String ext_reg = null;

    /**
     * ガイダンス属性 推奨
     */
    public static final int PAGID_GUIDANCE_CONDITION_RECOMMEND			= 0;
    /**
     * ガイダンス属性 有料道路
     */
    public static final int PAGID_GUIDANCE_CONDITION_TOLLROAD			= 1;
    /**
     * ガイダンス属性 無料道路
     */
    public static final int PAGID_GUIDANCE_CONDITION_FREEROAD			= 2;
    /**
     * ガイダンス属性 距離
     */
    public static final int PAGID_GUIDANCE_CONDITION_DISTANCE			= 3;
    /**
     * ガイダンス属性 都市高速不使用
     */
    public static final int PAGID_GUIDANCE_CONDITION_CITYHWYNOUSE		= 4;
    /**
     * ガイダンス属性 高速不使用
     */
    public static final int PAGID_GUIDANCE_CONDITION_HWYNOUSE			= 5;
    /**
     * ガイダンス属性 平坦道路
     */
    public static final int PAGID_GUIDANCE_CONDITION_FLATROAD			= 6;
    /**
     * ガイダンス属性 二輪向け距離
     */
    public static final int PAGID_GUIDANCE_CONDITION_DIST4BIKE			= 7;
    /**
     * ガイダンス属性 誘導
     */
    public static final int PAGID_GUIDANCE_CONDITION_GUIDANCE			= 8;
    /**
     * 属性不明
     */
    public static final int PAGID_GUIDANCE_CONDITION_UNKNOWN			= 9;

    /**
     * ガイダンス属性文字列の最大長
     */
    public static final int PAGID_GUIDANCE_CONDITION_STR_MAX			= 32;
    /**
     * ガイダンス属性文字列バッファの最大長
     */
    public static final int PAGID_GUIDANCE_CONDITION_STR_BUFFER_MAX		= (PAGID_GUIDANCE_CONDITION_STR_MAX + 2);

    /**
     * 誘導状態
     */
    public static final int PAGID_GUIDANCE_STATE_FOLLOW = 0;
    /**
     * Guidance states continue from FOLLOW (0) in sequence; PAGID_GUIDANCE_STATE_DEVIATEION must
     * be used as spelled.
     */
    public static final int PAGID_GUIDANCE_STATE_DEVIATEION = 1;
    /**
     * ARRIVAL is the last state, so valid guidance states are 0 to 2.
     */
    public static final int PAGID_GUIDANCE_STATE_ARRIVAL = 2;

    /**
     * 交差点フラグ
     */
    public static final int PAGID_CROSS_FLAG_ALL = -65536;
    /**
     * PAGID_CROSS_FLAG_ALL is -65536, which as a 32-bit int is 0xFFFF0000, while
     * PAGID_CROSS_TYPE_ALL is 65535, or 0x0000FFFF. The two masks do not overlap and together
     * cover all 32 bits. TUNNEL, 65536 or 0x00010000, is the lowest bit inside the flag mask, so
     * 65536 & -65536 is 65536.
     */
    public static final int PAGID_CROSS_FLAG_TUNNEL = 65536;

    /**
     * 交差点種別
     */
    public static final int PAGID_CROSS_TYPE_ALL = 65535;
    /**
     * Crossing type codes are not contiguous: 0 to 11, then 15 to 21, 23 to 26, 100, 101 and 9999.
     * No range check can replace comparing against the named values, but every one of them fits
     * under PAGID_CROSS_TYPE_ALL (65535).
     */
    public static final int PAGID_CROSS_TYPE_HW_JCT01 = 0;
    public static final int PAGID_CROSS_TYPE_HW_FORK = 1;
    public static final int PAGID_CROSS_TYPE_CROSS01 = 2;
    public static final int PAGID_CROSS_TYPE_CROSS02 = 3;
    public static final int PAGID_CROSS_TYPE_CROSS03 = 4;
    public static final int PAGID_CROSS_TYPE_CROSS04 = 5;
    public static final int PAGID_CROSS_TYPE_CROSS05 = 6;
    public static final int PAGID_CROSS_TYPE_FERRY = 7;
    public static final int PAGID_CROSS_TYPE_STOPOFF = 8;
    public static final int PAGID_CROSS_TYPE_HW_JCT02 = 9;
    public static final int PAGID_CROSS_TYPE_HW_IN = 10;
    public static final int PAGID_CROSS_TYPE_HW_OUT = 11;
    /**
     * Codes 12 to 14 have no name, so a value in that range matches none of these constants.
     */
    public static final int PAGID_CROSS_TYPE_OTHERCROSS = 15;
    public static final int PAGID_CROSS_TYPE_STRAIGHTCROSS = 16;
    public static final int PAGID_CROSS_TYPE_SAPA = 17;
    public static final int PAGID_CROSS_TYPE_SA = 18;
    public static final int PAGID_CROSS_TYPE_PA = 19;
    public static final int PAGID_CROSS_TYPE_IC = 20;
    public static final int PAGID_CROSS_TYPE_HW_SW = 21;
    public static final int PAGID_CROSS_TYPE_TOLLBOOTH = 23;
    public static final int PAGID_CROSS_TYPE_BACKWARD = 24;
    public static final int PAGID_CROSS_TYPE_FERRY_OFF = 25;
    public static final int PAGID_CROSS_TYPE_HW_JCT03 = 26;
    /**
     * START and GOAL sit at 100 and 101, apart from the crossing codes.
     */
    public static final int PAGID_CROSS_TYPE_START = 100;
    public static final int PAGID_CROSS_TYPE_GOAL = 101;
    /**
     * 9999 is still below 65535, so it fits inside the type mask.
     */
    public static final int PAGID_CROSS_TYPE_UNKNOWN = 9999;

    /**
     * 進行方向
     */
    public static final int PAGID_DIRECTION_UNKNOWN = 0;
    /**
     * 0 is unknown, and 1 to 8 step from diagonal left backward through left, straight (4) and
     * right to diagonal right backward (7), with backward at 8. Codes 1 to 3 lean left and 5 to 7
     * lean right.
     */
    public static final int PAGID_DIRECTION_DIAG_LEFT_BACKWARD = 1;
    public static final int PAGID_DIRECTION_LEFT = 2;
    public static final int PAGID_DIRECTION_DIAG_LEFT = 3;
    public static final int PAGID_DIRECTION_STRAIGHT = 4;
    public static final int PAGID_DIRECTION_DIAG_RIGHT = 5;
    public static final int PAGID_DIRECTION_RIGHT = 6;
    public static final int PAGID_DIRECTION_DIAG_RIGHT_BACKWARD = 7;
    public static final int PAGID_DIRECTION_BACKWARD = 8;

    /**
     * 車線方向（ビット値）
     */
    public static final int PAGID_LANEDIR_STRAIGHT = 1;
    /**
     * Lane direction values are single bits from 1 << 0 to 1 << 15, so several can be held
     * together in 16 bits. For example, STRAIGHT | RIGHT_90 = 1 + 16 = 17; test one direction with
     * a bitwise AND, not equality.
     */
    public static final int PAGID_LANEDIR_RIGHT_225 = 2;
    public static final int PAGID_LANEDIR_RIGHT_45 = 4;
    public static final int PAGID_LANEDIR_RIGHT_675 = 8;
    public static final int PAGID_LANEDIR_RIGHT_90 = 16;
    public static final int PAGID_LANEDIR_RIGHT_1125 = 32;
    public static final int PAGID_LANEDIR_RIGHT_135 = 64;
    public static final int PAGID_LANEDIR_RIGHT_1575 = 128;
    /**
     * BACK is bit 8 (256), between the RIGHT bits below it and the LEFT bits above it.
     */
    public static final int PAGID_LANEDIR_BACK = 256;
    public static final int PAGID_LANEDIR_LEFT_1575 = 512;
    public static final int PAGID_LANEDIR_LEFT_135 = 1024;
    public static final int PAGID_LANEDIR_LEFT_1125 = 2048;
    public static final int PAGID_LANEDIR_LEFT_90 = 4096;
    public static final int PAGID_LANEDIR_LEFT_675 = 8192;
    public static final int PAGID_LANEDIR_LEFT_45 = 16384;
    /**
     * This is the top bit, and all sixteen bits together give 65535.
     */
    public static final int PAGID_LANEDIR_LEFT_225 = 32768;

    /**
     * 専用車線
     */
    public static final int PAGID_LIMITEDLANE_NONE = 0;
    /**
     * Limited lane codes are plain values 0 to 4, not bits, so compare them by equality.
     */
    public static final int PAGID_LIMITEDLANE_NOSTRAIGHT = 1;
    public static final int PAGID_LIMITEDLANE_RIGHT = 2;
    public static final int PAGID_LIMITEDLANE_LEFT = 3;
    public static final int PAGID_LIMITEDLANE_LEFT_RIGHT = 4;

    /**
     * 燃料パラメータ不正
     */
    public static final int PAGID_FUEL_PARAM_ERR = -1;

    /**
     * 料金不正値
     */
    public static final int PAGID_TOLL_INVALID = -1;

    /**
     * シミュレーション移動距離
     */
    public static final int PAGID_SIM_DISTANCE_DELTA_NORMAL = 16;
    /**
     * The fast step, 40, is two and a half times the normal step of 16.
     */
    public static final int PAGID_SIM_DISTANCE_DELTA_FAST = 40;

    /**
     * シミュレーション結果
     */
    public static final int PAGID_SIM_RESULT_OK = 0;
    /**
     * Success is 0 and the end of data is 1, so only the invalid data result, -1, is negative.
     */
    public static final int PAGID_SIM_RESULT_NO_MORE_DATA = 1;
    public static final int PAGID_SIM_RESULT_ERR_INVALID_DATA = -1;

}
