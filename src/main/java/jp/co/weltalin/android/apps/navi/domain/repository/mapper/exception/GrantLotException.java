package jp.co.weltalin.android.apps.navi.domain.repository.mapper.exception;

import jp.co.weltalin.android.apps.navi.domain.api.json.GrantLotErrorJson;

public class GrantLotException extends RuntimeException {
    private GrantLotErrorJson mError;

    public GrantLotException(final GrantLotErrorJson error) {
        super();
        this.mError = error;
    }

    /**
     * Reads the code of the stored error. A null error makes this throw.
     */
    public String getCode() {
        return mError.getError().getCode();
    }

    public GrantLotErrorJson getError() {
        return mError;
    }
}
