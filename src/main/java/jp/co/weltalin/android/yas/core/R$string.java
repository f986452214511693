package jp.co.weltalin.android.yas.core;

public final class R$string {
    private R$string() {
    }
}
