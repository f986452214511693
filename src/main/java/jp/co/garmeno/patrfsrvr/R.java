package jp.co.garmeno.patrfsrvr;

public final class R {

    private R() {

    }
}
