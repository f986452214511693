/*
 * Checked exception whose only stored state is its ErrorCode2, read back through getErrorCode; the
 * one-argument form delegates to the two-argument one.
 */
package jp.co.ralbevex.iot.libphyd;

 class SdkException extends Exception {
    private final ErrorCode2 errorCode;

    SdkException(ErrorCode2 errorCode) {
        this(errorCode, new Exception("unknown"));
    }

    SdkException(ErrorCode2 errorCode, Exception exception) {
        this.errorCode = errorCode;
    }

    ErrorCode2 getErrorCode() {
        return this.errorCode;
    }
}
