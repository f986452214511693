/*
 * Builds display rows for the polygon log debug screen by joining three inputs: the polygon log
 * result, a type filter, and a gid-to-name map. MediatorLiveData sources rebuild the whole list
 * whenever any input changes. updateLog starts the log load. loadGidToName asks for POI info for a
 * Store row; each successful answer adds one map entry, which rebuilds the rows so Store titles
 * show the name. isLoading is true while either use case reports loading.
 */
package jp.co.weltalin.android.haas.debug.viewmodel

import android.app.Application
import android.text.format.DateFormat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import jp.co.weltalin.android.haas.R
import jp.co.weltalin.android.haas.debug.domain.DebugAppUseCaseResult
import jp.co.weltalin.android.haas.debug.domain.LoadPoiInfoUseCase
import jp.co.weltalin.android.haas.debug.domain.LoadPolygonLogUseCase
import jp.co.weltalin.android.haas.storevisit.polygon.model.PolygonLog

internal class ConfirmPolygonLogViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Starts empty and gains or replaces one entry per successful POI lookup, so Store titles
     * carry a null name until their gid is loaded.
     */
    private val _gidToName = MutableLiveData<Map<String, String?>>(emptyMap())
    /**
     * An empty set matches no type, so the list stays empty until changeFilter passes at least one
     * type.
     */
    private val _filteredType = MutableLiveData<Set<LogType>>(emptySet())

    private val _isLoading = MediatorLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    /**
     * Ignores its argument and reads the current value of both use cases, so an update from either
     * one recomputes the combined flag.
     */
    private val isLoadingObserver = Observer<Any> {
        _isLoading.value = DebugAppUseCaseResult.isLoading(_polygonLog.value) ||
            DebugAppUseCaseResult.isLoading(_poiInfo.value)
    }

    private val _data = MediatorLiveData<List<LogViewData>>()
    val data: LiveData<List<LogViewData>> = _data

    /**
     * Shared by three sources; each change rebuilds the full list from current values. A filter
     * match compares the enum constant name with log.type, so type "Store" passes only when
     * LogType.Store is in the set. If getData gives null, the list becomes null.
     */
    private val dataObserver = Observer<Any> {
        val context = getApplication<Application>().applicationContext
        // A log is kept when its type is in the filter; a missing filter keeps every log.
        _data.value = DebugAppUseCaseResult.getData(
            _polygonLog.value,
        )?.filter { log
            -> _filteredType.value?.any { type -> type.name == log.type } != false
        }?.map { log ->
            when (log) {
                is PolygonLog.Store -> {
                    // The title combines the looked-up name, which may be null, with the gid.
                    LogViewData(
                        type = LogType.Store,
                        title = context.getString(
                            R.string.polygon_state_store,
                            _gidToName.value?.get(log.gid),
                            log.gid,
                        ),
                        description = log.accuracy.toString(),
                        polygonLog = log,
                    )
                }
                is PolygonLog.Moving -> {
                    LogViewData(
                        type = LogType.Moving,
                        title = context.getString(R.string.polygon_state_moving),
                        description = log.accuracy.toString(),
                        polygonLog = log,
                    )
                }
                is PolygonLog.Myspot -> {
                    LogViewData(
                        type = LogType.Myspot,
                        title = context.getString(R.string.polygon_state_myspot),
                        description = "",
                        polygonLog = log,
                    )
                }
                is PolygonLog.FailedPredict -> {
                    LogViewData(
                        type = LogType.FailedPredict,
                        title = context.getString(R.string.polygon_state_failed_predict),
                        description = "",
                        polygonLog = log,
                    )
                }
                is PolygonLog.FailedPredictNoStore -> {
                    LogViewData(
                        type = LogType.FailedPredictNoStore,
                        title = context.getString(R.string.polygon_state_failed_predict_no_store),
                        description = "",
                        polygonLog = log,
                    )
                }
                is PolygonLog.NotFoundPolygon -> {
                    // Only this state puts the coordinates into the description.
                    LogViewData(
                        type = LogType.NotFoundPolygon,
                        title = context.getString(R.string.polygon_state_not_found_polygon),
                        description = context.getString(
                            R.string.polygon_state_coordinate,
                            log.lat,
                            log.lon,
                        ),
                        polygonLog = log,
                    )
                }
                else -> {
                    // Any other PolygonLog subtype is shown as Unknown rather than dropped.
                    LogViewData(
                        type = LogType.Unknown,
                        title = context.getString(R.string.polygon_state_unknown),
                        description = "",
                        polygonLog = log,
                    )
                }
            }
        }
    }

    /**
     * These are set before the init block, which attaches them. The observers above read them only
     * when invoked.
     */
    private val useCase = LoadPolygonLogUseCase()
    private val _polygonLog = useCase.observe()

    private val poiUseCase = LoadPoiInfoUseCase()
    private val _poiInfo = poiUseCase.observe()

    /**
     * Only Success changes state; loading and failure results leave the map as it is.
     */
    private val poiInfoObserver = Observer<DebugAppUseCaseResult<LoadPoiInfoUseCase.Result>> { res ->
        when (res) {
            is DebugAppUseCaseResult.Success -> {
                // A new map copy is posted, so the LiveData holds a fresh instance and its
                // observers fire.
                _gidToName.postValue(_gidToName.value.orEmpty().toMutableMap().apply {
                    put(res.data.gid, res.data.name)
                })
            }
            else -> {
            }
        }
    }

    init {
        _isLoading.addSource(_polygonLog, isLoadingObserver)
        _isLoading.addSource(_poiInfo, isLoadingObserver)

        _data.addSource(_polygonLog, dataObserver)
        _data.addSource(_gidToName, dataObserver)
        _data.addSource(_filteredType, dataObserver)
        // Unlike the mediator sources, this observer runs even when no UI observes the view model.
        _poiInfo.observeForever(poiInfoObserver)
    }

    fun changeFilter(filter: Set<LogType>) {
        _filteredType.value = filter
    }

    /**
     * position indexes the current filtered list; an out-of-range index throws. Non-Store rows
     * request nothing.
     */
    fun loadGidToName(position: Int) {
        val data = _data.value?.get(position)?.polygonLog
        if (data !is PolygonLog.Store) return

        poiUseCase(viewModelScope, LoadPoiInfoUseCase.Params(data.gid))
    }

    fun updateLog() {
        useCase(viewModelScope, Unit)
    }

    data class LogViewData(
        val type: LogType,
        val title: String,
        val description: String,
        internal val polygonLog: PolygonLog,
    ) {
        /**
         * Formatted with a 24-hour pattern from the log's time on each read.
         */
        val time: String
            get() = DateFormat.format("yyyy/MM/dd HH:mm", polygonLog.time).toString()
    }

    /**
     * Constant names must equal the log type strings for the filter to match them.
     */
    enum class LogType {
        Store,
        Moving,
        Myspot,
        FailedPredict,
        FailedPredictNoStore,
        NotFoundPolygon,
        Unknown,
    }
}
