package jp.co.weltalin.yconnect.data.util;

/**
 * A fresh nonce for one browser sync.
 */
public class NonceGenerator {

    public String generate() {
        return NonceUtil.generate();
    }
}
