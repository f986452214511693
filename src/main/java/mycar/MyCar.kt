/*
 * Holds one vehicle's attributes, which the nested parser reads from a JSON object, and picks a
 * single fuel-cost figure and its kind from three optional mode values. The parser starts from an
 * empty car and fills only the keys that are present, so absent keys leave fields null. The fuel
 * value and the fuel kind use the same priority, WLTC then JC08 then 10-15, and treat zero the
 * same as null.
 */
package mycar

import jp.co.weltalin.android.apps.navi.mycar.FuelCostKind
import org.json.JSONObject

class MyCar {
  var carId: Int? = null
  var keicar: Boolean?
    get() = isKeicar
    set(value) {
      isKeicar = value
    }
  var gradeId: String? = null
  var curbWeight: Int? = null
  var powerSourceId: String? = null
  var fuelCostJc08Mode: Int? = null
  var fuelCostWltcMode: Int? = null
  var fuelCost1015Mode: Int? = null
  private var isKeicar: Boolean? = null

  /**
   * For example, WLTC 0 with JC08 18 gives 18, while all three null or zero gives null.
   */
  fun getFuelCostValue(): Int? {
    val wltc = this.fuelCostWltcMode
    if (wltc != null && wltc != 0) { return this.fuelCostWltcMode }
    val jc08 = this.fuelCostJc08Mode
    if (jc08 != null && jc08 != 0) { return this.fuelCostJc08Mode }
    val mode1015 = this.fuelCost1015Mode
    if (mode1015 != null && mode1015 != 0) { return this.fuelCost1015Mode }
    return null
  }

  val fuelCostKind: FuelCostKind?
    get() {
      val wltc = this.fuelCostWltcMode
      if (wltc != null && wltc != 0) { return FuelCostKind.fuelCostWltcMode }
      val jc08 = this.fuelCostJc08Mode
      if (jc08 != null && jc08 != 0) { return FuelCostKind.fuelCostJc08Mode }
      val mode1015 = this.fuelCost1015Mode
      if (mode1015 != null && mode1015 != 0) { return FuelCostKind.fuelCost1015Mode }
      return null
    }

  // The fuel type is accepted but not stored.
  fun setFuelTypeId(fuelTypeId: Int?) { }

  class MyCarParser {
    fun parse(json: JSONObject): MyCar {
      val car = MyCar()

      if (json.has("carId") && !json.isNull("carId")) {
        car.carId = json.optInt("carId")
      }
      if (json.has("gradeId") && !json.isNull("gradeId")) {
        car.gradeId = json.optString("gradeId")
      }

      // Unlike carId, these keys are not checked for JSON null. optInt on a null value returns 0,
      // and the fuel getters then skip that 0 as if it were absent.
      if (json.has("curbWeight")) {
        car.curbWeight = json.optInt("curbWeight")
      }

      if (json.has("fuelCostJc08Mode")) {
        car.fuelCostJc08Mode = json.optInt("fuelCostJc08Mode")
      }
      if (json.has("fuelCostWltcMode")) {
        car.fuelCostWltcMode = json.optInt("fuelCostWltcMode")
      }
      if (json.has("fuelCost1015Mode")) {
        car.fuelCost1015Mode = json.optInt("fuelCost1015Mode")
      }

      if (json.has("powerSourceId") && !json.isNull("powerSourceId")) {
        car.powerSourceId = json.optString("powerSourceId")
      }

      if (json.has("fuelTypeId")) {
        car.setFuelTypeId(json.optInt("fuelTypeId"))
      }

      // optBoolean yields false when the key is absent, so a parsed car never has keicar left
      // null.
      car.keicar = json.optBoolean("isKeicar")

      return car
    }
  }

  companion object {
    val PARSER = MyCarParser()
  }
}
