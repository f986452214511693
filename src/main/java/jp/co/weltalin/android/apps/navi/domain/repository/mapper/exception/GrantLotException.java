package jp.co.weltalin.android.apps.navi.domain.repository.mapper.exception;

import model.NetworkUtils;

public class GrantLotException extends RuntimeException {
    private NetworkUtils mError;

    public GrantLotException(final NetworkUtils error) {
        super();
        this.mError = error;
    }

    /**
     * Reads FaultCode from the stored error. A null error makes this throw.
     */
    public String getCode() {
        return mError.FaultCode;
    }

    public NetworkUtils getError() {
        return mError;
    }
}
