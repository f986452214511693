/*
 * Static logging entry points, one per severity plus one for throwables; the bodies shown do
 * nothing with their argument.
 */
package jp.co.ralbevex.iot.libphyd;

public class Logger {

    public static final void error(String str) {
    }

    public static final void warn(String str) {
    }

    public static final void info(String str) {
    }

    public static final void debug(String str) {
    }

    public static final void logThrowable(Throwable th) {
    }
}
