package jp.co.weltalin.android.yas.core;

public final class R$color {
    private R$color() {
    }
}
