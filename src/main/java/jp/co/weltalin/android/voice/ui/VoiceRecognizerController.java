/*
 * Wraps one lazily built library recognizer and relays its events to a RecognizerCallback. The
 * recognizer is created through the injected RecognizerFactory. Every public method goes through
 * obtainRecognizer, so all of them share one instance after the first call. start copies the
 * RecognizerConfig settings into the recognizer's config before every run. State events are posted
 * to the main looper. Result, error and partial-result events are passed on the thread the library
 * calls them on.
 */
package jp.co.weltalin.android.voice.ui;

import android.content.Context;
import android.os.Handler;

import jp.co.weltalin.android.velvovik2.recognizer.ApplicationData;
import jp.co.weltalin.android.velvovik2.recognizer.RecognizeResult;
import jp.co.weltalin.android.velvovik2.recognizer.RecognizerController;
import jp.co.weltalin.android.velvovik2.recognizer.RecognizerException;
import jp.co.weltalin.android.velvovik2.recognizer.RecognizerStateListener;

public class VoiceRecognizerController {
    /**
     * Null until obtainRecognizer first runs, then reused for the life of this object.
     */
    private RecognizerController recognizer;

    private final Context context;
    private final RecognizerConfig settings;

    private final RecognizerCallback callback;
    private final RecognizerFactory factory;

    /**
     * Not final because setConfig replaces it. The recognizer is built from whichever credentials
     * are set when obtainRecognizer first runs.
     */
    private AppCredentials config;

    VoiceRecognizerController(Context context,
            AppCredentials config,
            RecognizerConfig settings,
            RecognizerCallback callback,
            RecognizerFactory factory) {
        this.context = context;
        this.config = config;
        this.settings = settings;
        this.callback = callback;
        this.factory = factory;
    }

    /**
     * The first call builds the recognizer and attaches its listeners; later calls return the same
     * instance, so the listeners are attached only once.
     */
    private RecognizerController obtainRecognizer() {
        if (recognizer == null) {
            recognizer = createRecognizer(context, config, settings, callback);
        }
        return recognizer;
    }

    private RecognizerController createRecognizer(Context context,
            AppCredentials config,
            RecognizerConfig settings,
            RecognizerCallback callback) {

        RecognizerController recognizer = factory.createRecognizer(
                context,
                config,
                settings);

        // These three callbacks call the RecognizerCallback directly, not through runOnMainThread.
        // Each reports onRecognizeFinish before its specific event.
        recognizer.setListener(new jp.co.weltalin.android.velvovik2.recognizer.RecognizerCallback() {
            @Override public void onStart() {
                callback.onRecognizeFinish();
                callback.onRecognizeComplete();
            }
            @Override public void onError(RecognizerException error) {
                callback.onRecognizeFinish();
                callback.onRecognizeError();
            }
            @Override public void onResult(RecognizeResult result) {
                callback.onRecognizeFinish();
                callback.onResult(result);
            }
        });

        // Partial results pass straight through on the calling thread.
        recognizer.setResultListener(result -> {
            callback.onPartialResult(result);
        });

        // onReady forwards nothing; the other three events move to the main thread through
        // runOnMainThread.
        recognizer.setStateListener(new RecognizerStateListener() {
            @Override
            public void onReady() {
            }

            @Override
            public void onStop() {
                runOnMainThread(() -> callback.onSpeechEnd());
            }

            @Override
            public void onRecognizeFinish() {
                runOnMainThread(() -> callback.onRecognizeFinish());
            }

            @Override
            public void onRecognizeStart() {
                runOnMainThread(() -> callback.onRecognizeStart());
            }
        });
        recognizer.setVolumeListener((double volume) -> {
            onVolume(volume);
        });

        return recognizer;
    }

    private void onVolume(double volume) {
        // The cast through int truncates toward zero before narrowing to short: 37.8 becomes 37,
        // and -2.5 becomes -2.
        callback.onVolumeChange((short) (int) volume);
    }
    
    private void runOnMainThread(Runnable runnable) {
        // Creates a new Handler on the main looper for each event. post queues the runnable, so
        // callbacks run later, in the order they were posted.
        new Handler(context.getMainLooper()).post(runnable);
    }

    /**
     * Copies the recognition settings into the recognizer's configuration.
     */
    private void applyParams(RecognizerController recognizer,
            RecognizerConfig settings) {
        // Settings are written into the recognizer's own config object, which start fills in just
        // before it starts the recognizer.
        config.RecognizerConfig config = recognizer
                .getConfig();
        config.setMaxResults(settings
                .getMaxResults());
        config.setFilter(settings
                .getFilter()
                .toYjvoValue());
        config.setDomain(settings
                .getDomain()
                .toYjvoValue());
        config
                .setPunctuation(settings
                        .isPunctuation());
        // CONTINUOUS is reduced to a boolean; PHRASE turns continuous mode off.
        config.setContinuousMode
                (settings
                        .getMode() ==
                        RecognizerParams$Mode.CONTINUOUS);
        config.setContinuous(settings.isContinuous());
        // SCREEN and SCREEN_AND_RESULT both set the same true flag; NONE sets it false.
        config
                .setNgMasked
                        (settings.getNgMaskedMode() !=
                                RecognizerParams$NgMaskedMode.NONE);
        config.setCustomWords(settings.getCustomWords
                ());
    }

    public RecognizerController getRecognizer() {
        return obtainRecognizer();
    }

    /**
     * Builds the recognizer if none exists yet.
     */
    public boolean isRecognizing() {
        return obtainRecognizer().isRunning();
    }

    public void cancel() {
        obtainRecognizer().cancel();
        // Raised right after cancel returns, on the caller's thread, whatever state the recognizer
        // was in.
        callback.onRecognizeCancel();
    }

    public void start() {
        // Parameters are applied on every start, before the recognizer runs; both calls get the
        // same instance.
        applyParams(obtainRecognizer(), settings);
        obtainRecognizer().start();
    }

    public void setConfig(AppCredentials config) {
        // The field is set before obtainRecognizer runs. On a first call, the recognizer is
        // therefore built with the new credentials, and the same credentials are then applied
        // again.
        this.config = config;
        obtainRecognizer().applyApplicationData(new ApplicationData(config.getClientId(), config.getClientSecret()));
    }
}
