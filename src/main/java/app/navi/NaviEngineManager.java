package app.navi;

import app.navi.bridge.NaviFacade;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;

/**
 * The screens' way to the running engine (the wrapper that NaviFacade started): its debug hooks,
 * the switch between the toll-road and the general-road route, and the conditions put back after
 * another voice has spoken.
 */
public final class NaviEngineManager {

    private static NaviController mapMatchLogger;

    private NaviEngineManager() {
    }

    /**
     * The debug hooks (map matching log, simulation) on the running wrapper; null while the
     * engine has not been started.
     */
    public static synchronized NaviController getMapMatchLogger() {
        YNNaviWrapper wrapper = NaviFacade.INSTANCE.getNavi();
        if (wrapper == null) {
            return null;
        }
        if (mapMatchLogger == null) {
            mapMatchLogger = new NaviController(wrapper);
        }
        return mapMatchLogger;
    }

    /**
     * Searches the route again on toll roads when the current one is a general-road route
     * (general true), else on general roads.
     * @return false when the engine is not started or the search could not be asked for
     */
    public static boolean changeTollRouteByFlag(boolean general) {
        YNNaviWrapper wrapper = NaviFacade.INSTANCE.getNavi();
        if (wrapper == null) {
            return false;
        }
        wrapper.setTollKind(general);
        return wrapper.recalcRoute();
    }

    /**
     * Puts the user's voice settings (on/off, volume, audio mode) back on the engine.
     */
    public static void applyCurrentConditions() {
        app.navi.history.NaviController controller = app.navi.history.NaviController.instance;
        if (controller != null) {
            NaviFacade.applyPartialSettings(controller.buildVehicleParams());
        }
    }
}
