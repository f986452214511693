/*
 * Catalogs the screens whose page views are logged and gives each a space ID, page type, content
 * type and screen name, in that constructor order. getLoggerPageParameter turns a space ID back
 * into its screen, and the getters supply the other three values. Space IDs are distinct across
 * all constants, so each ID names at most one screen.
 */
package jp.co.weltalin.android.apps.navi.constant.enums;

import jp.co.weltalin.android.apps.navi.utility.RouteListUtils;

public enum LoggerPageParameter {

    /**
     * Arguments are space ID, page type, content type and screen name in that order; for example,
     * NORMAL_DRIVE has page type "detail" but screen name "top".
     */
    NORMAL_DRIVE("2080335747", "detail", "run", "top"),
    MENU("2080335748", "menu", "menu", "menu"),
    // お知らせ
    NOTIFICATION("2080335750", "information", "notice", "information-notice"),
    // お知らせ詳細
    NOTIFICATION_DETAIL("2080353387", "information", "notice", "detail-notice"),
    // アプリ設定
    CONFIGURATION("2080335752", "menu", "menu", "configuration-app"),
    // 安全運転サポート
    SAFETY_DRIVE_CONFIGURATION("2080445422", "menu", "menu", "configuration-app_safe"),
    // 自宅設定 メニュー
    DOMICILE_MENU("2080335753", "configuration", "home", "configuration-home"),
    DOMICLE_REGISTAR("2080335754", "configuration", "home", "configuration-homefrmp"),
    /**
     * The address select screens carry empty page and content types, so getPageType and
     * getContTyep return "" for them.
     */
    DOMICIL_ADDRESS_SELECT("2080335755", "", "", "configuration-homefrad"),
    // 会社設定 メニュー
    WORKPLACE_MENU("2080380409", "configuration", "workplace", "configuration-office"),
    WORKPLACE_REGISTAR("2080380410", "configuration", "workplace", "configuration-offfrmp"),
    WORKPLACE_ADDRESS_SELECT("2080380411", "", "", "configuration-homefrad"),
    // ブランドアイコン
    BRANDICON_FIRST("2080335757", "list", "icon_lev1", "list-icon_lev1"),
    BRANDICON_SECOND("2080335758", "list", "icon_lev2", "list-icon_lev2"),
    //キーワード検索
    KEYWORD_SELECT("2080335760", "result", "keyword", "result-keyword"),
    // 目的地履歴
    DESTINATION_HISTORY("2080335761", "list", "history", "list-history"),
    // 登録地点
    FAVORITE_LOCATION("2080335762", "list", "keep", "list-keep"),
    // ジャンル検索
    GENRE_SELECT_FIRST("2080335764", "list", "genre_lev1", "list-genre_lev1"),
    GENRE_SELECT_SECONT("2080335765", "list", "genre_lev2", "list-genre_lev2"),
    GENRE_SELECT_THIRD("2080335766", "list", "genre_lev3", "list-genre_lev3"),
    // 住所検索
    ADDRESS_SELECT_FIRST("2080335768", "list", "address_lev1", "list-address_lev1"),
    ADDRESS_SELECT_SECOND("2080335769", "list", "address_lev2", "list-address_lev2"),
    ADDRESS_SELECT_THIRD("2080335770", "list", "address_lev3", "list-address_lev3"),
    ADDRESS_SELECT_FOURTH("2080335771", "list", "address_lev4", "list-address_lev4"),
    ADDRESS_SELECT_FIFTH("2080335772", "list", "address_lev5", "list-address_lev5"),
    ADDRESS_SELECT_SIXTH("2080335773", "list", "address_lev6", "list-address_lev6"),
    // POI情報
    POI_DETAIL("2080335775", "detail", "poi", "detail-poi"),
    // 地点情報
    LOCATION_SEARCH("2080335777", "detail", "minipoi", "detail-minipoi"),
    // ルート選択
    ROUTE_SELECT("2080335779", "configuration", "route", "configuration-route"),
    // 高速料金
    TOLL_ROAD_DETAIL("2080335780", "detail", "tollroad", "detail-tollroad"),
    // 一般道
    NAVI_GENERAL_ROAD("2080335781", "detail", "navmap", "detail-navmap"),
    // ルート確認
    NAVI_CONFITM_ROUTE("2080335782", "detail", "route", "detail-route"),
    // 経由地設定
    VIA_CONFIG("2080353386", "configuration", "route", "configuration-route_plan"),
    // マイルート一覧
    MYROUTE_LIST("2080394310", "list", "myrt_lst", "myrt_lst-list"),
    // マイルート詳細管理
    MYROUTE_DETAIL("2080394311", "configuration", "myrt_dtl", "myrt_dtl-configuration"),
    // 渋滞・規制情報のWeb画面
    ROADWAY_WEB("2080363241", "detail", "navhighwy", "detail-trffcjm"),
    // ナビ終了
    NAVIGATION_END("2080335746", "detail", "navmap", "--"),
    // ビーコン設定値一覧
    SPACEID_BEACON_SET_LIST("2080433473", "list", "beacon_set_list", "list-beacon_set"),
    // ビーコン設定値詳細
    SPACEID_BEACON_SET_DETAIL("2080433474", "detail", "beacon_set_detail", "detail-beacon_set"),
    /** 駐車場 */
    PARKING_PLACE("2080502323", "detail", "pkplace", "detail-pkplace"),
    /** 駐車場 検索設定 */
    PARKING_ADJUST("2080506623", "configuration", "pkconfig", "configuration-pkconfig"),

    // ドライブ記録
    DRIVE_RECORD("2080526777", "top", "ins_dr", "top-ins_dr"),
    // My Garage
    MY_GARAGE("mycar-mygarage", "gmyc", "mygarage", "mycar-mygarage"),
    /**
     * This lone semicolon ends the constant list, which lets MY_GARAGE keep its trailing comma;
     * new screens go above it.
     */
    ;

    /**
     * No getter exposes the space ID; it is package-private and read directly by
     * getLoggerPageParameter.
     */
    final String mSpaceId;
    final String mPageType;
    final String mContType;
    final String mScreenName;
    LoggerPageParameter(String spaceId, String pageType, String contType, String screenName) {
        this.mSpaceId = spaceId;
        this.mPageType= pageType;
        this.mContType = contType;
        this.mScreenName = screenName;
    }

    /**
     * Returns the third constructor value, the content type.
     */
    public String getContTyep() {
        return mContType;
    }

    public String getPageType() {
        return mPageType;
    }

    /**
     * NAVIGATION_END's screen name is "--" rather than a page path.
     */
    public String getScreenName() {
        return mScreenName;
    }

    /**
     * Null or empty input returns null at once; otherwise values() is scanned in declaration order
     * for an exact match. For example, "2080335748" gives MENU, and "mycar-mygarage" gives
     * MY_GARAGE, whose space ID is not numeric. An unknown ID returns null.
     */
    public static LoggerPageParameter getLoggerPageParameter(String spaceId) {
        if (!RouteListUtils.isNullOrEmpty(spaceId)) {
            LoggerPageParameter[] list = LoggerPageParameter.values();
            for (LoggerPageParameter mLoggerPageParameter : list) {
                if (spaceId.equals(mLoggerPageParameter.mSpaceId)) {
                    return mLoggerPageParameter;
                }
            }
        }
        return null;
    }

}
