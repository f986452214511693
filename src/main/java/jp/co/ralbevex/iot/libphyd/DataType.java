/*
 * Kinds of stored data for each UUID, each tied to the file name used inside that UUID's
 * directory; BackupRestoreManager builds paths from these names and matches files by them as
 * prefixes.
 */
package jp.co.ralbevex.iot.libphyd;

 enum DataType {
    SUMMARY("summary.json"),
    ROUTE("route.json"),
    RISK_POINT("risk_point.json"),
    SERIES_SENSOR("series_sensor.bin"),
    SERIES_GEO("series_geo.json"),
    CAPACITANCE("capacitance.json"),
    STATS("stats.json"),
    KEY("keyyek.txt"),
    IV("ivvi.txt"),
    KEY_ATTR1("keyyek-attr1.txt"),
    KEY_INTERMEDIATE("keyyek_intermediate.txt"),
    DC_CONFIG("dc-config.json");
    
    private final String mFileName;

    private DataType(String fileName) {
        this.mFileName = fileName;
    }

    String getFileName() {
        return this.mFileName;
    }
}
