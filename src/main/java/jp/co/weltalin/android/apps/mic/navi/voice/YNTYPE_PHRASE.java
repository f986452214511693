/*
 * Names each voice guidance phrase and sorts the phrases into groups through boolean predicates.
 * Each predicate is a switch over this constant that returns true for a fixed set and false for
 * everything else. The groups overlap: the seven intersection, highway and gate notices of
 * isNaviPhrase are also accepted by isUtterancePhrase and isContinuousPhrase, and the gate and
 * highway entry/exit groups fall inside that set. Speed-limit, speed-over, reroute, string, none,
 * count and voice-code constants belong to no group. Three constants follow PHRASE_NUM, so its
 * ordinal is not the total number of constants.
 */
package jp.co.weltalin.android.apps.mic.navi.voice;

/**
 * 音声合成フレーズ.
 */
public enum YNTYPE_PHRASE {
	
	/** 交差点通知. */
	PHRASE_NOTIFY_INTERSECTION,
	/** 交差点通知(高速分岐・合流検出時). */
	PHRASE_NOTIFY_INTERSECTION_HIGHWAY,
	/** 入口通知. */
	PHRASE_NOTIFY_ENTER_HIGHWAY,
	/** 入口通知(ＥＴＣ限定). */
	PHRASE_NOTIFY_ENTER_HIGHWAY_ETC_ONLY,
	/** 出口通知. */
	PHRASE_NOTIFY_EXIT_HIGHWAY,
	/** 本線出入口通知. */
	PHRASE_NOTIFY_GATE_MAIN,
	/** ＩＣ出入口通知. */
	PHRASE_NOTIFY_GATE_IC,
	/** 交差点分岐通知「まもなく左です」（一般道路） */
	PHRASE_NOTIFY_JUNCTION_LEFT,
	/** 交差点分岐通知「まもなく右です」（一般道路） */
	PHRASE_NOTIFY_JUNCTION_RIGHT,
	/** 交差点本線分岐通知「まもなく左本線です」（一般道路） */
	PHRASE_NOTIFY_JUNCTION_MAIN_LEFT,
	/** 交差点本線分岐通知「まもなく右本線です」（一般道路） */
	PHRASE_NOTIFY_JUNCTION_MAIN_RIGHT,
	/** 専用車線案内（左）「まもなく左側専用レーンです」（一般道路） */
	PHRASE_NOTIFY_EXCLSV_LANE_LEFT,
	/** 専用車線案内（右）「まもなく右側専用レーンです」（一般道路） */
	PHRASE_NOTIFY_EXCLSV_LANE_RIGHT,
	/** 専用車線案内（両方）「まもなく左側と右側専用レーンです」（一般道路） */
	PHRASE_NOTIFY_EXCLSV_LANE_BOTH,
	/** 交差点での直進制限案内「まもなく左に進みます」「まもなく直進できません」（一般道路） */
	PHRASE_NOTIFY_NOT_STRAIGHT,
	/** 経由地接近通知. */
	PHRASE_NOTIFY_AROUND_VIA_POINT,
	/** 経由地到着通知. */
	PHRASE_NOTIFY_TRANSITPOINT,
	/** 目的地接近通知. */
	PHRASE_NOTIFY_AROUND_GOAL,
	/** 目的地到着通知. */
	PHRASE_NOTIFY_GOAL,
	/** ナビ案内開始（高速あり） */
	PHRASE_NAVIGATIONSTART,
	/** ナビ案内開始（ＥＴＣ限定） */
	PHRASE_NAVIGATIONSTART_ETC_ONLY,
	/** リルート. */
	PHRASE_REROUTE,
	/** 最適ルートリルート. */
	PHRASE_OPTIMUM_REROUTE,
	/** 渋滞案内情報：情報のみ. */
	PHRASE_TRAFFICINFO_JAM_DISTANCE,
	/** 渋滞案内情報：情報＋通行止め. */
	PHRASE_TRAFFICINFO_RESTRICTION,
	/** ORBISポイント(KMではＯＲＢＩＳ以外も含む)通知. */
	PHRASE_NOTIFY_ORBIS_POINT,
	/** ORBISポイントまもなく通知. */
	PHRASE_NOTIFY_ORBIS_POINT_NEAR,
	/** ORBISポイント到着通知. */
	PHRASE_NOTIFY_ORBIS_POINT_JUST,
	/** ゾーン３０接近時通知. */
	PHRASE_NOTIFY_ZONE30_IN,
	/** ゾーン３０出口通知. */
	PHRASE_NOTIFY_ZONE30_OUT,
	/** 一時停止地点通知. */
	PHRASE_NOTIFY_STOP_POINT,
	/** 速度制限放送. */
	PHRASE_NOTIFY_LIMIT_SPEED,
	/** 超過速度放送. */
	PHRASE_NOTIFY_SPEED_OVER,	
	/** 踏切通知. */
	PHRASE_NOTIFY_RAILWAY,
	/** トンネル案内「まもなくトンネルです」. */
	PHRASE_NOTIFY_TUNNEL_INTERSECTION_STRAIGHT,
	/** トンネル案内「次の左／右です」「まもなく左／右です」「まもなくトンネル内合流です」. */
	PHRASE_NOTIFY_TUNNEL_INTERSECTION,
	/** トンネル案内「まもなく出口です」. */
	PHRASE_NOTIFY_TUNNEL_EXIT,
	/** トンネル案内「まもなくトンネル内合流です」. */
	PHRASE_NOTIFY_TUNNEL_INTERSECTION_NEAR_TUNNELEXIT,
	/** まもなく出口です 出口付近で左右方向案内をせず、合流案内を行う場合 **/
	PHRASE_NOTIFY_TUNNEL_EXIT_NEAR_TUNNELEXIT,
	/** ROADGUIDEポイント（道路情報ポイント）通知 **/
	PHRASE_NOTIFY_ROADGUIDE_ORBIS_POINT,
	/** ROADGUIDEポイント（道路情報ポイント）接近通知 **/
	PHRASE_NOTIFY_ROADGUIDE_ORBIS_POINT_NEAR,
	/** ROADGUIDEポイント（道路情報ポイント）到達通知 **/
	PHRASE_NOTIFY_ROADGUIDE_ORBIS_POINT_JUST,
	/** 個別指定の文字列. */
	PHRASE_STRING,
	/** 未定義. */
	PHRASE_NONE,
	/** フレーズ数. */
	PHRASE_NUM,
	/** ナビ放送フレーズ. */
	PHRASE_VOICECODE_NAVI,
	/** 共通案内フレーズ. */
	PHRASE_VOICECODE_COMMONINFO,
	/** 固有案内フレーズ. */
	PHRASE_VOICECODE_USERINFO;

	 /**
	  * True for the seven intersection, highway entry/exit and gate notices. isUtterancePhrase and
	  * isContinuousPhrase each list this whole set on their own, so adding a constant here alone
	  * leaves those two unchanged.
	  */
	 public final boolean isNaviPhrase() {
         switch (this) {
         case PHRASE_NOTIFY_INTERSECTION:
         case PHRASE_NOTIFY_INTERSECTION_HIGHWAY:
         case PHRASE_NOTIFY_ENTER_HIGHWAY:
         case PHRASE_NOTIFY_ENTER_HIGHWAY_ETC_ONLY:
         case PHRASE_NOTIFY_EXIT_HIGHWAY:
         case PHRASE_NOTIFY_GATE_MAIN:
         case PHRASE_NOTIFY_GATE_IC:
                 return true;
         default:
                 return false;
         }
	 }

	 /**
	  * Accepts the same seven constants as isNaviPhrase plus the two traffic-information phrases,
	  * so it is true exactly when isNaviPhrase or isTrafficPhrase is true.
	  */
	 public final boolean isUtterancePhrase() {
         switch (this) {
         case PHRASE_NOTIFY_INTERSECTION:
         case PHRASE_NOTIFY_INTERSECTION_HIGHWAY:
         case PHRASE_NOTIFY_ENTER_HIGHWAY:
         case PHRASE_NOTIFY_ENTER_HIGHWAY_ETC_ONLY:
         case PHRASE_NOTIFY_EXIT_HIGHWAY:
         case PHRASE_NOTIFY_GATE_MAIN:
         case PHRASE_NOTIFY_GATE_IC:
         case PHRASE_TRAFFICINFO_JAM_DISTANCE:
         case PHRASE_TRAFFICINFO_RESTRICTION:
                 return true;
         default:
                 return false;
         }
	 }

	 /**
	  * Covers the approach notices for a via point and for the goal. The arrival notices
	  * TRANSITPOINT and GOAL return false here and are grouped by isContinuousPhrase instead.
	  */
	 public final boolean isAroundPhrase() {
         switch (this) {
         case PHRASE_NOTIFY_AROUND_VIA_POINT:
         case PHRASE_NOTIFY_AROUND_GOAL:
                 return true;
         default:
                 return false;
         }
	 }

	 /**
	  * Accepts only the main-line and IC gate notices. This is a subset of isNaviPhrase, so a true
	  * result here implies isNaviPhrase is also true.
	  */
	 public final boolean isGatePhrase() {
         switch (this) {
         case PHRASE_NOTIFY_GATE_MAIN:
         case PHRASE_NOTIFY_GATE_IC:
                 return true;
         default:
                 return false;
         }
	 }

	 /**
	  * Groups the general-road junction, exclusive-lane and no-straight notices. None of these
	  * eight constants is accepted by any other predicate in this enum.
	  */
	 public final boolean isCuttingPhrase() {
         switch (this) {
         case PHRASE_NOTIFY_JUNCTION_LEFT:
         case PHRASE_NOTIFY_JUNCTION_RIGHT:
         case PHRASE_NOTIFY_JUNCTION_MAIN_LEFT:
         case PHRASE_NOTIFY_JUNCTION_MAIN_RIGHT:
         case PHRASE_NOTIFY_EXCLSV_LANE_LEFT:
         case PHRASE_NOTIFY_EXCLSV_LANE_RIGHT:
         case PHRASE_NOTIFY_EXCLSV_LANE_BOTH:
         case PHRASE_NOTIFY_NOT_STRAIGHT:
                 return true;
         default:
                 return false;
         }
	 }

	 /**
	  * Accepts the isNaviPhrase set plus the via-point and goal arrival notices, but not the
	  * approach notices of isAroundPhrase. The case order differs from isNaviPhrase but does not
	  * change the result.
	  */
	 public final boolean isContinuousPhrase() {

         switch (this) {
         case PHRASE_NOTIFY_INTERSECTION:
         case PHRASE_NOTIFY_INTERSECTION_HIGHWAY:
         case PHRASE_NOTIFY_ENTER_HIGHWAY_ETC_ONLY:
         case PHRASE_NOTIFY_ENTER_HIGHWAY:
         case PHRASE_NOTIFY_EXIT_HIGHWAY:
         case PHRASE_NOTIFY_GATE_MAIN:
         case PHRASE_NOTIFY_GATE_IC:
         case PHRASE_NOTIFY_TRANSITPOINT:
         case PHRASE_NOTIFY_GOAL:
                 return true;
         default:
                 return false;
         }
	 }

	 /**
	  * Accepts the pause-point and railway crossing notices; both return false from every other
	  * predicate.
	  */
	 public final boolean isStopOrRailCrossingPhrase() {
         switch (this) {
         case PHRASE_NOTIFY_STOP_POINT:
         case PHRASE_NOTIFY_RAILWAY:
                 return true;
         default:
                 return false;
         }
	 }

	 /**
	  * True for the zone 30 in and out notices and false for every other constant.
	  */
	 public final boolean isZone30Phrase() {
         switch (this) {
         case PHRASE_NOTIFY_ZONE30_IN:
         case PHRASE_NOTIFY_ZONE30_OUT:
                 return true;
         default:
                 return false;
         }
	 }


	 /**
	  * Matches only the three ORBIS constants. The ROADGUIDE ORBIS constants are kept separate and
	  * are answered by isRoadGuideOrbisPhrase.
	  */
	 public final boolean isOrbisPhrase() {
	         switch (this) {
	         case PHRASE_NOTIFY_ORBIS_POINT:
	         case PHRASE_NOTIFY_ORBIS_POINT_NEAR:
	         case PHRASE_NOTIFY_ORBIS_POINT_JUST:
	                 return true;
	         default:
	                 return false;
	         }
	}

	 /**
	  * Accepts both navigation start phrases, the plain one and the ETC-only variant; no other
	  * predicate accepts them.
	  */
	 public final boolean isNaviStartPhrase() {
	         switch (this) {
	         case PHRASE_NAVIGATIONSTART:
	         case PHRASE_NAVIGATIONSTART_ETC_ONLY:
	                 return true;
	         default:
	                 return false;
	         }
	}
	 /**
	  * Accepts the highway entry, ETC-only entry and exit notices, a subset of isNaviPhrase; the
	  * gate notices are not included.
	  */
	 public final boolean isHighwayEnterOrExitPhrase() {
	         switch (this) {
	         case PHRASE_NOTIFY_ENTER_HIGHWAY:
	         case PHRASE_NOTIFY_ENTER_HIGHWAY_ETC_ONLY:
	         case PHRASE_NOTIFY_EXIT_HIGHWAY:
	                 return true;
	         default:
	                 return false;
	         }
	}

	 /**
	  * Accepts the jam-distance and restriction traffic phrases. These two are also accepted by
	  * isUtterancePhrase but not by isNaviPhrase.
	  */
	 public final boolean isTrafficPhrase() {
	         switch (this) {
	         case PHRASE_TRAFFICINFO_JAM_DISTANCE:
	         case PHRASE_TRAFFICINFO_RESTRICTION:
	                 return true;
	         default:
	                 return false;
	         }
	}

	 /**
	  * Accepts only the three ROADGUIDE point notices. They share no constant with the
	  * isOrbisPhrase set, even though both names contain ORBIS.
	  */
	 public final boolean isRoadGuideOrbisPhrase() {
	         switch (this) {
	         case PHRASE_NOTIFY_ROADGUIDE_ORBIS_POINT:
	         case PHRASE_NOTIFY_ROADGUIDE_ORBIS_POINT_NEAR:
	         case PHRASE_NOTIFY_ROADGUIDE_ORBIS_POINT_JUST:
	                 return true;
	         default:
	                 return false;
	         }
	}

	 /**
	  * Accepts all five tunnel notices, including the two near-tunnel-exit variants; none of them
	  * is accepted by any other predicate.
	  */
	 public final boolean isTunnelPhrase() {
	         switch (this) {
	         case PHRASE_NOTIFY_TUNNEL_INTERSECTION_STRAIGHT:
	         case PHRASE_NOTIFY_TUNNEL_INTERSECTION:
	         case PHRASE_NOTIFY_TUNNEL_EXIT:
	         case PHRASE_NOTIFY_TUNNEL_INTERSECTION_NEAR_TUNNELEXIT:
	         case PHRASE_NOTIFY_TUNNEL_EXIT_NEAR_TUNNELEXIT:
	                 return true;
	         default:
	                 return false;
	         }
	}
}
