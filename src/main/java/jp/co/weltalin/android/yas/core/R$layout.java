package jp.co.weltalin.android.yas.core;

public final class R$layout {
    private R$layout() {
    }
}
