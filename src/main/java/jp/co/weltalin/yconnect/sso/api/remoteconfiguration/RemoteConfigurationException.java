package jp.co.weltalin.yconnect.sso.api.remoteconfiguration;

/**
 * The remote configuration could not be fetched or read.
 */
public class RemoteConfigurationException extends Exception {

    private final String error;

    public RemoteConfigurationException(String error, String description) {
        super(description);
        this.error = error;
    }

    public String getError() {
        return error;
    }
}
