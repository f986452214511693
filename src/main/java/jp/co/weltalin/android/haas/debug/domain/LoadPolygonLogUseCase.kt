/*
 * Loads entries from HaasPolygonLogManager.loadData, converts each with PolygonLog.fromJson, drops
 * those that yield null, and posts the list as Success.
 */
package jp.co.weltalin.android.haas.debug.domain

import jp.co.weltalin.android.haas.debug.util.HaasPolygonLogManager
import jp.co.weltalin.android.haas.storevisit.polygon.model.PolygonLog

class LoadPolygonLogUseCase : DebugAppUseCase<Unit, List<PolygonLog>>() {
    override suspend fun execute(parameter: Unit) {
        val data = HaasPolygonLogManager.loadData().mapNotNull {
            PolygonLog.fromJson(it)
        }
        result.postValue(DebugAppUseCaseResult.Success(data))
    }
}
