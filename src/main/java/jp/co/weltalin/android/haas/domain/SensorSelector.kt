/*
 * Treats an app as enabled for the sensor feature when its sensor retrieval option is ENABLED, and
 * select puts every given app in the first list of FeatureAppsPriority, leaving the other two
 * empty and ignoring the permission-based lists.
 */
package jp.co.weltalin.android.haas.domain

import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.model.AppStatus
import jp.co.weltalin.android.haas.model.FeatureAppsPriority

/**
 * センサーAPI提供モジュール用のセレクタクラスです。
 */
class SensorSelector : JobAppSelector.Selector {

    override fun isEnabled(app: AppStatus): Boolean {
        return app.options.sensorDataRetrieveEnabled == HaasJobScheduler.LaunchOptions.ENABLED
    }

    override fun select(
        all: List<AppStatus>,
        anyTimeFine: List<AppStatus>,
        anyTimeCoarse: List<AppStatus>,
        onlyInUse: List<AppStatus>
    ): FeatureAppsPriority {
        return FeatureAppsPriority(all, emptyList(), emptyList())
    }
}
