/*
 * Picks the target environment, and each constant carries a string value.
 */
package jp.co.weltalin.android.mfn;

/**
 * 環境
 */
public enum Env {
    /**
     * 本番環境
     */
    Production("production"),

    /**
     * 開発環境
     */
    Develop("development");

    String value;

    Env(String value) {
        this.value = value;
    }
}
