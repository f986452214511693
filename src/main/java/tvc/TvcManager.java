package tvc;

import app.network2.NetworkUtils;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MainActivityHolder;

/**
 * The connection state that the voice operation asks for before it answers with server data (the
 * traffic ahead, the saved places): available while the app's activity is held and a network that
 * reaches the servers is up.
 */
public final class TvcManager {

    private static final TvcManager INSTANCE = new TvcManager();

    private TvcManager() {
    }

    public static TvcManager getInstance() {
        return INSTANCE;
    }

    /** A fresh reading of the state on each call. */
    public State getState() {
        MainActivity activity = MainActivityHolder.getMainActivity();
        return new State(activity != null && NetworkUtils.isNetworkConnected(activity));
    }

    public static final class State {
        private final boolean available;

        State(boolean available) {
            this.available = available;
        }

        public boolean isAvailable() {
            return available;
        }
    }
}
