/*
 * Holds an ad SDK error code and message set once by the constructor; only the code has a getter,
 * while toString prints both.
 */
package app.adsdk;

public class AdSdkErrorInfo {
    private int code = -1;
    private String message = null;

    public AdSdkErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return this.code;
    }


    @Override
    public String toString() {
        return "YJAdSdkErrorInfo{Code=" + this.code + ", Message='" + this.message + "'}";
    }
}
