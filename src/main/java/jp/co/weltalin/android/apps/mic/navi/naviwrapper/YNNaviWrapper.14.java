package jp.co.weltalin.android.apps.mic.navi.naviwrapper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import route.etcgate.EtcOnlyGate;
import app.navi.bridge.FlagState;
import app.navi.bridge.GeoBox;
import app.navi.bridge.Intersection;
import model.PoiLink;
import model.PoiSection;
import app.navi.bridge.RouteHolder;
import app.navi.bridge.RouteHolderWrapper;
import app.navi.bridge.RoutePoint;
import model.RouteSummary;
import navi.voice.GuidanceSpeaker;
import navi.voice.SpeechListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ScheduledFuture;

import jp.co.garmeno.pagidctrl.PAGuidanceEngine;
import jp.co.garmeno.pagidctrl.PARouteCalcConnection;
import jp.co.garmeno.pagidctrl.struct.PAGID_LOCATION;
import jp.co.garmeno.pagidctrl.struct.PAGID_POI_INFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_SIM_LOCATION;
import jp.co.garmeno.palocctrl.PAMapMatching;
import jp.co.garmeno.palocctrl.struct.MATCHING_INFO;
import jp.co.garmeno.paprobe.PAProbeConnection;
import jp.co.garmeno.patrfsrvr.PATrafficConnection;
import jp.co.garmeno.patrfsrvr.PATrafficConnectionListener;

public final class YNNaviWrapper implements PAGuidanceEngine.PAGuidanceEngineListener, PAMapMatching.PAMapMatchingListener, PARouteCalcConnection.PARouteCalcConnectionListener, PATrafficConnectionListener, SpeechListener {
    private static final DistanceEvent unknownEvent = new DistanceEvent(YNNaviWrapperEventType.Unknown);
    private static YNNaviWrapper instance = null;
    private static int delayMs = 500;
    private Context context = null;
    private NaviWrapperListener callback = null;
    private PAMapMatching mapMatching = null;
    private PAGuidanceEngine guidanceEngine = null;
    private PARouteCalcConnection routeCalc = null;
    private GuidanceSpeaker voiceEngine = null;
    private PAProbeConnection probeConnection = null;
    private PATrafficConnection trafficConnection = null;
    private EtcOnlyGate etcOnlyGate = null;
    private YNGuidanceStatus guidanceStatus = YNGuidanceStatus.RoadGuide_OFF;
    private boolean guidanceActive = false;
    private int tollWayType = 0;
    private final MATCHING_INFO matchingInfo = new MATCHING_INFO();
    private final GeoBox currentLocation = new GeoBox();
    private YNMatchingStatus matchingStatus = YNMatchingStatus.OffRoad;
    private Timer timer = null;
    private boolean navigating = false;
    private boolean isRunning = false;
    private String currentRouteId = "";
    private boolean soundEnabled = false;
    private YN_SOUND_ENGINE_TYPE soundEngineType = YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_NONE;
    private boolean guidanceEnabled = true;
    private boolean debugMode = false;
    private boolean arrived = false;
    private boolean bicycleModeEnabled = false;
    private boolean isGuidanceSuspended = false;
    private RouteSection cachedRoute = null;
    private boolean firstFix = true;
    private boolean probeReady = false;
    private int lastGpsEnabled = -1;
    private int announceDistance = 300;
    private boolean trafficStarted = false;
    private boolean isAltMode = false;
    private boolean hasGuidance = false;
    private int guidanceMode = 0;
    private int updateInterval = 600;
    private String zone30Name = "";
    private RequestUrl requestUrl = new RequestUrl();
    private int counter = 0;
    private int defaultRoadType = 1;
    private int carType = 8389631;
    private double courseAngle = 0.0d;
    private boolean autoRerouteEnabled = true;
    private boolean isBackground = false;
    private int lastIndex = 0;
    private List<RouteData> guidanceList = new ArrayList<>();
    private IntentFilter intentFilter = null;
    private final HashMap<Long, DistanceEvent> eventMap = new HashMap<>();
    private boolean dataLoaded = false;
    private PAMapMatching.MAP_MATCH_DEBUG_LOG mapMatchDebugLog = PAMapMatching.MAP_MATCH_DEBUG_LOG.MAP_MATCH_DEBUG_OFF;
    private File logFile = null;
    private boolean simulationMode = false;
    private ScheduledFuture<?> scheduledTask = null;
    private SimulationTask simulationTask = null;
    private GeoBox lastSimLocation = null;
    private int simTollWayType = 0;
    private GeoBox lastLocation = null;
    private long lastEventTime = 0L;

    public boolean hasLogFile() {
        return this.logFile != null;
    }

    /**
     * Zero or negative intervals are rejected and the previous interval stays in effect.
     */
    public boolean setUpdateInterval(int i) {
        if (i > 0) {
            this.updateInterval = i;
            return true;
        }
        return false;
    }

    public boolean sendPoiInfo(ArrayList<PoiSection> arrayList) {
        // Returns false for a null or empty list, when there is no guidance engine, or when no
        // section qualifies.
        if (arrayList != null && arrayList.size() != 0) {
            if (this.guidanceEngine == null) {
                return false;
            }
            List<PAGID_POI_INFO> poiInfos = new ArrayList<>();
            for (int i = 0; i < arrayList.size(); i++) {
                PoiSection section = arrayList.get(i);
                if (section != null) {
                    ArrayList<PoiLink> links = section.links;
                    // A section qualifies only if it has at least one link and its normalized name
                    // equals zone30Name. Only its first link is passed on.
                    if (links != null && links.size() != 0 && normalizeName(section.name).equals(this.zone30Name)) {
                        PAGID_POI_INFO poiInfo = buildPoiInfo(section, section.links.get(0), true);
                        if (poiInfo != null) {
                            poiInfos.add(poiInfo);
                        }
                    }
                }
            }
            if (poiInfos.size() == 0) {
                return false;
            }
            return this.guidanceEngine.setPOIInfo(poiInfos.toArray(new PAGID_POI_INFO[poiInfos.size()]));
        }
        return false;
    }

    public void restartGuidance() {
        cancelPendingReroute(true, true);
        resetRouteRequest();
    }

    /**
     * Returns null when there is no stored request or its url is empty. Otherwise it returns a new
     * object, so the appended routing type never accumulates on the stored request.
     */
    RequestUrl buildRequestUrl(int routingType) {
        RequestUrl current = this.requestUrl;
        if (current != null) {
            String url = current.url;
            if (url != null && !url.equals("")) {
                RequestUrl result = new RequestUrl();
                RequestUrl source = this.requestUrl;
                result.url = source.url;
                // A null params on the stored request is replaced with "" so the concatenation
                // below never yields "null". For example, params "a=1" with routingType 2 gives
                // "a=1&routing_type=2".
                if (source.params == null) {
                    source.params = "";
                }
                result.params = this.requestUrl.params + routingTypeParam(routingType);
                return result;
            }
        }
        return null;
    }

    /**
     * Events are sent only when a probe connection exists and the probe reports ready.
     */
    public boolean setUserEvents(byte[] bArr) {
        if (this.probeConnection == null) {
            return false;
        }
        if (!isProbeReady()) {
            return false;
        }
        return this.probeConnection.setUserEventsInfo(bArr);
    }

    @Override // jp.co.garmeno.palocctrl.PAMapMatching.PAMapMatchingListener
    public void updateMapMatchingInfo(MATCHING_INFO matching_info) {
        if (matching_info == null) {
            return;
        }
        try {
            // 999999.0 marks an invalid coordinate.
            if (matching_info.latitude != 999999.0d && matching_info.longitude != 999999.0d) {
                recordMatchingInfo(matching_info);
                if (isGpsStatusValid(matching_info.gps_enabled)) {
                    // lastGpsEnabled starts at -1, so the first fix with a GPS status of 0 or 1
                    // always fires onGpsStatusChanged. Other status values are ignored and leave
                    // the stored value unchanged.
                    int lastGps = this.lastGpsEnabled;
                    int gpsEnabled = matching_info.gps_enabled;
                    if (lastGps != gpsEnabled) {
                        this.callback.onGpsStatusChanged(lastGps, gpsEnabled);
                        this.lastGpsEnabled = matching_info.gps_enabled;
                    }
                }
                boolean simulating = this.simulationMode;
                boolean engineUpdated = false;
                // During simulation, or while the location is overridden, live fixes only update
                // lastSimLocation below. The engine, listener and probe hear nothing, and
                // matchingInfo speed and match_sts are forced to -1 and 0.
                if (!simulating && !isLocationOverridden()) {
                    GeoBox geoBox = this.currentLocation;
                    geoBox.latitude = matching_info.latitude;
                    geoBox.longitude = matching_info.longitude;
                    // Courses outside 0..360 become -1. NaN also becomes -1, because both
                    // comparisons fail.
                    geoBox.course = normalizeCourse(matching_info.course);
                    this.tollWayType = toTollWayType(matching_info.toll_way);
                    // The accuracy check in the route-guidance branch reads haccuracy from
                    // this.matchingInfo, so this copy must stay ahead of it.
                    matching_info.copy(this.matchingInfo);
                    PAGID_LOCATION location = toGuidanceLocation(matching_info);
                    this.matchingStatus = toMatchingStatus(matching_info.match_sts);
                    YNGuidanceStatus status = this.guidanceStatus;
                    if (status != YNGuidanceStatus.RouteGuide) {
                        // Outside route guidance, the engine is updated only for a matched fix
                        // (match_sts 0) while road guidance is on. The listener always gets the
                        // matching state.
                        if (matching_info.match_sts == 0 && status == YNGuidanceStatus.RoadGuide_ON && location != null) {
                            PAGuidanceEngine engine = this.guidanceEngine;
                            if (engine != null) {
                                engine.updateLocation(location);
                                engineUpdated = true;
                            }
                        }
                        MatchingState state = buildMatchingState();
                        this.callback.onMatchingStateUpdated(state);
                    } else {
                        // In route guidance the engine is fed only when the current position is
                        // valid and horizontal accuracy is in (0, 100]. A reading of 0 or -1
                        // counts as unknown. Every rejected case reports the matching state to the
                        // listener instead.
                        GeoBox routeLocation = this.currentLocation;
                        MatchingState state;
                        if (routeLocation != null) {
                            double latitude = routeLocation.latitude;
                            if (latitude != 999999.0d) {
                                double longitude = routeLocation.longitude;
                                if (longitude != 999999.0d) {
                                    double haccuracy = this.matchingInfo.haccuracy;
                                    if (haccuracy <= 100.0d && haccuracy != -1.0d && haccuracy != 0.0d) {
                                        // Returning here also skips the probe send at the end, so
                                        // a fix during route guidance with no engine reaches
                                        // nobody.
                                        if (this.guidanceEngine == null) {
                                            return;
                                        }
                                        int mode = this.guidanceMode;
                                        // Modes 1 and 2 exclude each other: entering traffic mode
                                        // stops alt mode, and entering alt mode stops traffic.
                                        // With announceDistance at 0 or below, neither switch
                                        // happens, but the engine is still updated.
                                        if (mode == 1 && this.announceDistance > 0) {
                                            if (this.trafficStarted) {
                                                // Once traffic has started, later fixes only run the
                                                // route proximity check. The start itself happens on
                                                // the first qualifying fix.
                                                checkRouteProximity(longitude, latitude);
                                            } else {
                                                if (this.isAltMode) {
                                                    stopAltMode();
                                                }
                                                startTraffic();
                                            }
                                        } else if (mode == 2 && this.announceDistance > 0) {
                                            if (this.trafficStarted) {
                                                stopTraffic();
                                            }
                                            if (!this.isAltMode) {
                                                startAltMode();
                                            }
                                        }
                                        // When the engine takes the fix here, the listener gets no
                                        // matching-state callback for it.
                                        this.guidanceEngine.updateLocation(location);
                                        engineUpdated = true;
                                    } else {
                                        state = buildMatchingState();
                                        this.callback.onMatchingStateUpdated(state);
                                    }
                                } else {
                                    state = buildMatchingState();
                                    this.callback.onMatchingStateUpdated(state);
                                }
                            } else {
                                state = buildMatchingState();
                                this.callback.onMatchingStateUpdated(state);
                            }
                        } else {
                            state = buildMatchingState();
                            this.callback.onMatchingStateUpdated(state);
                        }
                    }
                    // The probe gets this fix only when no engine update was made for it, so each
                    // fix goes to exactly one of the two.
                    if (!engineUpdated) {
                        sendProbeLocation(matching_info, null);
                    }
                    return;
                }
                GeoBox simLocation = this.lastSimLocation;
                simLocation.latitude = matching_info.latitude;
                simLocation.longitude = matching_info.longitude;
                simLocation.course = matching_info.course;
                this.simTollWayType = toTollWayType(matching_info.toll_way);
                MATCHING_INFO current = this.matchingInfo;
                current.speed = -1.0d;
                current.match_sts = 0;
            }
        } catch (Exception e) {
            reportError(e);
            throw e;
        }
    }

    String routingTypeParam(int routingType) {
        return "&routing_type=" + String.valueOf(routingType);
    }

    public boolean isProbeReady() {
        return this.probeReady;
    }

    public void clearPendingLocation() {
        this.lastLocation = null;
    }

    public boolean setRouteSecurityKey(byte[] bArr, byte[] bArr2) {
        PARouteCalcConnection pARouteCalcConnection = this.routeCalc;
        if (pARouteCalcConnection == null) {
            return false;
        }
        return pARouteCalcConnection.setSecurityKey(bArr, bArr2);
    }

    /**
     * Any value other than 0 or 3 collapses to 0.
     */
    private int filterZeroOrThree(int i) {
        return i != 0 && i != 3 ? 0 : i;
    }

    private int filterZeroOrOne(int i) {
        return i != 0 && i != 1 ? 0 : i;
    }

    /**
     * Any value other than 16 or 32 collapses to 0.
     */
    private int filterSixteenOrThirtyTwo(int i) {
        return i != 16 && i != 32 ? 0 : i;
    }

    private int sanitizeZeroOrThree(int i) {
        return i != 0 && i != 3 ? 0 : i;
    }

    /**
     * Any value outside 0..2 collapses to 0.
     */
    private int filterZeroToTwo(int i) {
        return i != 0 && i != 1 && i != 2 ? 0 : i;
    }

    /**
     * -1 on either side means unknown and propagates as -1. For example, 100 and 250 give 150.
     */
    private int difference(int from, int to) {
        return from != -1 && to != -1 ? to - from : -1;
    }

    /**
     * Unlike the filters above, values other than 0 or 1 default to 1 here, not 0.
     */
    private int filterBinaryDefaultOne(int i) {
        if (i != 0 && i != 1) {
            return 1;
        }
        return i;
    }

    /**
     * 1 is not in the accepted set, so it becomes 0 along with any other unlisted value.
     */
    private int filterZeroTwoOrThree(int i) {
        return i != 0 && i != 2 && i != 3 ? 0 : i;
    }

    private int sanitizeBinaryDefaultOne(int i) {
        if (i != 0 && i != 1) {
            return 1;
        }
        return i;
    }

    private boolean isCode10000To10003(int i) {
        boolean result;
        switch (i) {
            case 10000:
            case 10001:
            case 10002:
            case 10003:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Returns 2 if either argument is 3, and 0 otherwise.
     */
    private int twoIfEitherThree(int i, int i2) {
        return i != 3 && i2 != 3 ? 0 : 2;
    }

    private String getProviderName() {
        return "sampleportal";
    }

    /**
     * Maps 1 to 1 and 2 to 0. Anything else gives -1.
     */
    private int toFlagFromOneOrTwo(int i) {
        return i != 1 ? i != 2 ? -1 : 0 : 1;
    }

    /**
     * 0..9 and 15 pass through unchanged. Everything else, including 10..14 and negatives, gives
     * -1.
     */
    private int filterZeroToNineOrFifteen(int i) {
        int result = 15;
        if (i != 15) {
            switch (i) {
                case 0:
                    result = 0;
                    break;
                case 1:
                    result = 1;
                    break;
                case 2:
                    result = 2;
                    break;
                case 3:
                    result = 3;
                    break;
                case 4:
                    result = 4;
                    break;
                case 5:
                    result = 5;
                    break;
                case 6:
                    result = 6;
                    break;
                case 7:
                    result = 7;
                    break;
                case 8:
                    result = 8;
                    break;
                case 9:
                    result = 9;
                    break;
                default:
                    result = -1;
                    break;
            }
        }
        return result;
    }

    private int zeroOrTwo(int i) {
        return i != 0 ? 2 : 0;
    }

    /**
     * 0, 8 and 12..14 are not listed and, like any other unlisted value, give -1.
     */
    private int filterKnownType(int i) {
        int result;
        switch (i) {
            case 1:
                result = 1;
                break;
            case 2:
                result = 2;
                break;
            case 3:
                result = 3;
                break;
            case 4:
                result = 4;
                break;
            case 5:
                result = 5;
                break;
            case 6:
                result = 6;
                break;
            case 7:
                result = 7;
                break;
            case 9:
                result = 9;
                break;
            case 10:
                result = 10;
                break;
            case 11:
                result = 11;
                break;
            case 15:
                result = 15;
                break;
            default:
                result = -1;
                break;
        }
        return result;
    }

    /**
     * Swaps the encoding: an input of 0 gives 2, 1 stays 1, and any other value gives 0.
     */
    private int toTollWayType(int i) {
        int result = 1;
        if (i != 0) {
            if (i != 1) {
                result = 0;
            }
        } else {
            result = 2;
        }
        return result;
    }

    /**
     * Tests bit 16 only, since 0x10000 is 65536. For example, 0x10005 has the flag and 0x5 does
     * not.
     */
    private boolean hasExtendedFlag(int i) {
        return (i & 0x10000) == 65536;
    }

    /**
     * Only 1 maps to 3. Every other value, including 0 and -1, maps to 6.
     */
    private int toThreeOrSix(int i) {
        return i == 1 ? 3 : 6;
    }

    /**
     * Only 1 maps to 1. Every other value maps to 4.
     */
    private int toOneOrFour(int i) {
        return i != 1 ? 4 : 1;
    }

    /**
     * Clears just bit 16. For example, 0x10005 becomes 0x5, and the other bits are kept.
     */
    private int clearExtendedFlag(int i) {
        return i & ~0x10000;
    }

    /**
     * Values other than 1 or 2 default to 2.
     */
    private int filterOneOrTwo(int i) {
        return i != 1 && i != 2 ? 2 : i;
    }

    private double normalizeCourse(double course) {
        return !(course >= 0.0d) || !(course <= 360.0d) ? -1.0d : course;
    }

    private boolean isGpsStatusValid(int i) {
        return i == 0 || i == 1;
    }

    /**
     * The carType default of 8389631, used by both this class and RouteConfig, is one of the
     * accepted values.
     */
    public boolean isSupportedCarType(int i) {
        switch (i) {
            case 66559:
            case 3146751:
            case 4195327:
            case 8389631:
            case 469763071:
            case 536871935:
            case 1073742847:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void didFinishSound(int i, int i2) {
    }

    @Override
    public void onDeletePointData() {
    }

    @Override
    public void onDownloadPointFinish() {
    }

    public void applySetting(int i) {
    }

    public String getVersion() {
        return "Ver9.2-2023/1/16";
    }

    public interface InitializedListener {
        void onInitialized();
    }

    private class SimulationTask implements Runnable {
        @Override // java.lang.Runnable
        public void run() {
            // Each tick does nothing unless the engine and route connection exist, simulation is
            // on and route guidance is active.
            if (guidanceEngine != null && routeCalc != null && simulationMode && guidanceStatus == YNGuidanceStatus.RouteGuide) {
                PAGID_SIM_LOCATION simLocation = new PAGID_SIM_LOCATION();
                int simulationNextLocation = guidanceEngine.getSimulationNextLocation(simLocation);
                // A result of 0 gives the next simulated point. Match status is forced to 0 so the
                // engine treats it as on-road.
                if (simulationNextLocation == 0) {
                    checkRouteProximity(simLocation.longitude, simLocation.latitude);
                    matchingInfo.match_sts = 0;
                    PAGID_LOCATION location = createLocation(simLocation.longitude, simLocation.latitude, simLocation.direction, tollWayType);
                    if (location != null) {
                        location.matchingSts = 0;
                        guidanceEngine.updateLocation(location);
                    }
                } else if (1 == simulationNextLocation) {
                    guidanceEngine.resetSimulationLocation();
                    resetRoute();
                    resetGuidanceState();
                    resetRegulation();
                    pushRouteToEngines();
                    resetRouteRequest();
                }
            }
        }
    }

    private class EventReceiver extends BroadcastReceiver {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            try {
                handleBroadcast();
            } catch (Exception e) {
                reportError(e);
                throw e;
            }
        }
    }

    public enum FuelConsumptionCondition {
        G_1_0_T_UNDER("G_01000_001"),
        G_1_5_T_UNDER("G_01500_001"),
        G_2_0_T_UNDER("G_02000_001"),
        G_2_5_T_UNDER("G_02500_001"),
        G_3_0_T_OVER("G_03000_001"),
        D_1_0_T_UNDER("D_01000_001"),
        D_1_5_T_UNDER("D_01500_001"),
        D_2_0_T_UNDER("D_02000_001"),
        D_2_5_T_UNDER("D_02500_001"),
        D_3_0_T_UNDER("D_03000_001"),
        HG_1_0_T_UNDER("HG_01000_001"),
        HG_1_5_T_UNDER("HG_01500_001"),
        HG_2_0_T_UNDER("HG_02000_001"),
        HG_2_5_T_UNDER("HG_02500_001"),
        HG_3_0_T_UNDER("HG_03000_001");

        private String conditionValue;

        FuelConsumptionCondition(String str) {
            this.conditionValue = str;
        }

        /**
         * Each condition carries a fixed string code, which this getter returns unchanged.
         */
        public String getConditionValue() {
            return this.conditionValue;
        }
    }

    public enum YNSimulationMoveMode {
        ynSimMoveNormal,
        ynSimMoveFast
    }

    public enum YNMapMatchDebugLog {
        ynMapMatchDebugOff,
        ynMapMatchDebugSave,
        ynMapMatchDebugLoad,
        ynMapMatchDebugUnknown
    }

    private enum RoadType {
        Highway,
        Normal,
        None
    }

    private enum HighwayNodeType {
        HwyFacility,
        HwyPassPoint,
        HwyIn,
        HwyExit,
        HwyStart,
        HwyNone
    }

    /**
     * Coordinates default to 999999.0, the invalid marker, and indexes, distances and code default
     * to -1 until set.
     */
    public static class RegulationInfo implements Cloneable {
        public int type = 0;
        public int subType = 0;
        public double startLatitude = 999999.0d;
        public double startLongitude = 999999.0d;
        public double endLatitude = 999999.0d;
        public double endLongitude = 999999.0d;
        public int kind = -1;
        public int linkIndex = -1;
        public int startDistance = -1;
        public int endDistance = -1;
        public int code = -1;
        public ExtraInfo startExtra = null;
        public ExtraInfo endExtra = null;

        /**
         * Object.clone is shallow, so a clone shares startExtra and endExtra with the original.
         * The null return cannot happen, because the class is Cloneable.
         */
        @Override // java.lang.Object
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException unused) {
                return null;
            }
        }
    }

    public static class JamInfo implements Cloneable {
        public int kind;
        public int startDistance;
        public int type = 0;
        public int subType = 0;
        public double startLatitude = 999999.0d;
        public double startLongitude = 999999.0d;
        public double endLatitude = 999999.0d;
        public double endLongitude = 999999.0d;
        public int linkIndex = -1;

        /**
         * The copy is shallow, but every field is a primitive, so clone and original are
         * independent.
         */
        @Override // java.lang.Object
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException unused) {
                return null;
            }
        }
    }

    public static class ExtraInfo {
    }

    public static class RoutePair {
        public RouteConfig config = null;
        public GuidanceSettings settings = null;
    }

    public static class RequestUrl {
        public String url = "";
        public String params = "";
    }

    public static class JamInfo2 {
        public List<Coordinate> points = null;
        public int level = 3;
        public int index = -1;
    }

    /**
     * A new GuidePoint already has a Coordinate, at 999999.0, rather than null.
     */
    public static class GuidePoint {
        public boolean enabled;
        public boolean arrived;
        public Coordinate coordinate = new Coordinate();
        public boolean passed = false;
    }

    public static class HighwayGuideResult {
        public List<RouteSection> sections = null;
        public RouteSection current = null;
    }

    public static class Coordinate {
        public double latitude = 999999.0d;
        public double longitude = 999999.0d;
    }

    public static class LaneInfo {
        public boolean recommended = false;
        public int direction = 0;
    }

    public static class GuidanceInfo {
        public int flags;
        public int type = 0;
        public int count = 0;
        public int index = 0;
        public LaneInfo[] lanes = null;
    }

    public static class RouteDistanceInfo {
        public int total = 0;
        public int count = 0;
        public int[] values = null;
    }

    public static class RouteTimeInfo {
        public int total = 0;
        public int count = 0;
        public int[] values = null;
    }

    public static class Node2 {
    }

    public static class LinkInfo {
        public String name = "";
        public int count = 0;
        public Node2[] nodes = null;
    }

    public static class LinkList {
        public int type = 0;
        public int count = 0;
        public LinkInfo[] links = null;
    }

    public static class GuidePoint2 {
        public int index = -1;
        public boolean valid = false;
        public RouteTimeInfo timeInfo = null;
        public RouteDistanceInfo distanceInfo = null;
        public int distance = 0;
        public int time = 0;
        /**
         * 9999 is the starting remainingDistance before any real value is set. As with the
         * coordinates, it should not be read as a measured distance.
         */
        public int remainingDistance = 9999;
        public int type = -1;
        public double latitude = 999999.0d;
        public double longitude = 999999.0d;
        public String name = "";
        public String description = "";
        public GuidanceInfo guidanceInfo = null;
        public Bitmap image = null;
        public boolean displayed = false;
    }

    public static class GuidanceSnapshot {
        public GuidePoint2 current = null;
        public GuidePoint2 next = null;
        public HighwayGuideResult highwayGuide = null;
        public List<RegulationInfo> regulations = null;
        public List<JamInfo> jams = null;
        public List<RoutePoint> points = null;
        public RouteHolder routeHolder = null;
        public ArrayList<Intersection> intersections = null;
        public FlagState flagState = null;
        public RoutePoint startPoint = null;
        public RoutePoint endPoint = null;
        public RouteSummary summary = null;
        public RouteHolderWrapper holderWrapper = null;
    }

    public static class GuidanceSettings {
        public String routeId = "";
        public boolean voiceEnabled = true;
        public String label = "";
        public int mode = 0;
        public int announceDistance = 300;
        public boolean trafficEnabled = false;
        public boolean simulation = false;
        public int guidanceMode = 0;
    }

    public static class RouteData {
        public List<RoutePoint> points;
        public int totalDistance = 0;
        public int totalTime = 0;
        public int tollFee = 0;
        public int type = 0;
        public int startIndex = -1;
        public int endIndex = -1;
        public boolean valid = false;
        public List<GuidePoint> guidePoints = null;
        public List<RouteSection> sections = null;
        public String routeId = "";
        public List<JamInfo2> jams = null;
    }

    public static class RouteConfig implements Cloneable {
        public Coordinate2 start = null;
        public Coordinate2 goal = null;
        public Coordinate2[] waypoints = null;
        public boolean useHighway = false;
        public int searchMode = 0;
        public int avoidMode = 0;
        public int condition = 0;
        public int routeCount = 1;
        public int carType = 8389631;
        public boolean useTraffic = true;
        public int vehicleClass = 1;
        public String fuelCondition = "";
        public int timeType = 0;
        public long time = 0L;
        public int priority = 2;
        public int option = 0;
        public String requestId = "";

        /**
         * The copy is shallow: start, goal and the waypoints array are shared with the original,
         * so changing them affects both.
         */
        @Override // java.lang.Object
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException unused) {
                return null;
            }
        }
    }

    public static class Coordinate2 {
        public double latitude = 999999.0d;
        public double longitude = 999999.0d;
        public int type = 0;
        public int index = 0;
        public double direction = 0.0d;
    }

    /**
     * Unset fields use 999999.0 for positions and offset and -1 for course, speed, accuracy,
     * altitude, link index and road class. Consumers must check for these before using the values.
     */
    public static class MatchingState {
        public double latitude = 999999.0d;
        public double longitude = 999999.0d;
        public double course = -1.0d;
        public double speed = -1.0d;
        public double accuracy = -1.0d;
        public int status = 0;
        public int gpsEnabled = 0;
        public int tollWay = 0;
        public int linkIndex;
        public double altitude;
        public double offset;
        public int roadClass;

        public MatchingState() {
            YNMatchingStatus yNMatchingStatus = YNMatchingStatus.OffRoad;
            this.linkIndex = -1;
            this.altitude = -1.0d;
            this.offset = 999999.0d;
            this.roadClass = -1;
        }
    }

    private enum Zone30State {
        Zone30_NONE,
        Zone30_IN,
        Zone30_OUT
    }

    public enum YNRouteCalcType {
        Calc_New,
        Calc_Reroute,
        Calc_Reroute_Reg,
        Calc_Reroute_Optimum,
        Calc_Restore,
        Calc_Navi_New
    }

    public enum YNSoundEngineInitResult {
        Succeeded,
        FailedSoundengine,
        FailedExternalfilesDir,
        FailedArchive
    }

    public enum YNSoundEngineSilentMode {
        YN_SILENTMODE_NORMAL,
        YN_SILENTMODE_FORCE
    }

    public enum YNMatchingStatus {
        OffRoad,
        OnRoad,
        OffRoute,
        OnRoute
    }
}
