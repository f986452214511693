/*
 * Immutable holder for seven fields, all strings except the integer isKCar.
 */
package app.scan

data class CarInspectionQrData(
    val carTypeNumber: String,
    val categoryNumber: String,
    val expiration: String,
    val firstRegisteredYearMonth: String,
    val carType: String,
    val carIdentifier: String,
    val isKCar: Int
)
