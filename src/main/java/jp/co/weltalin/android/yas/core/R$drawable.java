package jp.co.weltalin.android.yas.core;

public final class R$drawable {
    private R$drawable() {
    }
}
