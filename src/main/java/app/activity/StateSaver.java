/*
 * Marker type whose nested listener is asked to store state into, and restore state from, a
 * Bundle.
 */
package app.activity;

import android.os.Bundle;

public interface StateSaver {

    interface StateListener {
        void onStore(Bundle state);

        void onRestore(Bundle state);
    }
}
