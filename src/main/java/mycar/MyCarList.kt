/*
 * Parses an HTTP response body into cars, image URLs, a total count and an edit URL, all inside
 * init. Every derived value comes from the first car only. The vehicle category comes from that
 * car's power source number, and the weight class comes from its curb weight. fuelEfficiency
 * combines both with the car's fuel-cost kind to read a baseline from app settings, and it falls
 * back to a built-in table when settings give nothing. A parse failure is logged and keeps
 * whatever was collected before it.
 */
package mycar

import app.settings2.AppSettingsData.MyCarInfo.BaseFuel.FuelInfo
import app.settings2.AppSettingsData.MyCarInfo.BaseFuel.FuelInfo.FuelItem
import app.settings2.AppSettings
import jp.co.weltalin.android.apps.mic.navi.model.VehicleCategory
import jp.co.weltalin.android.apps.mic.navi.model.VehicleClassification
import jp.co.weltalin.android.apps.mic.navi.model.VehicleWeight
import jp.co.weltalin.android.apps.navi.mycar.FuelCostKind
import jp.co.weltalin.android.apps.navi.utility.DebugLog
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

/**
 * The OkHttp body is consumed in init, so callers cannot read it again. A null response leaves an
 * empty list and a total of zero.
 */
class MyCarList(response: Response?) {
  val cars = ArrayList<MyCar>()
  /**
   * Holds only the first image of each car that has one, so its indices need not line up with
   * cars.
   */
  private val images = ArrayList<String>()
  private var json: JSONObject? = null
  var totalResults: Int = 0
    private set
  var editUrl: String? = null
    private set
  private var myCars: JSONArray? = null
  var rawText: String? = null
    private set

  // Fallback fuel economy by vehicle category and weight class.
  private fun estimateFuelEconomy(): Double? {
    val category = this.vehicleCategory
    val categoryValue = if (category != null) category.getValueForWrapper() else null
    val weight = this.firstVehicleWeight
    val weightValue = if (weight != null) weight.getValueForWrapper() else null
    if (categoryValue == VehicleCategory.GASOLINE_CAR.getValueForWrapper()) {
      if (weightValue == VehicleWeight.UNDER_ONE.getValueForWrapper()) {
        return 21.5
      }
      if (weightValue == VehicleWeight.UNDER_ONE_HALF.getValueForWrapper()) {
        return 21.5
      }
      if (weightValue == VehicleWeight.UNDER_TWO.getValueForWrapper()) {
        return 13.0
      }
      if (weightValue == VehicleWeight.UNDER_TWO_HALF.getValueForWrapper()) {
        return 7.9
      }
      if (weightValue == VehicleWeight.OVER_TWO_HALF.getValueForWrapper()) {
        return 7.9
      }
    } else if (categoryValue == VehicleCategory.DIESEL_CAR.getValueForWrapper()) {
      if (weightValue == VehicleWeight.UNDER_ONE.getValueForWrapper()) {
        return 17.5
      }
      if (weightValue == VehicleWeight.UNDER_ONE_HALF.getValueForWrapper()) {
        return 17.5
      }
      if (weightValue == VehicleWeight.UNDER_TWO.getValueForWrapper()) {
        return 15.0
      }
      if (weightValue == VehicleWeight.UNDER_TWO_HALF.getValueForWrapper()) {
        return 10.5
      }
      if (weightValue == VehicleWeight.OVER_TWO_HALF.getValueForWrapper()) {
        return 10.5
      }
    } else if (categoryValue == VehicleCategory.HYBRID_CAR.getValueForWrapper()) {
      if (weightValue == VehicleWeight.UNDER_ONE.getValueForWrapper()) {
        return 28.2
      }
      if (weightValue == VehicleWeight.UNDER_ONE_HALF.getValueForWrapper()) {
        return 28.2
      }
      if (weightValue == VehicleWeight.UNDER_TWO.getValueForWrapper()) {
        return 20.7
      }
      if (weightValue == VehicleWeight.UNDER_TWO_HALF.getValueForWrapper()) {
        return 14.9
      }
      if (weightValue == VehicleWeight.OVER_TWO_HALF.getValueForWrapper()) {
        return 14.9
      }
    }
    return null
  }

  fun getEditUrlValue(): String? {
    return this.editUrl
  }

  /**
   * The first car's power source id is parsed as an integer. Ids 2 and 4 both map to hybrid. A
   * non-numeric or unlisted id, or an empty list, gives null.
   */
  val vehicleCategory: VehicleCategory?
    get() {
      if (this.cars.size >= 1) {
        val powerSourceId = this.cars.get(0).powerSourceId
        val sourceNumber = powerSourceId?.toIntOrNull()
        if (sourceNumber != null) {
          when (sourceNumber) {
            1 -> return VehicleCategory.GASOLINE_CAR
            2 -> return VehicleCategory.HYBRID_CAR
            3 -> return VehicleCategory.DIESEL_CAR
            4 -> return VehicleCategory.HYBRID_CAR
            5 -> return VehicleCategory.OTHER
            6 -> return VehicleCategory.EV_CAR
            7 -> return VehicleCategory.OTHER
            8 -> return VehicleCategory.OTHER
            else -> {}
          }
        }
      }
      return null
    }

  val firstFuelValue: Int?
    get() {
      if (this.cars.size >= 1) {
        return this.cars.get(0).getFuelCostValue()
      }
      return null
    }

  val firstFuelCostKind: FuelCostKind?
    get() {
      if (this.cars.size >= 1) {
        return this.cars.get(0).fuelCostKind
      }
      return null
    }

  val firstGradeId: String?
    get() {
      if (this.cars.size >= 1) {
        return this.cars.get(0).gradeId
      }
      return null
    }

  /**
   * Returns the wrapper value of LIGHT or STANDARD based on the first car's keicar flag. A null
   * flag gives null, though cars built by the parser always have the flag set.
   */
  val firstVehicleClassification: Int?
    get() {
      if (this.cars.size >= 1) {
        val isKeicar = this.cars.get(0).keicar
        if (true == isKeicar) {
          return VehicleClassification.LIGHT.getValueForWrapper()
        }
        if (false == isKeicar) {
          return VehicleClassification.STANDARD.getValueForWrapper()
        }
      }
      return null
    }

  /**
   * Returns the backing list itself, so any change a caller makes to it changes this object's
   * images.
   */
  val imageUrls: ArrayList<String>
    get() {
      return this.images
    }

  /**
   * The lookup takes three steps. The category picks the gasoline, diesel or hybrid table, the
   * weight class picks a row, and the fuel-cost kind picks the 10-15, JC08 or WLTC column. Only
   * the kind of the car's fuel figure is used, not its value. For example, a gasoline car weighing
   * 1200 with a WLTC figure reads gasoline.underOnePointFive.wltc.
   */
  val fuelEfficiency: Double?
    get() {
      // When settings are null, the safe calls carry null through every step, and the result falls
      // to the built-in table.
      val settings = AppSettings.current()

      val myCarInfo = settings?.myCarInfo
      val baseFuel = myCarInfo?.baseFuel
      val category = this.vehicleCategory
      val categoryValue = if (category != null) category.getValueForWrapper() else null
      var basedFuel: FuelInfo? = null
      if (categoryValue == VehicleCategory.GASOLINE_CAR.getValueForWrapper()) {
        basedFuel = baseFuel?.gasoline
      } else if (categoryValue == VehicleCategory.DIESEL_CAR.getValueForWrapper()) {
        basedFuel = baseFuel?.diesel
      } else if (categoryValue == VehicleCategory.HYBRID_CAR.getValueForWrapper()) {
        basedFuel = baseFuel?.hybrid
      }
      val weight = this.firstVehicleWeight
      val weightValue = if (weight != null) weight.getValueForWrapper() else null
      var efficiency: FuelItem? = null
      if (weightValue == VehicleWeight.UNDER_ONE.getValueForWrapper()) {
        efficiency = basedFuel?.underOne
      } else if (weightValue == VehicleWeight.UNDER_ONE_HALF.getValueForWrapper()) {
        efficiency = basedFuel?.underOnePointFive
      } else if (weightValue == VehicleWeight.UNDER_TWO.getValueForWrapper()) {
        efficiency = basedFuel?.underTwo
      } else if (weightValue == VehicleWeight.UNDER_TWO_HALF.getValueForWrapper()) {
        efficiency = basedFuel?.underTwoPointFive
      } else if (weightValue == VehicleWeight.OVER_TWO_HALF.getValueForWrapper()) {
        efficiency = basedFuel?.overTwoPointFive
      }
      val kind = this.firstFuelCostKind
      var value: Double? = null
      if (kind == FuelCostKind.fuelCost1015Mode) {
        value = efficiency?.tenFifteen
      } else if (kind == FuelCostKind.fuelCostJc08Mode) {
        value = efficiency?.jc08
      } else if (kind == FuelCostKind.fuelCostWltcMode) {
        value = efficiency?.wltc
      }
      // A missing table, row or column, or an EV or OTHER category, reaches this fallback. The
      // fallback can also return null.
      return value ?: this.estimateFuelEconomy()
    }

  fun getTotalResultsValue(): Int {
    return this.totalResults
  }

  /**
   * Each threshold is an exclusive lower bound. A weight of exactly 2500 is UNDER_TWO_HALF, 2501
   * is OVER_TWO_HALF, and zero or a negative weight gives null.
   */
  val firstVehicleWeight: VehicleWeight?
    get() {
      if (this.cars.size >= 1) {
        val curbWeight = this.cars.get(0).curbWeight
        if (curbWeight != null) {
          if (curbWeight.toInt() > 2500) { return VehicleWeight.OVER_TWO_HALF }
          if (curbWeight.toInt() > 2000) { return VehicleWeight.UNDER_TWO_HALF }
          if (curbWeight.toInt() > 1500) { return VehicleWeight.UNDER_TWO }
          if (curbWeight.toInt() > 1000) { return VehicleWeight.UNDER_ONE_HALF }
          if (curbWeight.toInt() > 0) { return VehicleWeight.UNDER_ONE }
        }
      }
      return null
    }

  fun hasCars(): Boolean {
    return cars.size >= 1
  }

  init {
    try {
      val bodyText = response?.body()?.string()
      // This is set before JSON parsing, so the raw text survives even when the body is not valid
      // JSON.
      this.rawText = bodyText
      val text = bodyText
      if (text != null) {
        this.json = JSONObject(text)
      }
      val root = this.json
      if (root != null) {
        // optInt gives 0 when the key is absent. This count comes from the response and can differ
        // from cars.size.
        this.totalResults = root.optInt("totalResultsAvailable")
        if (root.has("editUrl") && !root.isNull("editUrl")) {
          this.editUrl = root.optString("editUrl")
        }
        this.myCars = root.optJSONArray("myCars")
        val carArray = this.myCars
        if (carArray != null) {
          val length = carArray.length()
          var i = 0
          while (i < length) {
            // getJSONObject throws when an entry or its carData is missing. That throw ends the
            // loop, and later cars are not read.
            val entry = carArray.getJSONObject(i)
            val carData = entry.getJSONObject("carData")
            val parser = MyCar.PARSER
            this.cars.add(parser.parse(carData))
            // This is read after the car is added. A car without an image array is therefore kept,
            // but the exception stops the loop there.
            val imageArray = carData.getJSONArray("image")
            if (imageArray.length() > 0) {
              this.images.add(imageArray.get(0).toString())
            }
            i += 1
          }
        }
      }
    } catch (e: Exception) {
      // Exceptions are only logged, so callers must check hasCars or the other values rather than
      // expect an error.
      DebugLog.logInfo(e)
    }
  }
}
