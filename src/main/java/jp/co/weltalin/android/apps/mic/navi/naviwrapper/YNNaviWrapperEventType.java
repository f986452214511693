package jp.co.weltalin.android.apps.mic.navi.naviwrapper;

/**
 * No constant carries an explicit value. Inserting, removing or reordering constants shifts every
 * later ordinal, which would break any code that relies on ordinal().
 */
public enum YNNaviWrapperEventType {
    //不明
    //シナリオガイド基本フレーズ
    Unknown,
    //フリーフレーズ
    FreePhrase,
    //途中経由地案内
    TransitPointPass,
    //到着済み案内
    Goal,
    //案内開始エリアでのスタートガイド
    NaviStart,
    //分岐点案内
    Juncture,
    //重要な交差点案内
    MainJuncture,
    //走行レーン案内
    Lane,
    //道路規制案内
    Restriction,
    //渋滞・工事・事故等の道路交通情報案内
    Jam,
    //周辺の途中経由地案内
    AroundViaPoint,
    //近くの経由地・目的地案内
    AroundGoal,
    //案内開始以降で、長い距離を直進中の道路種別毎の案内
    DistanceFarGeneral,
    DistanceFarHighway,
    DistanceOther,
    //オービス案内
    OrbisNear,
    OrbisFar,
    OrbisJust,
    //最適化再検索案内
    OptimumReroute,
    //ゾーン30 侵入時案内
    Zone30IN,
    //ゾーン30 脱出時案内
    Zone30OUT,
    //道路案内モードにおける一時停止注意案内(道路案内モード時のみ)
    StopPoint,
    //踏切情報案内(道路案内モード時のみ)
    Railway,
    //規制速度到達案内(道路案内モード時のみ)
    LimitSpeed,
    //オービス案内(道路案内モード時のみ)
    OrbisFar_ROADGUIDE,
    OrbisNear_ROADGUIDE,
    OrbisJust_ROADGUIDE,

    TunnelIn,

    //スマート式VC
    //YNNaviWrapper → YNNaviPlayer
    VoiceCode_Navi,
    //YNWrapper共通インフォ(BasicWrapperInfo) → YNNaviPlayer
    VoiceCode_CommonInfo,
    //ユーザー情報(UserInformation) → YNNaviPlayer
    VoiceCode_UserInfo
}
