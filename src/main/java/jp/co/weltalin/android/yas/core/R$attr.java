package jp.co.weltalin.android.yas.core;

public final class R$attr {
    private R$attr() {
    }
}
