package jp.co.weltalin.android.yas.core;

public final class R$styleable {
    private R$styleable() {
    }
}
