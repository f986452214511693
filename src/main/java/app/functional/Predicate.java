/*
 * Test over one value, returning true or false for it.
 */
package app.functional;

public interface Predicate<T> {
    boolean test(T t);
}
