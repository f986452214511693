/*
 * Supplies a boolean value each time it is called.
 */
package app.functional;

public interface BooleanSupplier {
    boolean getAsBoolean();
}
