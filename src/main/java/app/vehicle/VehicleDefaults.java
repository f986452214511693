package app.vehicle;

import jp.co.weltalin.android.apps.mic.navi.model.NavigationVoiceVolume;
import jp.co.weltalin.android.apps.mic.navi.model.VehicleCategory;
import jp.co.weltalin.android.apps.mic.navi.model.VehicleClassification;
import jp.co.weltalin.android.apps.mic.navi.model.VehicleWeight;

/**
 * 車両設定のデフォルト値を一か所にまとめる。
 */
public final class VehicleDefaults {

    /**
     * デフォルトの車両区分。
     */
    public static final VehicleClassification classification =
            VehicleClassification.STANDARD;

    /**
     * デフォルトの車重。
     */
    public static final VehicleWeight weight =
            VehicleWeight.UNDER_ONE_HALF;

    /**
     * デフォルトの車種カテゴリー。
     */
    public static final VehicleCategory category =
            VehicleCategory.GASOLINE_CAR;

    /**
     * デフォルトのボイス音量。
     */
    public static final NavigationVoiceVolume voiceVolume =
            NavigationVoiceVolume.LARGEVOLUME;

    /**
     * インスタンス化禁止。
     */
    private VehicleDefaults() {
    }
}
