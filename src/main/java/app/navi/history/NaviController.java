/*
 * Gives the app a single gateway to its stored navigation settings. One instance, made by init and
 * kept in the static instance field, builds its preference stores from a factory in the
 * constructor and forwards most calls to one of them. Reads and writes that depend on the map mode
 * switch on the inherited getDriveMode: NORMAL goes to the normal-drive store or appConfig, NAVI
 * goes to the navigation store, and any other mode gets a fixed default or a false result. The
 * object also observes navigation state. update keeps the latest position and heading in fields,
 * getMapViewState packages them with zoom and style for the map, and saveLatestPosition persists
 * them and detaches the observer. Map gesture callbacks write tilt and zoom back to the stores
 * only after setMapGesturesEnabled(true).
 */
package app.navi.history;

import android.app.backup.BackupManager;
import android.content.Context;
import android.media.AudioManager;
import app.network2.NetworkUtils;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import app.beacon4.ContractResponse;
import navi.settings2.DefaultNaviSettings;
import navi.settings2.MapDimensionSettings;
import app.domain.DomainRegistry;
import navi.settings.NaviSettings;
import navi.settings.SafetyDriveModeConfig;
import jp.co.weltalin.android.apps.mic.navi.model.NavigationVoiceVolume;
import jp.co.weltalin.android.apps.mic.navi.model.VehicleCategory;
import jp.co.weltalin.android.apps.mic.navi.model.VehicleClassification;
import jp.co.weltalin.android.apps.mic.navi.model.VehicleWeight;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.NaviApplication;
import jp.co.weltalin.android.apps.navi.constant.enums.DestinationInfoType;
import jp.co.weltalin.android.apps.navi.constant.enums.LocationType;
import jp.co.weltalin.android.apps.navi.constant.enums.MapDimensionMode;
import jp.co.weltalin.android.apps.navi.domain.model.ColorScheme;
import jp.co.weltalin.android.apps.navi.domain.model.DisplayMode;
import jp.co.weltalin.android.apps.navi.domain.model.DriveMode;
import jp.co.weltalin.android.apps.navi.domain.model.IconType;
import jp.co.weltalin.android.apps.navi.domain.model.MapAzimuthMode;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.map.MapGestureListener;
import jp.co.weltalin.android.apps.navi.model.GuideLocationModel;
import jp.co.weltalin.android.apps.navi.model.HistoryLocation;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import jp.co.weltalin.android.apps.navi.model.MyRouteDataModel;
import jp.co.weltalin.android.apps.navi.model.SearchParams;
import jp.co.weltalin.android.apps.navi.preference.helper.AbTestPreferences;
import jp.co.weltalin.android.apps.navi.preference.helper.AnalyzeDrivePreferenceHelper;
import jp.co.weltalin.android.apps.navi.preference.helper.AppInfoPreferenceHelper;
import jp.co.weltalin.android.apps.navi.preference.helper.ConfigurationDataPreferenceHelper;
import jp.co.weltalin.android.apps.navi.preference.helper.DestinationHistoryPreferences;
import jp.co.weltalin.android.apps.navi.preference.helper.InsuranceSettingPreferenceHelper;
import jp.co.weltalin.android.apps.navi.preference.helper.MenuCheckPreferenceHelper;
import jp.co.weltalin.android.apps.navi.preference.helper.MyRoutePreferences;
import jp.co.weltalin.android.apps.navi.preference.helper.NaviDriveConfigPreferenceHelper;
import jp.co.weltalin.android.apps.navi.preference.helper.NormalDriveConfigPreferenceHelper;
import jp.co.weltalin.android.apps.navi.preference.helper.PreferenceHelperFactory;
import jp.co.weltalin.android.apps.navi.preference.helper.PushPreferenceHelper;
import jp.co.weltalin.android.apps.navi.preference.helper.SafetyDriveConfigStore;
import jp.co.weltalin.android.apps.navi.preference.helper.SavedLocationStore;
import jp.co.weltalin.android.apps.navi.preference.helper.WidgetLocationStore;
import jp.co.weltalin.android.apps.navi.preference.helper.YconnectStateStore;
import jp.co.weltalin.android.apps.navi.preference.helper.YjAgreementStore;
import jp.co.weltalin.android.apps.navi.ui.driveRecord.DriveScoreConfig;
import jp.co.weltalin.android.apps.navi.ui.routeSelect.ConditionTab;
import jp.co.weltalin.android.apps.navi.ui.routeSelect.RouteCondition;
import jp.co.weltalin.android.apps.navi.ui.selectCarIcon.CarIconMode;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;
import app.keystore.LocalKeyStore;
import app.observable.LocationObservable;
import app.navi.NaviStateHub;
import app.settings.DisplaySettings;
import app.settings.MapViewState;
import app.settings.VehicleClassSetting;
import storage.ApplicationConfig;
import storage.PointsStore;
import navi.model.CongestionInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getDriveMode and setDriveMode are not declared here, so they come from SettingsBase, and every
 * mode-dependent method in this class reads that inherited state. The getContext override hands
 * the base class the application context rather than the context stored here.
 */
public class NaviController extends SettingsBase
        implements MapGestureListener, Observer {

    /**
     * Stores for the NORMAL drive mode: zoom level, elevation, dimension mode and the normal-drive
     * guidance switch.
     */
    private final NormalDriveConfigPreferenceHelper mapPreferences;

    /**
     * Stores for the NAVI drive mode: zoom, elevation, azimuth and dimension, plus the guidance
     * switches, the voice settings and the destination info type.
     */
    private final NaviDriveConfigPreferenceHelper drivePreferences;

    /**
     * Holds the safety drive config. buildSettingsSnapshot and getSpeedLimitSettings read it as a
     * whole, and applySettingsSnapshot writes its five flags one by one.
     */
    private final SafetyDriveConfigStore carPreferences;

    private final YconnectStateStore yconnectStateStore;

    private final YjAgreementStore agreementStore;

    private final MenuCheckPreferenceHelper menuCheckPreferences;

    private final AnalyzeDrivePreferenceHelper analyzeDrivePreferences;

    private final AppInfoPreferenceHelper appInfoPreferences;

    private final PushPreferenceHelper pushPreferences;

    private final InsuranceSettingPreferenceHelper insurancePreferences;

    private final ConfigurationDataPreferenceHelper configurationPreferences;

    private final AbTestPreferences abTestPreferences;

    private final WidgetLocationStore widgetLocationStore;

    private final SavedLocationStore savedLocationStore;

    private final MyRoutePreferences myRouteRepository;

    private final DestinationHistoryPreferences routeHistoryRepository;

    /**
     * Shared settings from the domain registry's cache service, not from the preference factory.
     * Each entry is read with get and written with set, and set returns no result, so writes to it
     * are never part of a boolean result chain.
     */
    private final ApplicationConfig appConfig;

    /**
     * Assigned only by init. Every static method dereferences it, so init must run first or those
     * calls throw NullPointerException.
     */
    public static NaviController instance;

    /**
     * The constructor always overwrites these initial coordinates with the last saved position
     * before the object is used.
     */
    private double latitude = 35.681382;

    private double longitude = 139.766084;

    /**
     * Last heading taken from the location observable; saveLatestPosition persists it as the
     * latest azimuth.
     */
    private float heading = 0.0f;

    /**
     * Gate for onTilted and onZoomChange. While it is false, gestures persist nothing.
     */
    private boolean mapGesturesEnabled = false;

    /**
     * Kept only in memory; nothing in this class writes it to a store.
     */
    private String lastDestinationName;

    /**
     * Uses the process-wide DomainRegistry. The two-argument constructor does the actual setup.
     */
    public NaviController(Context context) {
        this(context, DomainRegistry.getInstance());
    }

    /**
     * Its null initializer runs before any constructor body, so the assignment in the constructor
     * is not overwritten. getContext hands out this context's application context, while isOnline,
     * isSilentMode and the backup notifications use it as given.
     */
    private Context appContext = null;

    /**
     * Combines the mode's stored target zoom and current elevation, the mode-dependent azimuth and
     * dimension, the last observed position and heading, and the stored color scheme and traffic
     * flag.
     */
    public static MapViewState getMapViewState() {
        double zoom = NaviController.getTargetZoom();
        // Outside NORMAL, a zoom of 1.0 or less is raised by one. For example, a stored NAVI zoom
        // of 0.5 becomes 1.5, while 2.0 stays 2.0. Other modes already get 15 from getTargetZoom,
        // so in practice only NAVI is affected.
        if (zoom <= 1.0 && NaviController.instance.getDriveMode() != DriveMode.NORMAL) {
            zoom = zoom + 1.0;
        }
        return new MapViewState(NaviController.instance.latitude,
                                NaviController.instance.longitude,
                                NaviController.instance.heading,
                                NaviController.instance.getMapAzimuthMode(),
                                zoom,
                                NaviController.instance.getMapDimensionMode(),
                                NaviController.instance.getCurrentZoom(),
                                NaviController.instance.appConfig.colorScheme()
                                        .get(),
                                NaviController.instance.appConfig.showTraffic()
                                        .get());
    }

    /**
     * Returns the stored map elevation, which is the tilt that onTilted saved, for NORMAL or NAVI,
     * and 0 for any other mode.
     */
    private float getCurrentZoom() {
        if (this.getDriveMode() == DriveMode.NORMAL) {
            return this.mapPreferences.getMapElevation();
        }
        if (this.getDriveMode() == DriveMode.NAVI) {
            return this.drivePreferences.getMapElevation();
        }
        return 0.0f;
    }

    /**
     * Stored zoom level of the active mode. Modes other than NORMAL and NAVI get a fixed 15, which
     * is never persisted.
     */
    private static double getTargetZoom() {
        if (NaviController.instance.getDriveMode() == DriveMode.NORMAL) {
            return NaviController.instance.mapPreferences.getMapZoomLevel();
        }
        if (NaviController.instance.getDriveMode() == DriveMode.NAVI) {
            return NaviController.instance.drivePreferences.getMapZoomLevel();
        }
        return 15.0d;
    }

    /**
     * Each static restore method forwards through the singleton to a location store and returns
     * that store's result unchanged.
     */
    public static boolean restoreDomicile() {
        return NaviController.instance.savedLocationStore.restoreDomicile();
    }

    /**
     * This one goes to the widget location store; the other three go to the saved location store.
     */
    public static boolean restoreLastLocation() {
        return NaviController.instance.widgetLocationStore.restoreLastLocation();
    }

    public static boolean restoreParkingInfo() {
        return NaviController.instance.savedLocationStore.restoreParkingInfo();
    }

    public static boolean restoreWorkplace() {
        return NaviController.instance.savedLocationStore.restoreWorkplace();
    }

    /**
     * The app runs for the first time: no first version code is stored yet. The first call
     * stores the running version code ("the version code of the app as first installed"), so
     * later launches answer false.
     */
    public static boolean isFirstLaunch() {
        storage.Preference<Integer> firstVersionCode = NaviController.instance.appConfig.getFirstAppVersionCode();
        // -1 marks an unset value. Any stored code means an earlier call already took the write
        // branch below.
        if (firstVersionCode.get() != -1) {
            return false;
        }
        // The write happens on the first call itself, so a second call in the same process already
        // returns false.
        firstVersionCode.set(app.log.VersionInfo.INSTANCE.getVersionCode(NaviController.instance.appContext));
        return true;
    }

    /**
     * Creates the singleton only when none exists. Later calls ignore their context, so the
     * context from the first call stays in use.
     */
    public static void init(final Context appContext) {
        if (NaviController.instance == null) {
            NaviController.instance = new NaviController(appContext);
        }
    }

    /**
     * Reads each stored value once and packs them into a DisplaySettings. The values come from
     * appConfig for display and vehicle settings, the normal-drive store for guidance, the
     * navigation store for the guidance switches, and the safety drive store for the map style.
     */
    public DisplaySettings buildSettingsSnapshot() {
        final MapAzimuthMode azimuthMode = appConfig.azimuthMode().get();
        final boolean showCompass = appConfig.compassVisible().get();
        final ColorScheme colorTheme = appConfig.colorScheme().get();
        final boolean showTollWay = appConfig.hideRoutes().get();
        final boolean tiltGesture = appConfig.tiltEnabled().get();
        final boolean rotateGesture = appConfig.rotateEnabled().get();
        final VehicleClassification vehicleClass = appConfig.vehicleClassification()
                .get();
        final VehicleWeight vehicleWeight = appConfig.vehicleWeight().get();
        final VehicleCategory vehicleCategory = appConfig.vehicleCategory().get();
        final DisplayMode displayMode = appConfig.displayMode().get();
        final boolean autoZoom = mapPreferences.isEnableNormalDriveGuidance();
        final NavigationVoiceVolume voiceVolume = appConfig.voiceVolume().get();
        final boolean nightMode = drivePreferences.isEnableBackgroundVoice();
        final boolean trafficInfo = drivePreferences.isEnableRecoveryReroute();
        final boolean showRouteLine = drivePreferences.isEnableEtc();
        final boolean showCongestion = drivePreferences.isEnableSmartIc();
        final boolean showSpeedLimit = drivePreferences.isEnableSkewer();
        final boolean showLaneInfo = drivePreferences.isEnableVoiceJumpsMannerMode();
        // carIcon holds a raw value that CarIconMode.fromValue turns back into the enum;
        // setCarIcon stores it through getValue.
        final CarIconMode carIconMode = CarIconMode.fromValue(appConfig.carIcon().get());
        final boolean showTraffic = appConfig.showTraffic().get();
        final boolean showCrossing = drivePreferences.isEnableVoiceGuidanceJoin();
        final boolean showLandmark = drivePreferences.isEnableSpeedWarning();
        final SafetyDriveModeConfig mapStyle = this.carPreferences.getSafetyDriveConfig();
        final boolean showBuildings = appConfig.showRouteLine().get();
        final boolean showSpeedLabel = appConfig.showLandmark().get();
        final boolean showWaypoints = appConfig.showBuildings().get();
        // The constructor arguments are positional and must follow the DisplaySettings order.
        // displayMode goes in after showLaneInfo, not where it was read, and showBuildings,
        // showSpeedLabel and showWaypoints come last.
        final DisplaySettings displaySettings = new DisplaySettings(azimuthMode,
                                                                    showCompass,
                                                                    colorTheme,
                                                                    showTollWay,
                                                                    tiltGesture,
                                                                    rotateGesture,
                                                                    vehicleClass,
                                                                    vehicleWeight,
                                                                    vehicleCategory,
                                                                    autoZoom,
                                                                    voiceVolume,
                                                                    nightMode,
                                                                    trafficInfo,
                                                                    showRouteLine,
                                                                    showCongestion,
                                                                    showSpeedLimit,
                                                                    showLaneInfo,
                                                                    displayMode,
                                                                    carIconMode,
                                                                    showTraffic,
                                                                    showCrossing,
                                                                    showLandmark,
                                                                    showBuildings,
                                                                    showSpeedLabel,
                                                                    showWaypoints);
        // The safety drive config is not a constructor argument, so it is attached here.
        // applySettingsSnapshot reads it back through getMapStyle and calls its getters directly.
        displaySettings.setMapStyle(mapStyle);
        return displaySettings;
    }

    /**
     * Writes the NAVI store's zoom whatever the current drive mode, and returns that store's write
     * result.
     */
    public boolean applyZoomLevel(final double zoom) {
        return drivePreferences.setMapZoomLevel(zoom);
    }

    /**
     * Whether the VICS traffic layer is on: MapFacade.enableVics/disableVics write it, the VICS
     * button reads it. Off until the user turns it on.
     */
    public boolean isVicsEnabled() {
        return isSafeDriving();
    }

    public boolean isSafeDriving() {
        return appConfig.safeDriving().get();
    }

    public void setSafeDriving(final boolean enabled) {
        appConfig.safeDriving().set(enabled);
    }

    /**
     * The guidance screen's speed signs (SpeedLimitButton), from the safety drive settings: the
     * display as a whole, the railway crossing warning, the stop point notice, the over-speed sign
     * and the limit value.
     */
    public settings.SpeedLimitSettings getSpeedLimitSettings() {
        // Copies the five safety drive flags positionally into SpeedLimitSettings; the order here
        // must match that constructor.
        final SafetyDriveModeConfig config = this.carPreferences.getSafetyDriveConfig();
        return new settings.SpeedLimitSettings(config.isEnabled(), config.isMapEnabled(),
                config.isVoiceEnabled(), config.isCameraEnabled(), config.isLaneEnabled());
    }

    /** Whether the microphone permission was asked for once (the keyword screen's voice input). */
    public boolean isMicPermissionRequested() {
        return appConfig.getMicPermissionRequested().get();
    }

    public void setMicPermissionRequested(final boolean requested) {
        appConfig.getMicPermissionRequested().set(requested);
    }

    /** The EV charger link's setup switch (EvnoNixConnectFragment). */
    public boolean isEvnoNixSetup() {
        return appConfig.evnoNixSetup().get();
    }

    /**
     * Always returns true, since the appConfig write reports no result.
     */
    public boolean saveEvnoNixSetupFlag(final boolean on) {
        appConfig.evnoNixSetup().set(on);
        return true;
    }

    public jp.co.weltalin.android.apps.navi.ui.selectCarIcon.CarIconMode getCarIcon() {
        return CarIconMode.fromValue(appConfig.carIcon().get());
    }

    public void setAbTestUserId(final String userId) {
        abTestPreferences.setUserId(userId);
    }

    /**
     * Keeps the name of the destination that route select last started a search for.
     */
    public void setLastDestinationName(final String name) {
        lastDestinationName = name;
    }

    /**
     * Returns null both when no status is stored and when parsing fails. Because any Exception is
     * caught, a malformed JSON text and a failing ContractResponse constructor look the same to
     * the caller.
     */
    public ContractResponse parseInsuranceStatus() {
        final String insuranceStatus = this.getInsuranceStatus();
        if (insuranceStatus == null) {
            return null;
        }
        ContractResponse response = null;
        try {
            response = new ContractResponse(new JSONObject(insuranceStatus));
        } catch (Exception ignored) {
        }
        return response;
    }


    /**
     * Saves the route's stopovers followed by its destination as the saved destination list, then
     * saves the route's condition string.
     */
    public boolean saveRoute(final YNNaviWrapper.RoutePair params,
                             final ArrayList<LocationModel> locationModels) {
        // Without a destination there is nothing to save, so the method returns false before any
        // write.
        if (params == null || params.config == null || params.config.destination == null) {
            return false;
        }
        // The last location model names the destination. A null list leaves the name empty, but a
        // non-null empty list makes get(-1) throw IndexOutOfBoundsException.
        String dest_name = "";
        if (locationModels != null) {
            dest_name = locationModels.get(locationModels.size() - 1).getName();
        }
        final YNNaviWrapper.RouteConfig route = params.config;
        final YNNaviWrapper.Coordinate2 destination = route.destination;
        final YNNaviWrapper.Coordinate2[] stopovers = route.jamPoints;
        final ArrayList<LocationModel> waypoints = new ArrayList<>();
        final LocationType wayType = LocationType.PREFERENCE;
        if (stopovers != null) {
            // Stopover i takes its name from locationModels[i] when that index exists, and an
            // empty name otherwise. For example, two stopovers and three models name the stopovers
            // from models 0 and 1 and the destination from model 2.
            for (int i = 0; i < stopovers.length; i += 1) {
                String stop_name = "";
                if (locationModels != null && locationModels.size() > i) {
                    stop_name = locationModels.get(i).getName();
                }
                waypoints.add(new LocationModel(stopovers[i].latitude,
                                                stopovers[i].longitude,
                                                stop_name,
                                                null,
                                                null,
                                                null,
                                                wayType,
                                                null));
            }
        }
        // The destination is appended last, so the saved list keeps route order with the end point
        // at the tail.
        waypoints.add(new LocationModel(destination.latitude,
                                        destination.longitude,
                                        dest_name,
                                        null,
                                        null,
                                        null,
                                        wayType,
                                        null));
        // Because && short-circuits, the condition set is saved only when the destinations write
        // returned true.
        return this.savedLocationStore.saveDestinations(waypoints) && this.saveConditionSet(
                params.config.conditionString);
    }

    public String getInsuranceStatus() {
        return this.insurancePreferences.getInsuranceStatus();
    }

    public boolean saveParkingInfo(final CongestionInfo model) {
        return this.savedLocationStore.saveParkingInfo(model);
    }

    public ArrayList<LocationModel> getDestinations() {
        return this.savedLocationStore.getDestinations();
    }

    public boolean setRiskEstimationParameter(final String text) {
        return this.insurancePreferences.setRiskEstimationParameter(text);
    }

    public ArrayList<HistoryLocation> getRecentDestinations(final int limit) {
        return this.routeHistoryRepository.getRecentDestinations(limit);
    }

    public boolean saveConditionSet(final String text) {
        return this.configurationPreferences.setRouteSelectConditionSet(text);
    }

    public DestinationInfoType getDestinationInfoType() {
        return this.drivePreferences.getDestinationInfoType();
    }

    /**
     * Writes the condition name first; the tab type is written only when that write succeeded.
     */
    public boolean saveRouteSelection(final RouteCondition condition) {
        return this.configurationPreferences.setRouteSelectConditionSet(condition.conditionName) &&
               this.configurationPreferences.setRouteSelectConditionTab(condition.condition.type);
    }

    public GuideLocationModel getDomicile() {
        return this.savedLocationStore.getDomicile();
    }

    public boolean saveConditionTab(final ConditionTab tab) {
        return this.configurationPreferences.setRouteSelectConditionTab(tab.type);
    }

    public String getDriveDetectorParameter() {
        return this.insurancePreferences.getDriveDetectorParameter();
    }

    /**
     * Null writes nothing and returns false. Otherwise the classification goes to appConfig before
     * the ETC write, so it stays written even when setEnableEtc returns false.
     */
    public boolean applyVehicleSnapshot(final VehicleClassSetting vehicleClassSetting) {
        if (vehicleClassSetting == null) {
            return false;
        }
        this.appConfig.vehicleClassification()
                .set(vehicleClassSetting.getVehicleClass());
        return this.drivePreferences.setEnableEtc(vehicleClassSetting.getEnabled());
    }

    public boolean isNewRecordFlag() {
        return this.analyzeDrivePreferences.isNewRecordFlag();
    }

    public boolean setSonpoToken(final String text) {
        return this.insurancePreferences.setSonpoToken(text);
    }

    /**
     * NORMAL reads appConfig and NAVI reads the drive store. Other modes get the default, which is
     * never persisted.
     */
    public MapAzimuthMode getMapAzimuthMode() {
        switch (this.getDriveMode()) {
            case NAVI:
                return this.drivePreferences.getAzimuthMode();
            case NORMAL:
                return this.appConfig.azimuthMode()
                        .get();
            default:
                return DefaultNaviSettings.azimuthMode;
        }
    }

    public boolean setEnableSuspendNavi(final boolean b) {
        return this.drivePreferences.setEnableSuspendNavi(b);
    }

    public boolean saveWorkplace(final GuideLocationModel guideLocationModel) {
        return this.savedLocationStore.saveWorkplace(guideLocationModel);
    }

    /**
     * Uses the same mode switch as getMapAzimuthMode, except that NORMAL reads the normal-drive
     * store instead of appConfig.
     */
    public MapDimensionMode getMapDimensionMode() {
        switch (this.getDriveMode()) {
            case NAVI:
                return this.drivePreferences.getDimensionMode();
            case NORMAL:
                return this.mapPreferences.getDimensionMode();
            default:
                return MapDimensionSettings.dimensionMode;
        }
    }

    public boolean setNewResultFlag(final boolean newResultFlag) {
        return this.analyzeDrivePreferences.setNewResultFlag(newResultFlag);
    }

    public boolean setRunDistance(final int runDistance) {
        return this.analyzeDrivePreferences.setRunDistance(runDistance);
    }

    public void markGetUserTopics() {
        this.pushPreferences.markGetUserTopics();
    }

    public String getAbTestUserId() {
        return this.abTestPreferences.getUserId();
    }

    public boolean setNewRecordFlag(final boolean newRecordFlag) {
        return this.analyzeDrivePreferences.setNewRecordFlag(newRecordFlag);
    }

    public ArrayList<MyRouteDataModel> getMyRoutes(final int limit) {
        return this.myRouteRepository.getRecentRoutes(limit);
    }

    public boolean resetMyRoute() {
        return this.menuCheckPreferences.resetMyRoute();
    }

    /**
     * Reads a subset of the values buildSettingsSnapshot reads, leaving out the display-only ones.
     * They are passed positionally, so the order must match the NaviSettings constructor.
     */
    public NaviSettings buildVehicleParams() {
        final boolean compassVisible = this.appConfig.compassVisible()
                .get();
        final VehicleClassification vehicleClass = this.appConfig.vehicleClassification()
                .get();
        final VehicleWeight vehicleWeight = this.appConfig.vehicleWeight().get();
        final VehicleCategory vehicleCategory = this.appConfig.vehicleCategory()
                .get();
        final boolean isNormalDriveGuide = this.mapPreferences.isEnableNormalDriveGuidance();
        final NavigationVoiceVolume navigationVoiceVolume = this.appConfig.voiceVolume()
                .get();
        final boolean backgroundVoice = this.drivePreferences.isEnableBackgroundVoice();
        final boolean recoveryReroute = this.drivePreferences.isEnableRecoveryReroute();
        final boolean smartIc = this.drivePreferences.isEnableSmartIc();
        final boolean enableVoiceJumpsMannerMode = this.drivePreferences.isEnableVoiceJumpsMannerMode();
        final boolean enableVoiceGuidanceJoin = this.drivePreferences.isEnableVoiceGuidanceJoin();
        final boolean enableSpeedWarning = this.drivePreferences.isEnableSpeedWarning();
        final SafetyDriveModeConfig safetyDriveConfig = this.carPreferences.getSafetyDriveConfig();
        return new NaviSettings(compassVisible,
                                vehicleClass,
                                vehicleWeight,
                                vehicleCategory,
                                isNormalDriveGuide,
                                navigationVoiceVolume,
                                backgroundVoice,
                                recoveryReroute,
                                smartIc,
                                enableVoiceJumpsMannerMode,
                                enableVoiceGuidanceJoin,
                                enableSpeedWarning,
                                safetyDriveConfig);
    }

    public void setPushTopicSet(final Set<String> pushTopicSet) {
        this.pushPreferences.setPushTopicSet(pushTopicSet);
    }

    public CongestionInfo getParkingInfo() {
        return this.savedLocationStore.getParkingInfo();
    }

    public boolean isShowCaution() {
        return this.drivePreferences.isShowCaution();
    }

    public String getRiskEstimationParameter() {
        return this.insurancePreferences.getRiskEstimationParameter();
    }

    public void addSubscription(final Set<String> addSubscription) {
        this.pushPreferences.addSubscription(addSubscription);
    }

    /**
     * Rebuilds the pair that saveRouteSelection stores: the tab comes from the stored tab type and
     * the text from the stored condition set.
     */
    public RouteCondition getRouteSelection() {
        final ConditionTab tab = this.getConditionTab();
        final String text = this.configurationPreferences.getRouteSelectConditionSet();
        return new RouteCondition(tab, text);
    }

    /**
     * Moves to the next DestinationInfoType in declaration order and wraps from the last back to
     * the first. With values A, B and C, C becomes A. If the stored value matches none of them,
     * null is written.
     */
    public boolean switchDestinationInfoType() {
        final DestinationInfoType destinationInfoType = this.drivePreferences.getDestinationInfoType();
        DestinationInfoType destinationInfoType2 = null;
        final DestinationInfoType[] values = DestinationInfoType.values();
        for (int i = 0; i < values.length; i += 1) {
            if (destinationInfoType == values[i]) {
                if (i == values.length - 1) {
                    destinationInfoType2 = values[0];
                } else {
                    destinationInfoType2 = values[i + 1];
                }
            }
        }
        return this.drivePreferences.setDestinationInfoType(destinationInfoType2);
    }

    /**
     * ConditionTab.tab maps the stored tab type back to a tab, the inverse of the type written by
     * saveConditionTab and saveRouteSelection.
     */
    public ConditionTab getConditionTab() {
        return ConditionTab.tab(this.configurationPreferences.getRouteSelectConditionTab());
    }

    public void removeSubscription(final Set<String> removeSubscription) {
        this.pushPreferences.removeSubscription(removeSubscription);
    }

    /**
     * Pairs the vehicle classification with the ETC switch; applyVehicleSnapshot writes these same
     * two values back.
     */
    public VehicleClassSetting buildVehicleSnapshot() {
        final VehicleClassification vehicleClass = this.appConfig.vehicleClassification()
                .get();
        final boolean enableEtc = this.drivePreferences.isEnableEtc();
        return new VehicleClassSetting(vehicleClass, enableEtc);
    }

    public void addDestination(final HistoryLocation historyLocation) {
        this.routeHistoryRepository.addDestination(historyLocation);
    }

    public SafetyDriveModeConfig getCarSettings() {
        return this.carPreferences.getSafetyDriveConfig();
    }

    /**
     * A null route is ignored; otherwise the route is handed to the my-route store.
     */
    public void addMyRoute(final MyRouteDataModel myRouteDataModel) {
        if (myRouteDataModel != null) {
            this.myRouteRepository.addRoute(myRouteDataModel);
        }
    }

    public String getSonpoToken() {
        return this.insurancePreferences.getSonpoToken();
    }

    public boolean clearDestinations() {
        return this.savedLocationStore.clearDestinations();
    }

    public GuideLocationModel getWorkplace() {
        return this.savedLocationStore.getWorkplace();
    }

    /**
     * Returns the application context of the stored context, or null when none was stored.
     */
    @Override
    Context getContext() {
        return this.appContext == null ? null : this.appContext.getApplicationContext();
    }

    /**
     * A null entry is ignored; otherwise it is removed from the destination history store.
     */
    public void removeFavorite(final HistoryLocation historyLocation) {
        if (historyLocation != null) {
            this.routeHistoryRepository.removeDestination(historyLocation);
        }
    }

    public boolean clearDomicile() {
        return this.savedLocationStore.clearDomicile();
    }

    public void removeMyRoute(final MyRouteDataModel myRouteDataModel) {
        if (myRouteDataModel != null) {
            this.myRouteRepository.removeRoute(myRouteDataModel);
        }
    }

    /**
     * Flushes the sync manager first. The result reflects only the write that clears the parking
     * info's registered flag, not whether the flush succeeded.
     */
    public boolean clearParkingInfo() {
        new BackupManager(appContext).dataChanged();
        return this.savedLocationStore.clearParkingInfo();
    }

    public boolean clearWorkplace() {
        return this.savedLocationStore.clearWorkplace();
    }

    public boolean isGuidanceActive() {
        return this.drivePreferences.setShowCaution(false);
    }

    /**
     * Persists the last known position and azimuth and stops observing navigation state.
     */
    public void saveLatestPosition() {
        this.configurationPreferences.setLatestPositionLatitude(this.latitude);
        this.configurationPreferences.setLatestPositionLongitude(this.longitude);
        this.configurationPreferences.setLatestAzimuth(this.heading);
        // After this, the hub no longer calls update, so the fields keep the values just saved.
        // Only the constructor registers the observer again.
        NaviStateHub.getInstance()
                .removeNaviSessionObserver(this);
    }

    public int getVoiceVolumeIndex() {
        return this.drivePreferences.getVoiceVolumeIndex();
    }

    public void clearGetUserTopics() {
        this.pushPreferences.clearGetUserTopics();
    }

    public void clearSubscribed() {
        this.pushPreferences.clearSubscribed();
    }

    public boolean isBackgroundVoiceEnabled() {
        return this.drivePreferences.isEnableBackgroundVoice();
    }

    public void clearUnsubscribed() {
        this.pushPreferences.clearUnsubscribed();
    }

    /**
     * Asks the history for at most one entry; an empty result means the store holds no
     * destinations.
     */
    public boolean hasNoFavorites() {
        return this.getRecentDestinations(1).size() == 0;
    }

    public boolean setAnalyzeSatisfied(final boolean analyzeSatisfied) {
        return this.analyzeDrivePreferences.setAnalyzeSatisfied(analyzeSatisfied);
    }

    public boolean isDomicileRegistered() {
        return this.savedLocationStore.isDomicileRegistered();
    }

    public boolean setAppInfo(final String appInfo) {
        return this.appInfoPreferences.setAppInfo(appInfo);
    }

    public boolean isEtcUsed() {
        return this.drivePreferences.isEnableEtc();
    }

    public boolean setAppInfoNaviStartTime(final long timestamp) {
        return this.appInfoPreferences.setAppInfoNaviStartTime(timestamp);
    }

    public boolean isCookieIssued() {
        return this.yconnectStateStore.isCookieIssued();
    }

    /**
     * Returns false without writing anything when the snapshot is null. The appConfig values and
     * the landmark reset are written unconditionally before any store result is checked. The
     * chained store writes then stop at the first one that returns false. A failure part way
     * through therefore leaves earlier values written and later ones unchanged. The map style must
     * be non-null, because its getters are called directly.
     */
    public boolean applySettingsSnapshot(final DisplaySettings displaySettings) {
        if (displaySettings == null) {
            return false;
        }
        this.appConfig.compassVisible()
                .set(displaySettings.getCompassVisible());
        this.appConfig.colorScheme()
                .set(displaySettings.getColorScheme());
        this.appConfig.hideRoutes()
                .set(displaySettings.getHideRoutes());
        this.appConfig.tiltEnabled()
                .set(displaySettings.getTiltEnabled());
        this.appConfig.rotateEnabled()
                .set(displaySettings.getRotateEnabled());
        this.appConfig.vehicleClassification()
                .set(displaySettings.getVehicleClassification());
        this.appConfig.voiceVolume()
                .set(displaySettings.getVoiceVolume());
        this.appConfig.vehicleWeight()
                .set(displaySettings.getVehicleWeight());
        this.appConfig.vehicleCategory()
                .set(displaySettings.getVehicleCategory());
        this.appConfig.displayMode()
                .set(displaySettings.getDisplayMode());
        // appConfig's showTraffic takes the snapshot's getShowToll value, while getShowTraffic is
        // passed to resetAppState on the next line.
        this.appConfig.showTraffic()
                .set(displaySettings.getShowToll());
        this.appConfig.showBuildings()
                .set(displaySettings.getShowBuildings());
        // Runs before the chained writes. A false flag clears the drive record values and stores
        // false as the landmark flag; true only stores true.
        this.resetAppState(displaySettings.getShowTraffic());
        // Voice stays enabled unless the chosen volume is the muted one.
        return this.setMapAzimuthMode(displaySettings.getAzimuthMode())
               && this.mapPreferences.setEnableNormalDriveGuidance(displaySettings.getAutoZoom())
               && this.drivePreferences.setEnableVoice(displaySettings.getVoiceVolume().getIndexValue()
                                                       != NavigationVoiceVolume.NOVOLUME.getIndexValue())
               && this.drivePreferences.setVoiceVolumeIndex(displaySettings.getVoiceVolume().getIndexValue())
               && this.drivePreferences.setEnableBackgroundVoice(displaySettings.getNightMode())
               && this.drivePreferences.setEnableRecoveryReroute(displaySettings.getTrafficInfo())
               && this.drivePreferences.setEnableEtc(displaySettings.getShowRouteLine())
               && this.drivePreferences.setEnableSmartIc(displaySettings.getShowSpeedLimit())
               && this.drivePreferences.setEnableSkewer(displaySettings.getShowLaneInfo())
               && this.drivePreferences.setEnableVoiceJumpsMannerMode(displaySettings.getShowCongestion())
               && this.drivePreferences.setEnableVoiceGuidanceJoin(displaySettings.getShowCrossing())
               && this.drivePreferences.setEnableSpeedWarning(displaySettings.getShowLandmark())
               && this.carPreferences.setSafetyDriveEnabled(displaySettings.getMapStyle().isEnabled())
               && this.carPreferences.setStopPointEnabled(displaySettings.getMapStyle().isVoiceEnabled())
               && this.carPreferences.setRailwayEnabled(displaySettings.getMapStyle().isMapEnabled())
               && this.carPreferences.setSpeedLimitEnabled(displaySettings.getMapStyle().isCameraEnabled())
               && this.carPreferences.setZone30Enabled(displaySettings.getMapStyle().isLaneEnabled());
    }

    /**
     * True only when the stored my-route value is exactly 1; any other value, such as 0 or 2,
     * reads as unchecked.
     */
    public boolean isMenuChecked() {
        return this.menuCheckPreferences.getMyRoute() == 1;
    }

    /** The icon type that setCarIcon switches to CAR_ICON (the settings screen's car icon row). */
    public IconType getIconType() {
        return this.appConfig.iconType().get();
    }

    /**
     * Null returns false with nothing written. Otherwise the icon type is switched to CAR_ICON
     * before the mode value is stored, and the result is always true.
     */
    public boolean setCarIcon(final CarIconMode carIconMode) {
        if (carIconMode == null) {
            return false;
        }
        this.appConfig.iconType()
                .set(IconType.CAR_ICON);
        this.appConfig.carIcon()
                .set(carIconMode.getValue());
        return true;
    }

    public boolean isParkingInfoRegistered() {
        return this.savedLocationStore.isParkingInfoRegistered();
    }

    /**
     * Whether a parking place is registered: the drive screens show its marker (getParkingInfo
     * holds it) and the Flutter channel logs it under this name.
     */
    public boolean isRouteGuidanceAvailable() {
        return isParkingInfoRegistered();
    }

    public boolean setInsuranceStatus(final String text) {
        return this.insurancePreferences.setInsuranceStatus(text);
    }

    /**
     * Touch, move, tap, long press and rotate are accepted but do nothing; only tilt and zoom
     * write state.
     */
    @Override
    public void onTouch() {
    }

    @Override
    public void onTouchMove(final LatLng latLng, final double n, final double n2, final double n3) {
    }

    @Override
    public void onSingleTap(final LatLng latLng) {
    }

    /**
     * Turns on or off the persistence of tilt and zoom gestures in onTilted and onZoomChange.
     */
    public void setMapGesturesEnabled(boolean enabled) {
        this.mapGesturesEnabled = enabled;
    }

    @Override
    public void onLongPress(final LatLng latLng) {
    }

    /**
     * A tilt above 5 switches the active mode's map to 3D and stores the tilt as its elevation. A
     * tilt of 5 or less switches to 2D and leaves the stored elevation as it was. For example,
     * 12.5 in NAVI stores THREE_DIMENSIONS and 12.5f, while 5.0 stores TWO_DIMENSIONS only. Other
     * modes write nothing.
     */
    @Override
    public void onTilted(double value) {
        if (!mapGesturesEnabled) return;
        if (getDriveMode() == DriveMode.NORMAL) {
            if (value > 5.0) {
                mapPreferences.setDimensionMode(MapDimensionMode.THREE_DIMENSIONS);
                mapPreferences.setMapElevation((float) value);
            }
            else {
                mapPreferences.setDimensionMode(MapDimensionMode.TWO_DIMENSIONS);
            }
        }
        else if (getDriveMode() == DriveMode.NAVI) {
            if (value > 5.0) {
                drivePreferences.setDimensionMode(MapDimensionMode.THREE_DIMENSIONS);
                drivePreferences.setMapElevation((float) value);
            }
            else {
                drivePreferences.setDimensionMode(MapDimensionMode.TWO_DIMENSIONS);
            }
        }
    }

    /**
     * The normal-drive zoom is written in every mode, and the NAVI store is written too only in
     * NAVI. A zoom made during guidance therefore also becomes the NORMAL zoom.
     */
    @Override
    public void onZoomChange(final double mapZoomLevel) {
        if (!mapGesturesEnabled) return;
        mapPreferences.setMapZoomLevel(mapZoomLevel);
        if (getDriveMode() == DriveMode.NAVI) {
            drivePreferences.setMapZoomLevel(mapZoomLevel);
        }
    }

    public boolean needsPushUpdate(final Set<String> set, final Set<String> set2) {
        return this.pushPreferences.needsPushUpdate(set, set2);
    }

    /**
     * A null address writes nothing and returns false; otherwise the result is the store's write
     * result.
     */
    public boolean setDepartureAddress(final String departure) {
        boolean b = false;
        if (departure != null) {
            b = this.analyzeDrivePreferences.setDeparture(departure);
        }
        return b;
    }

    public boolean isRouteGuidanceStarted() {
        return drivePreferences.isEnableSkewer();
    }

    /**
     * Same null handling as setDepartureAddress, applied to the destination store entry.
     */
    public boolean setEndAddress(final String destination) {
        boolean b = false;
        if (destination != null) {
            b = this.analyzeDrivePreferences.setDestination(destination);
        }
        return b;
    }

    public boolean isEnableSuspendNavi() {
        return this.drivePreferences.isEnableSuspendNavi();
    }

    public boolean saveDomicile(final GuideLocationModel guideLocationModel) {
        return this.savedLocationStore.saveDomicile(guideLocationModel);
    }

    /**
     * Orbis (speed camera) alerts follow the speed warning switch.
     */
    public boolean isOrbisAlertEnabled() {
        return this.drivePreferences.isEnableSpeedWarning();
    }

    /**
     * Whether a network that reaches the servers is up (the traffic shown on the my-route footer
     * needs it).
     */
    public boolean isOnline() {
        return NetworkUtils.isNetworkConnected(this.appContext);
    }

    /**
     * The ringer is silent or on vibrate and the voice may not override the manner mode.
     */
    public boolean isSilentMode() {
        // A null AudioManager reads as not silent. For example, a vibrate ringer with the
        // manner-mode override off gives true, and a normal ringer always gives false.
        final AudioManager audioManager = (AudioManager) this.appContext.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL
                && !this.drivePreferences.isEnableVoiceJumpsMannerMode();
    }

    /**
     * Guidance has started: the app is in the NAVI drive mode.
     */
    public void notifyNaviStarted() {
        setDriveMode(DriveMode.NAVI);
    }

    public boolean isNaviPaused() {
        return drivePreferences.isEnableVoice();
    }

    public boolean setDriveDetectorParameter(final String driveDetectorParameter) {
        return this.insurancePreferences.setDriveDetectorParameter(driveDetectorParameter);
    }

    public boolean isNaviStarted() {
        return drivePreferences.isEnableVoiceGuidanceJoin();
    }

    /**
     * Always returns true. The argument decides whether the drive record is cleared and is also
     * stored as the landmark flag.
     */
    public boolean resetAppState(final boolean showLandmark) {
        if (!showLandmark) {
            // Clears the stored drive record values and notifies the backup service.
            final PointsStore pointsStore = DomainRegistry.getInstance()
                    .getServiceLocator()
                    .getTrafficService();
            final DriveScoreConfig dr = DriveScoreConfig.INSTANCE;
            // -1 marks the counts as unset, while the point count below is reset to 0 rather than
            // -1.
            pointsStore.pointBalance()
                    .set(-1);
            this.appConfig.badgeCount()
                    .set(-1);
            this.appConfig.stageCount()
                    .set(-1);
            this.appConfig.levelCount()
                    .set(-1);
            this.appConfig.gradeCount()
                    .set(-1);
            // The label, icon and grade values take the stage-unknown and grade-missing entries
            // from DriveScoreConfig, and the saved grade is set to the same minimum score as the
            // current one.
            this.appConfig.stageLabel()
                    .set(dr.getStageUnknown()
                                 .getIconRes());
            this.appConfig.scoreIcon()
                    .set(dr.getGradeMissing()
                                 .getTitleRes());
            this.appConfig.gradeValue()
                    .set(dr.getGradeMissing()
                                 .getMinScore());
            this.appConfig.savedGradeValue()
                    .set(dr.getGradeMissing()
                                 .getMinScore());
            pointsStore.pointCount()
                    .set(0);
            // The backup service is told only after every write, so one notification covers the
            // whole reset.
            new BackupManager(appContext).dataChanged();
        }
        // Written in both branches, and after any clearing has finished.
        this.appConfig.showLandmark()
                .set(showLandmark);
        return true;
    }

    public boolean isWorkplaceRegistered() {
        return this.savedLocationStore.isWorkplaceRegistered();
    }

    public boolean setEnableSkewer(boolean flag) {
        return this.drivePreferences.setEnableSkewer(flag);
    }

    /**
     * Only LocationObservable notifications are handled; any other observable is ignored.
     */
    @Override
    public void update(final Observable observable, final Object arg) {
        if (observable instanceof LocationObservable) {
            final LocationObservable locationObservable = (LocationObservable) observable;
            final LatLng latLng = locationObservable.getLocation();
            // A null location keeps the previous position, but the heading below is still
            // replaced.
            if (latLng != null) {
                this.latitude = latLng.latitude;
                this.longitude = latLng.longitude;
            }
            // The observable keeps the matched course in its speed field (NaviStateHub passes it there).
            this.heading = locationObservable.getSpeed();
        }
    }

    public boolean isAnalyzeSatisfied() {
        return this.analyzeDrivePreferences.isAnalyzeSatisfied();
    }

    public boolean setYjAgreementDisplayed(boolean flag) {
        return this.agreementStore.setYjAgreementDisplayed(flag);
    }

    public int getCarType() {
        return this.analyzeDrivePreferences.getCarType();
    }

    public boolean setFrequencies(final SearchParams frequencies) {
        return this.insurancePreferences.setFrequencies(frequencies);
    }

    public int getRunDistance() {
        return this.analyzeDrivePreferences.getRunDistance();
    }

    public boolean setCookieIssued(boolean flag) {
        return this.yconnectStateStore.setCookieIssued(flag);
    }

    public String getAppInfo() {
        return this.appInfoPreferences.getAppInfo();
    }

    /**
     * In NORMAL mode the result is always true, since the appConfig write reports nothing. Other
     * modes write nothing and return false.
     */
    public boolean setMapAzimuthMode(final MapAzimuthMode azimuthMode) {
        switch (this.getDriveMode()) {
            case NAVI:
                return this.drivePreferences.setAzimuthMode(azimuthMode);
            case NORMAL:
                this.appConfig.azimuthMode()
                        .set(azimuthMode);
                return true;
            default:
                return false;
        }
    }

    /**
     * When the stored text is not valid JSON, the exception is logged and null is returned, so
     * callers must check for null.
     */
    public JSONObject getAppInfoJson() {
        try {
            return new JSONObject(this.getAppInfo());
        }
        catch (JSONException ex) {
            DebugLog.logException(ex);
            return null;
        }
    }

    /**
     * Returns false with nothing written outside NORMAL and NAVI; otherwise it returns the active
     * store's write result.
     */
    public boolean setMapDimensionMode(final MapDimensionMode dimensionMode) {
        switch (this.getDriveMode()) {
            case NAVI:
                return this.drivePreferences.setDimensionMode(dimensionMode);
            case NORMAL:
                return this.mapPreferences.setDimensionMode(dimensionMode);
            default:
                return false;
        }
    }

    /**
     * The order matters. The context is stored first, the stores are built from a factory using
     * the application's keystore component, and the saved position then overwrites the field
     * initializers. Registration with NaviStateHub comes last, so updates arrive only once every
     * store exists.
     */
    public NaviController(final Context context, final DomainRegistry domainRegistry) {
        this.appContext = context;
        // The context's application context must be a NaviApplication, or this cast throws
        // ClassCastException.
        final LocalKeyStore keystore = ((NaviApplication) context.getApplicationContext()).getComponent();
        final PreferenceHelperFactory preferenceHelperFactory = new PreferenceHelperFactory(context, keystore);
        this.appConfig = domainRegistry.getServiceLocator()
                .getCacheService();
        this.mapPreferences = preferenceHelperFactory.createNormalDriveConfigPreferenceHelper();
        this.drivePreferences = preferenceHelperFactory.createNaviDriveConfigPreferenceHelper();
        this.carPreferences = preferenceHelperFactory.createSafetyDriveConfigStore();
        this.yconnectStateStore = preferenceHelperFactory.createYconnectStateStore();
        this.agreementStore = preferenceHelperFactory.createYjAgreementStore();
        preferenceHelperFactory.createPreinstallRedirectPreferenceHelper();
        preferenceHelperFactory.createPreinstallMultiagreementPreferenceHelper();

        this.menuCheckPreferences = preferenceHelperFactory.createMenuCheckPreferenceHelper();
        this.analyzeDrivePreferences = preferenceHelperFactory.createAnalyzeDrivePreferenceHelper();
        this.appInfoPreferences = preferenceHelperFactory.createAppInfoPreferenceHelper();
        preferenceHelperFactory.createCampaignPreferenceHelper();
        this.pushPreferences = preferenceHelperFactory.createPushPreferenceHelper();
        this.insurancePreferences = preferenceHelperFactory.createInsuranceSettingPreferenceHelper();
        this.configurationPreferences = preferenceHelperFactory.createConfigurationDataPreferenceHelper();
        this.abTestPreferences = preferenceHelperFactory.createAbTestPreferences();
        this.widgetLocationStore = preferenceHelperFactory.createWidgetLocationStore();
        this.savedLocationStore = preferenceHelperFactory.createSavedLocationStore();
        this.myRouteRepository = preferenceHelperFactory.createMyRoutePreferences();
        this.routeHistoryRepository = preferenceHelperFactory.createDestinationHistoryPreferences();

        // These reads replace the initial field values, so getMapViewState starts from the last
        // saved position and azimuth.
        this.latitude = this.configurationPreferences.getLatestPositionLatitude();
        this.longitude = this.configurationPreferences.getLatestPositionLongitude();
        this.heading = this.configurationPreferences.getLatestAzimuth();
        NaviStateHub.getInstance()
                .addNaviSessionObserver(this);
    }

    @Override
    public void onRotate(double degree) {
    }

}
