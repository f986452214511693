/*
 * Static logging helpers: logInfo and logWarning turn any object into text, writing "null" for a
 * null reference instead of throwing, and pass it to the matching print method.
 */
package app.log;

public class AppLog {

    public static void logInfo(String tag, Object logObject) {
        if (logObject != null) {
            printInfo(tag, logObject.toString());
        } else {
            printInfo(tag, "null");
        }
    }

    public static void logWarning(String tag, Object logObject) {
        if (logObject != null) {
            printWarning(tag, logObject.toString());
        } else {
            printWarning(tag, "null");
        }
    }

    // Output is disabled in this build.
    public static void printInfo(String tag, String message) {
    }

    public static void printWarning(String tag, String message) {
    }

    public static void logException(Throwable throwable) {
    }
}
