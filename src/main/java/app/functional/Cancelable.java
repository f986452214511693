/*
 * Single-method type invoked through cancel(), usable as a lambda.
 */
package app.functional;

public interface Cancelable {
    void cancel();
}
