package jp.co.garmeno.pasrhsrvr;

public final class R {

    private R() {

    }
}
