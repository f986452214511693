/*
 * Drives voice recognition shown in an overlay window. The constructor builds a VoiceConfig, a
 * VoiceRecognizerController wired to an anonymous RecognizerCallback, and a VoiceFeedback for
 * sounds and vibration; the overlay is created lazily by getOrCreateScreen and torn down by
 * closeScreen. Recognizer events come back through the callback, which updates the overlay, plays
 * feedback and forwards to the replaceable listeners, while overlay clicks reach the same
 * listeners and stop, restart or the controller. Two Runnables on a main-thread Handler give
 * delayed hint and refresh steps, and each scheduling first cancels both.
 */
package jp.co.weltalin.android.voice.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import function.ActionWith;
import jp.co.weltalin.android.voice.ui.internal.VoiceFeedback;
import jp.co.weltalin.android.voice.ui.internal.VoiceUiEventListener;
import jp.co.weltalin.android.voice.ui.internal.VoiceUiListenerAdapter;
import jp.co.weltalin.android.voice.ui.internal.VoiceUiPreferences;
import jp.co.weltalin.android.velvovik2.recognizer.RecognizeResult;
import result.VoiceResult;
import setup.VoiceSetup;

public class VoiceScreen {
    private final Activity activity;
    private final VoiceConfig config;
    private final jp.co.weltalin.android.voice.ui.VoiceRecognizerController controller;
    private final VoiceFeedback feedback;
    /**
     * Null until getOrCreateScreen builds it and set back to null by closeScreen; isScreenShown
     * checks both that it exists and that it is showing.
     */
    private RecognizerOverlay overlay;
    /**
     * Listener fields start at the shared static defaults, and the setters below turn null back
     * into those defaults, so callbacks invoke them without null checks.
     */
    private VoiceUiListener closeListener;
    private RecognizerListener recognizeListener;
    private ScreenListener screenListener;
    private VoiceUiEventListener uiListener;
    private final List<String> examples;
    private final List<String> candidates;
    private VoiceResult initialResult;
    private static final VoiceUiListener DEFAULT_CLOSE_LISTENER;
    private static final RecognizerListener DEFAULT_RECOGNIZE_LISTENER;
    private static final ScreenListener DEFAULT_SCREEN_LISTENER;
    private static final VoiceUiEventListener DEFAULT_TEXT_INPUT_LISTENER;
    /**
     * Bound to the main Looper, so both runnables run on the UI thread whichever thread posted
     * them.
     */
    private final Handler mainHandler;
    private final Runnable hintRunnable;
    private final Runnable refreshRunnable;
    private RecognizerCallback recognizerCallback;

    public VoiceScreen(Activity activity, AppCredentials credentials, int ngMaskedMode) {
        this(activity, credentials, ngMaskedMode, new DefaultRecognizerFactory());
    }

    public VoiceScreen(Activity activity, AppCredentials credentials, int ngMaskedMode, RecognizerFactory factory) {
        this.closeListener = DEFAULT_CLOSE_LISTENER;
        this.recognizeListener = DEFAULT_RECOGNIZE_LISTENER;
        this.screenListener = DEFAULT_SCREEN_LISTENER;
        this.uiListener = DEFAULT_TEXT_INPUT_LISTENER;
        this.examples = new ArrayList();
        this.candidates = new ArrayList();
        new VoiceSetup();
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Dereferences overlay, which startWith creates before posting; closeScreen cancels this
        // runnable before setting overlay to null.
        this.hintRunnable = new Runnable() {
            @Override
            public void run() {
                VoiceScreen.this.overlay.showHint();
            }
        };
        // Posted only when hints are enabled, and the flag is checked again when it runs, since it
        // may change between post and run.
        this.refreshRunnable = new Runnable() {
            @Override
            public void run() {
                if(VoiceScreen.this.config.isHintEnabled()) {
                    VoiceScreen.this.overlay.updateItems();
                }
            }
        };
        // Created before the config, controller and feedback fields are assigned; its methods read
        // those fields only when invoked, not here.
        this.recognizerCallback = new RecognizerCallback() {
            @Override
            public void onRecognizeComplete() {
                VoiceScreen.this.getOrCreateScreen().stopVoiceAnimation();
                VoiceScreen.this.feedback.playFailureSound();
                VoiceScreen.this.feedback.vibrateFailure();
                VoiceScreen.this.recognizeListener.onNotRecognized();
                VoiceScreen.this.uiListener.onCancel();
                VoiceScreen.this.getOrCreateScreen().onRecognitionEnd();
            }

            @Override
            public void onSpeechEnd() {
                // Speech has ended, so the item list is hidden and pending hint and refresh steps
                // are dropped.
                VoiceScreen.this.getOrCreateScreen().hideItems();
                VoiceScreen.this.removeCallbacks();
            }

            @Override
            public void onPartialResult(RecognizeResult partial) {
                // Partial text only updates the screen; resultText is used only for the final
                // result.
                VoiceScreen.RecognitionText text = new VoiceScreen.RecognitionText(partial, VoiceScreen.this.getConfig().getNgMaskedMode());
                VoiceScreen.this.getOrCreateScreen().setInputText(text.screenText);
            }

            @Override
            public void onVolumeChange(short volume) {
                VoiceScreen.this.getOrCreateScreen().setVolumeLevel(volume);
            }

            @Override
            public void onResult(RecognizeResult result) {
                VoiceScreen.RecognitionText text = new VoiceScreen.RecognitionText(result, VoiceScreen.this.getConfig().getNgMaskedMode());

                // A result counts only if its screen text has something besides dots; e.g. "..."
                // or an empty string goes to onRecognizeError instead of the success path.
                if(text.hasVisibleText()) {
                    VoiceScreen.this.getOrCreateScreen().stopVoiceAnimation();
                    VoiceScreen.this.getOrCreateScreen().setInputText(text.screenText);
                    VoiceScreen.this.feedback.playSuccessSound();
                    VoiceScreen.this.feedback.vibrateSuccess();
                    VoiceScreen.this.recognizeListener.onRecognizeFinish();
                    VoiceScreen.this.uiListener.onCancel();
                    // The close listener gets resultText, which can differ from the displayed
                    // screenText in SCREEN mode; returning false restarts the screen.
                    if(!VoiceScreen.this.closeListener.onRecognize(VoiceScreen.this, text.resultText)) {
                        VoiceScreen.this.restart();
                        return;
                    }
                } else {
                    this.onRecognizeError();
                }

            }

            @Override
            public void onRecognizeCancel() {
                VoiceScreen.this.getOrCreateScreen().stopVoiceAnimation();
                VoiceScreen.this.feedback.playCancelSound();
                VoiceScreen.this.feedback.vibrateCancel();
                VoiceScreen.this.recognizeListener.onRecognizeCancel();
                VoiceScreen.this.uiListener.onCancel();
                // Unlike the error paths, ends by calling restoreInput on the overlay rather than
                // onRecognitionEnd.
                VoiceScreen.this.getOrCreateScreen().restoreInput();
            }

            @Override
            public void onRecognizeError() {
                VoiceScreen.this.getOrCreateScreen().stopVoiceAnimation();
                VoiceScreen.this.feedback.playFailureSound();
                VoiceScreen.this.feedback.vibrateFailure();
                VoiceScreen.this.recognizeListener.onRecognizeError();
                VoiceScreen.this.uiListener.onCancel();
                VoiceScreen.this.getOrCreateScreen().onRecognitionEnd();
            }

            @Override
            public void onRecognizeFinish() {
                VoiceScreen.this.removeCallbacks();
            }

            @Override
            public void onRecognizeStart() {
                Log.d("VoiceUI", "onRecognizeStart()");
                // The start sound and vibration come before the listeners are told, and the voice
                // animation starts last.
                VoiceScreen.this.feedback.playStartSound();
                VoiceScreen.this.feedback.vibrateStart();
                VoiceScreen.this.recognizeListener.onRecognizeStart();
                VoiceScreen.this.uiListener.onRecognizeStart();
                VoiceScreen.this.getOrCreateScreen().startVoiceAnimation();
            }
        };
        this.activity = activity;
        this.config = this.createConfig(activity);
        this.config.setNgMaskedMode(ngMaskedMode);
        this.controller = new VoiceRecognizerController(activity, credentials, this.config.getNgMaskedConfig(), this.recognizerCallback, factory);
        this.feedback = new VoiceFeedback(activity, this.config);
    }

    /**
     * Requires an overlay already showing and an idle controller, throwing IllegalStateException
     * otherwise; startWith then adds the permission and examples checks.
     */
    public void startRecognition() {
        if(!this.isScreenShown()) {
            throw new IllegalStateException("VoiceScreen must be shown.");
        } else if(this.controller.isRecognizing()) {
            throw new IllegalStateException("VoiceScreen must be stopped.");
        } else {
            this.startWith(RecognizerOverlay::resetToHint);
        }
    }

    public void setCredentials(String id, String secret) {
        this.setCredentials(new AppCredentials(id, secret));
    }

    public void setCredentials(AppCredentials credentials) {
        // Replaces the credentials on the existing controller; the controller itself is not
        // rebuilt.
        this.controller.setConfig(credentials);
    }

    public VoiceScreen setTextInputListener(VoiceUiEventListener listener) {
        this.uiListener = listener == null?DEFAULT_TEXT_INPUT_LISTENER:listener;
        return this;
    }

    public VoiceScreen setOnCloseListener(VoiceUiListener listener) {
        this.closeListener = listener == null? DEFAULT_CLOSE_LISTENER :listener;
        return this;
    }

    public VoiceScreen setRecognizeListener(RecognizerListener listener) {
        this.recognizeListener = listener == null?DEFAULT_RECOGNIZE_LISTENER:listener;
        return this;
    }

    /**
     * Skips the shown and idle checks of startRecognition: it passes the overlay, creating it if
     * needed, to showAnimated, does nothing when already recognizing, but still throws on missing
     * permission or examples.
     */
    public void startRecognitionWithoutCheck() {
        this.startWith(RecognizerOverlay::showAnimated);
    }

    private void startDelayedRecognize() {
        // Only hands fresh preferences to the UI listener's onConfigured; the overlay's action
        // listener calls it.
        this.uiListener.onConfigured(new VoiceUiPreferences(this.activity));
    }

    private void startWith(ActionWith<RecognizerOverlay> action) {
        // Both checks run before any overlay or controller call, so a missing permission or empty
        // examples throws with nothing changed; only an idle controller gets the action, the start
        // and then the timers.
        this.requireRecordAudio();
        this.requireExamples();
        if(!this.controller.isRecognizing()) {
            action.accept(this.getOrCreateScreen());
            this.controller.start();
            this.scheduleTimeouts();
        }
    }

    private void requireRecordAudio() {
        if(!this.hasRecordPermission(this.activity)) {
            throw new IllegalStateException("Manifest.permission.RECORD_AUDIO must be granted in advance.");
        }

    }

    private void requireExamples() {
        checkExamples(this.config, this.examples);
    }

    static void checkExamples(VoiceConfig config, List<String> examples) {
        // With the default hintEnabled true, an empty examples list makes each start throw;
        // turning hints off removes the requirement.
        if(config.isHintEnabled() && examples.isEmpty()) {
            throw new IllegalStateException("Examples must be set. Call VoiceScreen#setExample() to set examples or turn the hintEnabled settings off by calling VoiceConfig#setHintEnabled() with the argument to false.");
        }
    }

    private void scheduleTimeouts() {
        // Removing first keeps a repeated start from queuing a second copy of either runnable;
        // with defaults the hint step fires after 2000 ms and the refresh step after 4000 ms.
        this.removeCallbacks();
        this.mainHandler.postDelayed(this.hintRunnable, this.config.getTimeoutDelay());
        if(this.config.isHintEnabled()) {
            this.mainHandler.postDelayed(this.refreshRunnable, this.config.getSecondTimeoutDelay());
        }

    }

    private void removeCallbacks() {
        this.mainHandler.removeCallbacks(this.hintRunnable);
        this.mainHandler.removeCallbacks(this.refreshRunnable);
    }

    private void stopScreenIfShown() {
        // Works whether or not the overlay exists; the timers are cancelled either way.
        if(this.overlay != null) {
            this.overlay.stopVoiceAnimation();
        }

        this.removeCallbacks();
    }

    private void restartRecognizer() {
        // Notifies the screen listener, then goes through cancel, which acts only while the screen
        // is still shown.
        this.screenListener.onRestart();
        this.cancel();
    }

    private void stopAll() {
        // Stops animation, timers and recognition but leaves the overlay open; the mic button uses
        // it.
        this.stopScreenIfShown();
        if(this.controller.isRecognizing()) {
            this.controller.cancel();
        }

    }

    VoiceConfig createConfig(Activity activity) {
        // Reads this.activity rather than the parameter, so the constructor must assign activity
        // before calling this; the punctuation preference is copied into the recognizer config
        // only here.
        VoiceUiPreferences preferences = new VoiceUiPreferences(this.activity);
        VoiceConfig voiceConfig = new VoiceConfig(activity);
        voiceConfig.getNgMaskedConfig().setPunctuation(preferences.isPunctuationEnabled());
        return voiceConfig;
    }

    void closeScreen() {
        // Timers are cancelled before overlay is nulled so a pending hintRunnable cannot run
        // against null, and feedback is released only when an overlay existed, pairing with
        // applySoundIds in getOrCreateScreen.
        this.stopScreenIfShown();
        if(this.overlay != null) {
            this.overlay.dismiss();
            this.overlay = null;
            this.feedback.release();
        }

        if(this.controller.isRecognizing()) {
            this.controller.cancel();
        }
    }

    public void stop() {
        // Closes at once; does nothing when no overlay is showing.
        if(!this.isScreenShown()) {
            return;
        }
        this.closeScreen();
    }

    public void cancel() {
        if(!this.isScreenShown()) {
            return;
        }
        // Unlike stop, does not close directly: closeScreen is left to the overlay's reveal
        // listener, and only the animation and timers stop now.
        this.getOrCreateScreen().setRevealListener(this::closeScreen);
        this.stopScreenIfShown();
    }

    public void restart() {
        if(!this.isScreenShown()) {
            return;
        }
        // When the overlay fires the beating listener, the screen listener hears onRestart and
        // cancel runs; until then only the animation and timers stop.
        this.getOrCreateScreen().setBeatingListener(() -> {
            this.restartRecognizer();
        });
        this.stopScreenIfShown();
    }

    RecognizerOverlay getOrCreateScreen() {
        // Built once per showing: sound IDs are applied first, then examples, candidates and the
        // initial result are handed over and all listeners attached; later calls return this
        // instance until closeScreen clears it.
        if(this.overlay != null) {
            return this.overlay;
        }
        this.feedback.applySoundIds();
        this.overlay = new RecognizerOverlay(this.activity, this.config);
        this.overlay.setRecognizedTexts(this.examples);
        this.overlay.setCandidateTexts(this.candidates);
        this.overlay.handleResult(this.initialResult);
        this.overlay.setOverlayListener(new RecognizerOverlay.OverlayListener() {
            @Override
            public void onBackClick() {
                VoiceScreen.this.screenListener.onBackClick();
                // Returning true from onClose keeps the screen open and false stops it;
                // onRequestTextInput and onHintSelect below follow the same rule.
                if(!VoiceScreen.this.closeListener.onClose(VoiceScreen.this)) {
                    VoiceScreen.this.stop();
                }

            }

            @Override
            public void onCloseClick() {
                VoiceScreen.this.screenListener.onCloseClick();
                VoiceScreen.this.overlay.addBackPopup();
                VoiceScreen.this.uiListener.onEnd();
            }

            @Override
            public void onMicClick() {
                VoiceScreen.this.screenListener.onMicClick();
                VoiceScreen.this.stopAll();
            }

            @Override
            public void onBackKeyPressed() {
                VoiceScreen.this.screenListener.onBackKeyPressed();
                if(!VoiceScreen.this.closeListener.onClose(VoiceScreen.this)) {
                    VoiceScreen.this.stop();
                }
            }

            @Override
            public void onRetryClick() {
                VoiceScreen.this.screenListener.onRetryClick();
                if(!VoiceScreen.this.closeListener.onRequestTextInput(VoiceScreen.this)) {
                    VoiceScreen.this.stop();
                }

            }

            @Override
            public void onKeyboardClick() {
                VoiceScreen.this.screenListener.onKeyboardClick();
                // Typing takes over, so items are refreshed at once and the pending hint and
                // refresh steps are cancelled.
                VoiceScreen.this.overlay.updateItems();
                VoiceScreen.this.removeCallbacks();
            }

            @Override
            public void onTextItemClick(String input) {
                VoiceScreen.this.feedback.vibrateSuccess();
                if(!VoiceScreen.this.closeListener.onHintSelect(VoiceScreen.this, input)) {
                    VoiceScreen.this.stop();
                }
            }

            @Override
            public void onClearClick() {
                VoiceScreen.this.screenListener.onClearClick();
                // When idle, starts a new recognition from the hint state and reposts the timers;
                // while recognizing, the click only notifies the listener.
                if(!VoiceScreen.this.controller.isRecognizing()) {
                    VoiceScreen.this.controller.start();
                    VoiceScreen.this.getOrCreateScreen().resetToHint();
                    VoiceScreen.this.scheduleTimeouts();
                }
            }

        });
        this.overlay.setVisibilityListener(new RecognizerOverlay.VisibilityListener() {
            @Override
            public void onHidden() {
                VoiceScreen.this.screenListener.onDismiss();
            }

            @Override
            public void onShown() {
                VoiceScreen.this.screenListener.onShow();
            }

        });
        this.overlay.setActionListener(() -> {
            this.startDelayedRecognize();
        });
        return this.overlay;
    }

    public VoiceConfig getConfig() {
        return this.config;
    }

    public jp.co.weltalin.android.voice.ui.VoiceRecognizerController getRecognizer() {
        return this.controller;
    }

    boolean hasRecordPermission(Context context) {
        // Compares with 0, the value checkSelfPermission returns when the permission is granted.
        return ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") == 0;
    }

    public boolean isRecognizing() {
        return this.controller.isRecognizing();
    }

    public boolean isScreenShown() {
        // An overlay can exist while not showing, so both conditions must hold.
        return this.overlay != null && this.overlay.isShowing();
    }

    static {
        // The defaults are static, so every VoiceScreen shares the same listener objects.
        DEFAULT_CLOSE_LISTENER = new DefaultVoiceUiListener();
        DEFAULT_RECOGNIZE_LISTENER = new RecognizerListenerAdapter();
        DEFAULT_SCREEN_LISTENER = new DefaultScreenListener();
        DEFAULT_TEXT_INPUT_LISTENER = new VoiceUiListenerAdapter();
    }

    /**
     * Splits one recognizer result into the text shown on screen and the text passed to the close
     * listener, by NgMasked mode.
     */
    static class RecognitionText {
        String screenText;
        String resultText;

        RecognitionText(RecognizeResult partial, RecognizerParams$NgMaskedMode result) {
            String filtered;
            // Falls back to the raw result when there is no filtered one.
            if(partial.getFilteredResult() != null) {
                filtered = partial.getFilteredResult();
            } else {
                filtered = partial.getResult();
            }

            // With raw "abc" and filtered "a*c": SCREEN shows "a*c" but delivers "abc";
            // SCREEN_AND_RESULT uses "a*c" for both; any other mode uses "abc" for both and
            // ignores the filtered text.
            switch(result) {
            case SCREEN:
                this.resultText = partial.getResult();
                this.screenText = filtered;
                break;
            case SCREEN_AND_RESULT:
                this.resultText = this.screenText = filtered;
                break;
            default:
                this.resultText = partial.getResult();
                this.screenText = partial.getResult();
            }

        }

        /**
         * Also true for an empty string, since no character fails the test; hasVisibleText checks
         * emptiness first.
         */
        private boolean isDotsOnly(String text) {
            char[] characters = text.toCharArray();
            for (char character : characters) {
                if (character != '.') {
                    return false;
                }
            }
            return true;
        }

        /**
         * Null, empty and all-dot texts are not visible; "a." is, because one character is not a
         * dot.
         */
        boolean hasVisibleText() {
            boolean code = false;
            if(!TextUtils.isEmpty(this.screenText) && !this.isDotsOnly(this.screenText)) {
                code =true;
            }

            return code;
        }
    }
}
