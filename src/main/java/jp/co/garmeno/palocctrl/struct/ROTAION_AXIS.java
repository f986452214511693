package jp.co.garmeno.palocctrl.struct;

/**
 * Attitude angles with no reset method. EULER_ANGLE_INFO holds the same three angles and has
 * init().
 */
public class ROTAION_AXIS
{
    // ロール角[rad]
  public double roll;

    // ピッチ角[rad]
    // rollと同じように軸周りの変化の方向は右ネジの法則に従う　また、x軸の時計回りが正の値　反時計回りが負の値
public double pitch;

    // ヨー角[rad]
    // z軸周りの変化の方向は右ネジの法則に従う
public double yaw;

}
