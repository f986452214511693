/*
 * Single callback that SpeedLimitButton implements to receive guidance snapshots, where null
 * clears its image.
 */
package jp.co.weltalin.android.apps.navi.ui.view.button;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;

/**
 * 速度規制が更新されたときに呼ばれるコールバックインターフェース。
 */
public interface SpeedLimitListener {

    public void onInfoChanged(YNNaviWrapper.GuidanceSnapshot info);
}
