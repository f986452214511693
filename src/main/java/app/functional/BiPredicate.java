/*
 * Test over two values, returning true or false for them.
 */
package app.functional;

public interface BiPredicate<T1, T2> {
    boolean test(T1 t1, T2 t2);
}
