/*
 * Lists the server environments with fixed integer codes 0 to 4. Config.create passes the code to
 * native code through getValue, and of converts a code back.
 */
package jp.co.ralbevex.iot.libphyd;

/**
 * PHYD で使用するサーバの環境を表す列挙型
 */
public enum EnvType {

    /** 開発中 */
    DEV(0),
    /** 品証いちゃ */
    QA(1),
    /** Integration Test */
    IT(2),
    /** System Test */
    ST(3),
    /** Production */
    PROD(4);

    private final int value;

    EnvType(final int newValue) {
        value = newValue;
    }

    /**
     * Linear search over all constants; an unknown code such as 5 returns null rather than
     * throwing.
     */
    public static EnvType of(final int value) {
        for (EnvType e : EnvType.values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }

    public int getValue() {
        return this.value;
    }
}
