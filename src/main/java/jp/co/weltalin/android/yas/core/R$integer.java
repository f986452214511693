package jp.co.weltalin.android.yas.core;

public final class R$integer {
    private R$integer() {
    }
}
