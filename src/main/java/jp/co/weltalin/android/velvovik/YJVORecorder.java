/*
 * Records 16-bit PCM audio on a background thread and hands it to a RecordingCallback in
 * fixed-size chunks until a byte limit is reached or a stop is requested. Callers first run
 * initialize (or startWithDefaultChunk), which checks the arguments, calls configureLibraryMode to
 * pick the channel count and mode from the static loadStatus, and turns durations into chunk,
 * limit and buffer sizes. startRecording then launches a thread that runs recordLoop and finally
 * reports onStopped with the loop's status. stopRecording and release only raise the volatile
 * stopRequested flag, which the loop polls between waits and reads. Audio focus is requested and
 * abandoned around a run only when setFocusEnabled(true) was called beforehand.
 */
package jp.co.weltalin.android.velvovik;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * 音声認識用の録音クラスです。
 */
public class YJVORecorder {

    /**
     * 録音のサンプリングレートです。
     */
    public enum SAMPLERATE {

        SAMPLERATE_8K(8000),   /** 8kHz */
        SAMPLERATE_16K(16000); /** 16kHz */

        /**
         * サンプリングレートの値です。
         */
        private final int rateValue;

        /**
         * コンストラクタ.
         *
         * @param v サンプリングレート
         */
        private SAMPLERATE(final int v) {
            this.rateValue = v;
        }

        /**
         * サンプリングレートの値を取得します.
         *
         * @return 値
         */
        public int getInt() {
            return this.rateValue;
        }
    }

    /**
     * ライブラリがロードされているかのステータス。
     */
    public static int loadStatus = 0;

    /**
     * Maximum recording length in milliseconds as accepted by initialize; it is converted into
     * max_bytes.
     */
    private int max_millis;
    private int chunk_millis;
    private int samplerate;
    private int bytes_per_sample;
    /**
     * Bytes requested per read, derived from chunk_millis; for example 100 ms at 16000 Hz, 2 bytes
     * per sample and one channel gives 3200.
     */
    private int chunk_bytes;
    /**
     * Byte total at which recordLoop delivers a chunk flagged final and ends with status 1.
     */
    private long max_bytes;
    /**
     * Channel count used in every byte calculation; configureLibraryMode sets it to 1 or 7, so it
     * must run before sizes are derived.
     */
    private int ch = 1;
    /**
     * Capacity of the direct buffer and of the recorder's buffer; after a successful initialize it
     * is at least twice chunk_bytes.
     */
    private int buf_size;

    private int mode = 0;
    /**
     * Set from getDegree after each read that returns data; it stays -1 until then and is not
     * reset between runs.
     */
    private int lastState = -1;
    private int audioSource = MediaRecorder.AudioSource.VOICE_RECOGNITION;
    private AudioFocusController focusController;
    /**
     * Gates both requestFocus and abandonFocus; setFocusEnabled refuses to change it while a
     * recording is running.
     */
    private boolean focusEnabled = false;

    /**
     * 録音したデータの通知を受け取るコールバック。
     */
    private RecordingCallback callback = null;

    /**
     * 録音停止リクエストのフラグ。
     */
    private volatile boolean stopRequested = false;

    /**
     * 録音中かどうか
     */
    private volatile boolean running = false;

    /**
     * 録音スレッド
     */
    private volatile Thread recordThread = null;

    /**
     * WUFFLibraryLoader クラスが存在する場合は loadStatus を 7 に設定します。
     * 見つからない場合は 0 のままです。
     */
    static {
        // Class.forName also initializes the named class, so a missing class leaves loadStatus at
        // 0 and a found one sets it to 7.
        final String clazz = "jp.co.weltalin.android.velvovik.wakeup.farfield.WUFFLibraryLoader";
        try {
            Class.forName(clazz);
            loadStatus = 7;
        } catch (final ClassNotFoundException e) {
            //Do nothing.
        }
    }

    /**
     * ロード状態に応じたエラーコードを取得
     * @return エラーコード
     */
    public static int getLoadErrorCode() {
        // Mapping: 0 and 1 to 7 give 1, -1 to -5 give 5, -6 gives 8, and any other value falls
        // through to 1.
        if (YJVORecorder.loadStatus == 0) {
            return 1;
        } else if (1 <= YJVORecorder.loadStatus && YJVORecorder.loadStatus <= 7) {
            return 1;
        } else if (YJVORecorder.loadStatus == -1 || YJVORecorder.loadStatus == -2 ||
                   YJVORecorder.loadStatus == -3 || YJVORecorder.loadStatus == -4 ||
                   YJVORecorder.loadStatus == -5) {
            return 5;
        } else if (YJVORecorder.loadStatus == -6) {
            return 8;
        }
        return 1;
    }

    /**
     * ロード状態に応じたディレイを取得
     * @return ディレイ
     */
    public static int getLoadErrorDelay() {
        // Delay mapping: -1, -2, -3 and -5 give 1, -6 gives 4, and every other value, including -4
        // and all non-negative ones, gives 0.
        if (YJVORecorder.loadStatus == 0) {
            return 0;
        } else if (1 <= YJVORecorder.loadStatus && YJVORecorder.loadStatus <= 7) {
            return 0;
        } else if (YJVORecorder.loadStatus == -1 || YJVORecorder.loadStatus == -2 ||
                   YJVORecorder.loadStatus == -3 || YJVORecorder.loadStatus == -5) {
            return 1;
        } else if (YJVORecorder.loadStatus == -4) {
            return 0;
        } else if (YJVORecorder.loadStatus == -6) {
            return 4;
        }
        return 0;
    }

    /**
     * 録音ループ処理。
     * AudioRecord の状態復帰などでエラーの場合はエラーステータスが返るので注意。
     *
     * @return ループ処理の結果
     *      1 = success
     *      0 = cancelled
     *     -2 = internal error
     *     -1 = other error
     */
    private int recordLoop() {
        // errorCount serves both as the number of 10 ms pre-start waits and as the retry budget
        // shared by open failures and read failures.
        final int errorCount = 25;
        int result = 0;
        int retryCount = errorCount;
        String errorMessage = "";

        // 録音開始前に少し待つ。
        for (int i=0; i<errorCount; ++i) {
            // 待ち処理中に録音停止リクエストを受けた場合
            if (stopRequested) {
                // A stop during the roughly 250 ms pre-start wait still notifies onStarted, then
                // returns 0 without opening the microphone.
                callback.onStarted();
                return 0;
            }

            // 少し待機する。
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is only logged; the wait continues and the recording is not ended.
                Log.e("VELVOVIK:YJVORecorder", e.toString());
            }
        }

        ByteBuffer buf = null;
        try {
            // One direct buffer is allocated per run and reused for every read, so each onData
            // call receives the same ByteBuffer; allocateDirect throws only for a negative
            // capacity, which becomes -2.
            buf = ByteBuffer.allocateDirect(buf_size);
        } catch (IllegalArgumentException e) {
            Log.e("VELVOVIK:YJVORecorder", e.toString());
            return -2;
        }

        // The outer loop repeats only when opening or starting the recorder fails; once a recorder
        // starts, the inner block always returns.
        while (!stopRequested) {
            ExAudioRecord record = null;

            try {
                record = new ExAudioRecord(
                        audioSource,
                        samplerate,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        buf_size);
            } catch (IllegalArgumentException e) {
                errorMessage = e.toString();
                record = null;
            }

            if (record != null) {
                // Start recording.
                try {
                    record.startRecording();
                } catch (IllegalStateException e) {
                    errorMessage = e.toString();
                    // A recorder that was created but failed to start is released at once, so each
                    // retry builds a fresh one.
                    record.release();
                    record = null;
                }
            }

            if (record != null) {
                // 録音開始が成功した場合
                callback.onStarted();

                long totalBytes = 0;
                while (!stopRequested) {
                    // Each read asks for chunk_bytes into the shared buffer, and the callback
                    // receives the count actually read.
                    final int bytes = record.read(buf, chunk_bytes);
                    if (bytes > 0) {
                        // bytes > 0:
                        // 正常に読み込めた
                        lastState = record.getDegree();

                        // If no error, add data and call recording callback.
                        totalBytes += bytes;
                        // Example: 10000 ms at 16000 Hz mono gives max_bytes 320000; with full
                        // 3200-byte reads the 100th chunk brings totalBytes to 320000 and is
                        // delivered with the final flag.
                        if (totalBytes < max_bytes) {
                            callback.onData(buf, bytes, false);
                        } else {
                            callback.onData(buf, bytes, true);
                            result = 1;
                            break;
                        }
                    } else {
                        // bytes <= 0:
                        // エラー発生時
                        --retryCount;
                        // With the full budget of 25 left, zero-byte reads are retried up to 25
                        // times, each with a 200 ms pause and a stop and start of the same
                        // recorder; the 26th failure ends the loop with -1.
                        if (retryCount < 0) {
                            result = -1;
                            break;
                        } else {
                            // wait a bit.
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                Log.e("VELVOVIK:YJVORecorder", e.toString());
                            }
                            try {
                                // If restarting throws, the recorder is released and -2 is
                                // returned directly, skipping the shared stop and release below.
                                record.stop();
                                record.startRecording();
                            } catch (IllegalStateException e) {
                                Log.e("VELVOVIK:YJVORecorder", e.toString());
                                record.release();
                                return -2;
                            }
                            // 読み込みでエラーコードが返った場合は次の失敗で終了する。
                            if (bytes != 0 && retryCount >= 1) {
                                retryCount = 0;
                            }
                        }
                    }
                }

                // 録音を停止してリソースを解放する。
                try {
                    // Reached on a final chunk (1), a stop request (result stays 0) or exhausted
                    // retries (-1); a failing stop replaces the result with -2, and release runs
                    // in every case.
                    record.stop();
                } catch (IllegalStateException e) {
                    Log.e("VELVOVIK:YJVORecorder", e.toString());
                    result = -2;
                }
                record.release();
                return result;
            } else {
                // 録音開始に失敗した場合
                --retryCount;
                if (retryCount < 0) {
                    Log.e("VELVOVIK:YJVORecorder", errorMessage);
                    return -1;
                } else {
                    // wait a bit.
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        Log.e("VELVOVIK:YJVORecorder", e.toString());
                    }
                }
            }
        }

        // Reached when a stop arrives between open attempts; onStarted is sent before returning 0,
        // as on the pre-start cancel path.
        callback.onStarted();
        return 0;
    }

    /**
     * ch数（マイク数）を取得
     *
     * @return ch数（マイク数）
     */
    public final int getChannelCount() {
        return ch;
    }

    /**
     * 最後に読み込んだ録音の状態を取得
     *
     * @return 録音の状態
     */
    public final int getLastState() {
        return this.lastState;
    }

    /**
     * サンプルあたりのバイト数を取得
     * @return バイト数
     */
    public final int getBytesPerSample() {
        return this.bytes_per_sample;
    }

    /**
     * サンプリングレートを取得
     * @return サンプリングレート
     */
    public final int getSampleRate() {
        return this.samplerate;
    }

    /**
     * ライブラリのロード状態に応じて ch 数とモードを設定します。
     */
    public void configureLibraryMode() {
        // Mapping: 0 turns the native flag off with one channel and mode 0; 1 to 6 use seven
        // channels, flag -1 and mode loadStatus - 1; 7 is the same with flag 1 and mode 6; -1 and
        // -3 keep seven channels with flag -1, -2 with flag 1; -4 to -6 use one channel with flag
        // 0; negative values become the mode as they are, and unknown ones act like 0.
        // native_enabled is static, so this affects every recorder.
        if (YJVORecorder.loadStatus == 0) {
            ExAudioRecord.native_enabled = 0;
            this.ch = 1;
            this.mode = 0;
        } else if (1 <= YJVORecorder.loadStatus && YJVORecorder.loadStatus <= 7) {
            ExAudioRecord.native_enabled = 1;
            if (YJVORecorder.loadStatus != 7) {
                ExAudioRecord.native_enabled = -1;
            }
            this.ch = 7;
            this.mode = YJVORecorder.loadStatus - 1;
        } else if (YJVORecorder.loadStatus == -1) {
            ExAudioRecord.native_enabled = -1;
            this.ch = 7;
            this.mode = -1;
        } else if (YJVORecorder.loadStatus == -2) {
            ExAudioRecord.native_enabled = 1;
            this.ch = 7;
            this.mode = -2;
        } else if (YJVORecorder.loadStatus == -3) {
            ExAudioRecord.native_enabled = -1;
            this.ch = 7;
            this.mode = -3;
        } else if (YJVORecorder.loadStatus == -4) {
            ExAudioRecord.native_enabled = 0;
            this.ch = 1;
            this.mode = -4;
        } else if (YJVORecorder.loadStatus == -5) {
            ExAudioRecord.native_enabled = 0;
            this.ch = 1;
            this.mode = -5;
        } else if (YJVORecorder.loadStatus == -6) {
            ExAudioRecord.native_enabled = 0;
            this.ch = 1;
            this.mode = -6;
        } else {
            ExAudioRecord.native_enabled = 0;
            this.ch = 1;
            this.mode = 0;
        }
    }

    /**
     * 録音中かどうかを取得.
     *
     * @return 録音中の場合は true
     */
    public final boolean isRunning() {
        return running;
    }

    /**
     * 録音中に録音停止要求があるかを取得.
     *
     * @return 録音中かつ録音停止要求がある場合は true
     */
    public final boolean isActive() {
        // True only between a stop request and the point where running is cleared, by the thread's
        // cleanup or by release.
        return (isRunning() && stopRequested);
    }

    /**
     * 録音開始.録音は別スレッドで行われます.
     *
     * @return ステータス
     */
    public synchronized final int startRecording() {
        // The thread check also rejects a new start while an earlier thread is still alive after
        // release has already cleared running.
        if (isRunning() || (recordThread != null && recordThread.isAlive())) {
            // Recording is running.
            return -32768;
        }

        // AudioFocus を取得
        if (focusEnabled && focusController != null) {
            focusController.requestFocus();
        }

        // Both flags are set before the thread starts, so isRunning is already true when this
        // returns 0, and a stop issued right away is seen by the pre-start wait.
        this.stopRequested = false;
        this.running = true;

        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 録音ループを開始
                final int status = recordLoop();
                // Cleanup holds the recorder's lock, so it cannot interleave with the synchronized
                // methods; onStopped is called after the lock is released, with running false and
                // recordThread null, so the listener may start a new recording from it.
                synchronized (YJVORecorder.this) {
                    running = false;
                    recordThread = null;
                    // AudioFocus を解放
                    if (focusEnabled && focusController != null) {
                        focusController.abandonFocus();
                    }
                }

                // The recording loop is stopped.
                callback.onStopped(status);
            }
        });
        // recordThread is assigned before start while this method still holds the lock, so the
        // thread's cleanup, which needs the same lock, cannot clear it first.
        recordThread = thread;
        thread.start();
        return 0;
    }

    /**
     * 録音停止リクエスト.
     *
     * @return ステータス
     */
    public synchronized final int stopRecording() {
        // Only raises the flag: a read already in progress is still delivered through onData, and
        // onStopped arrives later from the recording thread; when idle, the flag simply stays set
        // until the next startRecording clears it.
        this.stopRequested = true;

        // AudioFocus を解放
        if (focusEnabled && focusController != null) {
            focusController.abandonFocus();
        }

        return 0;
    }

    /**
     * 現在のモードを取得.
     *
     * @return モード
     */
    public final int getMode() {
        return this.mode;
    }

    /**
     * パーミッションの有無を確かめます
     *
     * @param context Context
     * @return ステータス true: ある
     */
    public static boolean hasRecordPermission(final Context context) {
        // A null context and API levels below 23 both give true; otherwise any result other than
        // PERMISSION_DENIED counts as granted.
        if (context == null) {
            // コンテキストが null の場合はチェックできないのでそのまま続ける。
            return true;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 6.0未満の場合はチェックのメソッドが無いので true のままで良い。
            return true;
        }
        return (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) !=
                PackageManager.PERMISSION_DENIED);
    }

    /**
     * 時間からバイト数を計算
     */
    public static long bytesForDuration(final int bytes_per_sample, final int ch, final int samples_per_second, final int duration) {
        // The long cast before multiplying keeps large durations from overflowing int; for example
        // 2 bytes, 7 channels, 16000 Hz and 100 ms give 22400 bytes.
        return (long) bytes_per_sample * ch * samples_per_second * duration / 1000L;
    }

    /**
     * バイト数から時間を計算
     */
    public static int durationForBytes(final int bytes_per_sample, final int ch, final int samples_per_second, final long bytes) {
        // Inverse of bytesForDuration with truncation: 3200 bytes at 2 bytes, one channel and
        // 16000 Hz give 100 ms; the divisor is an int product, and a zero in it throws
        // ArithmeticException.
        return (int)( bytes * 1000 / (bytes_per_sample * ch * samples_per_second) );
    }

    /**
     * 録音の準備をします(チャンク長はデフォルト).
     *
     * @param sampleRate サンプリングレート
     * @param max_dur 最大録音時間（ミリ秒）
     * @param callback 録音データを受け取るコールバックオブジェクト
     * @param context アプリケーションのコンテキスト
     * @return ステータス. 0 = success, それ以外は error.
     */
    public final int startWithDefaultChunk(SAMPLERATE sampleRate, int max_dur, RecordingCallback callback, Context context) {
        // Uses a 100 ms chunk, so at 16000 Hz with one channel each read is 3200 bytes.
        return initialize(sampleRate, max_dur, 100, callback, context);
    }

    /**
     * 録音の準備をします.
     *
     * @param sampleRate  サンプリングレート
     * @param maxDur      最大録音時間（ミリ秒）
     * @param chunkDur    チャンク長（ミリ秒）
     * @param callback    録音データを受け取るコールバックオブジェクト
     * @param context     アプリケーションのコンテキスト
     * @return ステータス. 0 = success, それ以外は error.
     */
    public synchronized final int initialize(SAMPLERATE sampleRate, int maxDur, int chunkDur, RecordingCallback callback, Context context) {
        // Every failure returns -32768. Checks run in order, and fields set before a later check
        // fails keep their new values; with maxDur 0 and chunkDur 0, for example, samplerate and
        // max_millis are already set when the chunk check rejects the call.
        if (callback == null) {
            return -32768;
        }

        // コンテキストのチェック
        if (context == null) {
            return -32768;
        }

        // サンプリングレートのチェック
        switch (sampleRate) {
            case SAMPLERATE_8K:
                this.samplerate = SAMPLERATE.SAMPLERATE_8K.getInt();
                break;
            case SAMPLERATE_16K:
                this.samplerate = SAMPLERATE.SAMPLERATE_16K.getInt();
                break;
            default:
                return -32768;
        }

        this.bytes_per_sample = 2;

        // 録音時間
        if (maxDur < chunkDur) {
            return -32768;
        }
        this.max_millis = maxDur;

        // チャンク長のチェック
        if (chunkDur <= 0) {
            return -32768;
        }
        this.chunk_millis = chunkDur;

        // mode 設定
        configureLibraryMode();

        // 最大録音時間をバイト数に変換
        this.max_bytes = bytesForDuration(bytes_per_sample, this.ch, this.samplerate, this.max_millis);

        // チャンク長をバイト数に変換
        this.chunk_bytes = (int) bytesForDuration(
                bytes_per_sample,
                this.ch,
                this.samplerate,
                this.chunk_millis);

        // バッファサイズを計算する
        int bufSize = AudioRecord.getMinBufferSize(
                this.samplerate,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize reports failure as ERROR_BAD_VALUE or ERROR, for example for parameters
        // the device does not accept.
        if (bufSize == AudioRecord.ERROR_BAD_VALUE || bufSize == AudioRecord.ERROR) {
            return -32768;
        }
        bufSize *= this.ch; // get buffer size for multi channels.
        bufSize = Math.max(this.chunk_bytes, bufSize);
        // Example: if getMinBufferSize returned 1280 with ch 1 and a 3200-byte chunk, max(3200,
        // 1280) = 3200 and buf_size becomes 6400, so the buffer holds two chunks.
        this.buf_size = bufSize * 2;

        // コールバックを保持
        this.callback = callback;

        // AudioFocus Controller を作成
        this.focusController = AudioFocusFactory.create(context);

        return 0;
    }

    /**
     * 録音を停止してリソースを解放します.
     *
     * @return ステータス. 0 = success, それ以外は error.
     */
    public synchronized final int release() {
        // running is cleared at once rather than when the thread ends, and with focusController
        // null the thread's final abandonFocus is skipped; a later initialize creates a new
        // controller.
        this.stopRecording();

        this.running = false;
        this.focusController = null;

        return 0;
    }

    /**
     * 音声入力時の音声フォーカス処理を有効にします.
     *
     * 録音中に設定変更しようとするとエラーになります。
     *
     * @param enabled 音声フォーカス処理を有効にする場合は true
     * @return ステータス.
     */
    public synchronized final int setFocusEnabled(boolean enabled) {
        // 録音中の場合.
        if (isRunning()) {
            // Recording is running.
            return -32768;
        }

        // パラメータ保存.
        this.focusEnabled = enabled;

        return 0;
    }
}
