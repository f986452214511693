package util;

/** Time stamps of the FIDO log (milliseconds since the epoch). */
public final class DateUtil {

    private DateUtil() {
    }

    public static long currentTimestamp() {
        return System.currentTimeMillis();
    }
}
