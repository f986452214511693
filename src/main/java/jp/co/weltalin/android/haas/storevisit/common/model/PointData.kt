package jp.co.weltalin.android.haas.storevisit.common.model

import android.net.wifi.ScanResult
import android.bluetooth.le.ScanResult as BleScanResult

import com.google.android.gms.location.LocationResult

/**
 * Bundles one sample of Wi-Fi scan results, BLE scan results, a location result and sensor
 * readings, each nullable when absent, with its createTime.
 */
data class PointData(
    val wifi: List<ScanResult>?,
    val ble: List<BleScanResult>?,
    val gps: LocationResult?,
    val sensorData : SerializeSensorData?,
    val createTime : Long)
