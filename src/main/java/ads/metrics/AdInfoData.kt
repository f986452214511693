/*
 * Holds the design code that the measurement JSON sends as design_code.
 */
package ads.metrics

data class AdInfoData(var designCode: String?)
