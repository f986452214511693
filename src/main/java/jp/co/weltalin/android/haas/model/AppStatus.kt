package jp.co.weltalin.android.haas.model

import jp.co.weltalin.android.haas.HaasJobScheduler

/**
 * SDKをロードするアプリ毎の情報を保有するデータクラス
 * @property packageName                パッケージ名
 * @property sdkVersionCode             ロードしているSDKのバージョン
 * @property isLoggedIn                 アカウントにログイン済みかどうか
 * @property locationPermissionGranted  位置情報権限が許可されているかどうか
 * @property coarseLocationPermissionGranted ACCESS_COARSE_LOCATION権限を許諾しているかどうか
 * @property fineLocationPermissionGranted ACCESS_FINE_LOCATION権限を許諾しているかどうか
 * @property backgroundLocationPermissionGranted ACCESS_BACKGROUND_LOCATION権限を許諾しているかどうか
 * @property locationOptInNotGranted    位置情報のオプトインが許諾されていないかどうか
 * @property lastScheduledTime          前回スケジュールを実行した時刻
 * @property options                    起動オプション
 */
data class AppStatus(
    val packageName: String,
    val sdkVersionCode: Long,
    val isLoggedIn: Boolean,
    val locationPermissionGranted: Boolean,
    val coarseLocationPermissionGranted: Boolean,
    val fineLocationPermissionGranted: Boolean,
    val backgroundLocationPermissionGranted: Boolean,
    val locationOptInNotGranted: Boolean,
    val lastScheduledTime: Long,
    val options: HaasJobScheduler.LaunchOptions
)
