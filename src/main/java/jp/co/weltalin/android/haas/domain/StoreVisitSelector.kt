package jp.co.weltalin.android.haas.domain

import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.model.AppStatus
import jp.co.weltalin.android.haas.model.FeatureAppsPriority

/**
 * ストア訪問データを取得するアプリを選択します。
 */
open class StoreVisitSelector : JobAppSelector.Selector {
    /**
     * ストア訪問機能を利用するか否かはホストアプリの選択に依存するようにします。
     */
    override fun isEnabled(app: AppStatus) = app.options.storeVisitEnabled == HaasJobScheduler.LaunchOptions.ENABLED

    override fun select(
        all: List<AppStatus>,
        anyTimeFine: List<AppStatus>,
        anyTimeCoarse: List<AppStatus>,
        onlyInUse: List<AppStatus>
    ): FeatureAppsPriority {
        // The three permission lists pass through unchanged; all is not used, and subclasses may
        // override this.
        return FeatureAppsPriority(
            high = anyTimeFine,
            middle = anyTimeCoarse,
            low = onlyInUse
        )
    }
}
