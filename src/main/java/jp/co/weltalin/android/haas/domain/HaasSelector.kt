/*
 * Picks the apps for the feature: an app qualifies only when its launch options set haasEnabled to
 * ENABLED. Selection keeps the fine, coarse and in-use lists in that order and ignores the full
 * list.
 */
package jp.co.weltalin.android.haas.domain

import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.model.AppStatus
import jp.co.weltalin.android.haas.model.FeatureAppsPriority

open class HaasSelector : JobAppSelector.Selector {

    final override fun isEnabled(app: AppStatus): Boolean {
        return app.options.haasEnabled == HaasJobScheduler.LaunchOptions.ENABLED
    }

    /**
     * Subclasses may override this method, but isEnabled is final.
     */
    override fun select(
        all: List<AppStatus>,
        anyTimeFine: List<AppStatus>,
        anyTimeCoarse: List<AppStatus>,
        onlyInUse: List<AppStatus>
    ): FeatureAppsPriority {
        return FeatureAppsPriority(anyTimeFine, anyTimeCoarse, onlyInUse)
    }
}
