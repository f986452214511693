/*
 * Runs wake-word detection by feeding audio into a WUWrap engine, from its own YJVORecorder or
 * from caller buffers, and reports events to a YJVOWakeUpListener. init or initWithPath must
 * succeed first; a non-null listener marks that, and most public methods return -32768 until then.
 * Recorder audio arrives in onAudioData and caller audio in recognizeData; each chunk the engine
 * accepts yields an index sent to onWakeUpIndex on a new thread. Engine events enter through
 * onEvent and update the shared listening and wakeUpEnabled flags, and state and result notices
 * are posted through a main-thread Handler. release stops and frees every component, and a
 * finalizer guardian also calls it.
 */
package jp.co.weltalin.android.velvovik.wakeup;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.weltalin.android.velvovik.RecordingCallback;
import jp.co.weltalin.android.velvovik.YJVOFileHelper;
import jp.co.weltalin.android.velvovik.YJVORecognizer;
import jp.co.weltalin.android.velvovik.YJVORecorder;
import jp.co.weltalin.android.velvovik.YJVO_CODEC;
import jp.co.weltalin.android.velvovik.YJVO_ENDIAN;
import jp.co.weltalin.android.velvovik.YJVO_SAMPLEBIT;
import jp.co.weltalin.android.velvovik.YJVO_SAMPLERATE;
import jp.co.weltalin.android.velvovik.YJVO_VOICE_ROUTE;

/**
 * ウェイクアップ機能を提供するクラス
 */
public class YJVOWakeUp implements RecordingCallback, WakeUpHost {
    /**
     * Bound to the main looper, so notifyResult and notifyState deliver listener callbacks on the
     * UI thread whatever thread raised the event.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private YJVOWakeUpListener listener = null;
    private Context context = null;
    /**
     * True from a successful startCapture until a stop, error or failure clears it; handleState
     * and handleResult drop notifications while it is false.
     */
    private boolean listening = false;
    /**
     * Set only after toggleWakeUp(true) succeeds and cleared by toggleWakeUp(false) or
     * startCapture(true); while set, isActive reports true and startCapture only accepts
     * recognition.
     */
    private boolean wakeUpEnabled = false;
    private WUWrap wrapper = null;
    private WakeUpDetector detector = null;
    private YJVORecorder recorder = null;
    /**
     * Holds the last non-negative index returned by setData; every recorder status change resets
     * it to -1.
     */
    private short lastResultId = -1;
    private YJVO_VOICE_ROUTE voiceRoute = YJVO_VOICE_ROUTE.ROUTE_MICROPHONE;
    private AudioCallback audioCallback = null;
    /**
     * When non-null at initWithPath, its absolute path is given to wrapper.init as the log path;
     * otherwise an empty string is passed.
     */
    private File dataFile = null;

    /**
     * Its finalize runs release once this instance becomes unreachable, so the engine, recorder
     * and detector are freed even without an explicit release call.
     */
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

    public YJVOWakeUp() {
        listener = null;
        context = null;
        wrapper = new WUWrap();
        // The detector receives this instance as its WakeUpHost, the interface that exposes
        // onEvent and getWrapper.
        detector = new WakeUpDetector(this);
        recorder = new YJVORecorder();
    }

    /**
     * Returns 0 when nothing was running, 1 once recorder, wrapper and detector have all stopped,
     * or -1 if any is still running when polling gives up.
     */
    private synchronized int stopAll() {
        boolean result = false;
        if (recorder != null && recorder.isRunning()) {
            recorder.stopRecording();
            result = true;
        }
        if (wrapper != null && wrapper.isWakeUpRunning()) {
            wrapper.stopAsync();
            result = true;
        }
        if (detector != null && detector.isActive()) {
            detector.stop();
            result = true;
        }
        if (listening) {
            listening = false;
        }
        if (result) {
            // Polls in 10 ms steps at most 25 times, so the wait is bounded to about 250 ms; an
            // interrupt is only printed and polling goes on.
            int count = 25;
            while ((recorder != null && recorder.isRunning()) ||
                    (wrapper != null && wrapper.isWakeUpRunning()) ||
                    (detector != null && detector.isActive())) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (--count <= 0) {
                    return -1;
                }
            }
            return 1;
        }
        return 0;
    }

    /**
     * 処理の終了
     */
    public final synchronized void release() {
        // The listener is cleared before stopping, so callbacks that arrive during teardown see
        // null and do nothing.
        listener = null;
        context = null;
        // The stopAll result is ignored; components are released even if they have not stopped
        // within the poll window.
        stopAll();

        if (recorder != null) {
            recorder.release();
            recorder = null;
        }

        if (detector != null) {
            detector.release();
            detector = null;
        }

        if (wrapper != null) {
            wrapper.destroy();
            wrapper = null;
        }
        audioCallback = null;
        dataFile = null;
    }

    /**
     * 処理ステータス
     * @return ステータス
     */
    public final synchronized int getStatus() {
        // Before init this returns -32768; afterwards the engine state is returned unchanged.
        int result = -32768;
        if (listener == null) {
            return result;
        }
        return wrapper.getState();
    }

    /**
     * ウェイクアップ有効状態かどうか
     * @return 有効:true 無効:false
     */
    public boolean isWakeUpEnabled() {
        return wakeUpEnabled;
    }

    /**
     * 処理実行状況
     * 録音中/待受中/音声データ処理中なら実行中
     * @return 実行中:true 停止中:false
     */
    public final boolean isActive() {
        // Not synchronized, so fields are copied to locals; a concurrent release cannot null them
        // between the null check and the calls.
        boolean result = false;
        YJVOWakeUpListener listener = this.listener;
        WakeUpDetector detector = this.detector;
        YJVORecorder recorder = this.recorder;
        WUWrap wrapper = this.wrapper;
        if (listener == null || detector == null || recorder == null || wrapper == null) {
            return result;
        }
        // wakeUpEnabled alone makes this true, so after toggleWakeUp(true) has stopped the
        // detector the instance still reports active.
        result = detector.isActive() ||
                (recorder.isRunning() || wrapper.isWakeUpRunning()) ||
                wakeUpEnabled;
        return result;
    }

    /**
     * ウェイクアップの開始
     * @return 0:成功 負値:失敗
     */
    public final synchronized int startWakeUp() {
        return toggleWakeUp(true);
    }

    /**
     * 録音開始、音声認識の開始
     * @return 0:成功 負値:失敗
     * 実行中に呼んだ場合は録音エラー(-201)
     */
    public final synchronized int startRecognition() {
        return startCapture(true);
    }

    /**
     * 録音の開始
     * @return 0:成功 負値:失敗
     * 実行中に呼んだ場合は録音エラー(-201)
     */
    public final synchronized int startRecording() {
        return startCapture(false);
    }

    /**
     * ウェイクアップの終了
     * @return 0:成功 負値:失敗
     * 未実行の場合は(-202)
     */
    public final synchronized int stopWakeUp() {
        return toggleWakeUp(false);
    }

    /**
     * 十分なメモリを持つ端末かどうか
     * @param context 対象アプリケーションのコンテキスト
     * @return 対応可能:true 不可:false
     */
    public static boolean hasEnoughMemory(Context context) {
        boolean result;
        // getMemoryClass is the per-app heap limit in megabytes; at least 64 is required, and
        // below Ice Cream Sandwich the answer is always false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            result = (activityManager.getMemoryClass() >= 64);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * ウェイクアップパラメータの設定
     * @param numKeepVectors ベクトルバッファ保持数
     * @return 0:成功 負値:失敗
     */
    public final synchronized int setWakeUpParameter(int numKeepVectors) {
        if (listener == null) {
            return -32768;
        }
        return wrapper.setBufferSize(numKeepVectors);
    }

    /**
     * Cases: enabling while already enabled gives -202; disabling while enabled clears the flag,
     * reports WAKEUP_STOP and returns 0. Otherwise a running session is required, the recorder is
     * stopped and the engine is told to stop asynchronously with the enable flag.
     */
    private synchronized int toggleWakeUp(boolean enable) {
        if (listener == null) {
            return -32768;
        }
        if (wakeUpEnabled) {
            if (enable) {
                return -202;
            } else {
                wakeUpEnabled = false;
                handleState(YJVO_WAKEUP_STATE.WAKEUP_STOP);
                return 0;
            }
        }
        // Neither enabled nor running: both startWakeUp and stopWakeUp return -202 here.
        if (!isActive()) {
            return -202;
        }

        int result = 0;
        recorder.stopRecording();
        result = wrapper.stopAsync(enable);
        // On failure the detector is stopped and listening cleared without any state notification;
        // on success with enable the detector is stopped and wakeUpEnabled set, and on success
        // with disable nothing else changes.
        if (result != 0) {
            detector.stop();
            listening = false;
        } else if (enable) {
            detector.stop();
            wakeUpEnabled = true;
        }
        return result;
    }

    /**
     * 初期化
     * @param listener リスナー
     * @param context コンテキスト
     * @return 0:成功 負値:失敗
     */
    public final synchronized int init(YJVOWakeUpListener listener, Context context) {
        // A non-null listener means init already succeeded. Assets under "velvovik" are copied into
        // the data directory, then setup continues with that path.
        if (this.listener != null) {
            return -32768;
        }
        if (context == null) {
            return -32768;
        }
        String dataPath = YJVOFileHelper.getDataDir(context);
        if (dataPath == null || dataPath.isEmpty()) {
            return -32768;
        }
        YJVOFileHelper.ensureDir(dataPath);
        // A nonzero copy result gives -32768 before the engine is touched, leaving the listener
        // null so init can be tried again.
        int result = YJVOFileHelper.copyAssets(context, "velvovik", dataPath);
        if (result != 0) {
            return -32768;
        }
        return initWithPath(listener, context, dataPath);
    }

    /**
     * 初期化
     * @param listener リスナー
     * @param context コンテキスト
     * @param resourcesPath リソースパス
     * @return 0:成功 負値:失敗
     */
    public final synchronized int initWithPath(YJVOWakeUpListener listener, Context context, String resourcesPath) {
        // Same guards as init, so callers whose resources are already on disk can skip the asset
        // copy.
        if (this.listener != null) {
            return -32768;
        }
        if (listener == null) {
            return -32768;
        }
        if (context == null) {
            return -32768;
        }
        if (resourcesPath == null || resourcesPath.isEmpty()) {
            return -32768;
        }
        String libPath = YJVOFileHelper.getResourceDir(context);

        String logPath = "";
        if (dataFile != null) {
            logPath = dataFile.getAbsolutePath();
        }
        int result = wrapper.init(libPath, resourcesPath, logPath);
        // 101 counts as success like 0. Any other code triggers release, which nulls wrapper,
        // recorder and detector, so a new instance is needed after this failure.
        if (result != 0 && result != 101) {
            release();
            return result;
        }
        // Descriptive strings go to the engine before the recorder is set up; model and OS release
        // are skipped when null.
        wrapper.setParam(8, YJVORecognizer.getLibraryVersion());
        if (Build.MODEL != null) {
            wrapper.setParam(4, Build.MODEL);
        }
        if (Build.VERSION.RELEASE != null) {
            wrapper.setParam(9, "Android" + Build.VERSION.RELEASE);
        }

        // This instance is registered as the RecordingCallback, so recorder audio and status reach
        // onAudioData, onStatusChanged and onRecordingEnded here.
        result = recorder.initialize(YJVORecorder.SAMPLERATE.SAMPLERATE_16K, Integer.MAX_VALUE, 200, this, context);
        if (result != 0) {
            release();
            return -32768;
        }

        // The listener is assigned last, so every guard keeps failing until all steps above have
        // succeeded; the application context is kept, not the one passed in.
        this.context = context.getApplicationContext();
        this.listener = listener;
        return 0;
    }

    /**
     * 詳細ログ設定
     * @param verbose 有効:true 無効:false
     * @return 0:成功 負値:失敗
     */
    public final synchronized int setVerbose(boolean verbose) {
        if (listener == null) {
            return -32768;
        }
        return wrapper.setWakeUpLogger(verbose);
    }

    /**
     * 録音の完了通知
     */
    @Override
    public void onRecordingEnded() {
        // onStop fires only when a recorder exists and reports itself inactive.
        YJVORecorder recorder = this.recorder;
        if (recorder == null || recorder.isActive()) {
            return;
        }
        YJVOWakeUpListener listener = this.listener;
        if (listener != null) {
            listener.onStop();
        }
    }

    /**
     * The listener is read again inside the posted runnable, so a release between post and run
     * suppresses delivery.
     */
    private synchronized void notifyResult(final YJVOWakeUpResult result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onWakeUpResult(result);
                }
            }
        });
    }

    private synchronized void notifyState(final YJVO_WAKEUP_STATE state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onWakeUpState(state);
                }
            }
        });
    }

    /**
     * Types: 0 start, 1 result, 2 stop, 3 error; value is unused. For 2 and 3 the recorder and
     * detector are stopped before the state is passed on, and handleState then clears listening.
     */
    private void onWakeUpEvent(int type, int value) {
        YJVOWakeUpListener listener = this.listener;
        if (listener == null) {
            return;
        }
        switch (type) {
            case 0:
                handleState(YJVO_WAKEUP_STATE.WAKEUP_START);
                break;
            case 1:
                YJVOWakeUpResult result = wrapper.getResult();
                if (result != null) {
                    handleResult(result);
                }
                break;
            case 2:
                recorder.stopRecording();
                detector.stop();
                handleState(YJVO_WAKEUP_STATE.WAKEUP_STOP);
                break;
            case 3:
                recorder.stopRecording();
                detector.stop();
                handleState(YJVO_WAKEUP_STATE.WAKEUP_ERROR);
                break;
            default:
                break;
        }
    }

    /**
     * active is true for recognition and false for recording. While wakeUpEnabled only recognition
     * may start; otherwise anything running gives -201. Example: after startWakeUp, startRecording
     * returns -201 but startRecognition proceeds and clears wakeUpEnabled.
     */
    private synchronized int startCapture(boolean active) {
        if (listener == null) {
            return -32768;
        }
        if (wakeUpEnabled) {
            if (!active) {
                return -201;
            }
        } else {
            if (isActive()) {
                return -201;
            }
        }

        // Permission is checked only for the microphone route with a stored context; other routes
        // start no recorder and expect audio through recognizeData.
        if (voiceRoute == YJVO_VOICE_ROUTE.ROUTE_MICROPHONE && context != null) {
            boolean hasPermission = YJVORecorder.hasRecordPermission(context);
            if (!hasPermission) {
                return -203;
            }
        }

        // Engine data is reset before any audio source starts.
        int result = wrapper.resetData();
        if (result != 0) {
            return result;
        }
        if (voiceRoute == YJVO_VOICE_ROUTE.ROUTE_MICROPHONE) {
            result = recorder.startRecording();
            if (result != 0) {
                return -32768;
            }
        }
        // Start order is recorder, detector, engine, and each failure undoes what started before
        // it. listening is set before startAsync, so state events raised once the engine runs pass
        // the filter in handleState.
        detector.prepare();
        result = detector.start();
        if (result != 0) {
            recorder.stopRecording();
            return -32768;
        }
        listening = true;
        result = wrapper.startAsync(active);
        if (result != 0) {
            recorder.stopRecording();
            detector.stop();
            listening = false;
            return result;
        }
        if (active) {
            wakeUpEnabled = false;
        }
        return result;
    }

    /**
     * 文字列パラメータの設定
     * @param key キー
     * @param value 値
     * @return 0:成功 負値:失敗
     */
    public final synchronized int setStringParameter(String key, String value) {
        if (listener == null) {
            return -32768;
        }
        if (key == null) {
            return -32768;
        }
        if (value == null) {
            return -32768;
        }
        return wrapper.setStringParameter(key, value);
    }

    /**
     * ウェイクアップしきい値の設定
     * @param level しきい値(0～1.0)
     * @return 0:成功 負値:失敗
     */
    public final synchronized int setThreshold(float level) {
        if (listener == null) {
            return -32768;
        }
        if (level < 0.0 || level > 1.0) {
            return -32768;
        }
        int result = 0;
        // The level goes to the engine as its decimal string, for example 0.5f becomes "0.5".
        result = wrapper.setWakeUpParam("WakeUp::threshold", String.valueOf(level));
        return result;
    }

    /**
     * 音声認識の入力ソース設定
     * @param route ルート
     * @return 0:成功 負値:失敗
     */
    public final synchronized int setVoiceRoute(YJVO_VOICE_ROUTE route) {
        if (listener == null) {
            return -32768;
        }
        // Any value, null included, is stored; only the microphone route starts the recorder, and
        // the change applies at the next startCapture.
        voiceRoute = route;
        return 0;
    }

    /**
     *音声読込バッファの設定
     * @param buffer 直接バッファ
     * @param dataSize バッファサイズ
     * @param codec コーデック
     * @param endian エンディアン
     * @param sampleRate サンプリングレート
     * @param sampleBit サンプルビット数
     * @param channels チャンネル数
     * @param streamId チャンネル番号(channels未満)
     * @return 0:成功 負値:失敗
     */
    public final synchronized int recognizeData(ByteBuffer buffer, int dataSize, YJVO_CODEC codec, YJVO_ENDIAN endian, YJVO_SAMPLERATE sampleRate, YJVO_SAMPLEBIT sampleBit, short channels, short streamId) {
        if (listener == null) {
            return -32768;
        }
        // An empty or negative size gives -32766, distinct from the -32768 used by the other
        // checks.
        if (dataSize <= 0) {
            Log.e("VELVOVIK:YJVOWakeUp", "error: recognizeData: dataSize:" + dataSize);
            return -32766;
        }
        // Channels must be 1 to 8 and streamId below channels; with channels 2, streamId 0 or 1 is
        // accepted.
        if (channels < 1 || channels > 8) {
            Log.e("VELVOVIK:YJVOWakeUp", "error: recognizeData: channels:" + channels);
            return -32768;
        }
        if (streamId >= channels) {
            Log.e("VELVOVIK:YJVOWakeUp", "error: recognizeData: channel:" + streamId);
            return -32768;
        }
        int c = codec.nativeValue;
        int e = endian.nativeValue;
        int sr;
        // Every branch takes nativeValue, so the rate passes through unchanged.
        switch (sampleRate) {
            case SAMPLERATE_8000:
                sr = sampleRate.nativeValue;
                break;
            case SAMPLERATE_16000:
            case SAMPLERATE_44100:
            default:
                sr = sampleRate.nativeValue;
                break;
        }
        int sb = sampleBit.nativeValue;

        int result = 0;
        result = wrapper.setData(buffer, dataSize, c, e, sr, sb, channels, streamId);
        // A non-negative engine result is an index: it is stored, sent to onWakeUpIndex on a new
        // thread, and the call returns 0. Negative results are returned as they are.
        if (result >= 0) {
            this.lastResultId = (short) result;
            final short resultId = (short) result;
            new Thread(new Runnable() {
                @Override public void run() {
                    YJVOWakeUpListener listener = YJVOWakeUp.this.listener;
                    if (listener != null) {
                        listener.onWakeUpIndex(resultId);
                    }
                }
            }).start();
            result = 0;
        }
        return result;
    }

    /**
     * 生バッファの取得
     * @param buffer バッファ
     * @param maxsize バッファサイズ
     * @return 結果サイズ 負値:失敗
     */
    public final int recognizeRaw(ByteBuffer buffer, int maxsize) {
        if (listener == null) {
            return -32768;
        }
        // Not synchronized; a zero or negative byte count from the engine becomes -32768,
        // otherwise the count is returned.
        int result = wrapper.getData(buffer, maxsize);
        if (result <= 0) {
            return -32768;
        }
        return result;
    }

    /**
     * 音声区間検出の設定
     * @param enable 有効:true 無効:false
     * @return 0:成功 負値:失敗
     */
    public final synchronized int setVoiceActivity(boolean enable) {
        if (listener == null) {
            return -32768;
        }

        // The flag is sent to the engine as the string "on" or "off".
        return wrapper.setParam(35, (enable ? "on" : "off"));
    }

    /**
     * 録音状態の通知
     * @param state ステータス
     */
    @Override
    public void onStatusChanged(int state) {
        if (listener == null) {
            return;
        }
        // Every recorder status clears lastResultId; a negative status stops wake-up through
        // toggleWakeUp(false).
        this.lastResultId = -1;
        if (state < 0) {
            stopWakeUp();
        }
    }

    /**
     * 音声データの通知
     * @param buffer 直接バッファ
     * @param dataSize バッファサイズ
     * @param isLast 最終バッファ:true 途中バッファ:false
     */
    @Override
    public void onAudioData(ByteBuffer buffer, int dataSize, boolean isLast) {
        if (listener == null) {
            return;
        }
        if (dataSize > 0) {
            // Recorder audio is always described as little-endian LPCM, with rate, sample size,
            // channel count and mode read from the recorder for each chunk.
            int c = YJVO_CODEC.LPCM.nativeValue;
            int e = YJVO_ENDIAN.ENDIAN_LITTLE.nativeValue;
            int hz = recorder.getSampleRate();
            int bytes = recorder.getBytesPerSample();
            short channels = (short) recorder.getChannelCount();
            short streamId = (short) recorder.getMode();

            int result = 0;
            result = wrapper.setData(buffer, dataSize, c, e, hz, bytes, channels, streamId);
            if (result >= 0) {
                this.lastResultId = (short)result;
                final short resultId = (short)result;
                recorder.getLastState();
                new Thread(new Runnable() {
                    @Override public void run() {
                        YJVOWakeUpListener listener = YJVOWakeUp.this.listener;
                        if (listener != null) {
                            listener.onWakeUpIndex(resultId);
                        }
                    }
                }).start();
                // After an accepted chunk, the last buffer makes the engine stop asynchronously.
                if (isLast) {
                    wrapper.stopAsync();
                }
            } else if (result == -10102) {
                // On this engine result the recorder is stopped from a new thread, not inside this
                // callback.
                final YJVORecorder rec = recorder;
                new Thread(new Runnable() {
                    @Override public void run() { rec.stopRecording(); }
                }).start();
            }
        }

        // The copy is sent even when the engine rejected the chunk, but never for empty chunks.
        AudioCallback callback = audioCallback;
        if (callback != null && dataSize > 0) {
            dispatchAudio(callback, buffer, dataSize);
        }
    }

    /**
     * Copies by absolute index, so the source buffer's position is untouched. For dataSize 320 the
     * callback gets a heap buffer with position 0 and limit 320; clear() afterwards resets only
     * the copy.
     */
    private synchronized void dispatchAudio(AudioCallback callback, ByteBuffer buffer, int dataSize) {
        ByteBuffer temp = ByteBuffer.allocate(dataSize);
        for (int i = 0; i < dataSize; ++i) {
            byte b = buffer.get(i);
            temp.put(b);
        }
        ((Buffer) temp).flip();
        callback.onAudioData(temp, dataSize);
        ((Buffer) temp).clear();
    }

    /**
     * Results reach the listener only while a session is listening.
     */
    private synchronized void handleResult(final YJVOWakeUpResult result) {
        if (listener == null) {
            return;
        }
        if (listening) {
            notifyResult(result);
        }
    }

    private synchronized void handleState(final YJVO_WAKEUP_STATE state) {
        if (listener == null) {
            return;
        }
        if (!listening) {
            return;
        }

        // STOP and ERROR clear listening, so a session yields at most one terminal notification; a
        // later STOP, such as from toggleWakeUp(false), is dropped by the check above.
        boolean notify = false;
        switch (state) {
            case WAKEUP_START:
                notify = true;
                break;
            case WAKEUP_ERROR:
            case WAKEUP_STOP:
                listening = false;
                notify = true;
                break;
            default:
                break;
        }
        if (notify) {
            notifyState(state);
        }
    }

    // WakeUpHost

    /**
     * ウェイクアップイベントの通知
     * @param type イベント種別
     * @param value 値
     */
    @Override
    public void onEvent(int type, int value) {
        // Engine events reach this instance through the WakeUpHost interface.
        onWakeUpEvent(type, value);
    }

    /**
     * ウェイクアップの取得
     * @return ウェイクアップ
     */
    @Override
    public WUWrap getWrapper() {
        // Returns null after release.
        return wrapper;
    }
}
