package jp.co.garmeno.palocctrl.struct;

public class EULER_ANGLE_INFO {
    // ロール角[rad] −π～＋π
    // pitchに同じ
    public double roll;
    // ピッチ角[rad]　−π/2～＋π/2
    // rollと同じように軸周りの変化の方向は右ネジの法則に従う　また、x軸の時計回りが正の値　反時計回りが負の値
    public double pitch;
    // ヨー角[rad] -π～＋π
    // z軸周りの変化の方向は右ネジの法則に従う
    public double yaw;

    /**
     * Resets all three angles to 0.0, the same state a new instance has.
     */
    public void init() {
        roll = 0.0;
        pitch = 0.0;
        yaw = 0.0;
    }
}
