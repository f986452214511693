/*
 * Parses one comma-split road record into typed fields. The list needs at least twelve entries,
 * and any parsed column that is not numeric throws NumberFormatException, which makes OrbisDoc
 * construction fail.
 */
package orbis

class OrbisRoadInfo(csv: List<String>) {

    private val laneFlags: Int
    private val linkFlags: Int
    private val roadKind: Int
    private val direction: Int
    private val latitude: Double
    private val longitude: Double
    private val heading: Double

    init {
        val column0: String = csv[0]
        val column1: String = csv[1]
        roadKind = csv[2].toInt()
        // Columns 3 and 4 are read as hexadecimal, so 1A gives 26; the other integer columns are
        // decimal.
        laneFlags = csv[3].toInt(radix = 16)
        linkFlags = csv[4].toInt(radix = 16)
        direction = csv[5].toInt()
        val column6: Int = csv[6].toInt()
        val column7: Int = csv[7].toInt()
        val column8: Int = csv[8].toInt()
        latitude = csv[9].toDouble()
        longitude = csv[10].toDouble()
        heading = csv[11].toDouble()
    }

    fun getRoadKind(): Int {
        return roadKind
    }

    fun getLinkFlags(): Int {
        return linkFlags
    }

    fun getLatitude(): Double {
        return latitude
    }

    fun getDirection(): Int {
        return direction
    }

    fun getLongitude(): Double {
        return longitude
    }

    fun getHeading(): Double {
        return heading
    }

    fun getLaneFlags(): Int {
        return laneFlags
    }
}
