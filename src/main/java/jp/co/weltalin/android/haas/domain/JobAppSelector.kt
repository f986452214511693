/*
 * Picks which apps should run the store visit, HaaS and sensor features, and in what mode.
 * `select` first normalizes old-SDK apps, then `getAppsByFeature` asks each selector to rank its
 * eligible apps into high, middle and low lists. `selectApps` tries every ordered subset of the
 * candidate apps, from the empty one upwards. For each subset, `getExecuteType` gives every app a
 * per-feature mode, and `isRequestMet` counts how many features get what their ranking asks for.
 * The best subset becomes a list of `SelectedAppInfo` with per-feature option flags.
 */
package jp.co.weltalin.android.haas.domain

import jp.co.weltalin.android.haas.model.AppStatus
import jp.co.weltalin.android.haas.model.FeatureAppsPriority
import jp.co.weltalin.android.haas.model.FeatureExecuteType
import jp.co.weltalin.android.haas.model.FeatureRequest
import jp.co.weltalin.android.haas.model.SelectedAppInfo

/**
 * Takes the three selectors, which are kept in a fixed order; `logEnabled` is only stored.
 */
class JobAppSelector(
    storeVisitSelector: StoreVisitSelector,
    haasSelector: HaasSelector,
    sensorSelector: SensorSelector,
    private val logEnabled: Boolean = true
) {
    /**
     * The values written into each option flag: `ANY_TIME` when the feature runs for that app,
     * `IN_USE` when it does not.
     */
    companion object {
        private const val ANY_TIME = 1
        private const val IN_USE = 3
    }

    /**
     * Holds store visit, HaaS and sensor, in that order; `getAppsByFeature` returns its results in
     * the same order.
     */
    private val selectors: MutableList<Selector> = mutableListOf()
    private val indexStoreVisit: Int
    private val indexHaas: Int
    private val indexSensor: Int

    /**
     * `isEnabled` narrows the app lists a selector sees, and `select` ranks those apps into the
     * high, middle and low lists that `getExecuteType` reads.
     */
    interface Selector {
        fun isEnabled(app: AppStatus): Boolean
        fun select(
            all: List<AppStatus>,
            anyTimeFine: List<AppStatus>,
            anyTimeCoarse: List<AppStatus>,
            onlyInUse: List<AppStatus>
        ): FeatureAppsPriority
    }

    init {
        selectors.add(storeVisitSelector)
        selectors.add(haasSelector)
        selectors.add(sensorSelector)
        // Looks up where each selector sits, so results can be read by feature rather than by
        // position.
        indexStoreVisit = selectors.indexOfFirst { it is StoreVisitSelector }
        indexHaas = selectors.indexOfFirst { it is HaasSelector }
        indexSensor = selectors.indexOfFirst { it is SensorSelector }
    }

    private fun getAppsByFeature(apps: List<AppStatus>): List<FeatureAppsPriority> {
        // Only logged-in apps are kept, and only those whose location opt-in is not refused; all
        // later lists are drawn from this one.
        val appsLoggedIn = apps.filter { it.isLoggedIn }
        val appsLocationOptIn: List<AppStatus> = appsLoggedIn.filter { !it.locationOptInNotGranted }

        // 位置情報取得許可をユーザーから得ている画面
        val appsLocationGranted = appsLocationOptIn.filter {
            it.fineLocationPermissionGranted || it.coarseLocationPermissionGranted
        }

        // 常時許可を付与した端末
        val appsBackgroundGranted = appsLocationGranted.filter { it.backgroundLocationPermissionGranted }

        // 使用中のみに限定許可を付与した端末
        val appsInUseGranted = appsLocationGranted.filter { !it.backgroundLocationPermissionGranted }

        // 常時：詳細許可を付与した端末
        val appsBackgroundFineGranted = appsBackgroundGranted.filter { it.fineLocationPermissionGranted }

        // 常時：おおよその許可を付与した端末
        val appsBackgroundCoarseGranted = appsBackgroundGranted.filter {
            // Holds apps with background permission and coarse permission but not fine.
            !it.fineLocationPermissionGranted &&
                it.coarseLocationPermissionGranted
        }

        // Each selector gets the four lists filtered by its own `isEnabled`, so two selectors can
        // rank different apps from the same input.
        return selectors.map {
            it.select(
                appsLocationOptIn.filter { app -> it.isEnabled(app) },
                appsBackgroundFineGranted.filter { app -> it.isEnabled(app) },
                appsBackgroundCoarseGranted.filter { app -> it.isEnabled(app) },
                appsInUseGranted.filter { app -> it.isEnabled(app) }
            )
        }
    }

    /**
     * 実行方法を取得する
     *
     */
    private fun getExecuteType(apps: List<AppStatus>, appsPriority: FeatureAppsPriority): List<FeatureExecuteType> {
        // Order matters: the result has one entry per app in `apps`, and the earliest high app in
        // the list wins. Example: high [A], middle [B], low [C], order [B,A,C] gives B NONE, A
        // BACKGROUND, C NONE.
        val executeAnyTime = mutableListOf<FeatureExecuteType>()
        var any = false
        var useLowPriority = false
        apps.forEach { app ->
            val type = when {
                // Only the first high app met in the list runs in the background; any later high
                // app gets NONE.
                appsPriority.high.contains(app) -> {

                    if (!any) {
                        any = true
                        FeatureExecuteType.BACKGROUND
                    } else {
                        FeatureExecuteType.NONE
                    }
                }
                appsPriority.middle.contains(app) -> {
                    // A middle app runs in the background only when the feature has no high apps,
                    // and only the first middle app met does so.
                    if (appsPriority.high.isEmpty() && !useLowPriority) {
                        useLowPriority = true
                        any = true
                        FeatureExecuteType.BACKGROUND
                    } else {
                        FeatureExecuteType.NONE
                    }
                }
                appsPriority.low.contains(app) -> {
                    // When there are no high or middle apps, every low app in the list runs in the
                    // foreground, not just the first.
                    if (appsPriority.high.isEmpty() && appsPriority.middle.isEmpty()) {
                        FeatureExecuteType.FOREGROUND
                    } else {
                        FeatureExecuteType.NONE
                    }
                }
                else -> FeatureExecuteType.NONE
            }
            executeAnyTime.add(type)
        }
        return executeAnyTime
    }

    /**
     * 要件を満たしているかを確認する
     */
    private fun isRequestMet(request: FeatureRequest, enabled: List<FeatureExecuteType>): Boolean {
        // Rebuilds a request from what was granted and compares it with `==`. For low [C,D] the
        // request is (false, 2), so the subset [C] gives a foreground count of 1 and fails, while
        // [C,D] or [D,C] passes.
        return FeatureRequest(
            background = enabled.any { it == FeatureExecuteType.BACKGROUND },
            foreground = enabled.count { it == FeatureExecuteType.FOREGROUND }
        ) == request
    }

    /**
     * アプリをセレクトしてオプション設定を行う
     */
    private fun selectApps(apps: List<AppStatus>): List<SelectedAppInfo> {
        val appsByFeature: List<FeatureAppsPriority> = getAppsByFeature(apps)
        // Apps are shuffled and then stably sorted, so apps of equal priority come out in random
        // order. Apps not in `AppPriority` sort last. This order sets which subset is met first,
        // and so which one wins a tie.
        val candidate: List<AppStatus> = appsByFeature
            .map { it.high + it.middle + it.low }
            .flatten()
            .distinct()
            .shuffled()
            .sortedBy { AppPriority.get(it.packageName) }

        // A feature with any high or middle app asks for one background app and no foreground
        // apps; otherwise it asks for every low app to run in the foreground.
        val orderRequests = appsByFeature.map {
            val isAnyTime = it.middle.isNotEmpty() || it.high.isNotEmpty()
            FeatureRequest(
                background = isAnyTime,
                foreground = if (isAnyTime) 0 else it.low.size
            )
        }

        val targetCount = selectors.size
        var bestMetSelectedApps: List<SelectedAppInfo> = listOf()
        var bestMetMatches = 0
        var bestMetApps = Int.MAX_VALUE
        var bestMetAnyTime = Int.MAX_VALUE
        // 要件一致数が多く、アプリ数・常時実行数が少ない組み合わせを選ぶ
        (0..candidate.size).forEach {
            for (apps in permutation(list = candidate, k = it)) {
                val storeVisitAppExecuteType = getExecuteType(apps, appsByFeature[indexStoreVisit])
                val haasAppExecuteType = getExecuteType(apps, appsByFeature[indexHaas])
                val sensorAppExecuteType = getExecuteType(apps, appsByFeature[indexSensor])

                // Merges the three per-feature modes for each app. BACKGROUND beats FOREGROUND,
                // which beats NONE.
                val selectedApps = apps.mapIndexed { index, app ->
                    val request = listOf(
                        storeVisitAppExecuteType[index],
                        haasAppExecuteType[index],
                        sensorAppExecuteType[index]
                    )
                    val executeType = when {
                        request.any { it == FeatureExecuteType.BACKGROUND } -> FeatureExecuteType.BACKGROUND
                        request.any { it == FeatureExecuteType.FOREGROUND } -> FeatureExecuteType.FOREGROUND
                        else -> FeatureExecuteType.NONE
                    }
                    SelectedAppInfo(
                        app.packageName,
                        app.options.copy(
                            haasEnabled = when (haasAppExecuteType[index]) {
                                FeatureExecuteType.NONE -> IN_USE
                                else -> ANY_TIME
                            },
                            storeVisitEnabled = when (storeVisitAppExecuteType[index]) {
                                FeatureExecuteType.NONE -> IN_USE
                                else -> ANY_TIME
                            },
                            sensorDataRetrieveEnabled = when (sensorAppExecuteType[index]) {
                                FeatureExecuteType.NONE -> IN_USE
                                else -> ANY_TIME
                            }
                        ),
                        executeType
                    )
                }.filter { it.executeType != FeatureExecuteType.NONE }

                val requestMet = listOf(
                    isRequestMet(orderRequests[indexStoreVisit], storeVisitAppExecuteType),
                    isRequestMet(orderRequests[indexHaas], haasAppExecuteType),
                    isRequestMet(orderRequests[indexSensor], sensorAppExecuteType)
                ).count { it }

                // Apps that no feature picked were dropped above, so size and background count
                // only include apps that actually run.
                val appsSize = selectedApps.size
                val anyTime = selectedApps.count { it.executeType == FeatureExecuteType.BACKGROUND }
                when {
                    // More met features always wins. On a tie, fewer apps wins, then fewer
                    // background apps. The comparisons are strict, so the first subset found keeps
                    // a full tie.
                    requestMet > bestMetMatches -> {
                        bestMetSelectedApps = selectedApps
                        bestMetMatches = requestMet
                        bestMetApps = appsSize
                        bestMetAnyTime = anyTime
                    }
                    requestMet == bestMetMatches -> {
                        when {
                            appsSize < bestMetApps -> {
                                bestMetSelectedApps = selectedApps
                                bestMetApps = appsSize
                                bestMetAnyTime = anyTime
                            }
                            appsSize == bestMetApps -> {
                                when {
                                    anyTime < bestMetAnyTime -> {
                                        bestMetSelectedApps = selectedApps
                                        bestMetApps = appsSize
                                        bestMetAnyTime = anyTime
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Checked only after a whole size is tried, so a full match returns the best subset of
            // the smallest size that reaches it.
            if (bestMetMatches == targetCount) {
                return bestMetSelectedApps
            }
        }
        return bestMetSelectedApps
    }

    fun select(apps: List<AppStatus>): List<SelectedAppInfo> {
        val normalizedApps = apps.map {
            // Apps whose `sdkVersionCode` is below 2 get fine and coarse permission copied from
            // `locationPermissionGranted`. Each option flag keeps `ANY_TIME` and turns any other
            // value into `IN_USE`.
            if (it.sdkVersionCode < 2) {
                it.copy(
                    fineLocationPermissionGranted = it.locationPermissionGranted,
                    coarseLocationPermissionGranted = it.locationPermissionGranted,
                    options = it.options.copy(
                        haasEnabled = if (it.options.haasEnabled == ANY_TIME) ANY_TIME else IN_USE,
                        storeVisitEnabled = if (it.options.storeVisitEnabled == ANY_TIME) ANY_TIME else IN_USE,
                        sensorDataRetrieveEnabled = if (it.options.sensorDataRetrieveEnabled == ANY_TIME) ANY_TIME else IN_USE,
                    )
                )
            } else {
                it
            }
        }
        return selectApps(normalizedApps)
    }

    enum class AppPriority(val packageName: String, val priority: Int) {
        SAMPLE_APP("jp.co.weltalin.android.haas.sampleapp", 1),
        YJTOP("jp.co.weltalin.android.yjtop", 2),
        WEATHER("jp.co.weltalin.android.weather.type1", 3),
        TRANSIT("jp.co.weltalin.android.apps.transit", 4),
        MAP("jp.co.weltalin.android.apps.map", 5),
        EMG("jp.co.weltalin.android.emg", 6),
        CARNAVI("jp.co.weltalin.android.apps.navi", 7);

        companion object {
            fun get(packageName: String): Int {
                // Matches by substring in declaration order, so a package that contains a listed
                // name, such as a name with a suffix added, gets that entry's priority.
                return values().find { packageName.contains(it.packageName) }?.priority ?: Int.MAX_VALUE
            }
        }
    }
}

private const val TAG = "JobAppSelector"

/**
 * 任意の長さ k の組み合わせを返す関数。
 */
fun <T> combination(selected: List<T> = listOf(), list: List<T>, k: Int): Sequence<List<T>> =
        sequence {
            // k 0 yields the picks once. Each pick only looks past its own index, so order is kept
            // and nothing repeats. For [a,b,c] with k 2: [a,b],[a,c],[b,c].
            if (k == 0) {
                yield(selected)
            } else {
                // When k is larger than the list, the list runs out before k reaches 0, so nothing
                // is yielded.
                list.forEachIndexed { index, x ->
                    yieldAll(combination(
                            selected + x,
                            list.drop(index + 1),
                            k - 1)
                    )
                }
            }
        }

// 順列 n要素 R : n! / (n-r)! を返す関数。
/**
 * 任意の長さ k の順列を返す関数。
 */
fun <T> permutation(selected: List<T> = listOf(), list: List<T>, k: Int): Sequence<List<T>> = sequence {
    // Only the chosen index is removed, so every ordering appears. [a,b,c] with k 2 gives 6 lists.
    when (k) {
        0 -> yield(selected)
        else -> {
            // Each level drops the picked element from the remaining list. If k exceeds the list
            // size, nothing is yielded.
            list.forEachIndexed { int, x ->
                yieldAll(permutation(selected + x, (list.take(int) + list.drop(int + 1)), k - 1))
            }
        }
    }
}
