/*
 * Wraps a wake-up keyword engine, forwarding its state and keyword events to one replaceable
 * WakeUpListener and, when a VoiceScreen is bound, starting recognition on that screen after a
 * keyword. The constructor builds the options and the engine, wiring anonymous listeners that read
 * the listener and voiceScreen fields at each callback. bindVoiceScreen must come before start,
 * and release unbinds the screen before freeing the engine.
 */
package voice.wakeup;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.concurrent.Executor;

import app.voice2.AudioConfig;
import jp.co.weltalin.android.voice.ui.AppCredentials;
import jp.co.weltalin.android.voice.ui.VoiceScreen;
import jp.co.weltalin.android.voice.ui.internal.VoiceUiEventListener;
import jp.co.weltalin.android.voice.ui.internal.VoiceUiPreferences;
import jp.co.weltalin.android.velvovik2.wakeup.WakeUpConfig;
import jp.co.weltalin.android.velvovik2.wakeup.WakeUpController2;
import jp.co.weltalin.android.velvovik2.wakeup.WakeUpErrorListener;
import jp.co.weltalin.android.velvovik2.wakeup.WakeUpException;
import jp.co.weltalin.android.velvovik2.wakeup.WakeUpStateListener;

public class WakeUpController {
    private static final WakeUpListener DEFAULT_LISTENER = new NoOpWakeUpListener();
    private final WakeUpOptions options;
    /**
     * Never null: setListener swaps null for the shared no-op listener, so engine callbacks call
     * it without checks.
     */
    private WakeUpListener listener = DEFAULT_LISTENER;
    private final WakeUpController2 wakeUpEngine;
    private VoiceScreen voiceScreen;
    private final Context context;

    /**
     * コンストラクタ
     */
    public WakeUpController(Context context, AppCredentials credentials) {
        // Uses the main-thread executor, so recognition started after a keyword runs on the main
        // thread.
        this(context, credentials, ContextCompat.getMainExecutor(context));
    }

    /**
     * ウェイクアップとして利用可能なデバイスか判定する。
     *
     * @return Trueなら利用可能
     */
    public static boolean isSupported(Context context) {
        return WakeUpController2.isLargeMemoryDevice(context);
    }

    /**
     * Chooses startRecognition when the screen reports it is shown, else
     * startRecognitionWithoutCheck; either is posted to the executor rather than run inline.
     */
    private void runOnScreen(VoiceScreen voiceScreen, Executor executor) {
        if (voiceScreen.isScreenShown()) {
            executor.execute(() -> voiceScreen.startRecognition());
        } else {
            executor.execute(() -> voiceScreen.startRecognitionWithoutCheck());
        }
    }

    private void unbindScreen(VoiceScreen voiceScreen) {
        voiceScreen.setTextInputListener(null);
    }

    /**
     * ウェイクアップと音声認識をバインド。
     */
    public void bindVoiceScreen(VoiceScreen voiceScreen) {
        bindVoiceScreen(voiceScreen, createScreenListener());
    }

    /**
     * Throws IllegalStateException if the engine is already running. The screen's recognizer is
     * handed to the engine with suspension turned off.
     */
    public void bindVoiceScreen(VoiceScreen voiceScreen, VoiceUiEventListener listener) {
        if (isListening()) {
            throw new IllegalStateException("bindVoiceScreen() must be called before starting WakeUp.");
        }
        this.voiceScreen = voiceScreen;
        final boolean doSuspendWakeUp = false;
        voiceScreen.setTextInputListener(listener);
        wakeUpEngine.setRecognizer(this.voiceScreen.getRecognizer().getRecognizer(), doSuspendWakeUp);
    }

    /**
     * ウェイクアップが動作中なら停止し、後で再開するリスナーを生成する。
     */
    public VoiceUiEventListener createScreenListener() {
        // Each call builds a listener with its own wasRunning flag. Example: with the engine
        // running, onEnd sets the flag to true and stops it, then onConfigured starts it again;
        // with the engine idle, onEnd leaves the flag false and onConfigured does nothing.
        return new VoiceUiEventListener() {
            private Boolean wasRunning = false;
            @Override
            public void onRecognizeStart() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onEnd() {
                wasRunning = false;
                if (wakeUpEngine.isRunning()) {
                    wasRunning = true;
                    wakeUpEngine.stop();
                }
            }

            @Override
            public void onConfigured(VoiceUiPreferences config) {
                if (wasRunning) {
                    wakeUpEngine.start();
                }
            }
        };
    }

    /**
     * The enabled flag starts from the preference's log store setting; start writes it back.
     */
    WakeUpOptions createOptions(Context context) {
        VoiceUiPreferences config = new VoiceUiPreferences(context);
        WakeUpOptions options = new WakeUpOptions();
        options.setEnabled(config.isLogStoreEnabled());
        return options;
    }

    /**
     * Clears the screen's text input listener and drops the reference before releasing the engine,
     * so a later keyword callback finds voiceScreen null and starts no recognition.
     */
    public void release() {
        if (voiceScreen != null) {
            unbindScreen(voiceScreen);
            voiceScreen = null;
        }
        wakeUpEngine.release();
    }

    public boolean isListening() {
        return wakeUpEngine.isRunning();
    }

    /**
     * Creates the engine with default WakeUpConfig and AudioConfig, registering the error listener
     * as its result listener and the state listener as its event listener.
     */
    WakeUpController2 createWakeUpEngine(Context context, WakeUpErrorListener errorListener, WakeUpStateListener stateListener) {
        WakeUpController2 controller =  WakeUpController2.create(context, new WakeUpConfig(), new AudioConfig());

        controller.setResultListener(errorListener);
        controller.setEventListener(stateListener);
        return controller;
    }

    public void setAppId(String appId, String appSecret) {
        AppCredentials credentials = new AppCredentials(appId, appSecret);
        onStartRequested(credentials);
    }

    public void onStartRequested(AppCredentials credentials) {
    }

    public void setListener(WakeUpListener listener) {
        this.listener = listener == null ? DEFAULT_LISTENER : listener;
    }

    /**
     * With a screen bound, the options' enabled flag is saved to the preferences before the engine
     * starts.
     */
    public void start() {
        if (voiceScreen != null) {
            new VoiceUiPreferences(context).setLogStoreEnabled(options.isEnabled());
        }
        options.getData();
        wakeUpEngine.start();
    }

    public void stop() {
        wakeUpEngine.stop();
    }

    public WakeUpController(Context context, AppCredentials credentials, Executor executor)  {
        this.context = context;
        options = createOptions(context);
        // Both anonymous listeners read the listener field at call time, so a later setListener
        // applies to subsequent events.
        wakeUpEngine = createWakeUpEngine(context, new WakeUpErrorListener() {
            @Override
            public void onError(WakeUpException voiceWakeUpException) {
                listener.onWakeUpError();
            }

            // The keyword goes to the listener first; recognition on the bound screen follows
            // through the executor given here.
            @Override
            public void onKeyword(String keyWord) {
                listener.onWakeUpResult(new WakeUpResult(keyWord));
                if (voiceScreen != null) {
                    runOnScreen(voiceScreen, executor);
                }
            }
        }, new WakeUpStateListener() {

            @Override
            public void onWakeUpStop() {
                listener.onWakeUpStop();
            }

            @Override
            public void onWakeUpPause() {
                listener.onWakeUpPause();
            }

            @Override
            public void onWakeUpResume() {
                listener.onWakeUpResume();
            }

            @Override
            public void onWakeUpStart() {
                listener.onWakeUpStart();
            }
        });
    }

}
