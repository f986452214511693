/*
 * Logging contract with debug, info and error levels; errors also carry an exception.
 */
package app.log2;

public interface Logger {
    void debug(String msg);
    void info(String msg);
    void error(String msg, Exception ex);
}
