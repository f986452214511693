package jp.co.weltalin.storevisit.moment.common.entity

/** A measured point: when and what (activity, pressure, GPS fix, Wi-Fi and BLE scans). */
interface PointInterface {
    val uuid: String
    val time: Long
    val activity: String
    val pressure: Double
    var gps: Gps?
    var wifi: List<Wifi>
    val ble: List<Ble>
}

/** A moment: points taken at one place in a row. */
interface MomentInterface<P : PointInterface> {
    val points: List<P>
}
