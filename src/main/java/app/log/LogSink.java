/*
 * Single-method consumer of a message string, usable as a lambda.
 */
package app.log;

public interface LogSink {
    void accept(String msg);
}
