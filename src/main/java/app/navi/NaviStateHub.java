/*
 * Relays navigation engine callbacks to UI observers. Each NaviWrapperListener method stores its
 * payload in one java.util.Observable subclass held in a final field, then notifies that
 * observable's observers through notifyQuietly. Callers register and deregister through add and
 * remove pairs for each observable. They read current values through getters that query the same
 * objects, so data moves from wrapper callback to observable field, and then to an observer or a
 * getter. One hub is shared through getInstance, and observers run synchronously on whichever
 * thread delivers the callback.
 */
package app.navi;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import app.navi.bridge.RerouteOption;
import app.navi.bridge.RouteResult;

import app.observable.BitmapObservable;
import app.observable.BooleanObservable;
import app.observable.DataObservable;
import app.observable.DirectionState;
import app.observable.EnabledObservable;
import app.observable.EventObservable;
import app.observable.IntObservable;
import app.observable.LocationObservable;
import app.observable.MatchingStatusObservable;
import observable.NoticeObservable;
import app.observable.NotifierObservable;
import app.observable.ObjectObservable;
import app.observable.ToggleObservable;
import app.observable.PositionObservable;
import app.observable.RefreshObservable;
import app.observable.RouteDeviation;
import app.observable.RouteObservable;
import app.observable.SignalObservable;
import app.observable.SoundEngineInitObservable;
import app.observable.StateObservable;
import app.observable.TimedObservable;
import app.observable.TimestampObservable;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.NaviEvent;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.NaviWrapperListener;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_DIRECTION;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;

public class NaviStateHub implements NaviWrapperListener {
    /**
     * Created by the first getInstance call and shared afterwards.
     */
    private static NaviStateHub instance;

    /**
     * Source for getNaviMap, getSpeed, getArrivalTime, getNaviStatusCode and isNaviRunning;
     * onLaneInfo writes into it and attachActivity hands it the activity.
     */
    private final LocationObservable naviSession = new LocationObservable();
    private final RouteObservable routeList = new RouteObservable();
    /**
     * Holds the latest GuidanceSnapshot from onNaviStatus, which getRouteResult returns.
     */
    private final ObjectObservable routeStatus = new ObjectObservable();
    private final MatchingStatusObservable matchingStatus = new MatchingStatusObservable();
    /**
     * Set true by onReroute and false by resetRoute; isGuidanceActive reads it.
     */
    private final BooleanObservable guidanceFlag = new BooleanObservable();
    private final BitmapObservable imageState = new BitmapObservable();
    private final SoundEngineInitObservable soundEngine = new SoundEngineInitObservable();
    private final EnabledObservable gpsState = new EnabledObservable();
    private final RefreshObservable rerouteState = new RefreshObservable();
    private final TimedObservable voiceState = new TimedObservable();
    private final IntObservable speedState = new IntObservable();
    private final DataObservable trafficState = new DataObservable();
    private final StateObservable guideState = new StateObservable();
    private final PositionObservable alertState = new PositionObservable();
    private final ToggleObservable statusState = new ToggleObservable();
    private final TimestampObservable arrivalState;
    private final NotifierObservable announceState;
    private final SignalObservable resumeState;
    private final RouteDeviation progressState;
    private final DirectionState directionState;

    private NaviStateHub() {
        new EventObservable();
        new NoticeObservable();
        arrivalState = new TimestampObservable();
        announceState = new NotifierObservable();
        resumeState = new SignalObservable();
        progressState = new RouteDeviation();
        directionState = new DirectionState();
    }

    /**
     * Returns the shared hub, creating it on the first call.
     */
    public static NaviStateHub getInstance() {
        NaviStateHub hubInstance = instance;
        if (hubInstance == null) {
            instance = new NaviStateHub();
        }
        return instance;
    }

    /**
     * Any Exception thrown while notifying is logged, so a failing observer does not propagate
     * back into the wrapper callback that triggered it. java.util.Observable calls observers only
     * if the subclass marked itself changed, and a thrown exception stops the remaining observers
     * of that round.
     */
    private void notifyQuietly(Observable observable) {
        try {
            observable.notifyObservers();
        } catch (Exception exception) {
            DebugLog.logException(exception);
        }
    }

    /**
     * Called after every route status update, so alert observers hear about it after routeStatus
     * observers.
     */
    private void flushAlerts() {
        PositionObservable positionObservable = this.alertState;
        if (positionObservable != null) {
            positionObservable.refresh();
            notifyQuietly(this.alertState);
        }
    }

    /**
     * Observers here receive the RerouteOption stored by onRoute. java.util.Observable ignores a
     * second add of an equal observer and throws NullPointerException for null, so registering
     * twice still yields one call per notification.
     */
    public void addTrafficObserver(Observer observer) {
        Observable observable = this.trafficState;
        if (observable != null) {
            observable.addObserver(observer);
        }
    }

    /**
     * Notified when onArrival refreshes rerouteState.
     */
    public void addRerouteObserver(Observer observer) {
        Observable observable = this.rerouteState;
        if (observable != null) {
            observable.addObserver(observer);
        }
    }

    /**
     * Notified after each onLaneInfo update that has a non-null snapshot.
     */
    public void addNaviSessionObserver(Observer observer) {
        Observable observable = this.naviSession;
        if (observable != null) {
            observable.addObserver(observer);
        }
    }

    /**
     * Notified with each bitmap from onMapImage.
     */
    public void addImageObserver(Observer observer) {
        Observable observable = this.imageState;
        if (observable != null) {
            observable.addObserver(observer);
        }
    }

    public void addAnnounceObserver(Observer observer) {
        Observable observable = this.announceState;
        if (observable != null) {
            observable.addObserver(observer);
        }
    }

    /**
     * Notified after onRouteCalculated stores new routes; resetRoute clears them without
     * notifying.
     */
    public void addRouteListObserver(Observer observer) {
        Observable observable = this.routeList;
        if (observable != null) {
            observable.addObserver(observer);
        }
    }

    /**
     * Notified with the sound engine init result from onSoundEngineInit.
     */
    public void addSoundObserver(Observer observer) {
        Observable observable = this.soundEngine;
        if (observable != null) {
            observable.addObserver(observer);
        }
    }

    /**
     * onEvent and onEventAt both update this observable, so one observer sees both enable and
     * disable updates.
     */
    public void addVoiceObserver(Observer observer) {
        Observable observable = this.voiceState;
        if (observable != null) {
            observable.addObserver(observer);
        }
    }

    /**
     * Notified after each onNaviStatus, following the routeStatus observers.
     */
    public void addAlertObserver(Observer observer) {
        Observable observable = this.alertState;
        if (observable != null) {
            observable.addObserver(observer);
        }
    }

    /**
     * Notified when onStart refreshes guideState.
     */
    public void addGuideObserver(Observer observer) {
        Observable observable = this.guideState;
        if (observable != null) {
            observable.addObserver(observer);
        }
    }

    public void addArrivalObserver(Observer observer) {
        Observable observable = this.arrivalState;
        if (observable != null) {
            observable.addObserver(observer);
        }
    }

    /**
     * Notified with each direction from onDirectionChanged.
     */
    public void addDirectionObserver(Observer observer) {
        Observable observable = this.directionState;
        if (observable != null) {
            observable.addObserver(observer);
        }
    }

    @Override
    public void onProgress(int event, int payload) {
    }

    /**
     * Each remove method deletes from the observable that its add counterpart registers on.
     * deleteObserver matches by equals and does nothing for an observer that was never added.
     */
    public void removeProgressObserver(Observer observer) {
        Observable observable = this.progressState;
        if (observable != null) {
            observable.deleteObserver(observer);
        }
    }

    public void removeDirectionObserver(Observer observer) {
        Observable observable = this.directionState;
        if (observable != null) {
            observable.deleteObserver(observer);
        }
    }

    /**
     * Pairs with addActiveObserver on guidanceFlag.
     */
    public void removeActiveObserver(Observer observer) {
        Observable observable = this.guidanceFlag;
        if (observable != null) {
            observable.deleteObserver(observer);
        }
    }

    public void removeRouteStatusObserver(Observer observer) {
        Observable observable = this.routeStatus;
        if (observable != null) {
            observable.deleteObserver(observer);
        }
    }

    /**
     * Pairs with addGpsObserver; gpsState is the observable that onSoundState updates.
     */
    public void removeGpsObserver(Observer observer) {
        Observable observable = this.gpsState;
        if (observable != null) {
            observable.deleteObserver(observer);
        }
    }

    /**
     * Pairs with addSpeedObserver; speedState carries the volume from onVoiceVolumeChanged.
     */
    public void removeSpeedObserver(Observer observer) {
        Observable observable = this.speedState;
        if (observable != null) {
            observable.deleteObserver(observer);
        }
    }

    public void removeTrafficObserver(Observer observer) {
        Observable observable = this.trafficState;
        if (observable != null) {
            observable.deleteObserver(observer);
        }
    }

    /**
     * Pairs with addRerouteObserver, whose observable onArrival refreshes.
     */
    public void removeRerouteObserver(Observer observer) {
        Observable observable = this.rerouteState;
        if (observable != null) {
            observable.deleteObserver(observer);
        }
    }

    public void removeNaviSessionObserver(Observer observer) {
        Observable observable = this.naviSession;
        if (observable != null) {
            observable.deleteObserver(observer);
        }
    }

    public void removeImageObserver(Observer observer) {
        Observable observable = this.imageState;
        if (observable != null) {
            observable.deleteObserver(observer);
        }
    }

    public void removeAnnounceObserver(Observer observer) {
        Observable observable = this.announceState;
        if (observable != null) {
            observable.deleteObserver(observer);
        }
    }

    public void removeRouteListObserver(Observer observer) {
        Observable observable = this.routeList;
        if (observable != null) {
            observable.deleteObserver(observer);
        }
    }

    public void removeSoundObserver(Observer observer) {
        Observable observable = this.soundEngine;
        if (observable != null) {
            observable.deleteObserver(observer);
        }
    }

    @Override
    public void onError(Exception exception) {
        // Engine errors are only logged; no observable is notified.
        DebugLog.logException(exception);
    }

    public void removeVoiceObserver(Observer observer) {
        Observable observable = this.voiceState;
        if (observable != null) {
            observable.deleteObserver(observer);
        }
    }

    public void removeAlertObserver(Observer observer) {
        Observable observable = this.alertState;
        if (observable != null) {
            observable.deleteObserver(observer);
        }
    }

    @Override
    public void onNaviStopped() {
    }

    @Override
    public void onStart() {
        // The start of guidance refreshes guideState and tells its observers.
        StateObservable stateObservable = this.guideState;
        if (stateObservable != null) {
            stateObservable.refresh();
            notifyQuietly(this.guideState);
        }
    }

    public void removeGuideObserver(Observer observer) {
        Observable observable = this.guideState;
        if (observable != null) {
            observable.deleteObserver(observer);
        }
    }

    public void removeArrivalObserver(Observer observer) {
        Observable observable = this.arrivalState;
        if (observable != null) {
            observable.deleteObserver(observer);
        }
    }

    @Override
    public void onRouteCalculated(RouteResult routeResult, List<YNNaviWrapper.RouteData> route, YNNaviWrapper.YNRouteCalcType calcType) {
        // Routes, result and calc type are stored before observers run, so an observer calling
        // getRoutes sees the new list.
        RouteObservable routeObservable = this.routeList;
        if (routeObservable == null) {
            return;
        }
        routeObservable.updateRoutes(routeResult, route, calcType);
        notifyQuietly(this.routeList);
    }

    public void removeMatchingObserver(Observer observer) {
        Observable observable = this.matchingStatus;
        if (observable != null) {
            observable.deleteObserver(observer);
        }
    }

    @Override
    public void onDistanceUpdate(long nextDistance, long nextTurnDistance) {
        // Both distances go into progressState before its observers are notified.
        RouteDeviation routeDeviation = this.progressState;
        if (routeDeviation != null) {
            routeDeviation.update(nextDistance, nextTurnDistance);
            notifyQuietly(this.progressState);
        }
    }

    @Override
    public void onMatchingStatus(YNNaviWrapper.YNMatchingStatus matchingStatus) {
        // The parameter shadows the field, so this.matchingStatus is needed to reach the
        // observable.
        MatchingStatusObservable matchingStatusObservable = this.matchingStatus;
        if (matchingStatusObservable != null) {
            matchingStatusObservable.setMatchingStatus(matchingStatus);
            notifyQuietly(this.matchingStatus);
        }
    }

    public YNNaviWrapper.GuidanceSnapshot getRouteResult() {
        // Returns the snapshot last stored by onNaviStatus; resetRoute sets the stored value to
        // null.
        ObjectObservable objectObservable = this.routeStatus;
        if (objectObservable != null) {
            return objectObservable.getValue();
        }
        return null;
    }

    @Override
    public void onSoundState(boolean enabled) {
        // The sound-state flag is stored in gpsState, so observers added through addGpsObserver
        // receive it.
        EnabledObservable enabledObservable = this.gpsState;
        if (enabledObservable != null) {
            enabledObservable.setEnabled(enabled);
            notifyQuietly(this.gpsState);
        }
    }

    public LatLng getNaviMap() {
        LocationObservable locationObservable = this.naviSession;
        if (locationObservable != null) {
            return locationObservable.getLocation();
        }
        return null;
    }

    @Override
    public void onNaviStatus(YNNaviWrapper.GuidanceSnapshot guidanceState) {
        // Status observers are notified first, then flushAlerts refreshes and notifies alert
        // observers; both steps are skipped if routeStatus is null.
        ObjectObservable objectObservable = this.routeStatus;
        if (objectObservable != null) {
            objectObservable.setValue(guidanceState);
            notifyQuietly(this.routeStatus);
            flushAlerts();
        }
    }

    public float getSpeed() {
        // naviSession is final and set at construction, so it is read here without a null check.
        return this.naviSession.getSpeed();
    }

    @Override
    public void onSoundEngineInit(YNNaviWrapper.YNSoundEngineInitResult ynSoundEngineInitResult) {
        SoundEngineInitObservable soundEngineInitObservable = this.soundEngine;
        if (soundEngineInitObservable != null) {
            soundEngineInitObservable.setInitResult(ynSoundEngineInitResult);
            notifyQuietly(this.soundEngine);
        }
    }

    public Date getArrivalTime() {
        LocationObservable locationObservable = this.naviSession;
        if (locationObservable != null) {
            return locationObservable.getTime();
        }
        return null;
    }

    @Override
    public void onStateChanged(boolean isGuide) {
        ToggleObservable toggleObservable = this.statusState;
        if (toggleObservable != null) {
            toggleObservable.toggle(isGuide);
            notifyQuietly(this.statusState);
        }
    }

    public int getNaviStatusCode() {
        return this.naviSession.getStatus();
    }

    @Override
    public void onEvent(long countdown, NaviEvent event) {
        // countdown and event record when the voice state becomes enabled; onEventAt records the
        // matching disable on the same observable.
        TimedObservable timedObservable = this.voiceState;
        if (timedObservable != null) {
            timedObservable.setEnabledAt(countdown, event);
            notifyQuietly(this.voiceState);
        }
    }

    public ArrayList<YNNaviWrapper.RouteData> getRoutes() {
        // Falls back to a new empty list when routeList is null, so callers can iterate without a
        // null check.
        RouteObservable routeObservable = this.routeList;
        if (routeObservable != null) {
            return routeObservable.getRoutes();
        }
        return new ArrayList<>();
    }

    public boolean isNaviRunning() {
        LocationObservable locationObservable = this.naviSession;
        // False when the session observable is missing; otherwise its own isActive decides.
        return locationObservable != null && locationObservable.isActive();
    }

    @Override
    public void onVoiceVolumeChanged(int volume) {
        // The volume goes into speedState through notifyChanged, then speedState observers are
        // notified.
        IntObservable intObservable = this.speedState;
        if (intObservable != null) {
            intObservable.notifyChanged(volume);
            notifyQuietly(this.speedState);
        }
    }

    public boolean isGuidanceActive() {
        BooleanObservable booleanObservable = this.guidanceFlag;
        return booleanObservable != null && booleanObservable.getValue();
    }

    @Override
    public void onArrival() {
        // Arrival refreshes rerouteState, so observers added through addRerouteObserver are the
        // ones told about arrival.
        RefreshObservable refreshObservable = this.rerouteState;
        if (refreshObservable != null) {
            refreshObservable.refresh();
            notifyQuietly(this.rerouteState);
        }
    }

    @Override
    public void onReroute() {
        // After this, isGuidanceActive returns true until resetRoute sets the flag back to false.
        BooleanObservable booleanObservable = this.guidanceFlag;
        if (booleanObservable != null) {
            booleanObservable.setValue(true);
            notifyQuietly(this.guidanceFlag);
        }
    }

    @Override
    public void onMapImage(Bitmap bitmap) {
        BitmapObservable bitmapObservable = this.imageState;
        if (bitmapObservable != null) {
            bitmapObservable.setBitmap(bitmap);
            notifyQuietly(this.imageState);
        }
    }

    public void resetRoute() {
        // Clears the routes, the guidance snapshot and the guidance flag, in that order, without
        // notifying any observer. All three observables must exist, or nothing is cleared.
        // Calc_New is passed as the calc type along with the null route data.
        RouteObservable routeObservable = this.routeList;
        if (routeObservable == null || this.routeStatus == null || this.guidanceFlag == null) {
            return;
        }
        routeObservable.updateRoutes(null, null, YNNaviWrapper.YNRouteCalcType.Calc_New);
        this.routeStatus.setValue(null);
        this.guidanceFlag.setValue(false);
    }

    @Override
    public void onRoute(RerouteOption rerouteOption) {
        // The RerouteOption is stored in trafficState for observers added through
        // addTrafficObserver.
        DataObservable dataObservable = this.trafficState;
        if (dataObservable != null) {
            dataObservable.setData(rerouteOption);
            notifyQuietly(this.trafficState);
        }
    }

    public void attachActivity(MainActivity activity) {
        activity.getApplicationContext();
        // Hands the activity to the session observable.
        LocationObservable locationObservable = this.naviSession;
        if (locationObservable != null) {
            locationObservable.setActivity(activity);
        }
    }

    @Override
    public void onDirectionChanged(YNTYPE_DIRECTION direction) {
        // The local variable shares the field's name; both refer to the same observable.
        DirectionState directionState = this.directionState;
        if (directionState != null) {
            directionState.setDirection(direction);
            notifyQuietly(this.directionState);
        }
    }

    @Override
    public void onLaneInfo(YNNaviWrapper.MatchingState matchingSnapshot) {
        LocationObservable locationObservable = this.naviSession;
        // A null snapshot is ignored, so observers are not notified without new data. The twelve
        // fields are passed by position and must stay in the parameter order of
        // LocationObservable.update.
        if (locationObservable == null || matchingSnapshot == null) {
            return;
        }
        locationObservable.update(
                matchingSnapshot.latitude,
                matchingSnapshot.longitude,
                matchingSnapshot.accuracy,
                matchingSnapshot.speed,
                matchingSnapshot.accuracy2,
                matchingSnapshot.status,
                matchingSnapshot.count,
                matchingSnapshot.flag,
                matchingSnapshot.index,
                matchingSnapshot.distance,
                matchingSnapshot.altitude,
                matchingSnapshot.order
        );
        notifyQuietly(this.naviSession);
    }

    @Override
    public void onEventAt(long delay, int offset, NaviEvent event) {
        // offset is not forwarded; only delay and event reach setDisabledAt.
        TimedObservable timedObservable = this.voiceState;
        if (timedObservable != null) {
            timedObservable.setDisabledAt(delay, event);
            notifyQuietly(this.voiceState);
        }
    }

    public void addActiveObserver(Observer observer) {
        // Observers here are notified when onReroute sets guidanceFlag.
        Observable observable = this.guidanceFlag;
        if (observable != null) {
            observable.addObserver(observer);
        }
    }

    public void addProgressObserver(Observer observer) {
        // Notified with the distances from onDistanceUpdate.
        Observable observable = this.progressState;
        if (observable != null) {
            observable.addObserver(observer);
        }
    }

    public void addRouteStatusObserver(Observer observer) {
        // Notified with each snapshot from onNaviStatus.
        Observable observable = this.routeStatus;
        if (observable != null) {
            observable.addObserver(observer);
        }
    }

    public void addGpsObserver(Observer observer) {
        // Notified with the flag from onSoundState.
        Observable observable = this.gpsState;
        if (observable != null) {
            observable.addObserver(observer);
        }
    }

    public void addMatchingObserver(Observer observer) {
        // Notified with each status from onMatchingStatus.
        Observable observable = this.matchingStatus;
        if (observable != null) {
            observable.addObserver(observer);
        }
    }

    public void addSpeedObserver(Observer observer) {
        // Notified with the volume from onVoiceVolumeChanged.
        Observable observable = this.speedState;
        if (observable != null) {
            observable.addObserver(observer);
        }
    }
}
