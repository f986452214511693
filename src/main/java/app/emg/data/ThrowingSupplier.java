/*
 * A no-argument supplier of T whose get may throw EmgException.
 */
package app.emg.data;

import jp.co.weltalin.android.appnativeemg.appnativeemg.exception.EmgException;

public interface ThrowingSupplier<T> {
    T get() throws EmgException;
}
