package util;

/**
 * The clock of the sign-in SDK: token expiries are compared in seconds since the epoch.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis() / 1000L;
    }
}
