/*
 * Empty final class that code outside it cannot instantiate.
 */
package jp.co.ralbevex.iot.libphyd;

public final class R$layout {
    private R$layout() {
    }
}
