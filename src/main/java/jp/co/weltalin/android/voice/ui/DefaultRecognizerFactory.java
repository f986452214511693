/*
 * Builds recognizers from credentials alone. Each createRecognizer call converts the id and secret
 * to ApplicationData and passes that, with the context, to RecognizerController.create.
 */
package jp.co.weltalin.android.voice.ui;

import android.content.Context;

import jp.co.weltalin.android.velvovik2.recognizer.ApplicationData;
import jp.co.weltalin.android.velvovik2.recognizer.RecognizerController;

public class DefaultRecognizerFactory implements RecognizerFactory {
    /**
     * Copies the client id, then the secret, into ApplicationData; a null config throws
     * NullPointerException here.
     */
    static ApplicationData toRecognizerConfig(AppCredentials config) {
        return new ApplicationData(config.getClientId(), config.getClientSecret());
    }

    @Override
    public RecognizerController createRecognizer(Context context,
            AppCredentials credentials,
            RecognizerConfig config) {
        return RecognizerController.create(context, toRecognizerConfig(credentials));
    }
    
}
