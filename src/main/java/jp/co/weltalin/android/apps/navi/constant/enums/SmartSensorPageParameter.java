/*
 * Enum of app screens, each carrying four page-parameter strings: a space id, a page type, a
 * content type and a screen name. The values are fixed per constant at construction. Page type,
 * content type and screen name have getters. The space id is read only by the static lookup that
 * maps a space id back to its constant. Some values repeat: DOMICIL_ADDRESS_SELECT and
 * WORKPLACE_ADDRESS_SELECT share the same screen name, so a value alone does not identify one
 * screen.
 */
package jp.co.weltalin.android.apps.navi.constant.enums;

import jp.co.weltalin.android.apps.navi.utility.StringUtility;

/**
 * 全てのPageのページパラメータの定数定義です。
 */
public enum SmartSensorPageParameter {

    // 空欄を送るときは nullではなく、""で指定してください。
    /**
     * 運転中(通常)
     */
    NORMAL_DRIVE("", "detail", "run", "top"),

    /**
     * メニュー
     */
    MENU("", "menu", "menu", "menu"),

    /**
     * お知らせ: 一覧
     */
    NOTIFICATION("", "information", "notice", "information-notice"),

    /**
     * お知らせ: 詳細
     */
    NOTIFICATION_DETAIL("", "information", "notice", "detail-notice"),

    /**
     * 設定
     */
    CONFIGURATION("", "menu", "menu", "configuration-app"),
    /**
     * Safety運転設定
     */
    SAFETY_DRIVE_CONFIGURATION("", "menu", "menu", "configuration-app_safe"),

    /**
     * 自宅設定 メニュー
     */
    DOMICILE_MENU("", "configuration", "home", "configuration-home"),
    /**
     * 自宅設定 登録
     */
    DOMICLE_REGISTAR("", "configuration", "home", "configuration-homefrmp"),
    /**
     * 自宅設定 住所選択
     */
    DOMICIL_ADDRESS_SELECT("", "", "", "configuration-homefrad"),

    /**
     * 勤務地設定 メニュー
     */
    WORKPLACE_MENU("", "configuration", "workplace", "configuration-office"),
    /**
     * 勤務地設定 登録
     */
    WORKPLACE_REGISTAR("", "configuration", "workplace", "configuration-offfrmp"),
    /**
     * 勤務地設定 住所選択
     */
    WORKPLACE_ADDRESS_SELECT("", "", "", "configuration-homefrad"),

    /**
     * ブランドアイコン一覧:階層1
     */
    BRANDICON_FIRST("", "list", "", "list-icon_lev1"),

    /**
     * ブランドアイコン一覧:階層2
     */
    BRANDICON_SECOND("", "list", "", "list-icon_lev2"),

    /**
     * キーワード一覧
     */
    KEYWORD_SELECT("", "result", "keyword", "result-keyword"),

    /**
     * 目的地履歴
     */
    DESTINATION_HISTORY("", "list", "history", "list-history"),

    /**
     * お気に入り
     */
    FAVORITE_LOCATION("", "list", "keep", "list-keep"),

    /**
     * ジャンル選択:階層1
     */
    GENRE_SELECT_FIRST("", "list", "genre_lev1", "list-genre_lev1"),
    /**
     * ジャンル選択:階層2
     */
    GENRE_SELECT_SECONT("", "list", "genre_lev2", "list-genre_lev2"),
    /**
     * ジャンル選択:階層3
     */
    GENRE_SELECT_THIRD("", "list", "genre_lev3", "list-genre_lev3"),

    /**
     * 住所選択:階層1
     */
    ADDRESS_SELECT_FIRST("", "list", "address_lev1", "list-address_lev1"),
    /**
     * 住所選択:階層2
     */
    ADDRESS_SELECT_SECOND("", "list", "address_lev2", "list-address_lev2"),
    /**
     * 住所選択:階層3
     */
    ADDRESS_SELECT_THIRD("", "list", "address_lev3", "list-address_lev3"),
    /**
     * 住所選択:階層4
     */
    ADDRESS_SELECT_FOURTH("", "list", "address_lev4", "list-address_lev4"),
    /**
     * 住所選択:階層5
     */
    ADDRESS_SELECT_FIFTH("", "list", "address_lev5", "list-address_lev5"),
    /**
     * 住所選択:階層6
     */
    ADDRESS_SELECT_SIXTH("", "list", "address_lev6", "list-address_lev6"),

    /**
     * 目的地詳細ページ
     */
    POI_DETAIL("", "detail", "", "detail-poi"),

    /**
     * 周辺地点一覧
     */
    LOCATION_SEARCH("", "detail", "minipoi", "detail-minipoi"),

    /**
     * ルート選択(探索条件：設定)
     */
    ROUTE_SELECT("", "configuration", "route", "configuration-route"),

    /**
     * 有料道路：詳細
     */
    TOLL_ROAD_DETAIL("", "detail", "tollroad", "detail-tollroad"),

    /**
     * 本線(一般道)
     */
    NAVI_GENERAL_ROAD("", "detail", "navmap", "detail-navmap"),

    /**
     * ルート確定
     */
    NAVI_CONFITM_ROUTE("", "detail", "route", "detail-route"),

    /**
     * 経由地設定
     */
    VIA_CONFIG("", "configuration", "route", "configuration-route_plan"),

    /**
     * マイルート一覧
     */
    MYROUTE_LIST("", "list", "", "myrt_lst-list"),

    /**
     * マイルート設定
     */
    MYROUTE_DETAIL("", "configuration", "", "myrt_dtl-configuration"),

    /**
     * 道路通行情報WEBページ
     */
    ROADWAY_WEB("", "detail", "", ""),

    /**
     * 案内終了画面
     */
    NAVIGATION_END("", "detail", "navmap", "--"),

    /**
     * ビーコン設定 一覧
     */
    SPACEID_BEACON_SET_LIST("", "list", "beacon_set_list", "list-beacon_set"),

    /**
     * ビーコン設定 詳細
     */
    SPACEID_BEACON_SET_DETAIL("", "detail", "beacon_set_detail", "detail-beacon_set"),

    /**
     * 駐車場所
     */
    PARKING_PLACE("", "detail", "pkplace", "detail-pkplace"),

    /**
     * 駐車場利用設定
     */
    PARKING_ADJUST("", "configuration", "pkconfig", "configuration-pkconfig"),

    /**
     * 走行記録
     */
    DRIVE_RECORD("", "top", "", "");

    /**
     * The four fields hold the constructor arguments in order. They are final and package-private,
     * so code in this package may read them directly.
     */
    final String mSpaceId;
    final String mPageType;
    final String mContType;
    final String mScreenName;


    /**
     * Stores the arguments unchanged. Nothing here checks for null or empty values, so each
     * constant's declaration must supply them as intended.
     */
    SmartSensorPageParameter(final String spaceId, final String pageType, final String contType, String  screenName ) {

        mSpaceId = spaceId;
        mPageType = pageType;
        mContType = contType;
        mScreenName = screenName;
    }


    /**
     * Scans values() in declaration order and returns the first constant whose space id equals the
     * argument. Reordering constants that share a space id therefore changes which one comes back.
     */
    public static SmartSensorPageParameter getSmartSensorPageParameter(final String spaceId) {
        // An argument that StringUtility treats as empty skips the scan and yields null.
        if (!StringUtility.isEmpty(spaceId)) {
            for (SmartSensorPageParameter pageParam : SmartSensorPageParameter.values()){
                // Calling equals on the argument, not on the field, means a null field in a
                // constant cannot throw here.
                if( spaceId.equals( pageParam.mSpaceId)){
                   return pageParam;
                }
            }
        }
        // Callers must handle null, which covers both an empty argument and no match.
        return null;
    }

    /**
     * Returns the third constructor argument, the content type.
     */
    public String getContTyep() {
        return mContType;
    }
    /**
     * Returns the second constructor argument.
     */
    public String getPageType() {
        return mPageType;
    }
    /**
     * Returns the fourth constructor argument. For NAVIGATION_END this is "--", and for
     * ROADWAY_WEB and DRIVE_RECORD it is "".
     */
    public String getScreenName() {
        return mScreenName;
    }
}
