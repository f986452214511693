package jp.co.weltalin.android.haas.storevisit.polygon.domain

import android.content.Context
import android.location.Location
import java.util.Locale
import kotlin.math.floor
import kotlinx.coroutines.flow.filterNotNull
import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.common.util.HaasSdkSvState
import jp.co.weltalin.android.haas.storevisit.common.util.SvPolygonStatusType
import jp.co.weltalin.android.haas.storevisit.logging.data.repository.MyspotRepository
import jp.co.weltalin.android.haas.storevisit.logging.model.Myspot
import jp.co.weltalin.android.haas.storevisit.polygon.data.PoiResultRepository
import jp.co.weltalin.android.haas.storevisit.polygon.data.PoiShapeRepository
import jp.co.weltalin.android.haas.storevisit.polygon.data.PredictionRepository
import jp.co.weltalin.android.haas.storevisit.polygon.data.SdkPreferences
import jp.co.weltalin.android.haas.storevisit.polygon.data.SurroundingLocationDataSource
import jp.co.weltalin.android.haas.storevisit.polygon.data.ValidateLocationRepository
import jp.co.weltalin.android.haas.storevisit.polygon.model.GpsData
import jp.co.weltalin.android.haas.storevisit.polygon.model.MeshCoord
import jp.co.weltalin.android.haas.storevisit.polygon.util.HaasSdkSvPolygonState
import jp.co.weltalin.android.haas.storevisit.polygon.model.PolygonLog

/**
 * Store-visit polygon prediction: for each location that the surrounding-location source gives
 * (one a minute, for up to nine minutes), skip it when it repeats the last one, moves fast or lies
 * in a myspot; else fetch the polygons of its mesh, find the store whose polygon covers most of
 * the accuracy circle, and send that result encrypted. Each step is reported to the state and
 * each outcome to the polygon log.
 */
class PredictPolygonUseCase(
    context: Context,
    private val state: HaasSdkSvState,
    private val polygonState: HaasSdkSvPolygonState,
) : UseCase<PredictPolygonUseCaseParameter, Unit>() {

    private val appContext = context.applicationContext
    private val preferences = SdkPreferences(appContext)
    private val validateRepository = ValidateLocationRepository(preferences)
    private val poiShapeRepository = PoiShapeRepository(appContext)
    private val predictionRepository = PredictionRepository(state)
    private val poiResultRepository = PoiResultRepository(appContext)
    private val myspotRepository = MyspotRepository(appContext)

    override suspend fun execute(parameter: PredictPolygonUseCaseParameter) {
        state.changeStatus(SvPolygonStatusType.EventStarted)
        if (poiResultRepository.isExceedSendLimit()) {
            state.changeStatus(SvPolygonStatusType.EventLimit)
            return
        }
        val myspotList = myspotRepository.getMyspot(parameter.accessToken)
        SurroundingLocationDataSource(appContext).getData().filterNotNull().collect { result ->
            result.lastLocation?.let { predict(it, myspotList) }
        }
    }

    internal suspend fun predict(location: Location, myspotList: List<Myspot>) {
        val time = location.time
        when (val validation = validateRepository.validate(location, myspotList)) {
            ValidateLocationRepository.ValidateResult.Duplicate -> {
                state.changeStatus(SvPolygonStatusType.SkipDuplicate)
                return
            }
            is ValidateLocationRepository.ValidateResult.FastMovement -> {
                state.changeStatus(SvPolygonStatusType.SkipFastMovement)
                polygonState.log(PolygonLog.Moving(time, validation.speed))
                return
            }
            ValidateLocationRepository.ValidateResult.Myspot -> {
                state.changeStatus(SvPolygonStatusType.SkipMySpot)
                polygonState.log(PolygonLog.Myspot(time))
                return
            }
            ValidateLocationRepository.ValidateResult.Available -> Unit
        }

        val mesh = meshOf(location)
        val shapes = poiShapeRepository.getData(mesh)
        if (shapes.isNullOrEmpty()) {
            state.changeStatus(SvPolygonStatusType.FailedGetPolygon)
            polygonState.log(PolygonLog.NotFoundPolygon(time, mesh.lat, mesh.lng))
            return
        }

        val gps = GpsData(time, location.latitude, location.longitude, location.accuracy, location.altitude, location.speed)
        val result = predictionRepository.predict(gps, shapes)
        if (result == null) {
            state.changeStatus(SvPolygonStatusType.FailedPredict)
            polygonState.log(PolygonLog.FailedPredict(time))
            return
        }
        if (result.gid.isEmpty()) {
            state.changeStatus(SvPolygonStatusType.FailedPredictNoStore)
            polygonState.log(PolygonLog.FailedPredictNoStore(time))
            return
        }
        polygonState.log(PolygonLog.Store(time, result.gid, result.accuracy))

        if (poiResultRepository.needUpdateCertificate()) {
            runCatching { poiResultRepository.saveCertificate(poiResultRepository.getCertificate()) }
                .onFailure { SdkLog.warn(TAG, "public key not updated.", it) }
        }
        val encrypted = poiResultRepository.encrypt(result)
        if (encrypted == null) {
            state.changeStatus(SvPolygonStatusType.FailedEncrypt)
            return
        }
        state.changeStatus(
            if (poiResultRepository.sendData(encrypted)) SvPolygonStatusType.EventSent
            else SvPolygonStatusType.FailedSend
        )
    }

    companion object {
        private const val TAG = "PredictPolygonUseCase"

        /** The mesh of a location: latitude and longitude cut down to 0.01 degree (about 1 km). */
        internal fun meshOf(location: Location) = MeshCoord(
            String.format(Locale.US, "%.2f", floor(location.latitude * 100) / 100),
            String.format(Locale.US, "%.2f", floor(location.longitude * 100) / 100)
        )
    }
}
