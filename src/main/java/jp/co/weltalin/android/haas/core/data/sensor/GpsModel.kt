package jp.co.weltalin.android.haas.core.data.sensor

import com.google.android.gms.location.LocationResult

/** Fused location updates as a channel of LocationResult (GpsModelImpl). */
internal interface GpsModel : BaseSensorModel<LocationResult>
