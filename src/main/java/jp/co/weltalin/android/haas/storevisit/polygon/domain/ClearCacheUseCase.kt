package jp.co.weltalin.android.haas.storevisit.polygon.domain

import android.annotation.SuppressLint
import android.content.Context
import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.storevisit.polygon.data.DBExecutor

/** Empties the polygon database (the polygon index and the GPS rows), as on a change of login. */
class ClearCacheUseCase(@SuppressLint("StaticFieldLeak") val context: Context) : UseCase<Unit, Unit>() {
    override suspend fun execute(parameter: Unit) {
        DBExecutor.execute(context) { it.clearAllTables() }
    }
}
