/*
 * Holds a client id and secret in final fields set at construction. DefaultRecognizerFactory and
 * VoiceRecognizerController.setConfig copy both into ApplicationData.
 */
package jp.co.weltalin.android.voice.ui;

public class AppCredentials {
    private final String clientId;
    private final String clientSecret;
    public AppCredentials(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }
    public String getClientId() {
        return clientId;
    }
    public String getClientSecret() {
        return clientSecret;
    }
}
