package jp.co.weltalin.android.yas.core;

public final class R$style {
    private R$style() {
    }
}
