package jp.co.weltalin.android.yas.core;

public final class R$id {
    private R$id() {
    }
}
