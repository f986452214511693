package app.emg.data;

import jp.co.weltalin.android.appnativeemg.appnativeemg.exception.EmgException;

/**
 * Like a function, but apply may throw the checked EmgException.
 */
public interface ThrowingFunction<I, O> {
    O apply(I i) throws EmgException;
}
