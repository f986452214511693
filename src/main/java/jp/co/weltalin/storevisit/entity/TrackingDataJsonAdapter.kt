/*
 * Builds one reflection-based Moshi instance and exposes JSON adapters for the tracking record and
 * its parts; each adapter is created on first access and reused after that.
 */
package jp.co.weltalin.storevisit.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

internal object TrackingDataJsonAdapter {
    /**
     * KotlinJsonAdapterFactory lets Moshi call the Kotlin constructors, so fields missing from the
     * JSON take the entity defaults.
     */
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    val trackingDataAdapter: JsonAdapter<TrackingDataEntity> by lazy {
        moshi.adapter(TrackingDataEntity::class.java)
    }

    val deviceAdapter: JsonAdapter<DeviceEntity> by lazy {
        moshi.adapter(DeviceEntity::class.java)
    }

    val optionAdapter: JsonAdapter<Map<String, String>> by lazy {
        moshi.adapter<Map<String, String>>(Map::class.java)
    }

    val sensorAdapter: JsonAdapter<SensorEntity> by lazy {
        moshi.adapter(SensorEntity::class.java)
    }

    val predictionAdapter: JsonAdapter<PredictionEntity> by lazy {
        moshi.adapter(PredictionEntity::class.java)
    }

    val poiAdapter: JsonAdapter<PoiEntity> by lazy {
        moshi.adapter(PoiEntity::class.java)
    }
}
