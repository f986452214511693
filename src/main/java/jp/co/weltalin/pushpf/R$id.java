package jp.co.weltalin.pushpf;

/**
 * Holds no members; the private constructor keeps it from ever being instantiated.
 */
public final class R$id {

    private R$id() {
    }
}
