/*
 * Holds the package name, launch options and execute type chosen for one app.
 */
package jp.co.weltalin.android.haas.model

import jp.co.weltalin.android.haas.HaasJobScheduler

data class SelectedAppInfo(
    val packageName: String,
    val options: HaasJobScheduler.LaunchOptions,
    val executeType: FeatureExecuteType
)
