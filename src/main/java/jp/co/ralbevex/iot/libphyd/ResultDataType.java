/*
 * Each constant is a distinct single-bit value, so several types can be combined in one int mask.
 */
package jp.co.ralbevex.iot.libphyd;

public enum ResultDataType {
    ERROR_JSON(0x01),
    EVENT_JSON(0x02),
    SUMMARY_JSON(0x04),
    STATS_JSON(0x08),
    ROUTE_JSON(0x10),
    RISK_POINT_JSON(0x20),
    SERIES_SENSOR_ND_JSON(0x40),
    SERIES_GEO_ND_JSON(0x80);

    private final int value;

    ResultDataType(int value) {
        this.value = value;
    }

    /**
     * Ignores the receiver and is true when every bit of dataType is set in types; for example,
     * 0x06 contains EVENT_JSON but not ERROR_JSON.
     */
    public boolean contains(ResultDataType dataType, int types) {
        return (types & dataType.getValue()) == dataType.getValue();
    }

    public int getValue() {
        return value;
    }
}
