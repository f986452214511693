package jp.co.weltalin.yconnect.data.util;

/**
 * A fresh state and nonce for one authorization request.
 */
public class StateNonceGenerator {

    public String createState() {
        return NonceUtil.generate();
    }

    public String createNonce() {
        return NonceUtil.generate();
    }
}
