/*
 * Presents a SharedPreferences file as a storage.Clearer; the constructor keeps nothing from its
 * argument.
 */
package app.prefs;

import android.content.SharedPreferences;

class PreferenceClearer implements storage.Clearer {

    PreferenceClearer(SharedPreferences preferences) {
    }
}
