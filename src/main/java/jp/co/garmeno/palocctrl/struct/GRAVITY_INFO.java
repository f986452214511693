/*
 * Mutable gravity-vector holder whose init() resets all three components to zero so it can be
 * reused.
 */
package jp.co.garmeno.palocctrl.struct;

public class GRAVITY_INFO {
    // CoreMotionのXYZ-AXISの場合の座標系に従い
    // 重力の方向に正規化された単位ベクトル

    public double x;

    public double y;

    public double z;

    public void init() {
        x = 0.0;
        y = 0.0;
        z = 0.0;
    }
}
