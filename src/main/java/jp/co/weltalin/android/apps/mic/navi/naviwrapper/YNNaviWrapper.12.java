package jp.co.weltalin.android.apps.mic.navi.naviwrapper;

import android.content.IntentFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import app.log.AppLog;
import app.navi.bridge.GeoBox;
import app.navi.bridge.RoutePoint;
import app.navi.bridge.RouteResult;
import jp.co.garmeno.pagidctrl.PAGuidanceEngine;
import jp.co.garmeno.pagidctrl.PAGuidanceInfo;
import jp.co.garmeno.pagidctrl.PARouteCalcConnection;
import jp.co.garmeno.pagidctrl.PARouteInfo;
import jp.co.garmeno.pagidctrl.PARouteRecvInfo;
import jp.co.garmeno.pagidctrl.struct.PAGID_LOCATION;
import jp.co.garmeno.pagidctrl.struct.PAGID_RTECALC_REQUEST;
import jp.co.garmeno.palocctrl.PAMapMatching;
import jp.co.garmeno.palocctrl.struct.MATCHING_INFO;
import jp.co.garmeno.patrfsrvr.PATrafficConnectionListener;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_PHRASE;
import navi.voice.GuidanceSpeaker;
import navi.voice.SpeechListener;
import route.etcgate.EtcOnlyGate;

/**
 * Receives guidance, map-matching, route-calculation, traffic and speech callbacks, and holds the
 * guidance state between them.
 */
public final class YNNaviWrapper
implements PAGuidanceEngine.PAGuidanceEngineListener, PAMapMatching.PAMapMatchingListener,
        PARouteCalcConnection.PARouteCalcConnectionListener, PATrafficConnectionListener, SpeechListener {
    private static final NaviEvent unknownEvent = new NaviEvent(YNNaviWrapperEventType.Unknown);
    private static YNNaviWrapper instance = null;
    private static int defaultInterval = 500;
    private NaviCallback callback = null;
    private PAMapMatching mapMatching = null;
    private PAGuidanceEngine guidanceEngine = null;
    private PARouteCalcConnection routeCalc = null;
    private GuidanceSpeaker voiceEngine = null;
    private EtcOnlyGate highwayNameChecker = null;
    private boolean initialized = false;
    private YNGuidanceStatus guidanceStatus = YNGuidanceStatus.RoadGuide_OFF;
    private boolean guidanceActive2 = false;
    private int currentAttitude = 0;
    private int startAttitude = 0;
    private int pendingAttitude = 0;
    private final MATCHING_INFO matchingInfo = new MATCHING_INFO();
    private final GeoBox currentLocation2 = new GeoBox();
    private GeoBox endPoint = null;
    private double matchingThreshold = 50.0;
    private YNMatchingStatus matchingStatus = YNMatchingStatus.OffRoad;
    private boolean routeFetchFailed = false;
    private Timer timer = null;
    private boolean paused = false;
    private boolean retrying = false;
    private boolean searchingNewRoute = false;
    private RouteConfig routeCache = null;
    private String currentRouteId = "";
    private boolean naviNewRequested = false;
    private boolean jamEnabled = true;
    private boolean routeReady = false;
    private PARouteInfo routeInfo = null;
    private RouteData routeData = null;
    private PAGuidanceInfo guidanceInfo = null;
    private boolean guidanceStarted = false;
    private int lastDirectionIndex = -1;
    private YNTYPE_PHRASE currentPhrase = null;
    private JamInfo jamInfo = null;
    private RegulationInfo regulationInfo = null;
    private RoutePoint currentRoutePoint = null;
    private boolean mapMatchingStarted = false;
    private String cachedVersion = null;
    private int lastRouteIndex = -1;
    private int announceDistance = 300;
    private boolean updateAreaOnReroute = false;
    private boolean rerouteRequested = false;
    private boolean regRerouteRequested = false;
    private int guidanceMode = 0;
    private boolean optimumRerouteVoice = false;
    private int routeCount = 0;
    private boolean routeEnabled = true;
    /**
     * 1 selects the multi-route list in didRecvRouteData; any other value uses a single route.
     */
    private int minLevel = 1;
    private int carType = 8389631;
    private double currentSpeed = 0.0;
    /**
     * Six entries, one per route fetched in multi-route mode, giving six slots in the result list.
     */
    private final String[] defaultConditions = { "", "", "", "", "", "" };
    private String conditionString = "";
    private boolean autoRerouteEnabled = true;
    private boolean routeCountEnabled = true;
    private boolean skipNextRouteData = false;
    private int accuracyLevel = 2;
    private boolean routeCalcStarted = false;
    private int selectedRouteIndex = 0;
    /**
     * Null after a calculation that produced no route. Otherwise it holds one entry, or six in
     * multi-route mode.
     */
    private List<RouteData> guidanceList = new ArrayList<>();
    private EventReceiver eventReceiver = null;
    private IntentFilter intentFilter = null;
    private final HashMap<Long, NaviEvent> eventMap = new HashMap<>();
    private File dataFile = null;
    private boolean simulating = false;
    private ScheduledFuture<?> scheduledTask = null;
    private ScheduledExecutorService scheduler = null;
    private GeoBox lastLocation = null;
    private int updateCount = 0;
    private long lastUpdateTime = 0L;
    private boolean released = false;

    public interface OnInitializedListener {
        void onInitialized();
    }

    public static class RoutePair {
        public RouteConfig config = null;
        public GuidanceSettings options = null;
    }

    public static class GuidanceSettings {
        public String name = "";
        public boolean enabled = true;
        public String name2 = "";
        public int type = 0;
        public int announceDistance = 300;
        public boolean isAvoidToll = false;
        public boolean isAvoidHighway = false;
        public int sortOrder = 0;
    }

    public static class RouteData {
        public List<RoutePoint> segments;
        public int etcToll = 0;
        public int distance = 0;
        public int totalTime = 0;
        public int jamDistance = 0;
        public int carbonDioxide = -1;
        public int endIndex = -1;
        public boolean isHighway = false;
        public List<GuidePoint> guidePoints = null;
        public List<RouteSection> points = null;
        public String routeName = "";
        public List<JamInfo2> jamList = null;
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
        public long timestamp = 0L;
        public int accuracy = 2;
        public int avoidFlags = 0;
        public String errorMessage = "";

        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                return null;
            }
        }
    }

    public static class Coordinate2 {
        /**
         * 999999.0 marks an unset coordinate; restoreGuidance rejects a destination with it.
         */
        public double latitude = 999999.0;
        public double longitude = 999999.0;
        public int attitude = 0;
        public int attitudeFlags = 0;
        public double distance = 0.0;
    }

    public enum YNRouteCalcType {
        Calc_New,
        Calc_Reroute,
        Calc_Reroute_Reg,
        Calc_Reroute_Optimum,
        Calc_Restore,
        Calc_Navi_New
    }

    public enum YNMatchingStatus {
        OffRoad,
        OnRoad,
        OffRoute,
        OnRoute
    }

    /**
     * Called when route data arrives. Depending on the search and reroute flags, it reports a new
     * search, a reroute or a restored route.
     */
    @Override
    public void didRecvRouteData(int recvType) {
        try {
            PARouteCalcConnection routeCalc = this.routeCalc;
            if (routeCalc != null && this.guidanceEngine != null) {
                boolean cancelReroute = false;
                // The first route data after a restore is already applied
                if (this.skipNextRouteData) {
                    this.skipNextRouteData = false;
                    return;
                }
                PARouteRecvInfo recvInfo = routeCalc.getRouteRecvStatus();
                PARouteInfo routeInfo = null;

                // When minLevel is 1, one summary is fetched per entry of defaultConditions. Null
                // summaries stay in the list so list positions match defaultConditions. If every
                // entry is null, the whole list becomes null, which marks failure below.
                if (this.minLevel == 1) {
                    // A new list is assigned rather than cleared, so a list already handed to the
                    // callback is never changed by this method.
                    this.guidanceList = new ArrayList<RouteData>();
                    boolean allEmpty = true;
                    int totalCount = defaultConditions.length;
                    for (int i = 0; i < totalCount; ++i) {
                        RouteData data = buildRouteSummary(this.routeCalc.getRouteInfoWithStr(defaultConditions[i]));
                        if (data != null) {
                            data.routeName = defaultConditions[i];
                            allEmpty = false;
                        }
                        this.guidanceList.add(data);
                    }
                    if (allEmpty) {
                        this.guidanceList = null;
                    }
                    this.selectedRouteIndex = 0;
                } else {
                    this.guidanceList = new ArrayList<RouteData>();
                    String condition = this.searchingNewRoute ? this.currentRouteId : this.conditionString;
                    new RouteData();
                    routeInfo = this.routeCalc.getRouteInfoWithStr(condition);
                    RouteData data = buildRouteSummary(routeInfo);
                    if (data == null) {
                        this.guidanceList = null;
                    } else {
                        data.routeName = condition;
                        this.guidanceList.add(data);
                    }
                }

                // A null list always means no usable route. The timer is started so the fetch can
                // be retried.
                if (this.guidanceList == null) {
                    this.routeFetchFailed = true;
                    this.startTimer();
                } else {
                    this.routeFetchFailed = false;
                }

                RouteResult result;

                if (this.searchingNewRoute) {
                    if (this.guidanceList == null) {
                        boolean restarted = false;
                        // A failed calculation is retried once, and only when the matching status
                        // is 2 and startRoute recorded a non-zero start attitude. The attitude is
                        // kept in pendingAttitude so the toll kind can be restored once the retry
                        // succeeds.
                        if (this.matchingInfo.match_sts == 2 && this.startAttitude != 0) {
                            this.pendingAttitude = this.startAttitude;
                            restarted = this.rerouteCurrent();
                            this.retrying = restarted;
                        }
                        if (!restarted) {
                            this.pendingAttitude = 0;
                            this.retrying = false;
                            this.searchingNewRoute = false;

                            result = RouteResult.fromRecvInfo(recvInfo);
                            if (this.naviNewRequested) {
                                this.callback.onRouteCalculated(result, this.guidanceList, YNRouteCalcType.Calc_Navi_New);
                            } else {
                                this.callback.onRouteCalculated(result, this.guidanceList, YNRouteCalcType.Calc_New);
                            }
                            this.naviNewRequested = false;
                        }
                        return;
                    }
                    // After a successful retry the toll kind is restored at once, but only outside
                    // route guidance. During route guidance pendingAttitude is left set, and
                    // startGuidance consumes and clears it.
                    if (this.retrying) {
                        if (this.guidanceStatus != YNGuidanceStatus.RouteGuide) {
                            this.restoreTollKind(this.pendingAttitude);
                            this.pendingAttitude = 0;
                        }
                        this.retrying = false;
                    }
                    result = new RouteResult();
                    result.status = YN_ROUTECALC_STATUS.OK;
                    if (this.naviNewRequested) {
                        if (this.guidanceList.size() > 0) {
                            this.callback.onRouteCalculated(result, this.guidanceList, YNRouteCalcType.Calc_Navi_New);
                        } else {
                            this.callback.onRouteCalculated(result, this.guidanceList, YNRouteCalcType.Calc_New);
                        }
                    } else {
                        this.callback.onRouteCalculated(result, this.guidanceList, YNRouteCalcType.Calc_New);
                    }
                } else {
                    YNRouteCalcType calcType;
                    // rerouteRequested takes precedence over regRerouteRequested. With neither
                    // set, the data is treated as an optimum-route candidate.
                    if (this.rerouteRequested) {
                        calcType = YNRouteCalcType.Calc_Reroute;
                    } else if (this.regRerouteRequested) {
                        calcType = YNRouteCalcType.Calc_Reroute_Reg;
                    } else {
                        // An optimum candidate that is missing or fails checkOptimumReroute is
                        // dropped silently, and no callback is made.
                        if (this.guidanceList == null) return;
                        if (!this.checkOptimumReroute(this.guidanceInfo, routeInfo)) return;
                        calcType = YNRouteCalcType.Calc_Reroute_Optimum;
                    }

                    // A failed reroute gets the same single retry as a new search, this time
                    // through startReroute. Without a retry, both reroute flags are cleared and
                    // the failure is reported with a null list.
                    if (this.guidanceList == null) {
                        boolean restarted = false;
                        if (this.matchingInfo.match_sts == 2 && this.startAttitude != 0) {
                            this.pendingAttitude = this.startAttitude;
                            restarted = this.startReroute(true);
                            this.retrying = restarted;
                        }
                        if (!restarted) {
                            this.rerouteRequested = false;
                            this.regRerouteRequested = false;
                            this.retrying = false;
                            result = RouteResult.fromRecvInfo(recvInfo);
                            this.callback.onRouteCalculated(result, this.guidanceList, calcType);

                            if (this.routeCountEnabled) {
                                this.setRouteCount(this.routeCount);
                            }
                        }
                        return;
                    }
                    // The toll kind is left as it is for an optimum reroute. It changes only for
                    // explicit reroutes.
                    if (calcType != YNRouteCalcType.Calc_Reroute_Optimum) {
                        if (this.retrying) {
                            this.restoreTollKind(this.pendingAttitude);
                            this.retrying = false;
                        } else {
                            this.updateTollKind(this.startAttitude);
                        }
                    }
                    this.routeInfo = routeInfo;
                    this.routeData = this.buildRouteSummary(routeInfo);
                    if (calcType == YNRouteCalcType.Calc_Reroute) {
                        if (this.updateAreaOnReroute) {
                            this.updateTrafficPosition(this.currentLocation2.longitude, this.currentLocation2.latitude);
                        }
                        this.rerouteRequested = false;
                    } else if (calcType == YNRouteCalcType.Calc_Reroute_Reg) {
                        this.regRerouteRequested = false;
                    } else if (this.optimumRerouteVoice) {
                        long regId = this.getSynthesisPhraseId(YNTYPE_PHRASE.PHRASE_OPTIMUM_REROUTE);
                        this.eventMap.put(regId, new NaviEvent(YNNaviWrapperEventType.OptimumReroute));
                    }
                    this.routeData.routeName = this.conditionString;
                    // Traffic download is stopped before the route is swapped, so downloads tied
                    // to the old route end first.
                    this.stopTrafficDownload();
                    // Outside simulation, the order is: reset state, load the new route into map
                    // matching and the guidance engine, report, then push the last known position.
                    // Guidance then re-evaluates against the new route without waiting for the
                    // next fix.
                    if (!this.simulating) {
                        this.resetGuidanceState();
                        this.resetRoute();
                        this.mapMatching.setRouteData(routeInfo.routeData);
                        this.guidanceEngine.updateRouteInfo(routeInfo);
                        if (this.routeCountEnabled) {
                            this.setRouteCount(this.routeCount);
                        }
                        result = new RouteResult();
                        result.status = YN_ROUTECALC_STATUS.OK;
                        this.callback.onRouteCalculated(result, this.guidanceList, calcType);
                        if (this.hasStartPoint()) {
                            PAGID_LOCATION location = this.createLocation(this.currentLocation2.longitude, this.currentLocation2.latitude, this.currentLocation2.accuracy, this.currentAttitude);
                            this.guidanceEngine.updateLocation(location);
                        }
                    } else {
                        result = new RouteResult();
                        result.status = YN_ROUTECALC_STATUS.OK;
                        this.callback.onRouteCalculated(result, this.guidanceList, calcType);
                        // In simulation only a plain Calc_Reroute cancels the pending reroute. Reg
                        // and optimum reroutes keep it, and the simulation restarts with the reg
                        // flag.
                        boolean regRelated;
                        if (calcType == YNRouteCalcType.Calc_Reroute_Reg) {
                            regRelated = true;
                        } else if (calcType == YNRouteCalcType.Calc_Reroute_Optimum) {
                            regRelated = false;
                        } else {
                            regRelated = false;
                            cancelReroute = true;
                        }
                        this.cancelPendingReroute(true, cancelReroute);
                        this.startSimulation(regRelated);
                    }
                    if (this.guidanceMode == 2 && this.announceDistance > 0) {
                        this.updateTrafficInfo();
                    }
                }
            }
        } catch (Exception e) {
            this.reportException(e);
            // The exception is reported and then rethrown, so the caller still sees the failure.
            throw e;
        }
    }

    /**
     * Restores route guidance from a saved config, without a new search. Returns false on any
     * invalid input or engine failure.
     */
    public boolean restoreGuidance(RoutePair pair) {
        if (pair == null) {
            return false;
        }
        RouteConfig cfg = pair.config;
        if (cfg == null || pair.options == null) {
            return false;
        }
        if (cfg.jamPoints != null && cfg.jamPoints.length > 15) {
            return false;
        }
        if (this.routeCalc == null || this.guidanceEngine == null) {
            return false;
        }
        // A call during active route guidance succeeds without changing anything.
        if (this.guidanceStatus == YNGuidanceStatus.RouteGuide) {
            return true;
        }
        if (cfg.destination == null) {
            return false;
        }
        if (cfg.destination.latitude == 999999.0 ||
            cfg.destination.longitude == 999999.0) {
            return false;
        }
        if (cfg.conditionString == null || cfg.conditionString.equals("")) {
            return false;
        }
        // This must return a route, or nothing is restored.
        PARouteInfo route = this.routeCalc.getRouteInfo(8);
        if (route == null) {
            return false;
        }
        // guidanceActive2 records whether road guidance was on, so it can be restarted if route
        // guidance is later abandoned.
        if (this.guidanceStatus == YNGuidanceStatus.RoadGuide_ON) {
            this.stopRoadGuide();
            this.guidanceActive2 = true;
        } else {
            this.guidanceActive2 = false;
        }
        if (!this.mapMatching.setRouteData(route.routeData)) {
            return false;
        }
        if (!this.guidanceEngine.startWithRouteInfo(route)) {
            return false;
        }
        this.guidanceEngine.setGuideEventMode(2);
        this.routeInfo = null;
        this.routeData = null;
        this.applyRouteInfo(cfg);
        // minLevel 0 puts later route data in single-route mode, using conditionString.
        this.minLevel = 0;
        this.conditionString = cfg.conditionString;
        this.routeEnabled = cfg.enabled;
        this.routeInfo = route;
        this.routeData = this.buildRouteSummary(route);
        this.routeData.routeName = this.conditionString;
        this.guidanceMode = pair.options.type;
        this.announceDistance = pair.options.announceDistance;
        this.autoRerouteEnabled = pair.options.isAvoidToll;
        List<RouteData> list = new ArrayList<RouteData>();
        RouteData data = this.buildRouteSummary(route);
        data.routeName = this.conditionString;
        list.add(data);
        this.guidanceStatus = YNGuidanceStatus.RouteGuide;
        if (pair.options.isAvoidHighway && pair.options.sortOrder > 0) {
            this.setRouteCount(pair.options.sortOrder);
        } else {
            this.clearRerouteCount();
        }

        // The engine's current request is read back and resent with the routing parameters built
        // from avoidFlags. The route-count parameters are reapplied afterwards when a route count
        // is active.
        PAGID_RTECALC_REQUEST request = new PAGID_RTECALC_REQUEST();
        this.routeCalc.getRouteRequest(request);
        this.applyRouteRequestUrl(this.buildRoutingParams(cfg.avoidFlags));
        this.routeCalcStarted = this.routeCalc.startWithRequest(request);
        if (this.routeCount > 0) {
            this.applyRouteRequestUrl(this.buildRoutingParams(7));
        }
        // If the background calculation cannot start, guidance is restarted and the restore
        // reports failure. The route was already loaded into map matching and the engine at this
        // point.
        if (!this.routeCalcStarted) {
            this.restartGuidance();
            return false;
        }
        // Set only after a successful start, so the matching first result is skipped in
        // didRecvRouteData.
        this.skipNextRouteData = true;
        RouteResult result = new RouteResult();
        result.status = YN_ROUTECALC_STATUS.OK;
        this.callback.onRouteCalculated(result, list, YNRouteCalcType.Calc_Restore);
        // The position is pushed only when it is set and its horizontal accuracy is at most 100.
        // The values -1 and 0 are excluded explicitly because both also pass the <= 100 test.
        if (this.currentLocation2 != null && this.currentLocation2.latitude != 999999.0 && this.currentLocation2.longitude != 999999.0 && this.matchingInfo != null && this.matchingInfo.haccuracy <= 100.0 && this.matchingInfo.haccuracy != -1.0 && this.matchingInfo.haccuracy != 0.0) {
            if (this.guidanceMode == 1 && this.announceDistance > 0) {
                this.startTrafficEngine();
            } else if (this.guidanceMode == 2 && this.announceDistance > 0) {
                this.updateTrafficInfo();
            }
            PAGID_LOCATION locationInfo = this.toLocation(this.matchingInfo);
            if (locationInfo != null) {
                this.guidanceEngine.updateLocation(locationInfo);
            }
        }
        return true;
    }

    /**
     * Starts a new route search. Its result arrives in didRecvRouteData, where searchingNewRoute
     * marks it as a new search.
     */
    public boolean startRoute(RouteConfig cfg) {
        if (cfg == null) return false;
        if (cfg.destination == null) return false;
        if (cfg.jamPoints != null && cfg.jamPoints.length > 15) return false;
        if (this.routeCalc == null) return false;
        if (this.simulating) {
            this.cancelPendingReroute(false, true);
        }
        this.searchingNewRoute = true;
        PAGID_RTECALC_REQUEST request = new PAGID_RTECALC_REQUEST();
        boolean filled = this.fillRouteRequest(cfg, request);
        if (filled) {
            // The cache is a shallow copy, so the caller can reuse cfg. Coordinate objects and the
            // jamPoints array are still shared with cfg. startGuidance requires this cache and
            // clears it.
            this.routeCache = (RouteConfig)cfg.clone();
            // guidanceLevel decides minLevel, and so whether didRecvRouteData builds the six-entry
            // list or a single route.
            this.minLevel = request.useMultipleRoute = this.sanitizeToggleDefault(cfg.guidanceLevel);
            this.startAttitude = request.startPoint.attitude;
            this.accuracyLevel = this.sanitizeMatchSts(cfg.accuracy);
            // endPoint receives the request's start point and direction, not the destination.
            this.endPoint.latitude = request.startPoint.latitude;
            this.endPoint.longitude = request.startPoint.longitude;
            this.endPoint.accuracy = request.direction;
            // Any calculation still running is stopped, so results from the old request do not
            // arrive as a new search.
            if (this.routeCalcStarted) {
                this.routeCalc.stop();
                this.routeCalcStarted = false;
            }
            this.startRouteCalc(cfg, request);
            return true;
        } else {
            this.routeCache = null;
            this.searchingNewRoute = false;
            this.naviNewRequested = false;
            return false;
        }
    }

    public void resumeNavigation() {
        if (!this.initialized) return;
        // Nothing happens unless the wrapper was initialized and paused. paused is cleared only
        // after all restarts.
        if (!this.paused) return;
        this.setActive(true);
        if (this.mapMatching != null) {
            this.mapMatching.start(this);
        }
        this.requestRoute2();
        this.startLocationUpdates();
        if (this.guidanceStatus == YNGuidanceStatus.RouteGuide) {
            if (this.guidanceMode == 1 && this.announceDistance > 0) {
                this.startTrafficEngine();
            }
            if (this.guidanceMode == 2 && this.announceDistance > 0) {
                this.updateTrafficInfo();
            }
        }
        this.paused = false;
    }

    public boolean setRouteCount(int n) {
        if (this.routeCalc == null) return false;
        // Nothing changes, and false is returned, for a non-positive count or outside route
        // guidance.
        if (n <= 0) return false;
        if (this.guidanceStatus != YNGuidanceStatus.RouteGuide) return false;
        this.routeCountEnabled = true;
        this.routeCount = n;
        PairValue value = this.buildRoutingParams(7);
        this.applyRouteRequestUrl(value);
        PAGID_RTECALC_REQUEST request = new PAGID_RTECALC_REQUEST();
        this.fillStartPoint(request);
        this.routeCalc.setRouteRequest(request);
        return true;
    }

    /**
     * Starts route guidance on a route found by the last startRoute, selected by name.
     */
    public boolean startGuidance(GuidanceSettings opts) {
        if (this.guidanceEngine == null || this.routeCalc == null) {
            return false;
        }
        if (opts == null) {
            return false;
        }
        // Only valid after a successful startRoute, which fills routeCache. Every path below
        // clears it, so each startRoute allows one start.
        if (this.routeCache == null) {
            return false;
        }
        String condStr = this.normalizeRouteName(opts.name);
        PARouteInfo info = this.routeCalc.getRouteInfoWithStr(condStr);
        // A missing route undoes the search. The calculation is stopped and road guidance is
        // restarted if it was on, unless route guidance is already running; in that case it
        // continues untouched.
        if (info == null) {
            if (this.guidanceStatus != YNGuidanceStatus.RouteGuide) {
                if (this.routeCalcStarted) {
                    this.routeCalc.stop();
                    this.routeCalcStarted = false;
                }
                if (this.guidanceActive2) {
                    this.startRoadGuide();
                }
                this.matchingStatus = YNMatchingStatus.OnRoad;
            }
            this.searchingNewRoute = false;
            this.naviNewRequested = false;
            this.routeCache = null;
            AppLog.printInfo("DEBUG", "失敗：startRouteGuidance");
            return false;
        }
        boolean wasGuiding = false;
        // An active guidance is paused before switching routes. guidanceActive2 is then kept from
        // the first start and not overwritten.
        if (this.guidanceStatus == YNGuidanceStatus.RouteGuide) {
            this.pauseGuidance();
            wasGuiding = true;
        }
        this.searchingNewRoute = false;
        this.naviNewRequested = false;
        if (!wasGuiding) {
            if (this.guidanceStatus == YNGuidanceStatus.RoadGuide_ON) {
                this.stopRoadGuide();
                this.guidanceActive2 = true;
            } else {
                this.guidanceActive2 = false;
            }
        }
        this.conditionString = condStr;
        this.routeInfo = info;
        this.routeData = this.buildRouteSummary(info);
        this.routeData.routeName = this.conditionString;

        boolean started = false;
        if (this.mapMatching.setRouteData(this.routeInfo.routeData)) {
            started = true;
        }
        if (started) {
            started = this.guidanceEngine.startWithRouteInfo(this.routeInfo);
        }
        // The toll kind is applied whether or not the start succeeded. A pending attitude from a
        // retried search takes precedence over startAttitude.
        if (this.pendingAttitude != 0) {
            this.restoreTollKind(this.pendingAttitude);
            this.pendingAttitude = 0;
        } else {
            this.updateTollKind(this.startAttitude);
        }
        // On failure the route fields are cleared and road guidance comes back if it was on
        // before.
        if (!started) {
            if (this.routeCalcStarted) {
                this.routeCalc.stop();
                this.routeCalcStarted = false;
            }
            this.routeInfo = null;
            this.routeData = null;
            if (this.guidanceActive2) {
                this.startRoadGuide();
            }
            this.matchingStatus = YNMatchingStatus.OnRoad;
        } else {
            this.guidanceEngine.setGuideEventMode(2);
            this.resetGuidanceState();
            this.resetRoute();
            this.resetRegulation();
            // With enabled set, the standard start phrase is queued; an ETC-only variant is used
            // when the route is ETC-only. Otherwise name2 is spoken, if present. The phrase id is
            // mapped to NaviStart so the event fires when that speech is handled.
            if (opts.enabled) {
                this.voiceEngine.startNavigation();
                long id = this.highwayNameChecker.isEtcOnlyRoute(this.routeData) ? this.getSynthesisPhraseId(YNTYPE_PHRASE.PHRASE_NAVIGATIONSTART_ETC_ONLY) : this.getSynthesisPhraseId(YNTYPE_PHRASE.PHRASE_NAVIGATIONSTART);
                this.eventMap.put(id, new NaviEvent(YNNaviWrapperEventType.NaviStart));
            } else if (opts.name2 != null && !opts.name2.equals("")) {
                long id = this.getSynthesisId(opts.name2);
                this.eventMap.put(id, new NaviEvent(YNNaviWrapperEventType.NaviStart));
            }
            this.applyRouteInfo(this.routeCache);
            this.routeEnabled = this.routeCache.enabled;
            this.guidanceStatus = YNGuidanceStatus.RouteGuide;
            // Reset to the default on every start.
            this.matchingThreshold = 50.0;
            this.autoRerouteEnabled = opts.isAvoidToll;
            this.guidanceMode = opts.type;
            this.announceDistance = opts.announceDistance;
            // Traffic mode 1 uses the traffic engine and mode 2 downloads traffic info. Both need
            // a positive announce distance; otherwise the mode is forced to 0.
            if (this.guidanceMode == 1 && this.announceDistance > 0) {
                if (this.startTrafficEngine()) {
                    this.updateTrafficPosition(this.currentLocation2.longitude, this.currentLocation2.latitude);
                }
            } else if (this.guidanceMode == 2 && this.announceDistance > 0) {
                if (this.updateTrafficInfo()) {
                    this.requestTrafficDownload();
                }
            } else {
                this.guidanceMode = 0;
            }
            // Route guidance always runs in single-route mode, so reroutes use conditionString.
            this.minLevel = 0;
            if (opts.isAvoidHighway && opts.sortOrder > 0) {
                this.setRouteCount(opts.sortOrder);
            } else {
                this.clearRerouteCount();
            }
            if (this.routeCount > 0) {
                PairValue value = this.buildRoutingParams(7);
                this.applyRouteRequestUrl(value);
            }
        }
        this.routeCache = null;
        return started;
    }
}
