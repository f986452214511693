package jp.co.weltalin.android.apps.mic.navi.naviwrapper;
import android.content.Context;
import android.content.IntentFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import app.log.AppLog;
import app.navi.bridge.GeoBox;
import app.navi.bridge.JamSegment;
import jp.co.garmeno.pagidctrl.PAGuidanceEngine;
import jp.co.garmeno.pagidctrl.PAGuidanceInfo;
import jp.co.garmeno.pagidctrl.PARouteCalcConnection;
import jp.co.garmeno.pagidctrl.PARouteInfo;
import jp.co.garmeno.pagidctrl.PARoutePoint;
import jp.co.garmeno.pagidctrl.PARteTrfConfig;
import jp.co.garmeno.pagidctrl.struct.PAGID_GUIDEINFO_REGINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_RTECALC_REQUEST;
import jp.co.garmeno.palocctrl.PAMapMatching;
import jp.co.garmeno.patrfsrvr.PATrafficConnection;
import jp.co.garmeno.patrfsrvr.PATrafficConnectionListener;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_PHRASE;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_ROAD;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_TRAFFICINFO;
import jp.co.weltalin.android.navi.wrapper.R;
import navi.voice.GuidanceSpeaker;
import navi.voice.SpeechListener;
import navi.voice.VoiceGuidanceInfo;
import route.etcgate.EtcOnlyGate;

/**
 * Joins the PA map-matching, guidance, route-calc and traffic components with speech output. One
 * instance is kept in a static field.
 */
public final class YNNaviWrapper implements PAGuidanceEngine.PAGuidanceEngineListener,
        PAMapMatching.PAMapMatchingListener, PARouteCalcConnection.PARouteCalcConnectionListener,
        PATrafficConnectionListener, SpeechListener {
    private static YNNaviWrapper instance;
    private InitializedListener mInitializedListener;
    private Context mContext = null;
    private NaviWrapperListener mListener = null;

    private PAMapMatching mPAMapMatching = null;
    private PAGuidanceEngine mPAGuidanceEngine = null;
    private PARouteCalcConnection mPARouteCalcConnection = null;
    private GuidanceSpeaker mSpeechViaCruiseAgent = null;
    private PATrafficConnection mPATrafficConnection = null;
    private EtcOnlyGate mEtcOnlyGate = null;

    private boolean mInitialized = false;
    /**
     * Road guidance and route guidance exclude each other; see startRoadGuide.
     */
    private YNGuidanceStatus mCurrentGuidanceStatus = YNGuidanceStatus.RoadGuide_OFF;
    private int mPrevIndexForward = 0;

    private GeoBox prevLocation = null;

    private boolean mEnableHighwayGuidance = false;
    private RouteConfig mCurrentPlan = null;
    private boolean mUpdateMLFlag = false;
    private PARouteInfo mPaRouteInfo = null;
    private RouteData mRouteData = null;
    private boolean mNeedSomeGuide = false;
    private boolean mNeedMapMatchingNext = false;

    /**
     * -1 means no previous link index; resetGuidanceState sets it back to this.
     */
    private int mPrevLinkIndex = -1;

    private YNTYPE_PHRASE mPrevPhrase = null;

    private JamInfo JAMINFO = null;

    private RegulationInfo REGULATIONINFO = null;

    private boolean mTrfFlag = false;
    private boolean mAltDownload = false;

    private String mAltID = "";

    private Zone30State mZone30State = Zone30State.Zone30_NONE;

    private ArrayList<Coordinate2> mMapMatchingCorrectRouteList = null;
    private Coordinate2 mMapMatchingCorrectLocation = null;
    private int mDefaultRouteGuideLevel = 1;
    private boolean mRegulationLinkFilter = true;
    private boolean mApproxRoute = true;
    private int mRegulationRoadType = 2;
    private boolean mOnthefarnessway = false;

    private int mTargetIndex = 0;

    private IntentFilter mIntentFilter = null;

    /**
     * Keyed by the id the speech engine returns from onDistance.
     */
    private final HashMap<Long, NaviEvent> mEventMap = new HashMap<>();
    private File mFile = null;
    private boolean KVLDEBUG = false;

    private int mSimulOffsetDistance = 14;
    private ScheduledFuture<?> mGuideTask = null;
    private ScheduledExecutorService mScheduleService = null;
    private SimulationTask mSimulationTask = null;
    private GeoBox mSimulOffset = null;

    public interface InitializedListener {
        void onInitialized();
    }

    public static class RegulationInfo implements Cloneable {
        public int distance = 0;
        public int endIndex = 0;
        public double regStartLatitude = 999999.0;
        public double regStartLongitude = 999999.0;
        public double regEndLatitude = 999999.0;
        public double regEndLongitude = 999999.0;
        public int regCode = -1;
        public int regDetailCode = -1;
        public int causeCode = -1;
        public int causeDetailCode = -1;

        public int lastDetail = -1;

        public ExtraInfo startPoint = null;
        public ExtraInfo endPoint = null;

        @Override
        public Object clone() {
            Object obj = null;
            try {
                obj = super.clone();
            } catch (CloneNotSupportedException ignored) {
            }
            return obj;
        }
    }

    public static class RouteDistanceInfo {
        public int destinationDistance = 0;
        public int passNum = 0;
        public int[] passDistance = null;
    }

    public static class RouteTimeInfo {
        public int destinationTime = 0;
        public int passNum = 0;
        public int[] passTime = null;
    }

    public static class RouteData {
        public List<JamSegment> jamList;
        public int etcToll = 0;
        public int distance = 0;
        public int totalTime = 0;
        public int jamDistance = 0;
        public int endIndex = -1;
        public int isHighway = -1;
        public boolean guidePoints = false;
        public List<RoutePoint> segments = null;
        public List<GuidePoint> points = null;
        public String routeName = "";
        public List<RouteSection> sections = null;
    }

    public static class RouteConfig implements Cloneable {
        public Coordinate2 origin = null;
        public Coordinate2 destination = null;
        public Coordinate2[] jamPoints = null;
        public boolean useSmartIc = false;
        public int jamEnable = 0;
        public int priority = 0;
        public int jamEnable2 = 0;
        public int calcType = 1;
        public int carType = 8389631;
        public boolean enabled = true;
        public int guidanceLevel = 1;
        public String conditionString = "";
        public int timeKind = 0;
        public long timestamp = 0;
        public int accuracy = 2;
        public int avoidFlags = 0;
        public String errorMessage = "";

        @Override
        public Object clone() {
            Object obj = null;
            try {
                obj = super.clone();
            } catch (CloneNotSupportedException ignored) {
            }
            return obj;
        }
    }

    public static class Coordinate2 {
        /**
         * New coordinates start at 999999.0 for latitude and longitude; rerouteCurrent resets the
         * origin to these same values.
         */
        public double latitude = 999999.0;
        public double longitude = 999999.0;
        public int attitude = 0;
        public int attitudeFlags = 0;
        public double distance = 0.0;
    }

    private int getRemainingDistance(PARouteInfo route, PAGuidanceInfo guide) {
        // Returns -1 when data is missing or the total is 0. For example, a total of 12000 and a
        // destinationDistance of 4500 give 7500.
        if (route == null || guide == null || guide.travelDistance == null
                || route.totalDistance == 0) {
            return -1;
        }
        return route.totalDistance - guide.travelDistance.destinationDistance;
    }

    private RouteDistanceInfo toTravelDistanceInfo(PAGuidanceInfo.PAGID_TRAVEL_DISTANCE data) {
        if (data == null) {
            return null;
        }
        RouteDistanceInfo distInfo = new RouteDistanceInfo();
        distInfo.passNum = data.passNum;
        distInfo.destinationDistance = data.destinationDistance;
        // The array reference is shared, not copied, so later changes to the source array show up
        // here.
        distInfo.passDistance = data.passDistance;
        return distInfo;
    }

    private void resetGuidanceState() {
        // Clears per-guidance caches only; guidance status, current plan and route data are kept.
        mNeedSomeGuide = false;
        mNeedMapMatchingNext = false;
        mPrevLinkIndex = -1;
        mPrevPhrase = null;
        mPrevIndexForward = 0;
        REGULATIONINFO = null;
        JAMINFO = null;
    }

    private boolean startRoadGuide() {
        // Road guidance never replaces an active route guidance; false is returned and the status
        // is kept. If it is already on, true is returned without restarting.
        if (mCurrentGuidanceStatus == YNGuidanceStatus.RouteGuide) {
            return false;
        }

        if (mCurrentGuidanceStatus == YNGuidanceStatus.RoadGuide_ON) {
            return true;
        }
        boolean res = false;
        if (mPAMapMatching != null) {
            // The map-matching route is cleared before the engine starts without route info. The
            // event mode is set only after a successful start. With no engine, false is returned
            // and the status is unchanged.
            mPAMapMatching.setRouteData(null);
        }
        if (mPAGuidanceEngine != null) {
            res = mPAGuidanceEngine.startWithRouteInfo(null);
            if (res) {
                mCurrentGuidanceStatus = YNGuidanceStatus.RoadGuide_ON;
                mPAGuidanceEngine.setGuideEventMode(2);
            } else {
                mCurrentGuidanceStatus = YNGuidanceStatus.RoadGuide_OFF;
            }
        }
        return res;
    }

    private boolean requestTrafficDownload(double latitude, double longitude) {
        // True means the download was requested, not that it finished.
        if (!mTrfFlag || mPATrafficConnection == null) {
            return false;
        }
        mPATrafficConnection.setLocation(latitude, longitude);
        mPATrafficConnection.download();
        return true;
    }

    private RouteTimeInfo toTravelTimeInfo(PAGuidanceInfo.PAGID_TRAVEL_TIME data) {
        if (data == null) {
            return null;
        }
        RouteTimeInfo timeInfo = new RouteTimeInfo();
        timeInfo.passNum = data.passNum;
        timeInfo.destinationTime = data.destinationTime;
        // The array reference is shared, not copied, as in toTravelDistanceInfo.
        timeInfo.passTime = data.passTime;
        return timeInfo;
    }

    private void initScheduler() {
        // A single-thread executor runs scheduled simulation steps one at a time, in order.
        mSimulationTask = new SimulationTask();
        mScheduleService = Executors.newSingleThreadScheduledExecutor();
    }

    private boolean rerouteCurrent() {
        RouteConfig prev = mCurrentPlan;
        if (prev == null) {
            return false;
        }
        // clone() is shallow, so origin, destination and jamPoints refer to the same objects as in
        // mCurrentPlan.
        RouteConfig route = (RouteConfig) prev.clone();
        if (route == null) {
            return false;
        }
        route.guidanceLevel = mDefaultRouteGuideLevel;
        if (route.origin == null) {
            route.origin = new Coordinate2();
        }
        // The origin is reset to the values a new Coordinate2 starts with, and the guidance level
        // to the default, before the route is started again.
        route.origin.latitude = 999999.0;
        route.origin.longitude = 999999.0;
        route.origin.attitude = 0;
        return startRouteWithConfig(route);
    }

    private void startRouteCalc(RouteConfig plan, PAGID_RTECALC_REQUEST request) {
        // Conditions go into the request before logging, so the log shows the request as sent.
        // Routing params are applied before the start call. Requires a non-null plan and route
        // calc connection.
        applyConditions(plan.conditionString, request);
        logRouteRequest(request);
        NamePair routingParams = buildRoutingParams(plan.avoidFlags);
        applyRouteRequestUrl(routingParams);
        boolean ok = mPARouteCalcConnection.startWithRequest(request);
        // Set whether or not the request was accepted. On failure the plan, highway flag, update
        // flag and target index are cleared, but this flag stays set.
        mOnthefarnessway = true;
        // The target index advances only for a fresh multiple-route request, not for an update.
        // For example, two fresh multi-route calls take it from 0 to 2, and a failure then puts it
        // back to 0.
        if (!mUpdateMLFlag && request.useMultipleRoute == 1) {
            mTargetIndex += 1;
        }
        if (!ok) {
            mCurrentPlan = null;
            mEnableHighwayGuidance = false;
            mUpdateMLFlag = false;
            mTargetIndex = 0;
        }
    }

    private boolean initialize(Context context, NaviWrapperListener listener) {
        // A second call returns true at once and ignores the new context and listener.
        // mInitialized is set only on success, so the native libraries are loaded again on every
        // call until then, even when context or listener is null.
        if (mInitialized) {
            return true;
        }
        System.loadLibrary("pamapsrvr");
        System.loadLibrary("pamapctrl");
        System.loadLibrary("palocctrl");
        System.loadLibrary("pagidctrl");
        System.loadLibrary("paprobe");
        System.loadLibrary("pasrhsrvr");
        System.loadLibrary("patrfsrvr");
        if (context == null) {
            return false;
        }
        if (listener == null) {
            return false;
        }

        mContext = context;
        mListener = listener;

        if (mPAMapMatching == null) {
            mPAMapMatching = new PAMapMatching(mContext);
        }
        if (mPAGuidanceEngine == null) {
            mPAGuidanceEngine = new PAGuidanceEngine(mContext);
        }
        // The guidance engine and route calc connection report back to this object; map matching
        // and traffic are not hooked up here.
        mPAGuidanceEngine.listener_ = this;
        if (mPARouteCalcConnection == null) {
            mPARouteCalcConnection = new PARouteCalcConnection(mContext);
        }
        mPARouteCalcConnection.listener_ = this;
        if (mPAMapMatching != null && mPAGuidanceEngine != null && mPARouteCalcConnection != null) {
            mPaRouteInfo = new PARouteInfo();
            mRouteData = new RouteData();
            mMapMatchingCorrectRouteList = new ArrayList<>();
            prevLocation = new GeoBox();
            mSimulOffset = new GeoBox();
            mMapMatchingCorrectLocation = new Coordinate2();
            mPAGuidanceEngine.setHWInstitutionGuidanceEnable(9);
            registerMapVerReceiver();
            mEtcOnlyGate = new EtcOnlyGate(mContext.getResources().getString(R.string.a), Arrays.asList(mContext.getResources().getStringArray(R.array.a)));
            // Marked initialized before access ids are set, so a failure in setAccessIds does not
            // change the result, and the listener is told either way.
            mInitialized = true;

            setAccessIds();
            if (mInitializedListener != null) {
                mInitializedListener.onInitialized();
            }
            return mInitialized;
        }
        return false;
    }

    private void setAccessIds() {
        // If the user id or maker id is null, neither component gets an access id. setAccessID
        // failures are only logged.
        String userID = getUserID();
        if (userID == null) {
            AppLog.printInfo("setAccessID_common", "getUserID:ユーザーID取得失敗");
            return;
        }
        AppLog.printInfo("sokou", "UserID:" + userID);
        String makerID = getMakerID();
        if (makerID == null) {
            AppLog.printInfo("setAccessID_common", "getMakerID：メーカーID取得失敗");
            return;
        }
        if (mPAMapMatching != null && !mPAMapMatching.setAccessID(userID, makerID, "")) {
            AppLog.printInfo("setAccessID_common", "setAccessID_common：m_mapMatching.setAccessID失敗");
        }
        if (mPAGuidanceEngine != null && !mPAGuidanceEngine.setAccessID(userID, makerID, "")) {
            AppLog.printInfo("setAccessID_common", "setAccessID_common：m_guidanceEngine.setAccessID失敗");
        }
    }

    private YNTYPE_TRAFFICINFO trafficInfoFromCause(int causeCode, int causeDetailCode) {
        YNTYPE_TRAFFICINFO trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_UNKNOWN;
        // Cause numbering here is not the one used by trafficInfoFromLegacyCause; code 1 is a
        // disaster warning here but an accident there. Code 0 defers to the detail code, and
        // unlisted codes give UNKNOWN.
        switch (causeCode) {
            case 0:
                trafficInfo = toTrafficInfo(causeDetailCode);
                break;
            case 1:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_DISATERWARNING;
                break;
            case 2:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_FIRE;
                break;
            case 3:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_ACCIDENT;
                break;
            case 4:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_TROUBLE_CAR;
                break;
            case 5:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_TROUBLE_OBSTACLE;
                break;
            case 6:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_WORK;
                break;
            case 7:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_CONSTRUCTION;
                break;
            case 8:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_JTIS_EVENT;
                break;
        }
        return trafficInfo;
    }

    private boolean updateTrafficInfo() {
        if (mPaRouteInfo == null) {
            return false;
        }

        // A running download is stopped before the next one starts. mAltDownload records only
        // whether the latest start succeeded.
        if (mAltDownload) {
            stopTrafficDownload();
        }

        PARteTrfConfig trafficConfig = createTrafficConfig(mPaRouteInfo);
        boolean result = startTrafficDownload(trafficConfig);
        mAltDownload = result;
        return result;
    }

    private YNTYPE_TRAFFICINFO trafficInfoFromLegacyCause(int causeCode) {
        YNTYPE_TRAFFICINFO trafficInfo;
        // Used for regSource 0; unlisted codes give UNKNOWN.
        switch (causeCode) {
            case 1:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_ACCIDENT;
                break;
            case 2:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_FIRE;
                break;
            case 3:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_TROUBLE_CAR;
                break;
            case 4:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_TROUBLE_ROADOBSTACLE;
                break;
            case 5:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_CONSTRUCTION;
                break;
            case 6:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_WORK;
                break;
            case 7:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_VICS_EVENT;
                break;
            case 8:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_WEATHER;
                break;
            case 9:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_DISATER;
                break;
            case 10:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_EARTHQUAKE;
                break;
            default:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_UNKNOWN;
        }
        return trafficInfo;
    }

    private void fillRegulationPoint(PARoutePoint routePoint, int distance, boolean cond, VoiceGuidanceInfo point) {
        // Does nothing when routePoint is null; point must be non-null. cond selects highway or
        // common road.
        if (routePoint == null) {
            return;
        }
        point.road = cond ? YNTYPE_ROAD.ROAD_HIGHWAY : YNTYPE_ROAD.ROAD_COMMON;
        point.distance = distance;
        point.direction = toDirection(routePoint.directionType);
        point.name = routePoint.crossName;
        point.nextName = routePoint.crossKana;
        point.exitName = routePoint.routeName;
        point.landmark = routePoint.routeKana;
        point.extra = routePoint.destinationName;
        point.sound = routePoint.destinationKana;
    }

    private boolean startTrafficDownload(PARteTrfConfig config) {
        if (mPARouteCalcConnection == null || config == null) {
            return false;
        }
        return mPARouteCalcConnection.startTrfDownload(config);
    }

    private VoiceGuidanceInfo toRegulationInfo(PAGID_GUIDEINFO_REGINFO reginfo) {
        YNTYPE_TRAFFICINFO trafficInfo;
        if (reginfo == null) {
            return null;
        }

        int regSource = reginfo.regSource;
        // regSource 1 and 0 use different code tables; any other source, or a regulation that maps
        // to null (including filtered ones), yields no guidance point.
        if (regSource == 1) {
            trafficInfo = trafficInfoFromRegulation(reginfo.regCode, reginfo.regDetailCode);
        } else if (regSource == 0) {
            trafficInfo = trafficInfoFromCode(reginfo.regCode);
        } else {
            trafficInfo = null;
        }
        if (trafficInfo == null) {
            return null;
        }

        VoiceGuidanceInfo point = new VoiceGuidanceInfo();
        // trafficEnd carries the regulation and trafficStart carries its cause; the cause stays
        // UNKNOWN unless the source is 0 or 1.
        point.trafficEnd = trafficInfo;
        point.trafficStart = YNTYPE_TRAFFICINFO.TRAFFICINFO_UNKNOWN;

        int regSource2 = reginfo.regSource;
        if (regSource2 == 1) {
            point.trafficStart = trafficInfoFromCause(reginfo.causeCode, reginfo.causeDetailCode);
        } else if (regSource2 == 0) {
            point.trafficStart = trafficInfoFromLegacyCause(reginfo.causeCode);
        }
        point.distance = reginfo.distance;
        return point;
    }

    private YNTYPE_TRAFFICINFO trafficInfoFromRegulation(int regulationCode, int detailCode) {
        YNTYPE_TRAFFICINFO trafficInfo = null;
        // For codes 2, 3 and 7 the result depends on the detail code; an unlisted detail gives
        // null, as does an unlisted code.
        switch (regulationCode) {
            case 1:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_STOP;
                break;
            case 2:
                if (detailCode == 1 || detailCode == 2 || detailCode == 11) {
                    trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_STOP_LARGE;
                    break;
                }
                break;
            case 3:
                if (detailCode == 1) {
                    trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_LAMP_ON;
                    break;
                } else if (detailCode == 2) {
                    trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_LAMP_OFF;
                    break;
                }
                break;
            case 4:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_LANE;
                break;
            case 5:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_SPEED;
                break;
            case 6:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_CHAIN;
                break;
            case 7:
                if (detailCode == 1 || detailCode == 2 || detailCode == 4 || detailCode == 5) {
                    trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_ONESIDE;
                    break;
                } else if (detailCode == 11 || detailCode == 12 || detailCode == 13 || detailCode == 14 || detailCode == 15) {
                    trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_TURN;
                    break;
                }
                break;
        }
        // With the filter on, a regulation matched by the filter yields no traffic info
        if (mRegulationLinkFilter && isRoadKindAllowed(regulationCode, detailCode)) {
            return null;
        }
        return trafficInfo;
    }

    private boolean matchesGuidanceRule(RegulationInfo regulationInfo) {
        if (regulationInfo == null) {
            return false;
        }

        // The lastDetail check comes first. Road type 1 looks at regCode only, road type 2 at both
        // codes, and any other value never matches.
        if (!isDetailAllowed(regulationInfo.lastDetail)) {
            return false;
        }

        boolean isMatchedTrafficInfo = false;

        if (mRegulationRoadType == 1) {
            isMatchedTrafficInfo = isTrafficCodeIgnored(regulationInfo.regCode);
        } else if (mRegulationRoadType == 2) {
            isMatchedTrafficInfo = isRoadKindAllowed(regulationInfo.regCode, regulationInfo.regDetailCode);
        }

        return isMatchedTrafficInfo;
    }

    private void setDistanceEvent(final PAGuidanceInfo pAGuidanceInfo) {
        // The phrase is worked out before the engine check, but nothing is stored unless a speech
        // engine is set. Only the synthesis engine returns an id; with any other engine every
        // event goes in under key 0 and replaces the one stored there before.
        int nextPointRoadKindAndLinkType = clearRerouteFlag(pAGuidanceInfo.nextPointCrossType);
        int nextPointDistance = pAGuidanceInfo.nextPointDistance;
        YNTYPE_PHRASE phraseType = getPhrase(nextPointRoadKindAndLinkType, pAGuidanceInfo);
        YN_SOUND_ENGINE_TYPE voiceEngineType = getSoundEngineType();
        if (voiceEngineType == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_NONE) {
            return;
        }
        try {
            long id = 0;
            if (voiceEngineType == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS) {
                id = mSpeechViaCruiseAgent.onDistance(nextPointDistance, pAGuidanceInfo);
            }
            switch (phraseType) {
                case PHRASE_NOTIFY_INTERSECTION:
                case PHRASE_NOTIFY_ENTER_HIGHWAY:
                case PHRASE_NOTIFY_ENTER_HIGHWAY_ETC_ONLY: {
                    // Far thresholds differ by phrase: 3000 m for ordinary intersections, highway
                    // entries and highway exits, 5000 m for highway intersections. For example,
                    // 4000 m before a highway intersection gives DistanceOther, but before an
                    // ordinary intersection it gives DistanceFarGeneral.
                    if (nextPointDistance >= 3000) {
                        mEventMap.put(id, new NaviEvent(YNNaviWrapperEventType.DistanceFarGeneral));
                    } else {
                        mEventMap.put(id, new NaviEvent(YNNaviWrapperEventType.DistanceOther));
                    }
                    break;
                }
                case PHRASE_NOTIFY_INTERSECTION_HIGHWAY: {
                    if (nextPointDistance >= 5000) {
                        mEventMap.put(id, new NaviEvent(YNNaviWrapperEventType.DistanceFarHighway));
                    } else {
                        mEventMap.put(id, new NaviEvent(YNNaviWrapperEventType.DistanceOther));
                    }
                    break;
                }
                case PHRASE_NOTIFY_EXIT_HIGHWAY: {
                    if (nextPointDistance >= 3000) {
                        mEventMap.put(id, new NaviEvent(YNNaviWrapperEventType.DistanceFarHighway));
                    } else {
                        mEventMap.put(id, new NaviEvent(YNNaviWrapperEventType.DistanceOther));
                    }
                    break;
                }
                default: {
                    mEventMap.put(id, new NaviEvent(YNNaviWrapperEventType.DistanceOther));
                    break;
                }
            }
        } catch (Exception e) {
            AppLog.printInfo("ERROR", "PhraseManager.setDistance:Exception");
        }
    }
}
