package tokenupdate;

import android.content.Context;

import java.util.List;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.core.api.ApiClientException;

/**
 * Brings the tokens of the listed YIDs up to v2 by refreshing each of them.
 */
final class NetworkUtils {

    private NetworkUtils() {
    }

    /** True when every YID got a new access token. */
    static boolean updateTokens(Context context, List<String> yids) {
        if (yids == null) {
            return true;
        }
        boolean all = true;
        for (String yid : yids) {
            try {
                all &= YJLoginManager.getInstance().refreshAccessTokenWithForce(context, yid, true) != null;
            } catch (ApiClientException e) {
                all = false;
            }
        }
        return all;
    }
}
