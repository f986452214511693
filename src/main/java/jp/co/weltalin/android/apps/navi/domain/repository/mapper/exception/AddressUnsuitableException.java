/*
 * IllegalStateException subtype that only passes its message to the superclass and adds no state.
 */
package jp.co.weltalin.android.apps.navi.domain.repository.mapper.exception;

/**
 * 住所として不適切としてマークされた住所への変換依頼において、結果が返ってきた場合にだすException
 */
public class AddressUnsuitableException extends IllegalStateException {
    public AddressUnsuitableException(final String s) {
        super(s);
    }
}
