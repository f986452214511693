/*
 * Holds one map-matching result together with the GPS input it was matched from, and defines the
 * code values its fields take: invalid sentinels, matching and location states, link and road
 * kinds, toll and tunnel states, and parallel and GPS flags. The constructor loads every field
 * with an invalid, unknown or initial value, so a fresh instance reads as a failed match until
 * real values are written. copy() pushes this instance's values into an existing target rather
 * than returning a new one, so a caller can reuse one object. The constructor and copy() must list
 * the same fields; a field missing from either keeps zero or stale data.
 */
package jp.co.garmeno.palocctrl.struct;

/**
 * PALib.MATCHING_NOTIFY_INFOのPALocCtrl用の構造体。<br>
 * 値はMATCHING_NOTIFY_INFOの項目を整えただけで、MATCHING_NOTIFY_INFOの値をそのまま移すものです。<br>
 * 各項目に付いているコメントはMATCHING_NOTIFY_INFOから簡略化したもの。<br>
 * そのためPALocCtrl向けだけに追加/変更された内容が存在している場合がある。<br>
 */
public class MATCHING_INFO {

    // ------------------------------------------------------------
    // 特定の値として扱う範囲を表す定数
    // ------------------------------------------------------------

    /**
     * 時刻_無効値<br>
     */
    public static final double PA_TIME_INVALID = -1.0d;

    /**
     * 距離_無効値<br>
     * MATCHING_INFO.distance←コンストラクタ<br>
     */
    public static final int PA_MATCH_DISTANCE_INVALID = -1;

    /**
     * MATCHING_INFO.longitude←コンストラクタ<br>
     */
    public static final double PA_LONGITUDE_INVALID = 999999.0d;

    /**
     * MATCHING_INFO.latitude←コンストラクタ<br>
     */
    public static final double PA_LATITUDE_INVALID = 999999.0d;

    /**
     * MATCHING_INFO.altitude←コンストラクタ<br>
     */
    public static final double PA_ALTITUDE_INVALID = 999999.0d;

    /**
     * MATCHING_INFO.haccuracy←コンストラクタ<br>
     */
    public static final double PA_HACCURACY_INVALID = -1.0d;

    /**
     * MATCHING_INFO.vaccuracy←コンストラクタ<br>
     */
    public static final double PA_VACCURACY_INVALID = -1.0d;

    /**
     * MATCHING_INFO.speed←コンストラクタ<br>
     * MATCHING_INFO.gps_speed←コンストラクタ<br>
     */
    public static final double PA_SPEED_INVALID = -1.0d;

    /**
     * MATCHING_INFO.course←コンストラクタ<br>
     * MATCHING_INFO.gps_course←コンストラクタ<br>
     */
    public static final double PA_COURSE_INVALID = -1.0d;

    // ジャイロ値_無効
    public static final double PA_GYRO_INVALID = 370.0d;

    /**
     * マッチング状態_正常<br>
     */
    public static final int  PA_MATCHING_STATE_OK = 0x00;

    /**
     * マッチング状態_異常<br>
     */
    public static final int  PA_MATCHING_STATE_NG = 0x02;

    /**
     * 位置状態_無効<br>
     */
    public static final int PA_LOCATION_STATE_INVALID = 0x00;

    /**
     * 位置状態_gpsによる取得<br>
     */
    public static final int PA_LOCATION_STATE_GPS = 0x01;

    /**
     * 位置状態_自律航法による取得<br>
     */
    public static final int PA_LOCATION_STATE_SELFRUN = 0x02;

    /**
     * マップバージョン_初期値<br>
     */
    public static final int PA_MAPVER_INIT = 0x00;

	/**
	 * リンク種別_未調査<br>
	 * */
    public static final int PA_LINK_KIND_NO_SURVEY	           = 0x00;

	/**
	 * リンク種別_本線（非分離）<br>
	 * */
    public static final int PA_LINK_KIND_MAIN_NON_SEPARATION	= 0x01;

	/**
	 * リンク種別_本線（分離）<br>
	 * */
    public static final int PA_LINK_KIND_MAIN_SEPARATION       = 0x02;

	/**
	 * リンク種別_接続路<br>
	 * */
    public static final int PA_LINK_KIND_CONNECTED_ROAD        = 0x03;

	/**
	 * リンク種別_交差点内<br>
	 * */
    public static final int PA_LINK_KIND_KOUSA_NAI             = 0x04;

	/**
	 * 連結路ランプ(ICなど)
	 * */
    public static final int PA_LINK_KIND_RENKETU_RAMP   	    = 0x05;

	/**
	 * リンク種別_本線側道<br>
	 * */
    public static final int PA_LINK_KIND_HONSEN_SOKUDOU        = 0x06;

	/**
	 * リンク種別_SAPA<br>
	 * */
    public static final int PA_LINK_KIND_SAPA                  = 0x07;

	/**
	 * 自転車専用道<br>
	 * */
    public static final int PA_LINK_KIND_BICYCLE               = 0x08;

	/**
	 * 連絡通路<br>
	 * */
    public static final int PA_LINK_KIND_CONNECTION            = 0x09;

	/**
	 * リンク種別の終端情報<br>
	 * */
    public static final int PA_LINK_KIND_END                   = 0x0F;

	/**
	 * リンク種別_不明<br>
	 * */
    public static final int PA_LINK_KIND_UNKNOWN	= -1;

	/**
	 * マッチングリンク　道路種別_高速<br>
	 * */
    public static final int PA_ROAD_KIND_HIGHWAY	      		= 0x01;

	/**
	 * マッチングリンク　道路種別_都市高速<br>
	 * */
    public static final int PA_ROAD_KIND_URBAN_EXPRESSWAY     	= 0x02;

	/**
	 * マッチングリンク　道路種別_国道<br>
	 * */
    public static final int PA_ROAD_KIND_NATIONAL_ROAD	     	= 0x03;

	/**
	 * マッチングリンク　道路種別_地方道<br>
	 * */
    public static final int PA_ROAD_KIND_LOCAL_ROAD		     	= 0x04;

	/**
	 * マッチングリンク　道路種別_地方道（特定）<br>
	 * */
    public static final int PA_ROAD_KIND_LOCAL_ROAD_SPEC		    = 0x05;

	/**
	 * マッチングリンク　道路種別_都道府県道<br>
	 * */
    public static final int PA_ROAD_KIND_PREFECTURAL_ROAD       = 0x06;

	/**
	 * マッチングリンク　道路種別_市区町村道<br>
	 * */
    public static final int PA_ROAD_KIND_CITY_ROAD		     	= 0x07;

	/**
	 * マッチングリンク　道路種別_道路A<br>
	 * */
    public static final int PA_ROAD_KIND_ROAD_A				    = 0x09;

	/**
	 * マッチングリンク　道路種別_道路B<br>
	 * */
    public static final int PA_ROAD_KIND_ROAD_B				    = 0x0A;
	
	/**
	 * マッチングリンク　道路種別_未調査<br>
	 * */
    public static final int PA_ROAD_KIND_UNINVESTIGATION   	    = 0x0B;

	/**
	 * マッチングリンク　道路種別_ダミーリンク
	 * */
    public static final int PA_ROAD_KIND_DUMMY_LINK            = 0x0F;
    
	/**
	* マッチングリンク　道路種別_不明<br>
	* */
    public static final int PA_ROAD_KIND_UNKNOWN			    = -1;


    //! 有料道路状態:無料道路中
    public static final int PA_TOLLWAY_OFF = 0x00;

    //! 有料道路状態:有料道路中
    public static final int PA_TOLLWAY_ON		= 0x01;

    //! 有料道路状態:有料道路かどうか不明
    public static final int PA_TOLLWAY_UNKNOWN	= -1;

    //! トンネル状態:外部走行中
    public static final int PA_TUNNEL_OFF  = 0x00;

    //! トンネル状態:トンネル走行中
    public static final int PA_TUNNEL_ON   = 0x01;

    //! トンネル状態:トンネル走行中かどうか不明
    public static final int PA_TUNNEL_UNKNOWN = -1;



    /**
     * マッチングリンクのオフセット値(cm)_無効値<br>
     */
    public static final short PA_MATCH_LINK_OFFSET_INVALID = -1;


    // メッシュコード_無効値
    public static final int PA_MATCH_MESH_INVALID = -1;

    // 平行判定_無し
    public static final int PA_NOTPARALLEL = 0;

    // 平行判定_有り
    public static final int PA_PARALLEL = 1;

    /**
     * GPS状態_無効<br>
     */
    public static final int PA_GPS_DISABLED = 0x00;
    /**
     * GPS状態_有効<br>
     */
    public static final int PA_GPS_ENABLED  = 0x01;

    /**
     * Matched position; the constructor starts latitude and longitude at PA_LATITUDE_INVALID and
     * PA_LONGITUDE_INVALID, so a caller can test for those sentinels before using them.
     */
    public double latitude;        //!< マッチング後の緯度
    public double longitude;       //!< マッチング後の経度
    /**
     * Both accuracies start at -1.0 (PA_HACCURACY_INVALID / PA_VACCURACY_INVALID), so -1.0 means
     * the accuracy was never set.
     */
    public double haccuracy;       //!< 水平精度
    public double vaccuracy;       //!< 垂直精度
    /**
     * Speed and course start at -1.0, the PA_SPEED_INVALID and PA_COURSE_INVALID sentinels.
     */
    public double speed;           //!< マッチング後の速度（km/h）
    public double course;          //!< 進行方向
    public double altitude;        //!< マッチング後の高度m
    /**
     * Unlike the other doubles, this starts at 0.0 rather than PA_TIME_INVALID, so an unfilled
     * instance carries a zero timestamp.
     */
    public double original_timestamp; //!< PocketNaviから指定された時刻

    /**
     * Raw GPS input group; it uses the same sentinels as the matched group above, so the same
     * tests tell an unset raw value from a real one.
     */
    public double gps_latitude;    //!< GPS座標（マップマッチ入力用の緯度）
    public double gps_longitude;   //!< GPS座標（マップマッチ入力用の経度）
    public double gps_speed;       //!< GPSから設定された速度（マップマッチ入力用の速度）
    public double gps_course;      //!< GPSから設定された進行方向（マップマッチ入力用の方向）
    /**
     * Starts at 0.0, like original_timestamp.
     */
    public double gps_timestamp;     //!< GPSから設定された時刻

    /**
     * マッチング状態<br>
     * PA_MATCHING_STATE_OK=0<br>
     * PA_MATCHING_STATE_NG=2<br>
     */
    public int match_sts;

    //! マッチングしたリンク種別　（PA_LINK_KIND_*）
    public int link_kind;

    //! マッチングした道路種別　（1:Highway & 2:Urban Expressway & 3:National Road & 4:Local Road & 5:Local Road(Spec) & 6:Prefectural Road & 7:City Road & 9:Road A & 10:Road B & 11:Uninvestigation & 15:Dummy Road）
    public int road_kind;

    //! マッチングした有料道状態　（0:無料道路 & 1:有料道路 & -1:不明）
    public int toll_way;

    /**
     * マッチングしたトンネル状態
     * （0:外部走行中 & 1:トンネル走行中 & -1:不明）<br>
     */
    public int tunnel;

    // マッチング後の位置と、位置補正前の緯度、経度との距離
    public int distance;

    // gpsの状態（ON/OFF）
    public int gps_sts;

    // マップバージョン（0:初期値 1:mapサーバ）
    public int mapver;

    // マッチングリンクデータのメッシュコード（-1:リンクが存在しないデータ）
    public int meshcode;

    // マッチングリンクデータのマッチング立ち上がり基準点からのオフセット値（cm）
    public short linkStartOffset;

    // マッチングリンクの基準位置からの全長（cm）
    public short linkEndOffset;

    // 平行判定(TRUE:有り、FALSE:無し、-1:平行判定無効/MAPVER無効)
    public int parallel_status;

    /**
     * Holds PA_GPS_DISABLED (0x00) or PA_GPS_ENABLED (0x01); starts disabled.
     */
    public int gps_enabled;	//!< GPS状態テーブル
    /**
     * End point of the matched link; starts at the same invalid sentinels as latitude and
     * longitude.
     */
    public double frontLatitude;	//!< リンク終点の緯度
    public double frontLongitude;	//!< リンク終点の経度


    /**
     * インスタンス作成時にデフォルトで初期化する.<br>
     */
    public MATCHING_INFO(){
        // Every field is assigned explicitly instead of relying on Java's zero defaults, because
        // zero is a real code for several fields, such as PA_LINK_KIND_NO_SURVEY or
        // PA_TOLLWAY_OFF, and leaving it would make an unset match look filled.
        try{
            latitude = MATCHING_INFO.PA_LATITUDE_INVALID;       //!< マッチング後の緯度
            longitude = MATCHING_INFO.PA_LONGITUDE_INVALID;	//!< マッチング後の経度
            haccuracy = MATCHING_INFO.PA_HACCURACY_INVALID;     //!< 水平精度
            vaccuracy = MATCHING_INFO.PA_VACCURACY_INVALID;     //!< 垂直精度
            speed = MATCHING_INFO.PA_SPEED_INVALID;          //!< マッチング後の速度（km/h）
            course = MATCHING_INFO.PA_COURSE_INVALID;        //!< 進行方向
            altitude = MATCHING_INFO.PA_ALTITUDE_INVALID;     //!< マッチング後の高度m
            original_timestamp = 0.0;    //!< PocketNaviから指定された時刻

            gps_latitude = MATCHING_INFO.PA_LATITUDE_INVALID;  //!< GPS座標（マップマッチ入力用の緯度）
            gps_longitude = MATCHING_INFO.PA_LONGITUDE_INVALID;    //!< GPS座標（マップマッチ入力用の経度）
            gps_speed = MATCHING_INFO.PA_SPEED_INVALID;     //!< GPSから設定された速度（マップマッチ入力用の速度）
            gps_course = MATCHING_INFO.PA_COURSE_INVALID;    //!< GPSから設定された進行方向（マップマッチ入力用の方向）
            gps_timestamp = 0.0;      //!< GPSから設定された時刻

            // The match starts as PA_MATCHING_STATE_NG (0x02), so an instance that is never filled
            // reports a failed match; link, road, toll and distance start at -1, their unknown or
            // invalid code.
            match_sts = MATCHING_INFO.PA_MATCHING_STATE_NG;             //!< マッチング状態
            link_kind = MATCHING_INFO.PA_LINK_KIND_UNKNOWN;            //!< マッチングしたリンク種別
            road_kind = MATCHING_INFO.PA_ROAD_KIND_UNKNOWN	;	//!< マッチングした道路種別
            toll_way = MATCHING_INFO.PA_TOLLWAY_UNKNOWN  ;                    //!< マッチングした有料道状態　（0:無料道路 & 1:有料道路 & -1:不明）
            distance = MATCHING_INFO.PA_MATCH_DISTANCE_INVALID	;						// マッチング後の位置と、位置補正前の緯度、経度との距離


            // GPS starts reported as off; PA_GPS_DISABLED is the same 0x00 used for gps_enabled
            // below.
            gps_sts = MATCHING_INFO.PA_GPS_DISABLED;			// gpsの状態（ON/OFF）

            // A mapver of 0 is the initial value; a meshcode of -1 means there is no link data.
            mapver = MATCHING_INFO.PA_MAPVER_INIT;							// マップバージョン（0:初期値 1:mapサーバ）
            meshcode = MATCHING_INFO.PA_MATCH_MESH_INVALID;					// マッチングリンクデータのメッシュコード（-1:リンクが存在しないデータ）
            // Both offsets are shorts in centimetres, so they hold at most 32767 cm; -1
            // (PA_MATCH_LINK_OFFSET_INVALID) marks them as unset.
            linkStartOffset = MATCHING_INFO.PA_MATCH_LINK_OFFSET_INVALID;	// マッチングリンクデータのマッチング立ち上がり基準点からのオフセット値（cm）
            linkEndOffset = MATCHING_INFO.PA_MATCH_LINK_OFFSET_INVALID;		// マッチングリンクの基準位置からの全長（cm）
            // Starts as PA_NOTPARALLEL (0) rather than -1, so an unfilled instance reads as not
            // parallel.
            parallel_status = MATCHING_INFO.PA_NOTPARALLEL;					// 平行判定

            gps_enabled = MATCHING_INFO.PA_GPS_DISABLED;		// GPS状態テーブル
            frontLatitude = MATCHING_INFO.PA_LATITUDE_INVALID;	//!< リンク終点の緯度
            frontLongitude = MATCHING_INFO.PA_LONGITUDE_INVALID;	//!< リンク終点の経度

            // tunnel is set last but belongs to the full set; it starts at PA_TUNNEL_UNKNOWN (-1).
            tunnel = MATCHING_INFO.PA_TUNNEL_UNKNOWN;
        }
        catch(Throwable t) {
            // Any Throwable is printed and swallowed, so fields assigned before it keep their
            // values and the rest stay at Java's zero defaults.
            t.printStackTrace();
        }
    }


    /**
     * 指定された構造体に値をコピーする.<br>
     * @param copy コピー先の構造体
     */
    public void copy(MATCHING_INFO copy) {
        //  コピー先が無いなら何もしない.
        if(copy == null) return ;

        // Fields are copied one by one into the target, which is overwritten in full while the
        // source is only read; if target and source are the same object, nothing changes.
        try{

            // All 28 fields are primitives, so afterwards the target shares no state with the
            // source; a field added to the class must be added here too or the target keeps its
            // old value.
            copy.latitude = latitude;             //!< マッチング後の緯度
            copy.longitude = longitude;           //!< マッチング後の経度
            copy.haccuracy = haccuracy;           //!< 水平精度
            copy.vaccuracy = vaccuracy;           //!< 垂直精度
            copy.speed = speed;                   //!< マッチング後の速度（km/h）
            copy.course = course;                 //!< 進行方向
            copy.altitude = altitude;             //!< マッチング後の高度m
            copy.original_timestamp = original_timestamp;     //!< PocketNaviから指定された時刻

            copy.gps_latitude = gps_latitude;      //!< GPS座標（マップマッチ入力用の緯度）
            copy.gps_longitude = gps_longitude;    //!< GPS座標（マップマッチ入力用の経度）
            copy.gps_speed = gps_speed;            //!< GPSから設定された速度（マップマッチ入力用の速度）
            copy.gps_course = gps_course;          //!< GPSから設定された進行方向（マップマッチ入力用の方向）
            copy.gps_timestamp = gps_timestamp;           //!< GPSから設定された時刻

            // Status and code fields are copied as raw ints with no range check, so any code held
            // by the source passes through unchanged.
            copy.match_sts = match_sts;            //!< マッチング状態
            copy.link_kind = link_kind;            //!< マッチングしたリンク種別
            copy.road_kind = road_kind;	//!< マッチングした道路種別
            copy.toll_way = toll_way;                        //!< マッチングした有料道状態　（0:無料道路 & 1:有料道路 & -1:不明）
            copy.distance = distance;						// マッチング後の位置と、位置補正前の緯度、経度との距離

            copy.gps_sts = gps_sts;			// gpsの状態（ON/OFF）

            copy.mapver = mapver;							// マップバージョン（0:初期値 1:mapサーバ）
            copy.meshcode = meshcode;					// マッチングリンクデータのメッシュコード（-1:リンクが存在しないデータ）
            // The offsets are shorts on both sides, so no narrowing happens here.
            copy.linkStartOffset = linkStartOffset;	// マッチングリンクデータのマッチング立ち上がり基準点からのオフセット値（cm）
            copy.linkEndOffset = linkEndOffset;		// マッチングリンクの基準位置からの全長（cm）
            copy.parallel_status = parallel_status;					// 平行判定

            copy.gps_enabled = gps_enabled;		// GPS状態テーブル
            copy.frontLatitude = frontLatitude;  //!< リンク終点の緯度
            copy.frontLongitude = frontLongitude;	//!< リンク終点の経度
            copy.tunnel = tunnel;
        }
        catch(Throwable t) {
            // If anything is thrown mid-copy, the target is left holding a mix of new and old
            // values.
            t.printStackTrace();
        }
    }



}
