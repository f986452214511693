package jp.co.weltalin.android.apps.mic.navi.naviwrapper;
import android.content.IntentFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.navi.bridge.GeoBox;
import jp.co.garmeno.pagidctrl.PAGuidanceEngine;
import jp.co.garmeno.pagidctrl.PAGuidanceInfo;
import jp.co.garmeno.pagidctrl.PARouteCalcConnection;
import jp.co.garmeno.pagidctrl.PARouteInfo;
import jp.co.garmeno.pagidctrl.struct.PAGID_GUIDEINFO_JAMINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_GUIDEINFO_REGINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_RTECALC_REQUEST;
import jp.co.garmeno.pagidctrl.struct.PAGID_SECTIONINFO;
import jp.co.garmeno.palocctrl.PAMapMatching;
import jp.co.garmeno.palocctrl.struct.MATCHING_INFO;
import jp.co.garmeno.patrfsrvr.PATrafficConnection;
import jp.co.garmeno.patrfsrvr.PATrafficConnectionListener;
import jp.co.garmeno.patrfsrvr.struct.PATRF_REQUEST;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_PHRASE;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_TRAFFICINFO;
import app.log.AppLog;
import navi.voice.GuidanceSpeaker;
import navi.voice.SpeechListener;
import navi.voice.VoiceGuidanceInfo;

public final class YNNaviWrapper implements PAGuidanceEngine.PAGuidanceEngineListener,
        PAMapMatching.PAMapMatchingListener, PARouteCalcConnection.PARouteCalcConnectionListener,
        PATrafficConnectionListener, SpeechListener
{
    public static interface InitializedListener
    {
        void onInitialized();
    }


    /** 初期化完了を通知するリスナー */
    private InitializedListener initListener;

    public static class GuidanceSettings
    {
        public String name = "";
        public boolean enabled = true;
        public String name2 = "";
        public int type = 0;
        public int announceDistance = 300;
        public boolean isAvoidToll = false;
        public boolean isAvoidHighway = false;
        public int sortOrder = 0;
    }

    public static class JamInfo implements Cloneable
    {
        public int distance = 0;
        public int length = 0;
        /**
         * 999999.0 marks an unset coordinate, the same value startSimulation tests for.
         */
        public double startLatitude = 999999.0;
        public double startLongitude = 999999.0;
        public double endLatitude = 999999.0;
        public double endLongitude = 999999.0;
        public int course = -1;
        public int fromIndex;
        public int endIndex;

        /**
         * All fields are primitives, so the shallow copy is fully independent.
         */
        @Override
        public Object clone()
        {
            try
            {
                return super.clone();
            }
            catch (CloneNotSupportedException e)
            {
                // Not reached, since the class implements Cloneable.
                return null;
            }
        }
    }

    public static class RegulationInfo implements Cloneable
    {
        public int distance = 0;
        public int length = 0;
        public double startLatitude = 999999.0;
        public double startLongitude = 999999.0;
        public double endLatitude = 999999.0;
        public double endLongitude = 999999.0;
        public int kindCode = -1;
        public int detailCode = -1;
        public int levelCode = -1;
        public int extraCode = -1;
        public int course = -1;
        public ExtraInfo startPoint = null;
        public ExtraInfo endPoint = null;

        /**
         * Shallow copy: startPoint and endPoint stay shared with the original.
         */
        @Override
        public Object clone()
        {
            try
            {
                return super.clone();
            }
            catch (CloneNotSupportedException e)
            {
                return null;
            }
        }
    }

    public static class RouteConfig implements Cloneable
    {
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

        /**
         * Shallow copy: origin, destination and the jamPoints array stay shared with the original,
         * so editing them through the copy changes both.
         */
        @Override
        public Object clone()
        {
            try
            {
                return super.clone();
            }
            catch (CloneNotSupportedException e)
            {
                return null;
            }
        }
    }

    public static class Coordinate2
    {
        /**
         * 999999.0 marks an unset coordinate here as well.
         */
        public double latitude = 999999.0;
        public double longitude = 999999.0;
        public int attitude = 0;
        public int attitudeFlags = 0;
        public double distance = 0.0;
    }

    public static class Node2
    {
    }

    public enum YNMatchingStatus
    {
        OffRoad, OnRoad, OffRoute, OnRoute
    }

    private enum HighwayNodeType
    {
        HwyFacility, HwyPassPoint, HwyIn, HwyExit, HwyStart, HwyNone
    }

    ///////////////////////////////////////////////////////////////////
    // Variables

    private static final DistanceEvent unknownEvent = new DistanceEvent(YNNaviWrapperEventType.Unknown);
    /**
     * Period of the simulation timer in milliseconds.
     */
    private static int defaultDelayMs = 500;

    /** ハンドル */
    private PAMapMatching mapMatching = null;
    private PAGuidanceEngine guidanceEngine = null;
    private PARouteCalcConnection routeCalc = null;
    private GuidanceSpeaker voiceEngine = null;
    private PATrafficConnection trafficConnection = null;

    private YNGuidanceStatus guidanceStatus = YNGuidanceStatus.RoadGuide_OFF;

    private int attitude = 0;
    private final MATCHING_INFO matchingInfo = new MATCHING_INFO();
    /** 現在位置 */
    private final GeoBox currentLocation2 = new GeoBox();
    private double matchingThreshold = 50.0;
    private YNMatchingStatus matchingStatus = YNMatchingStatus.OffRoad;
    private boolean probeEnabled = false;
    private PARouteInfo routeInfo = null;
    private PARouteInfo routeInfo2 = null;
    private RouteData routeData = null;
    private boolean guidanceStarted = false;
    private int cachedIndex = -1;
    private int currentLinkKind = -1;
    private boolean probeReady = false;
    private String cachedVersion = null;
    private int lastGpsEnabled = -1;
    private int announceDistance = 300;
    private boolean trafficStarted = false;
    private boolean isAltMode = false;
    private boolean hasGuidance = false;
    private int guidanceMode = 0;
    private Zone30State zone30State = Zone30State.Zone30_NONE;

    private int countA = 0;
    private int countB = 0;
    private int countC = 0;
    private int countD = 0;
    private int countE = 0;

    private ArrayList<Coordinate2> passPoints = null;
    private Coordinate2 currentSection = null;
    private boolean autoRoute = true;
    private int defaultRoadType = 1;
    private int carType = 8389631;
    private double courseAngle = 0.0;
    private String conditionString = "";
    private boolean regulationFilterOn = true;
    private boolean autoRerouteEnabled = true;
    private int accuracyLevel = 2;

    private IntentFilter intentFilter = null;
    private final HashMap<Long, DistanceEvent> eventMap = new HashMap<>();

    private File logFile = null;
    private boolean logEnabled = false;

    private int simulationMoveLength = 14;

    private ScheduledFuture<?> scheduledTask = null;
    private ScheduledExecutorService scheduler = null;
    private SimulationTask guideTimerTask = null;

    private GeoBox lastSimLocation = null;
    private int cacheCount = 0;
    private GeoBox lastLocation = null;

    private boolean initialized2 = false;

    ///////////////////////////////////////////////////////////////////
    // Misc functions

    private boolean startSimulation(boolean keepRegulation)
    {
        // logEnabled doubles as the simulation-running flag, so a second call while running
        // returns false and leaves the existing schedule in place.
        if (logEnabled)
            return false;
        // Simulation runs only during route guidance.
        if (guidanceStatus != YNGuidanceStatus.RouteGuide)
            return false;
        try
        {
            // seed the simulated position from the current location while it is still unset
            if (lastSimLocation.latitude == 999999.0 || lastSimLocation.longitude == 999999.0)
            {
                lastSimLocation.latitude = currentLocation2.latitude;
                lastSimLocation.longitude = currentLocation2.longitude;
                lastSimLocation.accuracy = currentLocation2.accuracy;
                cacheCount = attitude;
            }
            guidanceEngine.resetSimulationLocation();
            guidanceEngine.setSimulationMoveLength(simulationMoveLength);
            logEnabled = true;

            resetGuidanceState();
            this.resetRoute();
            if (!keepRegulation)
                this.resetRegulation();
            matchingInfo.match_sts = 0;

            // The scheduler and task are rebuilt when any of the three is missing.
            if (this.scheduledTask == null || this.scheduler == null || this.guideTimerTask == null)
                initScheduler();
            // The first tick comes after 1000 ms, then one every defaultDelayMs; at the default
            // 500 ms the task runs at 1.0 s, 1.5 s, 2.0 s and so on, twice a second.
            scheduledTask = scheduler.scheduleAtFixedRate(guideTimerTask, 1000L, defaultDelayMs, TimeUnit.MILLISECONDS);
            return true;
        }
        catch (Exception e)
        {
            // Clearing the flag on any failure lets a later call try again.
            logEnabled = false;
            return false;
        }

    }



    private YNTYPE_TRAFFICINFO trafficInfoFromCode(int trafficCode)
    {
        YNTYPE_TRAFFICINFO info;
        // Codes 1 to 10 map to restriction phrases; any other code gives null.
        switch (trafficCode)
        {
        case 1:
            info = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_STOP;
            break;
        case 2:
            info = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_TURN;
            break;
        case 3:
            info = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_SPEED;
            break;
        case 4:
            info = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_LANE;
            break;
        case 5:
            info = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_ONESIDE;
            break;
        case 6:
            info = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_CHAIN;
            break;
        case 7:
            info = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_LAMP_ON;
            break;
        case 8:
            info = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_STOP_LARGE;
            break;
        case 9:
            info = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_PACECAR;
            break;
        case 10:
            info = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_LAMP_OFF;
            break;
        default:
            info = null;
            break;
        }

        // With the filter on, even a mapped code can come back null; see isTrafficCodeIgnored.
        return regulationFilterOn && isTrafficCodeIgnored(trafficCode) ? null : info;
    }

    private boolean isTrafficCodeIgnored(int code)
    {
        // && binds tighter than ||, so the car type test qualifies only code 8; codes 1, 7 and 10
        // are ignored for every car type.
        if (code == 1 || code == 10 || code == 7 || code == 8 && (carType == 536871935 || carType == 1073742847))
        {
            return true;
        }
        return false;
    }

    private boolean isRoadKindAllowed(int major, int num)
    {
        // Major 1 allows every num; major 2 allows num 1, 2 or 11 only for the two car types also
        // tested in isTrafficCodeIgnored; major 3 allows num 1 or 2; any other major is refused.
        switch (major)
        {
            case 1:
                return true;
            case 2:
                if (num == 1 || num == 2 || num == 11)
                {
                    return carType == 536871935 || carType == 1073742847;
                }
                else
                {
                    return false;
                }
            case 3:
                return num == 1 || num == 2;
        }

        return false;
    }

    private boolean announceNextPoint(PAGuidanceInfo info)
    {
        YN_SOUND_ENGINE_TYPE engineType = soundEngineType();
        if (engineType == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_NONE)
            return false;
        // Returns true without speaking when the next point index equals cachedIndex.
        if (info.nextPointIndex == cachedIndex)
            return true;
        YNTYPE_PHRASE phrase = crossingPhrase(clearRerouteFlag(info.nextPointCrossType), info);
        if (phrase == null)
            return false;
        VoiceGuidanceInfo voiceInfo = new VoiceGuidanceInfo();
        fillVoiceRequest(info, voiceInfo);
        VoiceGuidanceInfo nextVoiceInfo = new VoiceGuidanceInfo();
        YNTYPE_PHRASE nextPhrase = findNextPhrase(info, nextVoiceInfo);
        if (nextPhrase == null)
        {
            if (engineType == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS)
                voiceEngine.speakPhrase(phrase, voiceInfo);
        }
        else if (engineType == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS)
        {
            // the following phrase is spoken together with this one
            voiceEngine.speakPhrases(phrase, voiceInfo, nextPhrase, nextVoiceInfo);
        }
        // True even when the engine type is not synthesis and nothing was spoken; false only for
        // no engine or no phrase.
        return true;
    }

    private boolean startTrafficEngine()
    {
        if (trafficConnection == null)
            return false;
        // Repeated calls after a successful start do nothing and report success.
        if (trafficStarted)
            return true;
        try
        {
            PATRF_REQUEST request = buildTrafficRequest();
            // setLocation takes longitude first.
            trafficConnection.setLocation(currentLocation2.longitude, currentLocation2.latitude);
            trafficConnection.start(request);
            // Set only after start returns, so a throwing start leaves the flag false and a later
            // call retries.
            trafficStarted = true;
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            AppLog.error("\u4ea4\u901a\u60c5\u5831", "\u4f8b\u5916\u767a\u751f\uff1astartTrafficEngine");
            return false;
        }
    }

    private RouteConfig buildGuideSnapshot()
    {
        // currentLocation2 is final and never null, so only a missing currentSection yields null
        // here.
        if (currentSection == null || currentLocation2 == null)
        {
            return null;
        }

        RouteConfig conf = new RouteConfig();
        conf.origin = new Coordinate2();
        conf.origin.latitude = currentLocation2.latitude;
        conf.origin.longitude = currentLocation2.longitude;
        conf.origin.attitude = attitude;
        // The origin's distance field carries courseAngle, not a distance.
        conf.origin.distance = courseAngle;

        conf.destination = new Coordinate2();
        conf.destination.latitude = currentSection.latitude;
        conf.destination.longitude = currentSection.longitude;
        conf.destination.attitude = currentSection.attitude;
        conf.destination.distance = currentSection.distance;

        // Pass points are copied only when there are 1 to 15 of them; 16 or more give a null
        // jamPoints, the same as an empty list, so the snapshot then holds no intermediate points.
        if (passPoints.size() > 0 && passPoints.size() <= 15)
        {
            conf.jamPoints = new Coordinate2[passPoints.size()];
            for (int i = 0; i < passPoints.size(); ++i)
            {
                // Each point is copied, so later changes to passPoints do not reach the snapshot.
                conf.jamPoints[i] = new Coordinate2();
                conf.jamPoints[i].latitude = passPoints.get(i).latitude;
                conf.jamPoints[i].longitude = passPoints.get(i).longitude;
                conf.jamPoints[i].attitude = passPoints.get(i).attitude;
                conf.jamPoints[i].attitudeFlags = passPoints.get(i).attitudeFlags;
                conf.jamPoints[i].distance = passPoints.get(i).distance;
            }
        }
        else
        {
            conf.jamPoints = null;
        }

        // Only a countA of exactly 1 turns smart IC use on.
        conf.useSmartIc = countA == 1;
        conf.jamEnable = countB;
        conf.priority = countC;
        conf.jamEnable2 = countD;
        conf.calcType = defaultRoadType;
        conf.carType = carType;
        conf.enabled = autoRoute;
        // Snapshots always carry guidanceLevel 0, not the class default of 1.
        conf.guidanceLevel = 0;
        conf.conditionString = conditionString;
        conf.accuracy = accuracyLevel;
        return conf;
    }

    /**
     * Types 0, 23 and 17 to 20 count as facilities only when the section has a non-empty name;
     * unlisted types give HwyNone.
     */
    private HighwayNodeType classifyHighwayPoint(RouteSection section)
    {
        switch(clearRerouteFlag(section.type))
        {
        case 0:
            if (section.name != null && !section.name.equals(""))
            {
                return HighwayNodeType.HwyFacility;
            }
            return HighwayNodeType.HwyPassPoint;
        case 1:
            return HighwayNodeType.HwyPassPoint;
        case 23:
            if (section.name != null && !section.name.equals(""))
            {
                return HighwayNodeType.HwyFacility;
            }
            return HighwayNodeType.HwyPassPoint;
        case 26:
            return HighwayNodeType.HwyPassPoint;
        case 100:
            return HighwayNodeType.HwyStart;
        case 8:
            return HighwayNodeType.HwyFacility;
        case 10:
            return HighwayNodeType.HwyIn;
        case 11:
            return HighwayNodeType.HwyExit;
        case 17:
        case 18:
        case 19:
        case 20:
            if (section.name != null && !section.name.equals(""))
            {
                return HighwayNodeType.HwyFacility;
            }
            return HighwayNodeType.HwyPassPoint;
        case 21:
            return HighwayNodeType.HwyPassPoint;
        case 9:
            return HighwayNodeType.HwyPassPoint;
        default:
            return HighwayNodeType.HwyNone;
        }
    }

    private RouteConfig getGuideSnapshot()
    {
        if (guidanceStatus != YNGuidanceStatus.RouteGuide)
        {
            return null;
        }
        return buildGuideSnapshot();
    }

    private boolean isPointVisible(int type, boolean has3Points)
    {
        int rawType = clearRerouteFlag(type);
        // Types 8, 10, 23, 100 and 101 show only when has3Points is true; other listed types
        // always show; unlisted types never do.
        switch(rawType)
        {
        case 0:
        case 1:
            return true;
        case 100:
        case 101:
            return has3Points;
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
            return true;
        case 8:
        case 10:
            return has3Points;
        case 9:
        case 11:
            return true;
        case 23:
            return has3Points;
        case 26:
            return true;
        default:
            return false;
        }


    }

    private GuidanceSettings getGuidanceSettings()
    {
        if (guidanceStatus != YNGuidanceStatus.RouteGuide)
        {
            return null;
        }
        GuidanceSettings result = new GuidanceSettings();
        result.name = conditionString;
        result.type = guidanceMode;
        // isAvoidHighway carries autoRerouteEnabled and isAvoidToll carries regulationFilterOn;
        // readers of these settings must take the fields in that sense.
        result.isAvoidHighway = autoRerouteEnabled;
        result.isAvoidToll = regulationFilterOn;
        result.sortOrder = countE;
        result.announceDistance = announceDistance;
        return result;
    }

    private int getTunnelState(PAGuidanceInfo info)
    {
        if (info == null)
            return -1;
        PAGID_SECTIONINFO tunnelInfo = info.nextTunnelInfo;
        if (tunnelInfo == null)
        {
            // Without tunnel data the result is 0 while simulating and -1 otherwise.
            return logEnabled ? 0 : -1;
        }
        // The result is 1 for a startDistance of -1 with endDistance at least 0, 0 for any
        // non-negative startDistance, and -1 for every other combination.
        if (tunnelInfo.startDistance == -1)
        {
            if (tunnelInfo.endDistance >= 0)
                return 1;
            else
                return -1;
        }
        else if (tunnelInfo.startDistance >= 0)
            return 0;

        return -1;
    }

    private void stopRoadGuide()
    {
        // Only a running road guide is stopped; route guidance is left to stopGuidance.
        if (guidanceStatus != YNGuidanceStatus.RoadGuide_ON || guidanceEngine == null)
            return;
        guidanceEngine.stop();
        guidanceStatus = YNGuidanceStatus.RoadGuide_OFF;
    }



    private void requestRoute2()
    {
        if (routeCalc == null)
            return;
        PAGID_RTECALC_REQUEST request = new PAGID_RTECALC_REQUEST();
        fillStartPoint(request);
        routeCalc.setRouteRequest(request);
    }

    private List<JamInfo> buildJamList(PARouteInfo routeInfo, PAGuidanceInfo guidance)
    {
        if (guidance == null)
            return null;
        PAGID_GUIDEINFO_JAMINFO nextJam = guidance.nextJamInfo;
        if (nextJam == null)
            return null;

        JamInfo firstJam = toJamInfo2(nextJam);
        if (firstJam == null)
            return null;
        // Stays null when nothing is visible, so callers get null rather than an empty list.
        List<JamInfo> result = null;
        if (isJamVisible(firstJam.course))
        {
            result = new ArrayList<>();
            result.add(firstJam);
        }
        if (routeInfo == null || routeInfo.getJamInfoNum() == 0)
            return result;
        int remainingDist = getRemainingDistance(routeInfo, guidance);
        // A result of -1 stops the scan, so only the first entry can be returned, since later ones
        // cannot be shifted.
        if (remainingDist == -1)
        {
            return result;
        }
        // Scanning resumes after the route index of the first entry so it is not listed twice.
        int startIdx = guidance.nextJamInfo.index + 1;
        for (int i = startIdx; i < routeInfo.getJamInfoNum(); ++i)
        {
            JamInfo jam = this.toJamInfo2(routeInfo.getJamInfoAtIndex(i));
            // A conversion failure ends the scan; entries already collected are kept.
            if (jam == null)
                return result;
            if (isJamVisible(jam.course))
            {
                if (result == null)
                {
                    result = new ArrayList<>();
                }
                // Later entries get the getRemainingDistance result subtracted; for example, a
                // stored 12000 with 8000 returned becomes 4000. The first entry is not shifted.
                jam.distance -= remainingDist;
                result.add(jam);
            }
        }
        return result;
    }

    private void updateTollKind(int userTollKind)
    {
        if (mapMatching == null)
            return;

        // 1 turns the toll kind on and 2 turns it off; other values leave it unchanged.
        // restoreTollKind applies the opposite for the same code.
        switch (userTollKind)
        {
        case 1:
            mapMatching.setTollKind(true);
            break;
        case 2:
            mapMatching.setTollKind(false);
            break;
        }
    }

    private void stopGuidance()
    {
        if (guidanceStatus != YNGuidanceStatus.RouteGuide)
        {
            return;
        }
        if (routeCalc == null || guidanceEngine == null)
            return;
        // A pending reroute is cancelled only during simulation.
        if (logEnabled)
        {
            this.cancelPendingReroute(false, true);
        }
        // Matching and traffic are shut down before the engine stops; route data is dropped only
        // afterwards.
        this.releaseMatching();
        this.stopTraffic();
        this.stopTrafficDownload();
        guidanceEngine.stop();
        guidanceStatus = YNGuidanceStatus.RoadGuide_OFF;
        // Ends as OnRoad, not the initial OffRoad, with the threshold back to its initial 50.0.
        matchingStatus = YNMatchingStatus.OnRoad;
        matchingThreshold = 50.0;
        routeInfo = null;
        routeInfo2 = null;
        routeData = null;
        this.resetRoute();
        this.clearPassPoints();
    }

    private void restoreTollKind(int userTollKind)
    {
        if (mapMatching == null)
            return;

        // Inverse of updateTollKind for the same code, so calling both with one value returns the
        // setting to where it was.
        switch (userTollKind)
        {
        case 1:
            mapMatching.setTollKind(false);
            break;
        case 2:
            mapMatching.setTollKind(true);
            break;
        }
    }

    /**
     * Mirrors buildJamList: the first entry comes from the guidance info, later ones follow its
     * index and are shifted by the remaining distance.
     */
    private List<RegulationInfo> buildRegulationList(PARouteInfo routeInfo, PAGuidanceInfo guidance)
    {
        if (guidance == null)
            return null;
        PAGID_GUIDEINFO_REGINFO nextReg = guidance.nextRegInfo;
        if (nextReg == null)
            return null;

        RegulationInfo firstReg = this.buildRegulationInfo(nextReg);
        if (firstReg == null)
            return null;
        List<RegulationInfo> result = null;
        if (isRegulationVisible(firstReg.course))
        {
            result = new ArrayList<>();
            result.add(firstReg);
        }
        if (routeInfo == null || routeInfo.getRegInfoNum() == 0)
            return result;
        int remainingDist = this.getRemainingDistance(routeInfo, guidance);
        if (remainingDist == -1)
        {
            return result;
        }
        int startIdx = guidance.nextRegInfo.index + 1;
        for (int i = startIdx; i < routeInfo.getRegInfoNum(); ++i)
        {
            RegulationInfo reg = buildRegulationInfo(routeInfo.getRegInfoAtIndex(i));
            if (reg == null)
                return result;
            if (isRegulationVisible(reg.course))
            {
                if (result == null)
                {
                    result = new ArrayList<>();
                }
                reg.distance -= remainingDist;
                result.add(reg);
            }
        }
        return result;
    }

    private boolean isMatchedOnRoad()
    {
        if (matchingInfo == null)
            return false;
        // Both the matched link kind and currentLinkKind must be 1 or 2.
        return (matchingInfo.link_kind == 1 || matchingInfo.link_kind == 2) && (currentLinkKind == 1 || currentLinkKind == 2);
    }

    private void stopTrafficDownload()
    {
        // Stops the download only in alt mode, then leaves alt mode, so a second call does
        // nothing.
        if (!isAltMode || routeCalc == null)
            return;
        routeCalc.stopTrfDownload();
        isAltMode = false;
    }

    private Node2 parseHexKey(String key)
    {
        // Null, empty or unparsable keys return null. A leading sign passes parseInt, so a key
        // starting "-1F" is accepted.
        if (key == null || key.equals(""))
            return null;
        try
        {
            Node2 node = new Node2();
            // rejects keys that are too short or do not start with three hex digits
            Integer.parseInt(key.substring(0, 3), 16);
            key.substring(3);
            return node;
        }
        catch (Exception e)
        {
        }
        return null;
    }
}
