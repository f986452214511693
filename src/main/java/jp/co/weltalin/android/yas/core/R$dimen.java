package jp.co.weltalin.android.yas.core;

public final class R$dimen {
    private R$dimen() {
    }
}
