/*
 * Holds a request code, a result code and an Intent as final fields. They are set once in the
 * constructor and read back through getters and a debug string.
 */
package app.login2;

import android.content.Intent;

public class AuthResultEvent {

    private final int requestCode;
    private final int resultCode;
    private final Intent data;

    public AuthResultEvent(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public Intent getData() {
        return this.data;
    }

    public int getRequestCode() {
        return this.requestCode;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    @Override
    public String toString() {
        // The labels carry an "m" prefix that differs from the field names. The Intent is printed
        // through its own toString, or as "null" when none was given.
        return new StringBuilder()
                .append("AuthResultEvent{")
                .append("mRequestCode=").append(requestCode)
                .append(", mResultCode=").append(resultCode)
                .append(", mData=").append(data)
                .append("}").toString();
    }
}
