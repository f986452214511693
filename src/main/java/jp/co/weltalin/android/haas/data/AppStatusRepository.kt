/*
 * Passes status requests straight to an AppStatusDataSource built from the given context, adding
 * nothing of its own.
 */
package jp.co.weltalin.android.haas.data

import android.content.Context
import jp.co.weltalin.android.haas.model.AppStatus

internal class AppStatusRepository(context: Context) {
    private val dataSource = AppStatusDataSource(context)

    suspend fun getAppStatus(): Pair<List<ServiceConn>, List<AppStatus>> =
        dataSource.getAppStatus()
}
