/*
 * Wraps an angle in degrees into one turn: remainder by 360, then adds 360 while negative, so -30
 * becomes 330.
 */
package jp.co.weltalin.android.apps.navi.utility;

public class AngleUtil {

    /**
     * 0以上360以下に正規化した角度を返す
     * 
     * @param degrees
     *            (度数)
     */
    public static float normalizeDegrees(float degrees) {
        degrees %= 360.0f;
        while (degrees < 0) {
            degrees += 360.0f;
        }
        return degrees;
    }

}
