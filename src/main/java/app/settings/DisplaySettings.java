/*
 * Holds map display, vehicle and voice options set once through the constructor and read through
 * getters, and builds a NaviSettings from a subset of them in createNavOptions. Only mapStyle can
 * change afterwards, through setMapStyle, and createNavOptions reads its current value, so a style
 * must be set before options are built to take effect. Azimuth mode and color scheme fall back to
 * their field defaults when passed null; every other argument is stored as given.
 */
package app.settings;

import jp.co.weltalin.android.apps.mic.navi.model.NavigationVoiceVolume;
import jp.co.weltalin.android.apps.mic.navi.model.VehicleCategory;
import jp.co.weltalin.android.apps.mic.navi.model.VehicleClassification;
import jp.co.weltalin.android.apps.mic.navi.model.VehicleWeight;
import jp.co.weltalin.android.apps.navi.domain.model.ColorScheme;
import jp.co.weltalin.android.apps.navi.domain.model.DisplayMode;
import jp.co.weltalin.android.apps.navi.domain.model.MapAzimuthMode;
import jp.co.weltalin.android.apps.navi.ui.selectCarIcon.CarIconMode;

import navi.settings.NaviSettings;
import navi.settings.SafetyDriveModeConfig;
import navi.settings2.DefaultNaviSettings;

public class DisplaySettings {

    /**
     * These initial values remain only where the constructor does not assign; mapStyle always
     * starts from SafetyDriveModeConfig.createDefault().
     */
    private MapAzimuthMode azimuthMode = DefaultNaviSettings.azimuthMode;
    private boolean compassVisible = true;
    private ColorScheme colorScheme = DefaultNaviSettings.colorScheme;
    private boolean hideRoutes = false;
    private boolean tiltEnabled = true;
    private boolean rotateEnabled = true;
    private VehicleClassification vehicleClassification = DefaultNaviSettings.classification;
    private VehicleWeight vehicleWeight = DefaultNaviSettings.weight;
    private VehicleCategory vehicleCategory = DefaultNaviSettings.category;
    private boolean autoZoom = true;
    private NavigationVoiceVolume voiceVolume = DefaultNaviSettings.voiceVolume;
    private boolean nightMode = true;
    /**
     * Separate from showTraffic: trafficInfo is passed into NaviSettings, while showTraffic is
     * only readable through getShowTraffic.
     */
    private boolean trafficInfo = false;
    private boolean showRouteLine = true;
    private boolean showSpeedLimit = true;
    private boolean showLaneInfo = true;
    private boolean showCongestion = true;
    private DisplayMode displayMode = DefaultNaviSettings.displayMode;
    private CarIconMode carIcon = CarIconMode.getDefault();
    private boolean showToll = true;
    private  boolean showCrossing = true;
    private boolean showLandmark = true;
    /**
     * The only field changed after construction, and the last value handed to NaviSettings.
     */
    private SafetyDriveModeConfig mapStyle = SafetyDriveModeConfig.createDefault();
    private boolean showSatellite = false;
    private boolean showTraffic = true;
    private boolean showBuildings = true;


    /**
     * Arguments are positional and many neighbours share the boolean type, so callers must keep
     * this exact order; a swapped pair compiles silently. Note voiceVolume sits between autoZoom
     * and nightMode, and satellite, traffic and buildings come after landmark.
     */
    public DisplaySettings (
            MapAzimuthMode azimuth,
            boolean compass,
            ColorScheme scheme,
            boolean hideRoutes,
            boolean tiltEnabled,
            boolean rotateEnabled,
            VehicleClassification classification,
            VehicleWeight weight,
            VehicleCategory category,
            boolean autoZoom,
            NavigationVoiceVolume voiceVolume,
            boolean nightMode,
            boolean trafficInfo,
            boolean showRouteLine,
            boolean showSpeedLimit,
            boolean laneInfo,
            boolean congestion,
            DisplayMode displayMode,
            CarIconMode carIcon,
            boolean toll,
            boolean crossing,
            boolean landmark,
            boolean satellite,
            boolean traffic,
            boolean buildings) {


        // A null azimuth keeps the DefaultNaviSettings value instead of storing null.
        if (azimuth != null) {
            this.azimuthMode = azimuth;
        }
        this.compassVisible = compass;
        // Same fallback as azimuth: a null scheme leaves the DefaultNaviSettings color scheme in
        // place.
        if (scheme != null) {
            this.colorScheme = scheme;
        }
        this.hideRoutes = hideRoutes;
        this.tiltEnabled = tiltEnabled;
        this.rotateEnabled = rotateEnabled;
        // From here on there is no null check, so a null classification, volume, weight, category,
        // display mode or car icon replaces its field default and its getter returns null.
        this.vehicleClassification = classification;
        this.voiceVolume = voiceVolume;
        this.vehicleWeight = weight;
        this.vehicleCategory = category;
        this.autoZoom = autoZoom;
        this.nightMode = nightMode;
        this.trafficInfo = trafficInfo;
        this.showRouteLine = showRouteLine;
        this.showSpeedLimit = showSpeedLimit;
        this.showLaneInfo = laneInfo;
        this.showCongestion = congestion;
        this.displayMode = displayMode;
        this.carIcon = carIcon;
        this.showToll = toll;
        this.showCrossing = crossing;
        this.showLandmark = landmark;
        this.showSatellite = satellite;
        this.showTraffic = traffic;
        this.showBuildings = buildings;
    }

    /**
     * True only when both gestures are off; e.g. tilt false and rotate true gives false.
     */
    public boolean isTiltAndRotateDisabled() {
        return !this.tiltEnabled && !this.rotateEnabled;
    }

    public boolean getShowLaneInfo() {
        return this.showLaneInfo;
    }

    public boolean getShowCongestion() {
        return this.showCongestion;
    }

    public boolean getShowToll() {
        return this.showToll;
    }

    public CarIconMode getCarIcon() {
        return this.carIcon;
    }

    /**
     * Passes thirteen values positionally: compass, classification, weight, category, auto zoom,
     * volume, night mode, traffic info, speed limit, congestion, crossing, landmark and map style.
     * Azimuth, color scheme, hide routes, tilt, rotate, route line, lane info, display mode, car
     * icon, toll, satellite, traffic and buildings are not passed, so those reach callers only
     * through the getters. Each call builds a new NaviSettings from the current field values.
     */
    public NaviSettings createNavOptions() {
        return new NaviSettings(this.compassVisible, this.vehicleClassification, this.vehicleWeight,
                this.vehicleCategory, this.autoZoom, this.voiceVolume, this.nightMode, this.trafficInfo,
                this.showSpeedLimit, this.showCongestion, this.showCrossing, this.showLandmark, this.mapStyle);
    }

    public boolean getHideRoutes() {
        return this.hideRoutes;
    }

    public boolean getShowCrossing() {
        return this.showCrossing;
    }

    public boolean getShowLandmark() {
        return this.showLandmark;
    }

    public MapAzimuthMode getAzimuthMode() {
        return azimuthMode;
    }

    public ColorScheme getColorScheme() {
        return colorScheme;
    }

    public boolean getCompassVisible() {
        return compassVisible;
    }

    public boolean getTiltEnabled() {
        return tiltEnabled;
    }

    public boolean getRotateEnabled() {
        return rotateEnabled;
    }

    public VehicleClassification getVehicleClassification() {
        return vehicleClassification;
    }

    public VehicleWeight getVehicleWeight() {
        return vehicleWeight;
    }

    public VehicleCategory getVehicleCategory() {
        return vehicleCategory;
    }

    public boolean getAutoZoom() {
        return autoZoom;
    }

    public NavigationVoiceVolume getVoiceVolume() {
        return voiceVolume;
    }

    public boolean getNightMode() {
        return nightMode;
    }

    public boolean getTrafficInfo() {
        return trafficInfo;
    }

    public boolean getShowRouteLine() {
        return showRouteLine;
    }

    public boolean getShowSpeedLimit() {
        return showSpeedLimit;
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    /**
     * Later createNavOptions calls use the new style; a null argument is stored as is.
     */
    public void setMapStyle(SafetyDriveModeConfig mapStyle) {
        this.mapStyle = mapStyle;
    }

    public SafetyDriveModeConfig getMapStyle() {
        return mapStyle;
    }

    /**
     * Returns false whatever the constructor received; no field backs it.
     */
    public boolean isOfflineMode() {
       return false;
    }

    public boolean getShowSatellite() {
        return this.showSatellite;
    }

    public boolean getShowTraffic() {
        return showTraffic;
    }

    public boolean getShowBuildings() {
        return this.showBuildings;
    }
}
