/*
 * Holds one request payload as either text or raw bytes; the constructor used decides which getter
 * returns it, and the other getter returns null.
 */
package jp.co.ralbevex.iot.libphyd;

public class ApiRequest {
    private byte[] bytes = null;
    private String text = null;

     enum ValueType {
        String,
        Bytes
    }

    ApiRequest(String text) {
        ValueType type = ValueType.String;
        this.text = text;
    }

    ApiRequest(byte[] bytes) {
        ValueType type = ValueType.Bytes;
        this.bytes = bytes;
    }

    byte[] getBytes() {
        return this.bytes;
    }

    String getText() {
        return this.text;
    }
}
