package app.emg.auth;

import android.content.Intent;

/**
 * Receives the results of a sign-in step that a screen starts through MainActivity (login,
 * token refresh, user info). Written from its implementers (menu, favourites, POI detail, arrival,
 * insurance consent, voice search) and the members that they override.
 */
public interface YConnectListener {
    /** The sign-in activity returned: its request code, result code and data. */
    void onYConnectActivityResult(int requestCode, int resultCode, Intent data);

    /** The user info request finished with this text. */
    void onRequestUserInfo(String userInfo);

    /** A sign-in request finished: its status (0 is success) and message. */
    void onYConnectPostExecute(int status, String message);
}
