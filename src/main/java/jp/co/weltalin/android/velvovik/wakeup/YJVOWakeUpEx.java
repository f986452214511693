/*
 * Chains a YJVOWakeUp and a YJVORecognizer: recorder audio goes through routeAudio, which feeds
 * the wake-up engine until a wake word is found and then the recognizer. It acts as the listener
 * of both and passes their events to a WakeUpListener synchronously on the calling thread. The
 * state field drives routing: onWakeUpResult moves WAKEUP to RECOGNIZER1, prepareRecognizer moves
 * it to RECOGNIZER2 on the next chunk, and processControl may return it to WAKEUP when recognition
 * ends. The one-shot control flag chooses what processControl does at that point.
 */
package jp.co.weltalin.android.velvovik.wakeup;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.weltalin.android.velvovik.RecognizerListener;
import jp.co.weltalin.android.velvovik.RecordingCallback;
import jp.co.weltalin.android.velvovik.YJVOBaseResult;
import jp.co.weltalin.android.velvovik.YJVORecognizer;
import jp.co.weltalin.android.velvovik.YJVORecorder;
import jp.co.weltalin.android.velvovik.YJVO_CODEC;
import jp.co.weltalin.android.velvovik.YJVO_ENDIAN;
import jp.co.weltalin.android.velvovik.YJVO_SAMPLEBIT;
import jp.co.weltalin.android.velvovik.YJVO_SAMPLERATE;
import jp.co.weltalin.android.velvovik.YJVO_STATE;
import jp.co.weltalin.android.velvovik.YJVO_VOICE_ROUTE;

public class YJVOWakeUpEx
        implements RecordingCallback, YJVOWakeUpListener, RecognizerListener {
    private WakeUpListener listener = null;
    private YJVORecorder recorder = null;
    private YJVOWakeUp wakeUp = null;
    protected YJVORecognizer recognizer = null;
    private String modelPath = null;
    private String dictPath = null;
    /**
     * Passed to both the wake-up engine and the recognizer whenever either is configured.
     */
    private boolean voiceActivity = true;
    private AudioCallback audioCallback = null;
    /**
     * Routing selector read by routeAudio; starts at WAKEUP so audio first reaches the wake-up
     * engine.
     */
    private WAKEUPEX_STATE state = WAKEUPEX_STATE.WAKEUP;
    private YJVO_VOICE_ROUTE voiceRoute = YJVO_VOICE_ROUTE.ROUTE_MICROPHONE;
    /**
     * One-shot: processControl acts on START or STOP once and then resets it to NORMAL.
     */
    private WAKEUP_CONTROL control = WAKEUP_CONTROL.NORMAL;

    private final Object finalizerGuardian = new Object() {
        @Override
        protected void finalize() throws Throwable {
            try {
                release();
            } finally {
                super.finalize();
            }
        }
    };
    /**
     * When false, the recognizer starts without preroll; when true, audio buffered by the wake-up
     * engine is replayed into the recognizer first.
     */
    private Boolean convertFormat = false;

    /**
     * 自動認識フラグ使用時の内部状態
     */
    public enum WAKEUPEX_STATE {
        /** ウェイクアップ検出中 */
        WAKEUP,
        /** ウェイクアップ検出直後(認識準備前) */
        RECOGNIZER1,
        /** 音声認識中 */
        RECOGNIZER2
    }
    /**
     * 内部状態からの制御
     */
    public enum WAKEUP_CONTROL {
        /** 通常動作 */
        NORMAL,
        /** 認識終了時にウェイクアップを再開始 */
        START,
        /** 認識終了時にウェイクアップと録音を停止 */
        STOP
    }


    /**
     * 音声認識サーバータイプ
     */
    public enum SERVER_TYPE {
        /** 本番環境 */
        PRODUCTION,
        /** ステージング環境 */
        STAGING,
        /** テストサーバ */
        TEST,
    }

    /**
     * ウェイクアップの開始
     * @return 0:成功 負値:失敗
     */
    private synchronized int startWakeUp() {
        if (wakeUp == null) {
            return -32768;
        }
        // Moves the wake-up object into its enabled state; error codes are passed through
        // unchanged.
        int result = wakeUp.startWakeUp();
        if (result != 0) {
            return result;
        }
        return 0;
    }

    /**
     * ウェイクアップ側の認識開始
     * @return 0:成功 負値:失敗
     */
    private synchronized int startRecognition() {
        if (wakeUp == null) {
            return -32768;
        }
        int result = wakeUp.startRecognition();
        if (result != 0) {
            return result;
        }
        // State returns to WAKEUP only when the wake-up side accepted the restart.
        state = WAKEUPEX_STATE.WAKEUP;
        return 0;
    }

    /**
     * ウェイクアップ検出後の状態へ切り替え
     * @return 常時0
     */
    private synchronized int resetToRecognizer() {
        // Always 0, so onWakeUpResult always goes on to notify.
        state = WAKEUPEX_STATE.RECOGNIZER1;
        return 0;
    }

    /**
     * ウェイクアップの再設定と録音開始
     * @return 0:成功 負値:失敗
     */
    private synchronized int initWakeUp() {
        if (wakeUp == null) {
            return -32768;
        }
        if (modelPath == null || dictPath == null) {
            return -32768;
        }
        // modelPath and dictPath are given as key and value; each step must return 0 before the
        // next, and state returns to WAKEUP only after recording starts.
        int result = wakeUp.setStringParameter(modelPath, dictPath);
        if (result != 0) {
            return result;
        }
        result = wakeUp.setVoiceActivity(voiceActivity);
        if (result != 0) {
            return result;
        }
        result = wakeUp.startRecording();
        if (result != 0) {
            return result;
        }
        state = WAKEUPEX_STATE.WAKEUP;
        return 0;
    }

    /**
     * 録音の停止
     * @return 0:成功 負値:失敗
     */
    private synchronized int checkRecorder() {
        // For routes other than the microphone the recorder is not touched and 0 is returned.
        if (voiceRoute != YJVO_VOICE_ROUTE.ROUTE_MICROPHONE) {
            return 0;
        }
        if (recorder == null) {
            return -32768;
        }
        int result = recorder.stopRecording();
        if (result != 0) {
            return -32768;
        }
        return 0;
    }

    /**
     * ウェイクアップの停止
     * @return 0:成功 負値:失敗
     */
    private synchronized int stopWakeUp() {
        if (wakeUp == null) {
            return -32768;
        }
        int ret = wakeUp.stopWakeUp();
        if (ret != 0) {
            return ret;
        }
        return 0;
    }

    /**
     * 音声データの通知
     * @param buffer 直接バッファ
     * @param dataSize バッファサイズ
     * @param isLast 最終バッファ:true 途中バッファ:false
     */
    @Override
    public void onAudioData(ByteBuffer buffer, int dataSize, boolean isLast) {
        YJVORecorder wrecoder = recorder;
        if (wrecoder == null) {
            return;
        }
        YJVO_CODEC codec = YJVO_CODEC.LPCM;
        YJVO_ENDIAN endian = YJVO_ENDIAN.ENDIAN_LITTLE;
        YJVO_SAMPLERATE sampleRate;
        // Any rate other than 8000 maps to 16000 and any sample size other than 1 byte to 16-bit;
        // for example 16000 Hz, 2 bytes gives SAMPLERATE_16000 and REC_16BIT.
        if (wrecoder.getSampleRate() == 8000) {
            sampleRate = YJVO_SAMPLERATE.SAMPLERATE_8000;
        } else {
            sampleRate = YJVO_SAMPLERATE.SAMPLERATE_16000;
        }
        YJVO_SAMPLEBIT sampleBit;
        if (wrecoder.getBytesPerSample() == 1) {
            sampleBit = YJVO_SAMPLEBIT.REC_8BIT;
        } else {
            sampleBit = YJVO_SAMPLEBIT.REC_16BIT;
        }
        short channels = (short) wrecoder.getChannelCount();
        short streamId = (short) wrecoder.getMode();
        wrecoder.getLastState();
        // The routing result is ignored; the callback copy is made afterwards either way.
        routeAudio(buffer, dataSize, codec, endian, sampleRate, sampleBit, channels, streamId);
        AudioCallback callback = audioCallback;
        if (callback != null && dataSize > 0) {
            dispatchAudio(callback, buffer, dataSize);
        }
    }

    /**
     * 録音終了通知
     */
    @Override
    public void onRecordingEnded() {
        YJVORecorder recorder = this.recorder;
        if (recorder == null) {
            return;
        }
        // Listeners hear about the end only when the recorder reports itself inactive.
        if (!recorder.isActive()) {
            WakeUpListener listener = this.listener;
            if (listener != null) {
                listener.onRecordingEnded();
            }
        }
    }

    /**
     * 処理の終了
     */
    public synchronized void release() {
        // The listener is cleared first, then recognizer, wake-up and recorder are released in
        // that order.
        this.listener = null;
        modelPath = null;
        dictPath = null;
        if (recognizer != null) {
            recognizer.release();
            recognizer = null;
        }
        if (wakeUp != null) {
            wakeUp.release();
            wakeUp = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        audioCallback = null;
    }

    /**
     * 動作中
     */
    public final boolean isActive() {
        boolean result = false;
        YJVOWakeUp wrecog = wakeUp;
        if (wrecog == null) {
            return result;
        }
        result = wrecog.isActive();
        return result;
    }

    /**
     * 制御フラグに応じた処理
     * @return 0:成功 負値:失敗
     */
    protected synchronized int processControl() {
        // START reconfigures wake-up and restarts recording; STOP stops wake-up and the recorder,
        // and only the recorder result is returned. NORMAL restarts wake-up recognition if the
        // wake-up side is active, otherwise it stops the recorder.
        int result;
        if (control == WAKEUP_CONTROL.START) {
            result = initWakeUp();
            control = WAKEUP_CONTROL.NORMAL;
        } else if (control == WAKEUP_CONTROL.STOP) {
            stopWakeUp();
            result = checkRecorder();
            control = WAKEUP_CONTROL.NORMAL;
        } else {
            if (isActive()) {
                result = startRecognition();
            } else {
                result = checkRecorder();
            }
        }
        return result;
    }

    /**
     * Listener calls here run synchronously on the calling thread while holding this object's
     * lock, unlike YJVOWakeUp, which posts to the main thread.
     */
    private synchronized void notifyState(YJVO_WAKEUP_STATE state) {
        if (listener != null) {
            listener.onWakeUpState(state);
        }
    }

    private synchronized void notifyResult(YJVOWakeUpResult result) {
        if (listener != null) {
            listener.onWakeUpResult(result);
        }
    }

    protected synchronized void notifyRecognizerState(YJVO_STATE state) {
        if (listener != null) {
            listener.onRecognizerState(state);
        }
    }

    private synchronized void dispatchAudio(AudioCallback callback, ByteBuffer buffer, int dataSize) {
        // Copies by absolute index, so the caller's buffer position is unchanged and the callback
        // gets an independent heap buffer.
        ByteBuffer temp = ByteBuffer.allocate(dataSize);
        for (int i = 0; i < dataSize; ++i) {
            byte b = buffer.get(i);
            temp.put(b);
        }
        ((Buffer) temp).flip();
        callback.onAudioData(temp, dataSize);
        ((Buffer) temp).clear();
    }

    private synchronized void notifyRecognizerResult(int type, YJVOBaseResult result) {
        if (listener != null) {
            listener.onRecognizerResult(type, result);
        }
    }

    private synchronized void notifyWakeUpIndex(short id) {
        if (listener != null) {
            listener.onWakeUpIndex(id);
        }
    }

    // YJVOWakeUp
    @Override
    public void onWakeUpState(YJVO_WAKEUP_STATE state) {
        // Only start, stop and error reach the listener; other states are ignored.
        switch (state) {
            case WAKEUP_START:
            case WAKEUP_STOP:
            case WAKEUP_ERROR:
                notifyState(state);
                break;
            default:
                break;
        }
    }

    /**
     * last is the preroll duration; configuration, preroll and start must each return 0, and only
     * then does state become RECOGNIZER2.
     */
    private synchronized int initRecognizer(int last) {
        if (recognizer == null) {
            return -32768;
        }
        if (modelPath == null || dictPath == null) {
            return -32768;
        }
        int result = recognizer.setStringParameter(modelPath, dictPath);
        if (result != 0) {
            return result;
        }
        result = recognizer.setVoiceActivity(voiceActivity);
        if (result != 0) {
            return result;
        }
        result = recognizer.setPrerollDuration(last);
        if (result != 0) {
            return result;
        }
        result = recognizer.startRecognition();
        if (result != 0) {
            return result;
        }
        state = WAKEUPEX_STATE.RECOGNIZER2;
        return 0;
    }

    /**
     * 初回検出
     * @param result ウェイクアップ検出結果
     */
    @Override
    public void onWakeUpResult(YJVOWakeUpResult result) {
        // The state switches before notifying, so the next audio chunk takes the RECOGNIZER1
        // branch of routeAudio.
        int ret = resetToRecognizer();
        if (ret != 0) {
            return;
        }
        notifyResult(result);
    }

    @Override
    public void onRecognizerState(YJVO_STATE state) {
        // Terminal recognizer states are passed on first, then processControl decides whether to
        // restart wake-up or stop recording.
        switch (state) {
            case RECOGNIZE_START:
            case PHRASE_START:
            case PHRASE_FINISH:
                notifyRecognizerState(state);
                break;
            case RECOGNIZE_FINISH:
            case RECOGNIZE_CANCEL:
            case RECOGNIZE_ERROR:
            case VOICE_TOO_LONG:
            case RECOGNIZE_TIMEOUT:
                notifyRecognizerState(state);
                processControl();
                break;
            default:
                break;
        }

    }

    @Override
    public void onStop() {
    }

    @Override
    public void onStatusChanged(int state) {
    }

    @Override
    public void onRecognizerEvent(int type, YJVOBaseResult result) {
        notifyRecognizerResult(type, result);
    }

    @Override
    public void onWakeUpIndex(short index) {
        notifyWakeUpIndex(index);
    }

    private synchronized int prepareRecognizer(YJVO_CODEC codec, YJVO_ENDIAN endian, YJVO_SAMPLERATE sampleRate, YJVO_SAMPLEBIT sampleBit, short channels, short streamId) {
        // State is set first, so even if a later step fails, following chunks go straight to the
        // recognizer and this runs only once per detection.
        state = WAKEUPEX_STATE.RECOGNIZER2;
        int ret;
        ByteBuffer buffer;
        int wwresult;
        int result;
        int sb;
        int sr;
        int duration;
        ret = startWakeUp();
        if (ret != 0) {
            return ret;
        }
        if (!convertFormat) {
            ret = initRecognizer(0);
            if (ret != 0) {
                return ret;
            }
        } else {
            if (sampleBit == YJVO_SAMPLEBIT.REC_8BIT) {
                sb = YJVO_SAMPLEBIT.REC_8BIT.nativeValue;
            } else {
                sb = YJVO_SAMPLEBIT.REC_16BIT.nativeValue;
            }
            if (sampleRate == YJVO_SAMPLERATE.SAMPLERATE_8000) {
                sr = YJVO_SAMPLERATE.SAMPLERATE_8000.nativeValue;
            } else {
                sr = YJVO_SAMPLERATE.SAMPLERATE_16000.nativeValue;
            }
            // The wake-up status is the fourth input to bytesForDuration; a negative size makes
            // allocateDirect throw IllegalArgumentException, which gives -32768.
            int ws = wakeUp.getStatus();
            duration = (int)YJVORecorder.bytesForDuration(sb, channels, sr, ws);
            try {
                buffer = ByteBuffer.allocateDirect(duration);
            } catch (IllegalArgumentException e) {
                return -32768;
            }
            wwresult = wakeUp.recognizeRaw(buffer, duration);
            if (wwresult > 0) {
                // The bytes actually returned are converted back into a duration, which becomes
                // the recognizer preroll; the buffered audio is then sent before any live chunk.
                duration = YJVORecorder.durationForBytes(sb, channels, sr, wwresult);
                ret = initRecognizer(duration);
                if (ret != 0) {
                    return ret;
                }
                result = recognizer.recognizeData(buffer, wwresult, codec, endian, sampleRate, sampleBit, channels, streamId);
                if (result != 0) {
                    return result;
                }
            } else {
                // With no buffered audio the recognizer starts with zero preroll.
                ret = initRecognizer(0);
                if (ret != 0) {
                    return ret;
                }
            }
        }
        return 0;
    }

    /*
     * 音声データの配分
     * @param buffer 直接バッファ
     * @param dataSize バッファサイズ
     * @param codec コーデック
     * @param endian エンディアン
     * @param sampleRate サンプリングレート
     * @param sampleBit サンプルビット数
     * @param channels チャンネル数
     * @param streamId チャンネル番号
     */
    private synchronized int routeAudio(ByteBuffer buffer, int dataSize, YJVO_CODEC codec, YJVO_ENDIAN endian, YJVO_SAMPLERATE sampleRate, YJVO_SAMPLEBIT sampleBit, short channels, short streamId) {
        // Stays -32768 when the component needed for the current state is null.
        int result = -32768;
        switch (state) {
            case WAKEUP:
                if (wakeUp != null) {
                    result = wakeUp.recognizeData(buffer, dataSize, codec, endian, sampleRate, sampleBit, channels, streamId);
                }
                break;
            case RECOGNIZER1:
                if (wakeUp != null && recognizer != null) {
                    // prepareRecognizer's result is ignored; the live chunk is sent to the
                    // recognizer after any replayed buffer.
                    prepareRecognizer(codec, endian, sampleRate, sampleBit, channels, streamId);
                    result = recognizer.recognizeData(buffer, dataSize, codec, endian, sampleRate, sampleBit, channels, streamId);
                }
                break;
            case RECOGNIZER2:
                if (recognizer != null) {
                    result = recognizer.recognizeData(buffer, dataSize, codec, endian, sampleRate, sampleBit, channels, streamId);
                }
                break;
            default:
                break;
        }
        return result;
    }
}
